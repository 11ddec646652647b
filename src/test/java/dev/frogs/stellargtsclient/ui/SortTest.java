/*
 * Checks the market screen's listing sort. Six listings are drawn, the sort button is clicked
 * through its modes, and the order of the drawn titles is compared. sortTo clicks the button until
 * the wanted label shows, so a test can start from whatever mode is current. The mode outlives a
 * screen: a second Harness.open starts in the mode the first one left. That is why each test moves
 * to a known mode before checking an order.
 */
package dev.frogs.stellargtsclient.ui;

import static dev.frogs.stellargtsclient.Harness.click;
import static dev.frogs.stellargtsclient.Harness.listing;
import static dev.frogs.stellargtsclient.Harness.render;
import static dev.frogs.stellargtsclient.Harness.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.frogs.stellargtsclient.Harness;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.GameServer;

/** Job 7 and the sort orders: the sort is client side, and carries over to the next screen. */
class SortTest {
    /**
     * The titles order() keeps. echo and Echo differ only in case, which shows how titles that are
     * equal ignoring case fall.
     */
    private static final List<String> TITLES = List.of("Bravo", "alpha", "Charlie", "Delta", "echo", "Echo");

    private static Harness.Snapshot snapshot() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.listings = List.of(
                listing("b", "Bravo", "ITEM", 10, 300, false, ""),
                listing("a", "alpha", "ITEM", 10, 600, false, ""),
                listing("c", "Charlie", "ITEM", 5, 300, false, ""),
                listing("d", "Delta", "ITEM", 20, 100, false, ""),
                listing("e1", "echo", "ITEM", 30, 900, false, ""),
                listing("e2", "Echo", "ITEM", 25, 1000, false, ""));
        return snapshot;
    }

    /** The titles in the order drawn, top to bottom. */
    private static List<String> order() {
        return render().strings().stream().filter(t -> TITLES.contains(t.text())).map(t -> t.text()).toList();
    }

    /** Clicks the sort button, whichever mode it shows. */
    private static void clickSort() {
        click(texts(render()).stream().filter(t -> t.startsWith("Sort: ")).findFirst().orElseThrow());
    }

    private static void sortTo(String label) {
        // The five clicks cover the five modes (New, $ Low, $ High, Soon, Name), so any starting
        // mode reaches label; the assert after the loop fails if it never shows.
        for (int i = 0; i < 5 && !texts(render()).contains("Sort: " + label); i++) {
            clickSort();
        }
        assertTrue(texts(render()).contains("Sort: " + label));
    }

    @Test
    void sortButtonCyclesReordersAndCarriesOver() {
        GameServer server = Harness.open(snapshot());
        sortTo("New");
        assertEquals(TITLES, order());
        List<String> labels = List.of("$ Low", "$ High", "Soon", "Name");
        for (String label : labels) {
            clickSort();
            assertTrue(texts(render()).contains("Sort: " + label), label);
        }
        // Name is expected to ignore case between alpha and Bravo, and to put Echo before echo.
        assertEquals(List.of("alpha", "Bravo", "Charlie", "Delta", "Echo", "echo"), order());
        assertTrue(Harness.actions(server).isEmpty(), "sorting sends nothing");

        Harness.open(snapshot());
        assertTrue(texts(render()).contains("Sort: Name"), "the next screen keeps the mode");
        // One click from Name wraps round to New, the order the listings were given in.
        click("Sort: Name");
        assertEquals(TITLES, order());
    }

    @Test
    void priceAndTimeOrdersBreakTiesByTitle() {
        Harness.open(snapshot());
        sortTo("$ Low");
        // Charlie at 5 comes first. alpha and Bravo tie at 10 and go by title ignoring case, then
        // Delta 20, Echo 25 and echo 30.
        assertEquals(List.of("Charlie", "alpha", "Bravo", "Delta", "Echo", "echo"), order());
        sortTo("$ High");
        // Prices are reversed, but the tie at 10 still lists alpha before Bravo.
        assertEquals(List.of("echo", "Echo", "Delta", "alpha", "Bravo", "Charlie"), order());
        sortTo("Soon");
        // Time left orders the list from Delta's 100. Bravo and Charlie tie at 300 and go by
        // title, then alpha 600, echo 900 and Echo 1000.
        assertEquals(List.of("Delta", "Bravo", "Charlie", "alpha", "echo", "Echo"), order());
    }
}
