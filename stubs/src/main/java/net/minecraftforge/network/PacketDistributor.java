// Stand-in for Forge's PacketDistributor (not Forge's code): only PLAYER, which targets one server player.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();

    private PacketDistributor() {}

    public PacketTarget with(Supplier<ServerPlayer> player) { return new PacketTarget(player.get()); }

    public static final class PacketTarget {
        private final ServerPlayer player;

        private PacketTarget(ServerPlayer player) { this.player = player; }

        /** The player the message goes to. */
        public ServerPlayer player() { return player; }
    }
}
