/*
 * Asks the server to list items from the sender's inventory, giving a slot index, a quantity and a
 * price, each an int. The handler queues Networking.handleSellFromInventorySlot on the main thread
 * and sends the result's ok flag and message back as an S2CSellAckMsg.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.Networking;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SSellMsg {
    public final int slot;
    public final int qty;
    public final int price;

    public C2SSellMsg(int slot, int qty, int price) {
        this.slot = slot; this.qty = qty; this.price = price;
    }

    /**
     * Written as slot, qty, price with m_130130_; decode reads the same order with m_130242_, and
     * neither side checks the values.
     */
    public static void encode(C2SSellMsg m, FriendlyByteBuf b) {
        b.m_130130_(m.slot);
        b.m_130130_(m.qty);
        b.m_130130_(m.price);
    }

    public static C2SSellMsg decode(FriendlyByteBuf b) {
        int slot = b.m_130242_();
        int qty = b.m_130242_();
        int price = b.m_130242_();
        return new C2SSellMsg(slot, qty, price);
    }

    public static void handle(C2SSellMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        if (sp == null) return;
        ctx.enqueueWork(() -> {
            Networking.SellResult r = Networking.handleSellFromInventorySlot(sp.f_8924_, sp, m.slot, m.qty, m.price);
            Networking.sendToPlayer(sp, new S2CSellAckMsg(r.ok(), r.msg()));
        });
        ctx.setPacketHandled(true);
    }
}
