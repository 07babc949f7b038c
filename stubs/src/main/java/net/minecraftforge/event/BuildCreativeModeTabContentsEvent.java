// Stand-in for Forge's BuildCreativeModeTabContentsEvent (not Forge's code): collects the stacks mods add to one creative tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> accepted = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) { this.tabKey = tabKey; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /** accept */
    public void m_246342_(ItemStack stack) { accepted.add(stack); }

    /** The stacks accepted so far, in order (for the host and tests). */
    public List<ItemStack> getAccepted() { return List.copyOf(accepted); }
}
