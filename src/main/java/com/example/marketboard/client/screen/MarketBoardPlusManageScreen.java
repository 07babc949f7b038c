/*
 * Main management panel showing the last status message, a 4 by 4 grid of withdrawable currencies
 * with icons and compact balances, an amount box with a Withdraw button, and buttons that switch
 * to the my-listings, item-picking and browse screens. The selected cell is one index that the
 * click handler sets, the renderer highlights and Withdraw reads through getSelectedCurrencyId,
 * which resets it to 0 when the currency list has shrunk. Clicks and drawing both place cells with
 * gridRect, so hit-testing matches what is drawn. Opening the screen requests config, balance and
 * the player's listings.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ConcurrentModificationException;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusManageScreen extends Screen implements IMarketBoardScreen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 190;

    private static final int GRID_COLS = 4;
    private static final int GRID_ROWS = 4;
    private static final int GRID_CELL = 18;

    private EditBox withdrawAmount;
    private Button withdrawButton;

    // Index into ClientMarketBoardPlusData.getWithdrawCurrencies() grid (max 16)
    private int currencyIdx = 0;

    public MarketBoardPlusManageScreen() {
        super(Component.m_237113_("Market Board +"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;

        // Controls sit below the currency grid.
        int controlsY = top + 124;
        this.withdrawAmount = new EditBox(this.f_96547_, left + 220, controlsY, 60, 18, Component.m_237113_("Amount"));
        this.withdrawAmount.m_94144_("0");
        this.m_142416_(this.withdrawAmount);

        this.withdrawButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Withdraw"), btn -> {
            // Non-numeric text gives 0 and negative numbers are raised to 0; the amount is sent as
            // parsed, and a balance refresh is requested right after.
            long amt = parseLongSafe(this.withdrawAmount.m_94155_(), 0L);
            String cur = getSelectedCurrencyId();
            if (cur == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "No currency available.");
                return;
            }
            MarketBoardPlusClientNetworking.withdraw(cur, amt);
            MarketBoardPlusClientNetworking.requestBalance();
        }).m_252794_(left + 285, controlsY).m_253046_(45, 18).m_253136_());

        // Opens the my-listings screen; nothing is removed from this screen itself.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Remove Listing"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusMyListingsScreen());
        }).m_252794_(left + 10, top + 148).m_253046_(145, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Sell"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusPickItemScreen());
        }).m_252794_(left + 10, top + 172).m_253046_(60, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Browse"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusBrowseScreen());
        }).m_252794_(left + 80, top + 172).m_253046_(80, 18).m_253136_());

        MarketBoardPlusClientNetworking.requestConfig();
        MarketBoardPlusClientNetworking.requestBalance();
        MarketBoardPlusClientNetworking.requestMyListings();
    }

    private List<String> getCurrencyOptions() {
        // At most 16 entries: with 20 withdrawable currencies only the first 16 reach the grid, as
        // a subList view of the cached list.
        List<String> opts = ClientMarketBoardPlusData.getWithdrawCurrencies();
        int max = GRID_COLS * GRID_ROWS;
        return (opts.size() <= max) ? opts : opts.subList(0, max);
    }

    private String getSelectedCurrencyId() {
        List<String> opts = getCurrencyOptions();
        if (opts.isEmpty()) return null;
        // A stale index from a shrunk list falls back to the first currency.
        if (currencyIdx >= opts.size()) currencyIdx = 0;
        return opts.get(currencyIdx);
    }

    /**
     * Returns {x, y, width, height} of the 72 by 72 grid, 10 pixels in from the panel's left and
     * 48 below its top.
     */
    private int[] gridRect() {
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;
        int gx = left + 10;
        int gy = top + 48;
        int gw = GRID_COLS * GRID_CELL;
        int gh = GRID_ROWS * GRID_CELL;
        return new int[] { gx, gy, gw, gh };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Click grid to select currency
        if (button == 0) {
            int[] r = gridRect();
            // A left click inside the grid maps to a cell: an offset of (40, 20) gives column 2,
            // row 1, index 6. The click is consumed only if that cell holds a currency; otherwise
            // it goes on to the widgets.
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                int col = (int) ((mouseX - r[0]) / GRID_CELL);
                int row = (int) ((mouseY - r[1]) / GRID_CELL);
                int idx = row * GRID_COLS + col;
                List<String> opts = getCurrencyOptions();
                if (idx >= 0 && idx < opts.size()) {
                    currencyIdx = idx;
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;

        gg.m_280509_(left, top, left + WIDTH, top + HEIGHT, 0xB0101010);
        drawBorder(gg, left, top, WIDTH, HEIGHT, 0xFF3A3A3A);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Manage (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

        // Last status message.
        String status = ClientMarketBoardPlusData.getLastStatus();
        if (status != null && !status.isBlank()) {
            // Green when the last action succeeded, red otherwise.
            int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            // Keep it to one line.
            int maxPx = WIDTH - 20;
            // Text wider than 320 pixels is cut down to fit that width.
            String s = this.f_96547_.m_92895_(status) <= maxPx ? status : this.f_96547_.m_92834_(status, maxPx);
            gg.m_280614_(this.f_96547_, Component.m_237113_(s), left + 10, top + 22, col, false);
        }

        // Select currency using the full grid.
        gg.m_280614_(this.f_96547_, Component.m_237113_("Stored:"), left + 10, top + 34, 0xFFFFDDBB, false);

        int[] r = gridRect();
        drawBorder(gg, r[0] - 1, r[1] - 1, r[2] + 2, r[3] + 2, 0xFF2A2A2A);

        ItemStack hovered = ItemStack.f_41583_;
        List<String> opts = getCurrencyOptions();
        // All 16 cells are visited, but cells past the list end get neither highlight nor icon. A
        // currency whose stack is empty is skipped entirely, so it shows no balance and gives no
        // tooltip.
        for (int i = 0; i < GRID_COLS * GRID_ROWS; i++) {
            int cx = r[0] + (i % GRID_COLS) * GRID_CELL;
            int cy = r[1] + (i / GRID_COLS) * GRID_CELL;

            // Selection highlight
            if (i == currencyIdx && i < opts.size()) {
                gg.m_280509_(cx, cy, cx + GRID_CELL, cy + GRID_CELL, 0x803A3A3A);
            }

            if (i >= opts.size()) continue;

            String id = opts.get(i);
            ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(id);
            if (icon.m_41619_()) continue;

            gg.m_280480_(icon, cx + 1, cy + 1);

            long bal = ClientMarketBoardPlusData.getBalance(id);
            if (bal > 0) {
                String amt = formatCompact(bal);

                // Anchor the balance to the cell's bottom-right corner.
                int w = this.f_96547_.m_92895_(amt);
                // Right-aligns the text one pixel inside the cell and 9 pixels above its bottom; a
                // 12-pixel-wide "1k" in a cell at x=100 starts at x=105.
                int tx = cx + GRID_CELL - 1 - w;
                int ty = cy + GRID_CELL - 9;

                // The pose is pushed and moved 200 units forward so the number draws over the item
                // icon, then popped so later drawing is unaffected.
                gg.m_280168_().m_85836_();
                gg.m_280168_().m_85837_(0, 0, 200);
                gg.m_280614_(this.f_96547_, Component.m_237113_(amt), tx, ty, 0xFFFFFFFF, true);
                gg.m_280168_().m_85849_();
            }

            if (mouseX >= cx && mouseX < cx + GRID_CELL && mouseY >= cy && mouseY < cy + GRID_CELL) {
                hovered = icon;
            }
        }

        // Selected currency display (so users know what will be withdrawn).
        String sel = getSelectedCurrencyId();
        // With nothing to withdraw, the admin hint takes the currency label's place.
        if (sel == null) {
            gg.m_280614_(this.f_96547_, Component.m_237113_("Admin: /marketboardplus currency add <item> (max 16)"), left + 90, top + 34, 0xFFFFB8B8, false);
        } else {
            String disp = ClientMarketBoardPlusData.getCurrencyDisplayName(sel);
            gg.m_280614_(this.f_96547_, Component.m_237113_("Currency: " + disp), left + 90, top + 34, 0xFFCFCFCF, false);
        }

        // Tooltip for hovered currency icon
        if (!hovered.m_41619_()) gg.m_280153_(this.f_96547_, hovered, mouseX, mouseY);

        try {
            super.m_88315_(gg, mouseX, mouseY, delta);
        } catch (ConcurrentModificationException ignored) {
            // Skip widget rendering if the widget list changes mid-frame.
        }
    }

    /**
     * Truncates rather than rounds: 1500 gives "1k", 2,500,000 gives "2m" and 999 stays "999".
     */
    private static String formatCompact(long v) {
        if (v < 1000) return String.valueOf(v);
        if (v < 1_000_000) return (v / 1000) + "k";
        if (v < 1_000_000_000) return (v / 1_000_000) + "m";
        return (v / 1_000_000_000) + "b";
    }

    /**
     * Clamps negatives to 0; text that is empty, non-numeric or too large for a long returns def.
     */
    private static long parseLongSafe(String s, long def) {
        try {
            return Math.max(0L, Long.parseLong(s.trim()));
        } catch (Exception ignored) {
            return def;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Same four one-pixel edges as the panel border; the grid's border is drawn one pixel outside
     * its cells.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
