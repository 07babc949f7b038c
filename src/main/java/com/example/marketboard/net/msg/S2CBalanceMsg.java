/*
 * Server-to-client message carrying a balance as one long, written and read with writeLong and
 * readLong. On arrival the value goes to ClientPacketHandlers.handleBalance through enqueueWork,
 * so client state is updated on the main thread rather than the network thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CBalanceMsg {
    public final long balance;

    public S2CBalanceMsg(long balance) { this.balance = balance; }

    public static void encode(S2CBalanceMsg m, FriendlyByteBuf buf) { buf.writeLong(m.balance); }

    public static S2CBalanceMsg decode(FriendlyByteBuf buf) { return new S2CBalanceMsg(buf.readLong()); }

    public static void handle(S2CBalanceMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleBalance(m.balance));
        ctx.setPacketHandled(true);
    }
}
