/*
 * Edits the price of one of the player's own listings, identified by the id given to the
 * constructor and looked up again in ClientMarketBoardData.getMyListings() on every use, so the
 * screen always reflects the latest cached data. m_7856_ fills the price box with the current
 * price clamped to 1..999,999, and Confirm parses the box, clamps it the same way, sends the
 * reprice and returns to My Listings without waiting for a reply. A listing that has vanished from
 * the cache is reported through the shared status and also sends the player back.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardEditPriceScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 240;
	private static final int H = 110;
	/**
	 * Upper bound applied both to the initial box value and to every price sent.
	 */
	private static final int MAX_PRICE = 999_999;

	private final UUID listingId;
	private EditBox price;

	public MarketBoardEditPriceScreen(UUID listingId) {
		super(Component.m_237113_("Change Price"));
		this.listingId = listingId;
	}

	@Override
	protected void m_7856_() {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;

		// Falls back to 1 when the listing is not in the cache yet.
		int currentPrice = 1;
		ClientMarketBoardData.MyListingEntry e = getEntry();
		if (e != null) currentPrice = clamp(e.price(), 1, MAX_PRICE);

		this.price = new EditBox(this.f_96547_, left + 10, top + 44, 90, 18, Component.m_237113_("Price"));
		this.price.m_94144_(String.valueOf(currentPrice));
		// Nine characters allow at most 999,999,999, which still fits an int before the clamp.
		this.price.m_94199_(9);
		this.m_142416_(this.price);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Confirm"), b -> {
			// Looked up again because the cached listings may have changed since the screen
			// opened.
			ClientMarketBoardData.MyListingEntry e2 = getEntry();
			if (e2 == null) {
				ClientMarketBoardData.setLastStatus(false, "Listing not found.");
				if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardMyListingsScreen());
				return;
			}
			// Non-digits are stripped, so "1,500" sends 1500 and "-5" sends 5; an empty box keeps
			// the listing's current price, and 2,000,000 is clamped down to 999,999.
			int p = clamp(parseIntSafe(price.m_94155_(), e2.price()), 1, MAX_PRICE);
			MarketBoardClientNetworking.reprice(e2.id(), p);
			// Go back to My Listings
			if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardMyListingsScreen());
		}).m_252794_(left + 10, top + H - 22).m_253046_(80, 18).m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
			if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardMyListingsScreen());
		}).m_252794_(left + 100, top + H - 22).m_253046_(80, 18).m_253136_());

		this.m_264313_(this.price);
	}

	/**
	 * Linear search by id; a null id or an id absent from the cache gives null.
	 */
	private ClientMarketBoardData.MyListingEntry getEntry() {
		if (listingId == null) return null;
		for (ClientMarketBoardData.MyListingEntry e : ClientMarketBoardData.getMyListings()) {
			if (listingId.equals(e.id())) return e;
		}
		return null;
	}

	@Override
	public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		gg.m_280509_(left, top, left + W, top + H, 0xB0101010);

		drawBorder(gg, left, top, W, H, 0xFF3A3A3A);
		gg.m_280614_(this.f_96547_, Component.m_237113_("Change Price"), left + 10, top + 8, 0xFFFFFFFF, false);

		// Resolved every frame so the text switches to "Listing not found." as soon as the cache
		// drops the listing.
		ClientMarketBoardData.MyListingEntry e = getEntry();
		if (e != null) {
			ItemStack st = e.stack();
			gg.m_280614_(this.f_96547_, Component.m_237113_("Item: ").m_7220_(st.m_41786_()), left + 10, top + 22, 0xFFE0E0E0, false);
			gg.m_280614_(this.f_96547_, Component.m_237113_("Current Price: " + e.price()), left + 110, top + 48, 0xFFFFE0A8, false);

			// Icon on the right side
			int iconX = left + W - 16 - 10; // small margin from right
			int iconY = top + 18; // just under the title
			gg.m_280480_(st, iconX, iconY);
			// Tooltip for icon
			if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16 && this.f_96541_ != null) {
				gg.m_280153_(this.f_96547_, st, mouseX, mouseY);
			}
		} else {
			gg.m_280614_(this.f_96547_, Component.m_237113_("Listing not found."), left + 10, top + 22, 0xFFFFB8B8, false);
		}

		gg.m_280614_(this.f_96547_, Component.m_237113_("New Price"), left + 10, top + 36, 0xFFCFCFCF, false);
		for (Renderable r : this.f_169369_) {
			r.m_88315_(gg, mouseX, mouseY, delta);
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	/**
	 * Removes every non-digit before parsing, so signs and separators never reach
	 * Integer.parseInt; blank or all-non-digit input, and any exception, return def.
	 */
	private static int parseIntSafe(String s, int def) {
		try {
			if (s == null) return def;
			String t = s.trim();
			if (t.isEmpty()) return def;
			t = t.replaceAll("[^0-9]", "");
			if (t.isEmpty()) return def;
			return Integer.parseInt(t);
		} catch (Throwable ignored) {
			return def;
		}
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * Draws four 1 px strips along the inner edges of the rectangle, so the border sits inside the
	 * given width and height.
	 */
	private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
		gg.m_280509_(x, y, x + w, y + 1, color);
		gg.m_280509_(x, y + h - 1, x + w, y + h, color);
		gg.m_280509_(x, y, x + 1, y + h, color);
		gg.m_280509_(x + w - 1, y, x + w, y + h, color);
	}
}
