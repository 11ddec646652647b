/*
 * Describes one thing the player could sell (kind, slot, assetId, text, icon) and whether it is
 * sellable, with a reason string, as sent inside MarketPayload. The codec fixes the field order
 * and string caps. readList decodes a VarInt count followed by that many entries.
 */
package dev.frogs.stellargtsclient.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record SellOptionSummary(
        String kind,
        int slot,
        String title,
        String details,
        String cardDetails,
        boolean sellable,
        String reason,
        String assetId,

        ItemStack icon
) {
    /**
     * This is the same 16384-character cap that ListingSummary uses for its description strings;
     * encode and decode must agree on it.
     */
    private static final int DETAILS_LIMIT = 16384;

    public static final StreamCodec<RegistryFriendlyByteBuf, SellOptionSummary> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SellOptionSummary decode(RegistryFriendlyByteBuf buf) {
                    // Reads in encode's order; the reason string is capped at 128 characters and
                    // assetId at 160.
                    return new SellOptionSummary(
                            buf.readUtf(16),
                            buf.readVarInt(),
                            buf.readUtf(128),
                            buf.readUtf(DETAILS_LIMIT),
                            buf.readUtf(DETAILS_LIMIT),
                            buf.readBoolean(),
                            buf.readUtf(128),
                            buf.readUtf(160),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SellOptionSummary value) {
                    buf.writeUtf(value.kind(), 16);
                    buf.writeVarInt(value.slot());
                    buf.writeUtf(value.title(), 128);
                    buf.writeUtf(value.details(), DETAILS_LIMIT);
                    buf.writeUtf(value.cardDetails(), DETAILS_LIMIT);
                    buf.writeBoolean(value.sellable());
                    buf.writeUtf(value.reason(), 128);
                    buf.writeUtf(value.assetId(), 160);
                    // Uses the optional item codec, so an empty stack is allowed as the icon.
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, value.icon());
                }
            };

    public static List<SellOptionSummary> readList(RegistryFriendlyByteBuf buf) {
        // A count of 0 gives an empty list and reads nothing further.
        int size = buf.readVarInt();
        List<SellOptionSummary> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) out.add(STREAM_CODEC.decode(buf));
        return out;
    }
}
