/*
 * Reports the outcome of a reprice request back to the client as an ok flag and a message; handle
 * forwards both to ClientPacketHandlers.handleRepriceAck on the main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CRepriceAckMsg {
    public final boolean ok;
    public final String msg;

    public S2CRepriceAckMsg(boolean ok, String msg) {
        this.ok = ok;
        // Turning null into the empty string keeps encode from being handed a null string.
        this.msg = msg == null ? "" : msg;
    }

    public static void encode(S2CRepriceAckMsg m, FriendlyByteBuf b) {
        b.writeBoolean(m.ok);
        b.m_130072_(m.msg, 256);
    }

    public static S2CRepriceAckMsg decode(FriendlyByteBuf b) {
        return new S2CRepriceAckMsg(b.readBoolean(), b.m_130136_(256));
    }

    public static void handle(S2CRepriceAckMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleRepriceAck(m.ok, m.msg));
        ctx.setPacketHandled(true);
    }
}
