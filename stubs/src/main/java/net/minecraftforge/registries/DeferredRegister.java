// Stand-in for Forge's DeferredRegister (not Forge's code): holds named suppliers and registers them when RegisterEvent comes for its registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> object, Supplier<? extends T> supplier) {}

    private final Registry<T> registry;
    private final String namespace;
    private final List<Entry<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <B> DeferredRegister<B> create(Registry<B> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * Forge throws on a duplicate name, or on a call after RegisterEvent has fired. This stub adds
     * every entry without either check.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(namespace, name));
        entries.add(new Entry<I>(object, supplier));
        return object;
    }

    /** Listens on the bus for this registry's RegisterEvent. */
    public void register(IEventBus bus) {
        bus.addListener(this::onRegister);
    }

    private void onRegister(RegisterEvent event) {
        if (event.getRegistry() != registry) return;
        for (Entry<? extends T> entry : entries) {
            registerEntry(entry);
        }
    }

    private <I extends T> void registerEntry(Entry<I> entry) {
        I value = entry.supplier().get();
        registry.register(entry.object().getId(), value);
        entry.object().set(value);
    }
}
