/*
 * Lets the player list the item in one inventory slot at a single numeric price. Setup reads the
 * slot's stack once, derives the quantity limit from it, and builds a quantity box, a price box
 * and the Post Listing and Back buttons. Post Listing clamps both values, sends them through
 * MarketBoardClientNetworking and opens the manage screen. Render draws the stack captured at
 * setup, the labels and the widgets, then an item tooltip on hover.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.MarketBoardClientNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Sell screen.
 * Max price = 999_999.
 */
public class MarketBoardSellScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 160;
    /**
     * Upper bound used both when clamping the price and in the two price labels.
     */
    private static final int MAX_PRICE = 999_999;

    private final int slot;

    /**
     * Captured once during setup and not refreshed afterwards, so render shows the stack as it was
     * when the screen opened; it stays empty when there is no player.
     */
    private ItemStack stack = ItemStack.f_41583_;

    private EditBox qty;
    private EditBox price;

    public MarketBoardSellScreen(int slot) {
        super(Component.m_237113_("Sell"));
        this.slot = slot;
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            stack = this.f_96541_.f_91074_.m_150109_().m_8020_(slot);
        }

        // Quantity limit taken from m_41613_(), the same value the Plus screen shows as "Max", or
        // 1 for an empty slot; Math.max keeps it at least 1.
        int maxQty = Math.max(1, stack.m_41619_() ? 1 : stack.m_41613_());

        qty = new EditBox(this.f_96547_, left + 10, top + 80, 70, 18, Component.m_237113_("Qty"));
        // The starting text is always "1", because maxQty is at least 1.
        qty.m_94144_(String.valueOf(Math.min(1, maxQty)));
        // Length limits of 6 and 9 characters keep any digit string typed into the boxes inside
        // int range.
        qty.m_94199_(6);
        m_142416_(qty);

        price = new EditBox(this.f_96547_, left + 100, top + 80, 120, 18, Component.m_237113_("Price"));
        price.m_94144_("1");
        price.m_94199_(9);
        m_142416_(price);

        m_142416_(Button.m_253074_(Component.m_237113_("Post Listing"), btn -> {
            // Both inputs are reduced to digits before clamping, so "12a" gives 12 and "-5" gives
            // 5. Quantity is then held to 1..maxQty and price to 1..MAX_PRICE.
            int q = clamp(parseIntSafe(qty.m_94155_(), 1), 1, maxQty);
            int p = clamp(parseIntSafe(price.m_94155_(), 1), 1, MAX_PRICE);

            MarketBoardClientNetworking.sell(slot, q, p);

            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new MarketBoardManageScreen());
            }
        }).m_252794_(left + 10, top + H - 24).m_253046_(110, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPickItemScreen());
        }).m_252794_(left + W - 80, top + H - 24).m_253046_(70, 18).m_253136_());

        m_264313_(this.qty);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        gg.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        if (!stack.m_41619_()) {
            gg.m_280480_(stack, left + 10, top + 32);
            gg.m_280614_(this.f_96547_, stack.m_41786_(), left + 30, top + 36, 0xFFFFFFFF, false);
        } else {
            gg.m_280614_(this.f_96547_, Component.m_237113_("Empty slot"), left + 10, top + 36, 0xFFFF5555, false);
        }

        gg.m_280614_(this.f_96547_, Component.m_237113_("Quantity"), left + 10, top + 68, 0xFFCFCFCF, false);
        gg.m_280614_(this.f_96547_, Component.m_237113_("Price (max. " + MAX_PRICE + ")"), left + 100, top + 68, 0xFFCFCFCF, false);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Max price: " + MAX_PRICE), left + 10, top + 108, 0xFFAAAAAA, false);

        // Widgets are drawn by walking the renderables list directly after the panel and labels,
        // so they appear above the background.
        for (Renderable r : f_169369_) {
            r.m_88315_(gg, mouseX, mouseY, delta);
        }

        // The tooltip shows only while the cursor is over the 16x16 icon drawn at left + 10, top +
        // 32.
        if (!stack.m_41619_() && this.f_96541_ != null) {
            int ix = left + 10;
            int iy = top + 32;
            if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16) {
                gg.m_280153_(this.f_96547_, stack, mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns def for null or blank input. Otherwise every non-digit is removed before parsing, so
     * " 1,500 " gives 1500 and "abc" gives def. Any parse failure also returns def.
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

    /**
     * Forces v into min..max, so clamp(0, 1, 64) gives 1 and clamp(80, 1, 64) gives 64.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
