/*
 * Sends MarketPayload snapshots through a connected GameServer and watches how the client's screen
 * reacts. The first snapshot opens a MarketScreen, and later ones update that same screen object.
 * An open listing survives a snapshot that only changes the page count and is cleared when the
 * page moves. While the player is typing in search, a snapshot whose query differs from the typed
 * text is ignored, so results for older text never replace the current ones.
 */
package dev.frogs.stellargtsclient.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.frogs.stellargtsclient.Harness;
import dev.frogs.stellargtsclient.ui.MarketScreen;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import standin.GameServer;

/** Job 3: a snapshot from the server opens the market screen, and a later one updates it in place. */
class MarketSnapshotTest {

    @Test
    void snapshotOpensTheScreenThenUpdatesItInPlace() {
        GameServer server = Harness.connect(Harness.MARKET_CHANNELS);
        Harness.Snapshot snapshot = new Harness.Snapshot();
        server.sendToClient(snapshot.build());
        Screen opened = Minecraft.getInstance().screen;
        assertInstanceOf(MarketScreen.class, opened);

        // Opening Diamond x4 shows its detail view, and the Buy text drawn there is how the test
        // tells that a listing is selected.
        Harness.click("Diamond x4");
        assertTrue(Harness.texts(Harness.render()).contains("Buy"));

        // Same view, mine flag, query and page: the same screen keeps its open listing.
        snapshot.totalPages = 3;
        server.sendToClient(snapshot.build());
        // assertSame checks identity, so this fails if the handler builds a new screen, even one
        // with the same contents.
        assertSame(opened, Minecraft.getInstance().screen);
        assertTrue(Harness.texts(Harness.render()).contains("Buy"));

        // Another page is a new result set: the selection is reset.
        snapshot.page = 1;
        server.sendToClient(snapshot.build());
        assertSame(opened, Minecraft.getInstance().screen);
        List<String> list = Harness.texts(Harness.render());
        assertFalse(list.contains("Buy"));
        // Back on the list, Pikachu from the default listings is drawn again.
        assertTrue(list.contains("Pikachu"));
    }

    @Test
    void snapshotForOtherTextThanIsBeingTypedIsDropped() {
        GameServer server = Harness.connect(Harness.MARKET_CHANNELS);
        Harness.Snapshot snapshot = new Harness.Snapshot();
        server.sendToClient(snapshot.build());
        Harness.click("Search");
        // The field now holds "pi", while the next snapshot still carries the empty query.
        Harness.type("pi");

        snapshot.listings = List.of(Harness.listing("s1", "Stale", "ITEM", 1, 60, false, ""));
        server.sendToClient(snapshot.build());
        List<String> drawn = Harness.texts(Harness.render());
        // The Stale listing is not drawn, and the typed "pi" is still in the field.
        assertFalse(drawn.contains("Stale"));
        assertTrue(drawn.contains("pi"));

        // Once the snapshot's query equals the typed text, its listings are shown.
        snapshot.query = "pi";
        snapshot.listings = List.of(Harness.listing("f1", "Fresh", "ITEM", 1, 60, false, ""));
        server.sendToClient(snapshot.build());
        assertTrue(Harness.texts(Harness.render()).contains("Fresh"));
    }
}
