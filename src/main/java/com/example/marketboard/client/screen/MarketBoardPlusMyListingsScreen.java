/*
 * Shows the entries from ClientMarketBoardPlusData.getMyListings() as a scrollable list of up to
 * seven rows, each with an item icon, a name cut to fit and up to three price parts, and lets one
 * row be picked for withdrawal or a price change. The screen keeps no copy of the list. Every
 * method reads it afresh, so scroll and selected are plain indices into whatever list is current
 * and are range-checked at each use. Clicks, drawing and the scroll limit each compute the same
 * row geometry on their own, so a layout change must be made in each of them.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusMyListingsScreen extends Screen implements IMarketBoardScreen {

    /**
     * W and H size the panel; every method recomputes left and top from f_96543_, f_96544_ and
     * these rather than storing them.
     */
    private static final int W = 320;
    private static final int H = 190;
    private static final int VISIBLE_ROWS = 7;

    /**
     * scroll is the index of the entry shown in the top row. selected is a list index, or -1 for
     * none, and is not tied to an entry id, so after the list changes it can point at a different
     * entry.
     */
    private int scroll = 0;
    private int selected = -1;

    public MarketBoardPlusMyListingsScreen() {
        super(Component.m_237113_("My Listings (+)"));
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Withdraw"), b -> {
            // The selection is checked against the current list when the button is clicked. An
            // index left past the end of a shrunk list counts as no selection. The selection is
            // dropped, so it does not pass to the row that moves up into its place.
            UUID id = getSelectedId();
            if (id != null) MarketBoardPlusClientNetworking.remove(id);
            else ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
            selected = -1;
        }).m_252794_(left + 10, top + H - 22).m_253046_(60, 18).m_253136_());

        // Opens the price editor with the selected entry's id; unlike Withdraw, this keeps the
        // selection.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Price"), b -> {
            ClientMarketBoardPlusData.MyListingEntry e = getSelectedEntry();
            if (e == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
                return;
            }
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusEditPriceScreen(e.id()));
        }).m_252794_(left + 80, top + H - 22).m_253046_(50, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusManageScreen());
        }).m_252794_(left + 140, top + H - 22).m_253046_(70, 18).m_253136_());

        // Both requests are sent each time this method runs. The rows drawn come from
        // ClientMarketBoardPlusData, so this screen waits on no reply itself.
        MarketBoardPlusClientNetworking.requestMyListings();
        MarketBoardPlusClientNetworking.requestConfig();
    }

    /**
     * Returns null both for no selection (-1) and for an index past the end of a list that has
     * since shrunk.
     */
    private ClientMarketBoardPlusData.MyListingEntry getSelectedEntry() {
        List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
        if (selected < 0 || selected >= list.size()) return null;
        return list.get(selected);
    }

    /**
     * Uses the same bounds check as getSelectedEntry but yields only the id.
     */
    private UUID getSelectedId() {
        List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
        if (selected < 0 || selected >= list.size()) return null;
        return list.get(selected).id();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // The top row can go no further than size minus seven: with 10 entries max is 3, so rows 3
        // to 9 form the last page, and with 7 or fewer max is 0. A negative amount moves one row
        // down and a positive one moves one row up; the event is always reported as handled.
        int max = Math.max(0, ClientMarketBoardPlusData.getMyListings().size() - VISIBLE_ROWS);
        if (amount < 0) scroll = Math.min(max, scroll + 1);
        if (amount > 0) scroll = Math.max(0, scroll - 1);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 selects; any other button goes straight to the superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        int listX = left + 10;
        int listY = top + 28;
        int rowH = 16;

        List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int y0 = listY + i * rowH;
            // Bounds are inclusive at both ends, so the line two rows share matches the upper row,
            // which the loop reaches first. Rows past the end of the list are not hit-tested.
            if (mouseX >= listX && mouseX <= listX + (W - 20) && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx;
                return true;
            }
        }

        // A click outside every row leaves selected unchanged.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        gg.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Remove Listing (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

        // A ConcurrentModificationException from the superclass draw is dropped, so the list,
        // status and tooltip are still drawn.
        try { super.m_88315_(gg, mouseX, mouseY, partialTick); } catch (ConcurrentModificationException ignored) {}

        int listX = left + 10;
        int listY = top + 28;
        int listW = W - 20;
        int rowH = 16;

        drawBorder(gg, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        ItemStack hovered = ItemStack.f_41583_;
        List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
        // Re-clamped each frame, so a list that shrank below the window shows its last page.
        scroll = Math.min(scroll, Math.max(0, list.size() - VISIBLE_ROWS));
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;

            int y0 = listY + i * rowH;

            // The hovered stack is overwritten row by row, so on a shared boundary line the lower
            // row's stack is the one shown.
            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                hovered = list.get(idx).stack();
            }

            if (idx == selected) gg.m_280509_(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);

            ClientMarketBoardPlusData.MyListingEntry e = list.get(idx);

            int iconX = listX + 3;
            int iconY = y0;
            gg.m_280480_(e.stack(), iconX, iconY);

            int priceRight = listX + listW - 4;
            // drawPrice returns the left edge of the price it drew, and that edge limits how wide
            // the name may be.
            priceRight = drawPrice(gg, e.price(), priceRight, y0);

            String name = e.stack().m_41786_().getString() + " x" + e.stack().m_41613_();
            int nameLeft = listX + 18 + 4;
            // The name may reach to 6 px short of the price and never gets less than 10 px. With
            // no price parts, priceRight is listX + 296, so maxPx is 296 - 6 - 22 = 268.
            int maxPx = Math.max(10, (priceRight - 6) - nameLeft);
            if (this.f_96547_.m_92895_(name) > maxPx) name = this.f_96547_.m_92834_(name, maxPx);

            gg.m_280614_(this.f_96547_, Component.m_237113_(name), nameLeft, y0 + 4, 0xFFE0E0E0, false);
        }

        String status = ClientMarketBoardPlusData.getLastStatus();
        // The status sits above the list, is coloured by getLastOk() and is cut to the 300 px list
        // width.
        if (status != null && !status.isBlank()) {
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            int maxPx = W - 20;
            String shown = this.f_96547_.m_92895_(status) <= maxPx ? status : this.f_96547_.m_92834_(status, maxPx);
            gg.m_280614_(this.f_96547_, Component.m_237113_(shown), left + 10, top + 18, col, false);
        }

        // The tooltip is drawn last so it lies over the rows.
        if (!hovered.m_41619_()) {
            gg.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws at most the first three parts, right to left from rightX, so part 0 ends up leftmost.
     * Each drawn part takes a 16 px icon slot, 2 px, the amount's text width and an 8 px gap, so
     * one part whose text is 6 px wide moves x left by 32. Null parts and amounts of zero or less
     * take no space, while an empty icon still reserves its 16 px.
     */
    private int drawPrice(GuiGraphics ctx, List<MBPlusNetTypes.PricePart> parts, int rightX, int y0) {
        if (parts == null || parts.isEmpty()) return rightX;

        int x = rightX;
        int limit = Math.min(3, parts.size());

        for (int i = limit - 1; i >= 0; i--) {
            MBPlusNetTypes.PricePart p = parts.get(i);
            if (p == null || p.amount() <= 0) continue;

            ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(p.currencyId());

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

    /**
     * Draws four 1 px strips along the inside edges of the w by h rectangle at x, y.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
