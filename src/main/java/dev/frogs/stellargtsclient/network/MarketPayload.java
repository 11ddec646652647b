/*
 * Server-to-client snapshot of the market screen: the current view and page, search state, the
 * visible listings, the player's sell options, three price minimums and a maximum, duration
 * limits, and live-search settings. ClientNetwork hands each received payload to MarketScreen. The
 * codec writes scalars first, then each list as a VarInt count followed by its entries, then the
 * limits. Decode reads the lists through ListingSummary.readList and SellOptionSummary.readList,
 * so both directions share one layout.
 */
package dev.frogs.stellargtsclient.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MarketPayload(
        String style,
        String view,
        int page,
        int totalPages,
        String query,
        boolean mine,
        List<ListingSummary> listings,
        List<SellOptionSummary> sellOptions,
        double minItemPrice,
        double minPokemonPrice,
        double minCreditPrice,
        double maxPrice,
        int minDurationSeconds,
        int defaultDurationSeconds,
        int maxDurationSeconds,
        boolean liveSearchEnabled,
        int liveSearchDelayTicks
) implements CustomPacketPayload {

    public static final Type<MarketPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("stellar_gts", "market")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MarketPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public MarketPayload decode(RegistryFriendlyByteBuf buf) {
                    // Decode order must match encode exactly. Both lists sit between the mine flag
                    // and minItemPrice, so a miscounted entry in either list shifts every later
                    // field.
                    return new MarketPayload(
                            buf.readUtf(32),
                            buf.readUtf(16),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readUtf(128),
                            buf.readBoolean(),
                            ListingSummary.readList(buf),
                            SellOptionSummary.readList(buf),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            buf.readVarInt()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MarketPayload payload) {
                    buf.writeUtf(payload.style(), 32);
                    buf.writeUtf(payload.view(), 16);
                    buf.writeVarInt(payload.page());
                    buf.writeVarInt(payload.totalPages());
                    buf.writeUtf(payload.query(), 128);
                    buf.writeBoolean(payload.mine());
                    // The count goes first so readList knows how many entries to decode; a list of
                    // 2 listings is written as 2 followed by two encoded listings.
                    buf.writeVarInt(payload.listings().size());
                    for (ListingSummary listing : payload.listings()) ListingSummary.STREAM_CODEC.encode(buf, listing);
                    buf.writeVarInt(payload.sellOptions().size());
                    for (SellOptionSummary option : payload.sellOptions()) SellOptionSummary.STREAM_CODEC.encode(buf, option);
                    // Four doubles follow in fixed order: the three minimum prices, then maxPrice.
                    buf.writeDouble(payload.minItemPrice());
                    buf.writeDouble(payload.minPokemonPrice());
                    buf.writeDouble(payload.minCreditPrice());
                    buf.writeDouble(payload.maxPrice());
                    buf.writeVarInt(payload.minDurationSeconds());
                    buf.writeVarInt(payload.defaultDurationSeconds());
                    buf.writeVarInt(payload.maxDurationSeconds());
                    // liveSearchDelayTicks is written even when live search is disabled, which
                    // keeps the layout fixed.
                    buf.writeBoolean(payload.liveSearchEnabled());
                    buf.writeVarInt(payload.liveSearchDelayTicks());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
