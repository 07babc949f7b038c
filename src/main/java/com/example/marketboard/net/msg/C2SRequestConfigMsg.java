/*
 * Payload-free request from a client for configuration. Because encode and decode touch no bytes,
 * the message is only a signal; its handler drops it when there is no sender and otherwise queues
 * Networking.sendConfig on the main thread for that player.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestConfigMsg {
    public C2SRequestConfigMsg() {}
    public static void encode(C2SRequestConfigMsg m, FriendlyByteBuf b) {}
    public static C2SRequestConfigMsg decode(FriendlyByteBuf b) { return new C2SRequestConfigMsg(); }
    public static void handle(C2SRequestConfigMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> Networking.sendConfig(sp.f_8924_, sp));
        ctx.setPacketHandled(true);
    }
}
