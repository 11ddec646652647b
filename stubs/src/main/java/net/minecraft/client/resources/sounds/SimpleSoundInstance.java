// Stand-in for Minecraft's SimpleSoundInstance (stubs/ is not the real game): a sound to play, by id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation());
    }

    public ResourceLocation getLocation() {
        return location;
    }
}
