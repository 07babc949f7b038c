/*
 * Client request to withdraw an amount, sent as one long. The server handler runs
 * Networking.handleWithdraw on the main thread and replies in an S2CWithdrawMsg with the amount
 * that call returns, not the amount requested.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SWithdrawMsg {
    public final long amount;

    public C2SWithdrawMsg(long amount) { this.amount = amount; }

    public static void encode(C2SWithdrawMsg m, FriendlyByteBuf buf) {
        // A fixed eight-byte long, matched by readLong in decode.
        buf.writeLong(m.amount);
    }

    public static C2SWithdrawMsg decode(FriendlyByteBuf buf) {
        return new C2SWithdrawMsg(buf.readLong());
    }

    public static void handle(C2SWithdrawMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> {
            long moved = Networking.handleWithdraw(sp.f_8924_, sp, m.amount);
            Networking.sendToPlayer(sp, new S2CWithdrawMsg(moved));
        });
        ctx.setPacketHandled(true);
    }
}
