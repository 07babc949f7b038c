/*
 * Lets the user pick one non-empty slot from the Inventory of f_91074_ and passes its index to
 * MarketBoardPlusSellScreen. Slots 9..35 are shown as three rows of nine, with slots 0..8 as one
 * row below them. Drawing and click handling each compute this layout themselves, so they must be
 * changed together. A click selects a slot, a second click on the same slot within 250 ms goes
 * straight to the sell screen, and Cancel returns to MarketBoardPlusManageScreen.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusPickItemScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 250;
    private static final int H = 170;

    /**
     * This is the inventory slot index of the pick, or -1 before any pick; it is only set to a
     * slot that was non-empty when clicked.
     */
    private int selectedSlot = -1;
    /**
     * Time and slot of the last click on a non-empty slot, used to spot a double click; clicks on
     * empty slots or outside the grids leave both unchanged.
     */
    private long lastClickMs = 0;
    private int lastClickSlot = -1;
    /**
     * Kept so that clicks can make Continue active without rebuilding the buttons.
     */
    private Button next;

    public MarketBoardPlusPickItemScreen() {
        super(Component.m_237113_("Sell (+)"));
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        this.next = this.m_142416_(Button.m_253074_(Component.m_237113_("Continue"), b -> {
            // selectedSlot is checked again here, so the handler does nothing while no slot is
            // picked.
            if (this.f_96541_ != null && this.selectedSlot >= 0) {
                this.f_96541_.m_91152_(new MarketBoardPlusSellScreen(this.selectedSlot));
            }
        }).m_252794_(left + 10, top + H - 22).m_253046_(85, 18).m_253136_());

        // Continue is active only once a non-empty slot has been picked, also when this runs
        // again on a resize.
        this.next.f_93623_ = this.selectedSlot >= 0;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusManageScreen());
        }).m_252794_(left + 105, top + H - 22).m_253046_(85, 18).m_253136_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first. After that every path returns true, so clicks that miss
        // everything, right clicks included, are not passed on.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return true;

        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        // Without f_96541_ or a player there is nothing to pick, and the click is still consumed.
        if (this.f_96541_ == null) return true;
        var player = this.f_96541_.f_91074_;
        if (player == null) return true;
        Inventory inv = player.m_150109_();

        // One timestamp, taken before any hit test, serves both grids.
        long now = System.currentTimeMillis();

        // hotbar slots 0..8, main inventory 9..35
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Row 1, column 2 maps to slot 9 + 2 + 9 = 20, drawn at gridX + 36, gridY + 18.
                int slot = 9 + col + row * 9;
                int x = gridX + col * slotSize;
                int y = gridY + row * slotSize;

                // The hit box is 16 px with exclusive upper bounds on an 18 px pitch, so the 2 px
                // gap between slots matches no slot.
                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    ItemStack st = inv.m_8020_(slot);
                    if (!st.m_41619_()) {
                        // The click counts as double only when the same slot was the last one
                        // clicked and under 250 ms have passed. A click on another slot in between
                        // overwrites lastClickSlot and breaks the pair.
                        boolean isDouble = (slot == lastClickSlot) && (now - lastClickMs < 250);
                        lastClickSlot = slot;
                        lastClickMs = now;

                        selectedSlot = slot;
                        this.next.f_93623_ = true;

                        if (isDouble && this.f_96541_ != null) {
                            this.f_96541_.m_91152_(new MarketBoardPlusSellScreen(selectedSlot));
                        }
                    }
                    // Any hit on a slot ends the search, so clicking an empty slot keeps the
                    // earlier selection.
                    return true;
                }
            }
        }

        // The hotbar row starts 6 px below the three main rows, at gridY + 54 + 6 = gridY + 60.
        int hotY = gridY + 3 * slotSize + 6;
        for (int col = 0; col < 9; col++) {
            int slot = col;
            int x = gridX + col * slotSize;
            int y = hotY;

            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                ItemStack st = inv.m_8020_(slot);
                if (!st.m_41619_()) {
                    boolean isDouble = (slot == lastClickSlot) && (now - lastClickMs < 250);
                    lastClickSlot = slot;
                    lastClickMs = now;

                    selectedSlot = slot;
                    this.next.f_93623_ = true;

                    if (isDouble && this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new MarketBoardPlusSellScreen(selectedSlot));
                    }
                }
                return true;
            }
        }

        return true;
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float partialTick) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        ctx.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(ctx, left, top, W, H, 0xFF3A3A3A);

        ctx.m_280614_(this.f_96547_, Component.m_237113_("Select an item to sell"), left + 10, top + 10, 0xFFFFFFFF, false);

        int gridX = left + 10;
        int gridY = top + 32;
        int slotSize = 18;

        ItemStack hovered = ItemStack.f_41583_;

        // With no player, only the panel, the title and the buttons are drawn.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            Inventory inv = this.f_96541_.f_91074_.m_150109_();

            // Main inventory background block
            drawBorder(ctx, gridX - 2, gridY - 2, 9 * slotSize + 4, 3 * slotSize + 4, 0xFF2A2A2A);

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    int slot = 9 + col + row * 9;
                    int x = gridX + col * slotSize;
                    int y = gridY + row * slotSize;

                    drawSlotBackground(ctx, x, y);

                    // The selection tint is drawn before the item so the item stays visible on top
                    // of it.
                    if (slot == selectedSlot) {
                        ctx.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                    }

                    ItemStack st = inv.m_8020_(slot);
                    if (!st.m_41619_()) {
                        drawStackWithOverlay(ctx, st, x, y);
                        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hovered = st;
                    }
                }
            }

            int hotY = gridY + 3 * slotSize + 6;
            drawBorder(ctx, gridX - 2, hotY - 2, 9 * slotSize + 4, 1 * slotSize + 4, 0xFF2A2A2A);

            for (int col = 0; col < 9; col++) {
                int slot = col;
                int x = gridX + col * slotSize;
                int y = hotY;

                drawSlotBackground(ctx, x, y);

                if (slot == selectedSlot) {
                    ctx.m_280509_(x - 1, y - 1, x + 17, y + 17, 0x803A3A3A);
                }

                ItemStack st = inv.m_8020_(slot);
                if (!st.m_41619_()) {
                    drawStackWithOverlay(ctx, st, x, y);
                    if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hovered = st;
                }
            }
        }

        // The superclass draw comes after the grids so the buttons lie over them, and the tooltip
        // is drawn after that.
        super.m_88315_(ctx, mouseX, mouseY, partialTick);

        if (!hovered.m_41619_()) {
            ctx.m_280153_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws a dark 18 px square, a lighter 16 px square inside it, then a 1 px border over the
     * outer square's edge.
     */
    private static void drawSlotBackground(GuiGraphics ctx, int x, int y) {
        ctx.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF101010);
        ctx.m_280509_(x, y, x + 16, y + 16, 0xFF2A2A2A);
        drawBorder(ctx, x - 1, y - 1, 18, 18, 0xFF3A3A3A);
    }

    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private void drawStackWithOverlay(GuiGraphics ctx, ItemStack stack, int x, int y) {
        ctx.m_280480_(stack, x, y);
        ctx.m_280370_(this.f_96547_, stack, x, y);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
