/*
 * Decides whether a command source has at least a given permission level by trying several routes
 * in turn and returning true at the first that succeeds. It first lets the owner of a
 * non-dedicated server through, then asks the source directly, then probes methods by name through
 * reflection, and last checks the operator list for the source entity's profile. Every exception
 * along the way is caught, so the method answers false instead of throwing.
 */
package com.example.marketboard.command;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public final class CommandPerms {

    private CommandPerms() {}

    /**
     * A null source returns false at once. The owner routes pass at any level, and level only
     * matters from the direct check onward.
     */
    public static boolean hasLevel(CommandSourceStack src, int level) {
        if (src == null) return false;

        try {
            MinecraftServer server = src.m_81377_();
            Object ent = src.m_81373_();

            if (server != null && ent != null) {
                // Starts false, so the owner checks still run if the dedicated-server query
                // throws.
                boolean dedicated = false;
                try {
                    // true si serveur dédié
                    dedicated = server.m_6982_();
                } catch (Throwable ignored) {}

                // getMethod sees only public methods. An entity without a public getGameProfile
                // throws into the outer catch, which moves on to the level checks.
                Object gpObj = ent.getClass().getMethod("getGameProfile").invoke(ent);

                if (!dedicated && gpObj instanceof GameProfile gp) {
                    try {
                        // Two signatures are tried, one taking the profile and one taking its
                        // name. Only a Boolean true counts, and a missing method falls through to
                        // the next attempt.
                        Object r = server.getClass().getMethod("isSingleplayerOwner", GameProfile.class).invoke(server, gp);
                        if (r instanceof Boolean b && b) return true;
                    } catch (Throwable ignored) {}

                    try {
                        Object r = server.getClass().getMethod("isSingleplayerOwner", String.class).invoke(server, gp.getName());
                        if (r instanceof Boolean b && b) return true;
                    } catch (Throwable ignored) {}

                    // Fallback: compare au profil "owner" si exposé
                    try {
                        Object owner = server.getClass().getMethod("getSingleplayerProfile").invoke(server);
                        if (owner instanceof GameProfile ogp) {
                            // The id match needs a non-null owner id. The name match ignores case,
                            // so "Abc" matches "abc".
                            if (ogp.getId() != null && ogp.getId().equals(gp.getId())) return true;
                            if (ogp.getName() != null && ogp.getName().equalsIgnoreCase(gp.getName())) return true;
                        }
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}

        // Kept in its own try so that an exception here still lets the reflective probes run.
        try {
            if (src.m_6761_(level)) return true;
        } catch (Throwable ignored) {}

        // Each probe yields false when the method is absent, throws or returns a non-Boolean, so
        // the next name gets its turn.
        if (invokeBool(src, "hasPermission", new Class[]{int.class}, new Object[]{level})) return true;
        if (invokeBool(src, "hasPermissions", new Class[]{int.class}, new Object[]{level})) return true;
        if (invokeBool(src, "hasPermissionLevel", new Class[]{int.class}, new Object[]{level})) return true;

        // A readable level settles the answer. Level 3 against a required 2 returns true, while
        // level 0 returns false without reaching the operator list.
        Integer perm = invokeInt(src, "getPermissionLevel", new Class[0], new Object[0]);
        if (perm != null) return perm >= level;

        perm = invokeInt(src, "permissionLevel", new Class[0], new Object[0]);
        if (perm != null) return perm >= level;

        // Fallback ultime : PlayerList.isOp(GameProfile)
        try {
            MinecraftServer server = src.m_81377_();
            Object entity = src.m_81373_();
            // The last route fetches server and entity again and denies when either is missing or
            // the profile can't be read.
            if (entity == null || server == null) return false;

            Object playerList = server.m_6846_();
            Object gpObj = entity.getClass().getMethod("getGameProfile").invoke(entity);
            if (playerList == null || !(gpObj instanceof GameProfile gp)) return false;

            Object r = playerList.getClass().getMethod("isOp", GameProfile.class).invoke(playerList, gp);
            // Only a Boolean true from isOp grants access.
            if (!(r instanceof Boolean b) || !b) return false;
            return true;

        } catch (Throwable ignored) {
            return false;
        }
    }

    // ----------------- reflect helpers -----------------

    private static boolean invokeBool(Object target, String name, Class<?>[] sig, Object[] args) {
        Object r = invokeObj(target, name, sig, args);
        return r instanceof Boolean b && b;
    }

    private static Integer invokeInt(Object target, String name, Class<?>[] sig, Object[] args) {
        Object r = invokeObj(target, name, sig, args);
        // Any non-Integer result, including the null from a failed lookup, becomes null, so
        // callers can tell "no answer" apart from level 0.
        return (r instanceof Integer i) ? i : null;
    }

    /**
     * Any failure to find or invoke the method yields null instead of an exception.
     */
    private static Object invokeObj(Object target, String name, Class<?>[] sig, Object[] args) {
        if (target == null) return null;
        try {
            Method m = target.getClass().getMethod(name, sig);
            return m.invoke(target, args);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
