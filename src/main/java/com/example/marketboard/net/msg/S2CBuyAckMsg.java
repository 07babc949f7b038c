/*
 * Server reply to a buy request, made of an ok flag and a text message, which handle passes to
 * ClientPacketHandlers.handleBuyAck on the client's main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/* -------- Buy -------- */
public class S2CBuyAckMsg {
    public final boolean ok;
    public final String msg;

    public S2CBuyAckMsg(boolean ok, String msg) {
        this.ok = ok;
        // Null becomes the empty string so encode always has a string to write; both encode and
        // decode use 256 as the length limit.
        this.msg = msg == null ? "" : msg;
    }

    public static void encode(S2CBuyAckMsg m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.ok);
        buf.m_130072_(m.msg, 256);
    }

    public static S2CBuyAckMsg decode(FriendlyByteBuf buf) {
        return new S2CBuyAckMsg(buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(S2CBuyAckMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleBuyAck(m.ok, m.msg));
        ctx.setPacketHandled(true);
    }
}
