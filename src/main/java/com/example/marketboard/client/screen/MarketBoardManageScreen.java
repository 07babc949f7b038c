/*
 * Hub screen of the market board: three buttons lead to the sell picker, the player's listings and
 * back to browsing, and a box with its own button withdraws currency from the cached balance.
 * m_7856_ builds the widgets and requests the config, balance and the player's listings, whose
 * replies update ClientMarketBoardData. Each frame reads the currency id, balance and last status
 * from that cache, so values that arrive after the screen opened appear without rebuilding it. The
 * withdraw box keeps its number at or below the cached balance, and the button sends only a
 * positive amount.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MarketBoardManageScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 240;
	private static final int H = 160;
	private EditBox withdrawAmount;

	public MarketBoardManageScreen() {
		super(Component.m_237113_("Manage"));
	}

	@Override
	protected void m_7856_() {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;

		this.m_142416_(Button.m_253074_(Component.m_237113_("Sell"), b -> {
			if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPickItemScreen());
		}).m_252794_(left + 10, top + 26).m_253046_(85, 18).m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("My Listings"), b -> {
			if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardMyListingsScreen());
		}).m_252794_(left + 60, top + 46).m_253046_(120, 18).m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
			if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardBrowseScreen());
		}).m_252794_(left + W - 80, top + 26).m_253046_(70, 18).m_253136_());

		// Withdraw box
		this.withdrawAmount = new EditBox(this.f_96547_, left + 10, top + 102, 80, 18, Component.m_237113_("Withdraw"));
		this.withdrawAmount.m_94144_("0");
		// Eighteen digits stay below Long.MAX_VALUE, so parseLongSafe cannot overflow on anything
		// the box accepts.
		this.withdrawAmount.m_94199_(18); // up to 999,999,999,999,999,999
		// Typing more than the cached balance replaces the text with the balance: with a balance
		// of 250, entering 300 leaves "250".
		this.withdrawAmount.m_94151_(s -> {
			long v = parseLongSafe(s, 0);
			long bal = ClientMarketBoardData.getBalance();
			if (v < 0) v = 0;
			if (v > bal) this.withdrawAmount.m_94144_(Long.toString(bal));
		});
		this.m_142416_(this.withdrawAmount);

		String curRaw = ClientMarketBoardData.getCurrencyItemId();
		// Drops the namespace before the first colon, so "ns:coin" becomes "coin"; an id without a
		// colon is used whole. The button label is fixed when m_7856_ runs.
		String curNameBtn = curRaw.contains(":") ? curRaw.substring(curRaw.indexOf(":") + 1) : curRaw;
		this.m_142416_(Button.m_253074_(Component.m_237113_("Withdraw " + curNameBtn), b -> {
			long amt = parseLongSafe(this.withdrawAmount.m_94155_(), 0);
			// Empty, zero or all-non-digit input parses to 0 and sends nothing.
			if (amt <= 0) return;
			MarketBoardClientNetworking.withdraw(amt);
		}).m_252794_(left + 100, top + 102).m_253046_(70, 18).m_253136_());

		// Request configured currency, latest balance and my listings
		MarketBoardClientNetworking.requestConfig();
		MarketBoardClientNetworking.requestBalance();
		MarketBoardClientNetworking.requestMyListings();

		this.m_264313_(this.withdrawAmount);
	}

	@Override
	public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		gg.m_280509_(left, top, left + W, top + H, 0xB0101010);

		drawBorder(gg, left, top, W, H, 0xFF3A3A3A);
		gg.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 8, 0xFFFFFFFF, false);

		// Balance display with configured currency name only (exclude ItemID prefix)
		String curRaw = ClientMarketBoardData.getCurrencyItemId();
		String curName = curRaw.contains(":") ? curRaw.substring(curRaw.indexOf(":") + 1) : curRaw;
		gg.m_280614_(this.f_96547_, Component.m_237113_(curName + ": " + ClientMarketBoardData.getBalance()), left + 10, top + 68, 0xFFCFCFCF, false);
		// Status message (truncate to fit panel width)
		String status = ClientMarketBoardData.getLastStatus();
		// Green for a successful last status, red otherwise; nothing is drawn while the status is
		// null or empty.
		if (status != null && !status.isEmpty()) {
			int color = ClientMarketBoardData.getLastOk() ? 0xFF00FF00 : 0xFFFF5555;
			int maxPx = W - 20; // small margins
			String trimmed = this.f_96547_.m_92834_(status, maxPx);
			// When the text had to be cut to 220 px, one more character is dropped to make room
			// for the ellipsis.
			if (!trimmed.equals(status)) {
				if (trimmed.length() > 0) trimmed = trimmed.substring(0, Math.max(0, trimmed.length() - 1));
				trimmed = trimmed + "…";
			}
			gg.m_280614_(this.f_96547_, Component.m_237113_(trimmed), left + 10, top + H - 20, color, false);
		}

		// Label for withdraw section (configured currency without prefix)
		gg.m_280614_(this.f_96547_, Component.m_237113_("Withdraw " + curName), left + 10, top + 90, 0xFFCFCFCF, false);
		// Widgets are drawn after the panel, so the box and buttons appear on top of the
		// background and labels.
		for (Renderable r : this.f_169369_) {
			r.m_88315_(gg, mouseX, mouseY, delta);
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	/**
	 * Keeps digits only, so "1,000" reads as 1000 and "-5" as 5; null, blank or digit-free input
	 * and any parse exception return def.
	 */
	private static long parseLongSafe(String s, long def) {
		try {
			if (s == null) return def;
			String t = s.trim();
			if (t.isEmpty()) return def;
			// keep digits only for safety
			t = t.replaceAll("[^0-9]", "");
			if (t.isEmpty()) return def;
			return Long.parseLong(t);
		} catch (Exception ignored) {
			return def;
		}
	}

	/**
	 * Same inner 1 px border as the price screen: top, bottom, left and right strips inside the
	 * given bounds.
	 */
	private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
		gg.m_280509_(x, y, x + w, y + 1, color);
		gg.m_280509_(x, y + h - 1, x + w, y + h, color);
		gg.m_280509_(x, y, x + 1, y + h, color);
		gg.m_280509_(x + w - 1, y, x + w, y + h, color);
	}
}
