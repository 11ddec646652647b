/*
 * Builds the mod on a fresh mod event bus, fires payload registration on that bus and looks up the
 * three market payloads in NeoForge's NetworkRegistry by direction and channel id. Hello and
 * market actions must be registered towards the server and the market snapshot towards the client,
 * each with version "2" and as optional. The snapshot's channel id must also read exactly
 * stellar_gts:market.
 */
package dev.frogs.stellargtsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.NetworkRegistry.Direction;
import org.junit.jupiter.api.Test;

/** Job 1: the mod loads as NeoForge starts it. */
class LoadTest {

    @Test
    void loadRegistersTheThreePayloadsVersion2Optional() {
        IEventBus modBus = IEventBus.create();
        new StellarGtsClient(modBus);
        // The event is posted only after the mod is constructed, so handlers the constructor
        // subscribes to modBus receive it.
        modBus.post(new RegisterPayloadHandlersEvent());

        List<Object[]> expected = List.of(
                new Object[] {Direction.TO_SERVER, ClientHelloPayload.TYPE},
                new Object[] {Direction.TO_SERVER, MarketActionPayload.TYPE},
                new Object[] {Direction.TO_CLIENT, MarketPayload.TYPE});
        for (Object[] entry : expected) {
            // Each lookup is keyed by direction as well as id, so a payload registered for the
            // opposite direction comes back null and fails the next line.
            NetworkRegistry.Registration<?> registration =
                    NetworkRegistry.get((Direction) entry[0], ((CustomPacketPayload.Type<?>) entry[1]).id());
            assertNotNull(registration, "registered: " + ((CustomPacketPayload.Type<?>) entry[1]).id());
            assertEquals("2", registration.version());
            assertTrue(registration.optional());
        }
        // Pins the wire id as a string, because this is the name the server side has to match.
        assertEquals("stellar_gts:market", MarketPayload.TYPE.id().toString());
    }
}
