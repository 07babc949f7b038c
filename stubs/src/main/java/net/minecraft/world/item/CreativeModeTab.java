// Stand-in for Minecraft's CreativeModeTab (not the game's code): only its key is used.
package net.minecraft.world.item;

public class CreativeModeTab {
}
