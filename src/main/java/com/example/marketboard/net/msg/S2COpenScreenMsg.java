/*
 * Carries one boolean, manage, from server to client; handle hands it to
 * ClientPacketHandlers.handleOpen on the main thread through enqueueWork. The flag is the whole
 * payload, written with writeBoolean and read back with readBoolean, so each side handles exactly
 * one byte.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2COpenScreenMsg {
    public final boolean manage;

    public S2COpenScreenMsg(boolean manage) { this.manage = manage; }

    public static void encode(S2COpenScreenMsg m, FriendlyByteBuf b) { b.writeBoolean(m.manage); }

    public static S2COpenScreenMsg decode(FriendlyByteBuf b) { return new S2COpenScreenMsg(b.readBoolean()); }

    public static void handle(S2COpenScreenMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleOpen(m.manage));
        ctx.setPacketHandled(true);
    }
}
