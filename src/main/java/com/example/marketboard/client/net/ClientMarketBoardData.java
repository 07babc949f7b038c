/*
 * Static client-side cache for the single-currency board. Setters replace the balance, the two
 * listing lists, the last status and the config values; getters hand back the current state. The
 * currency id is resolved through the built-in item registry into a stack used for display. An id
 * that is blank or does not resolve falls back to the default currency item. The fields are plain
 * statics with no locking.
 */
package com.example.marketboard.client.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Клиентский кэш данных маркетборда + последняя причина ошибки/предупреждения.
 */
public final class ClientMarketBoardData {
    private ClientMarketBoardData() {}

    /** Лот на продажу (как его видит клиент в списке). */
    public record ListingEntry(UUID id, ItemStack stack, int price, String sellerName) {}
    /** Лот игрока в "моих лотах" (снятие/перенос цены). */
    public record MyListingEntry(UUID id, ItemStack stack, int price, long createdAtMs) {}

    /**
     * Kept non-negative by setBalance.
     */
    private static long balance = 0L;
    private static final List<ListingEntry> listings = new ArrayList<>();
    private static final List<MyListingEntry> myListings = new ArrayList<>();

    /**
     * Outcome of the last reported action, shown by the UI; setLastStatus stores null as "".
     */
    private static String lastStatus = "";
    private static boolean lastOk = true;

    // CONFIG
    // Предмет-валюта (item id) — по умолчанию алмаз.
    private static String currencyItemId = "minecraft:diamond";
    private static ItemStack currencyStack = new ItemStack(Items.f_42415_);
    private static boolean blockSoundEnabled = true;

    public static long getBalance() { return balance; }

    /**
     * Both getters return read-only views of the live lists, not copies. A later setListings or
     * setMyListings changes what an earlier caller sees.
     */
    public static List<ListingEntry> getListings() { return Collections.unmodifiableList(listings); }
    public static List<MyListingEntry> getMyListings() { return Collections.unmodifiableList(myListings); }

    /**
     * Negative input is clamped, so -5 is stored as 0.
     */
    public static void setBalance(long bal) { balance = Math.max(0L, bal); }

    /**
     * Replaces the whole contents; null leaves the list empty instead of failing.
     */
    public static void setListings(List<ListingEntry> list) {
        listings.clear();
        if (list != null) listings.addAll(list);
    }

    public static void setMyListings(List<MyListingEntry> list) {
        myListings.clear();
        if (list != null) myListings.addAll(list);
    }

    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = msg == null ? "" : msg;
    }

    public static String getLastStatus() { return lastStatus; }
    public static boolean getLastOk() { return lastOk; }

    public static String getCurrencyItemId() { return currencyItemId; }

    /**
     * Возвращает выбранную сервером валюту (как ItemStack) для красивого отображения.
     */
    public static ItemStack getCurrencyStack() {
        return currencyStack.m_41777_();
    }

    /**
     * Any Throwable thrown while reading the name yields the same fallback text as a null stack.
     */
    public static String getCurrencyDisplayName() {
        try {
            if (currencyStack == null || currencyStack.m_41619_()) return "diamonds";
            return currencyStack.m_41786_().getString();
        } catch (Throwable t) {
            return "diamonds";
        }
    }

    /**
     * A null or blank id becomes the default id; for example, "  " turns into "minecraft:diamond".
     * If the resolved stack is then rejected, the default stack is restored, but currencyItemId
     * keeps the requested id.
     */
    public static void setCurrencyItemId(String id) {
        currencyItemId = (id == null || id.isBlank()) ? "minecraft:diamond" : id;
        currencyStack = resolveCurrencyStack(currencyItemId);
        if (currencyStack.m_41619_()) {
            // если предмет недоступен — вернемся к алмазу
            currencyStack = new ItemStack(Items.f_42415_);
        }
    }

    public static boolean isBlockSoundEnabled() { return blockSoundEnabled; }
    public static void setBlockSoundEnabled(boolean v) { blockSoundEnabled = v; }

    /**
     * Parses the id and looks the item up in the built-in item registry. A failed parse, an
     * unknown item, the registry's fallback item or any Throwable all return the f_41583_ stack
     * constant.
     */
    private static ItemStack resolveCurrencyStack(String currencyId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(currencyId);
            if (id == null) return ItemStack.f_41583_;
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
            return new ItemStack(item);
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }
}
