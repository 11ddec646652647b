/*
 * Round-trips each payload through its StreamCodec on a fresh Netty buffer and compares the result
 * field by field. roundTrip also requires the decoder to consume exactly the bytes the encoder
 * wrote, so a field that is written but not read, or read twice, fails even when the values happen
 * to match. The last test checks the string cap on both sides: encoding a 33-character action
 * throws, and decoding a 40-character string where the reader allows 32 throws with a message that
 * mentions "longer".
 */
package dev.frogs.stellargtsclient.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 4: the three payloads survive encode then decode field for field; a string over its cap fails. */
class WireFormatTest {

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // Encoding and decoding share one buffer, so decode starts reading where encode started
        // writing, and zero readable bytes afterwards means nothing was left over.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.unwrap().readableBytes(), "every byte written is read back");
        return decoded;
    }

    /**
     * Icons are compared only by whether they are empty, and then by item id and count; no other
     * stack data is checked.
     */
    private static void assertSameIcon(ItemStack expected, ItemStack actual) {
        assertEquals(expected.isEmpty(), actual.isEmpty());
        if (!expected.isEmpty()) {
            assertEquals(expected.getItemId(), actual.getItemId());
            assertEquals(expected.getCount(), actual.getCount());
        }
    }

    @Test
    void marketPayloadSurvivesEncodeThenDecode() {
        // The two listings differ in type, owner flag, card details and whether the icon is empty,
        // and the second title ends in a non-ASCII star, so the string encoding is exercised
        // beyond ASCII.
        ListingSummary stone = new ListingSummary("l-1", "ITEM", UUID.randomUUID(), "Ash", "Stone x3",
                "Count=3 | Item ID=minecraft:stone", "", 12.5, 3600, false, new ItemStack("minecraft:stone", 3));
        ListingSummary pikachu = new ListingSummary("l-2", "POKEMON", UUID.randomUUID(), "Misty", "Pikachu \u2605",
                "Species=Pikachu | Level=25", "Lv 25", 300.0, 59, true, ItemStack.EMPTY);
        SellOptionSummary hand = new SellOptionSummary("ITEM", 0, "Diamond", "Count=1", "", true, "",
                "", new ItemStack("minecraft:diamond", 1));
        SellOptionSummary credit = new SellOptionSummary("CREDIT", 4, "Crate credit", "", "", false, "None left",
                "crate:gold", ItemStack.EMPTY);
        // Every field has a value other than its default, such as page 2 of 7, mine set to true
        // and a live search delay of 10, so fields that were swapped or dropped would not compare
        // equal.
        MarketPayload sent = new MarketPayload("titans", "mine", 2, 7, "pika", true, List.of(stone, pikachu),
                List.of(hand, credit), 1.0, 50.0, 5.0, 1_000_000.0, 3600, 86400, 604800, true, 10);

        MarketPayload got = roundTrip(MarketPayload.STREAM_CODEC, sent);

        assertEquals(sent.style(), got.style());
        assertEquals(sent.view(), got.view());
        assertEquals(sent.page(), got.page());
        assertEquals(sent.totalPages(), got.totalPages());
        assertEquals(sent.query(), got.query());
        assertEquals(sent.mine(), got.mine());
        assertEquals(sent.minItemPrice(), got.minItemPrice());
        assertEquals(sent.minPokemonPrice(), got.minPokemonPrice());
        assertEquals(sent.minCreditPrice(), got.minCreditPrice());
        assertEquals(sent.maxPrice(), got.maxPrice());
        assertEquals(sent.minDurationSeconds(), got.minDurationSeconds());
        assertEquals(sent.defaultDurationSeconds(), got.defaultDurationSeconds());
        assertEquals(sent.maxDurationSeconds(), got.maxDurationSeconds());
        assertEquals(sent.liveSearchEnabled(), got.liveSearchEnabled());
        assertEquals(sent.liveSearchDelayTicks(), got.liveSearchDelayTicks());
        assertEquals(2, got.listings().size());
        for (int i = 0; i < 2; i++) {
            ListingSummary a = sent.listings().get(i);
            ListingSummary b = got.listings().get(i);
            // Each listing's fields are compared as one list so a failure shows them side by side,
            // and the icons are checked separately through assertSameIcon.
            assertEquals(List.of(a.id(), a.type(), a.sellerId(), a.seller(), a.title(), a.details(), a.cardDetails(), a.price(), a.secondsLeft(), a.owner()),
                    List.of(b.id(), b.type(), b.sellerId(), b.seller(), b.title(), b.details(), b.cardDetails(), b.price(), b.secondsLeft(), b.owner()));
            assertSameIcon(a.icon(), b.icon());
        }
        assertEquals(2, got.sellOptions().size());
        for (int i = 0; i < 2; i++) {
            SellOptionSummary a = sent.sellOptions().get(i);
            SellOptionSummary b = got.sellOptions().get(i);
            assertEquals(List.of(a.kind(), a.slot(), a.title(), a.details(), a.cardDetails(), a.sellable(), a.reason(), a.assetId()),
                    List.of(b.kind(), b.slot(), b.title(), b.details(), b.cardDetails(), b.sellable(), b.reason(), b.assetId()));
            assertSameIcon(a.icon(), b.icon());
        }
    }

    @Test
    void actionAndHelloPayloadsSurviveEncodeThenDecode() {
        // Every field is set, including a negative last value, -5, which must come back unchanged.
        MarketActionPayload action = new MarketActionPayload("sell_credit", "crate:gold", 300, "q", true, "sell",
                "CREDIT", 1, 42.75, -5);
        // Whole-value equality here relies on the payloads' own equals, unlike the field-by-field
        // checks above.
        assertEquals(action, roundTrip(MarketActionPayload.STREAM_CODEC, action));
        assertEquals(new ClientHelloPayload(2), roundTrip(ClientHelloPayload.STREAM_CODEC, new ClientHelloPayload(2)));
    }

    @Test
    void stringOverItsCapFailsOnWriteAndOnRead() {
        // 33 characters is one over the action cap, so the encoder throws before anything is
        // written.
        MarketActionPayload longAction = new MarketActionPayload("x".repeat(33), "", 0, "", false, "browse", "", 0, 0, 0);
        assertThrows(RuntimeException.class,
                () -> MarketActionPayload.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(Unpooled.buffer()), longAction));

        // A peer that writes a 40-character action where this side reads at most 32 is refused on read.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // A writer cap of 40 lets this string through, so only the decoder's smaller cap can
        // refuse it.
        buf.writeUtf("y".repeat(40), 40);
        RuntimeException refused = assertThrows(RuntimeException.class, () -> MarketActionPayload.STREAM_CODEC.decode(buf));
        assertTrue(refused.getMessage().contains("longer"));
    }
}
