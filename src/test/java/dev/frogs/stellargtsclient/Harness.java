/*
 * Test helpers that start the mod once, connect the client to a new GameServer over a chosen set
 * of channels, and then drive the open screen the way a player would. A test calls connect or open
 * first, because render, click, scroll, tick, type and key all act on
 * Minecraft.getInstance().screen and throw a NullPointerException when no screen is open. A click
 * is aimed by rendering a frame, finding where a string was drawn and pressing two pixels inside
 * that spot, so a click only reaches text that the current frame draws. Snapshot builds the
 * server's MarketPayload from defaults that a test can change, and listing and option build its
 * rows.
 */
package dev.frogs.stellargtsclient;

import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import standin.ExampleHost;
import standin.GameServer;

/** Starts the mod as the host does, and drives the market screen as the player does. */
public final class Harness {
    /**
     * The ids of the three payload channels the market uses. A server connected with only some of
     * them lacks the rest, which is how a test makes a market send fail.
     */
    public static final Set<ResourceLocation> MARKET_CHANNELS =
            Set.of(ClientHelloPayload.TYPE.id(), MarketActionPayload.TYPE.id(), MarketPayload.TYPE.id());
    /**
     * Makes ExampleHost.startMod run at most once while this class is loaded, however many tests
     * call connect.
     */
    private static boolean started;

    private Harness() {
    }

    public static void startMod() {
        if (started) {
            return;
        }
        started = true;
        ExampleHost.startMod();
    }

    /** Starts the mod, closes any screen, clears the sounds and connects to a fresh server with these channels. */
    public static GameServer connect(Set<ResourceLocation> channels) {
        startMod();
        Minecraft minecraft = Minecraft.getInstance();
        // Closing the last test's screen first means the next snapshot opens a new MarketScreen
        // instead of updating one that was left open.
        minecraft.setScreen(null);
        // Clearing the recorded sounds lets a test compare sounds() against only what it played
        // itself.
        minecraft.getSoundManager().played().clear();
        // Every connection starts at a 960x540 GUI size; a test that needs another size sets it
        // after connecting.
        minecraft.getWindow().setGuiScaledSize(960, 540);
        GameServer server = new GameServer(channels);
        // The new packet listener sends the client's payloads to this server, so received() holds
        // only what went over this connection.
        minecraft.setConnection(new ClientPacketListener(server));
        return server;
    }

    /** Connects to a server with the market's channels, which sends this snapshot. */
    public static GameServer open(Snapshot snapshot) {
        GameServer server = connect(MARKET_CHANNELS);
        // The snapshot arrives as the server would send it, so the client's own payload handler
        // opens or updates the screen. A test that changes a Snapshot and calls open again gets a
        // new server each time.
        server.sendToClient(snapshot.build());
        return server;
    }

    /**
     * Keeps only the market actions from the server's received payloads, in received order, and
     * drops hello payloads and anything else.
     */
    public static List<MarketActionPayload> actions(GameServer server) {
        List<MarketActionPayload> out = new ArrayList<>();
        for (Object payload : server.received()) {
            if (payload instanceof MarketActionPayload action) {
                out.add(action);
            }
        }
        return out;
    }

    /**
     * Draws the open screen into a new GuiGraphics with the mouse at 0,0 and returns it, so that
     * tests can read the strings drawn and their positions.
     */
    public static GuiGraphics render() {
        GuiGraphics gui = new GuiGraphics();
        Minecraft.getInstance().screen.render(gui, 0, 0, 0.0F);
        return gui;
    }

    /**
     * Matches the whole drawn text exactly and returns the first match, so when two strings are
     * equal a test cannot reach the later one this way. A miss throws an AssertionError that lists
     * everything drawn, so the failure shows what the frame did contain.
     */
    public static GuiGraphics.DrawnText find(GuiGraphics frame, String text) {
        return frame.strings().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("\"" + text + "\" was not drawn; drawn: " + texts(frame)));
    }

    public static List<String> texts(GuiGraphics frame) {
        return frame.strings().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Renders a frame and clicks where the text was drawn in it. */
    public static boolean click(String text) {
        GuiGraphics.DrawnText drawn = find(render(), text);
        // The two-pixel offset from the drawn position puts the click inside the text instead of
        // on its corner. The return value is whatever mouseClicked reports.
        return Minecraft.getInstance().screen.mouseClicked(drawn.x() + 2, drawn.y() + 2, 0);
    }

    /** Scrolls the wheel over where the text was drawn; a negative amount scrolls down. */
    public static void scroll(String text, double amount) {
        GuiGraphics.DrawnText drawn = find(render(), text);
        // Uses the same two-pixel offset as click, with a horizontal amount of zero and the given
        // amount as the vertical wheel.
        Minecraft.getInstance().screen.mouseScrolled(drawn.x() + 2, drawn.y() + 2, 0, amount);
    }

    /**
     * Each call advances the screen's own tick, which drives delays such as the live search.
     */
    public static void tick(int times) {
        for (int i = 0; i < times; i++) {
            Minecraft.getInstance().screen.tick();
        }
    }

    /**
     * Sends one char at a time with no modifiers, so the focused field gets the characters in
     * order, as if typed key by key.
     */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            Minecraft.getInstance().screen.charTyped(c, 0);
        }
    }

    /**
     * Presses the key with a scan code and modifiers of zero.
     */
    public static void key(int keyCode) {
        Minecraft.getInstance().screen.keyPressed(keyCode, 0, 0);
    }

    /**
     * Returns only the path of each played sound id, in the order the list holds them, so tests
     * can compare bare names such as ui_error.
     */
    public static List<String> sounds() {
        return Minecraft.getInstance().getSoundManager().played().stream().map(ResourceLocation::path).toList();
    }

    public static ListingSummary listing(String id, String title, String type, double price, int secondsLeft, boolean owner, String details) {
        // The seller UUID is derived from the id, so the same id always gives the same seller. A
        // listing the player does not own names its seller after the id, so id l2 gives "Seller
        // l2", and an owned listing is sold by "Player". Card details and the icon are left empty.
        return new ListingSummary(id, type, UUID.nameUUIDFromBytes(id.getBytes()), owner ? "Player" : "Seller " + id, title,
                details, "", price, secondsLeft, owner, ItemStack.EMPTY);
    }

    public static SellOptionSummary option(String kind, int slot, String title, boolean sellable, String assetId) {
        // An option that cannot be sold gets the reason "Locked", and a sellable one gets an empty
        // reason. Details are always Count=1, with no card details and an empty icon.
        return new SellOptionSummary(kind, slot, title, "Count=1", "", sellable, sellable ? "" : "Locked", assetId, ItemStack.EMPTY);
    }

    /** A market snapshot with working defaults, changed field by field. */
    public static final class Snapshot {
        public String style = "classic";
        public String view = "browse";
        public int page;
        public int totalPages = 1;
        public String query = "";
        public boolean mine;
        /**
         * Three default listings: two from other sellers and one owned (l3), so tests can buy and
         * remove without building their own.
         */
        public List<ListingSummary> listings = List.of(
                listing("l1", "Pikachu", "POKEMON", 250, 7200, false, "Species=Pikachu | Nature=Jolly"),
                listing("l2", "Diamond x4", "ITEM", 40, 86400, false, "Count=4 | Item ID=minecraft:diamond"),
                listing("l3", "Oak Log x16", "ITEM", 8, 300, true, "Count=16 | Item ID=minecraft:oak_log"));
        /**
         * Covers the POKEMON, ITEM and CREDIT kinds, plus the unsellable Bound Relic that tests
         * use to trigger a refusal.
         */
        public List<SellOptionSummary> sellOptions = List.of(
                option("POKEMON", 2, "Eevee", true, ""),
                option("ITEM", 0, "Iron Sword", true, ""),
                option("CREDIT", 7, "Gold Credit", true, "crate:gold"),
                option("ITEM", 3, "Bound Relic", false, ""));
        public double minItemPrice = 1;
        public double minPokemonPrice = 10;
        public double minCreditPrice = 5;
        public double maxPrice = 1000;
        public int minDuration = 60;
        public int defaultDuration = 3600;
        public int maxDuration = 7200;
        /**
         * With a delay of 3, the third screen tick after typing sends the query, as the search
         * test traces.
         */
        public boolean liveSearch = true;
        public int liveSearchDelay = 3;

        public MarketPayload build() {
            // Fields are read when build is called, so each payload reflects the latest changes;
            // the list fields are passed in as they are.
            return new MarketPayload(style, view, page, totalPages, query, mine, listings, sellOptions, minItemPrice,
                    minPokemonPrice, minCreditPrice, maxPrice, minDuration, defaultDuration, maxDuration, liveSearch, liveSearchDelay);
        }
    }
}
