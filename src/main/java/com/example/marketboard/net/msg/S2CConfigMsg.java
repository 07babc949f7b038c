/*
 * Sends a currency item id and a sound toggle from server to client, where
 * ClientPacketHandlers.handleConfig receives both on the main thread.
 */
package com.example.marketboard.net.msg;

import com.example.marketboard.net.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CConfigMsg {
    public final String currencyItemId;
    public final boolean soundEnabled;

    public S2CConfigMsg(String currencyItemId, boolean soundEnabled) {
        this.currencyItemId = currencyItemId;
        this.soundEnabled = soundEnabled;
    }

    /**
     * The id is written with m_130070_, which takes no limit, while decode reads it with m_130136_
     * capped at 256; the boolean follows the string on both sides.
     */
    public static void encode(S2CConfigMsg m, FriendlyByteBuf b) {
        b.m_130070_(m.currencyItemId);
        b.writeBoolean(m.soundEnabled);
    }

    public static S2CConfigMsg decode(FriendlyByteBuf b) {
        return new S2CConfigMsg(b.m_130136_(256), b.readBoolean());
    }

    public static void handle(S2CConfigMsg m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> ClientPacketHandlers.handleConfig(m.currencyItemId, m.soundEnabled));
        ctx.setPacketHandled(true);
    }
}
