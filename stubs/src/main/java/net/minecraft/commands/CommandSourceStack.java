// Stand-in for Minecraft's CommandSourceStack (not the game's code): who runs a command, with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getEntity: null for the console. */
    public Entity m_81373_() { return entity; }

    /** sendFailure */
    public void m_81352_(Component message) { tell(message); }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { tell(message.get()); }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * broadcastToAdmins is ignored here, whereas the game also relays success text to operators
     * when it is true.
     */
    private void tell(Component message) {
        if (entity instanceof Player p) p.m_5661_(message, false);
        else System.out.println(message.getString());
    }
}
