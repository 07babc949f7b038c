/*
 * Lets the player set a new price for one of their own listings, made of up to three
 * currency-and-amount slots. The screen finds its listing by id in the client-side cache of the
 * player's listings each time it needs it. It prefills the slots from that listing's current
 * price, and each currency button cycles through the allowed currencies kept in the same cache.
 * Confirm turns the slots into a deduplicated list of positive price parts and sends it as a
 * reprice request. Confirm, its failure paths and Back all switch to the my-listings screen.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MarketBoardPlusEditPriceScreen extends Screen implements IMarketBoardScreen {
    private static final int WIDTH = 340;
    private static final int HEIGHT = 150;

    /**
     * Upper bound for every amount, applied both when prefilling from an existing price and when
     * parsing typed text; negative values are raised to 0.
     */
    private static final int MAX_AMT = 9999;

    /**
     * Only the id is kept; the entry is looked up from the cache each time it is needed, so a
     * refreshed or removed listing shows up on the next frame.
     */
    private final UUID listingId;

    private Button currencyButton1;
    private Button currencyButton2;
    private Button currencyButton3;

    private EditBox amountBox1;
    private EditBox amountBox2;
    private EditBox amountBox3;

    /**
     * These are indexes into getAllowedCurrencies(). They can become stale if that list shrinks,
     * and updateCurrencyButtons, run again on each server reply, resets any out-of-range index to 0.
     */
    private int currencyIdx1 = 0;
    private int currencyIdx2 = 0;
    private int currencyIdx3 = 0;

    public MarketBoardPlusEditPriceScreen(UUID listingId) {
        super(Component.m_237113_("Change Price (+)"));
        this.listingId = listingId;
    }

    @Override
    protected void m_7856_() {
        // The panel is offset by half the spare space on each axis; the three rows of currency
        // button plus amount box start 52 pixels below its top, 22 pixels apart.
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;

        int yBase = top + 52;

        // Each click advances this slot's index by one, wrapping at the end of the allowed list,
        // and relabels all three buttons.
        this.currencyButton1 = this.m_142416_(Button.m_253074_(Component.m_237113_("Currency 1"), btn -> {
            this.currencyIdx1 = nextIdx(this.currencyIdx1);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase).m_253046_(160, 18).m_253136_());

        this.amountBox1 = new EditBox(this.f_96547_, left + 180, yBase, 60, 18, Component.m_237113_("Amt1"));
        // Default slots ask for 1 of the first currency and nothing else; slots left at 0 are
        // dropped when the price is built.
        this.amountBox1.m_94144_("1");
        this.m_142416_(this.amountBox1);

        this.currencyButton2 = this.m_142416_(Button.m_253074_(Component.m_237113_("Currency 2"), btn -> {
            this.currencyIdx2 = nextIdx(this.currencyIdx2);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase + 22).m_253046_(160, 18).m_253136_());

        this.amountBox2 = new EditBox(this.f_96547_, left + 180, yBase + 22, 60, 18, Component.m_237113_("Amt2"));
        this.amountBox2.m_94144_("0");
        this.m_142416_(this.amountBox2);

        this.currencyButton3 = this.m_142416_(Button.m_253074_(Component.m_237113_("Currency 3"), btn -> {
            this.currencyIdx3 = nextIdx(this.currencyIdx3);
            updateCurrencyButtons();
        }).m_252794_(left + 10, yBase + 44).m_253046_(160, 18).m_253136_());

        this.amountBox3 = new EditBox(this.f_96547_, left + 180, yBase + 44, 60, 18, Component.m_237113_("Amt3"));
        this.amountBox3.m_94144_("0");
        this.m_142416_(this.amountBox3);

        // Must run after the amount boxes exist, since it writes into them, and before
        // updateCurrencyButtons at the end of this method, which labels the buttons from the
        // indices set here. If the listing or allowed currencies are not cached yet, the defaults
        // stay, and later data changes only relabel the buttons.
        prefill();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Confirm"), btn -> {
            // Re-resolves the listing at click time; if it is no longer in the cache, no request
            // is sent.
            ClientMarketBoardPlusData.MyListingEntry e = getEntry();
            if (e == null) {
                ClientMarketBoardPlusData.setLastStatus(false, "Listing not found.");
                if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusMyListingsScreen());
                return;
            }
            List<MBPlusNetTypes.PricePart> price = buildPrice();
            // An empty price means there were no allowed currencies or no slot held a positive
            // amount.
            if (price.isEmpty()) {
                ClientMarketBoardPlusData.setLastStatus(false, "Invalid price.");
                if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusMyListingsScreen());
                return;
            }
            MarketBoardPlusClientNetworking.reprice(e.id(), price);
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusMyListingsScreen());
        }).m_252794_(left + WIDTH - 90, top + HEIGHT - 22).m_253046_(80, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new MarketBoardPlusMyListingsScreen());
        }).m_252794_(left + WIDTH - 180, top + HEIGHT - 22).m_253046_(80, 18).m_253136_());

        // Requests config, then labels the buttons from the currencies already cached.
        MarketBoardPlusClientNetworking.requestConfig();
        updateCurrencyButtons();
    }

    /**
     * Linear scan of the cached listings; returns null when the id is null or no entry matches.
     */
    private ClientMarketBoardPlusData.MyListingEntry getEntry() {
        if (this.listingId == null) return null;
        for (ClientMarketBoardPlusData.MyListingEntry e : ClientMarketBoardPlusData.getMyListings()) {
            if (this.listingId.equals(e.id())) return e;
        }
        return null;
    }

    private void prefill() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        ClientMarketBoardPlusData.MyListingEntry e = getEntry();
        if (allowed.isEmpty() || e == null) return;

        List<MBPlusNetTypes.PricePart> p = e.price();
        if (p == null) return;

        if (p.size() > 0) {
            // indexOf gives -1 for a currency no longer allowed, which max turns into index 0; an
            // amount of 12000 would show as 9999.
            this.currencyIdx1 = Math.max(0, allowed.indexOf(p.get(0).currencyId()));
            this.amountBox1.m_94144_(String.valueOf(Math.max(0, Math.min(MAX_AMT, p.get(0).amount()))));
        }
        if (p.size() > 1) {
            this.currencyIdx2 = Math.max(0, allowed.indexOf(p.get(1).currencyId()));
            this.amountBox2.m_94144_(String.valueOf(Math.max(0, Math.min(MAX_AMT, p.get(1).amount()))));
        }
        if (p.size() > 2) {
            this.currencyIdx3 = Math.max(0, allowed.indexOf(p.get(2).currencyId()));
            this.amountBox3.m_94144_(String.valueOf(Math.max(0, Math.min(MAX_AMT, p.get(2).amount()))));
        }
    }

    /**
     * Example: with three allowed currencies, index 2 wraps to 0. An empty list yields 0, which
     * updateCurrencyButtons then shows as a dash.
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

    private void updateCurrencyButtons() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        // With no currencies every button shows a dash and the indices are left as they are.
        if (allowed.isEmpty()) {
            if (this.currencyButton1 != null) this.currencyButton1.m_93666_(Component.m_237113_("Currency 1: -"));
            if (this.currencyButton2 != null) this.currencyButton2.m_93666_(Component.m_237113_("Currency 2: -"));
            if (this.currencyButton3 != null) this.currencyButton3.m_93666_(Component.m_237113_("Currency 3: -"));
            return;
        }

        if (this.currencyIdx1 >= allowed.size()) this.currencyIdx1 = 0;
        if (this.currencyIdx2 >= allowed.size()) this.currencyIdx2 = 0;
        if (this.currencyIdx3 >= allowed.size()) this.currencyIdx3 = 0;

        if (this.currencyButton1 != null) this.currencyButton1.m_93666_(Component.m_237113_("Currency 1: " + displayName(allowed.get(this.currencyIdx1))));
        if (this.currencyButton2 != null) this.currencyButton2.m_93666_(Component.m_237113_("Currency 2: " + displayName(allowed.get(this.currencyIdx2))));
        if (this.currencyButton3 != null) this.currencyButton3.m_93666_(Component.m_237113_("Currency 3: " + displayName(allowed.get(this.currencyIdx3))));
    }

    /**
     * Reads each slot's currency and parsed amount in slot order. putIfAbsent keeps only the first
     * slot for a repeated currency: slots A=5, A=7, B=0 give just A with 5, since B's 0 never
     * enters the map.
     */
    private List<MBPlusNetTypes.PricePart> buildPrice() {
        List<String> allowed = ClientMarketBoardPlusData.getAllowedCurrencies();
        if (allowed.isEmpty()) {
            return List.of();
        }

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        addPricePart(map, allowed.get(this.currencyIdx1), parseIntSafe(this.amountBox1.m_94155_(), 0));
        addPricePart(map, allowed.get(this.currencyIdx2), parseIntSafe(this.amountBox2.m_94155_(), 0));
        addPricePart(map, allowed.get(this.currencyIdx3), parseIntSafe(this.amountBox3.m_94155_(), 0));

        List<MBPlusNetTypes.PricePart> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (out.size() >= 3) break;
            if (e.getValue() <= 0) continue;
            out.add(new MBPlusNetTypes.PricePart(e.getKey(), e.getValue()));
        }

        return out;
    }

    private static void addPricePart(LinkedHashMap<String, Integer> map, String id, int amt) {
        // Blank ids and non-positive amounts are ignored, so they never reach the map.
        if (id == null || id.isBlank()) return;
        if (amt <= 0) return;
        map.putIfAbsent(id, amt);
    }

    /**
     * Trims, then clamps into 0..MAX_AMT: " 12000 " gives 9999 and "-4" gives 0. Text that is not
     * an integer, including an empty box, returns def instead.
     */
    private static int parseIntSafe(String s, int def) {
        try {
            int v = Integer.parseInt(s.trim());
            if (v < 0) v = 0;
            if (v > MAX_AMT) v = MAX_AMT;
            return v;
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Falls back to the raw id when it cannot be parsed, resolves to no item or to the air item,
     * or anything throws while resolving it.
     */
    private static String displayName(String itemId) {
        try {
            ResourceLocation rid = ResourceLocation.m_135820_(itemId);
            Item item = rid == null ? null : BuiltInRegistries.f_257033_.m_7745_(rid);
            if (item == null || item == Items.f_41852_) return itemId;
            // Build a display stack to get the item's name.
            return new ItemStack(item).m_41786_().getString();
        } catch (Throwable ignored) {
            return itemId;
        }
    }

    @Override
    public void m_88315_(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = (this.f_96544_ - HEIGHT) / 2;

        // Translucent dark background first, then border and text; the super call at the end draws
        // the widgets over them.
        ctx.m_280509_(left, top, left + WIDTH, top + HEIGHT, 0xB0101010);
        drawBorder(ctx, left, top, WIDTH, HEIGHT, 0xFF3A3A3A);

        ctx.m_280614_(this.f_96547_, Component.m_237113_("Change Price (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

        ClientMarketBoardPlusData.MyListingEntry e = getEntry();
        if (e != null) {
            ItemStack st = e.stack();
            ctx.m_280614_(this.f_96547_, Component.m_237113_("Item: ").m_7220_(st.m_41786_()), left + 10, top + 22, 0xFFE0E0E0, false);

            int iconX = left + WIDTH - 26;
            int iconY = top + 18;
            ctx.m_280480_(st, iconX, iconY);

            // Tooltip only while the pointer is over the 16-pixel item icon.
            if (mouseX >= iconX && mouseX < iconX + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                ctx.m_280153_(this.f_96547_, st, mouseX, mouseY);
            }
        } else {
            ctx.m_280614_(this.f_96547_, Component.m_237113_("Listing not found."), left + 10, top + 22, 0xFFFFB8B8, false);
        }

        ctx.m_280614_(this.f_96547_, Component.m_237113_("New Price"), left + 10, top + 40, 0xFFCFCFCF, false);

        super.m_88315_(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws four one-pixel strips for the top, bottom, left and right edges; for the 340 by 150
     * panel the bottom strip spans top+149 to top+150.
     */
    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
