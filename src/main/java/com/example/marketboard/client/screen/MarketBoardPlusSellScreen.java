/*
 * Lets the player list the item in one inventory slot for sale, with a quantity and a price made
 * of up to three currency and amount pairs. Setup builds a quantity box and three rows, each with
 * a currency button and an amount box. Each button steps its own index through the
 * allowed-currency list in ClientMarketBoardPlusData, and updateCurrencyButtons relabels the
 * buttons after setup and whenever onDataChanged fires. Confirm parses the boxes, merges the rows
 * through buildPrice, sends the sale and opens the manage screen, while Back returns to the item
 * picker. Rendering reads the slot from the player inventory on every frame.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Sell screen (+).
 * Max price entries: 3
 */
public class MarketBoardPlusSellScreen extends Screen implements IMarketBoardScreen {
    /**
     * Panel size in pixels; setup and render both centre it with (screen size - W or H) / 2, so a
     * 640-wide screen gives left = 150.
     */
    private static final int W = 340;
    private static final int H = 170;

    /**
     * Upper clamp for each amount box, so a typed 20000 becomes 9999.
     */
    private static final int MAX_AMT = 9999;

    /**
     * Player inventory index of the item being sold; getSelectedStack resolves only 0 to 35 and
     * shows "Item not found" for anything else.
     */
    private final int slot;

    private EditBox qty;

    private Button currencyButton1;
    private Button currencyButton2;
    private Button currencyButton3;

    private EditBox amountBox1;
    private EditBox amountBox2;
    private EditBox amountBox3;

    /**
     * Indexes into the allowed-currency list; updateCurrencyButtons, run again on each server
     * reply, resets any that fall outside it.
     */
    private int currencyIdx1 = 0;
    private int currencyIdx2 = 0;
    private int currencyIdx3 = 0;

    public MarketBoardPlusSellScreen(int slot) {
        super(Component.m_237113_("Sell (+)"));
        this.slot = slot;
    }

    @Override
    protected void m_7856_() {
        // Widget positions are fixed offsets from the centred panel and line up with the labels
        // drawn in render; the amount rows start at top + 72, just under the price label at top +
        // 64.
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        this.qty = new EditBox(this.f_96547_, left + 10, top + 44, 60, 18, Component.m_237113_("Qty"));
        this.qty.m_94144_("1");
        m_142416_(this.qty);

        // The three currency rows sit 22 pixels apart, starting at this y.
        int yBase = top + 72;

        this.currencyButton1 = m_142416_(Button.m_253074_(Component.m_237113_("Currency 1"), btn -> {
            // Past the last currency the index wraps to 0, and the relabel call makes the button
            // show the new choice at once.
            currencyIdx1 = nextIdx(currencyIdx1);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase).m_253046_(160, 18).m_253136_());

        this.amountBox1 = new EditBox(this.f_96547_, left + 180, yBase, 60, 18, Component.m_237113_("Amt1"));
        // Only the first row defaults to 1, so an untouched form prices the item at one unit of
        // the first allowed currency; rows left at 0 are dropped by addPricePart.
        this.amountBox1.m_94144_("1");
        m_142416_(amountBox1);

        this.currencyButton2 = m_142416_(Button.m_253074_(Component.m_237113_("Currency 2"), btn -> {
            currencyIdx2 = nextIdx(currencyIdx2);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase + 22).m_253046_(160, 18).m_253136_());

        this.amountBox2 = new EditBox(this.f_96547_, left + 180, yBase + 22, 60, 18, Component.m_237113_("Amt2"));
        this.amountBox2.m_94144_("0");
        m_142416_(amountBox2);

        this.currencyButton3 = m_142416_(Button.m_253074_(Component.m_237113_("Currency 3"), btn -> {
            currencyIdx3 = nextIdx(currencyIdx3);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase + 44).m_253046_(160, 18).m_253136_());

        this.amountBox3 = new EditBox(this.f_96547_, left + 180, yBase + 44, 60, 18, Component.m_237113_("Amt3"));
        this.amountBox3.m_94144_("0");
        m_142416_(amountBox3);

        m_142416_(Button.m_253074_(Component.m_237113_("Confirm"), btn -> {
            // Quantity is clamped to 1..64 and falls back to 1 on non-numeric input.
            int q = parseIntSafe(qty.m_94155_(), 1, 1, 64);

            List<MBPlusNetTypes.PricePart> price = buildPrice();
            // An empty price means either no allowed currencies are known or every row resolved to
            // 0; the failure is stored as the status text and the player is still moved to the
            // manage screen.
            if (price.isEmpty()) {
                ClientMarketBoardPlusData.setLastStatus(false, "Invalid price.");
                if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusManageScreen());
                return;
            }

            // Sends the slot, quantity and price parts, then switches screens without waiting for
            // a reply.
            MarketBoardPlusClientNetworking.sell(slot, q, price);

            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new MarketBoardPlusManageScreen());
            }
        }).m_252794_(left + 250, top + H - 22).m_253046_(80, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusPickItemScreen());
        }).m_252794_(left + 160, top + H - 22).m_253046_(80, 18).m_253136_());

        // Asks the server for the config that holds the allowed currencies; until that data
        // arrives and onDataChanged runs, the list can be empty and the buttons read "-".
        MarketBoardPlusClientNetworking.requestConfig();
        updateCurrencyButtons();
        m_264313_(this.qty);
    }

    /**
     * Returns 0 when no currencies are known, otherwise wraps, so with 3 allowed currencies index
     * 2 steps to 0.
     */
    private int nextIdx(int cur) {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return 0;
        return (cur + 1) % allowed.size();
    }

    @Override
    public void onDataChanged() {
        updateCurrencyButtons();
    }

    /**
     * Pulls each stored index back to 0 when it falls outside the current list, so a shorter list
     * from a new config cannot make get() go out of range; the null checks allow calls before the
     * buttons exist.
     */
    private void updateCurrencyButtons() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) {
            if (currencyButton1 != null) currencyButton1.m_93666_(Component.m_237113_("Currency 1: -"));
            if (currencyButton2 != null) currencyButton2.m_93666_(Component.m_237113_("Currency 2: -"));
            if (currencyButton3 != null) currencyButton3.m_93666_(Component.m_237113_("Currency 3: -"));
            return;
        }

        if (currencyIdx1 >= allowed.size()) currencyIdx1 = 0;
        if (currencyIdx2 >= allowed.size()) currencyIdx2 = 0;
        if (currencyIdx3 >= allowed.size()) currencyIdx3 = 0;

        if (currencyButton1 != null) currencyButton1.m_93666_(Component.m_237113_("Currency 1: " + displayName(allowed.get(currencyIdx1))));
        if (currencyButton2 != null) currencyButton2.m_93666_(Component.m_237113_("Currency 2: " + displayName(allowed.get(currencyIdx2))));
        if (currencyButton3 != null) currencyButton3.m_93666_(Component.m_237113_("Currency 3: " + displayName(allowed.get(currencyIdx3))));
    }

    /**
     * Several rows may pick the same currency, and putIfAbsent keeps the first row's amount, so
     * currency A at 5 plus A at 7 gives a single part of A 5. The LinkedHashMap keeps the rows in
     * order, and the loop skips non-positive amounts and stops at 3 parts.
     */
    private List<MBPlusNetTypes.PricePart> buildPrice() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) return List.of();

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        addPricePart(map, allowed.get(currencyIdx1), parseIntSafe(amountBox1.m_94155_(), 0, 0, MAX_AMT));
        addPricePart(map, allowed.get(currencyIdx2), parseIntSafe(amountBox2.m_94155_(), 0, 0, MAX_AMT));
        addPricePart(map, allowed.get(currencyIdx3), parseIntSafe(amountBox3.m_94155_(), 0, 0, MAX_AMT));

        List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (out.size() >= 3) break;
            if (e.getValue() <= 0) continue;
            out.add(new MBPlusNetTypes.PricePart(e.getKey(), e.getValue()));
        }
        return out;
    }

    private static void addPricePart(LinkedHashMap<String, Integer> map, String id, int amt) {
        // Blank ids and non-positive amounts add nothing; because amounts arrive clamped to
        // 0..9999, zero here means the box was empty, invalid or 0.
        if (id == null || id.isBlank()) return;
        if (amt <= 0) return;
        map.putIfAbsent(id, amt);
    }

    /**
     * Returns the raw id when it does not parse, names no registered item or resolves to air, and
     * also when any exception is thrown, so a bad config entry still shows as text.
     */
    private static String displayName(String itemId) {
        try {
            ResourceLocation rid = ResourceLocation.m_135820_(itemId);
            Item item = rid == null ? null : BuiltInRegistries.f_257033_.m_7745_(rid);
            if (item == null || item == Items.f_41852_) return itemId;
            return new ItemStack(item).m_41786_().getString();
        } catch (Throwable t) {
            return itemId;
        }
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - W) / 2;
        int top = (this.f_96544_ - H) / 2;

        // Background and border are drawn before the superclass call so that the widgets appear on
        // top of them.
        ctx.m_280509_(left, top, left + W, top + H, 0xB0101010);
        drawBorder(ctx, left, top, W, H, 0xFF3A3A3A);

        ItemStack stack = getSelectedStack();
        Component line1 = stack.m_41619_()
                ? Component.m_237113_("Item not found")
                : Component.m_237113_("Item: ").m_7220_(stack.m_41786_());

        ctx.m_280614_(this.f_96547_, line1, left + 10, top + 10, 0xFFFFFFFF, false);

        if (!stack.m_41619_()) {
            int iconX = left + W - 26;
            int iconY = top + 6;
            ctx.m_280480_(stack, iconX, iconY);

            ctx.m_280614_(this.f_96547_, Component.m_237113_("Max: " + stack.m_41613_()), left + 10, top + 26, 0xFFCFCFCF, false);
        }

        ctx.m_280614_(this.f_96547_, Component.m_237113_("Quantity"), left + 10, top + 36, 0xFFCFCFCF, false);
        ctx.m_280614_(this.f_96547_, Component.m_237113_("Price (1 to 3 currencies)"), left + 10, top + 64, 0xFFCFCFCF, false);

        super.m_88315_(ctx, mouseX, mouseY, delta);

        // The tooltip is drawn after the widgets so it overlays them; the hover test uses the
        // 16x16 icon bounds.
        if (!stack.m_41619_()) {
            int iconX = left + W - 26;
            int iconY = top + 6;
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                ctx.m_280153_(this.f_96547_, stack, mouseX, mouseY);
            }
        }
    }

    private ItemStack getSelectedStack() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return ItemStack.f_41583_;
        Inventory inv = this.f_96541_.f_91074_.m_150109_();
        // Only indexes 0..35 are read; any other value gives an empty stack.
        if (slot < 0 || slot >= 36) return ItemStack.f_41583_;
        return inv.m_8020_(slot);
    }

    /**
     * Trims and parses, then clamps into min..max, and any parse failure returns def. With def 1,
     * min 1 and max 64, "100" gives 64, "0" gives 1 and "abc" gives 1.
     */
    private static int parseIntSafe(String s, int def, int min, int max) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v < min) v = min;
            if (v > max) v = max;
            return v;
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Draws four one-pixel rectangles along the inside edges of the w by h box.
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
