/*
 * Sends MyListingEntry records to the client, each an id, item stack, price and creation time in
 * milliseconds. The layout is a count followed by those four fields per entry, read back in the
 * same order, and handle gives the rebuilt list to ClientPacketHandlers.handleMyListings on the
 * main thread.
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

public class S2CMyListingsMsg {
    public final List<MBNetTypes.MyListingEntry> entries;

    public S2CMyListingsMsg(List<MBNetTypes.MyListingEntry> entries) {
        this.entries = entries == null ? List.of() : entries;
    }

    public static void encode(S2CMyListingsMsg m, FriendlyByteBuf b) {
        b.m_130130_(m.entries.size());
        for (MBNetTypes.MyListingEntry e : m.entries) {
            b.m_130077_(e.id());
            b.m_130055_(e.stack());
            b.m_130130_(e.price());
            // Creation time goes as a full eight-byte long after the price, matched by readLong in
            // decode.
            b.writeLong(e.createdAtMs());
        }
    }

    public static S2CMyListingsMsg decode(FriendlyByteBuf b) {
        int n = b.m_130242_();
        // Math.max keeps a negative count from reaching the ArrayList constructor; the loop then
        // runs zero times and the list is empty.
        List<MBNetTypes.MyListingEntry> out = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            UUID id = b.m_130259_();
            ItemStack st = b.m_130267_();
            int price = b.m_130242_();
            long created = b.readLong();
            out.add(new MBNetTypes.MyListingEntry(id, st, price, created));
        }
        return new S2CMyListingsMsg(out);
    }

    public static void handle(S2CMyListingsMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleMyListings(m.entries));
        ctx.setPacketHandled(true);
    }
}
