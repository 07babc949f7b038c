// Stand-in for Forge's FMLJavaModLoadingContext (not Forge's code): hands the mod its mod event bus, which the host sets.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private static IEventBus modEventBus;

    private FMLJavaModLoadingContext() {}

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Called by the host before it constructs the mod class. */
    public static void setModEventBus(IEventBus bus) { modEventBus = bus; }
}
