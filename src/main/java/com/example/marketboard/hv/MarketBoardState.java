/*
 * Keeps the base market's state in memory and moves it to and from a tag tree: load rebuilds a
 * state from saved tags, m_7176_ writes the same keys back, and m_77757_ hands the whole state to
 * AtomicMarketBoardSave. Players add listings with createListing, while buyListing, repriceListing
 * and withdrawToPlayer run under one shared lock and move currency items between player
 * inventories and the stored balances. A sale credits the seller's balance and queues a chat
 * notice. Items that cannot go into an inventory, and listings that pruneExpired finds too old,
 * wait in pendingReturns until deliverPending hands them over or the deletion window runs out.
 * Each mutator calls touch after changing state.
 */
package com.example.marketboard.hv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent state of the base market: listings priced in one configurable currency item,
 * per-player balances of that currency, queued item returns, queued chat messages and server
 * settings.
 */
public class MarketBoardState extends SavedData {
    // SavedData storage key
    public static final String KEY = "marketboard_state";

    /**
     * Same windows as the Plus market: an expired listing moves to the pending queue with a fresh
     * timestamp, so an unsold item can wait up to 36 days in total before it is deleted.
     */
    public static final long SELL_EXPIRE_MS     = 15L * 24 * 60 * 60 * 1000; // 15 days
    /**
     * Counted from pendingSinceMs, so items queued by removeListing on a full inventory also get
     * 21 days from the moment they were queued.
     */
    public static final long PENDING_DELETE_MS  = 21L * 24 * 60 * 60 * 1000; // 21 days

    // Defaults (server settings)
    public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;
    /**
     * clampMaxListings keeps the limit within these bounds both on load and in the setter, so a
     * stored 0 reads as 1 and 500 as 80.
     */
    public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
    public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

    /**
     * Kept whenever a stored or requested id fails isValidItemId.
     */
    public static final String DEFAULT_CURRENCY_ITEM_ID = "minecraft:diamond";

    /**
     * price is an amount of the configured currency item (diamond by default), always 1
     * or more. createdAtMs is the start of the SELL_EXPIRE_MS window.
     */
    public record ListingData(
        UUID id,
        UUID seller,
        ItemStack stack,
        int price,
        long createdAtMs
    ) {}

    /**
     * owner repeats the key under which the entry sits in pendingReturns; pendingSinceMs starts
     * its PENDING_DELETE_MS window.
     */
    public record PendingItemData(
        UUID owner,
        ItemStack stack,
        long pendingSinceMs
    ) {}

    // storage
    private final List<ListingData> listings = new ArrayList<>();
    /**
     * Player to amount of the currency item. Negative values are clamped to 0 on load, save and
     * read.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    /**
     * Queue per owner, in the order items were added; deliverPending keeps only entries that did
     * not fit, and pruneExpired drops owners whose list ends up empty.
     */
    private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
    /**
     * Sent and cleared in one go by deliverPending, whether or not the owner's returns fit.
     */
    private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

    // Guards the atomic reprice/buy/withdraw operations
    private final Object txnLock = new Object();

    // settings
    private boolean allowSelfBuy = false;
    /**
     * Stays within 1..80, since load and the setter both pass values through clampMaxListings.
     */
    private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;
    /**
     * The setter stores the full namespaced form; load keeps the stored string as written,
     * provided it validates.
     */
    private String currencyItemId = DEFAULT_CURRENCY_ITEM_ID;
    private boolean blockSoundEnabled = true;

    /**
     * Every mutation below reports its change through this single call.
     */
    private void touch() {
        this.m_77762_();
    }

    /**
     * Each record is read inside its own try, so one damaged entry is skipped while the rest still
     * load; a null tag gives a state with all defaults.
     */
    public static MarketBoardState load(CompoundTag tag) {
        MarketBoardState s = new MarketBoardState();
        if (tag == null) return s;

        s.allowSelfBuy = tag.m_128471_("allowSelfBuy");

        if (tag.m_128425_("maxListingsPerPlayer", 3)) {
            // Example: a stored 200 loads as 80 and a stored 0 as 1.
            s.maxListingsPerPlayer = clampMaxListings(tag.m_128451_("maxListingsPerPlayer"));
        }

        if (tag.m_128425_("blockSoundEnabled", 1)) {
            s.blockSoundEnabled = tag.m_128471_("blockSoundEnabled");
        }

        // An id that no longer resolves to a real item falls back to diamond.
        String currency = tag.m_128461_("currencyItemId");
        if (isValidItemId(currency)) s.currencyItemId = currency;

        // listings
        if (tag.m_128425_("listings", 9)) {
            ListTag list = tag.m_128437_("listings", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag c = list.m_128728_(i);
                // A Throwable from any field read drops only this listing; the loop goes on with
                // the next index.
                try {
                    UUID id = c.m_128342_("id");
                    UUID seller = c.m_128342_("seller");
                    long created = c.m_128454_("created");
                    int price = c.m_128451_("price");
                    ItemStack st = ItemStack.m_41712_(c.m_128469_("stack"));
                    // Dropping prices of 0 or less keeps the rule that a listing price is at least
                    // 1, which buyListing relies on.
                    if (st.m_41619_() || price <= 0) continue;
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
                    // A negative stored balance loads as 0, so -5 becomes 0.
                    s.balances.put(c.m_128342_("player"), Math.max(0, c.m_128454_("bal")));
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
                    if (st.m_41619_()) continue;
                    // Entries are grouped again by their owner field, the same grouping m_7176_
                    // flattened on save; order within an owner follows the file.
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
        // Failures are logged inside save and not thrown, so a caller cannot tell from this call
        // whether the write happened.
        AtomicMarketBoardSave.save(this, file);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("allowSelfBuy", allowSelfBuy);
        tag.m_128405_("maxListingsPerPlayer", maxListingsPerPlayer);
        tag.m_128379_("blockSoundEnabled", blockSoundEnabled);
        tag.m_128359_("currencyItemId", currencyItemId);

        ListTag lList = new ListTag();
        for (ListingData l : listings) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", l.id());
            c.m_128362_("seller", l.seller());
            c.m_128356_("created", l.createdAtMs());
            c.m_128405_("price", l.price());
            c.m_128365_("stack", l.stack().m_41739_(new CompoundTag()));
            lList.add(c);
        }
        tag.m_128365_("listings", lList);

        ListTag bList = new ListTag();
        for (var e : balances.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("player", e.getKey());
            // Clamped again here so a negative balance never reaches the saved tags.
            c.m_128356_("bal", Math.max(0, e.getValue()));
            bList.add(c);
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
     * Example: 0 becomes 1, 100 becomes 80, and 20 stays 20.
     */
    private static int clampMaxListings(int v) {
        return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
    }

    public static MarketBoardState getAnyOverworld(MinecraftServer server) {
        // Looks the instance up under KEY in the server's data storage, passing load to read saved
        // tags and the constructor for a fresh state.
        return server.m_129783_().m_8895_().m_164861_(
            MarketBoardState::load,
            MarketBoardState::new,
            KEY
        );
    }

    // ===== settings getters/setters =====
    public void setSelfBuyAllowed(boolean allow) {
        this.allowSelfBuy = allow;
        touch();
    }

    public int getMaxListingsPerPlayer() {
        return maxListingsPerPlayer;
    }

    public void setMaxListingsPerPlayer(int v) {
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

    public String getCurrencyItemIdString() {
        return currencyItemId;
    }

    /**
     * Returns false and keeps the current currency for an id that does not resolve to a real item.
     * The id is stored in full form, so "emerald" is kept as "minecraft:emerald".
     */
    public boolean setCurrencyItemId(String itemId) {
        if (!isValidItemId(itemId)) return false;
        // Balances and listing prices are plain numbers, so after a change they are read as
        // amounts of the new item; nothing is converted.
        this.currencyItemId = ResourceLocation.m_135820_(itemId).toString();
        touch();
        return true;
    }

    /**
     * Falls back to Items.f_41852_ when the id cannot be parsed or looked up. buyListing and
     * withdrawToPlayer then refuse to act, and createListing skips its currency check.
     */
    private Item getCurrencyItem() {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(currencyItemId);
            if (id == null) return Items.f_41852_;
            return BuiltInRegistries.f_257033_.m_7745_(id);
        } catch (Throwable t) {
            return Items.f_41852_;
        }
    }

    /**
     * Valid only when the id parses and maps to an item other than Items.f_41852_; any exception
     * while parsing counts as invalid.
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
        // A new list, so callers can iterate while listings change; the records themselves are the
        // same objects.
        return new ArrayList<>(listings);
    }

    public List<ListingData> getListingsFor(UUID seller) {
        List<ListingData> out = new ArrayList<>();
        for (ListingData l : listings) {
            // Objects.equals lets a null seller match listings whose seller is null, without
            // throwing.
            if (Objects.equals(l.seller(), seller)) out.add(l);
        }
        return out;
    }

    public int countListings(UUID seller) {
        int c = 0;
        for (ListingData l : listings) {
            if (Objects.equals(l.seller(), seller)) c++;
        }
        return c;
    }

    // ===== balances =====
    public long getBalance(UUID playerId) {
        // Unknown players read as 0.
        if (playerId == null) return 0;
        // Math.max covers any negative value that got into the map; a player with no entry reads
        // as 0.
        return Math.max(0, balances.getOrDefault(playerId, 0L));
    }

    private void addBalance(UUID playerId, long delta) {
        // Only positive credits apply, so a 0 or negative delta or a null player changes nothing.
        // Example: a balance of 5 plus 3 is stored as 8.
        if (playerId == null || delta <= 0) return;
        balances.put(playerId, getBalance(playerId) + delta);
        touch();
    }

    // ===== listing operations =====
    public boolean createListing(ServerPlayer seller, ItemStack stackToSell, int price) {
        if (seller == null || stackToSell == null || stackToSell.m_41619_()) return false;
        if (price <= 0) return false;

        UUID pid = seller.m_20148_();
        // Only current listings count. At the default limit of 20, a seller with 20 listings is
        // refused until one sells, expires or is removed.
        if (countListings(pid) >= maxListingsPerPlayer) return false;

        // disallow selling the currency item
        Item curItem = getCurrencyItem();
        // Checked only when a currency resolves; a stack of the currency item is refused so it
        // cannot be sold for itself.
        if (curItem != null && curItem != Items.f_41852_ && stackToSell.m_150930_(curItem)) return false;

        listings.add(new ListingData(UUID.randomUUID(), pid, stackToSell.m_41777_(), price, System.currentTimeMillis()));
        touch();
        return true;
    }

    // ===== outcomes of the atomic ops: ok plus the text shown to the player =====
    public record BuyOutcome(boolean ok, String msg) {}
    public record RemoveOutcome(boolean ok, String msg) {}
    public record RepriceOutcome(boolean ok, String msg) {}

    // ===== removeListing() =====
    public RemoveOutcome removeListing(ServerPlayer player, UUID listingId) {
        // Finds the listing by id. A listing owned by someone else ends the search and fails with
        // the same message as an unknown id.
        UUID seller = player.m_20148_();
        Iterator<ListingData> it = listings.iterator();
        while (it.hasNext()) {
            ListingData l = it.next();
            if (!l.id().equals(listingId)) continue;
            if (!seller.equals(l.seller())) break;

            // The listing leaves the market before the item is handed back. If the inventory
            // cannot take it, the item is queued with a fresh timestamp plus a chat notice, and
            // the call still reports success.
            it.remove();
            ItemStack stack = l.stack().m_41777_();
            if (!MarketBoardUtil.insertStackAllOrRollbackMain(player, stack)) {
                addPending(l.seller(), stack, System.currentTimeMillis());
                pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>())
                    .add("Inventory full: removed item placed in queue.");
                touch();
                return new RemoveOutcome(true, "Inventory full: item placed in queue.");
            }
            touch();
            return new RemoveOutcome(true, "Listing removed: item returned.");
        }
        return new RemoveOutcome(false, "Unable to remove this listing.");
    }

    // ===== repriceListing() =====
    public RepriceOutcome repriceListing(ServerPlayer player, UUID listingId, int newPrice) {
        // Both checks run before the lock is taken, so bad input never waits on it.
        if (player == null || listingId == null) return new RepriceOutcome(false, "Listing not found.");
        if (newPrice <= 0) return new RepriceOutcome(false, "Invalid price.");

        synchronized (txnLock) {
            UUID seller = player.m_20148_();
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (!l.id().equals(listingId)) continue;
                // Only the seller may reprice.
                if (!seller.equals(l.seller())) return new RepriceOutcome(false, "Unable to edit this listing.");
                // createdAtMs is carried over, so a new price does not extend the listing's
                // expiry.
                listings.set(i, new ListingData(l.id(), l.seller(), l.stack().m_41777_(), newPrice, l.createdAtMs()));
                touch();
                return new RepriceOutcome(true, "Price updated.");
            }
            return new RepriceOutcome(false, "Listing not found.");
        }
    }

    // ===== buy atomic =====
    public BuyOutcome buyListing(ServerPlayer buyer, UUID listingId) {
        // Shared outcome for failures that have no more specific message.
        BuyOutcome failed = new BuyOutcome(false, "Purchase failed.");
        if (buyer == null || listingId == null) return failed;
        synchronized (txnLock) {
            int idx = -1;
            ListingData listing = null;
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (l.id().equals(listingId)) { idx = i; listing = l; break; }
            }
            if (listing == null) return new BuyOutcome(false, "Listing not found (already sold).");
            // Self-buy is refused unless the setting allows it.
            if (!allowSelfBuy && buyer.m_20148_().equals(listing.seller())) return new BuyOutcome(false, "Self-buy disabled.");

            int price = listing.price();
            Item currency = getCurrencyItem();
            // A listing price is already at least 1 from createListing and load; an unresolved
            // currency blocks every purchase.
            if (price <= 0 || currency == null || currency == Items.f_41852_) return failed;

            // check funds
            if (!MarketBoardUtil.hasItem(buyer, currency, price)) return new BuyOutcome(false, "Not enough currency.");

            // check inventory capacity for item
            if (!MarketBoardUtil.canFullyInsertMainInventory(buyer.m_150109_(), listing.stack())) {
                return new BuyOutcome(false, "Inventory/hotbar full.");
            }

            // commit: remove listing first (so no double-buy)
            listings.remove(idx);

            // take currency items; on failure the listing goes back at its old index
            if (!MarketBoardUtil.removeItems(buyer, currency, price)) {
                // Reinserting at idx puts the listing back at its old place in the order.
                listings.add(idx, listing);
                touch();
                return failed;
            }

            // give stack (should fit)
            ItemStack give = listing.stack().m_41777_();
            // If the item still does not go in after the capacity check, the currency is handed
            // back and the listing restored at idx.
            if (!MarketBoardUtil.insertStackAllOrRollbackMain(buyer, give)) {
                // rollback currency & listing
                MarketBoardUtil.giveItemNoDrop(buyer, currency, price);
                listings.add(idx, listing);
                touch();
                return new BuyOutcome(false, "Inventory/hotbar full.");
            }

            // The seller is paid into the stored balance, so payment works while the seller is
            // offline, and sees this sale notice on the next deliverPending call.
            addBalance(listing.seller(), price);
            // The notice reads "you sold " followed by the stack's display name, the price and the
            // currency's display name; it is shown to the seller on the next deliverPending call.
            pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>())
                .add("you sold " + listing.stack().m_41786_().getString() + " for " + price + " "
                    + new ItemStack(currency).m_41786_().getString());
            touch();
            return new BuyOutcome(true, "Purchase completed.");
        }
    }

    // ===== withdraw atomic =====
    /**
     * Moves min(amount, balance) currency items into the main inventory, all or nothing. Returns
     * the amount moved, or 0 when nothing moved.
     */
    public long withdrawToPlayer(ServerPlayer player, long amount) {
        // Example: with a balance of 10, asking for 25 moves 10, while asking for 4 moves 4 and
        // leaves 6.
        if (player == null || amount <= 0) return 0;
        synchronized (txnLock) {
            UUID pid = player.m_20148_();
            long take = Math.min(amount, getBalance(pid));
            if (take <= 0) return 0;

            Item currency = getCurrencyItem();
            if (currency == null || currency == Items.f_41852_) return 0;
            // Space is checked before anything is debited. If giving the items then fails, the
            // amount is credited back.
            if (!MarketBoardUtil.canFitItem(player, currency, take)) return 0;

            // Debits before giving, under the same lock, so a second withdrawal cannot spend the
            // same amount.
            balances.put(pid, getBalance(pid) - take);
            touch();
            if (!MarketBoardUtil.giveItemNoDrop(player, currency, take)) {
                // addBalance reads the already-debited balance, so 6 plus 4 brings it back to 10.
                addBalance(pid, take);
                return 0;
            }
            return take;
        }
    }

    /**
     * Messages go out first and are cleared as a whole; then each queued item is tried in order,
     * and only those that do not fit stay queued.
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

        // Items that do not fit keep their original pendingSinceMs, so a failed delivery does not
        // reset their deletion window.
        List<PendingItemData> remaining = new ArrayList<>();
        boolean warnedFull = false;

        for (PendingItemData pi : pend) {
            ItemStack stack = pi.stack().m_41777_();
            boolean ok = MarketBoardUtil.insertStackAllOrRollbackMain(player, stack);
            if (!ok) {
                remaining.add(pi);
                if (!warnedFull) {
                    warnedFull = true;
                    // At most one warning per call, however many items fail.
                    player.m_5661_(Component.m_237113_("Inventory full: some returns remain pending."), false);
                }
            }
        }

        // The owner's entry is removed once every item has been handed over, so the map holds no
        // empty lists after this call.
        if (remaining.isEmpty()) pendingReturns.remove(id);
        else pendingReturns.put(id, remaining);
        touch();
    }

    /**
     * An expired listing moves to its seller's queue stamped with nowMs. Example: a listing made
     * on day 0 is moved once nowMs reaches day 15, and is deleted from the queue on day 36 if
     * never collected.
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
            // Expired returns are deleted outright, not given back. Items queued above during this
            // same call carry nowMs, so they survive this pass.
            boolean removedExpired = list.removeIf(pi -> nowMs - pi.pendingSinceMs() >= PENDING_DELETE_MS);
            if (removedExpired) touch();
            if (list.isEmpty()) mit.remove();
        }
    }

    /**
     * Stores a new PendingItemData that starts its deletion window at nowMs; removeListing and
     * pruneExpired both queue items through here.
     */
    private void addPending(UUID owner, ItemStack stack, long nowMs) {
        pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
            .add(new PendingItemData(owner, stack.m_41777_(), nowMs));
        touch();
    }
}
