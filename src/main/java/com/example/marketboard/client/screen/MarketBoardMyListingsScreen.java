/*
 * Shows the player's own listings, read from ClientMarketBoardData, as a scrolling list of up to
 * seven 18-pixel rows in a centred 260x190 panel, and offers Withdraw, Price and Back buttons. The
 * screen itself keeps only a scroll offset and a selected row index. Every draw, click and button
 * handler reads the current list again, so indices can outlive the rows they pointed at.
 * onDataChanged pulls both indices back into range when the data changes, and the selection
 * helpers check the range once more before indexing.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardMyListingsScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 260;
    private static final int H = 190;
    private static final int VISIBLE_ROWS = 7;
    /**
     * Index of the first visible row. It stays within 0..max(0, size - VISIBLE_ROWS).
     */
    private int scroll = 0;
    /**
     * Absolute index into the listings list, not into the visible rows. -1 means nothing is
     * selected.
     */
    private int selected = -1;

    public MarketBoardMyListingsScreen() {
        super(Component.m_237113_("My Listings"));
    }

    @Override
    protected void m_7856_() {
        // Centres the panel. For example, a screen width of 480 gives left = (480 - 260) / 2 =
        // 110.
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Withdraw"), btn -> {
            UUID id = getSelectedId();
            // With no valid selection nothing is sent, and a red status line is shown instead. The
            // selection is dropped, so it does not pass to the row that moves up into its place.
            if (id != null) MarketBoardClientNetworking.remove(id);
            else ClientMarketBoardData.setLastStatus(false, "Select a listing.");
            selected = -1;
        }).m_252794_(left + 10, top + H - 24).m_253046_(60, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Price"), btn -> {
            // Price opens the edit screen for the selected listing's id. Without a selection it
            // shows the same red status line as Withdraw and stays here.
            ClientMarketBoardData.MyListingEntry e = getSelectedEntry();
            if (e == null) { ClientMarketBoardData.setLastStatus(false, "Select a listing."); return; }
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardEditPriceScreen(e.id()));
        }).m_252794_(left + 80, top + H - 24).m_253046_(50, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardManageScreen());
        }).m_252794_(left + W - 80, top + H - 24).m_253046_(70, 18).m_253136_());

        // The listings are requested every time this setup runs. Until the reply arrives, the list
        // shows whatever ClientMarketBoardData already holds.
        MarketBoardClientNetworking.requestMyListings();
    }

    @Override
    public void onDataChanged() {
        // Reset selection if index is out of range
        if (this.selected >= ClientMarketBoardData.getMyListings().size()) this.selected = -1;
        // With 10 listings, maxScroll = 3, so the last full page shows indices 3..9. With 7 or
        // fewer listings, maxScroll is 0.
        int maxScroll = Math.max(0, ClientMarketBoardData.getMyListings().size() - VISIBLE_ROWS);
        if (this.scroll > maxScroll) this.scroll = maxScroll;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        if (!list.isEmpty()) {
            int maxScroll = Math.max(0, list.size() - VISIBLE_ROWS);
            // signum turns any wheel delta into a step of exactly one row. A positive delta moves
            // toward the top. For example, delta 3.0 from scroll 2 gives 1.
            scroll -= (int) Math.signum(delta);
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;
            return true;
        }
        // An empty list has nothing to scroll, so the event goes to the default handling.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so pressing Withdraw or Price never changes the selection
        // before the handler reads it.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;
        int listX = left + 10;
        int listY = top + 25;
        int rowH = 18;

        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            int y = listY + i * rowH;
            // Row boxes are 240 pixels wide (W - 20) and their edges are inclusive. A y exactly on
            // a shared edge therefore hits the earlier row first.
            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
                selected = idx;
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        gg.m_280509_(left, top, left + W, top + H, 0x66000000);
        gg.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 2, 0xFFFFFFFF, false);
        gg.m_280614_(this.f_96547_, Component.m_237113_("Total: " + ClientMarketBoardData.getMyListings().size()), left + 170, top + 2, 0xFFFFFFFF, false);

        for (Renderable r : this.f_169369_) r.m_88315_(gg, mouseX, mouseY, partialTick);

        int listX = left + 10;
        int listY = top + 25;
        int rowH = 18;

        ClientMarketBoardData.MyListingEntry hovered = null;
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= list.size()) break;
            ClientMarketBoardData.MyListingEntry e = list.get(idx);
            int y = listY + i * rowH;

            boolean sel = (idx == selected);
            // The selected row gets a light fill. Other rows get a faint dark fill.
            gg.m_280509_(listX, y, listX + W - 20, y + rowH, sel ? 0x55FFFFFF : 0x22000000);

            ItemStack st = e.stack();
            gg.m_280480_(st, listX + 1, y + 1);
            String name = st.m_41786_().getString();
            if (st.m_41613_() > 1) name += " x" + st.m_41613_();
            // The stack count is appended before the 20-character cut, so a long name can lose its
            // " xN" suffix.
            if (name.length() > 20) name = name.substring(0, 20) + "…";
            gg.m_280614_(this.f_96547_, Component.m_237113_(name), listX + 22, y + 5, 0xFFFFFFFF, false);

            gg.m_280614_(this.f_96547_, Component.m_237113_(e.price() + "♦"), listX + W - 70, y + 5, 0xFFFFFFFF, false);

            if (mouseX >= listX && mouseX <= listX + W - 20 && mouseY >= y && mouseY <= y + rowH) {
                hovered = e;
            }
        }

        // The status line is shared data, so messages set on other screens or by server replies
        // also show here.
        String status = ClientMarketBoardData.getLastStatus();
        if (status != null && !status.isEmpty()) {
            // Green when the last status was a success, red otherwise.
            int color = ClientMarketBoardData.getLastOk() ? 0xFF00FF00 : 0xFFFF5555;
            gg.m_280614_(this.f_96547_, Component.m_237113_(status), left + 10, top + H - 35, color, false);
        }

        // The tooltip is drawn last so it sits above the rows, buttons and status text.
        if (hovered != null && this.f_96541_ != null) {
            gg.m_280153_(this.f_96547_, hovered.stack(), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    private ClientMarketBoardData.MyListingEntry getSelectedEntry() {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        // Returns null when nothing is selected or the list has shrunk below the stored index.
        if (selected >= 0 && selected < list.size()) return list.get(selected);
        return null;
    }

    private UUID getSelectedId() {
        List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        if (selected >= 0 && selected < list.size()) return list.get(selected).id();
        return null;
    }
}
