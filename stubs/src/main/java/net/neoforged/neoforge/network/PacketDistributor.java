// Stand-in for NeoForge's PacketDistributor (stubs/ is not the real loader): sends a payload to the server
// the client is connected to, as bytes through its registered codec.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(NetworkRegistry.Direction.TO_SERVER, payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to the server");
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        connection.server().receive(payload.type().id(), registration.encode(payload));
    }
}
