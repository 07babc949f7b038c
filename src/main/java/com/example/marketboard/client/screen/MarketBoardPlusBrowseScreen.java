/*
 * Browsable market listing screen that mirrors the client-side listing cache into a filtered,
 * optionally sorted list and draws seven rows at a time with a draggable rail beside them. Typing
 * in the search box asks the server for a new list and refilters locally; data-change
 * notifications, the sort toggle and every tick refilter while keeping the selected listing by its
 * UUID. Clicks select a row by index into the filtered list, and the Buy button sends that row's
 * id. The shared state is the filtered list plus the scroll offset and selected index, both
 * indexes into it.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBoardPlusBrowseScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 340;
    private static final int H = 190;
    private static final int VISIBLE_ROWS = 7;

    private EditBox search;

    private int scroll = 0;
    /**
     * Index into filtered, or -1 for no selection; it can go stale when the list shrinks, which
     * getSelectedId guards against.
     */
    private int selected = -1;
    /**
     * Set when a left click lands on the rail and cleared on left release; while set, drags and
     * ticks keep moving the scroll position.
     */
    private boolean fastScrollHeld = false;

    private enum SortMode { UPDATED, ALPHA }
    private SortMode sortMode = SortMode.UPDATED;

    private final List<ClientMarketBoardPlusData.ListingEntry> filtered = new ArrayList<>();

    public MarketBoardPlusBrowseScreen() {
        super(Component.m_237113_("Market Board +"));
    }

    @Override protected void m_7856_() {
        super.m_7856_();
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        search = new EditBox(this.f_96547_, left + 10, top + 10, 254, 18, Component.m_237113_("Search"));
        // Each edit both asks the server for a list matching the typed text and refilters what is
        // already cached, dropping the selection because row positions change.
        search.m_94151_(s -> {
            MarketBoardPlusClientNetworking.requestList(s);
            refilterClient(true);
        });
        this.m_142416_(search);

        this.m_142416_(Button.m_253074_(getSortButtonLabel(), b -> {
            sortMode = (sortMode == SortMode.UPDATED) ? SortMode.ALPHA : SortMode.UPDATED;
            b.m_93666_(getSortButtonLabel());
            // Passing false keeps the same listing selected after the reorder.
            refilterClient(false);
        }).m_252794_(left + W - 70, top + 10).m_253046_(60, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Buy"), b -> {
            UUID id = getSelectedId();
            if (id != null) MarketBoardPlusClientNetworking.buy(id);
        }).m_252794_(left + 10, top + H - 18).m_253046_(80, 18).m_253136_());

        // The empty query asks for the unfiltered list before the user types anything.
        MarketBoardPlusClientNetworking.requestList("");
        MarketBoardPlusClientNetworking.requestConfig();

        refilterClient(true);
        this.m_264313_(search);
    }

    private Component getSortButtonLabel() {
        return Component.m_237113_(sortMode == SortMode.UPDATED ? "Upd" : "A-Z");
    }

    private String getCompactDisplayName(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        try {
            // Any exception while building tooltip lines is swallowed, so the name from m_41786_
            // below is the fallback for both failures and stacks with no non-blank line after the
            // first.
            if (stack.m_150930_(Items.f_42690_) && this.f_96541_ != null) {
                // Use built-in tooltip formatting to obtain enchantment lines
                List<Component> lines = Screen.m_280152_(this.f_96541_, stack);
                // For enchanted books, lines[0] is the item name; enchantments start after.
                for (int i = 1; i < lines.size(); i++) {
                    String s = lines.get(i).getString().trim();
                    if (!s.isEmpty()) return s;
                }
                // If there are no lines after index 0, fall back to just the item name
            }
        } catch (Throwable ignored) {}
        return stack.m_41786_().getString();
    }

    /**
     * Returns null when nothing is selected or the index no longer fits the filtered list, so Buy
     * then sends nothing.
     */
    private UUID getSelectedId() {
        if (selected < 0 || selected >= filtered.size()) return null;
        return filtered.get(selected).id();
    }

    @Override
    public void onDataChanged() {
        // Keeps the current selection, unlike a search edit.
        refilterClient(false);
    }

    // Compute fast scroll rail rect (x, y, w, h)
    private int[] getFastScrollRect() {
        // The rail sits 8 px left of the list (6 px wide plus a 2 px gap) and spans the same 7
        // rows of 16 px, so it is 112 px tall and starts at the list's y.
        int left = (this.f_96543_ - W) / 2;
        int top  = (this.f_96544_ - H) / 2;
        int listX = left + 10;
        int listY = top  + 34;
        int rowH  = 16;
        int railW = 6;
        int railH = rowH * VISIBLE_ROWS;
        int railX = listX - (railW + 2);
        int railY = listY;
        return new int[]{railX, railY, railW, railH};
    }

    private void updateFastScrollFromMouse(double mouseY) {
        int[] r = getFastScrollRect();
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (maxScroll <= 0) { scroll = 0; return; }
        // Maps the cursor's offset down the rail to 0..1 over 111 px. With 20 entries maxScroll is
        // 13; a cursor 55.5 px below the rail top gives 0.5, and Math.round(6.5) sets scroll to 7.
        // Positions above or below the rail clamp to the first or last page.
        double rel = (mouseY - r[1]) / Math.max(1, (r[3] - 1));
        rel = Math.max(0.0, Math.min(1.0, rel));
        scroll = (int) Math.round(rel * maxScroll);
    }

    private void refilterClient(boolean resetSelection) {
        UUID keepSelected = null;
        // The selected listing is remembered by UUID, because its index can change once the list
        // is rebuilt or re-sorted.
        if (!resetSelection && selected >= 0 && selected < filtered.size()) {
            keepSelected = filtered.get(selected).id();
        }

        filtered.clear();
        String q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (ClientMarketBoardPlusData.ListingEntry e : ClientMarketBoardPlusData.getListings()) {
            String name = getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT);
            // Substring match on the lowercased compact name; an empty or all-blank query keeps
            // every listing.
            if (!q.isEmpty() && !name.contains(q)) continue;
            filtered.add(e);
        }

        // UPDATED keeps the order returned by getListings; ALPHA sorts by the same lowercased name
        // used for matching, and List.sort is stable so equal names keep their cached order.
        if (sortMode == SortMode.ALPHA) {
            filtered.sort(Comparator.comparing(e -> getCompactDisplayName(e.stack()).toLowerCase(Locale.ROOT)));
        }

        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Clamps scroll after a shrink, e.g. 10 matches give maxScroll 3, so a scroll of 8 drops
        // to 3; fewer than 8 matches force 0.
        scroll = Math.min(scroll, maxScroll);

        if (resetSelection) {
            selected = -1;
        } else if (keepSelected != null) {
            // If the remembered listing no longer passes the filter, the selection is cleared
            // rather than left on another row.
            selected = -1;
            for (int i = 0; i < filtered.size(); i++) {
                if (filtered.get(i).id().equals(keepSelected)) { selected = i; break; }
            }
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // A negative amount moves one row down the list and a positive one moves one row up, each
        // clamped to 0..max; the event is always reported as handled.
        if (amount < 0) scroll = Math.min(max, scroll + 1);
        if (amount > 0) scroll = Math.max(0, scroll - 1);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = (this.f_96543_ - W) / 2;
        int top  = (this.f_96544_ - H) / 2;
        int listX = left + 10;
        int listY = top  + 34;
        int listW = W - 20;
        int rowH  = 16;

        // Only the left button selects rows or grabs the rail; other buttons go straight to the
        // superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // Fastscroll rail hit
        int[] fs = getFastScrollRect();
        // The rail is tested before rows, so a press on it starts dragging and never changes the
        // selection.
        if (mouseX >= fs[0] && mouseX <= fs[0] + fs[2] && mouseY >= fs[1] && mouseY <= fs[1] + fs[3]) {
            fastScrollHeld = true;
            updateFastScrollFromMouse(mouseY);
            return true;
        }

        // Row selection
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;
            int y0 = listY + i * rowH;
            // Row bounds include both edges, so a cursor on the line shared by two rows selects
            // the upper one because the loop reaches it first.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx;
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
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
    public void m_86600_() {
        super.m_86600_();
        // Refiltering on every tick keeps the list in step with the cache even without a
        // data-change call, preserving the selection.
        refilterClient(false);
        if (fastScrollHeld && this.f_96541_ != null && this.f_96541_.f_91067_ != null) {
            // While the rail is held, the raw cursor Y is scaled by one window value over another
            // (the divisor floored at 1.0) so the rail follows the cursor between drag events.
            double my = this.f_96541_.f_91067_.m_91594_() * this.f_96541_.m_91268_().m_85446_() / Math.max(1.0, this.f_96541_.m_91268_().m_85442_());
            updateFastScrollFromMouse(my);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - W) / 2;
        int top  = (this.f_96544_ - H) / 2;

        gg.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);
        gg.m_280614_(this.f_96547_, Component.m_237113_("Market Board +"), left + 10, top + 2, 0xFFFFFFFF, false);

        try {
            super.m_88315_(gg, mouseX, mouseY, delta);
        } catch (ConcurrentModificationException ignored) {
        }

        int listX = left + 10;
        int listY = top  + 34;
        int listW = W - 20;
        int rowH  = 16;

        drawBorder(gg, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        // Fastscroll rail
        int[] fs = getFastScrollRect();
        gg.m_280509_(fs[0], fs[1], fs[0] + fs[2], fs[1] + fs[3], 0x80202020);
        int maxRows = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Thumb height is the visible share of the 112 px rail, floored at 10: 28 entries give 112
        // × 7/28 = 28 px, while 100 entries give 7.84, rounded to 8 and raised to 10.
        int thumbH  = Math.max(10, Math.min(fs[3], (int)Math.round(fs[3] * (VISIBLE_ROWS / (double)Math.max(VISIBLE_ROWS, filtered.size())))));
        // The thumb travels over the rail height minus its own, in proportion to scroll over
        // maxRows; with nothing to scroll it stays at the top.
        int thumbY  = fs[1] + (maxRows <= 0 ? 0 : (int)Math.round((fs[3] - thumbH) * (scroll / (double)maxRows)));
        gg.m_280509_(fs[0] + 1, thumbY, fs[0] + fs[2] - 1, thumbY + thumbH, fastScrollHeld ? 0xFFB0B0B0 : 0xFF7A7A7A);

        // The hovered stack is only recorded inside the row loop, and its tooltip is drawn after
        // everything else so it lies on top.
        ItemStack hovered = ItemStack.f_41583_;

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;

            int y0 = listY + i * rowH;

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                hovered = filtered.get(idx).stack();
            }

            if (idx == selected) gg.m_280509_(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);

            ClientMarketBoardPlusData.ListingEntry e = filtered.get(idx);

            int iconX = listX + 3;
            int iconY = y0;
            drawStackWithOverlay(gg, e.stack(), iconX, iconY);

            int priceRight = listX + listW - 4;
            // drawPrice returns the left edge of the price block, so the name is fitted into the
            // space between the icon and the prices.
            priceRight = drawPrice(gg, e.price(), priceRight, y0);

            String namePart = getCompactDisplayName(e.stack()) + " x" + e.stack().m_41613_();

            int textX = listX + 22;
            int textRight = priceRight - 6;
            int maxPx = Math.max(10, textRight - textX);

            // The name is cut to width only when its measured width exceeds the space, which is
            // never narrower than 10 px.
            String draw = (this.f_96547_.m_92895_(namePart) <= maxPx) ? namePart : this.f_96547_.m_92834_(namePart, maxPx);

            int nameColor = 0xFFE0E0E0;
            gg.m_280614_(this.f_96547_, Component.m_237113_(draw), textX, y0 + 4, nameColor, false);
        }

        // Status message below the list
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (status != null && !status.isBlank()) {
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            int maxPx = listW;
            String s = this.f_96547_.m_92895_(status) <= maxPx ? status : this.f_96547_.m_92834_(status, maxPx);
            // The list ends at top + 146, so the first candidate is top + 150; the second, top +
            // 156 with this layout, wins and places the status just above the Buy button at top +
            // 172.
            int statusY = Math.max(listY + rowH * VISIBLE_ROWS + 4, top + H - (18 + 16));
            gg.m_280614_(this.f_96547_, Component.m_237113_(s), left + 10, statusY, col, false);
        }

        if (!hovered.m_41619_()) {
            gg.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    private int drawPrice(GuiGraphics ctx, List<MBPlusNetTypes.PricePart> parts, int rightX, int y0) {
        if (parts == null || parts.isEmpty()) return rightX;

        int x = rightX;
        // Only the first three price parts are drawn, walking backwards from the right edge so
        // part 0 ends up leftmost; null parts and amounts of zero or less are skipped and take no
        // space.
        for (int i = Math.min(3, parts.size()) - 1; i >= 0; i--) {
            MBPlusNetTypes.PricePart p = parts.get(i);
            if (p == null || p.amount() <= 0) continue;

            ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(p.currencyId());
            // Each part takes a 16 px icon slot, a 2 px gap plus the amount's text width, then 8
            // px before the next part, e.g. one part of width w leaves x at rightX − 26 − w.
            x -= 16;
            if (!icon.m_41619_()) ctx.m_280480_(icon, x, y0);

            String amt = String.valueOf(p.amount());
            int w = this.f_96547_.m_92895_(amt);
            x -= (2 + w);
            ctx.m_280614_(this.f_96547_, Component.m_237113_(amt), x, y0 + 4, 0xFFFFE0A8, false);

            x -= 8;
        }
        return x;
    }

    private void drawStackWithOverlay(GuiGraphics ctx, ItemStack stack, int x, int y) {
        ctx.m_280480_(stack, x, y);
        // A count other than 1 is drawn right-aligned 1 px inside the icon's right edge, 7 px
        // below its top.
        if (stack.m_41613_() != 1) {
            String s = String.valueOf(stack.m_41613_());
            int w = this.f_96547_.m_92895_(s);
            int tx = x + 16 - 1 - w;
            int ty = y + 16 - 9;
            ctx.m_280614_(this.f_96547_, Component.m_237113_(s), tx, ty, -1, true);
        }
        if (stack.m_150947_()) {
            int step = stack.m_150948_();
            int color = stack.m_150949_();
            int bx = x + 2;
            int by = y + 13;
            // A 13 × 2 px black strip is drawn first, then a 1 px line m_150948_ pixels wide on
            // top of it in the colour from m_150949_ with the alpha forced to opaque.
            ctx.m_280509_(bx, by, bx + 13, by + 2, 0xFF000000);
            ctx.m_280509_(bx, by, bx + step, by + 1, 0xFF000000 | (color & 0x00FFFFFF));
        }
    }

    private static void drawBorder(GuiGraphics context, int x, int y, int w, int h, int color) {
        // Four 1 px strips that sit inside the given box, so the border does not enlarge the area
        // it outlines.
        context.m_280509_(x, y, x + w, y + 1, color);
        context.m_280509_(x, y + h - 1, x + w, y + h, color);
        context.m_280509_(x, y, x + 1, y + h, color);
        context.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override public boolean m_7043_() { return false; }
}
