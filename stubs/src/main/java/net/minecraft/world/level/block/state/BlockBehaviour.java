// Stand-in for Minecraft's BlockBehaviour (not the game's code): only its Properties are used.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    public static class Properties {
        float hardness;
        float resistance;
        boolean occlusion = true;
        boolean replaceable;
        PushReaction pushReaction = PushReaction.NORMAL;

        /** of */
        public static Properties m_284310_() { return new Properties(); }

        /** strength */
        public Properties m_60913_(float hardness, float resistance) {
            // These are only stored here; the Block stub never reads hardness or resistance, while
            // the game uses them for mining time and blast resistance.
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() { this.occlusion = false; return this; }

        /** pushReaction */
        public Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }

        public Properties replaceable() { this.replaceable = true; return this; }

        public boolean isReplaceable() { return replaceable; }
    }
}
