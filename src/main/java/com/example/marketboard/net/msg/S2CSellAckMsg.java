/*
 * Reply to a sell request, carrying whether it succeeded and a message; the client forwards both
 * to ClientPacketHandlers.handleSellAck on its main thread through enqueueWork.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CSellAckMsg {
    public final boolean ok;
    public final String msg;

    public S2CSellAckMsg(boolean ok, String msg) {
        this.ok = ok;
        this.msg = msg == null ? "" : msg;
    }

    /**
     * The boolean comes before the string, which is written and read with a 256 limit, so encode
     * and decode must keep this order.
     */
    public static void encode(S2CSellAckMsg m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.ok);
        buf.m_130072_(m.msg, 256);
    }

    public static S2CSellAckMsg decode(FriendlyByteBuf buf) {
        return new S2CSellAckMsg(buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(S2CSellAckMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleSellAck(m.ok, m.msg));
        ctx.setPacketHandled(true);
    }
}
