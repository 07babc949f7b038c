// Stand-in for Minecraft's SoundManager (not the game's code): keeps a list of playing sounds; a sound starts only when a sounds.json names it.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** play: nothing happens when no assets/<namespace>/sounds.json on the class path names the event. */
    public void m_120367_(SoundInstance sound) {
        if (playing.contains(sound) || !known(sound.getLocation())) return;
        playing.add(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** The sounds now playing, in the order they started. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** Ticks each playing tickable sound. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance t) t.m_7788_();
        }
    }

    private static boolean known(ResourceLocation id) {
        String file = "assets/" + id.getNamespace() + "/sounds.json";
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject sounds = JsonParser.parseReader(in).getAsJsonObject();
                    if (sounds.has(id.getPath())) return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
