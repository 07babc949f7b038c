/*
 * Client asks the server for listings matching a text query; the handler queues
 * Networking.sendList with the sender and the query on the main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestListMsg {
    public final String query;

    public C2SRequestListMsg(String query) {
        // A null query becomes the empty string, so encode never writes null and the handler
        // always receives a string.
        this.query = query == null ? "" : query;
    }

    public static void encode(C2SRequestListMsg m, FriendlyByteBuf b) {
        b.m_130072_(m.query, 256);
    }

    public static C2SRequestListMsg decode(FriendlyByteBuf b) {
        return new C2SRequestListMsg(b.m_130136_(256));
    }

    public static void handle(C2SRequestListMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> Networking.sendList(sp.f_8924_, sp, m.query));
        ctx.setPacketHandled(true);
    }
}
