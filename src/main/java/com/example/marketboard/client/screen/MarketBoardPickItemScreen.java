/*
 * Lets the player pick an item to sell from the local player's inventory. Main slots 9..35 are
 * laid out as a 9x3 grid, and hotbar slots 0..8 as a separate row beneath it. A left click on a
 * non-empty slot stores its index in selectedSlot, and Pick hands only that slot index to
 * MarketBoardSellScreen. The click hit-test and the draw code each compute slot positions from the
 * same numbers: left+10, top+32, an 18-pixel pitch and a hotbar offset of 6. Any layout change
 * must be made in both places.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPickItemScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 240;
    private static final int H = 170;
    /**
     * Player inventory slot index, or -1 before any pick. It is only ever set to a slot that was
     * non-empty when clicked, and it is kept until another non-empty slot is clicked.
     */
    private int selectedSlot = -1;

    public MarketBoardPickItemScreen() {
        super(Component.m_237113_("Pick Item"));
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Pick"), btn -> {
            // With no selection, Pick does nothing and shows no message.
            if (selectedSlot >= 0 && this.f_96541_ != null) {
                this.f_96541_.m_91152_(new MarketBoardSellScreen(selectedSlot));
            }
        }).m_252794_(left + 10, top + H - 24).m_253046_(70, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardManageScreen());
        }).m_252794_(left + W - 80, top + H - 24).m_253046_(70, 18).m_253136_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons are tested before slots, so clicks on them never change selectedSlot.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        // Without a client or local player there is no inventory to hit-test, so no slot can be
        // chosen.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return false;

        // main inventory slots 9..35
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Maps grid position to inventory index. For example, row 1, column 2 gives 9 + 2
                // + 9 = 20.
                int slot = 9 + col + row * 9;
                int x = gridX + col * slotSize;
                int y = gridY + row * slotSize;
                // The hit box is 16 pixels with exclusive far edges inside an 18-pixel pitch, so
                // the 2-pixel gaps between slots select nothing.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    ItemStack st = this.f_96541_.f_91074_.m_150109_().m_8020_(slot);
                    // A click on an empty slot leaves the previous selection unchanged and falls
                    // through to return false.
                    if (!st.m_41619_()) {
                        selectedSlot = slot;
                        return true;
                    }
                }
            }
        }

        // hotbar slots 0..8
        int hotY = gridY + 3 * slotSize + 6;
        for (int col = 0; col < 9; col++) {
            int slot = col;
            int x = gridX + col * slotSize;
            int y = hotY;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                ItemStack st = this.f_96541_.f_91074_.m_150109_().m_8020_(slot);
                if (!st.m_41619_()) {
                    selectedSlot = slot;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        gg.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(gg, left, top, W, H, 0xFF3A3A3A);

        gg.m_280614_(this.f_96547_, Component.m_237113_("Select an item to sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        // The empty stack stands for "no hover", so the tooltip check needs no null test.
        ItemStack hovered = ItemStack.f_41583_;
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            LocalPlayer player = this.f_96541_.f_91074_;

            // Inventory frame
            drawBorder(gg, gridX - 2, gridY - 2, slotSize * 9 + 4, slotSize * 3 + 4, 0xFF2A2A2A);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    int slot = 9 + col + row * 9;
                    int x = gridX + col * slotSize;
                    int y = gridY + row * slotSize;
                    drawSlotBackground(gg, x, y);
                    if (slot == selectedSlot) {
                        // The highlight is drawn over the slot's bevel but before the item, so the
                        // item stays visible on top of it.
                        gg.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                    }
                    ItemStack st = player.m_150109_().m_8020_(slot);
                    if (!st.m_41619_()) {
                        drawStackWithOverlay(gg, st, x, y);
                        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                            hovered = st;
                        }
                    }
                }
            }

            // Hotbar slots directly below, separated visually
            int hotY = gridY + 3 * slotSize + 6;
            drawBorder(gg, gridX - 2, hotY - 2, slotSize * 9 + 4, slotSize + 4, 0xFF2A2A2A);
            for (int col = 0; col < 9; col++) {
                int slot = col;
                int x = gridX + col * slotSize;
                int y = hotY;
                drawSlotBackground(gg, x, y);
                if (slot == selectedSlot) {
                    gg.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                }
                ItemStack st = player.m_150109_().m_8020_(slot);
                if (!st.m_41619_()) {
                    drawStackWithOverlay(gg, st, x, y);
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                        hovered = st;
                    }
                }
            }
        }

        // Buttons are drawn after the grid, and the tooltip after the buttons, so the tooltip is
        // never covered.
        for (Renderable r : this.f_169369_) r.m_88315_(gg, mouseX, mouseY, delta);

        if (!hovered.m_41619_() && this.f_96541_ != null) {
            gg.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Draws an 18x18 bevel around the 16x16 item area: light on the top and left, dark on the
     * right and bottom. The interior is filled last so it covers the inner corners of the edges.
     */
    private static void drawSlotBackground(GuiGraphics gg, int x, int y) {
        int light = 0xFF5A5A5A; // top-left
        int dark = 0xFF1A1A1A;  // bottom-right
        int mid = 0xFF3C3C3C;
        // border
        gg.m_280509_(x - 1, y - 1, x + 17, y, light);        // top
        gg.m_280509_(x - 1, y - 1, x, y + 17, light);        // left
        gg.m_280509_(x + 16, y - 1, x + 17, y + 17, dark);   // right
        gg.m_280509_(x - 1, y + 16, x + 17, y + 17, dark);   // bottom
        // slot interior
        gg.m_280509_(x, y, x + 16, y + 16, mid);
    }

    /**
     * Draws four 1-pixel edges inside the box from (x, y) to (x + w, y + h). The corner pixels are
     * filled twice.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private void drawStackWithOverlay(GuiGraphics gg, ItemStack stack, int x, int y) {
        gg.m_280480_(stack, x, y);
        // The second call draws the stack's overlay with the screen's font on top of the item
        // icon.
        gg.m_280370_(this.f_96547_, stack, x, y);
    }
}
