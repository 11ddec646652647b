// Stand-in for NeoForge's NeoForge class (stubs/ is not the real loader): holds the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = IEventBus.create();

    private NeoForge() {
    }
}
