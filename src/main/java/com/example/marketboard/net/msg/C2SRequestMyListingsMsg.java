/*
 * Signals, with no payload, that the sending player wants their listings. The handler runs
 * Networking.sendMyListings for that player on the main thread; as with the other requests, a
 * missing sender ends handling early without queuing anything or marking the packet handled.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestMyListingsMsg {
    public C2SRequestMyListingsMsg() {}

    public static void encode(C2SRequestMyListingsMsg m, FriendlyByteBuf b) {}

    public static C2SRequestMyListingsMsg decode(FriendlyByteBuf b) {
        return new C2SRequestMyListingsMsg();
    }

    public static void handle(C2SRequestMyListingsMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> Networking.sendMyListings(sp.f_8924_, sp));
        ctx.setPacketHandled(true);
    }
}
