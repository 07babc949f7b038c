// Stand-in for Forge's NetworkRegistry (not Forge's code): only the ChannelBuilder that makes a SimpleChannel.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.Wire;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    /** Both ends of the stand-in run the same mod, so the version settings are taken and not checked. */
    public static final class ChannelBuilder {
        private final ResourceLocation name;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { return this; }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { return this; }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { return this; }

        /** Makes the channel and puts it on the stand-in wire. */
        public SimpleChannel simpleChannel() {
            SimpleChannel channel = new SimpleChannel(name);
            Wire.addChannel(channel);
            return channel;
        }
    }
}
