// Stand-in for Minecraft's client world (stubs/ is not the real game): only its game time in ticks.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }
}
