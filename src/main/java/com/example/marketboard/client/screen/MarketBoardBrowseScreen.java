/*
 * Lists market listings from the shared client cache in a scrollable seven-row panel, with a name
 * filter, a sort toggle, a drag strip for fast scrolling and a Buy button for the selected row.
 * The filtered list is the one piece of view state: refilterClient rebuilds it from
 * ClientMarketBoardData.getListings() whenever the search text, the sort mode or the cached data
 * change, and both scroll and selected are indexes into it that it re-clamps. m_7856_ lays out the
 * widgets and sends the config, balance and empty-query list requests, and the replies reach the
 * screen later through onDataChanged. Drawing and click handling each recompute the same panel
 * geometry from the screen size instead of storing it.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBoardBrowseScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 260;
	private static final int H = 190;
	private static final int VISIBLE_ROWS = 7;

	private EditBox search;
	private int scroll = 0;
	/**
	 * Index into filtered, or -1 for none; refilterClient moves it to wherever the same listing id
	 * lands after a rebuild.
	 */
	private int selected = -1;
	/**
	 * Set when the left button goes down inside the fast-scroll strip, so later drags keep moving
	 * the list even if the pointer leaves the strip, until the left button is released.
	 */
	private boolean fastScrollHeld = false;
	private enum SortMode { UPDATED, ALPHA }
	private SortMode sortMode = SortMode.UPDATED;

	/**
	 * Rows actually shown, in display order; rebuilt in place by refilterClient so that every
	 * index held elsewhere refers to this list.
	 */
	private final List<ClientMarketBoardData.ListingEntry> filtered = new ArrayList<>();

	public MarketBoardBrowseScreen() {
		super(Component.m_237113_("Market Board"));
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;

		// The search box spans 174 px from left+10, leaving room for the 60 px sort button placed
		// at left+W-70.
		this.search = new EditBox(this.f_96547_, left + 10, top + 10, W - 86, 18, Component.m_237113_("Search"));
		this.search.m_94199_(64);
		// Each edit both asks the server for a list matching the text and filters the cached
		// listings at once, clearing the selection because row indexes shift.
		this.search.m_94151_(s -> {
			MarketBoardClientNetworking.requestList(s);
			refilterClient(true);
		});
		this.m_142416_(this.search);

		this.m_142416_(Button.m_253074_(getSortButtonLabel(), b -> {
			// Toggling the sort keeps the selection, since refilterClient(false) re-finds the
			// selected listing by id after reordering.
			sortMode = (sortMode == SortMode.UPDATED) ? SortMode.ALPHA : SortMode.UPDATED;
			b.m_93666_(getSortButtonLabel());
			refilterClient(false);
		}).m_252794_(left + W - 70, top + 10).m_253046_(60, 18).m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("Buy"), b -> {
			// Nothing is sent when no row is selected; the listing id is sent, not the row index.
			UUID id = getSelectedId();
			if (id != null) {
				MarketBoardClientNetworking.buy(id);
			}
		}).m_252794_(left + 10, top + H - 24).m_253046_(70, 18).m_253136_());

		this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> {
			this.m_7379_();
		}).m_252794_(left + W - 80, top + H - 24).m_253046_(70, 18).m_253136_());

		// Requests go out first, then the list is filtered from whatever is already cached so the
		// panel is not empty while the replies are pending.
		MarketBoardClientNetworking.requestConfig();
		MarketBoardClientNetworking.requestBalance();
		MarketBoardClientNetworking.requestList("");
		refilterClient(true);
		// Ensure focus for typing
		this.m_264313_(this.search);
	}

	private Component getSortButtonLabel() {
		return Component.m_237113_(sortMode == SortMode.UPDATED ? "Upd" : "A-Z");
	}

	/**
	 * Gives the name used for display, filtering and sorting alike, so the filter matches what
	 * each row shows. For stacks matching Items.f_42690_ it returns the first non-empty tooltip
	 * line after the first one; if there is none or anything throws, it falls back to the hover
	 * name, and a null or empty stack gives "".
	 */
	private String getCompactDisplayName(ItemStack st) {
		if (st != null && !st.m_41619_()) {
			try {
				if (st.m_150930_(Items.f_42690_) && this.f_96541_ != null) {
					List<Component> tip = Screen.m_280152_(this.f_96541_, st);
					for (int i = 1; i < tip.size(); i++) {
						String raw = tip.get(i).getString().trim();
						if (!raw.isEmpty()) return raw;
					}
				}
			} catch (Throwable ignored) {}
			return st.m_41786_().getString();
		}
		return "";
	}

	@Override
	public void onDataChanged() {
		refilterClient(false);
	}

	/**
	 * The strip sits at the panel's left edge (listX - 10 equals left), 8 px wide and 18 * 7 = 126
	 * px tall, level with the rows that start at top + 35; returned as {x, y, width, height}.
	 */
	private int[] getFastScrollRect() {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		int listX = left + 10;
		int listY = top + 35;
		int rowH = 18;
		int sbW = 8;
		int sbH = rowH * VISIBLE_ROWS;
		int sbX = listX - 10;
		int sbY = listY;

		return new int[] { sbX, sbY, sbW, sbH };
	}

	private void updateFastScrollFromMouse(double mouseY) {
		int[] r = getFastScrollRect();

		// With seven or fewer entries nothing can scroll, so the position is pinned to the top.
		int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
		if (maxScroll <= 0) {
			scroll = 0;
			return;
		}

		// Maps the pointer's height in the strip onto 0..maxScroll; with 20 entries maxScroll is
		// 13, and a pointer halfway down gives rel about 0.5 and scroll = round(6.5) = 7.
		double rel = (mouseY - r[1]) / Math.max(1, (r[3] - 1));
		if (rel < 0) rel = 0;
		if (rel > 1) rel = 1;
		scroll = (int) Math.round(rel * maxScroll);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
		// Moves exactly one row per call whatever the size of delta; a positive delta scrolls
		// toward the top.
		scroll -= (int) Math.signum(delta);
		if (scroll < 0) scroll = 0;
		if (scroll > maxScroll) scroll = maxScroll;
		return true;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Widgets get the click first, so the buttons and search box are not shadowed by the list
		// hit tests below; only the left button reaches them.
		if (super.m_6375_(mouseX, mouseY, button)) return true;
		if (button != 0) return false;

		int[] fs = getFastScrollRect();
		if (mouseX >= fs[0] && mouseX <= fs[0] + fs[2] &&
			mouseY >= fs[1] && mouseY <= fs[1] + fs[3]) {
			fastScrollHeld = true;
			updateFastScrollFromMouse(mouseY);
			return true;
		}

		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		int listX = left + 10;
		int listY = top + 35;
		int rowH = 18;
		int idx = 0;
		// Only rows that hold an entry are tested, and each hit area is 240 px wide, the same
		// width the row background uses.
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			idx = scroll + i;
			if (idx >= filtered.size()) break;
			int y = listY + i * rowH;
			if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
				selected = idx;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (fastScrollHeld && button == 0) {
			updateFastScrollFromMouse(mouseY);
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button == 0) fastScrollHeld = false;
		return super.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
		int left = (this.f_96543_ - W) / 2;
		int top = (this.f_96544_ - H) / 2;
		gg.m_280509_(left, top, left + W, top + H, 0x66000000);
		gg.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 2, 0xFFFFFFFF, false);

		Component bal = Component.m_237113_("Balance: " + ClientMarketBoardData.getBalance() + " " + ClientMarketBoardData.getCurrencyDisplayName());
		gg.m_280614_(this.f_96547_, bal, left + 110, top + 2, 0xFFFFFFFF, false);
		// Widgets are drawn here, before the list, so row backgrounds and the final tooltip are
		// painted over them.
		for (Renderable r : this.f_169369_) {
			r.m_88315_(gg, mouseX, mouseY, partialTick);
		}
		int listX = left + 10;
		int listY = top + 35;
		int rowH = 18;

		int[] fs = getFastScrollRect();
		gg.m_280509_(fs[0], fs[1], fs[0] + fs[2], fs[1] + fs[3], 0x80202020);

		int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
		// The thumb height is the visible share of the strip, at least 10 px; with 20 entries it
		// is round(126 * 7 / 20) = 44 px, and at scroll 7 it sits round(82 * 7 / 13) = 44 px down.
		int thumbH = Math.max(10, Math.min(fs[3], (int) Math.round(fs[3] * ((double) VISIBLE_ROWS / Math.max(VISIBLE_ROWS, filtered.size())))));
		int thumbY = fs[1] + (maxScroll <= 0 ? 0 : (int) Math.round((fs[3] - thumbH) * ((double) scroll / maxScroll)));
		gg.m_280509_(fs[0] + 1, thumbY, fs[0] + fs[2] - 1, thumbY + thumbH, fastScrollHeld ? 0xFFB0B0B0 : 0xFF7A7A7A);
		ClientMarketBoardData.ListingEntry hovered = null;
		int idx = 0;
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			idx = scroll + i;
			if (idx >= filtered.size()) break;
			ClientMarketBoardData.ListingEntry e = filtered.get(idx);
			int y = listY + i * rowH;
			boolean sel = (idx == selected);
			gg.m_280509_(listX, y, listX + W - 20, y + rowH, sel ? 0x55FFFFFF : 0x22000000);
			ItemStack st = e.stack();
			int iconX = listX + 1;
			int iconY = y + 1;
			gg.m_280480_(st, iconX, iconY);
			gg.m_280370_(this.f_96547_, st, iconX, iconY);
			// Draws a 13 px bar only for damaged items; with a maximum of 250 and 100 damage, full
			// = round(13 - 5.2) = 8 px, pct = 0.6, giving red 102 and green 153.
			if (st.m_41763_() && st.m_41776_() > 0) {
				final int unit = 13;
				int maxDur = st.m_41776_();
				int curDur = Math.max(0, maxDur - st.m_41773_());
				if (curDur < maxDur) {
					int full = Math.max(0, Math.round(unit - st.m_41773_() * (float) unit / maxDur));
					int barX = iconX + 2;
					int barY = iconY + 13;
					gg.m_280509_(barX, barY, barX + unit, barY + 2, 0xFF000000);
					float pct = curDur / (float) maxDur;
					int r = (int) (255 * (1.0f - pct));
					int gchan = (int) (255 * pct);
					int col = (0xFF << 24) | (r << 16) | (gchan << 8);
					gg.m_280509_(barX, barY, barX + full, barY + 1, col);
				}
			}
			ItemStack currency = ClientMarketBoardData.getCurrencyStack();
			int listW = W - 20;
			// The currency icon takes the 16 px at the right end of the row, and the price text is
			// right-aligned 2 px to its left.
			int priceIconX = listX + listW - 2 - 16;
			int priceIconY = y + 1;
			if (!currency.m_41619_()) {
				gg.m_280480_(currency, priceIconX, priceIconY);
			}
			String priceStr = String.valueOf(e.price());
			int priceW = this.f_96547_.m_92895_(priceStr);
			int priceX = priceIconX - 2 - priceW;
			gg.m_280614_(this.f_96547_, Component.m_237113_(priceStr), priceX, y + 5, 0xFFFFFFFF, false);
			String dur = "";
			// The same stack as 150 of 250 shows " [60%]" after its name.
			if (st.m_41763_() && st.m_41776_() > 0) {
				int max = st.m_41776_();
				int cur = Math.max(0, max - st.m_41773_());
				int pct = (int) Math.round((cur * 100.0) / max);
				dur = " [" + pct + "%]";
			}
			String shown = getCompactDisplayName(st) + dur;
			if (st.m_41613_() > 1) {
				shown += " x" + st.m_41613_();
			}
			int textX = listX + 17 + 5;
			// The name gets the room between the icon and the price minus a 6 px gap, at least 10
			// px; longer text is cut to leave space for the appended ellipsis.
			int maxPx = Math.max(10, (priceX - 6) - textX);
			String out = shown;
			if (this.f_96547_.m_92895_(out) > maxPx) {
				int ell = this.f_96547_.m_92895_("…");
				out = this.f_96547_.m_92834_(out, Math.max(1, maxPx - ell)) + "…";
			}
			gg.m_280614_(this.f_96547_, Component.m_237113_(out), textX, y + 5, 0xFFFFFFFF, false);
			if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
				hovered = e;
			}
		}
		// The tooltip is drawn last so it lies above every row.
		if (hovered != null && this.f_96541_ != null) {
			gg.m_280153_(this.f_96547_, hovered.stack(), mouseX, mouseY);
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	private UUID getSelectedId() {
		if (selected < 0 || selected >= filtered.size()) return null;
		return filtered.get(selected).id();
	}

	/**
	 * Rebuilds filtered from the cache: keeps entries whose compact name contains the trimmed,
	 * lower-cased search text (all of them when it is empty), sorts them by name in A-Z mode, then
	 * re-clamps scroll and selection.
	 */
	private void refilterClient(boolean resetSelection) {
		UUID keepSel = null;
		if (!resetSelection && selected >= 0 && selected < filtered.size()) {
			keepSel = filtered.get(selected).id();
		}
		filtered.clear();
		String q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
		for (ClientMarketBoardData.ListingEntry e : ClientMarketBoardData.getListings()) {
			String name = getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT);
			if (!q.isEmpty() && !name.contains(q)) continue;
			filtered.add(e);
		}
		// In "Upd" mode the order is left exactly as getListings() returns it.
		if (sortMode == SortMode.ALPHA) {
			filtered.sort(Comparator.comparing(e -> getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT)));
		}
		int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
		if (scroll > maxScroll) scroll = maxScroll;
		if (scroll < 0) scroll = 0;
		// A reset clears the selection; otherwise it follows the previously selected id and
		// becomes -1 if that listing is gone.
		if (resetSelection) {
			selected = -1;
		} else if (keepSel != null) {
			selected = -1;
			for (int i = 0; i < filtered.size(); i++) {
				if (keepSel.equals(filtered.get(i).id())) { selected = i; break; }
			}
		} else {
			if (selected >= filtered.size()) selected = -1;
		}
	}
}
