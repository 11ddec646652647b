/*
 * Client-to-server request describing one market action, together with the browsing state (page,
 * query, mine, view) and the sell parameters (sellKind, sellSlot, price, durationSeconds). Every
 * field is always written, so a request that does not use some of them still needs values for
 * them. The codec writes strings with length caps and ints as VarInts, in one fixed order.
 */
package dev.frogs.stellargtsclient.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MarketActionPayload(
        String action,
        String listingId,
        int page,
        String query,
        boolean mine,
        String view,
        String sellKind,
        int sellSlot,
        double price,
        int durationSeconds
) implements CustomPacketPayload {

    public static final Type<MarketActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("stellar_gts", "market_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketActionPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public MarketActionPayload decode(RegistryFriendlyByteBuf buf) {
                    // Field order and caps mirror encode; for example, listingId allows 160
                    // characters while action allows 32.
                    return new MarketActionPayload(
                            buf.readUtf(32),
                            buf.readUtf(160),
                            buf.readVarInt(),
                            buf.readUtf(128),
                            buf.readBoolean(),
                            buf.readUtf(16),
                            buf.readUtf(16),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readVarInt()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MarketActionPayload payload) {
                    buf.writeUtf(payload.action(), 32);
                    buf.writeUtf(payload.listingId(), 160);
                    buf.writeVarInt(payload.page());
                    buf.writeUtf(payload.query(), 128);
                    buf.writeBoolean(payload.mine());
                    buf.writeUtf(payload.view(), 16);
                    buf.writeUtf(payload.sellKind(), 16);
                    // sellSlot is a VarInt, so a slot number below 128 costs one byte.
                    buf.writeVarInt(payload.sellSlot());
                    // Price travels as a full 8-byte double rather than a VarInt, so fractional
                    // prices survive.
                    buf.writeDouble(payload.price());
                    buf.writeVarInt(payload.durationSeconds());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
