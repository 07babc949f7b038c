/*
 * Client cache for the Plus board, where prices are lists of PricePart and balances are kept per
 * currency id. Each collection is guarded by its own monitor, and the getters return copies, so
 * callers get snapshots. Scalar flags are volatile fields written without a lock. setConfig stores
 * at most 16 non-blank allowed ids and clears the icon cache, so currency stacks are resolved
 * again through the registry on next use.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.MBPlusNetTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side cache for Market Board Plus.
 *
 * Stores:
 *  - current balances (per currencyId)
 *  - allowed currencies + block sound flag (server config snapshot)
 *  - lot lists (market + my)
 *  - currency stacks for rendering (best-effort)
 *  - last status
 */
public final class ClientMarketBoardPlusData {
    private ClientMarketBoardPlusData() {}

    public record ListingEntry(UUID id, ItemStack stack, List<MBPlusNetTypes.PricePart> price, String sellerName) {}
    public record MyListingEntry(UUID id, ItemStack stack, List<MBPlusNetTypes.PricePart> price, long createdAtMs) {}

    /**
     * Written and read without locking; lastOk and lastStatus are updated as two separate writes.
     */
    private static volatile boolean lastOk = true;
    private static volatile String lastStatus = "";
    private static volatile boolean blockSoundEnabled = true;

    private static final List<ListingEntry> listings = new ArrayList<>();
    private static final List<MyListingEntry> myListings = new ArrayList<>();

    private static final List<String> allowedCurrencies = new ArrayList<>();
    /**
     * LinkedHashMap keeps the server's entry order, which getWithdrawCurrencies relies on.
     */
    private static final Map<String, Long> balances = new LinkedHashMap<>();

    /**
     * Memoizes resolved stacks per currency id, including the f_41583_ result for ids that failed,
     * so a failed lookup is not retried until setConfig clears it.
     */
    private static final Map<String, ItemStack> iconCache = new HashMap<>();

    public static boolean getLastOk() { return lastOk; }
    public static String getLastStatus() { return lastStatus; }
    public static boolean isBlockSoundEnabled() { return blockSoundEnabled; }

    public static void setLastStatus(boolean ok, String msg) {
        lastOk = ok;
        lastStatus = msg == null ? "" : msg;
    }

    public static void setConfig(List<String> allowed, boolean soundEnabled) {
        synchronized (allowedCurrencies) {
            allowedCurrencies.clear();
            if (allowed != null) {
                for (String s : allowed) {
                    // The cap counts only accepted entries. With 20 inputs of which 2 of the first
                    // 18 are blank, the first 16 non-blank ids are kept.
                    if (allowedCurrencies.size() >= 16) break;
                    if (s != null && !s.isBlank()) allowedCurrencies.add(s);
                }
            }
        }
        blockSoundEnabled = soundEnabled;

        // Clear cached currency icons.
        synchronized (iconCache) {
            iconCache.clear();
        }
    }

    public static List<String> getAllowedCurrencies() {
        synchronized (allowedCurrencies) {
            return new ArrayList<>(allowedCurrencies);
        }
    }

    /**
     * Ordering: allowed ids come first, then ids with a positive balance in map order, and
     * duplicates collapse. Allowed [a,b] with balances {c=5,a=3,d=0} gives [a,b,c].
     */
    public static List<String> getWithdrawCurrencies() {
        // Show allowed currencies + any currency we currently have balance for.
        LinkedHashSet<String> set = new LinkedHashSet<>(getAllowedCurrencies());
        // The allowed snapshot is taken before locking balances, so the two locks are never held
        // together.
        synchronized (balances) {
            for (Map.Entry<String, Long> e : balances.entrySet()) {
                if (e.getValue() != null && e.getValue() > 0L) set.add(e.getKey());
            }
        }
        return new ArrayList<>(set);
    }

    public static long getBalance(String currencyId) {
        if (currencyId == null) return 0L;
        synchronized (balances) {
            return balances.getOrDefault(currencyId, 0L);
        }
    }

    public static void setBalances(List<MBPlusNetTypes.BalanceEntry> list) {
        synchronized (balances) {
            balances.clear();
            if (list != null) {
                for (MBPlusNetTypes.BalanceEntry e : list) {
                    // Null or blank ids are skipped and negative balances are clamped to 0. For a
                    // duplicate id, the later value wins but keeps the first entry's position.
                    if (e == null || e.currencyId() == null || e.currencyId().isBlank()) continue;
                    balances.put(e.currencyId(), Math.max(0L, e.balance()));
                }
            }
        }
    }

    public static List<ListingEntry> getListings() {
        synchronized (listings) {
            return new ArrayList<>(listings);
        }
    }

    public static void setListings(List<ListingEntry> list) {
        synchronized (listings) {
            listings.clear();
            if (list != null) listings.addAll(list);
        }
    }

    public static List<MyListingEntry> getMyListings() {
        synchronized (myListings) {
            return new ArrayList<>(myListings);
        }
    }

    public static void setMyListings(List<MyListingEntry> list) {
        synchronized (myListings) {
            myListings.clear();
            if (list != null) myListings.addAll(list);
        }
    }

    public static ItemStack getCurrencyStack(String currencyId) {
        // A null or blank id returns the constant without touching the cache.
        if (currencyId == null || currencyId.isBlank()) return ItemStack.f_41583_;
        synchronized (iconCache) {
            ItemStack cached = iconCache.get(currencyId);
            if (cached != null) return cached.m_41777_();

            // On a cache miss the id is resolved while the lock is held, and the result is stored
            // even when the lookup failed.
            ItemStack st = resolveCurrencyStack(currencyId);
            iconCache.put(currencyId, st);
            return st.m_41777_();
        }
    }

    /**
     * Uses the item's name when a stack resolved. Otherwise it shows the raw id, or "?" when the
     * id is null.
     */
    public static String getCurrencyDisplayName(String currencyId) {
        ItemStack st = getCurrencyStack(currencyId);
        if (!st.m_41619_()) return st.m_41786_().getString();
        return currencyId == null ? "?" : currencyId;
    }

    /**
     * Same lookup as the single-currency cache: a failed parse, an unknown item, the registry's
     * fallback item or any Throwable all return the f_41583_ constant.
     */
    private static ItemStack resolveCurrencyStack(String currencyId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(currencyId);
            if (id == null) return ItemStack.f_41583_;
            Item it = BuiltInRegistries.f_257033_.m_7745_(id);
            if (it == null || it == Items.f_41852_) return ItemStack.f_41583_;
            return new ItemStack(it);
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }
}
