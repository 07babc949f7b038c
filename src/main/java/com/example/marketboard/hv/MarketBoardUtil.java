package com.example.marketboard.hv;

import com.example.marketboard.command.CommandPerms;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Helper utilities for the marketboard: solo checks, operator checks,
 * seller name resolution, player inventory helpers, login delivery of pending items,
 * and no-drop inventory guards.
 */
public final class MarketBoardUtil {

    /**
     * Only slot indices below this are treated as main inventory by the no-drop helpers; higher
     * indices are never read or filled here.
     */
    private static final int MAIN_INV_SLOTS = 36;

    private MarketBoardUtil() {}

    /**
     * Whether the player may break a marketboard block, i.e. the server is not a dedicated one.
     */
    public static boolean canBreakBoardInLocalSolo(ServerPlayer player) {
        if (player == null) return false;
        // A null player or server counts as "may not break", so both guards below answer false.
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        return !server.m_6982_();
    }

    /**
     * Whether the player holds a level-2 (operator-equivalent) command permission.
     */
    public static boolean isOp2(ServerPlayer player) {
        if (player == null) return false;
        try {
            // Any Throwable from the permission check, not just a checked exception, is treated as
            // lacking level 2.
            return CommandPerms.hasLevel(player.m_20203_(), 2);
        } catch (Throwable ignored) {
            return false;
        }
    }
    /**
     * Attempts to resolve a seller UUID into a displayed name,
     * falling back to a truncated UUID if the player is not online.
     */
    public static String resolveSellerName(MinecraftServer server, UUID seller) {
        if (server == null || seller == null) return "?";
        try {
            // Only online players are looked up; a failure in the lookup falls through to the UUID
            // fallback instead of propagating.
            ServerPlayer p = server.m_6846_().m_11259_(seller);
            if (p != null) return p.m_7755_().getString();
        } catch (Throwable ignored) {
            // no-op
        }
        // UUID.toString always yields 36 characters, so this takes the first hyphen-free group of
        // eight hex digits and cannot go out of range.
        return seller.toString().substring(0, 8);
    }

    public static boolean hasItem(ServerPlayer player, Item item, int amount) {
        return countItem(player, item) >= amount;
    }

    /**
     * Counts the total amount of a specific item across all player inventory slots.
     */
    public static int countItem(ServerPlayer player, Item item) {
        if (player == null || item == null) return 0;
        int total = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (st.m_150930_(item)) total += st.m_41613_();
        }
        return total;
    }

    /**
     * Removes a specified amount of an item from the player's inventory.
     *
     * @return true if the entire amount could be removed successfully
     */
    public static boolean removeItems(ServerPlayer player, Item item, int amount) {
        if (item == null) return false;
        // A zero or negative amount succeeds without touching the inventory.
        if (amount <= 0) return true;
        Inventory inv = player.m_150109_();
        int toRemove = amount;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_150930_(item)) continue;
            int take = Math.min(toRemove, s.m_41613_());
            s.m_41774_(take);
            toRemove -= take;
            // Stops at the first slot that completes the amount, so earlier slots are drained
            // first.
            if (toRemove <= 0) return true;
        }
        return false;
    }

    public static boolean hasDiamonds(ServerPlayer player, int amount) {
        return countDiamonds(player) >= amount;
    }

    public static int countDiamonds(ServerPlayer player) {
        if (player == null) return 0;
        return countItem(player, Items.f_42415_);
    }

    public static boolean removeDiamonds(ServerPlayer player, int amount) {
        return removeItems(player, Items.f_42415_, amount);
    }

    /**
     * Clamps to the smaller of MAIN_INV_SLOTS and the real size, e.g. 36 when the inventory
     * reports 41 slots.
     */
    private static int mainInvSlots(ServerPlayer player) {
        if (player == null) return 0;
        return Math.min(MAIN_INV_SLOTS, player.m_150109_().m_6643_());
    }

    /**
     * Checks whether the provided stack can fit into the player's main inventory without dropping items.
     */
    public static boolean canFitStack(ServerPlayer player, ItemStack stack) {
        if (player == null) return false;
        if (stack == null || stack.m_41619_()) return true;
        Inventory inv = player.m_150109_();
        int slots = mainInvSlots(player);
        int remaining = stack.m_41613_();
        int maxPerSlot = stack.m_41741_();

        for (int i = 0; i < slots && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, stack)) continue;
            // Uses the smaller of the two limits so a slot is never counted beyond either stack's
            // maximum.
            int slotMax = Math.min(s.m_41741_(), maxPerSlot);
            int room = Math.max(0, slotMax - s.m_41613_());
            if (room > 0) remaining -= Math.min(room, remaining);
        }

        if (remaining > 0) {
            for (int i = 0; i < slots && remaining > 0; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_41619_()) remaining -= Math.min(maxPerSlot, remaining);
            }
        }

        return remaining <= 0;
    }

    /**
     * Inserts an entire ItemStack into main inventory slots only.
     * Returns false and leaves inventory unchanged if not all of the stack can fit.
     */
    public static boolean insertAllToMainInventory(ServerPlayer player, ItemStack stack) {
        if (player == null) return false;
        if (stack == null || stack.m_41619_()) return true;
        // The fit check runs before any slot is changed; the loops below never undo a move, so
        // this check is what leaves the inventory untouched on false.
        if (!canFitStack(player, stack)) return false;

        Inventory inv = player.m_150109_();
        int slots = mainInvSlots(player);
        int maxPerSlot = stack.m_41741_();

        for (int i = 0; i < slots && !stack.m_41619_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_() || !ItemStack.m_150942_(s, stack)) continue;
            int slotMax = Math.min(s.m_41741_(), maxPerSlot);
            int room = Math.max(0, slotMax - s.m_41613_());
            if (room <= 0) continue;
            int move = Math.min(room, stack.m_41613_());
            s.m_41769_(move);
            stack.m_41774_(move);
        }

        // Empty slots get copies of the stack sized up to maxPerSlot, e.g. 100 left with a limit
        // of 64 places 64 and then 36.
        for (int i = 0; i < slots && !stack.m_41619_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_()) continue;
            int move = Math.min(maxPerSlot, stack.m_41613_());
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(move);
            inv.m_6836_(i, placed);
            stack.m_41774_(move);
        }

        // Marks the inventory changed once, after both passes, rather than per slot.
        inv.m_6596_();
        return stack.m_41619_();
    }

    /**
     * Gives an item stack directly into main inventory, respecting max stack sizes.
     * Fails entirely (returns false) if not all items can fit without dropping.
     */
    public static boolean giveItemNoDrop(ServerPlayer player, Item item, long amount) {
        if (player == null || item == null) return false;
        if (amount <= 0) return true;
        // Same up-front check as for stacks, so a false return here has modified nothing.
        if (!canFitItem(player, item, amount)) return false;

        Inventory inv = player.m_150109_();
        int slots = mainInvSlots(player);
        long remaining = amount;
        // At least 1, so room and per-slot moves stay positive even if the item reports a zero
        // limit.
        int max = Math.max(1, item.m_41459_());

        for (int i = 0; i < slots && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            // Only plain stacks are topped up, so a renamed or tagged stack keeps its identity.
            if (!ItemStack.m_150942_(s, new ItemStack(item))) continue;
            int room = Math.max(0, max - s.m_41613_());
            if (room <= 0) continue;
            // move is bounded by room, which is an int, so narrowing the long is lossless even for
            // very large amounts.
            int move = (int) Math.min(room, remaining);
            s.m_41769_(move);
            remaining -= move;
        }

        for (int i = 0; i < slots && remaining > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_()) continue;
            // Bounded by max, so the cast to int cannot overflow.
            int move = (int) Math.min(max, remaining);
            inv.m_6836_(i, new ItemStack(item, move));
            remaining -= move;
        }

        inv.m_6596_();
        return remaining <= 0;
    }

    public static boolean giveDiamondsNoDrop(ServerPlayer player, long amount) {
        return giveItemNoDrop(player, Items.f_42415_, amount);
    }

    /**
     * Checks whether the specified item amount can be fully inserted into
     * the player's main inventory (ignoring armor and offhand slots).
     */
    public static boolean canFitItem(ServerPlayer player, Item item, long amount) {
        if (player == null || item == null) return false;
        if (amount <= 0) return true;
        Inventory inv = player.m_150109_();
        int slots = mainInvSlots(player);
        long cap = 0;
        int max = Math.max(1, item.m_41459_());

        for (int i = 0; i < slots; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) cap += max;
            else if (ItemStack.m_150942_(s, new ItemStack(item))) cap += Math.max(0, max - s.m_41613_());
            // Returns as soon as enough room is found, without scanning the rest.
            if (cap >= amount) return true;
        }

        return cap >= amount;
    }

    public static boolean canFitDiamonds(ServerPlayer player, long amount) {
        if (player == null) return false;
        if (amount <= 0) return true;
        return canFitItem(player, Items.f_42415_, amount);
    }

    /**
     * Triggers delivery for pending offline transactions when the player joins.
     */
    public static void deliverPendingOnLogin(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.m_9236_().m_7654_();
        if (server == null) return;

        MarketBoardState st = MarketBoardState.getAnyOverworld(server);
        // Pruning and delivery share one timestamp, and pruning runs first, so entries it removes
        // are not passed to deliverPending.
        long now = System.currentTimeMillis();
        st.pruneExpired(now);
        st.deliverPending(player, now);
    }

    public static boolean canFullyInsertMainInventory(Inventory inv, ItemStack stack) {
        if (inv == null) return false;
        if (stack == null || stack.m_41619_()) return true;
        int remaining = stack.m_41613_();
        int maxPerSlot = stack.m_41741_();
        int end = Math.min(inv.m_6643_(), MAIN_INV_SLOTS);

        // Empty and matching slots are counted in a single pass in slot order, unlike canFitStack,
        // which handles matching slots before empty ones; both reach the same total.
        for (int i = 0; i < end && remaining > 0; i++) {
            ItemStack cur = inv.m_8020_(i);
            if (cur.m_41619_()) {
                remaining -= Math.min(maxPerSlot, remaining);
                continue;
            }
            if (ItemStack.m_150942_(cur, stack)) {
                int room = Math.max(0, Math.min(cur.m_41741_(), maxPerSlot) - cur.m_41613_());
                remaining -= Math.min(room, remaining);
            }
        }
        return remaining <= 0;
    }

    public static boolean canFitItemMainInventory(Inventory inv, Item item, int amount) {
        if (inv == null) return false;
        // A null item or a non-positive amount is treated as always fitting.
        if (item == null || amount <= 0) return true;
        return canFullyInsertMainInventory(inv, new ItemStack(item, amount));
    }

    /**
     * Only delegates; all-or-nothing behaviour comes from the fit check inside
     * insertAllToMainInventory.
     */
    public static boolean insertStackAllOrRollbackMain(ServerPlayer player, ItemStack stack) {
        return insertAllToMainInventory(player, stack);
    }

    public static boolean giveItemsAllOrRollbackMain(ServerPlayer player, Item item, int amount) {
        return giveItemNoDrop(player, item, amount);
    }
}
