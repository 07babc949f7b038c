/*
 * Requests a new price for an existing listing, sent as a UUID followed by an int. The server-side
 * handler runs Networking.handleReprice on the main thread and returns its verdict to the
 * requesting player as an S2CRepriceAckMsg.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRepriceMsg {
    public final UUID listingId;
    public final int newPrice;

    public C2SRepriceMsg(UUID listingId, int newPrice) {
        this.listingId = listingId;
        this.newPrice = newPrice;
    }

    /**
     * Field order is id then price; decode reads them in the same order, and swapping either side
     * would misread the buffer.
     */
    public static void encode(C2SRepriceMsg m, FriendlyByteBuf b) {
        b.m_130077_(m.listingId);
        b.m_130130_(m.newPrice);
    }

    public static C2SRepriceMsg decode(FriendlyByteBuf b) {
        UUID id = b.m_130259_();
        int price = b.m_130242_();
        return new C2SRepriceMsg(id, price);
    }

    public static void handle(C2SRepriceMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> {
            Networking.RepriceResult rr = Networking.handleReprice(sp.f_8924_, sp, m.listingId, m.newPrice);
            Networking.sendToPlayer(sp, new S2CRepriceAckMsg(rr.ok(), rr.msg()));
        });
        ctx.setPacketHandled(true);
    }
}
