// Stand-in for Minecraft's sound manager (stubs/ is not the real game): plays nothing, records the id of
// each sound played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;

public final class SoundManager {
    private final List<ResourceLocation> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound.getLocation());
    }

    public List<ResourceLocation> played() {
        return played;
    }
}
