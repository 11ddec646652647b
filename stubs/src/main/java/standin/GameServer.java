// Stand-in for the market's game server (stubs/ is not the real server): it declares payload channels,
// decodes and keeps what the client sends it, and can send a payload to the client. It shares the codecs
// registered in the NetworkRegistry, as both sides of a real connection share the payload classes.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class GameServer {
    private final Set<ResourceLocation> channels;
    private final List<Object> received = new ArrayList<>();

    public GameServer(Set<ResourceLocation> channels) {
        this.channels = channels;
    }

    public boolean declaresChannel(ResourceLocation id) {
        return channels.contains(id);
    }

    /** Bytes sent by the client on a channel: decoded with the codec registered for it and kept. */
    public void receive(ResourceLocation id, byte[] bytes) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(NetworkRegistry.Direction.TO_SERVER, id);
        if (registration == null || !declaresChannel(id)) {
            throw new IllegalStateException("The server has no channel " + id);
        }
        received.add(registration.decode(bytes));
    }

    public List<Object> received() {
        return received;
    }

    /** Encodes the payload with the codec registered for the client, decodes it, and hands it to the client's handler. */
    public <T extends CustomPacketPayload> void sendToClient(T payload) {
        ResourceLocation id = payload.type().id();
        NetworkRegistry.Registration<?> registration = NetworkRegistry.get(NetworkRegistry.Direction.TO_CLIENT, id);
        if (registration == null || !declaresChannel(id)) {
            throw new IllegalStateException("The client has no handler for " + id);
        }
        handle(registration, registration.encode(payload));
    }

    private static <P extends CustomPacketPayload> void handle(NetworkRegistry.Registration<P> registration, byte[] bytes) {
        registration.handler().handle(registration.decode(bytes), new IPayloadContext() {
        });
    }
}
