/*
 * Keeps a player-to-player market's persistent state: listings with multi-currency prices,
 * per-player currency balances, queued item returns and queued chat messages, plus server settings
 * such as the allowed currency list. load rebuilds the state from a saved tag and m_7176_ writes
 * it back under the same keys. Every mutating method calls touch so the change gets saved. Buying,
 * repricing and withdrawing run inside txnLock, and each checks its preconditions before changing
 * anything and rolls back on a failed step. Items that cannot go straight to a player wait in
 * pendingReturns until deliverPending runs or the item expires in pruneExpired.
 */
package com.example.marketboard.hv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

public class MarketBoardPlusState extends SavedData {
    // SavedData storage key
    public static final String KEY = "marketboard_plus_state";

    /**
     * 15 days is 15*24*60*60*1000 = 1,296,000,000 ms; pruneExpired moves a listing whose age is at
     * least this into its seller's pending queue.
     */
    public static final long SELL_EXPIRE_MS     = 15L * 24 * 60 * 60 * 1000; // 15 days
    /**
     * 21 days is 1,814,400,000 ms, measured from pendingSinceMs; pruneExpired deletes a pending
     * item this old outright instead of returning it.
     */
    public static final long PENDING_DELETE_MS  = 21L * 24 * 60 * 60 * 1000; // 21 days

    // Defaults (server settings)
    public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;
    /**
     * Both bounds are applied through clampMaxListings, on load and in the setter, so a stored
     * value is always in 1..80.
     */
    public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
    public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

    /** Max amount for each currency part of a price. */
    public static final int MAX_PRICE_PART = 9999;

    /**
     * Enforced by addAllowedCurrency and by the load loop, which stops reading saved ids once 16
     * valid ones are accepted.
     */
    public static final int MAX_ALLOWED_CURRENCIES = 16;

    /**
     * currencyId is an item registry id string such as "minecraft:diamond"; after normalizePrice
     * each amount is in 1..MAX_PRICE_PART.
     */
    public record PricePart(String currencyId, int amount) {}

    /**
     * Records are immutable, so repricing swaps in a new record at the same index, and the stack
     * is a copy owned by the listing.
     */
    public record ListingData(
        UUID id,
        UUID seller,
        ItemStack stack,
        List<PricePart> price,
        long createdAtMs
    ) {}

    /**
     * owner repeats the key of the pendingReturns map; pendingSinceMs starts the 21-day deletion
     * clock.
     */
    public record PendingItemData(
        UUID owner,
        ItemStack stack,
        long pendingSinceMs
    ) {}

    // storage
    private final List<ListingData> listings = new ArrayList<>();
    /**
     * Player id to currency id to amount; credited by sales through addBalance, debited only by
     * withdrawal, and clamped to zero or more on load, read and write.
     */
    private final Map<UUID, Map<String, Long>> balances = new HashMap<>();
    /**
     * Items owed back to a player; filled by addPending and the remove path, and emptied by
     * deliverPending or by expiry in pruneExpired.
     */
    private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
    /**
     * Text queued for a player while they may be offline; deliverPending sends all of a player's
     * lines and then drops them.
     */
    private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

    // Guards the atomic reprice/buy/withdraw operations
    private final Object txnLock = new Object();

    // settings
    private boolean allowSelfBuy = false;
    private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;
    /**
     * Ordered currency ids; load, removeAllowedCurrency and clearAllowedCurrencies put
     * "minecraft:diamond" back whenever the list would end up empty.
     */
    private final List<String> allowedCurrencies = new ArrayList<>();
    private boolean blockSoundEnabled = true;

    /**
     * Called after each change so the SavedData is flagged for writing; forgetting it means the
     * change can be lost on shutdown.
     */
    private void touch() {
        this.m_77762_();
    }

    /**
     * A null tag gives a fresh state with only the diamond currency. Each key is read only if
     * present with the expected tag type, so a save missing a key keeps the default. Allowed
     * currencies are loaded before listings because normalizePrice filters prices against them.
     */
    public static MarketBoardPlusState load(CompoundTag tag) {
        MarketBoardPlusState s = new MarketBoardPlusState();
        if (tag == null) {
            s.allowedCurrencies.add("minecraft:diamond");
            return s;
        }

        s.allowSelfBuy = tag.m_128471_("allowSelfBuy");

        if (tag.m_128425_("maxListingsPerPlayer", 3)) {
            s.maxListingsPerPlayer = clampMaxListings(tag.m_128451_("maxListingsPerPlayer"));
        }

        if (tag.m_128425_("blockSoundEnabled", 1)) {
            s.blockSoundEnabled = tag.m_128471_("blockSoundEnabled");
        }

        if (tag.m_128425_("allowedCurrencies", 9)) {
            ListTag list = tag.m_128437_("allowedCurrencies", 8);
            // Invalid ids are skipped and do not count toward the 16 accepted entries.
            for (int i = 0; i < list.size() && s.allowedCurrencies.size() < MAX_ALLOWED_CURRENCIES; i++) {
                String c = list.m_128778_(i);
                if (isValidItemId(c)) s.allowedCurrencies.add(c);
            }
        }
        // Covers a save whose list is absent or held only invalid ids.
        if (s.allowedCurrencies.isEmpty()) s.allowedCurrencies.add("minecraft:diamond");

        // listings
        if (tag.m_128425_("listings", 9)) {
            ListTag list = tag.m_128437_("listings", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                // A malformed entry is skipped by the catch below, and the rest of the list still
                // loads.
                try {
                    UUID id = c.m_128342_("id");
                    UUID seller = c.m_128342_("seller");
                    long created = c.m_128454_("created");
                    ItemStack st = ItemStack.m_41712_(c.m_128469_("stack"));
                    // A listing whose stack reads back empty is dropped entirely and not queued
                    // for return.
                    if (st.m_41619_()) continue;

                    List<PricePart> price = new ArrayList<>();
                    if (c.m_128425_("price", 9)) {
                        ListTag plist = c.m_128437_("price", 10);
                        for (int j = 0; j < plist.size(); j++) {
                            CompoundTag pc = plist.m_128728_(j);
                            String cid = pc.m_128461_("currency");
                            int amt = pc.m_128451_("amount");
                            // Parts with a blank currency or a non-positive amount are discarded
                            // before normalization.
                            if (cid != null && !cid.isBlank() && amt > 0) price.add(new PricePart(cid, amt));
                        }
                    }
                    // This runs against the currencies loaded above, so price parts in a currency
                    // no longer allowed are dropped here. A listing with no surviving part goes
                    // back to its seller's pending queue.
                    price = s.normalizePrice(price);
                    if (price.isEmpty()) {
                        // The pending timestamp is the load time, not the listing's creation time,
                        // so the 21-day clock starts fresh.
                        s.addPending(seller, st, System.currentTimeMillis());
                        continue;
                    }
                    s.listings.add(new ListingData(id, seller, st, price, created));
                } catch (Throwable ignored) {}
            }
        }

        // balances
        if (tag.m_128425_("balances", 9)) {
            ListTag list = tag.m_128437_("balances", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                try {
                    UUID pid = c.m_128342_("player");
                    String currency = c.m_128461_("currency");
                    // A negative saved balance is read back as 0.
                    long bal = Math.max(0, c.m_128454_("bal"));
                    if (currency == null || currency.isBlank()) continue;
                    s.balances.computeIfAbsent(pid, k -> new HashMap<>()).put(currency, bal);
                } catch (Throwable ignored) {}
            }
        }

        // pending item returns
        if (tag.m_128425_("pending", 9)) {
            ListTag list = tag.m_128437_("pending", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                try {
                    UUID owner = c.m_128342_("owner");
                    long since = c.m_128454_("since");
                    ItemStack st = ItemStack.m_41712_(c.m_128469_("stack"));
                    // Empty stacks are not queued, since there is nothing to return.
                    if (st.m_41619_()) continue;
                    s.pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
                        .add(new PendingItemData(owner, st, since));
                } catch (Throwable ignored) {}
            }
        }

        // pending messages
        if (tag.m_128425_("msgs", 9)) {
            ListTag list = tag.m_128437_("msgs", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                try {
                    UUID owner = c.m_128342_("owner");
                    String msg = c.m_128461_("msg");
                    // Empty messages are skipped so deliverPending never sends a blank line.
                    if (msg == null || msg.isEmpty()) continue;
                    s.pendingMessages.computeIfAbsent(owner, k -> new ArrayList<>()).add(msg);
                } catch (Throwable ignored) {}
            }
        }

        return s;
    }

    /**
     * Persist this SavedData to an explicit file via AtomicMarketBoardSave.
     */
    public void m_77757_(File file) {
        // Delegates the whole write to AtomicMarketBoardSave with this state and the target file.
        AtomicMarketBoardSave.save(this, file);
    }

    /**
     * Writes every field under the keys load reads; invalid price parts and blank currency ids are
     * left out, so a save-and-load round trip can only drop such entries, never add them.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("allowSelfBuy", allowSelfBuy);
        tag.m_128405_("maxListingsPerPlayer", maxListingsPerPlayer);
        tag.m_128379_("blockSoundEnabled", blockSoundEnabled);

        ListTag allowed = new ListTag();
        for (String c : allowedCurrencies) {
            if (c != null && !c.isBlank()) allowed.add(StringTag.m_129297_(c));
        }
        tag.m_128365_("allowedCurrencies", allowed);

        ListTag lList = new ListTag();
        for (ListingData l : listings) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", l.id());
            c.m_128362_("seller", l.seller());
            c.m_128356_("created", l.createdAtMs());
            c.m_128365_("stack", l.stack().m_41739_(new CompoundTag()));
            ListTag pList = new ListTag();
            for (PricePart p : l.price()) {
                // Same filter as load applies, so a listing saved with no valid part loads with an
                // empty price and goes back to pending.
                if (p == null || p.currencyId() == null || p.currencyId().isBlank() || p.amount() <= 0) continue;
                CompoundTag pc = new CompoundTag();
                pc.m_128359_("currency", p.currencyId());
                pc.m_128405_("amount", p.amount());
                pList.add(pc);
            }
            c.m_128365_("price", pList);
            lList.add(c);
        }
        tag.m_128365_("listings", lList);

        ListTag bList = new ListTag();
        for (var e : balances.entrySet()) {
            UUID playerId = e.getKey();
            for (var cBal : e.getValue().entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("player", playerId);
                c.m_128359_("currency", cBal.getKey());
                // Negative amounts are written as 0, matching the clamp in load and getBalance.
                c.m_128356_("bal", Math.max(0, cBal.getValue()));
                bList.add(c);
            }
        }
        tag.m_128365_("balances", bList);

        ListTag pList = new ListTag();
        for (var e : pendingReturns.entrySet()) {
            UUID owner = e.getKey();
            for (PendingItemData p : e.getValue()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("owner", owner);
                c.m_128356_("since", p.pendingSinceMs());
                c.m_128365_("stack", p.stack().m_41739_(new CompoundTag()));
                pList.add(c);
            }
        }
        tag.m_128365_("pending", pList);

        ListTag mList = new ListTag();
        for (var e : pendingMessages.entrySet()) {
            UUID owner = e.getKey();
            for (String msg : e.getValue()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("owner", owner);
                c.m_128359_("msg", msg);
                mList.add(c);
            }
        }
        tag.m_128365_("msgs", mList);

        return tag;
    }

    /**
     * Example: 0 becomes 1, 50 stays 50, 200 becomes 80.
     */
    private static int clampMaxListings(int v) {
        return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
    }

    public static MarketBoardPlusState getAnyOverworld(MinecraftServer server) {
        // Fetches the state stored under KEY from the server's data storage, using load for saved
        // data and load(null) to create a new default one.
        return server.m_129783_().m_8895_().m_164861_(
            MarketBoardPlusState::load,
            () -> load(null),
            KEY
        );
    }

    // ===== settings getters/setters =====
    public boolean isSelfBuyAllowed() {
        return allowSelfBuy;
    }

    public void setSelfBuyAllowed(boolean allow) {
        this.allowSelfBuy = allow;
        // Only the flag changes; listings already posted are unaffected, and the check happens at
        // buy time.
        touch();
    }


    public int getMaxListingsPerPlayer() {
        return maxListingsPerPlayer;
    }

    public void setMaxListingsPerPlayer(int v) {
        // Lowering the limit does not remove existing listings; it only blocks new ones in
        // createListing until the seller's count drops below it.
        this.maxListingsPerPlayer = clampMaxListings(v);
        touch();
    }

    public boolean isBlockSoundEnabled() {
        return blockSoundEnabled;
    }

    public void setBlockSoundEnabled(boolean v) {
        this.blockSoundEnabled = v;
        touch();
    }

    public List<String> getAllowedCurrenciesList() {
        // Returns a copy so callers cannot change the list without going through the checked add
        // and remove methods.
        return new ArrayList<>(allowedCurrencies);
    }

    public boolean addAllowedCurrency(String itemId) {
        if (!isValidItemId(itemId)) return false;
        // An id already present returns true without calling touch; false means an invalid id or a
        // full list.
        if (allowedCurrencies.contains(itemId)) return true;
        if (allowedCurrencies.size() >= MAX_ALLOWED_CURRENCIES) return false;
        allowedCurrencies.add(itemId);
        touch();
        return true;
    }

    /**
     * If the last currency is removed, diamond is added back so the list never goes empty.
     * Existing listings keep their price until the next load, which filters out parts in
     * currencies that were removed and returns a listing left with no part to its seller's queue.
     */
    public boolean removeAllowedCurrency(String itemId) {
        // Removing the only currency still returns true, but the list immediately gets diamond
        // back.
        boolean ok = allowedCurrencies.remove(itemId);
        if (allowedCurrencies.isEmpty()) allowedCurrencies.add("minecraft:diamond");
        if (ok) touch();
        return ok;
    }

    public void clearAllowedCurrencies() {
        allowedCurrencies.clear();
        // Leaves exactly the diamond default; existing listing prices are filtered against it on
        // the next load.
        allowedCurrencies.add("minecraft:diamond");
        touch();
    }

    /** If only the default diamond currency is allowed, replace it with the base market's currency. */
    public void seedDefaultFromBaseIfDefaultOnly(MinecraftServer server) {
        if (server == null) return;
        if (allowedCurrencies.size() != 1) return;
        if (!"minecraft:diamond".equals(allowedCurrencies.get(0))) return;
        try {
            MarketBoardState base = MarketBoardState.getAnyOverworld(server);
            String id = base.getCurrencyItemIdString();
            if (isValidItemId(id) && !"minecraft:diamond".equals(id)) {
                allowedCurrencies.clear();
                allowedCurrencies.add(id);
                touch();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * True only when the id parses and the registry returns an item other than Items.f_41852_, the
     * value this class uses to mean no item; any exception counts as invalid.
     */
    private static boolean isValidItemId(String rawId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(rawId);
            if (id == null) return false;
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            return item != null && item != Items.f_41852_;
        } catch (Throwable t) {
            return false;
        }
    }

    // ===== market queries =====
    public List<ListingData> getListingsSnapshot() {
        // Copies the list only; the records inside are shared, which is safe because they are
        // immutable.
        return new ArrayList<>(listings);
    }

    public List<ListingData> getListingsFor(UUID seller) {
        List<ListingData> out = new ArrayList<>();
        for (ListingData l : listings) {
            // Objects.equals lets a null seller argument match listings with a null seller instead
            // of throwing.
            if (Objects.equals(l.seller(), seller)) out.add(l);
        }
        return out;
    }

    /**
     * Linear scan over all listings; createListing uses it to enforce maxListingsPerPlayer.
     */
    public int countListings(UUID seller) {
        int c = 0;
        for (ListingData l : listings) {
            if (Objects.equals(l.seller(), seller)) c++;
        }
        return c;
    }

    // ===== balances =====
    public long getBalance(UUID playerId, String currencyId) {
        if (playerId == null || currencyId == null) return 0;
        Map<String, Long> map = balances.get(playerId);
        if (map == null) return 0;
        // Null arguments, an unknown player or an unknown currency all read as 0.
        return Math.max(0, map.getOrDefault(currencyId, 0L));
    }

    public Map<String, Long> getBalancesSnapshot(UUID playerId) {
        Map<String, Long> map = balances.get(playerId);
        // An unknown player gets an immutable empty map, while a known one gets a mutable copy.
        if (map == null) return Map.of();
        return new HashMap<>(map);
    }

    public void addBalance(UUID playerId, String currencyId, long delta) {
        if (playerId == null || currencyId == null || currencyId.isBlank()) return;
        // Only credits; non-positive deltas are ignored, so debits must go through
        // tryWithdrawBalance.
        if (delta <= 0) return;
        balances.computeIfAbsent(playerId, k -> new HashMap<>());
        var map = balances.get(playerId);
        map.put(currencyId, Math.max(0, map.getOrDefault(currencyId, 0L) + delta));
        touch();
    }

    /**
     * Example: balance 10 and amount 12 returns false with nothing changed; amount 10 succeeds and
     * leaves 0.
     */
    private boolean tryWithdrawBalance(UUID playerId, String currencyId, long amount) {
        if (amount <= 0) return false;
        var map = balances.get(playerId);
        if (map == null) return false;
        long bal = map.getOrDefault(currencyId, 0L);
        if (bal < amount) return false;
        map.put(currencyId, bal - amount);
        touch();
        return true;
    }

    // ===== listing operations =====
    public boolean createListing(ServerPlayer seller, ItemStack stackToSell, List<PricePart> price) {
        // Checks run in order: a valid stack, a non-empty normalized price, the per-seller limit,
        // then a ban on selling currency items. The listing stores its own copy of the stack with
        // a new random id and the current time.
        if (seller == null || stackToSell == null || stackToSell.m_41619_()) return false;

        List<PricePart> norm = normalizePrice(price);
        if (norm.isEmpty()) return false;

        UUID pid = seller.m_20148_();
        if (countListings(pid) >= maxListingsPerPlayer) return false;

        // disallow selling currency items
        for (String c : allowedCurrencies) {
            Item curItem = resolveCurrencyItem(c);
            // A stack of any allowed currency item is refused, so currency cannot itself be listed
            // for sale.
            if (curItem != null && curItem != Items.f_41852_ && stackToSell.m_150930_(curItem)) return false;
        }

        listings.add(new ListingData(UUID.randomUUID(), pid, stackToSell.m_41777_(), norm, System.currentTimeMillis()));
        touch();
        return true;
    }

    private boolean isAllowedCurrency(String currencyId) {
        if (currencyId == null) return false;
        return allowedCurrencies.contains(currencyId);
    }

    /**
     * Parse failures give Items.f_41852_; otherwise the registry lookup result is returned as is.
     */
    private static Item resolveCurrencyItem(String currencyId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(currencyId);
            if (id == null) return Items.f_41852_;
            return BuiltInRegistries.f_257033_.m_7745_(id);
        } catch (Throwable t) {
            return Items.f_41852_;
        }
    }

    /**
     * Keeps the first amount seen for each currency, caps amounts at MAX_PRICE_PART, drops
     * currencies that are not allowed, and keeps at most three distinct currencies in input order.
     * Example: [(diamond,5),(emerald,12000),(diamond,7)] becomes [(diamond,5),(emerald,9999)].
     */
    private List<PricePart> normalizePrice(List<PricePart> in) {
        if (in == null) return List.of();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (PricePart p : in) {
            if (p == null) continue;
            String id = p.currencyId();
            int amt = p.amount();
            if (id == null || id.isBlank() || amt <= 0) continue;
            if (amt > MAX_PRICE_PART) amt = MAX_PRICE_PART;
            if (!isAllowedCurrency(id) || !isValidItemId(id)) continue;
            map.putIfAbsent(id, amt);
            // Checked after the insert, so the loop stops once the third distinct currency is
            // stored.
            if (map.size() >= 3) break;
        }
        List<PricePart> out = new ArrayList<>();
        for (var e : map.entrySet()) out.add(new PricePart(e.getKey(), e.getValue()));
        return out;
    }


    // ===== expected outcomes for atomic ops =====
    public enum RemoveOutcome { FAIL, RETURNED, PENDING }
    public enum RepriceOutcome { OK, NOT_FOUND, NOT_OWNER, INVALID_PRICE }
    public enum BuyOutcome { OK, NOT_FOUND, SELF_BUY_DISABLED, NOT_ENOUGH_CURRENCY, INVENTORY_FULL, INTERNAL_ERROR }
    public enum WithdrawOutcome { OK, INVALID_AMOUNT, NOT_ENOUGH_BALANCE, INVENTORY_FULL, INTERNAL_ERROR }

    // ===== removeListingToPlayerOrPending() =====
    public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID listingId, long nowMs) {
        // The listing is removed before the insert, so whether the stack fits or not it leaves the
        // market exactly once; a stack that does not fit goes to the seller's pending queue with a
        // notice. FAIL covers both an unknown id and a caller who is not the seller.
        UUID seller = player.m_20148_();
        Iterator<ListingData> it = listings.iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            if (!l.id().equals(listingId)) continue;
            if (!seller.equals(l.seller())) return RemoveOutcome.FAIL;

            it.remove();
            ItemStack stack = l.stack().m_41777_();
            boolean ok = MarketBoardUtil.insertStackAllOrRollbackMain(player, stack);
            if (!ok) {
                // inventory full -> send to pending
                addPending(l.seller(), stack, nowMs);
                pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>())
                    .add("Inventory full: removed item placed in queue.");
                touch();
                return RemoveOutcome.PENDING;
            }
            touch();
            return RemoveOutcome.RETURNED;
        }
        return RemoveOutcome.FAIL;
    }
    // ===== updateListingPrice() =====
    public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID listingId, List<PricePart> newPrice) {
        if (player == null || listingId == null) return RepriceOutcome.NOT_FOUND;
        // The price is normalized outside the lock, since it reads only the currency list and the
        // registry.
        List<PricePart> norm = normalizePrice(newPrice);
        if (norm.isEmpty()) return RepriceOutcome.INVALID_PRICE;

        synchronized (txnLock) {
            UUID seller = player.m_20148_();
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (!l.id().equals(listingId)) continue;
                if (!seller.equals(l.seller())) return RepriceOutcome.NOT_OWNER;
                // createdAtMs is kept, so repricing does not reset the 15-day expiry.
                listings.set(i, new ListingData(l.id(), l.seller(), l.stack().m_41777_(), norm, l.createdAtMs()));
                touch();
                return RepriceOutcome.OK;
            }
            return RepriceOutcome.NOT_FOUND;
        }
    }

    // ===== buy atomic =====
    public BuyOutcome tryBuyListingAtomic(ServerPlayer buyer, UUID listingId) {
        // All checks (existence, self-buy, funds for every part, room for the stack) finish before
        // any change, so a failed check leaves nothing modified.
        if (buyer == null || listingId == null) return BuyOutcome.INTERNAL_ERROR;
        synchronized (txnLock) {
            int idx = -1;
            ListingData listing = null;
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (l.id().equals(listingId)) { idx = i; listing = l; break; }
            }
            if (listing == null) return BuyOutcome.NOT_FOUND;
            if (!allowSelfBuy && buyer.m_20148_().equals(listing.seller())) return BuyOutcome.SELF_BUY_DISABLED;

            List<PricePart> price = listing.price();
            if (price == null || price.isEmpty()) return BuyOutcome.INTERNAL_ERROR;

            // check funds
            for (PricePart p : price) {
                Item currency = resolveCurrencyItem(p.currencyId());
                if (currency == null || currency == Items.f_41852_) return BuyOutcome.INTERNAL_ERROR;
                // hasItem is checked for every part before any item is taken, so a buyer short on
                // the second currency keeps the first one.
                if (!MarketBoardUtil.hasItem(buyer, currency, p.amount())) return BuyOutcome.NOT_ENOUGH_CURRENCY;
            }

            // check inventory capacity for item
            if (!MarketBoardUtil.canFullyInsertMainInventory(buyer.m_150109_(), listing.stack())) {
                return BuyOutcome.INVENTORY_FULL;
            }

            // commit: remove listing first (so no double-buy)
            listings.remove(idx);

            // take currency items
            List<PricePart> removed = new ArrayList<>();
            // removed records only fully taken parts, so a rollback returns exactly what was
            // taken, and the listing goes back at its original index.
            for (PricePart p : price) {
                Item currency = resolveCurrencyItem(p.currencyId());
                if (!MarketBoardUtil.removeItems(buyer, currency, p.amount())) {
                    // rollback taken currencies & listing
                    for (PricePart r : removed) {
                        MarketBoardUtil.giveItemsAllOrRollbackMain(buyer, resolveCurrencyItem(r.currencyId()), r.amount());
                    }
                    listings.add(idx, listing);
                    touch();
                    return BuyOutcome.INTERNAL_ERROR;
                }
                removed.add(p);
            }

            // give stack (should fit)
            ItemStack give = listing.stack().m_41777_();
            // Space was checked above, but insertion can still fail, so this path also refunds the
            // currency and restores the listing.
            if (!MarketBoardUtil.insertStackAllOrRollbackMain(buyer, give)) {
                // rollback currencies & listing
                for (PricePart r : removed) {
                    MarketBoardUtil.giveItemsAllOrRollbackMain(buyer, resolveCurrencyItem(r.currencyId()), r.amount());
                }
                listings.add(idx, listing);
                touch();
                return BuyOutcome.INVENTORY_FULL;
            }

            // pay seller balances
            for (PricePart p : price) {
                // The seller is paid into the balance ledger, not as items; a price of 5 diamond
                // and 2 emerald credits +5 and +2 separately.
                addBalance(listing.seller(), p.currencyId(), p.amount());
            }

            pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>())
                .add("you sold " + listing.stack().m_41786_().getString() + " for " + formatPrice(price));
            touch();
            return BuyOutcome.OK;
        }
    }

    // ===== withdraw atomic =====
    public WithdrawOutcome tryWithdrawCurrencyAtomic(ServerPlayer player, String currencyId, long amount) {
        if (player == null) return WithdrawOutcome.INTERNAL_ERROR;
        if (currencyId == null || currencyId.isBlank()) return WithdrawOutcome.INVALID_AMOUNT;
        // Capping at Integer.MAX_VALUE makes the int cast exact; for example 3,000,000,000 returns
        // INVALID_AMOUNT.
        if (amount <= 0 || amount > Integer.MAX_VALUE) return WithdrawOutcome.INVALID_AMOUNT;
        int amt = (int)amount;

        synchronized (txnLock) {
            UUID pid = player.m_20148_();
            long bal = getBalance(pid, currencyId);
            if (bal < amt) return WithdrawOutcome.NOT_ENOUGH_BALANCE;

            Item currency = resolveCurrencyItem(currencyId);
            if (currency == null || currency == Items.f_41852_) return WithdrawOutcome.INTERNAL_ERROR;
            // Capacity is checked before debiting, so a full inventory normally returns
            // INVENTORY_FULL with the balance untouched.
            if (!MarketBoardUtil.canFitItemMainInventory(player.m_150109_(), currency, amt)) {
                return WithdrawOutcome.INVENTORY_FULL;
            }

            // Rechecked by the debit itself, which returns false if the balance is too low.
            if (!tryWithdrawBalance(pid, currencyId, amt)) return WithdrawOutcome.NOT_ENOUGH_BALANCE;

            // give items, rollback balance on failure
            if (!MarketBoardUtil.giveItemsAllOrRollbackMain(player, currency, amt)) {
                // amt is positive here, so addBalance adds the full amount back.
                addBalance(pid, currencyId, amt);
                return WithdrawOutcome.INVENTORY_FULL;
            }
            return WithdrawOutcome.OK;
        }
    }

    /**
     * Builds text like "5 <item name>, 2 <item name>", using each currency item's display name, or
     * the raw id if building the name throws.
     */
    private static String formatPrice(List<PricePart> parts) {
        if (parts == null || parts.isEmpty()) return "0";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            PricePart p = parts.get(i);
            if (p == null) continue;
            if (i > 0) sb.append(", ");
            String name;
            try {
                Item item = resolveCurrencyItem(p.currencyId());
                name = new ItemStack(item).m_41786_().getString();
            } catch (Throwable t) {
                name = p.currencyId();
            }
            sb.append(p.amount()).append(" ").append(name);
        }
        return sb.toString();
    }

    /**
     * Sends all queued messages first, then tries each pending item in order. Items that do not
     * fit are kept in their original order, and the full-inventory warning is sent once per call.
     */
    public void deliverPending(ServerPlayer player, long nowMs) {
        UUID id = player.m_20148_();

        List<String> msgs = pendingMessages.remove(id);
        if (msgs != null) {
            for (String m : msgs) player.m_5661_(Component.m_237113_(m), false);
            touch();
        }

        List<PendingItemData> pend = pendingReturns.get(id);
        if (pend == null || pend.isEmpty()) return;

        List<PendingItemData> remaining = new ArrayList<>();
        boolean warnedFull = false;

        for (PendingItemData pi : pend) {
            ItemStack stack = pi.stack().m_41777_();
            boolean ok = MarketBoardUtil.insertStackAllOrRollbackMain(player, stack);
            if (!ok) {
                remaining.add(pi);
                if (!warnedFull) {
                    warnedFull = true;
                    player.m_5661_(Component.m_237113_("Inventory full: some returns remain pending."), false);
                }
            }
        }

        // An owner whose pending list is now empty is removed from the map.
        if (remaining.isEmpty()) pendingReturns.remove(id);
        else pendingReturns.put(id, remaining);
        touch();
    }

    /**
     * Listings at or past SELL_EXPIRE_MS go to their seller's pending queue, stamped with nowMs.
     * Pending items at or past PENDING_DELETE_MS are deleted, and owners left with no items are
     * removed.
     */
    public void pruneExpired(long nowMs) {
        Iterator<ListingData> it = listings.iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            if (nowMs - l.createdAtMs() >= SELL_EXPIRE_MS) {
                it.remove();
                addPending(l.seller(), l.stack(), nowMs);
                touch();
            }
        }

        Iterator<Map.Entry<UUID, List<PendingItemData>>> mit = pendingReturns.entrySet().iterator();
        while (mit.hasNext()) {
            var e = mit.next();
            List<PendingItemData> list = e.getValue();
            // Example: an item queued 22 days before nowMs is older than 21 days and is removed.
            boolean removedExpired = list.removeIf(pi -> nowMs - pi.pendingSinceMs() >= PENDING_DELETE_MS);
            if (removedExpired) touch();
            if (list.isEmpty()) mit.remove();
        }
    }

    private void addPending(UUID owner, ItemStack stack, long nowMs) {
        // Stores a copy of the stack, so later changes to the caller's stack do not reach the
        // queue.
        pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
            .add(new PendingItemData(owner, stack.m_41777_(), nowMs));
        touch();
    }
}
