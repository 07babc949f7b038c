/*
 * Asks the server to take down one listing, identified by UUID. The handler queues
 * Networking.handleRemove on the main thread, which returns a MarketBoardState.RemoveOutcome, and
 * sends its ok flag and message back to the sender as an S2CRemoveAckMsg.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.Networking;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRemoveMsg {
    public final UUID listingId;

    public C2SRemoveMsg(UUID listingId) {
        this.listingId = listingId;
    }

    /**
     * Writes just the id with m_130077_; decode reads it back with m_130259_, so the two calls
     * must stay paired.
     */
    public static void encode(C2SRemoveMsg m, FriendlyByteBuf b) {
        b.m_130077_(m.listingId);
    }

    public static C2SRemoveMsg decode(FriendlyByteBuf b) {
        return new C2SRemoveMsg(b.m_130259_());
    }

    public static void handle(C2SRemoveMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> {
            MarketBoardState.RemoveOutcome r = Networking.handleRemove(sp.f_8924_, sp, m.listingId);
            Networking.sendToPlayer(sp, new S2CRemoveAckMsg(r.ok(), r.msg()));
        });
        ctx.setPacketHandled(true);
    }
}
