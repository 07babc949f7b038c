// Stand-in for Forge's FMLEnvironment (not Forge's code): holds the side this JVM plays, set by the host.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The current side; the host sets it before constructing the mod. */
    public static Dist dist = Dist.CLIENT;
}
