/*
 * Describes one market listing shown to the client and how it crosses the network. STREAM_CODEC
 * writes the fields in a fixed order with per-string length caps. readList decodes a VarInt count
 * followed by that many listings, which is the layout MarketPayload's encoder writes.
 */
package dev.frogs.stellargtsclient.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record ListingSummary(
        String id,
        String type,
        UUID sellerId,
        String seller,
        String title,
        String details,
        String cardDetails,
        double price,
        int secondsLeft,
        boolean owner,

        ItemStack icon
) {
    /**
     * Cap, in characters, for the two long description strings. writeUtf and readUtf throw on a
     * longer string, so both sides must use the same cap.
     */
    private static final int DETAILS_LIMIT = 16384;

    public static final StreamCodec<RegistryFriendlyByteBuf, ListingSummary> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ListingSummary decode(RegistryFriendlyByteBuf buf) {
                    // Arguments are read in exactly the order encode writes them; swapping two
                    // lines would misread every field that follows.
                    return new ListingSummary(
                            buf.readUtf(64),
                            buf.readUtf(16),
                            buf.readUUID(),
                            buf.readUtf(64),
                            buf.readUtf(128),
                            buf.readUtf(DETAILS_LIMIT),
                            buf.readUtf(DETAILS_LIMIT),
                            buf.readDouble(),
                            buf.readVarInt(),
                            buf.readBoolean(),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ListingSummary value) {
                    buf.writeUtf(value.id(), 64);
                    buf.writeUtf(value.type(), 16);
                    buf.writeUUID(value.sellerId());
                    buf.writeUtf(value.seller(), 64);
                    buf.writeUtf(value.title(), 128);
                    buf.writeUtf(value.details(), DETAILS_LIMIT);
                    buf.writeUtf(value.cardDetails(), DETAILS_LIMIT);
                    buf.writeDouble(value.price());
                    buf.writeVarInt(value.secondsLeft());
                    buf.writeBoolean(value.owner());
                    // The optional item codec also accepts an empty stack, so a listing may carry
                    // no icon.
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, value.icon());
                }
            };

    public static List<ListingSummary> readList(RegistryFriendlyByteBuf buf) {
        // With a count of 3, three listings are decoded back to back; a count of 0 yields an empty
        // list.
        int size = buf.readVarInt();
        List<ListingSummary> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) out.add(STREAM_CODEC.decode(buf));
        return out;
    }
}
