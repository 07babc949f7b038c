/*
 * Carries one long from the server to the client and passes it to the client withdraw handler.
 * Encode and decode must write and read the same single long, in the same order.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CWithdrawMsg {
    public final long amountMoved;

    public S2CWithdrawMsg(long amountMoved) { this.amountMoved = amountMoved; }

    public static void encode(S2CWithdrawMsg msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.amountMoved);
    }

    public static S2CWithdrawMsg decode(FriendlyByteBuf buf) {
        return new S2CWithdrawMsg(buf.readLong());
    }

    public static void handle(S2CWithdrawMsg msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        // The handler is queued onto the game thread rather than run on the network thread.
        ctx.enqueueWork(() -> ClientPacketHandlers.handleWithdraw(msg.amountMoved));
        ctx.setPacketHandled(true);
    }
}
