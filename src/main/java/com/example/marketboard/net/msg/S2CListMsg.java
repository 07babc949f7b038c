/*
 * Delivers listing entries, each an id, item stack, price and seller name, from server to client.
 * Encode writes a count and then each entry's fields in a fixed order, decode mirrors that order,
 * and handle passes the rebuilt list to ClientPacketHandlers.handleList on the main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;
import com.example.marketboard.net.MBNetTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class S2CListMsg {
    public final List<MBNetTypes.ListingEntry> entries;

    public S2CListMsg(List<MBNetTypes.ListingEntry> entries) {
        // Null becomes an empty list, so encode can always call size.
        this.entries = entries == null ? List.of() : entries;
    }

    public static void encode(S2CListMsg m, FriendlyByteBuf b) {
        b.m_130130_(m.entries.size());
        for (MBNetTypes.ListingEntry e : m.entries) {
            b.m_130077_(e.id());
            b.m_130055_(e.stack());
            b.m_130130_(e.price());
            b.m_130072_(e.sellerName(), 64);
        }
    }

    public static S2CListMsg decode(FriendlyByteBuf b) {
        int n = b.m_130242_();
        // With a negative count such as -1, Math.max makes the capacity 0 and the loop never runs,
        // so the result is an empty list instead of an exception from ArrayList.
        List<MBNetTypes.ListingEntry> out = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            UUID id = b.m_130259_();
            ItemStack st = b.m_130267_();
            int price = b.m_130242_();
            String sellerName = b.m_130136_(64);
            out.add(new MBNetTypes.ListingEntry(id, st, price, sellerName));
        }
        return new S2CListMsg(out);
    }

    public static void handle(S2CListMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleList(m.entries));
        ctx.setPacketHandled(true);
    }
}
