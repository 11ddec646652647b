// Stand-in for NeoForge's ClientPlayerNetworkEvent (stubs/ is not the real loader): posted on the game bus
// when the player logs into a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
