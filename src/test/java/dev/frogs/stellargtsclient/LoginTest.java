/*
 * Posts a LoggingIn event three times to check when the client sends its hello. With the market
 * channels it sends exactly one ClientHelloPayload(2); with a server that lists no channels it
 * sends nothing; and with no connection at all the post must simply return without throwing.
 */
package dev.frogs.stellargtsclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import standin.GameServer;

/** Job 2: the mod says hello on login, only to a server that has the channel. */
class LoginTest {

    @Test
    void helloOnLoginOnlyWhenTheServerHasTheChannel() {
        GameServer market = Harness.connect(Harness.MARKET_CHANNELS);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        // The whole received list is compared, so an extra payload or a second hello also fails.
        assertEquals(List.of(new ClientHelloPayload(2)), market.received());

        GameServer vanilla = Harness.connect(Set.of());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        assertTrue(vanilla.received().isEmpty());

        // This last post has no assertion: the test passes as long as the login handler returns
        // without throwing while there is no connection.
        Minecraft.getInstance().setConnection(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }
}
