/*
 * Empty client-to-server message that asks for the sender's balance; encode writes nothing and
 * decode builds a fresh instance, so the packet carries no payload. The handler queues
 * Networking.sendBalance on the main thread and leaves any reply to that method.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestBalanceMsg {
    public C2SRequestBalanceMsg() {}
    public static void encode(C2SRequestBalanceMsg m, FriendlyByteBuf b) {}
    public static C2SRequestBalanceMsg decode(FriendlyByteBuf b) { return new C2SRequestBalanceMsg(); }
    public static void handle(C2SRequestBalanceMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> Networking.sendBalance(sp.f_8924_, sp));
        ctx.setPacketHandled(true);
    }
}
