/*
 * Server answer to a removal request, holding an ok flag and a message that handle passes to
 * ClientPacketHandlers.handleRemoveAck on the client's main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/* -------- Remove -------- */
public class S2CRemoveAckMsg {
    public final boolean ok;
    public final String msg;

    public S2CRemoveAckMsg(boolean ok, String msg) {
        this.ok = ok;
        this.msg = msg == null ? "" : msg;
    }

    /**
     * Flag first, then the string with a 256 limit; decode reads the same order and limit, and the
     * constructor has already turned a null message into the empty string.
     */
    public static void encode(S2CRemoveAckMsg m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.ok);
        buf.m_130072_(m.msg, 256);
    }

    public static S2CRemoveAckMsg decode(FriendlyByteBuf buf) {
        return new S2CRemoveAckMsg(buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(S2CRemoveAckMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleRemoveAck(m.ok, m.msg));
        ctx.setPacketHandled(true);
    }
}
