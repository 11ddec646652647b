// Stand-in for NeoForge's NetworkRegistry (stubs/ is not the real loader): the registered payload types, and
// how a payload crosses the wire: encoded with its codec to bytes and decoded from them.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    public record Registration<T extends CustomPacketPayload>(String version, boolean optional,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {

        /** Encodes the payload to bytes with this codec, as the sending side does. */
        public byte[] encode(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            @SuppressWarnings("unchecked")
            StreamCodec<RegistryFriendlyByteBuf, T> writer = (StreamCodec<RegistryFriendlyByteBuf, T>) codec;
            @SuppressWarnings("unchecked")
            T typed = (T) payload;
            writer.encode(buf, typed);
            byte[] bytes = new byte[buf.unwrap().readableBytes()];
            buf.unwrap().readBytes(bytes);
            return bytes;
        }

        /** Decodes bytes with this codec, as the receiving side does; every byte must be read. */
        public T decode(byte[] bytes) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            T payload = codec.decode(buf);
            if (buf.unwrap().isReadable()) {
                throw new IllegalStateException(buf.unwrap().readableBytes() + " bytes left after decoding");
            }
            return payload;
        }
    }

    private static final Map<Direction, Map<ResourceLocation, Registration<?>>> REGISTRATIONS = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type, String version,
            boolean optional, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTRATIONS.computeIfAbsent(direction, d -> new HashMap<>()).put(type.id(), new Registration<>(version, optional, codec, handler));
    }

    /** The registration of that channel in that direction, or null. */
    public static Registration<?> get(Direction direction, ResourceLocation id) {
        return REGISTRATIONS.getOrDefault(direction, Map.of()).get(id);
    }
}
