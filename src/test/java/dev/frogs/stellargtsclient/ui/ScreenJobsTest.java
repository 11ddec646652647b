/*
 * Drives a MarketScreen through Harness as a player would, and checks the MarketActionPayloads it
 * sends, the text it draws and the sounds it plays. The tests cover navigation, live search,
 * paging, claiming, buying and removing, the sell form and its confirmation, wheel scrolling and
 * its limits, every named style, a send over a missing channel, GUI scaling and the sound assets.
 * Each test opens its own server through Harness.open or connect, so actions(server) holds only
 * that test's sends.
 */
package dev.frogs.stellargtsclient.ui;

import static dev.frogs.stellargtsclient.Harness.actions;
import static dev.frogs.stellargtsclient.Harness.click;
import static dev.frogs.stellargtsclient.Harness.find;
import static dev.frogs.stellargtsclient.Harness.key;
import static dev.frogs.stellargtsclient.Harness.render;
import static dev.frogs.stellargtsclient.Harness.sounds;
import static dev.frogs.stellargtsclient.Harness.texts;
import static dev.frogs.stellargtsclient.Harness.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import dev.frogs.stellargtsclient.Harness;
import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;
import standin.GameServer;

/** Jobs 5 to 16 (but 7, in SortTest): the market screen driven as the host drives it. */
class ScreenJobsTest {

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static List<String> opens(GameServer server) {
        // Formats each action on one line, such as "open browse mine=false page=0 q=pi", so a test
        // can compare a sequence of sends in a single assertion.
        return actions(server).stream().map(a -> a.action() + " " + a.view() + " mine=" + a.mine() + " page=" + a.page() + " q=" + a.query()).toList();
    }

    @Test
    void tabsOpenBrowseMineAndSell() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.view = "mine";
        snapshot.mine = true;
        snapshot.page = 2;
        snapshot.totalPages = 4;
        GameServer server = Harness.open(snapshot);
        // The snapshot is on page 2 of the mine view. Sell keeps that page and the mine flag,
        // while Browse and Mine restart at page 0, each with its own mine flag.
        click("Sell");
        click("Browse");
        click("Mine");
        assertEquals(List.of("open sell mine=true page=2 q=", "open browse mine=false page=0 q=", "open mine mine=true page=0 q="), opens(server));
    }

    @Test
    void searchSendsAfterTheDelayAndAtOnceOnEnterOrGo() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.page = 1;
        snapshot.totalPages = 3;
        snapshot.liveSearchDelay = 3;
        GameServer server = Harness.open(snapshot);
        click("Search");
        type("pi");
        // Two ticks are one short of the delay of 3, so nothing has been sent yet. The third tick
        // sends "pi" and resets the page from 1 to 0.
        Harness.tick(2);
        assertTrue(actions(server).isEmpty());
        Harness.tick(1);
        assertEquals(List.of("open browse mine=false page=0 q=pi"), opens(server));

        type("k");
        // Enter sends at once with the whole text, "pik", without waiting for the delay.
        key(InputConstants.KEY_RETURN);
        assertEquals("open browse mine=false page=0 q=pik", opens(server).get(1));
        // Waiting well past the delay must not send "pik" a second time.
        Harness.tick(5);
        assertEquals(2, actions(server).size(), "the live search already went with Enter");

        snapshot.style = "astral";
        server = Harness.open(snapshot);
        click("Search");
        type("ee");
        // The astral style draws a Go button, which sends at once, just as Enter does.
        click("Go");
        assertEquals(List.of("open browse mine=false page=0 q=ee"), opens(server));
    }

    @Test
    void pagerSendsPreviousNextAndCurrentPage() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.style = "astral";
        snapshot.page = 1;
        snapshot.totalPages = 3;
        GameServer server = Harness.open(snapshot);
        // From page 1 of 3, "<" asks for page 0, ">" asks for page 2, and the "2/3" label reloads
        // page 1, because the label counts from one.
        click("<");
        click(">");
        click("2/3");
        assertEquals(List.of(0, 2, 1), actions(server).stream().map(MarketActionPayload::page).toList());
        assertTrue(actions(server).stream().allMatch(a -> a.action().equals("open") && a.view().equals("browse")));

        snapshot.totalPages = 1;
        snapshot.page = 0;
        Harness.open(snapshot);
        // With a single page no "<" is drawn, and the count line reads "3 listings" for the three
        // default listings.
        List<String> drawn = texts(render());
        assertTrue(drawn.contains("3 listings"));
        assertFalse(drawn.contains("<"));
    }

    @Test
    void claimExpiredSendsClaim() {
        GameServer server = Harness.open(new Harness.Snapshot());
        click("Claim Expired");
        assertEquals("claim", actions(server).get(0).action());
    }

    @Test
    void listingDetailBuysRemovesAndGoesBack() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.listings = List.of(
                Harness.listing("l2", "Diamond x4", "ITEM", 40, 5400, false, "Count=4 | Item ID=minecraft:diamond | Rarity=Rare"),
                Harness.listing("l3", "Oak Log x16", "ITEM", 8, 300, true, "Count=16"));
        GameServer server = Harness.open(snapshot);

        // 5400 seconds is one and a half hours, and the detail draws it as "1h". The type line
        // shows ITEM as "Item", and the seller is the name that Harness.listing derived from l2.
        click("Diamond x4");
        List<String> detail = texts(render());
        assertTrue(detail.contains("Diamond x4"));
        assertTrue(detail.contains("Item | Seller: Seller l2"));
        assertTrue(detail.contains("Price: $ 40 | Expires: 1h"));
        assertTrue(detail.containsAll(List.of("Rarity", "Rare", "Item ID", "minecraft:diamond")));
        click("Buy");
        assertEquals("buy", actions(server).get(0).action());
        assertEquals("l2", actions(server).get(0).listingId());

        // Escape from the detail returns to the list; the screen stays open.
        key(InputConstants.KEY_ESCAPE);
        assertTrue(texts(render()).contains("Oak Log x16"));
        assertNotNull(mc().screen);
        click("Oak Log x16");
        // Oak Log x16 is owned by the player, so its detail offers Remove.
        click("Remove");
        assertEquals("remove l3", actions(server).get(1).action() + " " + actions(server).get(1).listingId());
        // "<" in the detail returns to the list, and the count line still reads 2 listings because
        // no new snapshot has arrived.
        click("<");
        assertTrue(texts(render()).contains("2 listings"));
        assertEquals(2, actions(server).size(), "Back and Escape send nothing");
    }

    @Test
    void sellOpensTheConfirmationAndSendsTheOption() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.view = "sell";
        GameServer server = Harness.open(snapshot);
        // The price field starts at "1"; clicking it focuses the field, and Backspace empties it.
        click("1");
        key(InputConstants.KEY_BACKSPACE);
        // The field drops the "a", so typing 2a5.5 leaves 25.5.
        type("2a5.5");
        click("3600");
        // The duration field starts at "3600", and four backspaces empty it.
        for (int i = 0; i < 4; i++) {
            key(InputConstants.KEY_BACKSPACE);
        }
        // The duration field drops both the "x" and the dot, so typing 9x0.0 leaves 900 whole
        // seconds.
        type("9x0.0");
        List<String> form = texts(render());
        assertTrue(form.contains("25.5"), form.toString());
        assertTrue(form.contains("900"), form.toString());

        click("Eevee");
        // The confirmation draws 900 seconds as 15m.
        assertTrue(texts(render()).contains("Price: $25.5 | Duration: 15m"));
        click("Cancel");
        click("Iron Sword");
        // Cancel closes one confirmation and Escape the next, and neither sends anything.
        key(InputConstants.KEY_ESCAPE);
        assertTrue(actions(server).isEmpty());

        click("Eevee");
        click("Confirm");
        MarketActionPayload sold = actions(server).get(0);
        // The sale carries the Eevee option's kind and slot, 2, with an empty listing id and the
        // price and duration typed above.
        assertEquals(List.of("sell_pokemon", "", "POKEMON", 2, 25.5, 900, "sell"),
                List.of(sold.action(), sold.listingId(), sold.sellKind(), sold.sellSlot(), sold.price(), sold.durationSeconds(), sold.view()));

        mc().getSoundManager().played().clear();
        // An option that cannot be sold plays only ui_error and opens no confirmation.
        click("Bound Relic");
        assertEquals(List.of("ui_error"), sounds());
        assertFalse(texts(render()).contains("Confirm Listing"));
    }

    @Test
    void wheelScrollsTheListAndTheDetailSheetWithinTheirEnds() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        List<ListingSummary> many = new ArrayList<>();
        StringBuilder details = new StringBuilder("Field0=Value0");
        // Sixty field parts make the detail sheet taller than its area, so it has room to scroll.
        for (int i = 1; i < 60; i++) {
            details.append(" | Field").append(i).append("=Value").append(i);
        }
        for (int i = 0; i < 40; i++) {
            many.add(Harness.listing("m" + i, "Item " + i, "ITEM", 10 + i, 600, false, details.toString()));
        }
        snapshot.listings = many;
        Harness.open(snapshot);
        int top = find(render(), "Item 0").y();

        Harness.scroll("Item 1", -1);
        // Rows are 22 px apart, so Item 2 starts at top + 44, and one notch down moves it 34 px
        // up, to top + 10.
        assertEquals(top + 2 * 22 - 34, find(render(), "Item 2").y(), "one notch moves 34 px");
        // A hundred notches is far more than the list needs, so the list stops at its end, and one
        // more notch changes nothing.
        Harness.scroll("Item 5", -100);
        int bottom = find(render(), "Item 39").y();
        Harness.scroll("Item 30", -1);
        assertEquals(bottom, find(render(), "Item 39").y(), "clamped at the end");
        Harness.scroll("Item 30", 100);
        assertEquals(top, find(render(), "Item 0").y(), "clamped at the start");

        click("Item 0");
        int sheetTop = find(render(), "Field0").y();
        // Scrolling down hides the first field and brings the last one into view, and scrolling
        // back up returns the sheet to where it started.
        Harness.scroll("Field3", -100);
        assertFalse(texts(render()).contains("Field0"));
        assertTrue(texts(render()).contains("Field59"));
        Harness.scroll("Field50", 100);
        assertEquals(sheetTop, find(render(), "Field0").y());

        snapshot.view = "sell";
        snapshot.sellOptions = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            snapshot.sellOptions.add(Harness.option("ITEM", i, "Option " + i, true, ""));
        }
        Harness.open(snapshot);
        int optionTop = find(render(), "Option 0").y();
        click("Option 1");
        // With the confirmation open, a wheel turn over the middle of the screen must not move the
        // list behind it.
        mc().screen.mouseScrolled(200, 200, 0, -5);
        key(InputConstants.KEY_ESCAPE);
        assertEquals(optionTop, find(render(), "Option 0").y(), "nothing scrolls under the confirmation");
    }

    @Test
    void everyThemeDrawsItsViewsWithWorkingButtons() {
        // Each of these styles must draw the browse list, a listing detail with a working buy
        // button, Claim Expired, a sell confirmation and an empty mine view.
        List<String> styles = List.of("classic", "titans", "astral", "nebula", "retro", "monolith_signal", "celestial_greenhouse",
                "sunset_arcade", "solar_forge", "tide_chart", "aether_ledger", "carbon_terminal", "chroma_bloom", "void_cassette",
                "crown_atlas", "starfold_exchange", "velvet_crescendo", "orbital_reliquary");
        for (String style : styles) {
            Harness.Snapshot snapshot = new Harness.Snapshot();
            snapshot.style = style;
            GameServer server = Harness.open(snapshot);
            // Styles may draw titles in another case, so the listing is found by a lowercase
            // substring match.
            clickContaining("diamond x4", style);
            assertTrue(texts(render()).stream().anyMatch(t -> t.contains("Diamond x4")), style);
            // Styles label the buy button differently; the first of these labels that is drawn is
            // clicked.
            if (!clickAny("Buy", "Purchase", "Purchase Now")) {
                throw new AssertionError(style + " draws no buy button: " + texts(render()));
            }
            assertEquals("buy l2", actions(server).get(0).action() + " " + actions(server).get(0).listingId(), style);

            key(InputConstants.KEY_ESCAPE);
            // The return value is ignored here; if Claim Expired is not drawn, the assertion on
            // the second action fails.
            clickAny("Claim Expired");
            assertEquals("claim", actions(server).get(1).action(), style);

            snapshot.view = "sell";
            server = Harness.open(snapshot);
            clickContaining("eevee", style);
            assertTrue(texts(render()).contains("Confirm Listing"), style);
            clickAny("Confirm");
            assertEquals("sell_pokemon", actions(server).get(0).action(), style);

            snapshot.view = "mine";
            snapshot.mine = true;
            snapshot.listings = List.of();
            Harness.open(snapshot);
            assertTrue(texts(render()).contains("No listings found"), style);
        }
    }

    /**
     * Clicks the first drawn string whose lowercase form contains text, so text must already be
     * lowercase. If none matches, it fails with the style's name.
     */
    private static void clickContaining(String text, String style) {
        GuiGraphics.DrawnText drawn = render().strings().stream().filter(t -> t.text().toLowerCase().contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError(style + " does not draw " + text));
        mc().screen.mouseClicked(drawn.x() + 2, drawn.y() + 2, 0);
    }

    /**
     * Tries the labels in order and clicks the first one drawn exactly, returning the click's
     * result, or false when none is drawn.
     */
    private static boolean clickAny(String... labels) {
        List<String> drawn = texts(render());
        for (String label : labels) {
            if (drawn.contains(label)) {
                return click(label);
            }
        }
        return false;
    }

    @Test
    void failedSendPlaysTheErrorSoundAndClosesTheScreen() {
        // This server lacks the action channel, so the claim cannot be sent: the screen closes,
        // ui_select plays for the click and then ui_error, and the server receives nothing.
        GameServer server = Harness.connect(Set.of(ClientHelloPayload.TYPE.id(), MarketPayload.TYPE.id()));
        server.sendToClient(new Harness.Snapshot().build());
        click("Claim Expired");
        assertNull(mc().screen);
        assertEquals(List.of("ui_select", "ui_error"), sounds());
        assertTrue(server.received().isEmpty());
    }

    @Test
    void screenLaysOutAt540AndTakesClicksInGuiCoordinates() {
        GameServer server = Harness.connect(Harness.MARKET_CHANNELS);
        // A 480x270 window still gives a 960x540 screen, so the layout is fixed in GUI units.
        mc().getWindow().setGuiScaledSize(480, 270);
        server.sendToClient(new Harness.Snapshot().build());
        assertEquals(960, mc().screen.width);
        assertEquals(540, mc().screen.height);
        GuiGraphics.DrawnText half = find(render(), "Diamond x4");

        mc().getWindow().setGuiScaledSize(1920, 1080);
        mc().setScreen(new MarketScreen(new Harness.Snapshot().build()));
        assertEquals(540, mc().screen.height);
        GuiGraphics.DrawnText doubled = find(render(), "Diamond x4");
        // 1920 is four times 480, so text drawn at 1920x1080 must sit within 4 of four times its
        // position at 480x270, while the screen's height stays 540.
        assertTrue(Math.abs(half.x() * 4 - doubled.x()) <= 4 && Math.abs(half.y() * 4 - doubled.y()) <= 4,
                "GUI coordinates follow the window: " + half + " at 480x270, " + doubled + " at 1920x1080");

        // Clicks use the positions drawn at this size and still reach Buy, which sends buy l2.
        click("Diamond x4");
        click("Buy");
        assertEquals("buy l2", actions(server).get(0).action() + " " + actions(server).get(0).listingId());
    }

    @Test
    void clicksAndRefusalsPlayTheShippedSounds() throws IOException {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.view = "sell";
        Harness.open(snapshot);
        click("Bound Relic");
        click("Browse");
        // The refused option plays ui_error and the tab click plays ui_select, in that order.
        assertEquals(List.of("ui_error", "ui_select"), sounds());

        String json;
        // Each of the two sound names must be declared in sounds.json and have its .ogg file on
        // the classpath.
        try (InputStream in = getClass().getResourceAsStream("/assets/stellar_gts_client/sounds.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String sound : List.of("ui_select", "ui_error")) {
            assertTrue(json.contains("\"" + sound + "\""));
            assertNotNull(getClass().getResource("/assets/stellar_gts_client/sounds/" + sound + ".ogg"));
        }
    }
}
