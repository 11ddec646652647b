/*
 * Drives the market screen through the test harness: each test opens a screen from a snapshot,
 * then clicks, types, presses keys or ticks, and reads the strings drawn or the market actions the
 * GameServer received. The helper setBox rewrites an edit box. The helper sell confirms a sale and
 * returns only the newest action, so several sells on one server each check their own sale.
 * Snapshots are mutable and reused: a test changes fields, then reopens the screen or pushes
 * snapshot.build() to the server, so later steps see the earlier changes.
 */
package dev.frogs.stellargtsclient.ui;

import static dev.frogs.stellargtsclient.Harness.actions;
import static dev.frogs.stellargtsclient.Harness.click;
import static dev.frogs.stellargtsclient.Harness.find;
import static dev.frogs.stellargtsclient.Harness.key;
import static dev.frogs.stellargtsclient.Harness.render;
import static dev.frogs.stellargtsclient.Harness.texts;
import static dev.frogs.stellargtsclient.Harness.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import dev.frogs.stellargtsclient.Harness;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import standin.GameServer;

/** The rules and branches the screen jobs rest on. */
class ScreenRulesTest {

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /**
     * The sell view, whose Eevee, Iron Sword and Gold Credit entries the sale tests click.
     */
    private static Harness.Snapshot sellSnapshot() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.view = "sell";
        return snapshot;
    }

    /** Replaces the text of the edit box that shows current with text. */
    private static void setBox(String current, String text) {
        // Clicking the box by its shown text focuses it, and one Backspace per character of
        // current empties it before typing. So current must be the box's whole text, or characters
        // are left over.
        click(current);
        for (int i = 0; i < current.length(); i++) {
            key(InputConstants.KEY_BACKSPACE);
        }
        type(text);
    }

    private static MarketActionPayload sell(GameServer server, String option) {
        click(option);
        click("Confirm");
        // Taking the last element means each sell call inspects the action its own Confirm added;
        // on an empty list, get(-1) throws IndexOutOfBoundsException.
        List<MarketActionPayload> sent = actions(server);
        return sent.get(sent.size() - 1);
    }

    @Test
    void eachKindSendsItsOwnSellAction() {
        GameServer server = Harness.open(sellSnapshot());
        MarketActionPayload pokemon = sell(server, "Eevee");
        MarketActionPayload item = sell(server, "Iron Sword");
        MarketActionPayload credit = sell(server, "Gold Credit");
        assertEquals(List.of("sell_pokemon", "", 2), List.of(pokemon.action(), pokemon.listingId(), pokemon.sellSlot()));
        assertEquals(List.of("sell_item", "", 0), List.of(item.action(), item.listingId(), item.sellSlot()));
        assertEquals(List.of("sell_credit", "crate:gold", 1, "CREDIT"), List.of(credit.action(), credit.listingId(), credit.sellSlot(), credit.sellKind()));
    }

    @Test
    void priceAndDurationClampToTheKindsBoundsWithFallbacks() {
        GameServer server = Harness.open(sellSnapshot());
        // The boxes start out showing 1 and 3600, and each setBox must name the text the box shows
        // at that moment.
        setBox("1", "99999");
        setBox("3600", "999999");
        MarketActionPayload high = sell(server, "Eevee");
        // 99999 is expected to clamp down to a price of 1000.0, and 999999 seconds to 7200.
        assertEquals(List.of(1000.0, 7200), List.of(high.price(), high.durationSeconds()));

        // The boxes still show the unclamped text typed above, which is why 99999 and 999999 are
        // cleared here.
        setBox("99999", "2");
        setBox("999999", "5");
        MarketActionPayload pokemon = sell(server, "Eevee");
        MarketActionPayload credit = sell(server, "Gold Credit");
        MarketActionPayload item = sell(server, "Iron Sword");
        // With the same price text 2, each kind is expected to clamp to its own bound: Eevee rises
        // to 10.0, the credit to 5.0, and the item keeps 2.0. The duration text 5 rises to 60 for
        // the item.
        assertEquals(List.of(10.0, 5.0, 2.0), List.of(pokemon.price(), credit.price(), item.price()));
        assertEquals(60, item.durationSeconds());

        setBox("2", "1..2");
        setBox("5", "");
        MarketActionPayload bad = sell(server, "Eevee");
        assertEquals(List.of(10.0, 3600), List.of(bad.price(), bad.durationSeconds()), "bad text gives the minimum price and the default duration");
    }

    @Test
    void pagesClampToTheFirstAndLastPage() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.style = "astral";
        snapshot.totalPages = 3;
        GameServer server = Harness.open(snapshot);
        // The snapshot's page is left unchanged, and < is expected to request page 0, not a page
        // before the first.
        click("<");
        assertEquals(0, actions(server).get(0).page());
        // Page 2 of 3 total is the last page, so > is expected to request 2 again, not 3. Actions
        // are read from the server returned by the latest open.
        snapshot.page = 2;
        server = Harness.open(snapshot);
        click(">");
        assertEquals(2, actions(server).get(0).page());

        // Page 4 with zero total pages is out of range both ways, yet Claim Expired still sends a
        // page, expected to be 0.
        snapshot.page = 4;
        snapshot.totalPages = 0;
        server = Harness.open(snapshot);
        click("Claim Expired");
        assertEquals(0, actions(server).get(0).page());
    }

    @Test
    void liveSearchHonoursItsDelaySwitchAndLastSentText() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        // With a delay of 0, each typed character sends a search at once, so typing ab gives the
        // queries a, then ab, with no tick in between.
        snapshot.liveSearchDelay = 0;
        GameServer server = Harness.open(snapshot);
        click("Search");
        type("ab");
        assertEquals(List.of("a", "ab"), actions(server).stream().map(MarketActionPayload::query).toList());

        snapshot.liveSearchDelay = 2;
        server = Harness.open(snapshot);
        click("Search");
        // x and Backspace leave the box empty again within the two-tick delay, and the four ticks
        // give the delay time to fire.
        type("x");
        key(InputConstants.KEY_BACKSPACE);
        Harness.tick(4);
        assertTrue(actions(server).isEmpty(), "typing back to the last sent text sends nothing");

        // query is cleared again afterwards so the screens reopened below from this snapshot do
        // not start with pi.
        type("pi");
        snapshot.query = "pi";
        server.sendToClient(snapshot.build());
        Harness.tick(4);
        assertTrue(actions(server).isEmpty(), "a snapshot for the typed text already answers it");
        snapshot.query = "";

        snapshot.liveSearch = false;
        server = Harness.open(snapshot);
        click("Search");
        type("zz");
        Harness.tick(4);
        assertTrue(actions(server).isEmpty(), "live search off");
        key(InputConstants.KEY_RETURN);
        assertEquals("zz", actions(server).get(0).query(), "Enter still searches");
    }

    @Test
    void newResultSetsResetTheSelectionAndScrollButStyleAloneDoesNot() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        GameServer server = Harness.open(snapshot);
        // Clicking Diamond x4 opens its detail, which is recognised by its Buy label.
        click("Diamond x4");
        snapshot.style = "astral";
        server.sendToClient(snapshot.build());
        assertTrue(texts(render()).contains("Buy"), "a style change keeps the open listing");

        snapshot.mine = true;
        server.sendToClient(snapshot.build());
        assertFalse(texts(render()).contains("Buy"), "a mine flag change resets it");

        snapshot.style = "classic";
        // Forty rows are enough to scroll, and scrolling by -3 over Item 3 moves Item 0 out of
        // view.
        List<ListingSummary> many = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            many.add(Harness.listing("m" + i, "Item " + i, "ITEM", 10, 600, false, ""));
        }
        snapshot.listings = many;
        server.sendToClient(snapshot.build());
        // top records where Item 0 is drawn before scrolling, so the reset can be checked by
        // position.
        int top = find(render(), "Item 0").y();
        Harness.scroll("Item 3", -3);
        assertFalse(texts(render()).contains("Item 0"));
        snapshot.query = "item";
        server.sendToClient(snapshot.build());
        assertEquals(top, find(render(), "Item 0").y(), "a query change scrolls back to the top");
    }

    @Test
    void unknownStyleAndViewNamesFallBack() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        // Surrounding spaces, capitals and a hyphen instead of a space are still expected to pick
        // the carbon terminal style, recognised by its > StellarGTS header.
        snapshot.style = " Carbon-Terminal ";
        Harness.open(snapshot);
        assertTrue(texts(render()).contains("> StellarGTS"));

        snapshot.style = "carbon terminal";
        // The view name in capitals is expected to open the sell view, shown by its $ asset Eevee
        // line.
        snapshot.view = "SELL";
        Harness.open(snapshot);
        List<String> sell = texts(render());
        assertTrue(sell.contains("> StellarGTS"));
        assertTrue(sell.contains("$ asset Eevee"));

        // Here the screen is built directly with setScreen, and for both neon and null it is
        // expected to fall back to the classic browse view with its column headers.
        for (String unknown : new String[] {"neon", null}) {
            snapshot.style = unknown;
            snapshot.view = unknown;
            mc().setScreen(new MarketScreen(snapshot.build()));
            List<String> classicBrowse = texts(render());
            // String.valueOf turns the null case into the printable message null.
            assertTrue(classicBrowse.containsAll(List.of("Name", "IVs", "Nature", "Ability", "Diamond x4")), String.valueOf(unknown));
        }
    }

    @Test
    void escapeClosesTheConfirmationThenTheDetailThenTheScreen() {
        Harness.open(sellSnapshot());
        // Clicking Eevee opens the listing confirmation; the first Escape closes only that, back
        // to the sell list, and the second closes the screen.
        click("Eevee");
        key(InputConstants.KEY_ESCAPE);
        assertNotNull(mc().screen);
        assertFalse(texts(render()).contains("Confirm Listing"));
        assertTrue(texts(render()).contains("Eevee"));
        key(InputConstants.KEY_ESCAPE);
        assertNull(mc().screen);

        // In browse, the first Escape leaves the listing detail for the list, recognised by its 3
        // listings line.
        Harness.open(new Harness.Snapshot());
        click("Diamond x4");
        key(InputConstants.KEY_ESCAPE);
        assertNotNull(mc().screen);
        assertTrue(texts(render()).contains("3 listings"));
        key(InputConstants.KEY_ESCAPE);
        assertNull(mc().screen);
    }
}
