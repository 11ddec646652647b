// Stand-in for Minecraft's client connection (stubs/ is not the real game): the link to the stand-in
// game server, which answers which payload channels that server declared.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.GameServer;

public final class ClientPacketListener {
    private final GameServer server;

    public ClientPacketListener(GameServer server) {
        this.server = server;
    }

    public GameServer server() {
        return server;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return server.declaresChannel(type.id());
    }
}
