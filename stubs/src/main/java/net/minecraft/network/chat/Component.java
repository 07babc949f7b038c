// Stand-in for Minecraft's chat Component (not the game's code): plain text only.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
