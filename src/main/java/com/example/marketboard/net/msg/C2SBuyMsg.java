/*
 * Carries a buy request for one listing from client to server as a single UUID. On receipt the
 * handler queues the purchase onto the main thread through Networking.handleBuy and answers the
 * same player with an S2CBuyAckMsg built from the result's ok flag and message.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SBuyMsg {
    public final UUID listingId;

    public C2SBuyMsg(UUID listingId) {
        this.listingId = listingId;
    }

    public static void encode(C2SBuyMsg m, FriendlyByteBuf b) {
        b.m_130077_(m.listingId);
    }

    public static C2SBuyMsg decode(FriendlyByteBuf b) {
        return new C2SBuyMsg(b.m_130259_());
    }

    public static void handle(C2SBuyMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        // Without a sender nothing is queued and the packet is left unmarked.
        if (sp == null) return;
        ctx.enqueueWork(() -> {
            Networking.BuyResult r = Networking.handleBuy(sp.f_8924_, sp, m.listingId);
            Networking.sendToPlayer(sp, new S2CBuyAckMsg(r.ok(), r.msg()));
        });
        ctx.setPacketHandled(true);
    }
}
