/*
 * Draws the whole in-game market as one screen: a browse page, the player's own listings, a sell
 * page, a listing detail page and a sell confirmation modal, all fed by a MarketPayload that the
 * constructor takes and receivePayload replaces. Each frame, render scales to a canvas 540 logical
 * units high, recomputes layout and widget placement, clears the hit-region lists and redraws
 * through the renderers of the current Style. Every button and card it draws adds its own
 * clickable region as it goes. The mouse handlers scale coordinates the same way and test the
 * regions recorded in the last frame. A hit then changes local state (selection, pending sell,
 * scroll, sort) or calls send, which packs a MarketActionPayload for the server. A debounced live
 * search, run by tick and the search box responder, and static helpers that parse pipe-separated
 * detail strings and blend packed ARGB colours complete the flow.
 */
package dev.frogs.stellargtsclient.ui;

import com.mojang.blaze3d.platform.InputConstants;
import dev.frogs.stellargtsclient.network.ClientNetwork;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Market screen. Each Style draws its own frame around the panel rectangle held in panelX..panelH.
 *
 * Listings are laid out as a single-column list, a Titans grid or a themed grid, and where each
 * card was drawn is recorded for hit testing.
 *
 * Drawing a button also appends its clickable region to actions, so hit areas match exactly what
 * was drawn in that frame.
 *
 * Listing tiles have a separate layout per style, and the cinematic themes add opening
 * animations.
 *
 * Screen state holds a view, sort mode and theme style; colour helpers below work on packed ARGB
 * ints, with alpha in the top byte.
 */
public final class MarketScreen extends Screen {

    /**
     * Built from the mod's namespace and played through playSound whenever a click does something:
     * a tab, button, card or confirm-modal hit, or an explicit search.
     */
    private static final SoundEvent UI_SELECT = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_select"));
    /**
     * Played when a locked sell entry is clicked, or when send finds the server cannot take the
     * action (the screen then also closes).
     */
    private static final SoundEvent UI_ERROR = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_error"));

    /**
     * Horizontal inset from the panel edge to the content column; layout uses it for contentX and
     * contentW (once per side) and once more when deriving contentH.
     */
    private static final int PAD = 14;
    /**
     * Height kept below the content area for the footer row; layout subtracts it from contentH,
     * and mouseScrolled adds it back so the themed detail scroll area reaches into that band.
     */
    private static final int FOOTER_H = 28;
    /**
     * The CLASSIC_* constants are packed ARGB colours written as negative decimals because their
     * top (alpha) byte is set; only the classic renderers and the confirmation modal's classic
     * branches read them.
     */
    private static final int CLASSIC_RED = -2994096;
    private static final int CLASSIC_DARK_RED = -6473158;
    /**
     * Dark colour of the two thin side rails drawn by renderClassicFrame and of the border of
     * classic scrollbar thumbs.
     */
    private static final int CLASSIC_RAIL = -15658735;
    private static final int CLASSIC_BORDER = -13290187;
    /**
     * CLASSIC_TABLE and CLASSIC_TABLE_ALT alternate on even and odd table rows, so listings stay
     * readable without per-cell borders.
     */
    private static final int CLASSIC_TABLE = -4013374;
    private static final int CLASSIC_TABLE_ALT = -4671304;
    private static final int CLASSIC_TABLE_HEADER = -2631721;
    private static final int CLASSIC_LINE = -7895161;
    /**
     * Fill and edge colours of the secondary classic buttons (Back, Sort, the modal's Cancel);
     * primary actions use CLASSIC_GREEN instead.
     */
    private static final int CLASSIC_BUTTON = -2533545;
    private static final int CLASSIC_BUTTON_BORDER = -9560032;
    private static final int CLASSIC_GREEN = -11224217;
    private static final int CLASSIC_CYAN = -14374181;
    private static final int CLASSIC_TEXT_DARK = -14671840;
    private static final int CLASSIC_TEXT_LIGHT = -1;

    /**
     * The current server snapshot; receivePayload swaps it as a whole, so every renderer reads
     * listings, sell options, limits, page, query, style and view from this one object.
     */
    private MarketPayload payload;
    /**
     * Listing cards drawn in the last frame, with their on-screen bounds; render clears the list
     * and refills it, so clicks and hover always test exactly what was last visible.
     */
    private final List<CardRegion> listingCards = new ArrayList<>();
    /**
     * Sell-page counterpart of listingCards, holding the bounds of every sell option drawn in the
     * last frame.
     */
    private final List<SellRegion> sellCards = new ArrayList<>();
    /**
     * Every button drawn in the last frame; drawButton and its variants append while drawing, and
     * mouseClicked walks the list in drawing order.
     */
    private final List<ActionRegion> actions = new ArrayList<>();
    /**
     * Re-read from the payload at the start of every render, so a theme switch sent by the server
     * shows on the next frame.
     */
    private Style style;
    private View view;
    /**
     * A non-null value switches the list views to the detail page; tab changes, Back, Escape and a
     * resetting payload clear it.
     */
    private ListingSummary selectedListing;
    /**
     * Created in init; receivePayload and the search helpers still check for null because a
     * payload can arrive before the widgets exist.
     */
    private EditBox search;
    private EditBox priceBox;
    private EditBox durationBox;

    /**
     * Panel rectangle in logical (scaled) coordinates, recomputed by layout on every frame and
     * every init.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Content rectangle inside the panel, below a header whose height depends on style, view and
     * whether a listing is selected.
     */
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;
    /**
     * True when the panel is narrower than 620 or shorter than 330 logical units; most renderers
     * switch to tighter sizes and stacked positions.
     */
    private boolean compact;
    /**
     * Game time in ticks plus the partial tick, driving every animated colour and sweep; stays 0
     * without a loaded level, which freezes those effects.
     */
    private float animTime;
    /**
     * Pixel offset of the list or grid; each renderer recomputes listScrollMax from content height
     * and clamps listScroll into 0..listScrollMax.
     */
    private int listScroll;
    private int listScrollMax;
    /**
     * Scroll offset of whichever detail sheet is shown; only one detail renderer runs per frame,
     * so they can share it.
     */
    private int detailScroll;
    private int detailScrollMax;
    /**
     * A non-null value opens the confirmation modal, and from then on the modal's two buttons are
     * the only input that acts.
     */
    private SellOptionSummary pendingSell;
    /**
     * Price and duration read from the edit boxes when the sell card was clicked, so the modal
     * shows and sends those exact values even if the boxes change later.
     */
    private double pendingSellPrice;
    private int pendingSellDuration;
    /**
     * Static, so the chosen sort order carries over to the next MarketScreen opened in the same
     * session.
     */
    private static SortMode sortMode = SortMode.NEWEST;
    /**
     * Raised around programmatic setValue calls on the search box so its responder does not treat
     * server-driven text as user typing.
     */
    private boolean suppressSearchResponder;
    /**
     * Ticks left before a debounced live search fires; 0 means nothing is scheduled.
     */
    private int liveSearchTicks;
    /**
     * Latest search text waiting to be sent; lastSentLiveSearch holds the last query sent or
     * confirmed by the server, which lets unchanged text be skipped.
     */
    private String pendingLiveSearch;
    private String lastSentLiveSearch;
    /**
     * Ratio of logical to GUI-scaled pixels; render scales drawing by its inverse and input
     * handlers multiply mouse positions by it.
     */
    private double scaleFactor = 1.0;
    /**
     * Wall-clock start of the current scene animation; sceneProgress measures from here and
     * restartSceneAnimation resets it.
     */
    private long sceneOpenedAt = System.currentTimeMillis();

    /**
     * Both search markers start at the payload's query, so the text already in the box never
     * counts as a change worth sending.
     */
    public MarketScreen(MarketPayload payload) {
        super(Component.literal("StellarGTS"));
        this.payload = payload;
        // View and Style parse the payload strings leniently: unknown values become BROWSE and
        // CLASSIC.
        this.view = View.from(payload.view());
        this.style = Style.from(payload.style());
        this.pendingLiveSearch = payload.query();
        this.lastSentLiveSearch = payload.query();
    }

    /**
     * Screen calls init when the screen opens and whenever the window is resized, so the scale and
     * all three edit boxes are rebuilt each time.
     */
    @Override protected void init() {
        // Without a client instance the scale stays at its previous value (1.0 at first) and width
        // and height keep the values Screen set.
        if (minecraft != null) {
            // Rescale the screen so it always lays out against a logical height of 540.
            int standardWidth = minecraft.getWindow().getGuiScaledWidth();
            // Example: a 480x270 GUI-scaled window gives scaleFactor 540/270 = 2.0 and a logical
            // canvas of 960x540.
            int standardHeight = minecraft.getWindow().getGuiScaledHeight();
            double targetLogicalHeight = 540.0;
            scaleFactor = targetLogicalHeight / (double) standardHeight;
            // width and height are overwritten with the logical size, so every layout figure in
            // this class is in logical units rather than GUI pixels.
            this.width = (int) Math.round(standardWidth * scaleFactor);
            this.height = (int) Math.round(standardHeight * scaleFactor);
        }
        // layout must run before the boxes are placed, because syncWidgets positions them from
        // panel and content coordinates.
        layout();
        // The box starts at 0,0 with a placeholder size; syncWidgets gives it its real rectangle
        // and visibility for the current style.
        search = new EditBox(font, 0, 0, 120, 18, Component.literal("Search"));
        search.setMaxLength(128);
        // The value is set before the responder is attached, so filling in the server's query does
        // not schedule a live search.
        search.setValue(payload.query());
        search.setHint(Component.literal("Search"));
        search.setResponder(this::scheduleLiveSearch);
        addRenderableWidget(search);

        priceBox = new EditBox(font, 0, 0, 80, 18, Component.literal("Price"));
        // The filter rejects any edit whose result holds other characters; strings such as "1.2.3"
        // still pass, and price() then falls back to the minimum.
        priceBox.setFilter(text -> text.matches("[0-9.]*"));
        priceBox.setMaxLength(12);
        // Prefilled with the item minimum, shown without a decimal point when it is whole (for
        // example 250.0 shows as "250").
        priceBox.setValue(formatPrice(payload.minItemPrice()));
        priceBox.setHint(Component.literal("Price"));
        addRenderableWidget(priceBox);

        durationBox = new EditBox(font, 0, 0, 80, 18, Component.literal("Duration"));
        // Digits only, up to 8 characters, so duration() can parse the value with Integer.parseInt
        // unless the box is empty.
        durationBox.setFilter(text -> text.matches("[0-9]*"));
        durationBox.setMaxLength(8);
        durationBox.setValue(Integer.toString(payload.defaultDurationSeconds()));
        durationBox.setHint(Component.literal("Seconds"));
        addRenderableWidget(durationBox);
        // Applies visibility, editability and position for the current style and view to the three
        // boxes just created.
        syncWidgets();
    }

    @Override public void tick() {
        super.tick();
        // The decrement runs only while a countdown is active, and the search fires on the tick
        // the counter reaches 0; with a delay of 8, the eighth tick after the last keystroke sends
        // it.
        if (liveSearchTicks > 0 && --liveSearchTicks == 0) {
            flushLiveSearch(false);
        }
    }

    /**
     * Takes a fresh payload from the network layer, keeps the user's typing and focus, and resets
     * selection and scroll only when the request context changed.
     */
    public void receivePayload(MarketPayload nextPayload) {
        // A null payload is ignored and the current state stays.
        if (nextPayload == null) return;
        Style nextStyle = Style.from(nextPayload.style());
        View nextView = View.from(nextPayload.view());
        // A style or view change restarts the opening animation, so cinematic themes replay their
        // entrance.
        boolean sceneChanged = nextStyle != style || nextView != view;
        // The user counts as editing only when the search box is focused and live search can run
        // in the current view.
        boolean editingSearch = search != null && search.isFocused() && canLiveSearch();
        String activeSearch = search == null ? "" : search.getValue();
        // While the user is typing, a response for a different query is dropped whole, so an older
        // result cannot overwrite newer text; the debounced search for the current text will
        // answer later.
        if (editingSearch && !nextPayload.query().equals(activeSearch)) {
            return;
        }
        // A different view, mine flag, query or page means the shown data belongs to another
        // request, so selection, pending sell and scroll offsets no longer apply.
        boolean reset = !nextPayload.view().equals(payload.view())
                || nextPayload.mine() != payload.mine()
                || !nextPayload.query().equals(payload.query())
                || nextPayload.page() != payload.page();
        payload = nextPayload;
        view = nextView;
        style = nextStyle;
        if (sceneChanged) restartSceneAnimation();
        // The server's query becomes the last sent value, so scheduleLiveSearch will not send that
        // same text again.
        lastSentLiveSearch = nextPayload.query();
        // While the user is typing, their text stays pending; otherwise the server's query
        // replaces it.
        pendingLiveSearch = editingSearch ? activeSearch : nextPayload.query();
        // Skipped for same-context refreshes, so an open detail page or sell modal survives a
        // refresh of the same page.
        if (reset) {
            selectedListing = null;
            pendingSell = null;
            resetScroll();
        }
        if (search != null) {
            boolean focused = search.isFocused();
            // setValue fires the responder; the flag makes scheduleLiveSearch return at once so
            // this sync is not taken for typing.
            suppressSearchResponder = true;
            search.setValue(editingSearch ? activeSearch : nextPayload.query());
            suppressSearchResponder = false;
            // Focus is put back because replacing the value can disturb it, and the screen's
            // focused element is set too so key events keep reaching the box.
            search.setFocused(focused);
            if (focused) {
                setFocused(search);
            }
        }
        // Style or view may have changed, so the boxes are shown, hidden and placed again.
        syncWidgets();
    }

    @Override public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // Every return path below pops this pose, so the scale never leaks into later screens.
        gui.pose().pushPose();
        // Drawing happens in logical units and is scaled down by 1/scaleFactor; with scaleFactor
        // 2.0 a 960-wide layout fills a 480-wide GUI.
        float renderScale = (float) (1.0 / scaleFactor);
        gui.pose().scale(renderScale, renderScale, 1.0f);
        // The mouse is brought into logical units, matching the coordinates stored in the hit
        // regions.
        int sMouseX = (int) Math.round(mouseX * scaleFactor);
        int sMouseY = (int) Math.round(mouseY * scaleFactor);

        // The style is taken from the payload again every frame, so palette and layout follow a
        // server-sent theme at once.
        style = Style.from(payload.style());
        // Header height depends on whether a listing is selected, so layout and widget placement
        // run every frame before anything is drawn.
        layout();
        syncWidgets();
        // Regions from the last frame are discarded; only what this frame draws will be clickable
        // next.
        listingCards.clear();
        sellCards.clear();
        actions.clear();
        // Game ticks plus partialTick give a smooth time base for all animations; 0 outside a
        // world.
        animTime = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() + partialTick : 0.0F;

        Palette palette = style.palette();
        // CLASSIC draws its own table-based screens and never reaches the generic header, list and
        // footer renderers below.
        if (style == Style.CLASSIC) {
            // With a pending sell the classic screen shows only its frame and the modal; skipping
            // super.render hides the edit boxes, so typing cannot change the captured values.
            if (pendingSell != null) {
                renderClassicFrame(gui);
                renderSellConfirmation(gui, palette);
                gui.pose().popPose();
                return;
            }
            renderClassic(gui, palette);
            // Widgets are drawn after the classic table so the search and sell boxes appear on top
            // of the footer bar.
            super.render(gui, sMouseX, sMouseY, partialTick);
            renderSellConfirmation(gui, palette);
            // Hover tint comes last so it overlays the card or row drawn under the mouse.
            renderHover(gui, sMouseX, sMouseY, palette);
            gui.pose().popPose();
            return;
        }

        // The frame draws first and includes the full-screen backdrop, because renderBackground is
        // a no-op.
        renderFrame(gui, palette, partialTick);
        // Only the frame and the modal are drawn while a sell waits; the edit boxes and cinematic
        // overlay are skipped.
        if (pendingSell != null) {
            renderSellConfirmation(gui, palette);
            gui.pose().popPose();
            return;
        }
        if (selectedListing != null) {
            renderDetail(gui, palette);
        } else {
            renderHeader(gui, palette);
            if (view == View.SELL) renderSell(gui, palette);
            else renderListings(gui, palette);
            renderFooter(gui, palette);
        }
        // Vanilla widgets are drawn after the custom content so the edit boxes sit on top of their
        // panels.
        super.render(gui, sMouseX, sMouseY, partialTick);
        renderSellConfirmation(gui, palette);
        // The cinematic shutters are drawn after the widgets, so the opening animation covers the
        // edit boxes as well.
        renderCinematicOpening(gui);
        renderHover(gui, sMouseX, sMouseY, palette);
        gui.pose().popPose();
    }

    /**
     * Left empty so the default darkening is not drawn; each frame renderer paints its own
     * backdrop.
     */
    @Override public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {}

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Coordinates are converted into the logical space the hit regions were recorded in.
        double sMouseX = mouseX * scaleFactor;
        double sMouseY = mouseY * scaleFactor;
        // With the modal open, only the Confirm and Cancel regions respond and every other click
        // is consumed, so nothing behind the modal can be activated.
        if (pendingSell != null) {
            for (ActionRegion action : actions) {
                if ((action.action() == Action.CONFIRM_SELL || action.action() == Action.CANCEL_CONFIRM)
                        && action.contains(sMouseX, sMouseY)) {
                    playSelect();
                    runAction(action.action());
                    return true;
                }
            }
            return true;
        }
        // Widgets get the first chance so clicks on the edit boxes focus them instead of hitting
        // regions drawn beneath.
        if (super.mouseClicked(sMouseX, sMouseY, button)) return true;
        // Buttons are tested before cards; the first matching region in drawing order wins.
        for (ActionRegion action : actions) {
            if (action.contains(sMouseX, sMouseY)) {
                playSelect();
                runAction(action.action());
                return true;
            }
        }
        // Cards respond only on the list views; a stale sell card can never open a detail page.
        if (selectedListing == null && view != View.SELL) {
            for (CardRegion card : listingCards) {
                if (card.contains(sMouseX, sMouseY)) {
                    playSelect();
                    selectedListing = card.summary();
                    // Scroll starts at the top of every newly opened detail page.
                    detailScroll = 0;
                    restartSceneAnimation();
                    syncWidgets();
                    return true;
                }
            }
        }
        // On the sell page a card click opens the modal only for sellable options; locked ones
        // play the error sound but still consume the click.
        if (selectedListing == null && view == View.SELL) {
            for (SellRegion card : sellCards) {
                if (card.contains(sMouseX, sMouseY)) {
                    SellOptionSummary option = card.option();
                    if (option.sellable()) {
                        playSelect();
                        pendingSell = option;
                        // Price and duration are read from the boxes now and clamped into the
                        // payload's limits, so the modal shows final values.
                        pendingSellPrice = price(option);
                        pendingSellDuration = duration();
                        restartSceneAnimation();
                        syncWidgets();
                    } else {
                        playError();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * mouseMoved, mouseReleased and mouseDragged only rescale into logical units and hand on,
     * keeping widget dragging and hover in step with the drawn layout.
     */
    @Override public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX * scaleFactor, mouseY * scaleFactor);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX * scaleFactor, mouseY * scaleFactor, button);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are scaled as well as positions; otherwise text selection in the boxes would
        // move at half or double speed.
        return super.mouseDragged(mouseX * scaleFactor, mouseY * scaleFactor, button, dragX * scaleFactor, dragY * scaleFactor);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape backs out one layer at a time: the modal first, then the detail page, and only
        // then the default handling, which closes the screen.
        if (keyCode == InputConstants.KEY_ESCAPE && pendingSell != null) {
            pendingSell = null;
            restartSceneAnimation();
            return true;
        }
        if (keyCode == InputConstants.KEY_ESCAPE && selectedListing != null) {
            selectedListing = null;
            restartSceneAnimation();
            syncWidgets();
            return true;
        }
        // Enter on a list view forces an immediate search even when live search is disabled or the
        // text has not changed.
        if ((keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER)
                && selectedListing == null && view != View.SELL) {
            playSelect();
            flushLiveSearch(true);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double sMouseX = mouseX * scaleFactor;
        double sMouseY = mouseY * scaleFactor;
        // Scrolling does nothing while the modal is open, but the event is still consumed.
        if (pendingSell != null) {
            return true;
        }
        // usesThemedGrid is true for every style other than CLASSIC and TITANS, so together these
        // three tests admit every Style.
        if (style == Style.TITANS || style == Style.CLASSIC || usesThemedGrid()) {
            // One wheel notch (scrollY 1.0) moves 34 logical units; scrolling up gives a positive
            // amount, which lowers the offset toward the top.
            int amount = (int) Math.round(scrollY * 34.0);
            // Detail scroll area per style: the classic table, the Titans detail viewport, or for
            // other styles the content area stretched over the footer band that detail pages fill.
            int detailX = style == Style.CLASSIC ? classicTableX() : (style == Style.TITANS ? detailViewportX() : contentX);
            int detailY = style == Style.CLASSIC ? classicTableY() : (style == Style.TITANS ? detailViewportY() : contentY);
            int detailW = style == Style.CLASSIC ? classicTableW() : (style == Style.TITANS ? detailViewportW() : contentW);
            int detailH = style == Style.CLASSIC ? classicTableH() : (style == Style.TITANS ? detailViewportH() : contentH + FOOTER_H);
            // List scroll area: the classic table, or the list viewport used by the grid
            // renderers.
            int listX = style == Style.CLASSIC ? classicTableX() : listViewportX();
            int listY = style == Style.CLASSIC ? classicTableY() : listViewportY();
            int listW = style == Style.CLASSIC ? classicTableW() : listViewportW();
            int listH = style == Style.CLASSIC ? classicTableH() : listViewportH();
            // Detail pages scroll only when there is overflow and the pointer is over the sheet;
            // the clamp keeps the offset within 0..detailScrollMax.
            if (selectedListing != null && detailScrollMax > 0 && inRect(sMouseX, sMouseY, detailX, detailY, detailW, detailH)) {
                detailScroll = Mth.clamp(detailScroll - amount, 0, detailScrollMax);
                return true;
            }
            // Example: listScroll 40, one notch up (amount 34) gives 6; a second notch clamps to
            // 0.
            if (selectedListing == null && listScrollMax > 0 && inRect(sMouseX, sMouseY, listX, listY, listW, listH)) {
                listScroll = Mth.clamp(listScroll - amount, 0, listScrollMax);
                return true;
            }
        }
        // Falls through to the widgets when the mouse is outside a scrollable area or nothing
        // overflows.
        return super.mouseScrolled(sMouseX, sMouseY, scrollX, scrollY);
    }

    /**
     * Returning false keeps the game running underneath while the market is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    private void layout() {
        // Width is clamped to 340..860; on a 960-wide canvas width - 12 = 948, so panelW is 860
        // and panelX is 50.
        panelW = Math.max(340, Math.min(860, width - 12));
        // Height fills the canvas minus 12 with a floor of 220; at 540 high the panel is 528 tall
        // starting at y 6.
        panelH = Math.max(220, height - 12);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        // Either dimension below its limit triggers compact mode for the whole screen.
        compact = panelW < 620 || panelH < 330;
        int headerH;
        // Titans needs the tallest header, as its tabs sit under a title bar with the search row
        // beneath; a detail page shrinks the header to 58.
        if (style == Style.TITANS) {
            headerH = selectedListing != null ? 58 : compact ? 136 : 132;
        } else if (cinematicTheme()) {
            headerH = selectedListing != null ? 48 : compact ? 128 : 88;
        } else {
            // Generic header: 48 on a detail page, otherwise 56 or 68 (sell) when wide, and taller
            // when compact because the boxes drop below the tabs.
            headerH = selectedListing != null ? 48 : view == View.SELL ? (compact ? 116 : 68) : (compact ? 124 : 56);
        }
        contentX = panelX + PAD;
        contentY = panelY + headerH;
        contentW = panelW - PAD * 2;
        // Example: panelH 528, headerH 56 gives 528 - 56 - 28 - 14 = 430 of content height; a
        // floor of 60 keeps tiny windows usable.
        contentH = Math.max(60, panelH - headerH - FOOTER_H - PAD);
    }

    /**
     * Runs on every render, init and state change so widget visibility and placement match the
     * current style, view and mode.
     */
    private void syncWidgets() {
        if (style == Style.CLASSIC) { syncClassicWidgets(); return; }
        if (style == Style.TITANS) { syncTitansWidgets(); return; }
        if (cinematicTheme()) { syncCinematicWidgets(); return; }
        // Search is live only on a list view with no detail and no modal open.
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        // Hiding a box and making it read-only go together, so a hidden box cannot take keystrokes
        // while it still has focus.
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            // Compact places the search box on its own row below the tabs; wide mode puts it at
            // the top right, 396 units in from the panel edge.
            if (compact) search.setRectangle(Math.max(120, contentW - 124), 18, contentX, panelY + 58);
            else search.setRectangle(224, 18, panelX + panelW - 396, panelY + 18);
        }

        // Price and duration are shown only on the sell page while no modal is open.
        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            // These positions line up with the Price and Duration labels drawn by the generic and
            // signature headers.
            if (compact) {
                priceBox.setRectangle(84, 18, contentX + 42, panelY + 62);
                durationBox.setRectangle(78, 18, contentX + 192, panelY + 62);
            } else {
                priceBox.setRectangle(92, 18, panelX + panelW - 282, panelY + 44);
                durationBox.setRectangle(78, 18, panelX + panelW - 112, panelY + 44);
            }
        }
    }

    /**
     * Cinematic themes place the box in a row under the marquee title, with its width taken from
     * what is left after the Sort and Go buttons.
     */
    private void syncCinematicWidgets() {
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            int controlsW = compact ? 116 : 202;
            int x = contentX + (compact ? 0 : 132);
            int y = panelY + (compact ? 84 : 54);
            // Example: wide mode with contentW 832 starts 132 in and is 832 - 202 - 132 = 498
            // wide; the floor of 110 applies only on very narrow panels.
            search.setRectangle(Math.max(110, contentW - controlsW - (x - contentX)), 20, x, y);
        }
        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            // The sell boxes share the search row's y, and renderCinematicHeader draws their
            // labels just above at the same x offsets.
            int y = panelY + (compact ? 84 : 54);
            int x = contentX + (compact ? 48 : 190);
            priceBox.setRectangle(compact ? 82 : 104, 20, x, y);
            durationBox.setRectangle(compact ? 76 : 96, 20, x + (compact ? 116 : 144), y);
        }
    }

    /**
     * Titans places the boxes in the control row under the tab strip; the widths here are repeated
     * in renderTitansHeader so its buttons sit right after the box.
     */
    private void syncTitansWidgets() {
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            int btnW = compact ? 38 : 44;
            int refreshW = 24;
            int sortW = compact ? 68 : 98;
            int x = contentX + 8;
            int y = panelY + 82;
            // Example: wide with contentW 832 gives 832 - 44 - 24 - 98 - 36 = 630, leaving room
            // for the refresh, sort and Go buttons plus their gaps.
            int w = Math.max(120, contentW - btnW - refreshW - sortW - 36);
            search.setRectangle(w, 20, x, y);
        }
        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            int x = contentX + 8;
            int y = panelY + 90;
            // Quarter of the content width clamped to 78..112; with contentW 832 the price box is
            // 112 and the duration box 104.
            int priceW = Math.min(112, Math.max(78, contentW / 4));
            int durationW = Math.min(104, Math.max(76, contentW / 4));
            priceBox.setRectangle(priceW, 20, x, y);
            // The 24-unit gap after the price box matches the durationX formula renderTitansHeader
            // uses for the Duration label.
            durationBox.setRectangle(durationW, 20, x + priceW + 24, y);
        }
    }

    /**
     * Classic puts its boxes in the red footer bar 34 units above the panel bottom, where
     * renderClassicFooter draws their backing frame and labels.
     */
    private void syncClassicWidgets() {
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            // Example: panelW 860 gives an inset of clamp(860 / 18 = 47, 22, 64) = 47 and a width
            // of min(420, 860 / 3 + 70 = 356) = 356.
            int x = panelX + Math.max(22, Math.min(64, panelW / 18));
            int y = panelY + panelH - 34;
            int w = Math.max(150, Math.min(420, panelW / 3 + 70));
            search.setRectangle(w, 18, x, y);
        }
        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            int x = panelX + Math.max(22, Math.min(64, panelW / 18));
            int y = panelY + panelH - 34;
            // Offsets 42 and 194 match the Price and Seconds labels drawn by renderClassicFooter.
            priceBox.setRectangle(94, 18, x + 42, y);
            durationBox.setRectangle(78, 18, x + 194, y);
        }
    }

    /**
     * Classic pipeline: frame, then either the detail page or header, table and footer; the shared
     * header and footer are not used.
     */
    private void renderClassic(GuiGraphics gui, Palette p) {
        renderClassicFrame(gui);
        if (selectedListing != null) {
            renderClassicDetail(gui, p);
            return;
        }
        renderClassicHeader(gui);
        if (view == View.SELL) {
            renderClassicSell(gui);
        } else {
            renderClassicListings(gui);
        }
        renderClassicFooter(gui);
    }

    private void renderClassicFrame(GuiGraphics gui) {
        // Three overlapping red fills with growing insets give the panel stepped, rounded-looking
        // corners; the top band's inset grows with width, 36 at most (860 / 22 = 39 is clamped).
        int curve = Math.max(18, Math.min(36, panelW / 22));
        gui.fill(panelX + curve, panelY, panelX + panelW - curve, panelY + panelH, CLASSIC_RED);
        gui.fill(panelX + 10, panelY + 8, panelX + panelW - 10, panelY + panelH - 8, CLASSIC_RED);
        gui.fill(panelX + 2, panelY + 22, panelX + panelW - 2, panelY + panelH - 22, CLASSIC_RED);
        // Dark inner area behind the table, inset 48 from the top for the tab row and 44 from the
        // bottom for the footer bar.
        gui.fill(panelX + 14, panelY + 48, panelX + panelW - 14, panelY + panelH - 44, CLASSIC_DARK_RED);
        // Thin rails on both sides, drawn over the red frame.
        gui.fill(panelX + 2, panelY + 24, panelX + 8, panelY + panelH - 24, CLASSIC_RAIL);
        gui.fill(panelX + panelW - 8, panelY + 24, panelX + panelW - 2, panelY + panelH - 24, CLASSIC_RAIL);
        border(gui, panelX + 10, panelY + 8, panelW - 20, panelH - 16, 0x88301616);
    }

    /**
     * Each drawn button registers one Action with its region; runAction maps it to a state change
     * or a server request.
     */
    private enum Action {
        BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM

    }

    /**
     * The id string is what send puts into the MarketActionPayload, so it must match the names the
     * server uses.
     */
    private enum View {
        BROWSE("browse"), MINE("mine"), SELL("sell");
        private final String id;

        View(String id) {
            this.id = id;
        }

        /**
         * Matching ignores case, and any unknown or null value falls back to BROWSE.
         */
        static View from(String value) {
            if ("sell".equalsIgnoreCase(value))
                return SELL;
            if ("mine".equalsIgnoreCase(value))
                return MINE;
            return BROWSE;
        }
    }


	/**
	 * Twenty theme values: astral only switches on the star field in the generic frame, and the
	 * rest are packed ARGB colours read directly as fields by the renderers.
	 */
	private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt, int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good, int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
	}

    private record ActionRegion(int x, int y, int w, int h, Action action) {
        boolean contains(double mouseX, double mouseY) {
            // Half-open bounds: the pixel at x + w lies outside, so two buttons that touch edges
            // never both claim one point.
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    // Screen-space bounds of a rendered listing card, used for hit testing.
    private record CardRegion(int x, int y, int w, int h, ListingSummary summary) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    /**
     * Bounds of a drawn sell option with the same half-open test; mouseClicked opens the modal for
     * the option it carries.
     */
    private record SellRegion(int x, int y, int w, int h, SellOptionSummary option) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    /**
     * Widths of the five classic listing columns, built by classicListingColumns so that they add
     * up to the table's inner width.
     */
    private record ClassicColumns(int nameW, int ivW, int natureW, int abilityW, int priceW) {
    }

    private void renderClassicHeader(GuiGraphics gui) {
        // Tabs sit 4 units above tabY, in the red band over the table, and each one registers its
        // own action region.
        int tabY = panelY + 15;
        int firstX = panelX + Math.max(28, Math.min(54, panelW / 18));
        // Example with panelW 860: firstX is 47 in, tabs are min(118, 122) = 118 wide with gaps of
        // clamp(20, 12, 28) = 20.
        int tabW = Math.max(76, Math.min(118, panelW / 7));
        int gap = Math.max(12, Math.min(28, panelW / 42));
        drawClassicTab(gui, "Browse", firstX, tabY - 4, tabW, view == View.BROWSE, Action.BROWSE);
        drawClassicTab(gui, "Mine", firstX + tabW + gap, tabY - 4, tabW, view == View.MINE, Action.MINE);
        drawClassicTab(gui, "Sell", firstX + (tabW + gap) * 2, tabY - 4, tabW, view == View.SELL, Action.SELL);
        if (view != View.SELL) {
            int sortW = Math.max(82, Math.min(126, panelW / 7));
            int sortX = firstX + (tabW + gap) * 3;
            // The sort tab is drawn only when it ends 28 units before the panel's right edge; for
            // panelW 860 it spans 461..583, so it fits.
            if (sortX + sortW < panelX + panelW - 28) {
                drawClassicTab(gui, "Sort: " + sortMode.shortLabel(), sortX, tabY - 4, sortW, false, Action.SORT);
            }
        }

        // The cyan bar is drawn unless the panel is both compact and at most 430 wide.
        if (!compact || panelW > 430) {
            int cyanW = Math.max(112, Math.min(240, panelW / 4));
            int cyanX = panelX + panelW - cyanW - Math.max(46, panelW / 18);
            int cyanY = panelY + 18;
            gui.fill(cyanX, cyanY, cyanX + cyanW, cyanY + 16, CLASSIC_CYAN);
        }
    }

    private void renderClassicListings(GuiGraphics gui) {
        List<ListingSummary> listings = sortedListings();
        int x = classicTableX();
        int y = classicTableY();
        int w = classicTableW();
        int h = classicTableH();
        // The inner width leaves 10-unit margins inside the table on each side for the columns.
        ClassicColumns cols = classicListingColumns(w - 20);
        renderClassicTableShell(gui, x, y, w, h);

        renderClassicHeaderCell(gui, "Name", x + 10, y + 10, cols.nameW(), 20);
        renderClassicHeaderCell(gui, "IVs", x + 10 + cols.nameW(), y + 10, cols.ivW(), 20);
        renderClassicHeaderCell(gui, "Nature", x + 10 + cols.nameW() + cols.ivW(), y + 10, cols.natureW(), 20);
        renderClassicHeaderCell(gui, "Ability", x + 10 + cols.nameW() + cols.ivW() + cols.natureW(), y + 10, cols.abilityW(), 20);
        // Each header cell starts where the last one ended, so cells line up with the row columns
        // computed the same way.
        renderClassicHeaderCell(gui, "$$$", x + 10 + cols.nameW() + cols.ivW() + cols.natureW() + cols.abilityW(), y + 10, cols.priceW(), 20);

        int rowH = compact ? 18 : 22;
        int rowTop = y + 30;
        int rowBottom = y + h - 10;
        // At least 1 keeps the division and the scroll math away from zero on very small tables.
        int areaH = Math.max(1, rowBottom - rowTop);
        // Stripes fill the visible area whatever the listing count, so an empty or short table
        // still looks ruled.
        int rows = Math.max(1, areaH / rowH);
        for (int i = 0; i < rows; i++) {
            int rowY = rowTop + i * rowH;
            gui.fill(x + 10, rowY, x + w - 10, rowY + rowH, i % 2 == 0 ? CLASSIC_TABLE : CLASSIC_TABLE_ALT);
            gui.fill(x + 10, rowY + rowH - 1, x + w - 10, rowY + rowH, CLASSIC_LINE);
        }

        int contentHeight = Math.max(0, listings.size() * rowH);
        // Example: 30 listings at rowH 22 give 660 units; with areaH 300 the list can scroll 360.
        listScrollMax = Math.max(0, contentHeight - areaH);
        // Clamped again each frame, since a new payload may hold fewer rows than the old offset
        // assumed.
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        // Clipped to the row area so scrolled rows do not draw over the header cells or the table
        // border.
        enableScissorScaled(gui, x + 10, rowTop, x + w - 10, rowBottom);
        for (int i = 0; i < listings.size(); i++) {
            ListingSummary summary = listings.get(i);
            int rowY = rowTop + i * rowH - listScroll;
            // Only rows lying wholly outside the area are skipped; partly visible rows draw and
            // stay clickable.
            if (rowY + rowH <= rowTop || rowY >= rowBottom) continue;
            renderClassicListingRow(gui, summary, x + 10, rowY, cols, rowH);
            // The region is recorded at the scrolled position, matching the drawn row.
            listingCards.add(new CardRegion(x + 10, rowY, w - 20, rowH, summary));
        }
        gui.disableScissor();
        // Drawn after disableScissor so the bar at the right edge is not clipped.
        drawClassicScrollbar(gui, x + w - 12, rowTop, areaH, contentHeight, listScroll, listScrollMax);

        if (listings.isEmpty()) {
            gui.drawCenteredString(font, "No listings found", x + w / 2, y + h / 2 - 4, 0xFF686868);
        }
    }

    private void renderClassicListingRow(GuiGraphics gui, ListingSummary summary, int x, int y, ClassicColumns cols, int rowH) {
        int c0 = x;
        int c1 = c0 + cols.nameW();
        int c2 = c1 + cols.ivW();
        int c3 = c2 + cols.natureW();
        int c4 = c3 + cols.abilityW();
        // Centers the 8-unit font line and the 16-unit item icon in the row; the icon keeps at
        // least 1 unit of top margin.
        int textY = y + (rowH - 8) / 2;
        int iconY = y + Math.max(1, (rowH - 16) / 2);
        // The player's own listings get a distinct name colour.
        int nameColor = summary.owner() ? 0xFFFF7AF0 : CLASSIC_TEXT_LIGHT;
        gui.renderItem(summary.icon(), c0 + 6, iconY);
        // Each column's text is trimmed to its width minus padding, with a floor of 16 so a narrow
        // column still shows something.
        drawTrim(gui, summary.title(), c0 + 26, textY, Math.max(16, cols.nameW() - 30), nameColor);
        drawTrim(gui, classicIvs(summary), c1 + 6, textY, Math.max(16, cols.ivW() - 12), CLASSIC_TEXT_LIGHT);
        drawTrim(gui, classicNature(summary), c2 + 6, textY, Math.max(16, cols.natureW() - 12), CLASSIC_TEXT_LIGHT);
        drawTrim(gui, classicAbility(summary), c3 + 6, textY, Math.max(16, cols.abilityW() - 12), CLASSIC_TEXT_LIGHT);
        // The price is rounded to a whole number for the table.
        drawTrim(gui, "$ " + Math.round(summary.price()), c4 + 6, textY, Math.max(16, cols.priceW() - 12), CLASSIC_TEXT_LIGHT);
    }

    private void renderClassicSell(GuiGraphics gui) {
        int x = classicTableX();
        int y = classicTableY();
        int w = classicTableW();
        int h = classicTableH();
        renderClassicTableShell(gui, x, y, w, h);

        int innerW = w - 20;
        // Example with innerW 660: slot 94, listing 165, action 82, and the details column takes
        // the remaining 319.
        int slotW = Math.max(58, innerW / 7);
        int listingW = Math.max(90, innerW / 4);
        int actionW = Math.max(58, innerW / 8);
        int detailW = innerW - slotW - listingW - actionW;
        int c0 = x + 10;
        int c1 = c0 + slotW;
        int c2 = c1 + listingW;
        int c3 = c2 + detailW;
        renderClassicHeaderCell(gui, "Slot", c0, y + 10, slotW, 20);
        renderClassicHeaderCell(gui, "Listing", c1, y + 10, listingW, 20);
        renderClassicHeaderCell(gui, "Details", c2, y + 10, detailW, 20);
        renderClassicHeaderCell(gui, "Action", c3, y + 10, actionW, 20);

        // Sell rows are taller than listing rows.
        int rowH = compact ? 28 : 34;
        int rowTop = y + 30;
        int rowBottom = y + h - 10;
        int areaH = Math.max(1, rowBottom - rowTop);
        int rows = Math.max(1, areaH / rowH);
        for (int i = 0; i < rows; i++) {
            int rowY = rowTop + i * rowH;
            gui.fill(x + 10, rowY, x + w - 10, rowY + rowH, i % 2 == 0 ? CLASSIC_TABLE : CLASSIC_TABLE_ALT);
            gui.fill(x + 10, rowY + rowH - 1, x + w - 10, rowY + rowH, CLASSIC_LINE);
        }

        // Scroll height comes from the option count, in the same way as the listing table.
        int contentHeight = Math.max(0, payload.sellOptions().size() * rowH);
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        enableScissorScaled(gui, x + 10, rowTop, x + w - 10, rowBottom);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            SellOptionSummary option = payload.sellOptions().get(i);
            int rowY = rowTop + i * rowH - listScroll;
            if (rowY + rowH <= rowTop || rowY >= rowBottom) continue;
            renderClassicSellRow(gui, option, c0, c1, c2, c3, slotW, listingW, detailW, actionW, rowY, rowH);
            // Each visible row records a SellRegion so mouseClicked can open the modal for it.
            sellCards.add(new SellRegion(x + 10, rowY, w - 20, rowH, option));
        }
        gui.disableScissor();
        drawClassicScrollbar(gui, x + w - 12, rowTop, areaH, contentHeight, listScroll, listScrollMax);

        if (payload.sellOptions().isEmpty()) {
            gui.drawCenteredString(font, "No sellable entries", x + w / 2, y + h / 2 - 4, 0xFF686868);
        }
    }

    private void renderClassicSellRow(GuiGraphics gui, SellOptionSummary option, int c0, int c1, int c2, int c3, int slotW, int listingW, int detailW, int actionW, int y, int rowH) {
        int textY = y + (rowH - 8) / 2;
        int iconY = y + Math.max(1, (rowH - 16) / 2);
        int textColor = option.sellable() ? CLASSIC_TEXT_LIGHT : 0xFF777777;
        // Any kind other than POKEMON is labelled "Hand" in this table.
        String source = option.kind().equals("POKEMON") ? "Party " + option.slot() : "Hand";
        String action = option.sellable() ? "List" : "Locked";
        gui.renderItem(option.icon(), c0 + 6, iconY);
        drawTrim(gui, source, c0 + 26, textY, Math.max(16, slotW - 30), textColor);
        drawTrim(gui, option.title(), c1 + 6, textY, Math.max(16, listingW - 12), textColor);
        // Locked entries show the server's reason in red instead of their details.
        drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), c2 + 6, textY, Math.max(16, detailW - 12), option.sellable() ? CLASSIC_TEXT_LIGHT : 0xFFFF7777);
        drawTrim(gui, action, c3 + 6, textY, Math.max(16, actionW - 12), option.sellable() ? 0xFF59FF78 : 0xFF777777);
    }

    private void renderClassicDetail(GuiGraphics gui, Palette palette) {
        ListingSummary summary = selectedListing;
        renderClassicHeader(gui);

        // Back sits in the footer bar, where the search box would be on the list view.
        drawClassicButton(gui, "<", panelX + Math.max(24, panelW / 22), panelY + panelH - 34, 34, 18, CLASSIC_BUTTON, CLASSIC_BUTTON_BORDER, CLASSIC_TEXT_DARK, Action.BACK);

        int tableX = classicTableX();
        int tableY = classicTableY();
        int tableW = classicTableW();
        int tableH = classicTableH();
        renderClassicTableShell(gui, tableX, tableY, tableW, tableH);

        // Inner box padding shrinks from 24 to 12 when compact.
        int boxPad = compact ? 12 : 24;
        int boxX = tableX + boxPad;
        int boxY = tableY + boxPad;
        int boxW = tableW - boxPad * 2;
        int boxH = tableH - boxPad * 2;
        gui.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xF0120018);
        border(gui, boxX, boxY, boxW, boxH, 0xFF3A0A46);
        drawHorizontalGradient(gui, boxX + 1, boxY + 1, boxW - 2, 18, 0xFF22002B, 0xFF0C0012);

        // Wide mode draws the icon at double size by translating to its spot and scaling 2x;
        // compact draws it at its normal 16 units.
        int iconX = boxX + 16;
        int iconY = boxY + 18;
        if (!compact) {
            gui.pose().pushPose();
            gui.pose().translate(iconX, iconY, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(summary.icon(), 0, 0);
            gui.pose().popPose();
        } else {
            gui.renderItem(summary.icon(), iconX, iconY);
        }
        int infoX = boxX + (compact ? 42 : 58);
        int infoW = boxW - (infoX - boxX) - 18;
        drawTrim(gui, summary.title(), infoX, boxY + 14, infoW, summary.owner() ? 0xFFFF7AF0 : 0xFF3DEBFF);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), infoX, boxY + 30, infoW, CLASSIC_TEXT_LIGHT);
        drawTrim(gui, "Price: $ " + Math.round(summary.price()) + " | Expires: " + time(summary.secondsLeft()), infoX, boxY + 46, infoW, 0xFFFFFF54);

        // The full details are parsed here, not the shorter card details, and entries keep their
        // insertion order.
        Map<String, String> details = detailMap(summary.details());
        int sheetX = boxX + 16;
        int sheetY = boxY + (compact ? 72 : 86);
        int sheetW = boxW - 32;
        int sheetH = Math.max(34, boxH - (sheetY - boxY) - 42);
        gui.fill(sheetX, sheetY, sheetX + sheetW, sheetY + sheetH, 0xFF0A0710);
        border(gui, sheetX, sheetY, sheetW, sheetH, 0xFF4C2458);

        // Summary and hidden keys are left out of the sheet; the rest keep the order the server
        // sent.
        List<Map.Entry<String, String>> rows = details.entrySet().stream()
                .filter(entry -> !"Summary".equalsIgnoreCase(entry.getKey()))
                .filter(entry -> !hiddenDetailKey(entry.getKey()))
                .toList();
        int rowH = 12;
        // Example: 20 rows give 18 + 240 + 6 = 264; with a 200-high sheet the sheet can scroll 64.
        int contentHeight = 18 + rows.size() * rowH + 6;
        detailScrollMax = Math.max(0, contentHeight - sheetH);
        detailScroll = Mth.clamp(detailScroll, 0, detailScrollMax);
        enableScissorScaled(gui, sheetX, sheetY, sheetX + sheetW, sheetY + sheetH);
        // The Details heading and the rows move together by detailScroll inside the clipped sheet.
        int cy = sheetY + 7 - detailScroll;
        gui.drawString(font, "Details", sheetX + 8, cy, 0xFFFFFF54);
        cy += 16;
        int labelW = Math.min(120, Math.max(76, sheetW / 3));
        for (int i = 0; i < rows.size(); i++) {
            int yy = cy + i * rowH;
            // Rows wholly outside the sheet are skipped; the scissor clips the partly visible
            // ones.
            if (yy + rowH < sheetY || yy > sheetY + sheetH) continue;
            if (i % 2 == 0) {
                gui.fill(sheetX + 4, yy - 2, sheetX + sheetW - 8, yy + rowH - 2, 0xFF170C20);
            }
            Map.Entry<String, String> entry = rows.get(i);
            // Labels come from the label part of each stored value, falling back to the raw key.
            drawTrim(gui, getDisplayKey(entry), sheetX + 8, yy, labelW - 12, 0xFFD8D8D8);
            drawTrim(gui, getDisplayValue(entry), sheetX + labelW, yy, sheetW - labelW - 16, CLASSIC_TEXT_LIGHT);
        }
        gui.disableScissor();
        drawClassicScrollbar(gui, sheetX + sheetW - 7, sheetY + 2, sheetH - 4, contentHeight, detailScroll, detailScrollMax);

        int btnW = summary.owner() ? 112 : 86;
        int btnX = boxX + boxW - btnW - 16;
        int btnY = boxY + boxH - 30;
        // Owners see Remove and others see Buy; both register DETAIL_ACTION and runAction picks
        // remove or buy from the owner flag.
        drawClassicButton(gui, summary.owner() ? "Remove" : "Buy", btnX, btnY, btnW, 20,
                summary.owner() ? CLASSIC_BUTTON : CLASSIC_GREEN,
                summary.owner() ? CLASSIC_BUTTON_BORDER : 0xFF267C35,
                CLASSIC_TEXT_LIGHT, Action.DETAIL_ACTION);
    }

    private int drawClassicDetailField(GuiGraphics gui, String label, String value, int x, int y, int width, int line) {
        int yy = y + line * 15;
        gui.drawString(font, label + ":", x, yy, 0xFFD8D8D8);
        drawTrim(gui, value, x + 76, yy, width - 76, CLASSIC_TEXT_LIGHT);
        return line + 1;
    }

    private void renderClassicFooter(GuiGraphics gui) {
        int footerY = panelY + panelH - 34;
        // On the sell page only the labels are drawn here; the boxes themselves are the edit
        // widgets placed by syncClassicWidgets.
        if (view == View.SELL) {
            int inputX = panelX + Math.max(22, Math.min(64, panelW / 18));
            gui.drawString(font, "Price", inputX + 42, footerY - 12, CLASSIC_TEXT_LIGHT);
            gui.drawString(font, "Seconds", inputX + 194, footerY - 12, CLASSIC_TEXT_LIGHT);
        } else {
            int inputX = panelX + Math.max(22, Math.min(64, panelW / 18));
            int inputW = Math.max(150, Math.min(420, panelW / 3 + 70));
            // The black frame and white border back the search box placed at the same coordinates
            // by syncClassicWidgets.
            gui.fill(inputX - 2, footerY - 2, inputX + inputW + 2, footerY + 20, 0xFF000000);
            border(gui, inputX - 2, footerY - 2, inputW + 4, 22, 0xFFFFFFFF);
        }
        if (view != View.SELL) {
            // The count is the number of listings on the current page.
            String count = sortedListings().size() + " listings";
            drawTrim(gui, count, panelX + panelW / 2 - 48, footerY + 5, 96, CLASSIC_TEXT_LIGHT);
        }
        int claimW = compact ? 86 : 142;
        int claimX = panelX + panelW - claimW - Math.max(24, panelW / 22);
        if (view != View.SELL) {
            int sortW = compact ? 78 : 112;
            // Sort stays at least 58 units right of the center so it clears the listing count
            // label, and otherwise sits 10 left of Claim.
            drawClassicButton(gui, "Sort: " + sortMode.shortLabel(), Math.max(panelX + panelW / 2 + 58, claimX - sortW - 10), footerY, sortW, 18, CLASSIC_BUTTON, CLASSIC_BUTTON_BORDER, CLASSIC_TEXT_LIGHT, Action.SORT);
        }
        // Claim is shown on every classic view, the sell page included.
        drawClassicButton(gui, compact ? "Claim" : "Claim Expired", claimX, footerY, claimW, 18, CLASSIC_GREEN, 0xFF267C35, CLASSIC_TEXT_LIGHT, Action.CLAIM);
    }

    private void renderClassicTableShell(GuiGraphics gui, int x, int y, int w, int h) {
        // A 4-unit dark rim sits outside the table, then the table fill and a grey border.
        gui.fill(x - 4, y - 4, x + w + 4, y + h + 4, CLASSIC_BORDER);
        gui.fill(x, y, x + w, y + h, CLASSIC_TABLE);
        border(gui, x, y, w, h, 0xFF555555);
    }

    private void renderClassicHeaderCell(GuiGraphics gui, String label, int x, int y, int w, int h) {
        // The fill stops 4 units short of the cell width, leaving a visible gap between header
        // cells.
        gui.fill(x, y, x + w - 4, y + h, CLASSIC_TABLE_HEADER);
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2 - 2, y + (h - 8) / 2, CLASSIC_TEXT_LIGHT);
    }

    private void drawClassicTab(GuiGraphics gui, String label, int x, int y, int w, boolean active, Action action) {
        int fill = active ? CLASSIC_TABLE_HEADER : CLASSIC_DARK_RED;
        int border = active ? 0xFFFFFFFF : CLASSIC_BUTTON_BORDER;
        int text = active ? CLASSIC_TEXT_DARK : CLASSIC_TEXT_LIGHT;
        gui.fill(x, y, x + w, y + 20, fill);
        border(gui, x, y, w, 20, border);
        gui.drawCenteredString(font, trim(label, w - 8), x + w / 2, y + 6, text);
        if (active) {
            // The active tab gets a cyan underline along its bottom edge.
            gui.fill(x + 4, y + 18, x + w - 4, y + 20, CLASSIC_CYAN);
        }
        // The region covers the whole 20-unit tab, including its border.
        actions.add(new ActionRegion(x, y, w, 20, action));
    }

    private void drawClassicButton(GuiGraphics gui, String label, int x, int y, int w, int h, int fill, int border, int text, Action action) {
        gui.fill(x, y, x + w, y + h, fill);
        border(gui, x, y, w, h, border);
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 6)), x + w / 2, y + (h - 8) / 2, text);
        // The hit region matches the filled rectangle exactly.
        actions.add(new ActionRegion(x, y, w, h, action));
    }

    private void drawClassicScrollbar(GuiGraphics gui, int x, int y, int h, int contentHeight, int scroll, int maxScroll) {
        // No bar is drawn unless the content overflows.
        if (maxScroll <= 0 || contentHeight <= h) return;
        gui.fill(x, y, x + 4, y + h, 0xFF9A9A9A);
        // The thumb is proportional with an 18-unit minimum: h 200 and content 500 give 200 * 0.4
        // = 80.
        int thumbH = Mth.clamp((int) (h * ((double) h / contentHeight)), 18, Math.max(18, h));
        int travel = Math.max(1, h - thumbH);
        // Continuing that example: travel 120, and scroll 150 of a 300 maximum puts the thumb 60
        // units down.
        int thumbY = y + (int) Math.round(travel * ((double) scroll / maxScroll));
        gui.fill(x - 1, thumbY, x + 5, thumbY + thumbH, CLASSIC_CYAN);
        border(gui, x - 1, thumbY, 6, thumbH, CLASSIC_BORDER);
    }

    private int classicSideInset() {
        // Side inset of the classic table: panelW / 14 clamped to 26..64, so 61 for panelW 860.
        return Math.max(26, Math.min(64, panelW / 14));
    }

    private int classicTableX() {
        return panelX + classicSideInset();
    }

    private int classicTableY() {
        // The table starts below the tab row, 10 units higher when compact.
        return panelY + (compact ? 54 : 64);
    }

    private int classicTableW() {
        return panelW - classicSideInset() * 2;
    }

    private int classicTableH() {
        // Leaves room for tabs and footer, with a floor of 94 so at least a few rows show.
        return Math.max(94, panelH - (compact ? 102 : 118));
    }

    private ClassicColumns classicListingColumns(int innerW) {
        // Fixed percentages; with innerW 800 the columns are 248, 176, 112 and 160 wide.
        int nameW = innerW * 31 / 100;
        int ivW = innerW * 22 / 100;
        int natureW = innerW * 14 / 100;
        int abilityW = innerW * 20 / 100;
        // Price takes the remainder (104 in that example), so integer rounding losses land in the
        // last column and the total stays exact.
        int priceW = innerW - nameW - ivW - natureW - abilityW;
        return new ClassicColumns(nameW, ivW, natureW, abilityW, priceW);
    }

    /**
     * Text of the IV column: items show their count, eggs their dex number, and Pokemon their IV
     * total when present.
     */
    private static String classicIvs(ListingSummary summary) {
        Map<String, String> details = detailMap(cardDetails(summary));
        if (isItemListing(summary)) return detailValue(details, "Count", prettyType(summary.type()));
        if (isEggDetails(details)) return "Dex " + detailValue(details, "Dex", "-");
        String total = detailValue(details, "IV Total", "");
        // A non-blank IV Total from the parsed map wins over scanning the raw parts below.
        if (!total.isBlank()) return total;
        // Fall back to an "IV ..." entry in the raw detail parts
        for (String part : detailParts(cardDetails(summary))) {
            String trimmed = part.trim();
            if (trimmed.startsWith("IV ")) return trimmed.substring(3).trim();
        }
        // Pokemon with no IV data show "-"; other types show their pretty type name.
        return summary.type().equalsIgnoreCase("POKEMON") ? "-" : prettyType(summary.type());
    }

	/**
	 * Nature column: items show rarity, eggs their generation, Pokemon the Nature detail when
	 * present.
	 */
	private static String classicNature(ListingSummary summary) {
		var details = detailMap(cardDetails(summary));
		if (isItemListing(summary)) return detailValue(details, "Rarity", "-");
		if (isEggDetails(details)) return "Gen " + detailValue(details, "Generation", "-");

		String nature = detailValue(details, "Nature", "");
		if (!nature.isBlank()) return nature;
		String[] parts = detailParts(cardDetails(summary));
		// Without a Nature key, a Pokemon falls back to the third pipe-separated part of its card
		// details.
		if (summary.type().equalsIgnoreCase("POKEMON") && parts.length > 2) return parts[2].trim();
		// Other types show the first part, or "-" when there are no details.
		return parts.length > 0 ? parts[0].trim() : "-";
	}

	/**
	 * Ability column: items show their Item ID (falling back to the seller), eggs their Egg value,
	 * Pokemon their Ability when present.
	 */
	private static String classicAbility(ListingSummary summary) {
		var details = detailMap(cardDetails(summary));
		if (isItemListing(summary)) return detailValue(details, "Item ID", summary.seller());
		if (isEggDetails(details)) return "Egg " + detailValue(details, "Egg", "Yes");

		String ability = detailValue(details, "Ability", "");
		if (!ability.isBlank()) return ability;
		String[] parts = detailParts(cardDetails(summary));
		// Without an Ability key, a Pokemon uses the fifth raw part when there is one, and
		// otherwise the seller's name.
		if (summary.type().equalsIgnoreCase("POKEMON") && parts.length > 4) return parts[4].trim();
		return summary.seller();
	}

	private static String[] detailParts(String details) {
		// Only a pipe with a space on each side separates; "Lv 5 | Bold" gives two parts, "a|b"
		// stays one part, and null or blank gives an empty array.
		return details == null || details.isBlank() ? new String[0] : details.split(" \\| ");
	}

	private void renderFrame(GuiGraphics gui, Palette p, float partialTick) {
		// Frames are picked by style: Nebula, Titans and Retro have their own, signature themes
		// share one switch, and the remaining non-classic styles get the generic frame below.
		if (style == Style.NEBULA) { renderNebulaFrame(gui, p); return; }
		if (style == Style.TITANS) { renderTitansFrame(gui, p); return; }
		if (style == Style.RETRO) { renderRetroFrame(gui, p); return; }
		if (signatureTheme()) { renderSignatureFrame(gui, p, partialTick); return; }
		// Only the astral palette turns on the dimmed backdrop and moving star specks.
		if (p.astral) {
			gui.fill(0, 0, this.width, this.height, 0xA8060710);
			// pulse runs from 0 to 36 along a sine of game time; each star moves by pulse times a
			// small index-based factor.
			int pulse = (int) ((Math.sin((minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L) / 15.0 + partialTick) + 1.0) * 18);
			for (int i = 0; i < 42; i++) {
				// floorMod wraps the positions onto the canvas, so stars stay on screen as the
				// pulse moves them.
				int x = Math.floorMod(i * 83 + pulse * (i % 4 + 1), this.width);
				int y = Math.floorMod(i * 47 + pulse * (i % 3 + 1), this.height);
				gui.fill(x, y, x + 2, y + 2, p.accent);
			}
		}
		// Generic frame: an outer fill, an inner fill inset 5, and a border.
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
		border(gui, panelX, panelY, panelW, panelH, p.border);
	}

	private void renderTitansFrame(GuiGraphics gui, Palette p) {
		// Titans paints a full-screen gradient from its outer to inner colour first, then the
		// chunky main panel.
		gui.fillGradient(0, 0, this.width, this.height, withAlpha(p.outer, 200), withAlpha(p.inner, 220));
		titansPanel(gui, panelX, panelY, panelW, panelH, p.inner, true);
		if (selectedListing == null) {
			// The content backing panel starts 20 units above the content, but no higher than 54
			// below the panel top, and leaves 34 units at the bottom for the footer.
			int contentPanelY = Math.max(panelY + 54, contentY - 20);
			int contentPanelH = Math.max(60, panelY + panelH - contentPanelY - 34);
			titansPanel(gui, contentX - 6, contentPanelY, contentW + 12, contentPanelH, p.card, true);
		}
	}

	private void renderRetroFrame(GuiGraphics gui, Palette p) {
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		// Retro stacks an olive bezel inside the outer colour, then the screen area, which stops
		// 28 units above the panel bottom to leave the LED strip.
		gui.fill(panelX + 4, panelY + 4, panelX + panelW - 4, panelY + panelH - 4, 0xFF4E5D3A);
		gui.fill(panelX + 10, panelY + 10, panelX + panelW - 10, panelY + panelH - 28, p.inner);
		border(gui, panelX, panelY, panelW, panelH, 0xFF172211);
		border(gui, panelX + 10, panelY + 10, panelW - 20, panelH - 38, p.border);
		// Faint vertical stripes every 8 units, alternating two translucent colours.
		for (int i = 0; i < panelW - 28; i += 8) {
			int color = (i / 8) % 2 == 0 ? 0x1A2D381D : 0x103D4A25;
			gui.fill(panelX + 14 + i, panelY + 14, panelX + 18 + i, panelY + panelH - 32, color);
		}
		// The LED, LINK text and two dots sit in the bottom strip below the screen's border.
		int ledX = panelX + 18;
		int ledY = panelY + panelH - 18;
		gui.fill(ledX, ledY, ledX + 8, ledY + 8, 0xFFCE2C2C);
		border(gui, ledX, ledY, 8, 8, 0xFF631818);
		gui.drawString(this.font, "LINK", ledX + 14, ledY, 0xFFCEDB8D);
		int dotX = panelX + panelW - 58;
		gui.fill(dotX, ledY + 2, dotX + 8, ledY + 10, 0xFF333B7A);
		gui.fill(dotX + 16, ledY - 2, dotX + 24, ledY + 6, 0xFF8A263E);
	}

	private void renderSignatureFrame(GuiGraphics gui, Palette p, float partialTick) {
		// Truncated to whole ticks; the float animTime is used where smoother motion matters.
		int t = (int) ((minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L) + partialTick);
		// A translucent wash of the outer colour over the whole canvas dims the world behind the
		// panel.
		gui.fill(0, 0, this.width, this.height, withAlpha(p.outer, 135));
		switch (style) {
			// Tide Chart: a chart grid with 28-unit columns and 22-unit rows, plus a gradient rule
			// near the bottom.
			case TIDE_CHART -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				for (int x = panelX + 18; x < panelX + panelW - 16; x += 28) gui.fill(x, panelY + 10, x + 1, panelY + panelH - 16, withAlpha(p.border, 55));
				for (int y = panelY + 18; y < panelY + panelH - 16; y += 22) gui.fill(panelX + 10, y, panelX + panelW - 12, y + 1, withAlpha(p.border, 50));
				drawHorizontalGradient(gui, panelX + 10, panelY + panelH - 22, panelW - 20, 2, p.accent, p.good);
			}
			// Sunset Arcade: a vertical gradient body with a top banner, eight translucent rails
			// and a dashed floor line.
			case SUNSET_ARCADE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				drawHorizontalGradient(gui, panelX + 8, panelY + 8, panelW - 16, 18, p.accent, p.title);
				gui.fill(panelX + 10, panelY + panelH - 28, panelX + panelW - 10, panelY + panelH - 22, withAlpha(p.buttonActive, 170));
				for (int i = 0; i < 8; i++) {
					// Rail spacing is panelW / 9 with a 24 minimum, so eight rails cross most of
					// the panel.
					int railX = panelX + 18 + i * Math.max(24, panelW / 9);
					gui.fill(railX, panelY + 34, railX + 3, panelY + panelH - 36, withAlpha(i % 2 == 0 ? p.accent : p.title, 60));
				}
				for (int x = panelX + 14; x < panelX + panelW - 14; x += 26) gui.fill(x, panelY + panelH - 52, x + 14, panelY + panelH - 49, withAlpha(p.good, 90));
			}
			// Solar Forge: horizontal heat bands every 18 units whose alpha creeps with time.
			case SOLAR_FORGE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				for (int y = panelY + 14; y < panelY + panelH - 14; y += 18) {
					// alpha cycles through 32..73 as y + t wraps modulo 42, so the bands shimmer
					// out of step with each other.
					int alpha = 32 + Math.floorMod(y + t, 42);
					drawHorizontalGradient(gui, panelX + 10, y, panelW - 20, 3, withAlpha(p.accent, alpha), withAlpha(p.title, alpha / 2));
				}
				gui.fill(panelX + 10, panelY + panelH - 34, panelX + panelW - 10, panelY + panelH - 28, withAlpha(p.accent, 90));
			}
			// Monolith Signal: a central slab plus seven animated bar pairs along the bottom.
			case MONOLITH_SIGNAL -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				int slabX = panelX + panelW / 2 - Math.min(90, panelW / 6);
				int slabW = Math.min(180, panelW / 3);
				gui.fill(slabX, panelY + 14, slabX + slabW, panelY + panelH - 18, withAlpha(p.card, 180));
				border(gui, slabX, panelY + 14, slabW, panelH - 32, withAlpha(p.cardBorder, 150));
				for (int i = 0; i < 7; i++) {
					int x = panelX + 18 + i * Math.max(24, panelW / 8);
					// Bar heights cycle through 22..75 with time; the 19-tick offset per index
					// keeps neighbours apart.
					int h = 22 + Math.floorMod(t + i * 19, 54);
					gui.fill(x, panelY + panelH - 30 - h, x + 5, panelY + panelH - 30, withAlpha(i % 2 == 0 ? p.accent : p.title, 125));
					gui.fill(x + 7, panelY + panelH - 22 - h / 2, x + 10, panelY + panelH - 30, withAlpha(p.good, 95));
				}
			}
			// Aether Ledger: a ruled ledger with a margin line and a tinted spine strip on the
			// left.
			case AETHER_LEDGER -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 28, panelY + 6, panelX + 31, panelY + panelH - 6, withAlpha(p.accent, 130));
				for (int y = panelY + 22; y < panelY + panelH - 18; y += 16) gui.fill(panelX + 36, y, panelX + panelW - 20, y + 1, withAlpha(p.border, 52));
				gui.fill(panelX + 10, panelY + 10, panelX + 24, panelY + panelH - 10, withAlpha(p.cardAlt, 180));
			}
			// Celestial Greenhouse: a header band, glazing lines and nine leaf chips drifting
			// sideways over time.
			case CELESTIAL_GREENHOUSE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + 26, withAlpha(p.header, 220));
				for (int x = panelX + 16; x < panelX + panelW - 16; x += 32) gui.fill(x, panelY + 8, x + 2, panelY + panelH - 16, withAlpha(p.accent, 58));
				for (int y = panelY + 32; y < panelY + panelH - 18; y += 24) gui.fill(panelX + 12, y, panelX + panelW - 12, y + 1, withAlpha(p.good, 42));
				for (int i = 0; i < 9; i++) {
					// Leaf x wraps inside the panel width minus 72; the max(1, ...) guard keeps
					// floorMod from dividing by zero on tiny panels.
					int leafX = panelX + 24 + Math.floorMod(i * 67 + t, Math.max(1, panelW - 72));
					int leafY = panelY + 38 + Math.floorMod(i * 41, Math.max(1, panelH - 82));
					gui.fill(leafX, leafY, leafX + 10, leafY + 5, withAlpha(i % 2 == 0 ? p.good : p.title, 70));
				}
			}
			// Carbon Terminal: scanlines every 4 units and a bright sweep line moving down 2 units
			// per tick.
			case CARBON_TERMINAL -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 4, panelY + 4, panelX + panelW - 4, panelY + panelH - 4, p.inner);
				for (int y = panelY + 8; y < panelY + panelH - 8; y += 4) gui.fill(panelX + 8, y, panelX + panelW - 8, y + 1, withAlpha(p.cardBorder, 36));
				// The sweep wraps within the panel height minus 28 and restarts at the top.
				int sweep = panelY + 10 + Math.floorMod(t * 2, Math.max(1, panelH - 28));
				gui.fill(panelX + 8, sweep, panelX + panelW - 8, sweep + 2, withAlpha(p.good, 80));
			}
			// Chroma Bloom: fourteen blocks whose hue shifts with their index and with animTime.
			case CHROMA_BLOOM -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				int block = Math.max(18, panelW / 18);
				for (int i = 0; i < 14; i++) {
					int x = panelX + 12 + i * block;
					int y = panelY + 12 + Math.floorMod(i * 19, Math.max(1, panelH - 54));
					// Hue i / 14 spaces the blocks round the colour wheel; animTime / 160 turns
					// all of them slowly.
					gui.fill(x, y, x + block - 4, y + block - 4, hsbToArgb(i / 14.0f + animTime / 160.0f, 0.55f, 1.0f, 60));
				}
			}
			// Void Cassette: two reel squares near the bottom joined by a tape strip.
			case VOID_CASSETTE -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				int reelY = panelY + panelH - 42;
				int left = panelX + 48;
				int right = panelX + panelW - 88;
				gui.fill(left, reelY, left + 40, reelY + 40, withAlpha(p.card, 210));
				gui.fill(right, reelY, right + 40, reelY + 40, withAlpha(p.card, 210));
				border(gui, left, reelY, 40, 40, p.cardBorder);
				border(gui, right, reelY, 40, 40, p.cardBorder);
				gui.fill(left + 14, reelY + 14, left + 26, reelY + 26, p.inner);
				gui.fill(right + 14, reelY + 14, right + 26, reelY + 26, p.inner);
				gui.fill(left + 40, reelY + 19, right, reelY + 22, withAlpha(p.accent, 95));
			}
			// Crown Atlas: an accent L drawn in each of the four corners, each arm 44 units long.
			case CROWN_ATLAS -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				int c = p.accent;
				gui.fill(panelX + 10, panelY + 10, panelX + 54, panelY + 13, c);
				gui.fill(panelX + 10, panelY + 10, panelX + 13, panelY + 54, c);
				gui.fill(panelX + panelW - 54, panelY + 10, panelX + panelW - 10, panelY + 13, c);
				gui.fill(panelX + panelW - 13, panelY + 10, panelX + panelW - 10, panelY + 54, c);
				gui.fill(panelX + 10, panelY + panelH - 13, panelX + 54, panelY + panelH - 10, c);
				gui.fill(panelX + 10, panelY + panelH - 54, panelX + 13, panelY + panelH - 10, c);
				gui.fill(panelX + panelW - 54, panelY + panelH - 13, panelX + panelW - 10, panelY + panelH - 10, c);
				gui.fill(panelX + panelW - 13, panelY + panelH - 54, panelX + panelW - 10, panelY + panelH - 10, c);
			}
			// Starfold Exchange: a paper sheet over a fixed dark edge, nine fold lines meeting at
			// the bottom center, and a diamond stamp.
			case STARFOLD_EXCHANGE -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF172F3A);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 12, panelY + 12, panelX + panelW - 12, panelY + panelH - 12, withAlpha(p.card, 238));
				for (int fold = 0; fold < 9; fold++) {
					int fx = panelX + 24 + fold * Math.max(28, (panelW - 54) / 9);
					drawLine(gui, fx, panelY + 14, panelX + panelW / 2, panelY + panelH - 18, withAlpha(fold % 2 == 0 ? p.accent : p.good, 28));
				}
				drawDiamond(gui, panelX + panelW - 40, panelY + panelH - 34, 34, withAlpha(p.owner, 65));
			}
			// Velvet Crescendo: curtain strips on both sides with pleats and marquee bulbs along
			// the top and bottom edges.
			case VELVET_CRESCENDO -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, 0xFF0B0508, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 12, panelY + 12, panelX + 28, panelY + panelH - 12, 0xFF69152D);
				gui.fill(panelX + panelW - 28, panelY + 12, panelX + panelW - 12, panelY + panelH - 12, 0xFF69152D);
				for (int fold = 0; fold < 4; fold++) {
					gui.fill(panelX + 13 + fold * 4, panelY + 18, panelX + 15 + fold * 4, panelY + panelH - 18, fold % 2 == 0 ? 0xFFB1294C : 0xFF4B0B20);
					gui.fill(panelX + panelW - 15 - fold * 4, panelY + 18, panelX + panelW - 13 - fold * 4, panelY + panelH - 18, fold % 2 == 0 ? 0xFFB1294C : 0xFF4B0B20);
				}
				for (int bulb = panelX + 38; bulb < panelX + panelW - 34; bulb += 24) {
					// Top bulb alpha swings across 65..195; the bottom row uses 230 - alpha / 2,
					// so it runs against the top.
					int alpha = 130 + (int) (Math.sin(animTime * 0.12 + bulb * 0.09) * 65);
					drawDisc(gui, bulb, panelY + 11, 2, withAlpha(p.title, alpha));
					drawDisc(gui, bulb, panelY + panelH - 11, 2, withAlpha(p.title, 230 - alpha / 2));
				}
			}
			// Orbital Reliquary: rings and slowly turning spokes, dimmed by a translucent overlay,
			// then corner brackets.
			case ORBITAL_RELIQUARY -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				int cx = panelX + panelW / 2;
				int cy = panelY + panelH / 2;
				// Radius is a third of the smaller panel side, at least 60; rings are drawn every
				// 34 units while above 28.
				int radius = Math.max(60, Math.min(panelW, panelH) / 3);
				for (int ring = radius; ring > 28; ring -= 34) drawRing(gui, cx, cy, ring, 1, withAlpha(ring % 2 == 0 ? p.accent : p.good, 34), p.inner);
				for (int spoke = 0; spoke < 8; spoke++) {
					// Eight spokes 45 degrees apart turn slowly with animTime; the x reach is
					// stretched 1.8x and the y reach 1.25x.
					double angle = spoke * Math.PI / 4.0 + animTime * 0.0025;
					drawLine(gui, cx, cy, cx + (int) Math.round(Math.cos(angle) * radius * 1.8), cy + (int) Math.round(Math.sin(angle) * radius * 1.25), withAlpha(spoke % 2 == 0 ? p.accent : p.title, 32));
				}
				// The translucent inner fill goes over the rings and spokes so they show only
				// faintly behind content.
				gui.fill(panelX + 7, panelY + 7, panelX + panelW - 7, panelY + panelH - 7, withAlpha(p.inner, 210));
				drawBracket(gui, panelX + 8, panelY + 8, panelW - 16, panelH - 16, 28, withAlpha(p.title, 170));
			}
			default -> {}
		}
		// Every signature frame ends with the same outer border and a softer inner one.
		border(gui, panelX, panelY, panelW, panelH, p.border);
		border(gui, panelX + 5, panelY + 5, panelW - 10, panelH - 10, withAlpha(p.cardBorder, 150));
	}

	private void renderNebulaFrame(GuiGraphics gui, Palette p) {
		// Deep space background
		gui.fill(0, 0, this.width, this.height, 0xC00D0B1F);

		// Aurora wave bands
		int[] auroraColors = {0x2800E5FF, 0x28B069FF, 0x28FF69B4};
		// Three aurora bands sit at a quarter, half and three quarters of the canvas height, each
		// with its own speed and phase.
		for (int band = 0; band < 3; band++) {
			float phase = (animTime / (22.0f + band * 6)) + band * 2.1f;
			int baseY = this.height / 4 + band * (this.height / 4);
			int color = auroraColors[band];
			for (int sx = 0; sx < this.width; sx += 8) {
				// Wave amplitude is 7% of the canvas height; bands are drawn as 8-wide, 10-high
				// blocks stepping along x.
				float wave = (float) Math.sin(sx * 0.007 + phase) * (this.height * 0.07f);
				int sy = (int) (baseY + wave);
				gui.fill(sx, sy - 5, sx + 8, sy + 5, color);
			}
		}

		// Star field
		for (int i = 0; i < 60; i++) {
			// Star positions come from fixed polynomials in the index, so the field is the same
			// every frame.
			int px = Math.floorMod(i * 127 + i * i * 31, this.width);
			int py = Math.floorMod(i * 89 + i * i * 17, this.height);
			// Each star twinkles from alpha 25 to 100 on its own phase; every fifth star is 2
			// units wide.
			float pulse = (float) (Math.sin(animTime / 12.0 + i * 0.7) + 1.0) * 0.5f;
			int alpha = (int) (25.0f + pulse * 75.0f);
			int size = (i % 5 == 0) ? 2 : 1;
			// Every third star is violet and the rest cyan, with the twinkle alpha in the top
			// byte.
			int color = (i % 3 == 0) ? (alpha << 24) | 0x00B069FF : (alpha << 24) | 0x0000E5FF;
			gui.fill(px, py, px + size, py + size, color);
		}

		// Panel background
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		// The inner fill is inset 3, leaving a thin outer rim in the outer colour.
		gui.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + panelH - 3, p.inner);

		// Top sheen highlight
		gui.fill(panelX + 4, panelY + 3, panelX + panelW - 4, panelY + 4, withAlpha(-1, 8));

		// Animated rainbow glow
		float hue = (animTime / 80.0f) % 1.0f;
		// Three rainbow borders stepping outward and fading (alpha 70, 35, 18); the hue turns once
		// every 80 ticks.
		int glow3 = hsbToArgb(hue + 0.30f, 0.65f, 1.0f, 18);
		int glow2 = hsbToArgb(hue + 0.15f, 0.70f, 1.0f, 35);
		int glow1 = hsbToArgb(hue,         0.80f, 1.0f, 70);
		border(gui, panelX - 2, panelY - 2, panelW + 4, panelH + 4, glow3);
		border(gui, panelX - 1, panelY - 1, panelW + 2, panelH + 2, glow2);
		border(gui, panelX,     panelY,     panelW,     panelH,     glow1);

		// Subtle inner border
		border(gui, panelX + 2, panelY + 2, panelW - 4, panelH - 4, withAlpha(p.border, 50));
	}

    private void renderHeader(GuiGraphics gui, Palette palette) {
        // Titans and signature themes have their own headers; the generic one below serves Astral,
        // Nebula and Retro.
        if (style == Style.TITANS) {
            renderTitansHeader(gui, palette);
            return;
        }
        if (signatureTheme()) {
            renderSignatureHeader(gui, palette);
            return;
        }
        boolean nebula = style == Style.NEBULA;
        if (nebula) {
            // Slowly cycling hue for the title
            float titleHue = animTime / 40.0F % 1.0F;
            // The Nebula title colour runs through the hue wheel once every 40 ticks, at full
            // alpha.
            int shimmer = hsbToArgb(titleHue, 0.55F, 1.0F, 255);
            gui.drawString(font, "StellarGTS", contentX, panelY + 16, shimmer);
            int underW = font.width("StellarGTS");
            drawHorizontalGradient(gui, contentX, panelY + 28, underW, 1, 0xFF00E5FF, 0xFFB069FF);
        } else if (signatureTheme()) {
            renderSignatureTitle(gui, palette, contentX, panelY + 16);
        } else {
            gui.drawString(font, "StellarGTS", contentX, panelY + 16, palette.title);
        }
        // Compact moves the tabs below the title; wide mode places them 92 units right of it on
        // the same line.
        int tabY = compact ? panelY + 32 : panelY + 16;
        int tabX = compact ? contentX : contentX + 92;
        drawButton(gui, "Browse", tabX, tabY, 54, 18, view == View.BROWSE, palette, Action.BROWSE);
        drawButton(gui, "Mine", tabX + 58, tabY, 44, 18, view == View.MINE, palette, Action.MINE);
        drawButton(gui, "Sell", tabX + 106, tabY, 42, 18, view == View.SELL, palette, Action.SELL);
        // The sell labels sit beside (compact) or above (wide) the boxes placed by syncWidgets.
        if (view == View.SELL) {
            if (compact) {
                gui.drawString(font, "Price", contentX, panelY + 67, palette.muted);
                gui.drawString(font, "Duration", contentX + 138, panelY + 67, palette.muted);
            } else {
                gui.drawString(font, "Price", panelX + panelW - 282, panelY + 32, palette.muted);
                gui.drawString(font, "Duration", panelX + panelW - 170, panelY + 32, palette.muted);
            }
        } else {
            // Go sits at the far right in wide mode, or at the end of the search row when compact.
            int goX = compact ? contentX + contentW - 40 : panelX + panelW - 56;
            int goY = compact ? panelY + 58 : panelY + 18;
            int sortW = compact ? 68 : 94;
            // Sort goes just left of Go but never further left than contentX + 154.
            int sortX = Math.max(contentX + 154, goX - sortW - 8);
            // Sort button only when it does not overlap the tabs
            if (sortX > tabX + 152) {
                drawButton(gui, "Sort: " + sortMode.shortLabel(), sortX, goY, sortW, 18, false, palette, Action.SORT);
            }
            drawButton(gui, "Go", goX, goY, 38, 18, false, palette, Action.SEARCH);
        }
        // The section title is fixed per view.
        String title = switch (view) {
            case BROWSE -> "Global Listings";
            case MINE -> "Your Listings";
            case SELL -> "Create Listing";
        };
        if (nebula) {
            // The section title sits 28 units above the content when compact, since the compact
            // header carries an extra row.
            int titleY = compact ? contentY - 28 : contentY - 14;
            gui.drawString(font, title, contentX, titleY, palette.accent);
            int tw = font.width(title);
            gui.fill(contentX, titleY + 11, contentX + tw, titleY + 12, withAlpha(palette.accent, 40));
        } else if (signatureTheme()) {
            int titleY = compact ? contentY - 28 : contentY - 14;
            gui.drawString(font, title, contentX, titleY, palette.title);
            int tw = font.width(title);
            drawHorizontalGradient(gui, contentX, titleY + 11, Math.max(18, tw), 1, withAlpha(palette.accent, 150), withAlpha(palette.good, 95));
        } else {
            gui.drawString(font, title, contentX, compact ? contentY - 28 : contentY - 14, palette.text);
        }
    }

    private void renderSignatureTitle(GuiGraphics gui, Palette palette, int x, int y) {
        // Only the three cinematic themes have their own title text; every other style shows
        // "StellarGTS".
        String title = switch (style) {
            case STARFOLD_EXCHANGE -> "STARFOLD EXCHANGE";
            case VELVET_CRESCENDO -> "VELVET CRESCENDO";
            case ORBITAL_RELIQUARY -> "ORBITAL RELIQUARY";
            default -> "StellarGTS";
        };
        switch (style) {
            // These styles draw a shadowed title with an accent underline.
            case MONOLITH_SIGNAL, SOLAR_FORGE, CROWN_ATLAS -> {
                gui.drawString(font, title, x, y, palette.title, true);
                gui.fill(x, y + 12, x + font.width(title), y + 13, withAlpha(palette.accent, 130));
            }
            case CELESTIAL_GREENHOUSE, TIDE_CHART, AETHER_LEDGER -> {
                gui.drawString(font, title, x, y, palette.title);
                gui.fill(x, y + 11, x + font.width(title), y + 12, withAlpha(palette.accent, 110));
            }
            // Sunset Arcade and Chroma Bloom blend the title per character from the title colour
            // to the accent.
            case SUNSET_ARCADE, CHROMA_BLOOM -> drawTitansGradientText(gui, title, x, y, palette.title, palette.accent, false);
            case CARBON_TERMINAL -> {
                // The terminal prompt prefix widens the text, so the underline is extended by 12
                // units to cover it.
                gui.drawString(font, "> " + title, x, y, palette.good);
                gui.fill(x, y + 11, x + font.width(title) + 12, y + 12, withAlpha(palette.good, 120));
            }
            case VOID_CASSETTE -> {
                gui.drawString(font, title, x, y, palette.title);
                gui.fill(x, y + 12, x + font.width(title), y + 14, withAlpha(palette.accent, 100));
            }
            case STARFOLD_EXCHANGE -> {
                gui.drawString(font, title, x, y, palette.text, true);
                drawLine(gui, x, y + 12, x + font.width(title), y + 12, withAlpha(palette.accent, 190));
            }
            case VELVET_CRESCENDO -> gui.drawString(font, title, x, y, palette.title, true);
            case ORBITAL_RELIQUARY -> drawTitansGradientText(gui, title, x, y, palette.accent, palette.title, true);
            default -> gui.drawString(font, title, x, y, palette.title);
        }
    }

    private void renderSignatureHeader(GuiGraphics gui, Palette palette) {
        // Cinematic themes use a separate header with their own marquee band and control row.
        if (cinematicTheme()) {
            renderCinematicHeader(gui, palette);
            return;
        }
        int titleX = contentX;
        int titleY = panelY + 16;
        int tabY = compact ? panelY + 32 : panelY + 16;
        int tabX = compact ? contentX : contentX + 92;
        // These mirror the search box rectangle from syncWidgets, so the decorative border at the
        // search box lines up with the real widget.
        int searchX = compact ? contentX : panelX + panelW - 396;
        int searchY = compact ? panelY + 58 : panelY + 18;
        int searchW = compact ? Math.max(120, contentW - 124) : 224;
        // Per-style decoration behind the title
        switch (style) {
            // Monolith Signal adds an accent bar left of the title and animated signal bars after
            // it.
            case MONOLITH_SIGNAL -> {
                gui.fill(titleX - 6, titleY - 7, titleX - 2, titleY + 18, palette.accent);
                drawSignalBars(gui, titleX + 82, titleY - 2, 30, 18, palette.good, (int) animTime);
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(titleX - 4, titleY - 7, titleX + 82, titleY - 4, withAlpha(palette.good, 95));
                for (int x = titleX + 4; x < titleX + 86; x += 12) {
                    gui.fill(x, titleY - 4, x + 1, titleY + 18, withAlpha(palette.good, 55));
                }
            }
            // Sunset Arcade draws a checkered plate with 5-unit cells behind the title.
            case SUNSET_ARCADE -> drawChecker(gui, titleX - 4, titleY - 7, 92, 22, withAlpha(palette.accent, 180), withAlpha(palette.title, 150), 5);
            case SOLAR_FORGE -> {
                drawHorizontalGradient(gui, titleX - 4, titleY + 14, 100, 5, palette.accent, palette.title);
                gui.fill(titleX + 94, titleY - 4, titleX + 112, titleY + 16, withAlpha(palette.accent, 65));
            }
            case TIDE_CHART -> {
                // Tide Chart puts a small grid and a dashed rising line behind the title.
                drawGrid(gui, titleX - 6, titleY - 8, 108, 24, 12, withAlpha(palette.border, 60));
                drawDashedLine(gui, titleX - 2, titleY + 14, titleX + 102, titleY - 2, 6, withAlpha(palette.accent, 120));
            }
            case AETHER_LEDGER -> {
                gui.fill(titleX - 8, titleY - 6, titleX - 5, titleY + 18, palette.accent);
                gui.fill(titleX - 2, titleY + 14, titleX + 98, titleY + 15, withAlpha(palette.border, 90));
            }
            case CARBON_TERMINAL -> {
                gui.fill(titleX - 6, titleY - 6, titleX + 112, titleY + 17, withAlpha(palette.inner, 220));
                border(gui, titleX - 6, titleY - 6, 118, 23, withAlpha(palette.good, 100));
            }
            // Chroma Bloom's underline blends two hues 0.45 apart that turn over time.
            case CHROMA_BLOOM -> drawHorizontalGradient(gui, titleX - 4, titleY + 13, 112, 3, hsbToArgb(animTime / 180.0F, 0.65F, 1.0F, 190), hsbToArgb(animTime / 180.0F + 0.45F, 0.65F, 1.0F, 190));
            case VOID_CASSETTE -> {
                gui.fill(titleX - 6, titleY - 7, titleX + 112, titleY + 20, withAlpha(palette.card, 190));
                // Void Cassette draws two reel rings at the ends of its title plate.
                drawRing(gui, titleX + 8, titleY + 6, 8, 3, withAlpha(palette.accent, 130), withAlpha(palette.inner, 220));
                drawRing(gui, titleX + 96, titleY + 6, 8, 3, withAlpha(palette.title, 120), withAlpha(palette.inner, 220));
            }
            case CROWN_ATLAS -> drawBracket(gui, titleX - 8, titleY - 8, 122, 28, 10, palette.title);
            default -> {
            }
        }
        // The title is drawn after the decoration so it sits on top of it.
        renderSignatureTitle(gui, palette, titleX, titleY);
        drawButton(gui, "Browse", tabX, tabY, 54, 18, view == View.BROWSE, palette, Action.BROWSE);
        drawButton(gui, "Mine", tabX + 58, tabY, 44, 18, view == View.MINE, palette, Action.MINE);
        drawButton(gui, "Sell", tabX + 106, tabY, 42, 18, view == View.SELL, palette, Action.SELL);
        if (view == View.SELL) {
            if (compact) {
                gui.drawString(font, "Price", contentX, panelY + 67, palette.muted);
                gui.drawString(font, "Duration", contentX + 138, panelY + 67, palette.muted);
            } else {
                gui.drawString(font, "Price", panelX + panelW - 282, panelY + 32, palette.muted);
                gui.drawString(font, "Duration", panelX + panelW - 170, panelY + 32, palette.muted);
            }
        } else {
            if (!compact) {
                // The frame around the search box is drawn only in wide mode.
                border(gui, searchX - 3, searchY - 3, searchW + 6, 24, withAlpha(palette.cardBorder, 85));
            }
            int goX = compact ? contentX + contentW - 40 : panelX + panelW - 56;
            int goY = compact ? panelY + 58 : panelY + 18;
            int sortW = compact ? 68 : 94;
            int sortX = Math.max(contentX + 154, goX - sortW - 8);
            // As in the generic header, Sort is drawn only when it clears the tab strip, which
            // ends about 148 units after tabX.
            if (sortX > tabX + 152) {
                drawButton(gui, "Sort: " + sortMode.shortLabel(), sortX, goY, sortW, 18, false, palette, Action.SORT);
            }
            drawButton(gui, "Go", goX, goY, 38, 18, false, palette, Action.SEARCH);
        }
        String section = switch (view) {
            case BROWSE -> "Global Listings";
            case MINE -> "Your Listings";
            case SELL -> "Create Listing";
        };
        // The section title and its decoration vary by style, at the same vertical position as the
        // generic header.
        int sectionY = compact ? contentY - 28 : contentY - 14;
        switch (style) {
            case SUNSET_ARCADE -> drawTitansGradientText(gui, section, contentX, sectionY, palette.title, palette.accent, false);
            case AETHER_LEDGER -> {
                gui.drawString(font, section, contentX, sectionY, palette.title);
                gui.fill(contentX - 6, sectionY - 2, contentX - 3, sectionY + 12, palette.accent);
            }
            // Carbon Terminal shows the section as a lowercase shell prompt.
            case CARBON_TERMINAL -> gui.drawString(font, "$ " + section.toLowerCase(Locale.ROOT), contentX, sectionY, palette.good);
            default -> {
                gui.drawString(font, section, contentX, sectionY, palette.title);
                drawHorizontalGradient(gui, contentX, sectionY + 11, Math.max(18, font.width(section)), 1, withAlpha(palette.accent, 150), withAlpha(palette.good, 95));
            }
        }
    }

    private void renderCinematicHeader(GuiGraphics gui, Palette palette) {
        // Fixed rows for the marquee, tabs, section title and field row; fieldY must match the y
        // set by syncCinematicWidgets.
        int topY = panelY + 12;
        int tabY = compact ? panelY + 39 : panelY + 16;
        int sectionY = contentY - 16;
        int fieldY = panelY + (compact ? 84 : 54);
        String section = switch (view) {
            case BROWSE -> "GLOBAL COLLECTION";
            case MINE -> "YOUR COLLECTION";
            case SELL -> "CONSIGN AN ASSET";
        };
        switch (style) {
            case STARFOLD_EXCHANGE -> {
                // Starfold draws a paper banner with a folded corner and a diamond badge before
                // the title.
                gui.fill(contentX, panelY + 10, contentX + contentW, panelY + 42, 0xFFF3E4C6);
                gui.fill(contentX + 4, panelY + 14, contentX + contentW - 4, panelY + 38, 0xFFFFF8E8);
                drawLine(gui, contentX + contentW - 25, panelY + 14, contentX + contentW - 4, panelY + 35, withAlpha(palette.accent, 155));
                drawDiamond(gui, contentX + 13, panelY + 26, 16, palette.accent);
                renderSignatureTitle(gui, palette, contentX + 28, topY + 5);
            }
            case VELVET_CRESCENDO -> {
                // Velvet draws a dark marquee box with bulbs along its top and bottom edges.
                gui.fill(contentX, panelY + 9, contentX + contentW, panelY + 43, 0xFF10070B);
                border(gui, contentX, panelY + 9, contentW, 34, withAlpha(palette.accent, 175));
                // Marquee bulbs: the top row flickers, the bottom row stays steady
                for (int bulb = contentX + 8; bulb < contentX + contentW - 6; bulb += 18) {
                    drawDisc(gui, bulb, panelY + 12, 1, withAlpha(palette.title, 130 + (int) (Math.sin(animTime * 0.11 + bulb) * 70.0)));
                    drawDisc(gui, bulb, panelY + 40, 1, withAlpha(palette.title, 170));
                }
                int titleW = font.width("VELVET CRESCENDO");
                // The Velvet title is centered using the width of its fixed title string.
                renderSignatureTitle(gui, palette, contentX + (contentW - titleW) / 2, topY + 5);
            }
            case ORBITAL_RELIQUARY -> {
                // Orbital draws a tinted band with a small ring emblem and a pointer line before
                // the title.
                gui.fill(contentX, panelY + 9, contentX + contentW, panelY + 43, withAlpha(palette.header, 238));
                border(gui, contentX, panelY + 9, contentW, 34, withAlpha(palette.cardBorder, 155));
                drawRing(gui, contentX + 20, panelY + 26, 12, 3, withAlpha(palette.accent, 180), palette.header);
                drawDisc(gui, contentX + 20, panelY + 26, 3, palette.title);
                drawLine(gui, contentX + 34, panelY + 26, contentX + 54, panelY + 26, withAlpha(palette.accent, 145));
                renderSignatureTitle(gui, palette, contentX + 60, topY + 5);
            }
            default -> {
            }
        }
        // Tabs align left when compact or in Velvet; otherwise they are right-aligned, since the
        // three tabs and two gaps take 174 of the 176 units reserved.
        int tabX;
        if (compact) {
            tabX = contentX;
        } else if (style == Style.VELVET_CRESCENDO) {
            tabX = contentX + 10;
        } else {
            tabX = contentX + contentW - 176;
        }
        int browseW = compact ? 54 : 62;
        int mineW = compact ? 44 : 52;
        int sellW = compact ? 42 : 50;
        // Velvet renames the tabs in theatre terms; the actions behind them do not change.
        String browseLabel = style == Style.VELVET_CRESCENDO ? "Lots" : "Browse";
        String mineLabel = style == Style.VELVET_CRESCENDO ? "Private" : "Mine";
        String sellLabel = style == Style.VELVET_CRESCENDO ? "Consign" : "Sell";
        drawButton(gui, browseLabel, tabX, tabY, browseW, 20, view == View.BROWSE, palette, Action.BROWSE);
        drawButton(gui, mineLabel, tabX + browseW + 5, tabY, mineW, 20, view == View.MINE, palette, Action.MINE);
        drawButton(gui, sellLabel, tabX + browseW + mineW + 10, tabY, sellW, 20, view == View.SELL, palette, Action.SELL);
        if (view == View.SELL) {
            // These offsets match syncCinematicWidgets, so the labels sit 11 units above the real
            // boxes.
            int priceX = contentX + (compact ? 48 : 190);
            int durationX = priceX + (compact ? 116 : 144);
            int priceW = compact ? 82 : 104;
            int durationW = compact ? 76 : 96;
            drawTrim(gui, style == Style.VELVET_CRESCENDO ? "Reserve" : "Price", priceX, fieldY - 11, priceW, palette.muted);
            drawTrim(gui, style == Style.VELVET_CRESCENDO ? "Run" : "Duration", durationX, fieldY - 11, durationW, palette.muted);
        } else {
            // Go is at the right edge and Sort 7 units left of it; the search box fills the space
            // before them.
            int goW = 42;
            int sortW = compact ? 66 : 92;
            int goX = contentX + contentW - goW;
            int sortX = goX - sortW - 7;
            // A small accent near the start of the search row varies by theme.
            if (style == Style.ORBITAL_RELIQUARY) {
                drawRing(gui, contentX + 106, fieldY + 10, 8, 2, withAlpha(palette.accent, 115), palette.inner);
            } else if (style == Style.STARFOLD_EXCHANGE) {
                drawLine(gui, contentX + 4, fieldY - 4, contentX + 120, fieldY - 4, withAlpha(palette.accent, 105));
            } else {
                gui.fill(contentX + 4, fieldY - 4, contentX + 120, fieldY - 2, withAlpha(palette.title, 110));
            }
            drawButton(gui, "Sort " + sortMode.shortLabel(), sortX, fieldY, sortW, 20, false, palette, Action.SORT);
            drawButton(gui, style == Style.ORBITAL_RELIQUARY ? "Scan" : "Go", goX, fieldY, goW, 20, false, palette, Action.SEARCH);
        }
        int sectionColor = style == Style.STARFOLD_EXCHANGE ? palette.text : palette.title;
        // The section title is drawn with a shadow and then underlined in the theme's own way.
        gui.drawString(font, section, contentX + 4, sectionY, sectionColor, true);
        if (style == Style.STARFOLD_EXCHANGE) {
            // Starfold's underline is a row of 6-unit notches every 12 units, up to 220 units
            // long.
            for (int notch = contentX + 4; notch < contentX + Math.min(contentW - 4, 220); notch += 12) {
                gui.fill(notch, sectionY + 12, notch + 6, sectionY + 13, withAlpha(palette.accent, 120));
            }
        } else if (style == Style.VELVET_CRESCENDO) {
            drawHorizontalGradient(gui, contentX + 4, sectionY + 12, Math.min(260, contentW / 2), 2, palette.accent, withAlpha(palette.title, 30));
        } else {
            drawDashedLine(gui, contentX + 4, sectionY + 12, contentX + Math.min(contentW - 4, 250), sectionY + 12, 6, withAlpha(palette.accent, 145));
        }
    }

    private void renderTitansHeader(GuiGraphics gui, Palette palette) {
        int headerX = panelX + 8;
        int headerY = panelY + 8;
        int headerW = panelW - 16;
        // Titans opens with a chunky header strip holding a gradient title.
        titansPanel(gui, headerX, headerY, headerW, 38, palette.header, false);
        drawTitansGradientText(gui, "STELLARGTS EXCHANGE", headerX + 8, headerY + 10, palette.accent, palette.title, true);
        int tabY = panelY + 52;
        int tabX = contentX + 8;
        // Tabs use fixed widths of 72, 60 and 58 with 14-unit gaps, in a row 52 below the panel
        // top.
        drawButton(gui, "Browse", tabX, tabY, 72, 24, view == View.BROWSE, palette, Action.BROWSE);
        drawButton(gui, "Mine", tabX + 86, tabY, 60, 24, view == View.MINE, palette, Action.MINE);
        drawButton(gui, "Sell", tabX + 160, tabY, 58, 24, view == View.SELL, palette, Action.SELL);
        if (view == View.SELL) {
            int labelY = panelY + 80;
            int priceX = contentX + 8;
            // The same width formula as syncTitansWidgets, so the Duration label sits right over
            // its box.
            int durationX = priceX + Math.min(112, Math.max(78, contentW / 4)) + 24;
            gui.drawString(font, "Price", priceX, labelY, palette.muted);
            gui.drawString(font, "Duration", durationX, labelY, palette.muted);
        } else {
            int btnW = compact ? 38 : 44;
            int refreshW = 24;
            int sortW = compact ? 68 : 98;
            int searchX = contentX + 8;
            int searchY = panelY + 82;
            // The same search width as syncTitansWidgets; the R, Sort and Go buttons then follow
            // the box with 6-unit gaps.
            int searchW = Math.max(120, contentW - btnW - refreshW - sortW - 36);
            // R re-requests the current page through the REFRESH action.
            drawButton(gui, "R", searchX + searchW + 6, searchY, refreshW, 20, false, palette, Action.REFRESH);
            drawButton(gui, "Sort: " + sortMode.shortLabel(), searchX + searchW + refreshW + 12, searchY, sortW, 20, false, palette, Action.SORT);
            drawButton(gui, "Go", searchX + searchW + refreshW + sortW + 18, searchY, btnW, 20, false, palette, Action.SEARCH);
        }
        String section = switch (view) {
            case BROWSE -> "Global Listings";
            case MINE -> "Your Listings";
            case SELL -> "Create Listing";
        };
        // The section title and a one-line hint sit just above the content area.
        drawTitansGradientText(gui, section, contentX + 2, contentY - 20, palette.title, palette.accent, true);
        gui.drawString(font, view == View.SELL ? "Choose an asset, set price and duration" : "Browse, inspect and trade live listings", contentX + 2, contentY - 8, palette.muted);
    }

    private void renderListings(GuiGraphics gui, Palette palette) {
        // Titans and the themed grids cover every non-classic style, so each of them returns from
        // one of these two calls.
        if (style == Style.TITANS) {
            renderTitansListingGrid(gui, palette);
            return;
        }
        if (usesThemedGrid()) {
            renderThemedListingGrid(gui, palette);
            return;
        }
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        int cardH = compact ? 64 : 74;
        int gap = 6;
        List<ListingSummary> listings = sortedListings();
        int contentHeight = Math.max(0, listings.size() * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - h);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (listings.isEmpty()) {
            renderEmpty(gui, palette, "No listings found");
            return;
        }
        enableScissorScaled(gui, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            ListingSummary summary = listings.get(i);
            int yy = y + i * (cardH + gap) - listScroll;
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            renderListingCard(gui, palette, summary, x, yy, w - (listScrollMax > 0 ? 10 : 0), cardH, i);
            listingCards.add(new CardRegion(x, yy, w - (listScrollMax > 0 ? 10 : 0), cardH, summary));
        }
        gui.disableScissor();
        drawThemedScrollbar(gui, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansListingGrid(GuiGraphics gui, Palette palette) {
        // Titans grid: one or two columns of fixed-height tiles with a shared scroll offset.
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        // Two columns from a list width of 520 up, otherwise one.
        int columns = titansGridColumns(w);
        int gap = 10;
        int scrollW = 8;
        List<ListingSummary> listings = sortedListings();
        // A lane for the scrollbar is kept only when there are more listings than two full rows
        // would hold.
        int gridW = w - (listings.size() > columns * 2 ? scrollW + 6 : 0);
        // Example: w 832, two columns, a scrollbar lane and gap 10 give (818 - 10) / 2 = 404 per
        // card; the floor is 150.
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        int cardH = compact ? 118 : 132;
        // Example: 5 listings in 2 columns need 3 rows, so contentHeight is 3 * 142 - 10 = 416
        // with 132-high cards.
        int rows = (int) Math.ceil(listings.size() / (double) columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - h);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        // The scroll range is computed before the empty check, so an empty page still resets it to
        // 0.
        if (listings.isEmpty()) {
            renderEmpty(gui, palette, "No listings found");
            return;
        }
        enableScissorScaled(gui, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            // Listings fill row by row: index 3 in a two-column grid lands on row 1, column 1.
            int row = i / columns;
            int col = i % columns;
            int xx = x + col * (cardW + gap);
            int yy = y + row * (cardH + gap) - listScroll;
            // Only tiles wholly outside the viewport are skipped; the scissor clips partial ones.
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            ListingSummary summary = listings.get(i);
            renderTitansListingTile(gui, palette, summary, xx, yy, cardW, cardH, i);
            // The tile's full rectangle becomes clickable.
            listingCards.add(new CardRegion(xx, yy, cardW, cardH, summary));
        }
        gui.disableScissor();
        drawTitansScrollbar(gui, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderThemedListingGrid(GuiGraphics gui, Palette palette) {
        // Themed grid used by Astral, Nebula, Retro and every signature theme; columns, gap and
        // card height come from per-theme tables when a signature theme is active.
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        int columns = signatureTheme() ? signatureGridColumns(w) : themedGridColumns(w);
        int gap = signatureTheme() ? signatureGap() : compact ? 6 : 8;
        int scrollW = 8;
        List<ListingSummary> listings = sortedListings();
        int gridW = w - (listings.size() > columns * 2 ? scrollW + 6 : 0);
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        // Signature themes take their heights from signatureListingCardHeight; the rest use 150.
        int cardH = signatureTheme() ? signatureListingCardHeight() : compact ? 150 : 150;
        int rows = (int) Math.ceil(listings.size() / (double) columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - h);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (listings.isEmpty()) {
            renderEmpty(gui, palette, "No listings found");
            return;
        }
        enableScissorScaled(gui, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int xx = x + col * (cardW + gap);
            int yy = y + row * (cardH + gap) - listScroll;
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            ListingSummary summary = listings.get(i);
            renderThemedListingTile(gui, palette, summary, xx, yy, cardW, cardH, i);
            listingCards.add(new CardRegion(xx, yy, cardW, cardH, summary));
        }
        gui.disableScissor();
        drawThemedScrollbar(gui, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansListingTile(
            GuiGraphics gui,
            Palette palette,
            ListingSummary summary,
            int x,
            int y,
            int w,
            int h,
            int index
    ) {
        // Tiles alternate between the header and card colours by index.
        int base = index % 2 == 0 ? palette.header : palette.card;
        titansPanel(gui, x, y, w, h, base, true);
        // A thin top gradient and a 4-unit left bar use the owner colour on the player's own
        // listings.
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2, summary.owner() ? palette.owner : palette.accent, withAlpha(palette.title, 180));
        gui.fill(x, y, x + 4, y + h, summary.owner() ? palette.owner : palette.accent);

        // A 30-unit icon well with the item centered in it.
        gui.fill(x + 6, y + 8, x + 36, y + 38, withAlpha(palette.inner, 120));
        border(gui, x + 6, y + 8, 30, 30, withAlpha(palette.border, 180));
        gui.renderItem(summary.icon(), x + 13, y + 15);

        // Card tiles parse the shorter card details, falling back to the full details when those
        // are blank.
        Map<String, String> details = detailMap(cardDetails(summary));
        int textX = x + 44;
        // Example: w 404 gives a price box of min(92, max(64, 101)) = 92, and the text column
        // takes the rest minus the icon area.
        int priceW = Math.min(92, Math.max(64, w / 4));
        int textW = Math.max(70, w - 54 - priceW);
        drawTrim(gui, summary.title(), textX, y + 12, textW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gui, prettyType(summary.type()) + " | " + summary.seller(), textX, y + 27, textW, palette.text);

        int priceX = x + w - priceW - 10;
        gui.fill(priceX, y + 10, priceX + priceW, y + 30, withAlpha(palette.inner, 180));
        border(gui, priceX, y + 10, priceW, 20, withAlpha(palette.border, 160));
        drawTrim(gui, "$" + Math.round(summary.price()), priceX + 7, y + 16, priceW - 14, palette.accent);

        // Eggs, items and Pokemon each get their own chip row and three detail lines; the first
        // two branches return early.
        if (isEggDetails(details)) {
            int chipY = y + 48;
            // Chip widths are quarters and fifths of the tile with minimums, and each x adds the
            // widths before it plus small gaps.
            drawTitansChip(gui, palette, "Species " + detailValue(details, "Species", "-"), x + 12, chipY, Math.max(66, w / 4));
            drawTitansChip(gui, palette, "Dex " + detailValue(details, "Dex", "-"), x + 18 + Math.max(66, w / 4), chipY, Math.max(54, w / 5));
            drawTitansChip(gui, palette, "Gen " + detailValue(details, "Generation", "-"), x + 28 + Math.max(66, w / 4) + Math.max(54, w / 5), chipY, Math.max(50, w / 5));

            int detailY = y + 72;
            drawTrim(gui, "Form: " + detailValue(details, "Form", "-") + " | Egg: " + detailValue(details, "Egg", "Yes"), x + 12, detailY, w - 24, palette.muted);
            drawTrim(gui, "Steps: " + detailValue(details, "Egg Steps", "-") + " | Cycles: " + detailValue(details, "Egg Cycles", "-"), x + 12, detailY + 13, w - 24, palette.soft);
            drawTrim(gui, "Groups: " + detailValue(details, "Egg Groups", "-") + " | " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
            // "View details" is only a hint; the whole tile is the click target.
            drawTrim(gui, "View details", x + w - 84, y + h - 17, 76, palette.good);
            return;
        }

        if (isItemListing(summary)) {
            int chipY = y + 48;
            // itemChip prefixes a short label: Count, Rarity and the max stack size shown as
            // Stack.
            drawTitansChip(gui, palette, itemChip(details, "Count", "Count", "-"), x + 12, chipY, Math.max(54, w / 5));
            drawTitansChip(gui, palette, itemChip(details, "Rarity", "Rarity", "-"), x + 18 + Math.max(54, w / 5), chipY, Math.max(70, w / 4));
            drawTitansChip(gui, palette, itemChip(details, "Stack", "Max Stack Size", "-"), x + 28 + Math.max(54, w / 5) + Math.max(70, w / 4), chipY, Math.max(58, w / 5));

            int detailY = y + 72;
            drawTrim(gui, itemSecondaryLine(details), x + 12, detailY, w - 24, palette.muted);
            drawTrim(gui, itemTertiaryLine(details), x + 12, detailY + 13, w - 24, palette.soft);
            drawTrim(gui, "Left " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
            drawTrim(gui, "View details", x + w - 84, y + h - 17, 76, palette.good);
            return;
        }

        int chipY = y + 48;
        // Pokemon chips show level, types (falling back to the pretty type) and nature.
        drawTitansChip(gui, palette, "Lv " + detailValue(details, "Level", "-"), x + 12, chipY, Math.max(46, w / 5));
        drawTitansChip(gui, palette, detailValue(details, "Types", prettyType(summary.type())), x + 18 + Math.max(46, w / 5), chipY, Math.max(66, w / 4));
        drawTitansChip(gui, palette, detailValue(details, "Nature", "-"), x + 28 + Math.max(46, w / 5) + Math.max(66, w / 4), chipY, Math.max(58, w / 5));

        int detailY = y + 72;
        // Form falls back to Form Name when the Form key is missing.
        drawTrim(gui, "Form: " + detailValue(details, "Form", detailValue(details, "Form Name", "-")), x + 12, detailY, w - 24, palette.muted);
        // The trait line shows the aura in place of the ability when the listing has one.
        drawTrim(gui, titansTraitLine(details), x + 12, detailY + 13, w - 24, palette.soft);
        drawTrim(gui, "IV " + detailValue(details, "IV Total", "-") + " | EV " + detailValue(details, "EV Total", "-") + " | " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
        drawTrim(gui, "View details", x + w - 84, y + h - 17, 76, palette.good);
    }

    private void renderThemedListingTile(
            GuiGraphics gui,
            Palette palette,
            ListingSummary summary,
            int x,
            int y,
            int w,
            int h,
            int index
    ) {
        // Signature themes draw their own tile layout, with the entrance animation applied.
        if (signatureTheme()) {
            renderSignatureListingTile(gui, palette, summary, x, y, w, h, index);
            return;
        }
        boolean nebula = style == Style.NEBULA;
        boolean retro = style == Style.RETRO;
        // Owner listings use the owner colour as the tile accent.
        int accent = summary.owner() ? palette.owner : palette.accent;

        if (signatureTheme()) {
            renderSignatureCardBase(gui, palette, x, y, w, h, index, accent);
        } else if (nebula) {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 150));
            drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2, 0xFFB069FF, 0xFF00E5FF);
            drawVerticalGradient(gui, x, y, 4, h, accent, palette.title);
            border(gui, x, y, w, h, withAlpha(palette.border, 115));
        } else if (retro) {
            gui.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xAA172211);
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + 3, 0x55FFFFFF);
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, palette.cardBorder);
        } else {
            // Astral, the remaining style here, gets a flat tile with a gradient top strip and a
            // left accent bar.
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 3, withAlpha(accent, 190), withAlpha(palette.title, 130));
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, palette.cardBorder);
        }

        // A 32-unit icon well with the 16-unit item centered (offset 8).
        gui.fill(x + 10, y + 12, x + 42, y + 44, withAlpha(palette.inner, 150));
        border(gui, x + 10, y + 12, 32, 32, withAlpha(palette.border, 150));
        gui.renderItem(summary.icon(), x + 18, y + 20);

        Map<String, String> details = detailMap(cardDetails(summary));
        // The price box is a quarter of the tile, clamped to 70..94; the time left sits below it.
        int priceW = Math.min(94, Math.max(70, w / 4));
        int textX = x + 52;
        int textW = Math.max(72, w - priceW - 66);
        int priceX = x + w - priceW - 10;

        drawTrim(gui, summary.title(), textX, y + 12, textW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), textX, y + 28, textW, palette.text);

        gui.fill(priceX, y + 12, priceX + priceW, y + 32, withAlpha(palette.inner, nebula ? 190 : 150));
        border(gui, priceX, y + 12, priceW, 20, withAlpha(palette.border, 150));
        drawTrim(gui, "$" + Math.round(summary.price()), priceX + 7, y + 18, priceW - 14, palette.accent);
        drawTrim(gui, time(summary.secondsLeft()), priceX + 7, y + 38, priceW - 14, palette.muted);

        // Eggs fill three rows of three chips covering species, dex, generation, form, egg flag,
        // steps, cycles, groups and time left.
        if (isEggDetails(details)) {
            int chipY = y + 58;
            int chipGap = 8;
            // Example: w 404 gives (404 - 24 - 16) / 3 = 121 per chip, with 8-unit gaps and a 42
            // floor.
            int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
            drawMiniChip(gui, palette, "Species " + detailValue(details, "Species", "-"), x + 12, chipY, chipW);
            drawMiniChip(gui, palette, "Dex " + detailValue(details, "Dex", "-"), x + 12 + chipW + chipGap, chipY, chipW);
            drawMiniChip(gui, palette, "Gen " + detailValue(details, "Generation", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

            int row2 = chipY + 22;
            drawMiniChip(gui, palette, "Form " + detailValue(details, "Form", "-"), x + 12, row2, chipW);
            drawMiniChip(gui, palette, "Egg " + detailValue(details, "Egg", "Yes"), x + 12 + chipW + chipGap, row2, chipW);
            drawMiniChip(gui, palette, "Steps " + detailValue(details, "Egg Steps", "-"), x + 12 + (chipW + chipGap) * 2, row2, chipW);

            int row3 = row2 + 22;
            drawMiniChip(gui, palette, "Cycles " + detailValue(details, "Egg Cycles", "-"), x + 12, row3, chipW);
            drawMiniChip(gui, palette, "Groups " + detailValue(details, "Egg Groups", "-"), x + 12 + chipW + chipGap, row3, chipW);
            drawMiniChip(gui, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
            drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, palette.good);
            return;
        }

        if (isItemListing(summary)) {
            int chipY = y + 58;
            int chipGap = 8;
            int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
            drawMiniChip(gui, palette, itemChip(details, "Count", "Count", "-"), x + 12, chipY, chipW);
            drawMiniChip(gui, palette, itemChip(details, "Rarity", "Rarity", "-"), x + 12 + chipW + chipGap, chipY, chipW);
            drawMiniChip(gui, palette, itemChip(details, "Stack", "Max Stack Size", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

            int row2 = chipY + 22;
            // The item ID chip spans two chip widths plus their gap, as IDs tend to be long.
            drawMiniChip(gui, palette, itemChip(details, "ID", "Item ID", "-"), x + 12, row2, chipW * 2 + chipGap);
            drawMiniChip(gui, palette, itemChip(details, "Custom", "Custom Name", "-"), x + 12 + (chipW + chipGap) * 2, row2, chipW);

            int row3 = row2 + 22;
            drawMiniChip(gui, palette, itemTertiaryLine(details), x + 12, row3, chipW * 2 + chipGap);
            drawMiniChip(gui, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
            drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, palette.good);
            return;
        }

        // Pokemon rows cover level, types, nature, then form, palette, ability or aura, then IV
        // and EV totals with time left.
        int chipY = y + 58;
        int chipGap = 8;
        int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
        drawMiniChip(gui, palette, "Lv " + detailValue(details, "Level", "-"), x + 12, chipY, chipW);
        drawMiniChip(gui, palette, detailValue(details, "Types", prettyType(summary.type())), x + 12 + chipW + chipGap, chipY, chipW);
        drawMiniChip(gui, palette, detailValue(details, "Nature", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

        int row2 = chipY + 22;
        drawMiniChip(gui, palette, "Form " + detailValue(details, "Form", detailValue(details, "Form Name", "-")), x + 12, row2, chipW);
        drawMiniChip(gui, palette, "Palette " + detailValue(details, "Palette", "-"), x + 12 + chipW + chipGap, row2, chipW);
        drawMiniChip(gui, palette, themedAbilityOrAura(details), x + 12 + (chipW + chipGap) * 2, row2, chipW);

        int row3 = row2 + 22;
        drawMiniChip(gui, palette, "IV " + detailValue(details, "IV Total", "-"), x + 12, row3, chipW);
        drawMiniChip(gui, palette, "EV " + detailValue(details, "EV Total", "-"), x + 12 + chipW + chipGap, row3, chipW);
        drawMiniChip(gui, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
        drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, palette.good);
    }

    private void renderListingCard(GuiGraphics gui, Palette palette, ListingSummary summary, int x, int y, int w, int h, int index) {
        boolean nebula = style == Style.NEBULA;
        boolean titans = style == Style.TITANS;
        int lineH = compact ? 14 : 16;
        int textTop = compact ? 10 : 14;

        if (nebula) {
            // Subtle card fill with gradient-like accent strip
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 140));
            // Top highlight
            gui.fill(x + 3, y + 1, x + w - 3, y + 2, withAlpha(0xFFFFFFFF, 12));
            // Left accent strip (purple to cyan gradient)
            drawVerticalGradient(gui, x, y, 3, h, 0xFFB069FF, 0xFF00E5FF);
            border(gui, x, y, w, h, summary.owner() ? palette.owner : withAlpha(palette.border, 100));

            // Item icon with subtle glow
            int iconX = x + 14;
            int iconY = y + (h - 16) / 2;
            gui.fill(iconX - 3, iconY - 3, iconX + 19, iconY + 19, withAlpha(palette.accent, 18));
            gui.renderItem(summary.icon(), iconX, iconY);
        } else if (titans) {
            titansPanel(gui, x, y, w, h, index % 2 == 0 ? palette.header : palette.card, true);
            gui.fill(x, y, x + 4, y + h, summary.owner() ? palette.owner : palette.accent);
            gui.renderItem(summary.icon(), x + 12, y + (h - 16) / 2);
        } else {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            border(gui, x, y, w, h, summary.owner() ? palette.owner : palette.cardBorder);
            gui.fill(x, y, x + 4, y + h, summary.owner() ? palette.owner : palette.accent);
            gui.renderItem(summary.icon(), x + 14, y + (h - 16) / 2);
        }

        int rightW = compact ? 90 : 116;
        int leftX = x + (nebula ? 42 : titans ? 38 : 40);
        int leftW = Math.max(80, w - rightW - (nebula ? 52 : titans ? 52 : 52));
        int rightX = x + w - rightW;

        if (titans) {
            rightW = compact ? 94 : 128;
            leftX = x + 48;
            leftW = Math.max(80, w - rightW - 64);
            rightX = x + w - rightW;
            int rowTop = y + (compact ? 10 : 12);
            drawTrim(gui, summary.title(), leftX, rowTop, leftW, summary.owner() ? palette.owner : palette.good);
            drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), leftX, rowTop + 17, leftW, palette.text);
            drawTrim(gui, compactListingDetails(summary), leftX, rowTop + 34, leftW, palette.muted);
            drawTrim(gui, "ID: " + shortId(summary.id()), leftX, rowTop + 51, leftW, palette.soft);

            drawTrim(gui, "$" + Math.round(summary.price()), rightX, rowTop, rightW - 10, palette.accent);
            drawTrim(gui, time(summary.secondsLeft()), rightX, rowTop + 17, rightW - 10, palette.text);
            drawTrim(gui, "View details", rightX, rowTop + 34, rightW - 10, palette.good);
            return;
        }

        drawTrim(gui, summary.title(), leftX, y + textTop, leftW, summary.owner() ? palette.owner : palette.text);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), leftX, y + textTop + lineH, leftW, palette.muted);
        drawTrim(gui, compactListingDetails(summary), leftX, y + textTop + lineH * 2, leftW, palette.soft);

        if (nebula) {
            // Price with a subtle pill background
            String priceStr = "$" + Math.round(summary.price());
            int priceW = Math.min(rightW - 10, this.font.width(priceStr) + 14);
            gui.fill(rightX, y + textTop - 1, rightX + priceW, y + textTop + 11, withAlpha(palette.accent, 25));
            border(gui, rightX, y + textTop - 1, priceW, 12, withAlpha(palette.accent, 70));
            drawTrim(gui, priceStr, rightX + 6, y + textTop + 1, priceW - 12, palette.accent);
            drawTrim(gui, time(summary.secondsLeft()), rightX, y + textTop + lineH, rightW - 10, palette.muted);
            drawTrim(gui, "View >", rightX, y + textTop + lineH * 2, rightW - 10, palette.good);
        } else {
            drawTrim(gui, "$" + Math.round(summary.price()), rightX, y + textTop, rightW - 10, palette.accent);
            drawTrim(gui, time(summary.secondsLeft()), rightX, y + textTop + lineH, rightW - 10, palette.muted);
            drawTrim(gui, "View", rightX, y + textTop + lineH * 2, rightW - 10, palette.good);
        }
    }

    private void renderSell(GuiGraphics gui, Palette palette) {
        if (style == Style.TITANS) {
            renderTitansSellGrid(gui, palette);
            return;
        }
        if (usesThemedGrid()) {
            renderThemedSellGrid(gui, palette);
            return;
        }
        int areaX = listViewportX();
        int areaY = listViewportY();
        int areaW = listViewportW();
        int areaH = listViewportH();
        int cardH = compact ? 64 : 72;
        int gap = 6;
        int contentHeight = Math.max(0, payload.sellOptions().size() * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (payload.sellOptions().isEmpty()) {
            renderEmpty(gui, palette, "No sellable entries");
            return;
        }

        enableScissorScaled(gui, areaX, areaY, areaX + areaW, areaY + areaH);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            SellOptionSummary option = payload.sellOptions().get(i);
            int y = areaY + i * (cardH + gap) - listScroll;
            if (y + cardH < areaY || y > areaY + areaH) continue;

            renderSellCard(gui, palette, option, areaX, y, areaW - (listScrollMax > 0 ? 10 : 0), cardH, i);
            sellCards.add(new SellRegion(areaX, y, areaW - (listScrollMax > 0 ? 10 : 0), cardH, option));
        }
        gui.disableScissor();
        drawThemedScrollbar(gui, palette, areaX + areaW - 6, areaY, areaH, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansSellGrid(GuiGraphics gui, Palette palette) {
        // Titans sell grid: the same column, lane and row math as the Titans listing grid, with
        // slightly shorter tiles.
        int areaX = listViewportX();
        int areaY = listViewportY();
        int areaW = listViewportW();
        int areaH = listViewportH();
        int columns = titansGridColumns(areaW);
        int gap = 10;
        int scrollW = 8;
        // The scrollbar lane is kept only when there are more options than two full rows hold.
        int gridW = areaW - (payload.sellOptions().size() > columns * 2 ? scrollW + 6 : 0);
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        int cardH = compact ? 112 : 126;
        // The double cast makes the division real so ceil rounds a partial row up: 3 options in 2
        // columns give 2 rows.
        int rows = (int) Math.ceil((double) payload.sellOptions().size() / columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (payload.sellOptions().isEmpty()) {
            renderEmpty(gui, palette, "No sellable entries");
            return;
        }

        enableScissorScaled(gui, areaX, areaY, areaX + areaW, areaY + areaH);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int x = areaX + col * (cardW + gap);
            int y = areaY + row * (cardH + gap) - listScroll;
            if (y + cardH < areaY || y > areaY + areaH) continue;

            SellOptionSummary option = payload.sellOptions().get(i);
            renderTitansSellTile(gui, palette, option, x, y, cardW, cardH, i);
            // Each visible tile becomes a SellRegion; mouseClicked checks sellable before opening
            // the modal.
            sellCards.add(new SellRegion(x, y, cardW, cardH, option));
        }
        gui.disableScissor();
        drawTitansScrollbar(gui, palette, areaX + areaW - 6, areaY, areaH, contentHeight, listScroll, listScrollMax);
    }

    private void renderThemedSellGrid(GuiGraphics gui, Palette palette) {
        // Themed sell grid: the same per-theme columns and gaps as the listing grid, with heights
        // from signatureSellCardHeight.
        int areaX = listViewportX();
        int areaY = listViewportY();
        int areaW = listViewportW();
        int areaH = listViewportH();
        int columns = signatureTheme() ? signatureGridColumns(areaW) : themedGridColumns(areaW);
        int gap = signatureTheme() ? signatureGap() : (compact ? 6 : 8);
        int scrollW = 8;
        int gridW = areaW - (payload.sellOptions().size() > columns * 2 ? scrollW + 6 : 0);
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        // Non-signature sell tiles are 146 high, or 138 when compact.
        int cardH = signatureTheme() ? signatureSellCardHeight() : (compact ? 138 : 146);
        int rows = (int) Math.ceil((double) payload.sellOptions().size() / columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (payload.sellOptions().isEmpty()) {
            renderEmpty(gui, palette, "No sellable entries");
            return;
        }

        enableScissorScaled(gui, areaX, areaY, areaX + areaW, areaY + areaH);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int x = areaX + col * (cardW + gap);
            int y = areaY + row * (cardH + gap) - listScroll;
            if (y + cardH < areaY || y > areaY + areaH) continue;

            SellOptionSummary option = payload.sellOptions().get(i);
            renderThemedSellTile(gui, palette, option, x, y, cardW, cardH, i);
            sellCards.add(new SellRegion(x, y, cardW, cardH, option));
        }
        gui.disableScissor();
        drawThemedScrollbar(gui, palette, areaX + areaW - 6, areaY, areaH, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansSellTile(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        titansPanel(gui, x, y, w, h, index % 2 == 0 ? palette.header : palette.card, true);
        // Sellable tiles take green accents and locked ones the disabled colour, so locked entries
        // stand out at a glance.
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2, option.sellable() ? palette.good : palette.disabled, option.sellable() ? palette.accent : palette.disabled);
        gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);

        gui.fill(x + 8, y + 10, x + 38, y + 40, withAlpha(palette.inner, 120));
        border(gui, x + 8, y + 10, 30, 30, withAlpha(palette.border, 180));
        gui.renderItem(option.icon(), x + 15, y + 17);

        Map<String, String> details = detailMap(cardDetails(option));
        int textX = x + 48;
        int textW = Math.max(90, w - 62);
        // The source line names the party slot, the crate balance or the main hand, depending on
        // kind.
        String source = sellSource(option);
        drawTrim(gui, option.title(), textX, y + 13, textW, option.sellable() ? palette.good : palette.disabled);
        drawTrim(gui, source, textX, y + 29, textW, palette.text);

        int infoY = y + 54;
        // Sellable options show two detail lines by type; locked ones show the server's reason and
        // a Locked tag.
        if (option.sellable()) {
            if (isEggDetails(details)) {
                drawTrim(gui, eggDetailLine(details), x + 14, infoY, w - 28, palette.muted);
                // Eggs list steps, cycles and groups on the second line.
                drawTrim(gui, "Egg Steps: " + detailValue(details, "Egg Steps", "-") + " | Egg Cycles: " + detailValue(details, "Egg Cycles", "-") + " | Egg Groups: " + detailValue(details, "Egg Groups", "-"), x + 14, infoY + 14, w - 28, palette.soft);
            } else if (isItemOption(option)) {
                drawTrim(gui, itemPrimaryLine(details), x + 14, infoY, w - 28, palette.muted);
                drawTrim(gui, itemSecondaryLine(details), x + 14, infoY + 14, w - 28, palette.soft);
            } else {
                // Pokemon use the Summary detail when there is one, otherwise the compact sell
                // details.
                drawTrim(gui, detailValue(details, "Summary", compactSellDetails(option)), x + 14, infoY, w - 28, palette.muted);
                drawTrim(gui, titansTraitLine(details), x + 14, infoY + 14, w - 28, palette.soft);
            }
            drawTrim(gui, "Click to create listing", x + w - 118, y + h - 17, 110, palette.good);
        } else {
            drawTrim(gui, option.reason(), x + 14, infoY, w - 28, palette.danger);
            drawTrim(gui, "Locked", x + w - 54, y + h - 17, 46, palette.disabled);
        }
    }

    private void renderThemedSellTile(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        // Signature themes use their own sell tile layout with the entrance animation.
        if (signatureTheme()) {
            renderSignatureSellTile(gui, palette, option, x, y, w, h, index);
            return;
        }
        boolean nebula = style == Style.NEBULA;
        boolean retro = style == Style.RETRO;
        // Sellable options take the good colour as accent, locked ones the disabled colour.
        int accent = option.sellable() ? palette.good : palette.disabled;

        if (signatureTheme()) {
            renderSignatureCardBase(gui, palette, x, y, w, h, index, accent);
        } else if (nebula) {
            // Subtle card fill with gradient-like accent strip
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            // Nebula sell tiles mirror the listing tiles but use a green-to-cyan strip for
            // sellable entries.
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 150));
            // Top gradient accent
            drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2,
                    option.sellable() ? 0xFF00FFAA : palette.disabled,
                    option.sellable() ? 0xFF00E5FF : palette.disabled);
            // Left accent strip gradient
            drawVerticalGradient(gui, x, y, 4, h, accent, palette.title);
            border(gui, x, y, w, h, withAlpha(palette.border, 115));
        } else if (retro) {
            // Retro sell tiles have the same shadow and highlight as listing tiles, with a
            // disabled border when locked.
            gui.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xAA172211);
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + 3, 0x55FFFFFF);
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, option.sellable() ? palette.cardBorder : palette.disabled);
        } else {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 3, withAlpha(accent, 180), withAlpha(palette.title, 120));
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, option.sellable() ? palette.cardBorder : palette.disabled);
        }

        // Item icon with subtle inner glow
        gui.fill(x + 10, y + 12, x + 42, y + 44, withAlpha(palette.inner, 150));
        // The icon well is the same 32-unit box as on listing tiles.
        border(gui, x + 10, y + 12, 32, 32, withAlpha(palette.border, 150));
        gui.renderItem(option.icon(), x + 18, y + 20);

        Map<String, String> details = detailMap(cardDetails(option));
        int textX = x + 52;
        int textW = Math.max(78, w - 66);
        String source = sellSource(option);
        drawTrim(gui, option.title(), textX, y + 12, textW, option.sellable() ? palette.good : palette.disabled);
        drawTrim(gui, source, textX, y + 28, textW, palette.text);

        int infoY = y + 54;
        if (option.sellable()) {
            // Sellable tiles show one wide summary chip and then three narrow chips chosen by
            // type.
            int chipGap = 8;
            int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
            if (isEggDetails(details)) {
                drawMiniChip(gui, palette, eggDetailLine(details), x + 12, infoY, w - 24);
                drawMiniChip(gui, palette, "Form " + detailValue(details, "Form", "-"), x + 12, infoY + 22, chipW);
                drawMiniChip(gui, palette, "Egg " + detailValue(details, "Egg", "Yes"), x + 12 + chipW + chipGap, infoY + 22, chipW);
                drawMiniChip(gui, palette, "Steps " + detailValue(details, "Egg Steps", "-"), x + 12 + (chipW + chipGap) * 2, infoY + 22, chipW);
            } else if (isItemOption(option)) {
                drawMiniChip(gui, palette, itemPrimaryLine(details), x + 12, infoY, w - 24);
                drawMiniChip(gui, palette, itemChip(details, "Count", "Count", "-"), x + 12, infoY + 22, chipW);
                drawMiniChip(gui, palette, itemChip(details, "Rarity", "Rarity", "-"), x + 12 + chipW + chipGap, infoY + 22, chipW);
                drawMiniChip(gui, palette, itemChip(details, "ID", "Item ID", "-"), x + 12 + (chipW + chipGap) * 2, infoY + 22, chipW);
            } else {
                drawMiniChip(gui, palette, detailValue(details, "Summary", compactSellDetails(option)), x + 12, infoY, w - 24);
                drawMiniChip(gui, palette, "Form " + detailValue(details, "Form", "-"), x + 12, infoY + 22, chipW);
                drawMiniChip(gui, palette, "Palette " + detailValue(details, "Palette", "-"), x + 12 + chipW + chipGap, infoY + 22, chipW);
                drawMiniChip(gui, palette, themedAbilityOrAura(details), x + 12 + (chipW + chipGap) * 2, infoY + 22, chipW);
            }
            // A hint only; the whole tile is the click target.
            drawTrim(gui, "Click to review listing", x + w - 124, y + h - 17, 116, palette.good);
        } else {
            // Locked tiles show the reason in the danger colour.
            drawTrim(gui, option.reason(), x + 12, infoY, w - 24, palette.danger);
            drawTrim(gui, "Locked", x + w - 54, y + h - 17, 46, palette.disabled);
        }
    }

    private void renderSellCard(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        boolean nebula = this.style == Style.NEBULA;
        boolean titans = this.style == Style.TITANS;

        int lineH = this.compact ? 14 : 16;
        int textTop = this.compact ? 10 : 12;

        if (nebula) {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 140));
            gui.fill(x + 3, y + 1, x + w - 3, y + 2, withAlpha(0xFFFFFFFF, 12));
            int stripTop = option.sellable() ? 0xFF00FFAA : 0xFF4A3D6B;
            int stripBot = option.sellable() ? 0xFF00E5FF : 0xFF4A3D6B;
            drawVerticalGradient(gui, x, y, 3, h, stripTop, stripBot);
            border(gui, x, y, w, h, option.sellable() ? withAlpha(palette.border, 100) : palette.disabled);
            int iconX = x + 14;
            int iconY = y + (h - 16) / 2;
            if (option.sellable()) {
                gui.fill(iconX - 3, iconY - 3, iconX + 19, iconY + 19, withAlpha(palette.good, 15));
            }
            gui.renderItem(option.icon(), iconX, iconY);
        } else if (titans) {
            titansPanel(gui, x, y, w, h, index % 2 == 0 ? palette.header : palette.card, true);
            gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);
            gui.renderItem(option.icon(), x + 12, y + (h - 16) / 2);
        } else {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            border(gui, x, y, w, h, option.sellable() ? palette.cardBorder : palette.disabled);
            gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);
            gui.renderItem(option.icon(), x + 14, y + (h - 16) / 2);
        }

        int rightW = 90;
        int leftX = x + (nebula ? 42 : titans ? 38 : 40);
        int leftW = Math.max(80, w - rightW - 52);
        String source = sellSource(option);

        if (titans) {
            rightW = this.compact ? 92 : 118;
            leftX = x + 48;
            leftW = Math.max(80, w - rightW - 64);
            int rowTop = y + (this.compact ? 10 : 12);
            drawTrim(gui, option.title(), leftX, rowTop, leftW, option.sellable() ? palette.good : palette.disabled);
            drawTrim(gui, source, leftX, rowTop + 17, leftW, palette.text);
            drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), leftX, rowTop + 34, leftW,
                    option.sellable() ? palette.muted : palette.danger);
            drawTrim(gui, option.sellable() ? "Click to create listing" : "Locked", x + w - rightW, rowTop + 17, rightW - 10,
                    option.sellable() ? palette.good : palette.disabled);
            return;
        }

        drawTrim(gui, option.title(), leftX, y + textTop, leftW, option.sellable() ? palette.text : palette.disabled);
        drawTrim(gui, source, leftX, y + textTop + lineH, leftW, palette.muted);
        drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), leftX, y + textTop + lineH * 2, leftW,
                option.sellable() ? palette.soft : palette.danger);

        if (nebula && option.sellable()) {
            int btnX = x + w - rightW;
            int btnY = y + (h - 14) / 2;
            gui.fill(btnX, btnY, btnX + rightW - 12, btnY + 14, withAlpha(palette.good, 30));
            border(gui, btnX, btnY, rightW - 12, 14, withAlpha(palette.good, 80));
            drawTrim(gui, "List", btnX + (rightW - 12) / 2 - this.font.width("List") / 2, btnY + 3, rightW - 20, palette.good);
        } else {
            drawTrim(gui, option.sellable() ? "List" : "Locked", x + w - rightW, y + (h - 8) / 2, rightW - 10,
                    option.sellable() ? palette.good : palette.disabled);
        }
    }

    private void renderDetail(GuiGraphics gui, Palette palette) {
        // Each theme family has its own detail page; Astral and Retro fall through to the standard
        // layout.
        if (this.style == Style.NEBULA) {
            renderNebulaDetail(gui, palette);
        } else if (this.style == Style.TITANS) {
            renderTitansDetail(gui, palette);
        } else if (signatureTheme()) {
            renderSignatureDetail(gui, palette);
        } else {
            renderStandardDetail(gui, palette);
        }
    }

    private void renderTitansDetail(GuiGraphics gui, Palette palette) {
        ListingSummary summary = this.selectedListing;
        // The Titans detail page repaints the main panel, since its frame skips the content panel
        // while a listing is selected.
        titansPanel(gui, this.panelX, this.panelY, this.panelW, this.panelH, palette.inner, true);
        titansPanel(gui, this.panelX + 8, this.panelY + 8, this.panelW - 16, 38, palette.header, false);
        // The back button sits in the header strip and registers BACK.
        drawButton(gui, "<", this.panelX + 16, this.panelY + 17, 24, 20, false, palette, Action.BACK);
        drawTitansGradientText(gui, "LISTING DETAILS", this.panelX + 48, this.panelY + 18, palette.accent, palette.title, true);

        int boxX = this.contentX;
        int boxY = this.panelY + 54;
        int boxW = this.contentW;
        // The main box fills the panel below the header, at least 150 high.
        int boxH = Math.max(150, this.panelY + this.panelH - boxY - 14);
        titansPanel(gui, boxX, boxY, boxW, boxH, palette.card, true);
        // The box header is a 36-unit gradient band behind the title block.
        drawHorizontalGradient(gui, boxX + 1, boxY + 1, boxW - 2, 36, withAlpha(palette.header, 255), withAlpha(palette.button, 255));
        // A 5-unit bar on the left marks the listing as the player's own or another's.
        gui.fill(boxX, boxY, boxX + 5, boxY + boxH, summary.owner() ? palette.owner : palette.accent);
        drawVerticalGradient(gui, boxX + 5, boxY, 2, boxH, palette.accent, palette.title);

        // Compact draws a 32-unit well with a normal icon; wide mode a 44-unit well with the icon
        // scaled 2x from 6 units in.
        if (this.compact) {
            gui.fill(boxX + 17, boxY + 17, boxX + 49, boxY + 49, withAlpha(palette.inner, 170));
            border(gui, boxX + 17, boxY + 17, 32, 32, withAlpha(palette.border, 180));
            gui.renderItem(summary.icon(), boxX + 25, boxY + 25);
        } else {
            gui.fill(boxX + 17, boxY + 17, boxX + 61, boxY + 61, withAlpha(palette.inner, 170));
            border(gui, boxX + 17, boxY + 17, 44, 44, withAlpha(palette.border, 180));
            gui.pose().pushPose();
            gui.pose().translate(boxX + 23, boxY + 23, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(summary.icon(), 0, 0);
            gui.pose().popPose();
        }

        Map<String, String> details = detailMap(summary.details());
        int titleX = boxX + (this.compact ? 58 : 76);
        // The title column stops 154 units before the right edge to leave room for the price box.
        int titleW = Math.max(100, boxW - (titleX - boxX) - 154);
        drawTrim(gui, summary.title(), titleX, boxY + 13, titleW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), titleX, boxY + 29, titleW, palette.text);
        // Shows the time left and the first 10 characters of the listing ID.
        drawTrim(gui, "Expires: " + time(summary.secondsLeft()) + " | ID: " + shortId(summary.id()), titleX, boxY + 45, titleW, palette.muted);

        // The price box is 132 wide (108 compact) and sits 18 in from the box's right edge.
        int priceW = this.compact ? 108 : 132;
        int priceX = boxX + boxW - priceW - 18;
        drawVerticalGradient(gui, priceX, boxY + 16, priceW, 36, withAlpha(palette.header, 255), withAlpha(palette.inner, 255));
        border(gui, priceX, boxY + 16, priceW, 36, withAlpha(palette.border, 180));
        drawTrim(gui, "$" + Math.round(summary.price()), priceX + 10, boxY + 27, priceW - 20, palette.accent);

        // A chip row below the title block, chosen by type: item facts, egg facts, or Pokemon
        // form, palette and IV/EV totals.
        int chipY = boxY + 75;
        int wideChip = Math.min(170, Math.max(110, boxW / 5));
        int smallChip = Math.min(110, Math.max(72, boxW / 7));
        if (isItemListing(summary)) {
            drawTitansChip(gui, palette, itemChip(details, "Count", "Count", "-"), boxX + 18, chipY, smallChip);
            drawTitansChip(gui, palette, itemChip(details, "Rarity", "Rarity", "-"), boxX + 26 + smallChip, chipY, wideChip);
            drawTitansChip(gui, palette, itemChip(details, "Stack", "Max Stack Size", "-"), boxX + 34 + smallChip + wideChip, chipY, smallChip);
            drawTitansChip(gui, palette, itemChip(details, "Custom", "Custom Name", "-"), boxX + 42 + smallChip * 2 + wideChip, chipY, smallChip);
        } else if (isEggDetails(details)) {
            drawTitansChip(gui, palette, "Species: " + detailValue(details, "Species", "-"), boxX + 18, chipY, wideChip);
            drawTitansChip(gui, palette, "Dex: " + detailValue(details, "Dex", "-"), boxX + 26 + wideChip, chipY, smallChip);
            drawTitansChip(gui, palette, "Gen: " + detailValue(details, "Generation", "-"), boxX + 34 + wideChip + smallChip, chipY, smallChip);
            drawTitansChip(gui, palette, "Egg: " + detailValue(details, "Egg", "Yes"), boxX + 42 + wideChip + smallChip * 2, chipY, smallChip);
        } else {
            drawTitansChip(gui, palette, "Form: " + detailValue(details, "Form", "-"), boxX + 18, chipY, wideChip);
            drawTitansChip(gui, palette, "Palette: " + detailValue(details, "Palette", "-"), boxX + 26 + wideChip, chipY, wideChip);
            drawTitansChip(gui, palette, "IV " + detailValue(details, "IV Total", "-"), boxX + 34 + wideChip * 2, chipY, smallChip);
            drawTitansChip(gui, palette, "EV " + detailValue(details, "EV Total", "-"), boxX + 42 + wideChip * 2 + smallChip, chipY, smallChip);
        }

        // The sheet uses the same viewport helpers as mouseScrolled, so wheel input lines up with
        // what is drawn.
        int sheetX = detailViewportX();
        int sheetY = detailViewportY();
        int sheetW = detailViewportW();
        int sheetH = detailViewportH();
        titansPanel(gui, sheetX - 2, sheetY - 2, sheetW + 4, sheetH + 4, palette.inner, false);

        // This first clamp uses last frame's maximum; the sheet renderers report the true height
        // only once drawn.
        this.detailScroll = Mth.clamp(this.detailScroll, 0, this.detailScrollMax);
        enableScissorScaled(gui, sheetX, sheetY, sheetX + sheetW, sheetY + sheetH);
        int contentHeight;
        // Item and Pokemon listings with parsed details get sectioned sheets shifted up by
        // detailScroll; anything else gets unscrolled wrapped text.
        if (isItemListing(summary) && !details.isEmpty()) {
            contentHeight = renderTitansItemSheet(gui, palette, details, sheetX, sheetY - this.detailScroll, sheetW, sheetH);
        } else if (summary.type().equalsIgnoreCase("POKEMON") && !details.isEmpty()) {
            contentHeight = renderTitansPokemonSheet(gui, palette, details, sheetX, sheetY - this.detailScroll, sheetW, sheetH);
        } else {
            renderTitansFallbackDetails(gui, palette, summary.details(), sheetX, sheetY, sheetW, sheetH);
            // The fallback exactly fills the sheet, so the scroll maximum becomes 0.
            contentHeight = sheetH;
        }
        gui.disableScissor();

        // The scroll limit is only known after the sheet has been measured, so clamp again.
        this.detailScrollMax = Math.max(0, contentHeight - sheetH);
        // The clamp uses the height just measured, so content that has shrunk cannot leave the
        // offset past the end.
        this.detailScroll = Mth.clamp(this.detailScroll, 0, this.detailScrollMax);
        drawTitansScrollbar(gui, palette, sheetX + sheetW - 6, sheetY, sheetH, contentHeight, this.detailScroll, this.detailScrollMax);

        // Remove is wider than Buy; both register DETAIL_ACTION.
        int actionW = summary.owner() ? 112 : 84;
        drawTitansDetailAction(gui, palette, summary.owner() ? "Remove" : "Buy", boxX + boxW - actionW - 18, boxY + boxH - 32,
                actionW, 22, summary.owner());
    }

    /**
     * Lays out the Pokemon sheet as stacked sections starting at y, which already includes the
     * scroll offset, and returns the height used so the caller can work out how far the sheet
     * scrolls.
     */
    private int renderTitansPokemonSheet(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w, int h) {
        int startY = y;
        int cursor = y + 8;
        int innerX = x + 8;
        int innerW = Math.max(80, w - 20);

        // Eggs show a single section, since detailMap has already cut egg data down to these eight
        // keys.
        if (isEggDetails(details)) {
            // Each pair is a display label and a detail key; here they match, while the aura and
            // form tables below use shorter labels.
            String[][] eggFields = new String[][]{
                    {"Species", "Species"},
                    {"Dex", "Dex"},
                    {"Generation", "Generation"},
                    {"Form", "Form"},
                    {"Egg", "Egg"},
                    {"Egg Steps", "Egg Steps"},
                    {"Egg Cycles", "Egg Cycles"},
                    {"Egg Groups", "Egg Groups"}
            };
            cursor = renderTitansSheetFields(gui, palette, "Egg Details", details, eggFields, innerX, cursor, innerW);
            return cursor - startY + 8;
        }

        // Identity fields; any key missing from the details is left out by
        // renderTitansSheetFields.
        String[][] identity = new String[][]{
                {"Species", "Species"},
                {"Dex", "Dex"},
                {"Generation", "Generation"},
                {"Form", "Form"},
                {"Form Name", "Form Name"},
                {"Default Form", "Default Form"},
                {"Previous Form", "Previous Form"},
                {"Mega Form", "Mega Form"},
                {"Level", "Level"},
                {"Types", "Types"},
                {"Gender", "Gender"},
                {"Ball", "Ball"},
                {"Nature", "Nature"},
                {"Base Nature", "Base Nature"},
                {"Mint Nature", "Mint Nature"}
        };
        String[][] traits = new String[][]{
                {"Ability", "Ability"},
                {"Ability Slot", "Ability Slot"},
                {"Hidden Ability", "Hidden Ability"},
                {"Growth", "Growth"},
                {"Size", "Size"},
                {"Render Scale", "Render Scale"},
                {"Palette", "Palette"},
                {"Palette Name", "Palette Name"},
                {"Default Palette", "Default Palette"},
                {"Shiny", "Shiny"},
                {"Jump Palette", "Jump Palette"},
                {"Egg", "Egg"},
                {"Egg Steps", "Egg Steps"},
                {"Egg Cycles", "Egg Cycles"}
        };
        // Aura labels drop the "Aura" prefix of their keys because the section title already says
        // it.
        String[][] aura = new String[][]{
                {"Aura", "Aura"},
                {"Aura IDs", "Aura IDs"},
                {"Aura Count", "Aura Count"},
                {"Applied By", "Aura Applied By"},
                {"Source", "Aura Source"},
                {"Colors", "Aura Colors"},
                {"Shapes", "Aura Shapes"},
                {"Particles", "Aura Particles"},
                {"Categories", "Aura Categories"}
        };
        String[][] battle = new String[][]{
                {"Health", "Health"},
                {"Health %", "Health Percent"},
                {"Fainted", "Fainted"},
                {"Can Battle", "Can Battle"},
                {"Friendship", "Friendship"},
                {"Experience", "Experience"},
                {"XP To Next", "XP To Next"},
                {"XP Progress", "XP Progress"},
                {"Can Level", "Can Level"}
        };
        String[][] special = new String[][]{
                {"Dynamax State", "Dynamax State"},
                {"Dynamax", "Dynamax"},
                {"Dynamax Level", "Dynamax Level"},
                {"Gigantamax", "Gigantamax"},
                {"GMax Factor", "Gigantamax Factor"},
                {"Can GMax", "Can Gigantamax"},
                {"Legendary", "Legendary"},
                {"Mythical", "Mythical"},
                {"Ultra Beast", "Ultra Beast"},
                {"Paradox", "Paradox"},
                {"Mega", "Mega"},
                {"Boss", "Boss"}
        };
        String[][] ownership = new String[][]{
                {"Held Item", "Held Item"},
                {"Owner", "Owner"},
                {"Owner UUID", "Owner UUID"},
                {"Original Trainer", "Original Trainer"},
                {"OT UUID", "Original Trainer UUID"},
                {"Pokemon UUID", "Pokemon UUID"},
                {"Ribbons", "Ribbons"},
                {"Displayed Ribbon", "Displayed Ribbon"},
                {"Flags", "Flags"},
                {"Persistent Data", "Persistent Data"},
                {"Storage Position", "Storage Position"},
                {"Sprite", "Sprite"}
        };
        String[][] formData = new String[][]{
                {"Form Tags", "Form Tags"},
                {"Regional Tag", "Regional Tag"},
                {"Regional", "Regional Form"},
                {"Alolan", "Alolan Form"},
                {"Galarian", "Galarian Form"},
                {"Hisuian", "Hisuian Form"},
                {"Paldean", "Paldean Form"},
                {"Temporary", "Temporary Form"},
                {"Catch Rate", "Catch Rate"},
                {"Form Egg Cycles", "Form Egg Cycles"},
                {"Weight", "Weight"},
                {"Dimensions", "Dimensions"},
                {"Male %", "Male Percentage"},
                {"Genderless", "Genderless Form"},
                {"Female Only", "Female Only Form"},
                {"Male Only", "Male Only Form"},
                {"EXP Group", "Experience Group"},
                {"Egg Groups", "Egg Groups"},
                {"Default Base", "Default Base Form"},
                {"Has Mega", "Has Mega Form"},
                {"Is Mega", "Is Mega Form"},
                {"Has GMax", "Has GMax Form"},
                {"Is GMax", "Is GMax Form"}
        };
        String[][] learnset = new String[][]{
                {"Level Moves", "Level-Up Move Count"},
                {"TM/TR/HM", "TM/TR/HM Move Count"},
                {"Tutor Moves", "Tutor Move Count"},
                {"Egg Moves", "Egg Move Count"}
        };

        // Each section returns the cursor below itself; empty sections return the cursor unchanged
        // and take no space.
        cursor = renderTitansSheetFields(gui, palette, "Identity", details, identity, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Ability & Traits", details, traits, innerX, cursor, innerW);
        // The aura section appears only when an Aura or Aura IDs value is present.
        if (hasAuraDetails(details)) {
            cursor = renderTitansSheetFields(gui, palette, "Aura", details, aura, innerX, cursor, innerW);
        }
        cursor = renderTitansSheetFields(gui, palette, "Health & Progress", details, battle, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Special Traits", details, special, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Form & Species", details, formData, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Learnset", details, learnset, innerX, cursor, innerW);
        // Stat sections look up keys built from the prefix and the stat name, such as "IV Attack"
        // or "Base Speed".
        cursor = renderTitansSheetStats(gui, palette, "IVs", "IV", "IV Total", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "EVs", "EV", "EV Total", details, innerX, cursor, innerW);
        // An empty total key hides the Total row of that section.
        cursor = renderTitansSheetStats(gui, palette, "Calculated Stats", "Stat", "", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "Base Stats", "Base", "", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "EV Yield", "Yield", "EV Yield Total", details, innerX, cursor, innerW);
        cursor = renderTitansSheetMoves(gui, palette, details, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Ownership & Storage", details, ownership, innerX, cursor, innerW);
        // The final section repeats every visible entry, so fields that no named section lists are
        // still shown.
        cursor = renderTitansSheetAllFields(gui, palette, details, innerX, cursor, innerW);
        // Adds 8 units of bottom padding to the height; the caller subtracts the sheet height to
        // get the scroll maximum.
        return cursor - startY + 8;
    }

    /**
     * Item sheets list identity and durability, plus the components section when present.
     */
    private int renderTitansItemSheet(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w, int h) {
        int startY = y;
        int cursor = y + 8;
        int innerX = x + 8;
        int innerW = Math.max(80, w - 20);
        String[][] identity = new String[][]{
                {"Display Name", "Display Name"},
                {"Item ID", "Item ID"},
                {"Namespace", "Namespace"},
                {"Path", "Path"},
                {"Count", "Count"},
                {"Max Stack", "Max Stack Size"},
                {"Rarity", "Rarity"},
                {"Custom Name", "Custom Name"}
        };
        String[][] durability = new String[][]{
                {"Damageable", "Damageable"},
                {"Damage", "Damage"},
                {"Max Damage", "Max Damage"},
                {"Durability", "Durability"}
        };
        cursor = renderTitansSheetFields(gui, palette, "Item Details", details, identity, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Durability", details, durability, innerX, cursor, innerW);
        // The components section is added only when the details carry a Components value.
        if (hasDetail(details, "Components")) {
            cursor = renderTitansSheetFields(gui, palette, "Components", details, new String[][]{{"Components", "Components"}}, innerX, cursor, innerW);
        }
        return cursor - startY + 8;
    }

    /**
     * Draws one titled section of label and value rows and returns the y where the next section
     * should start.
     */
    private int renderTitansSheetFields(GuiGraphics gui, Palette palette, String title, Map<String, String> details, String[][] fields, int x, int y, int w) {
        List<String[]> visible = new ArrayList<>();
        for (String[] field : fields) {
            // Fields are kept only when their key is present, non-blank and not hidden.
            if (!hiddenDetailKey(field[1]) && hasDetail(details, field[1])) {
                visible.add(field);
            }
        }
        // An empty section draws nothing and leaves y unchanged.
        if (visible.isEmpty()) {
            return y;
        }

        // Two columns from a width of 520 up, so wide sheets use their space.
        int columns = w >= 520 ? 2 : 1;
        int rows = (int) Math.ceil(visible.size() / (double) columns);
        int rowH = 12;
        // Example: five fields in one column give 5 rows and a height of 21 + 60 + 8 = 89.
        int sectionH = 21 + rows * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.button, 245), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 18, x + 5, y + sectionH - 1, withAlpha(palette.accent, 220));
        drawTitansGradientText(gui, title, x + 9, y + 6, palette.title, palette.accent, false);

        int cellW = Math.max(70, (w - 12) / columns);
        // One-column labels take a third of the width (86..132); two-column labels half a cell
        // (64..96).
        int labelW = columns == 1 ? Math.min(132, Math.max(86, w / 3)) : Math.min(96, Math.max(64, cellW / 2));
        for (int i = 0; i < visible.size(); i++) {
            int col = i % columns;
            int row = i / columns;
            int xx = x + 9 + col * cellW;
            int yy = y + 23 + row * rowH;
            // Stripes are drawn once per row, from the first column, across the full width.
            if (col == 0 && row % 2 == 0) {
                gui.fill(x + 6, yy - 2, x + w - 6, yy + rowH - 2, withAlpha(palette.card, 120));
            }
            String[] field = visible.get(i);
            drawTrim(gui, field[0], xx, yy, Math.max(20, labelW - 4), palette.muted);
            drawTrim(gui, detailValue(details, field[1], "-"), xx + labelW, yy, Math.max(24, cellW - labelW - 8), palette.text);
        }
        // Leaves an 8-unit gap before the next section.
        return y + sectionH + 8;
    }

    /**
     * Draws a six-stat grid whose keys are built as prefix + " " + stat name, plus an optional
     * total row.
     */
    private int renderTitansSheetStats(GuiGraphics gui, Palette palette, String title, String prefix, String totalKey, Map<String, String> details, int x, int y, int w) {
        String[][] stats = {{"HP", "HP"}, {"Atk", "Attack"}, {"Def", "Defense"}, {"SpA", "Sp. Atk"}, {"SpD", "Sp. Def"}, {"Spe", "Speed"}};
        List<String[]> visible = new ArrayList<>();
        for (String[] stat : stats) {
            if (hasDetail(details, prefix + " " + stat[1])) {
                visible.add(stat);
            }
        }
        // The total row needs a non-empty total key and a present value.
        boolean showTotal = !totalKey.isBlank() && hasDetail(details, totalKey);
        if (visible.isEmpty() && !showTotal) {
            return y;
        }

        // Three columns from a width of 420 up, otherwise two.
        int columns = w >= 420 ? 3 : 2;
        int rows = (int) Math.ceil(visible.size() / (double) columns);
        int rowH = 15;
        // Example: all six stats in 3 columns make 2 rows, so the height is 23 + 30 + 23 = 76 with
        // a total row.
        int sectionH = 23 + rows * rowH + (showTotal ? 23 : 8);
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.button, 245), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 18, x + 5, y + sectionH - 1, withAlpha(palette.title, 220));
        drawTitansGradientText(gui, title, x + 9, y + 6, palette.title, palette.accent, false);

        int cellW = Math.max(48, (w - 18) / columns);
        for (int i = 0; i < visible.size(); i++) {
            int col = i % columns;
            int row = i / columns;
            int xx = x + 10 + col * cellW;
            int yy = y + 24 + row * rowH;
            // Each stat cell gets its own tinted backing box.
            gui.fill(xx - 3, yy - 3, xx + cellW - 8, yy + 11, withAlpha(palette.inner, 140));
            String[] stat = visible.get(i);
            drawTrim(gui, stat[0], xx, yy, 28, palette.muted);
            drawTrim(gui, detailValue(details, prefix + " " + stat[1], "-"), xx + 30, yy, Math.max(16, cellW - 42), palette.text);
        }
        if (showTotal) {
            // The total row sits right below the last stat row.
            int totalY = y + 24 + rows * rowH + 2;
            gui.fill(x + 8, totalY - 3, x + w - 8, totalY + 12, withAlpha(palette.inner, 170));
            gui.drawString(this.font, "Total", x + 12, totalY, palette.muted);
            drawTrim(gui, detailValue(details, totalKey, "-"), x + 62, totalY, w - 76, palette.accent);
        }
        return y + sectionH + 8;
    }

    /**
     * Lists the moves stored under Move 1..4, skipping the missing ones but keeping the original
     * numbering.
     */
    private int renderTitansSheetMoves(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w) {
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (hasDetail(details, "Move " + (i + 1))) {
                visible.add(i);
            }
        }
        if (visible.isEmpty()) {
            return y;
        }
        int rowH = 13;
        // Height grows with the number of moves present: three moves give 23 + 39 + 8 = 70.
        int sectionH = 23 + visible.size() * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.button, 245), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 18, x + 5, y + sectionH - 1, withAlpha(palette.good, 220));
        drawTitansGradientText(gui, "Moves", x + 9, y + 6, palette.title, palette.accent, false);
        for (int i = 0; i < visible.size(); i++) {
            int moveIndex = visible.get(i);
            int yy = y + 24 + i * rowH;
            if (i % 2 == 0) {
                gui.fill(x + 6, yy - 2, x + w - 6, yy + rowH - 2, withAlpha(palette.card, 120));
            }
            // The number shown is the original slot, so a missing Move 2 shows as a gap between 1
            // and 3.
            gui.drawString(this.font, (moveIndex + 1) + ".", x + 10, yy, palette.muted);
            drawTrim(gui, detailValue(details, "Move " + (moveIndex + 1), "Empty"), x + 30, yy, w - 42, palette.text);
        }
        return y + sectionH + 8;
    }

    /**
     * Lists every non-hidden detail in map order; the height grows with the entry count, which is
     * what makes long sheets scroll.
     */
    private int renderTitansSheetAllFields(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w) {
        List<Map.Entry<String, String>> visible = details.entrySet().stream().filter(entry -> !hiddenDetailKey(entry.getKey())).toList();
        int rowH = 11;
        int sectionH = 23 + visible.size() * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.accent, 210), withAlpha(palette.title, 210));
        drawTitansGradientText(gui, "Complete Data", x + 9, y + 6, palette.title, palette.accent, false);
        // The label column is a third of the width, clamped to 90..150.
        int labelW = Math.min(150, Math.max(90, w / 3));
        for (int i = 0; i < visible.size(); i++) {
            Map.Entry<String, String> entry = visible.get(i);
            int yy = y + 24 + i * rowH;
            if (i % 2 == 0) {
                gui.fill(x + 6, yy - 2, x + w - 6, yy + rowH - 2, withAlpha(palette.card, 110));
            }
            drawTrim(gui, getDisplayKey(entry), x + 10, yy, labelW - 12, palette.muted);
            drawTrim(gui, getDisplayValue(entry), x + labelW, yy, Math.max(30, w - labelW - 12), palette.text);
        }
        return y + sectionH + 8;
    }

    private void addTitansSection(GuiGraphics gui, Palette palette, Map<String, String> details, int[] ys, int x, int colW, int gap, String title, String[][] fields) {
        int column = shortestColumn(ys);
        ys[column] += renderTitansFieldSection(gui, palette, title, details, fields, columnX(x, colW, gap, column), ys[column], colW) + gap;
    }

    private void addTitansStatSection(GuiGraphics gui, Palette palette, Map<String, String> details, int[] ys, int x, int colW, int gap, String title, String prefix, String totalKey) {
        int column = shortestColumn(ys);
        ys[column] += renderTitansStatSection(gui, palette, title, prefix, totalKey, details, columnX(x, colW, gap, column), ys[column], colW) + gap;
    }

    private int renderTitansFieldSection(GuiGraphics gui, Palette palette, String title, Map<String, String> details, String[][] fields, int x, int y, int w) {
        int rowH = 10;
        int sectionH = 18 + fields.length * rowH + 6;
        titansPanel(gui, x, y, w, sectionH, palette.header, false);
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 15, withAlpha(palette.button, 240), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 16, x + 4, y + sectionH - 1, withAlpha(palette.accent, 210));
        drawTitansGradientText(gui, title, x + 7, y + 6, palette.title, palette.accent, false);
        int labelW = Math.min(82, Math.max(56, w / 2 - 8));
        for (int i = 0; i < fields.length; i++) {
            int yy = y + 19 + i * rowH;
            gui.drawString(this.font, fields[i][0], x + 7, yy, palette.muted);
            drawTrim(gui, detailValue(details, fields[i][1], "-"), x + 9 + labelW, yy, Math.max(20, w - labelW - 16), palette.text);
        }
        return sectionH;
    }

    private int renderTitansStatSection(GuiGraphics gui, Palette palette, String title, String prefix, String totalKey, Map<String, String> details, int x, int y, int w) {
        int sectionH = totalKey.isBlank() ? 46 : 56;
        titansPanel(gui, x, y, w, sectionH, palette.header, false);
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 15, withAlpha(palette.button, 240), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 16, x + 4, y + sectionH - 1, withAlpha(palette.title, 210));
        drawTitansGradientText(gui, title, x + 7, y + 6, palette.title, palette.accent, false);
        String[][] stats = {{"HP", "HP"}, {"Atk", "Attack"}, {"Def", "Defense"}, {"SpA", "Sp. Atk"}, {"SpD", "Sp. Def"}, {"Spe", "Speed"}};
        int cellW = Math.max(34, (w - 16) / 3);
        for (int i = 0; i < stats.length; i++) {
            int xx = x + 7 + (i % 3) * cellW;
            int yy = y + 19 + (i / 3) * 11;
            gui.drawString(this.font, stats[i][0], xx, yy, palette.muted);
            drawTrim(gui, detailValue(details, prefix + " " + stats[i][1], "-"), xx + 24, yy, Math.max(10, cellW - 26), palette.text);
        }
        if (!totalKey.isBlank()) {
            gui.drawString(this.font, "Total", x + 7, y + 42, palette.muted);
            drawTrim(gui, detailValue(details, totalKey, "-"), x + 48, y + 42, w - 56, palette.accent);
        }
        return sectionH;
    }

    private int renderTitansMovesSection(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w) {
        int sectionH = 70;
        titansPanel(gui, x, y, w, sectionH, palette.header, false);
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 15, withAlpha(palette.button, 240), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 16, x + 4, y + sectionH - 1, withAlpha(palette.good, 210));
        drawTitansGradientText(gui, "Moves", x + 7, y + 6, palette.title, palette.accent, false);
        for (int i = 0; i < 4; i++) {
            int yy = y + 19 + i * 12;
            gui.drawString(this.font, (i + 1) + ".", x + 7, yy, palette.muted);
            drawTrim(gui, detailValue(details, "Move " + (i + 1), "Empty"), x + 24, yy, w - 32, palette.text);
        }
        return sectionH;
    }

    private int renderTitansAllFieldsSection(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w) {
        int rowH = 10;
        int sectionH = 20 + details.size() * rowH + 8;
        titansPanel(gui, x, y, w, sectionH, palette.header, false);
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 16, withAlpha(palette.accent, 210), withAlpha(palette.title, 210));
        drawTitansGradientText(gui, "Complete Data", x + 8, y + 6, palette.title, palette.accent, false);
        int labelW = Math.min(130, Math.max(86, w / 3));
        int i = 0;
        for (Map.Entry<String, String> entry : details.entrySet()) {
            int yy = y + 22 + i * rowH;
            gui.drawString(this.font, getDisplayKey(entry), x + 8, yy, palette.muted);
            drawTrim(gui, getDisplayValue(entry), x + labelW, yy, Math.max(30, w - labelW - 10), palette.text);
            i++;
        }
        return sectionH;
    }

    /**
     * Wraps the raw detail text into as many 12-unit lines as fit in the panel.
     */
    private void renderTitansFallbackDetails(GuiGraphics gui, Palette palette, String details, int x, int y, int w, int h) {
        titansPanel(gui, x, y, w, h, palette.header, false);
        // Example: h 200 gives (200 - 14) / 12 = 15 lines; at least 1.
        int available = Math.max(1, (h - 14) / 12);
        List<String> detailLines = wrapDetail(details, w - 16, available);
        for (int i = 0; i < detailLines.size(); i++) {
            gui.drawString(this.font, detailLines.get(i), x + 8, y + 8 + i * 12, palette.soft);
        }
    }

    private static int columnX(int x, int colW, int gap, int column) {
        return x + column * (colW + gap);
    }

    private static int shortestColumn(int[] ys) {
        int column = 0;
        for (int i = 1; i < ys.length; i++) {
            if (ys[i] < ys[column]) {
                column = i;
            }
        }
        return column;
    }

    // Returns the greatest column height, not its index.
    private static int tallestColumn(int[] ys) {
        int max = ys.length == 0 ? 0 : ys[0];
        for (int y : ys) {
            max = Math.max(max, y);
        }
        return max;
    }

    private void renderStandardDetail(GuiGraphics gui, Palette palette) {
        // Standard detail for Astral and Retro: a Back button, a title, and one card with a price
        // box, fixed fields and a scrolling sheet.
        drawButton(gui, "Back", this.contentX, this.panelY + 14, 48, 18, false, palette, Action.BACK);
        gui.drawString(this.font, "Listing Details", this.contentX + 58, this.panelY + 18, palette.title);

        int x = this.contentX;
        int y = this.contentY;
        int w = this.contentW;
        // The card extends 24 units into the footer band, which detail pages do not draw.
        int h = this.contentH + 28 - 4;
        gui.fill(x, y, x + w, y + h, palette.card);
        border(gui, x, y, w, h, palette.cardBorder);

        ListingSummary listing = this.selectedListing;
        gui.renderItem(listing.icon(), x + 18, y + 18);

        int textX = x + 46;
        int textW = Math.max(100, w - 172);
        drawTrim(gui, listing.title(), textX, y + 14, textW, listing.owner() ? palette.owner : palette.text);
        drawTrim(gui, prettyType(listing.type()) + " listing", textX, y + 30, textW, palette.muted);
        drawTrim(gui, "Seller: " + listing.seller(), textX, y + 46, textW, palette.soft);

        // The price box is pinned 118 units from the right edge of the card.
        int priceBoxX = x + w - 118;
        gui.fill(priceBoxX, y + 16, priceBoxX + 96, y + 48, palette.header);
        border(gui, priceBoxX, y + 16, 96, 32, palette.border);
        drawTrim(gui, "$" + Math.round(listing.price()), priceBoxX + 8, y + 24, 82, palette.accent);

        int ry = y + 72;
        int line = 0;
        // Each drawField call returns the next line index, so the three fields stack 16 units
        // apart.
        line = drawField(gui, palette, "Type", prettyType(listing.type()), x + 18, ry, w - 36, line);
        line = drawField(gui, palette, "Expires", time(listing.secondsLeft()), x + 18, ry, w - 36, line);
        line = drawField(gui, palette, "Listing ID", listing.id(), x + 18, ry, w - 36, line);

        // The sheet starts 12 units below the last field: 72 + 3 * 16 + 12 = 132 units down the
        // card.
        int detailsTop = ry + line * 16 + 12;
        // 48 units are kept below the sheet for the action button, and the sheet is at least 36
        // high.
        int scrollHeight = Math.max(36, y + h - detailsTop - 48);

        renderScrollableDetailSheet(gui, palette, listing, x + 18, detailsTop, w - 36, scrollHeight);

        int actionW = listing.owner() ? 108 : 82;
        // The button is drawn as active and registers DETAIL_ACTION.
        drawButton(gui, listing.owner() ? "Remove" : "Buy", x + w - actionW - 18, y + h - 32, actionW, 22, true, palette, Action.DETAIL_ACTION);
    }

    /**
     * A plain rectangle with edge and center helpers, used to describe the parts of the signature
     * detail layout.
     */
    private record UiBox(int x, int y, int w, int h) {
        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }

        int centerX() {
            return x + w / 2;
        }

        int centerY() {
            return y + h / 2;
        }
    }

    /**
     * Rectangles for the five parts of a signature detail page, as computed by
     * signatureDetailLayout.
     */
    private record SignatureDetailLayout(UiBox back, UiBox action, UiBox hero, UiBox price, UiBox sheet) {
    }

    private void renderNebulaDetail(GuiGraphics gui, Palette palette) {
        ListingSummary selected = selectedListing;
        // The Nebula detail title runs through the hue wheel every 40 ticks.
        float summaryHue = (animTime / 40.0f) % 1.0f;
        gui.drawString(font, "Listing Details", contentX, panelY + 19, hsbToArgb(summaryHue, 0.50f, 1.0f, 255));

        // The summary box covers the content area and reaches into the footer band, like the
        // standard detail card.
        int summaryX = contentX; int summaryY = contentY; int summaryW = contentW; int summaryH = contentH + 28 - 4;
        gui.fill(summaryX, summaryY, summaryX + summaryW, summaryY + summaryH, 0xCC0F0D1F);
        gui.fill(summaryX + 2, summaryY + 2, summaryX + summaryW - 2, summaryY + summaryH - 2, 0xBB14112B);
        gui.fill(summaryX + 4, summaryY + 2, summaryX + summaryW - 4, summaryY + 3, withAlpha(0xFFFFFFFF, 10));

        // Two rainbow borders whose hue turns every 60 ticks, the outer one fainter and shifted
        // 0.3.
        float borderHue = (animTime / 60.0f) % 1.0f;
        border(gui, summaryX - 1, summaryY - 1, summaryW + 2, summaryH + 2, hsbToArgb(borderHue + 0.3f, 0.65f, 1.0f, 35));
        border(gui, summaryX, summaryY, summaryW, summaryH, hsbToArgb(borderHue, 0.80f, 1.0f, 85));
        int centerX = summaryX + summaryW / 2; int summaryContentY = summaryY + 14;
        int headerH = compact ? 58 : 70;

        int backButtonW = compact ? 64 : 76;
        int actionButtonW = compact ? 124 : 152;
        int actionButtonH = 24;
        boolean owner = selected.owner();
        drawButton(gui, "< Back", summaryX + 18, summaryContentY + 2, backButtonW, actionButtonH, false, palette, Action.BACK);
        // The Nebula action button registers DETAIL_ACTION directly; its danger colours appear on
        // the player's own listing.
        drawNebulaActionButton(gui, palette, owner ? "Remove Listing" : "Purchase Now", summaryX + summaryW - actionButtonW - 18, summaryContentY + 2, actionButtonW, actionButtonH, owner);

        int itemY = summaryContentY + (compact ? 0 : 2);
        // The halo alpha pulses between 8 and 28.
        int halo = (int) (18.0 + Math.sin(animTime / 8.0) * 10.0);
        if (!compact) {
            gui.fill(centerX - 22, itemY, centerX + 22, itemY + 44, withAlpha(palette.accent, halo));
            gui.fill(centerX - 20, itemY + 2, centerX + 20, itemY + 42, withAlpha(palette.accent, halo / 2));
            // Wide mode centers a 2x icon by translating to centerX - 16, since the scaled icon is
            // 32 units wide.
            gui.pose().pushPose(); gui.pose().translate(centerX - 16, itemY + 6, 0.0f); gui.pose().scale(2.0f, 2.0f, 1.0f); gui.renderItem(selected.icon(), 0, 0); gui.pose().popPose();
        } else {
            gui.fill(centerX - 12, itemY, centerX + 12, itemY + 24, withAlpha(palette.accent, halo));
            gui.renderItem(selected.icon(), centerX - 8, itemY + 4);
        }

        // The centered title avoids the back and action buttons by trimming to the width left
        // between them.
        int identityW = Math.max(70, summaryW - backButtonW - actionButtonW - 96);
        String itemTitle = trim(selected.title(), identityW);
        int titleW = font.width(itemTitle); int titleColor = selected.owner() ? palette.owner : 0xFFFFFFFF;
        int titleY = summaryContentY + (compact ? 30 : 50);
        gui.drawString(font, itemTitle, centerX - titleW / 2, titleY, titleColor);
        // The title is drawn a second time, one unit right at lower alpha, as a faux bold.
        gui.drawString(font, itemTitle, centerX - titleW / 2 + 1, titleY, withAlpha(titleColor, 90));

        String sub = trim("Seller: " + selected.seller(), identityW); int subY = titleY + 14;
        gui.drawCenteredString(font, prettyType(selected.type()) + " Listing | " + sub, centerX, subY, palette.muted);

        // The divider sits below the header block, whose height depends on compact mode.
        int headerDividerY = summaryY + headerH + 24;
        drawHorizontalGradient(gui, summaryX + 20, headerDividerY, summaryW - 40, 1, withAlpha(0xFF00E5FF, 40), withAlpha(0xFFB069FF, 40));

        int metaY = headerDividerY + 10;
        String priceStr = "$" + Math.round(selected.price()); int priceW = font.width(priceStr);
        // The price pill is sized to the text plus 24 units and pinned 26 units from the right.
        int pillW = priceW + 24; int pillX = summaryX + summaryW - pillW - 26; int pillH = 18;
        gui.fill(pillX, metaY, pillX + pillW, metaY + pillH, withAlpha(palette.accent, 25));
        gui.fill(pillX + 1, metaY + 1, pillX + pillW - 1, metaY + pillH - 1, withAlpha(palette.accent, 12));
        border(gui, pillX, metaY, pillW, pillH, withAlpha(palette.accent, 90));
        gui.drawCenteredString(font, priceStr, pillX + pillW / 2, metaY + 5, palette.accent);

        int dividerY = metaY + pillH + 8;
        drawHorizontalGradient(gui, summaryX + 20, dividerY, summaryW - 40, 1, withAlpha(0xFFB069FF, 40), withAlpha(0xFF00E5FF, 40));
        // The body splits into two halves for type and expiry; the listing ID gets its own
        // full-width line.
        int bodyY = dividerY + 10; int halfW = (summaryW - 44) / 2;
        gui.drawString(font, "Type", summaryX + 22, bodyY, palette.muted);
        drawTrim(gui, prettyType(selected.type()), summaryX + 72, bodyY, halfW - 50, palette.text);
        gui.drawString(font, "Expires", summaryX + 22 + halfW, bodyY, palette.muted);
        drawTrim(gui, time(selected.secondsLeft()), summaryX + 82 + halfW, bodyY, halfW - 60, palette.text);
        bodyY += 16;
        gui.drawString(font, "Listing ID", summaryX + 22, bodyY, palette.muted);
        drawTrim(gui, selected.id(), summaryX + 84, bodyY, summaryW - 106, palette.soft);
        bodyY += 16; gui.fill(summaryX + 22, bodyY, summaryX + summaryW - 22, bodyY + 1, withAlpha(palette.border, 50));

        int sheetY = bodyY + 10; int sheetBottom = summaryY + summaryH - 16;
        // The sheet fills the rest of the summary box, with a floor of 36.
        int sheetH = Math.max(36, sheetBottom - sheetY);
        renderScrollableDetailSheet(gui, palette, selected, summaryX + 16, sheetY, summaryW - 32, sheetH);
    }

    private void renderSignatureDetail(GuiGraphics gui, Palette palette) {
        ListingSummary selected = selectedListing;

        // The stage sits 46 below the panel top and fills the content width, at least 160 high.
        UiBox stage = new UiBox(contentX, panelY + 46, contentW, Math.max(160, panelY + panelH - (panelY + 46) - 14));
        renderSignatureDetailStage(gui, palette, stage);

        // Positions come from a per-theme layout, so the buttons, hero, price and sheet placement
        // change with style.
        SignatureDetailLayout layout = signatureDetailLayout(stage);

        // Compact shows only "<" because the back button shrinks to 46 units.
        drawButton(gui, compact ? "<" : "< Back", layout.back().x(), layout.back().y(), layout.back().w(), layout.back().h(), false, palette, Action.BACK);
        drawButton(gui, selected.owner() ? "Remove Listing" : "Purchase", layout.action().x(), layout.action().y(), layout.action().w(), layout.action().h(), true, palette, Action.DETAIL_ACTION);

        renderSignatureDetailHero(gui, palette, selected, layout.hero());
        // The price box shows the rounded price and the expiry, accented with the owner colour on
        // the player's own listings.
        renderSignaturePrice(gui, palette, "$" + Math.round(selected.price()), "Expires " + time(selected.secondsLeft()), layout.price().x(), layout.price().y(), layout.price().w(), layout.price().h(), selected.owner() ? palette.owner : palette.accent);
        UiBox sheet = layout.sheet();
        renderScrollableDetailSheet(gui, palette, selected, sheet.x(), sheet.y(), sheet.w(), sheet.h());
    }

    /**
     * Paints the per-theme stage background that the detail content sits on.
     */
    private void renderSignatureDetailStage(GuiGraphics gui, Palette palette, UiBox stage) {
        switch (style) {
            case MONOLITH_SIGNAL -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), withAlpha(palette.inner, 245), withAlpha(palette.card, 245));
                gui.fill(stage.centerX() - 38, stage.y() + 12, stage.centerX() + 38, stage.bottom() - 12, withAlpha(palette.cardAlt, 160));
                // Two animated signal columns flank the stage, offset by 5 ticks so they do not
                // move in step.
                drawSignalBars(gui, stage.x() + 18, stage.y() + 48, 28, stage.h() - 96, palette.good, (int) animTime);
                drawSignalBars(gui, stage.right() - 46, stage.y() + 48, 28, stage.h() - 96, palette.accent, (int) animTime + 5);
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.card, 245));
                drawGrid(gui, stage.x() + 14, stage.y() + 14, stage.w() - 28, stage.h() - 28, 26, withAlpha(palette.good, 36));
                for (int i = 0; i < 10; i++) {
                    // Diamond leaves drift sideways over time and wrap inside the stage.
                    int leafX = stage.x() + 20 + Math.floorMod(i * 73 + (int) animTime, Math.max(1, stage.w() - 50));
                    int leafY = stage.y() + 48 + Math.floorMod(i * 37, Math.max(1, stage.h() - 88));
                    drawDiamond(gui, leafX, leafY, 10, withAlpha(i % 2 == 0 ? palette.good : palette.title, 58));
                }
            }
            case SUNSET_ARCADE -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), withAlpha(palette.header, 250), withAlpha(palette.inner, 250));
                drawChecker(gui, stage.x() + 12, stage.y() + 12, stage.w() - 24, 18, withAlpha(palette.accent, 190), withAlpha(palette.title, 170), 6);
                gui.fill(stage.x() + 18, stage.bottom() - 26, stage.right() - 18, stage.bottom() - 20, withAlpha(palette.buttonActive, 160));
            }
            case SOLAR_FORGE -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), withAlpha(palette.outer, 235), withAlpha(palette.inner, 255));
                for (int yy = stage.y() + 20; yy < stage.bottom() - 16; yy += 22) {
                    drawHorizontalGradient(gui, stage.x() + 16, yy, stage.w() - 32, 4, withAlpha(palette.accent, 88), withAlpha(palette.title, 46));
                }
                gui.fill(stage.x() + 18, stage.bottom() - 34, stage.right() - 18, stage.bottom() - 26, withAlpha(palette.accent, 115));
            }
            case TIDE_CHART -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 250));
                drawGrid(gui, stage.x() + 10, stage.y() + 10, stage.w() - 20, stage.h() - 20, 24, withAlpha(palette.border, 48));
                drawDashedLine(gui, stage.x() + 54, stage.bottom() - 60, stage.centerX(), stage.y() + 78, 8, withAlpha(palette.accent, 110));
                drawDashedLine(gui, stage.centerX(), stage.y() + 78, stage.right() - 68, stage.bottom() - 82, 8, withAlpha(palette.good, 95));
            }
            case AETHER_LEDGER -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.card, 255));
                gui.fill(stage.x() + 26, stage.y(), stage.x() + 30, stage.bottom(), withAlpha(palette.accent, 130));
                for (int yy = stage.y() + 48; yy < stage.bottom() - 12; yy += 16) {
                    gui.fill(stage.x() + 38, yy, stage.right() - 22, yy + 1, withAlpha(palette.border, 55));
                }
            }
            case CARBON_TERMINAL -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 255));
                for (int yy = stage.y() + 6; yy < stage.bottom() - 4; yy += 4) {
                    gui.fill(stage.x() + 8, yy, stage.right() - 8, yy + 1, withAlpha(palette.good, 26));
                }
                // The scan sweep moves 2 units per tick and wraps within the stage.
                int sweep = stage.y() + 14 + Math.floorMod((int) animTime * 2, Math.max(1, stage.h() - 28));
                gui.fill(stage.x() + 8, sweep, stage.right() - 8, sweep + 2, withAlpha(palette.good, 68));
            }
            case CHROMA_BLOOM -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 245));
                for (int i = 0; i < 18; i++) {
                    int block = 22 + (i % 3) * 7;
                    // Eighteen blocks in three sizes are scattered by fixed multipliers, with
                    // slowly turning hues.
                    int bx = stage.x() + 16 + Math.floorMod(i * 47, Math.max(1, stage.w() - 54));
                    int by = stage.y() + 30 + Math.floorMod(i * 59, Math.max(1, stage.h() - 70));
                    gui.fill(bx, by, bx + block, by + block, hsbToArgb((i / 18.0f) + (animTime / 200.0f), 0.55f, 1.0f, 38));
                }
            }
            case VOID_CASSETTE -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 250));
                int reelY = stage.y() + 34;
                drawRing(gui, stage.x() + 78, reelY + 26, 28, 9, withAlpha(palette.accent, 105), withAlpha(palette.inner, 255));
                drawRing(gui, stage.right() - 78, reelY + 26, 28, 9, withAlpha(palette.title, 95), withAlpha(palette.inner, 255));
                gui.fill(stage.x() + 118, reelY + 22, stage.right() - 118, reelY + 27, withAlpha(palette.accent, 85));
            }
            case CROWN_ATLAS -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 245));
                drawGrid(gui, stage.x() + 18, stage.y() + 18, stage.w() - 36, stage.h() - 36, 30, withAlpha(palette.border, 42));
                drawBracket(gui, stage.x() + 10, stage.y() + 10, stage.w() - 20, stage.h() - 20, 30, palette.title);
                drawDashedLine(gui, stage.x() + 72, stage.bottom() - 72, stage.right() - 88, stage.y() + 86, 11, withAlpha(palette.accent, 115));
            }
            case STARFOLD_EXCHANGE -> {
                gui.fill(stage.x() + 5, stage.y() + 6, stage.right() + 5, stage.bottom() + 6, 0x47000000);
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), 0xFFFFF6E2);
                gui.fill(stage.centerX() - 2, stage.y() + 12, stage.centerX() + 2, stage.bottom() - 12, withAlpha(palette.accent, 42));
                drawLine(gui, stage.x() + 18, stage.y() + 18, stage.centerX(), stage.bottom() - 22, withAlpha(palette.good, 28));
                drawLine(gui, stage.right() - 18, stage.y() + 18, stage.centerX(), stage.bottom() - 22, withAlpha(palette.accent, 28));
                for (int fiber = 0; fiber < 14; fiber++) {
                    int fy = stage.y() + 12 + Math.floorMod(fiber * 31, Math.max(1, stage.h() - 24));
                    gui.fill(stage.x() + 14, fy, stage.right() - 14, fy + 1, withAlpha(palette.accent, 10));
                }
            }
            case VELVET_CRESCENDO -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), 0xFF1C0911, 0xFF080306);
                gui.fill(stage.x() + 8, stage.y() + 8, stage.x() + 28, stage.bottom() - 8, 0xFF74142E);
                gui.fill(stage.right() - 28, stage.y() + 8, stage.right() - 8, stage.bottom() - 8, 0xFF74142E);
                for (int fold = 0; fold < 4; fold++) {
                    gui.fill(stage.x() + 9 + fold * 5, stage.y() + 12, stage.x() + 11 + fold * 5, stage.bottom() - 12, (fold % 2 == 0) ? 0xFFA62043 : 0xFF4A0B1D);
                    gui.fill(stage.right() - 11 - fold * 5, stage.y() + 12, stage.right() - 9 - fold * 5, stage.bottom() - 12, (fold % 2 == 0) ? 0xFFA62043 : 0xFF4A0B1D);
                }
                drawTriangle(gui, stage.centerX() - 76, stage.y() + 64, 154, false, withAlpha(palette.title, 18));
                drawTriangle(gui, stage.centerX() + 76, stage.y() + 64, 154, true, withAlpha(palette.title, 18));
                gui.fill(stage.x() + 34, stage.bottom() - 28, stage.right() - 34, stage.bottom() - 24, withAlpha(palette.accent, 90));
            }
            case ORBITAL_RELIQUARY -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), palette.outer, palette.inner);
                drawGrid(gui, stage.x() + 14, stage.y() + 14, stage.w() - 28, stage.h() - 28, 28, withAlpha(palette.cardBorder, 30));
                int cx = stage.x() + Math.min(170, stage.w() / 3);
                int cy = stage.centerY();
                // Rings from 104 down to 34 in steps of 24; rings whose radius divides by 3 use
                // the title colour.
                for (int ring = 104; ring >= 34; ring -= 24) {
                    drawRing(gui, cx, cy, ring, 1, withAlpha((ring % 3 == 0) ? palette.title : palette.accent, 38), palette.inner);
                }
                // A vertical sweep crosses the stage at 2 units per tick.
                int sweepX = stage.x() + 12 + Math.floorMod((int) animTime * 2, Math.max(1, stage.w() - 24));
                gui.fill(sweepX, stage.y() + 12, sweepX + 2, stage.bottom() - 12, withAlpha(palette.good, 35));
                drawBracket(gui, stage.x() + 8, stage.y() + 8, stage.w() - 16, stage.h() - 16, 24, withAlpha(palette.title, 145));
            }
            default -> gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.card, 245));
        }
        // Every stage ends with the same card border.
        border(gui, stage.x(), stage.y(), stage.w(), stage.h(), palette.cardBorder);
    }

	private SignatureDetailLayout signatureDetailLayout(UiBox stage) {
		// Back is 74 wide (46 compact); the action is wider for owners because "Remove Listing" is
		// longer than "Purchase".
		int backW = compact ? 46 : 74;
		int actionW = selectedListing != null && selectedListing.owner() ? compact ? 104 : 132 : compact ? 78 : 96;
		UiBox back = new UiBox(stage.x() + 16, stage.y() + 14, backW, 22);
		UiBox action = new UiBox(stage.right() - actionW - 16, stage.y() + 14, actionW, 22);
		// The body starts 48 below the stage top, under the button row.
		int bodyY = stage.y() + 48;
		int bodyH = Math.max(80, stage.h() - 62);
		SignatureDetailLayout layout;
		switch (style) {
			// These themes stack a full-width hero with the price inside it and the sheet below.
			case SOLAR_FORGE, AETHER_LEDGER, CARBON_TERMINAL -> {
				UiBox hero = new UiBox(stage.x() + 28, bodyY, stage.w() - 56, compact ? 70 : 82);
				int priceW = Math.min(146, Math.max(112, stage.w() / 5));
				UiBox price = new UiBox(stage.right() - priceW - 34, bodyY + 18, priceW, 34);
				UiBox sheet = new UiBox(stage.x() + 28, hero.bottom() + 12, stage.w() - 56,
						Math.max(48, stage.bottom() - hero.bottom() - 30));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			// A half-width hero capped at 360, with the price box to the right and a full sheet
			// below.
			case TIDE_CHART, CROWN_ATLAS -> {
				UiBox hero = new UiBox(stage.x() + 32, bodyY + 8, Math.min(360, stage.w() / 2), 104);
				UiBox price = new UiBox(stage.right() - 158, bodyY + 24, 122, 38);
				UiBox sheet = new UiBox(stage.x() + 32, hero.bottom() + 18, stage.w() - 64,
						Math.max(48, stage.bottom() - hero.bottom() - 36));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case CHROMA_BLOOM -> {
				// Chroma Bloom puts the hero and price in a left column and the sheet on the right
				// only from a stage width of 620 up; narrower stages stack.
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					UiBox hero = new UiBox(stage.x() + 18, bodyY, Math.min(290, stage.w() / 3), 132);
					UiBox price = new UiBox(hero.x() + 18, hero.bottom() + 12, hero.w() - 36, 38);
					UiBox sheet = new UiBox(hero.right() + 18, bodyY, stage.right() - hero.right() - 36, bodyH - 8);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			case VOID_CASSETTE -> {
				// Void Cassette centers the price box under a wide hero, leaving room for the reel
				// rings.
				UiBox hero = new UiBox(stage.x() + 46, bodyY + 10, stage.w() - 92, 92);
				UiBox price = new UiBox(stage.centerX() - 62, hero.bottom() + 8, 124, 34);
				UiBox sheet = new UiBox(stage.x() + 28, price.bottom() + 12, stage.w() - 56,
						Math.max(48, stage.bottom() - price.bottom() - 28));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case STARFOLD_EXCHANGE -> {
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					// The left column takes two fifths of the stage, at most 300.
					int leftW = Math.min(300, stage.w() * 2 / 5);
					UiBox hero = new UiBox(stage.x() + 28, bodyY + 10, leftW, 124);
					UiBox price = new UiBox(hero.x() + 22, hero.bottom() + 14, hero.w() - 44, 38);
					UiBox sheet = new UiBox(hero.right() + 24, bodyY + 10, stage.right() - hero.right() - 52,
							bodyH - 18);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			case VELVET_CRESCENDO -> {
				// Velvet insets the hero 52 on each side to clear the curtain strips painted on
				// the stage.
				UiBox hero = new UiBox(stage.x() + 52, bodyY + 4, stage.w() - 104, compact ? 84 : 102);
				UiBox price = new UiBox(stage.right() - 172, hero.y() + 22, 112, 40);
				UiBox sheet = new UiBox(stage.x() + 58, hero.bottom() + 12, stage.w() - 116,
						Math.max(48, stage.bottom() - hero.bottom() - 34));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case ORBITAL_RELIQUARY -> {
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					// Orbital's wide layout uses a fixed 250x142 hero to frame its ring emblem.
					UiBox hero = new UiBox(stage.x() + 34, bodyY + 8, 250, 142);
					UiBox price = new UiBox(hero.x() + 48, hero.bottom() + 10, 154, 38);
					UiBox sheet = new UiBox(hero.right() + 28, bodyY + 8, stage.right() - hero.right() - 58, bodyH - 16);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			// Any other signature theme gets the stacked layout.
			default -> layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
		}
		return layout;
	}

	private SignatureDetailLayout stackedSignatureDetailLayout(UiBox stage, UiBox back, UiBox action, int bodyY,
			int bodyH) {
		// Stacked layout: a hero across the top, the price inside its right side, and the sheet
		// filling the rest of the body, at least 48 high.
		UiBox hero = new UiBox(stage.x() + 28, bodyY, stage.w() - 56, compact ? 84 : 104);
		int priceW = Math.min(150, Math.max(106, stage.w() / 5));
		UiBox price = new UiBox(stage.right() - priceW - 42, bodyY + (compact ? 14 : 22), priceW, 38);
		UiBox sheet = new UiBox(stage.x() + 28, hero.bottom() + 14, stage.w() - 56,
				Math.max(48, bodyY + bodyH - hero.bottom() - 14));
		return new SignatureDetailLayout(back, action, hero, price, sheet);
	}

	private void renderSignatureDetailHero(GuiGraphics gui, Palette palette, ListingSummary summary, UiBox hero) {
		// The hero's extra line reads the full details, not the card details.
		Map<String, String> details = detailMap(summary.details());
		int accent = summary.owner() ? palette.owner : palette.accent;
		switch (style) {
			// Ledger hero: a margin stripe, a small icon, and three text lines that stop 212 units
			// before the right edge.
			case AETHER_LEDGER -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 120));
				gui.fill(hero.x() + 12, hero.y() + 8, hero.x() + 15, hero.bottom() - 8,
						withAlpha(palette.accent, 135));
				gui.renderItem(summary.icon(), hero.x() + 28, hero.y() + 18);
				drawTrim(gui, summary.title(), hero.x() + 58, hero.y() + 14, hero.w() - 212, accent);
				drawTrim(gui, "Seller: " + summary.seller(), hero.x() + 58, hero.y() + 32, hero.w() - 212,
						palette.text);
				drawTrim(gui, "Listing ID: " + summary.id(), hero.x() + 58, hero.y() + 50, hero.w() - 212,
						palette.muted);
			}
			// Terminal hero: shell-style lines, with the icon pinned at the right.
			case CARBON_TERMINAL -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.good, 120));
				gui.drawString(font, "> open listing/" + shortId(summary.id()), hero.x() + 12, hero.y() + 10,
						palette.good);
				drawTrim(gui, "$ name " + summary.title(), hero.x() + 12, hero.y() + 27, hero.w() - 92, accent);
				drawTrim(gui, "$ seller " + summary.seller() + " | type " + prettyType(summary.type()), hero.x() + 12,
						hero.y() + 44, hero.w() - 92, palette.text);
				gui.renderItem(summary.icon(), hero.right() - 30, hero.y() + 14);
			}
			// Cassette hero: a centered icon between two reel rings, with centered title and meta
			// lines.
			case VOID_CASSETTE -> {
				gui.fill(hero.x(), hero.y(), hero.right(), hero.bottom(), withAlpha(-1, 25));
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 120));
				drawRing(gui, hero.x() + 38, hero.centerY(), 18, 6, withAlpha(palette.accent, 130),
						withAlpha(palette.inner, 255));
				renderSignatureIcon(gui, palette, summary.icon(), hero.centerX() - 18, hero.y() + 12, 36, accent);
				drawRing(gui, hero.right() - 38, hero.centerY(), 18, 6, withAlpha(palette.title, 120),
						withAlpha(palette.inner, 255));
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 120), hero.centerX(), hero.y() + 52,
						accent);
				gui.drawCenteredString(font,
						trim(prettyType(summary.type()) + " | Seller: " + summary.seller(), hero.w() - 120),
						hero.centerX(), hero.y() + 68, palette.text);
			}
			// Atlas hero: a bracket frame, a large icon and three text lines.
			case CROWN_ATLAS -> {
				drawBracket(gui, hero.x(), hero.y(), hero.w(), hero.h(), 18, palette.title);
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 18, 42, accent);
				drawTrim(gui, summary.title(), hero.x() + 76, hero.y() + 18, hero.w() - 104, accent);
				drawTrim(gui, prettyType(summary.type()) + " route | Seller: " + summary.seller(), hero.x() + 76,
						hero.y() + 36, hero.w() - 104, palette.text);
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 76, hero.y() + 58, hero.w() - 104,
						palette.muted);
			}
			// Starfold hero: a paper card with a dog-ear, the icon and consignor, a rule and the
			// dossier lines.
			case STARFOLD_EXCHANGE -> {
				gui.fill(hero.x() + 4, hero.y() + 5, hero.right() + 4, hero.bottom() + 5, 0x32000000);
				gui.fill(hero.x(), hero.y(), hero.right(), hero.bottom(), 0xFFFFFAED);
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.cardBorder, 170));
				gui.fill(hero.right() - 24, hero.y(), hero.right(), hero.y() + 24, withAlpha(palette.accent, 52));
				drawLine(gui, hero.right() - 24, hero.y(), hero.right(), hero.y() + 24, withAlpha(palette.accent, 145));
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 20, 48, accent);
				drawTrim(gui, summary.title(), hero.x() + 82, hero.y() + 18, hero.w() - 104, palette.text);
				drawTrim(gui, "Consignor: " + summary.seller(), hero.x() + 82, hero.y() + 36, hero.w() - 104,
						palette.muted);
				drawLine(gui, hero.x() + 18, hero.y() + 70, hero.right() - 18, hero.y() + 70,
						withAlpha(palette.accent, 85));
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 18, hero.y() + 82, hero.w() - 36,
						palette.text);
				drawTrim(gui, "Dossier " + shortId(summary.id()), hero.x() + 18, hero.y() + 101, hero.w() - 36,
						palette.muted);
			}
			// Velvet hero: a marquee box with bulbs and centered text.
			case VELVET_CRESCENDO -> {
				drawVerticalGradient(gui, hero.x(), hero.y(), hero.w(), hero.h(), 0xFF220C15, 0xFF0B0508);
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.accent, 175));
				for (int bulb = hero.x() + 12; bulb < hero.right() - 10; bulb += 22) {
					drawDisc(gui, bulb, hero.y() + 5, 1, withAlpha(palette.title, 185));
				}
				int iconX = hero.centerX() - 22;
				renderSignatureIcon(gui, palette, summary.icon(), iconX, hero.y() + 14, 44, accent);
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 210), hero.centerX(), hero.y() + 62,
						accent);
				gui.drawCenteredString(font,
						trim(prettyType(summary.type()) + " | Presented by " + summary.seller(), hero.w() - 180),
						hero.centerX(), hero.y() + 79, palette.text);
			}
			// Orbital hero: the icon inside two concentric rings, with the relic code in the
			// corner.
			case ORBITAL_RELIQUARY -> {
				int cx = hero.centerX();
				int cy = hero.y() + 48;
				drawRing(gui, cx, cy, 40, 5, withAlpha(accent, 80), withAlpha(palette.inner, 235));
				drawRing(gui, cx, cy, 30, 2, withAlpha(palette.title, 145), withAlpha(palette.inner, 245));
				renderSignatureIcon(gui, palette, summary.icon(), cx - 20, cy - 20, 40, accent);
				drawTrim(gui, "RELIC " + shortId(summary.id()), hero.x() + 10, hero.y() + 10, 92, palette.muted);
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 24), cx, hero.y() + 94, accent);
				gui.drawCenteredString(font, trim("Orbit owner: " + summary.seller(), hero.w() - 24), cx,
						hero.y() + 112, palette.text);
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 12, hero.y() + 128, hero.w() - 24,
						palette.soft);
			}
			// Other signature themes show an icon plus four text lines that leave 170 units at the
			// right for the price box.
			default -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 115));
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 18, compact ? 34 : 44,
						accent);
				int textX = hero.x() + (compact ? 64 : 78);
				int textW = Math.max(80, hero.w() - (textX - hero.x()) - 170);
				drawTrim(gui, summary.title(), textX, hero.y() + 17, textW, accent);
				drawTrim(gui, prettyType(summary.type()) + " Listing | Seller: " + summary.seller(), textX,
						hero.y() + 35, textW, palette.text);
				drawTrim(gui, "ID: " + summary.id(), textX, hero.y() + 53, textW, palette.muted);
				drawTrim(gui, signaturePrimaryLine(summary, details), textX, hero.y() + 72, textW, palette.soft);
			}
		}
	}

	/**
	 * Draws the details as a two-column sheet, clipped and scrolled by detailScroll, and sets
	 * detailScrollMax from its own height.
	 */
	private void renderScrollableDetailSheet(GuiGraphics gui, Palette palette, ListingSummary summary, int x, int y,
			int w, int h) {
		// Signature themes and Nebula get their own sheet colours, heading band and row height;
		// other styles use plain palette colours.
		boolean themedSheet = signatureTheme();
		int sheetBg = style == Style.NEBULA ? 0x990D0B1F
				: themedSheet ? withAlpha(palette.inner, 232) : withAlpha(palette.inner, 210);
		int rowBg = style == Style.NEBULA ? 0x55302856
				: themedSheet ? withAlpha(palette.cardAlt, 128) : withAlpha(palette.cardAlt, 150);
		gui.fill(x, y, x + w, y + h, sheetBg);
		border(gui, x, y, w, h,
				style == Style.NEBULA ? withAlpha(palette.border, 70)
						: themedSheet ? withAlpha(palette.cardBorder, 145) : palette.border);
		if (style == Style.NEBULA) {
			drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 18, withAlpha(0xFF00E5FF, 32),
					withAlpha(0xFFB069FF, 32));
		} else if (themedSheet) {
			drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 18, withAlpha(palette.accent, 58),
					withAlpha(palette.title, 36));
		}
		Map<String, String> details = detailMap(summary.details());
		List<String[]> rows = new ArrayList<>();
		// When the details hold no key=value pairs, the raw text is wrapped into rows labelled
		// "Detail", capped at 200 lines.
		if (details.isEmpty()) {
			for (String line : wrapDetail(summary.details(), Math.max(24, w - 24), 200)) {
				rows.add(new String[] { "Detail", line });
			}
		} else {
			for (var entry : details.entrySet()) {
				// Summary and hidden keys are left out; the other rows keep map order.
				if ("Summary".equalsIgnoreCase(entry.getKey()) || hiddenDetailKey(entry.getKey()))
					continue;
				rows.add(new String[] { getDisplayKey(entry), getDisplayValue(entry) });
			}
		}
		int rowH = style == Style.NEBULA ? 16 : themedSheet ? 14 : 12;
		// Example: 15 rows at Nebula's 16 units give 26 + 240 + 8 = 274; with a 200-high sheet it
		// can scroll 74.
		int contentHeight = 26 + rows.size() * rowH + 8;
		detailScrollMax = Math.max(0, contentHeight - h);
		detailScroll = Mth.clamp(detailScroll, 0, detailScrollMax);
		enableScissorScaled(gui, x, y, x + w, y + h);
		// The heading and the rows move together by the scroll offset.
		int cy = y + 8 - detailScroll;
		drawTrim(gui, "Details", x + 8, cy, w - 18, palette.title);
		// Nebula and signature sheets leave 18 units under the heading, the others 16.
		cy += style != Style.NEBULA && !themedSheet ? 16 : 18;
		// The label column is a third of the width, clamped to 76..132.
		int labelW = Math.min(132, Math.max(76, w / 3));
		for (int i = 0; i < rows.size(); i++) {
			int yy = cy + i * rowH;
			// skip rows scrolled outside the sheet
			if (yy + rowH < y || yy > y + h)
				continue;
			// Even rows get a tinted stripe, trimmed at the right to leave room for the scrollbar.
			if (i % 2 == 0)
				gui.fill(x + 4, yy - 2, x + w - 10, yy + rowH - 2, rowBg);
			String[] row = rows.get(i);
			drawTrim(gui, row[0], x + 8, yy, labelW - 12, palette.muted);
			drawTrim(gui, row[1], x + labelW, yy, Math.max(24, w - labelW - 16), palette.text);
		}
		gui.disableScissor();
		// The scrollbar is inset 2 units top and bottom inside the sheet border.
		drawThemedScrollbar(gui, palette, x + w - 6, y + 2, h - 4, contentHeight, detailScroll, detailScrollMax);
	}

	/**
	 * Draws one label and value row 16 units per line index and returns the next index, so callers
	 * can chain fields.
	 */
	private int drawField(GuiGraphics gui, Palette palette, String label, String value, int x, int y, int width,
			int line) {
		int yy = y + line * 16;
		gui.drawString(font, label, x, yy, palette.muted);
		drawTrim(gui, value, x + 72, yy, width - 72, palette.text);
		return line + 1;
	}

	private void renderFooter(GuiGraphics gui, Palette palette) {
		// The footer row sits 24 units above the panel bottom.
		int y = panelY + panelH - 24;
		// Titans shows a count (sell options or listings), Sort on list views, and Claim; it has
		// no pagination.
		if (style == Style.TITANS) {
			String count = view == View.SELL ? payload.sellOptions().size() + " sell options"
					: sortedListings().size() + " listings";
			drawTrim(gui, count, contentX, y + 5, 160, palette.muted);
			if (view != View.SELL) {
				int sortW = compact ? 70 : 100;
				// Sort sits 8 units left of the Claim button, whose width depends on compact mode.
				drawButton(gui, "Sort: " + sortMode.shortLabel(), panelX + panelW - (compact ? 70 : 112) - 14 - sortW
						- 8, y, sortW, 18, false, palette, Action.SORT);
			}
			drawButton(gui, compact ? "Claim" : "Claim Expired", panelX + panelW - (compact ? 70 : 112) - 14, y,
					compact ? 70 : 112, 18, false, palette, Action.CLAIM);
			return;
		}
		if (view != View.SELL) {
			// With more than one page, prev and next buttons flank a page indicator; otherwise the
			// listing count is shown.
			if (payload.totalPages() > 1) {
				int center = panelX + panelW / 2;
				drawButton(gui, "<", center - 70, y, 34, 18, false, palette, Action.PREV);
				// Pages are shown 1-based; clicking the indicator re-requests the current page.
				drawButton(gui, (payload.page() + 1) + "/" + payload.totalPages(), center - 32, y, 64, 18, false,
						palette, Action.REFRESH);
				drawButton(gui, ">", center + 36, y, 34, 18, false, palette, Action.NEXT);
			} else {
				drawTrim(gui, sortedListings().size() + " listings", contentX, y + 5, 120, palette.muted);
			}
		}
		if (view != View.SELL) {
			int claimW = compact ? 70 : 112;
			int sortW = compact ? 70 : 100;
			drawButton(gui, "Sort: " + sortMode.shortLabel(), panelX + panelW - claimW - 14 - sortW - 8, y, sortW,
					18, false, palette,
					Action.SORT);
		}
		// Claim is drawn on every view, the sell page included.
		drawButton(gui, compact ? "Claim" : "Claim Expired", panelX + panelW - (compact ? 70 : 112) - 14, y,
				compact ? 70 : 112, 18, false, palette, Action.CLAIM);
	}

    private void renderSellConfirmation(GuiGraphics gui, Palette palette) {
        // Returns at once when no sell is pending, so callers can invoke it without checking.
        if (pendingSell == null) return;
        // Lift the modal above the rest of the screen.
        gui.pose().pushPose();
        gui.pose().translate(0.0F, 0.0F, 600.0F);

        // A dark full-screen wash makes the modal the only thing in focus.
        gui.fill(0, 0, width, height, 0xCC000000);

        // Example: panelW 860, wide, gives min(818, 380) = 380; the modal shrinks only on panels
        // narrower than about 422.
        int modalW = Math.min(panelW - 42, compact ? 300 : 380);
        int modalH = compact ? 122 : 138;
        int modalX = panelX + (panelW - modalW) / 2;
        int modalY = panelY + (panelH - modalH) / 2;

        // Colours come from per-style switches, not the palette, so the modal stays legible on
        // light and dark themes.
        int fill = confirmationFill(palette);
        int borderColor = confirmationBorder(palette);
        int headerStart = confirmationHeaderStart(palette);
        int headerEnd = confirmationHeaderEnd(palette);
        int titleColor = confirmationTitleColor(palette);
        int textColor = confirmationTextColor(palette);
        int muted = confirmationMutedColor(palette);
        int valueColor = confirmationValueColor(palette);

        // An offset shadow under the modal, 4 units wider on each side and 5 lower.
        gui.fill(modalX - 4, modalY + 5, modalX + modalW + 4, modalY + modalH + 5, 0x88000000);

        gui.fill(modalX, modalY, modalX + modalW, modalY + modalH, fill);
        gui.fill(modalX + 1, modalY + 1, modalX + modalW - 1, modalY + modalH - 1, fill);
        border(gui, modalX, modalY, modalW, modalH, borderColor);

        drawHorizontalGradient(gui, modalX + 1, modalY + 1, modalW - 2, 22, headerStart, headerEnd);
        gui.fill(modalX + 1, modalY + 23, modalX + modalW - 1, modalY + 24, withAlpha(borderColor, 120));

        gui.drawString(font, "Confirm Listing", modalX + 12, modalY + 8, titleColor, false);

        gui.fill(modalX + 12, modalY + 34, modalX + 44, modalY + 66, confirmationIconFill(palette));
        border(gui, modalX + 12, modalY + 34, 32, 32, borderColor);
        // The item icon is centered in a 32-unit well.
        gui.renderItem(pendingSell.icon(), modalX + 20, modalY + 42);

        int infoX = modalX + 54;
        int infoW = modalW - 68;
        drawTrim(gui, pendingSell.title(), infoX, modalY + 34, infoW, textColor);
        drawTrim(gui, sellSource(pendingSell), infoX, modalY + 50, infoW, muted);
        // Shows the values captured at click time, not the live box contents.
        drawTrim(gui, "Price: $" + formatPrice(pendingSellPrice) + " | Duration: " + time(pendingSellDuration),
                infoX, modalY + 66, infoW, valueColor);

        int btnY = modalY + modalH - 32;
        int cancelW = 76;
        int confirmW = compact ? 92 : 116;

        // Cancel sits left of Confirm; while the modal is open these are the only regions
        // mouseClicked acts on.
        drawModalButton(gui, "Cancel", modalX + modalW - confirmW - cancelW - 26, btnY, cancelW, 20, false, palette, Action.CANCEL_CONFIRM);
        drawModalButton(gui, "Confirm", modalX + modalW - confirmW - 12, btnY, confirmW, 20, true, palette, Action.CONFIRM_SELL);

        gui.pose().popPose();
    }

    /**
     * Draws one modal button and registers its action; classic uses its flat button style, other
     * styles a gradient.
     */
    private void drawModalButton(GuiGraphics gui, String label, int x, int y, int w, int h, boolean active, Palette palette, Action action) {
        if (style == Style.CLASSIC) {
            drawClassicButton(gui, label, x, y, w, h,
                    active ? CLASSIC_GREEN : CLASSIC_BUTTON,
                    active ? 0xFF267C35 : CLASSIC_BUTTON_BORDER,
                    CLASSIC_TEXT_LIGHT,
                    action);
            return;
        }

        // Confirm takes the green-family gradient and Cancel the neutral one, with a thin light
        // line along the top.
        int top = active ? confirmationConfirmTop(palette) : confirmationCancelTop(palette);
        int bottom = active ? confirmationConfirmBottom(palette) : confirmationCancelBottom(palette);
        drawVerticalGradient(gui, x, y, w, h, top, bottom);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, active ? 55 : 28));
        border(gui, x, y, w, h, active ? confirmationConfirmBorder(palette) : confirmationCancelBorder(palette));
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2, y + (h - 8) / 2,
                active ? 0xFFFFFFFF : confirmationCancelText(palette));
        // The region is added during drawing, so the modal's buttons are in actions on the next
        // click.
        actions.add(new ActionRegion(x, y, w, h, action));
    }


    /**
     * Modal fill per style; every style without its own case uses the dark default.
     */
    private int confirmationFill(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFFC8C8C8;
            case ASTRAL, NEBULA -> 0xFF10132B;
            case RETRO -> 0xFFCEDB8D;
            case STARFOLD_EXCHANGE -> 0xFFFFF7E8;
            case VELVET_CRESCENDO -> 0xFF18080E;
            case ORBITAL_RELIQUARY -> 0xFF081B27;
            default -> 0xFF111927;
        };
    }


    /**
     * Background of the icon well inside the modal.
     */
    private int confirmationIconFill(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_TABLE_ALT;
            case ASTRAL, NEBULA -> 0xFF171D3F;
            case RETRO -> 0xFFBCCD74;
            case STARFOLD_EXCHANGE -> 0xFFF0DEC0;
            case VELVET_CRESCENDO -> 0xFF270D17;
            case ORBITAL_RELIQUARY -> 0xFF0C2635;
            default -> 0xFF24314A;
        };
    }


    /**
     * Border colour of the modal and of its icon well.
     */
    private int confirmationBorder(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_BORDER;
            case ASTRAL, NEBULA -> 0xFF6CFBFF;
            case RETRO -> 0xFF26351C;
            case STARFOLD_EXCHANGE -> 0xFF6B5949;
            case VELVET_CRESCENDO -> 0xFFD2A43E;
            case ORBITAL_RELIQUARY -> 0xFF35D4E5;
            default -> 0xFF111111;
        };
    }


    /**
     * The header gradient runs from this colour to confirmationHeaderEnd.
     */
    private int confirmationHeaderStart(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_RED;
            case ASTRAL -> 0xFF162755;
            case NEBULA -> 0xFF1A1535;
            case RETRO -> 0xFFE6D86D;
            case STARFOLD_EXCHANGE -> 0xFFE25D72;
            case VELVET_CRESCENDO -> 0xFF9E1E41;
            case ORBITAL_RELIQUARY -> 0xFF12384A;
            default -> 0xFFE69A2E;
        };
    }


    /**
     * End colour of the header gradient; classic pairs its red with dark red.
     */
    private int confirmationHeaderEnd(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_DARK_RED;
            case ASTRAL -> 0xFF6948B8;
            case NEBULA -> 0xFF007C9A;
            case RETRO -> 0xFFC9DA7B;
            case STARFOLD_EXCHANGE -> 0xFF258F69;
            case VELVET_CRESCENDO -> 0xFF4B0A20;
            case ORBITAL_RELIQUARY -> 0xFF1B8DA8;
            default -> 0xFF35425C;
        };
    }


    /**
     * Retro and Starfold have light modal fills, so their title is dark; every other style uses
     * white.
     */
    private int confirmationTitleColor(Palette palette) {
        return style == Style.RETRO || style == Style.STARFOLD_EXCHANGE ? 0xFF1D2A18 : 0xFFFFFFFF;
    }


    /**
     * Colour of the item title in the modal.
     */
    private int confirmationTextColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_TEXT_DARK;
            case RETRO -> 0xFF1D2A18;
            case STARFOLD_EXCHANGE -> 0xFF25343A;
            default -> 0xFFEAF4FF;
        };
    }


    /**
     * Colour of the source line in the modal.
     */
    private int confirmationMutedColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF555555;
            case RETRO -> 0xFF516132;
            case STARFOLD_EXCHANGE -> 0xFF71665D;
            default -> 0xFFB7C3DD;
        };
    }


    /**
     * Colour of the price and duration line, the value the player is confirming.
     */
    private int confirmationValueColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> CLASSIC_TEXT_DARK;
            case ASTRAL, NEBULA -> 0xFF6CFBFF;
            case RETRO -> 0xFF1F6F3A;
            case STARFOLD_EXCHANGE -> 0xFF1C7B66;
            case VELVET_CRESCENDO -> 0xFFFFD77D;
            case ORBITAL_RELIQUARY -> 0xFFFFCA68;
            default -> 0xFFE6B840;
        };
    }


    /**
     * Top colour of the Confirm gradient; confirmationConfirmBottom gives the bottom.
     */
    private int confirmationConfirmTop(Palette palette) {
        return switch (style) {
            case RETRO -> 0xFF3D995C;
            case STARFOLD_EXCHANGE -> 0xFF2C9A76;
            case VELVET_CRESCENDO -> 0xFFB62A4B;
            case ORBITAL_RELIQUARY -> 0xFF23B9C9;
            default -> 0xFF28D99A;
        };
    }


    /**
     * Bottom colour of the Confirm gradient.
     */
    private int confirmationConfirmBottom(Palette palette) {
        return switch (style) {
            case RETRO -> 0xFF1F6F3A;
            case STARFOLD_EXCHANGE -> 0xFF1C6F5B;
            case VELVET_CRESCENDO -> 0xFF72142F;
            case ORBITAL_RELIQUARY -> 0xFF147D99;
            default -> 0xFF129A77;
        };
    }


    /**
     * Retro gives Cancel a red gradient; other styles a slate one.
     */
    private int confirmationCancelTop(Palette palette) {
        return style == Style.RETRO ? 0xFFD83A3A : 0xFF38445F;
    }


    private int confirmationCancelBottom(Palette palette) {
        return style == Style.RETRO ? 0xFF9B2828 : 0xFF222B40;
    }


    /**
     * Border of the Confirm button.
     */
    private int confirmationConfirmBorder(Palette palette) {
        return style == Style.RETRO ? 0xFF26351C : 0xFF7FFFF0;
    }


    /**
     * Border of the Cancel button.
     */
    private int confirmationCancelBorder(Palette palette) {
        return style == Style.RETRO ? 0xFF26351C : 0xFF65728E;
    }


    /**
     * Label colour of the Cancel button; Confirm labels are always white.
     */
    private int confirmationCancelText(Palette palette) {
        return style == Style.RETRO ? 0xFFFFFFFF : 0xFFE6ECFF;
    }


    /**
     * Draws the empty-state box over the whole list viewport with a centered message.
     */
    private void renderEmpty(GuiGraphics gui, Palette palette, String text) {
        boolean nebula = style == Style.NEBULA;
        // Titans uses its chunky panel; the other styles a flat card, translucent for Nebula.
        if (style == Style.TITANS) {
            titansPanel(gui, listViewportX(), listViewportY(), listViewportW(), listViewportH(), palette.header, true);
            gui.drawCenteredString(font, text, listViewportX() + listViewportW() / 2, listViewportY() + listViewportH() / 2 - 4, palette.muted);
            return;
        }
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        gui.fill(x, y, x + w, y + h, nebula ? 0xCC0F0D1F : palette.card);
        border(gui, x, y, w, h, nebula ? withAlpha(palette.border, 60) : palette.cardBorder);
        gui.drawCenteredString(font, text, x + w / 2, y + h / 2 - 4, palette.muted);
    }

    /**
     * Tints the first card under the mouse, using regions recorded earlier in this same frame.
     */
    private void renderHover(GuiGraphics gui, int mouseX, int mouseY, Palette palette) {
        // No hover while a detail page or the modal is open, since the card regions behind them
        // are stale.
        if (selectedListing != null || pendingSell != null) return;
        boolean nebula = style == Style.NEBULA;
        for (CardRegion card : listingCards) {
            if (card.contains(mouseX, mouseY)) {
                if (nebula) {
                    // Nebula's hover alpha pulses between 4 and 20; the other styles use a fixed
                    // white tint.
                    int pulseAlpha = (int) (12 + Math.sin(animTime / 5.0) * 8);
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), withAlpha(palette.accent, pulseAlpha));
                } else {
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), 0x22FFFFFF);
                }
                return;
            }
        }
        // Sell cards are checked only when no listing card matched.
        for (SellRegion card : sellCards) {
            if (card.contains(mouseX, mouseY)) {
                if (nebula) {
                    int pulseAlpha = (int) (12 + Math.sin(animTime / 5.0) * 8);
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), withAlpha(palette.accent, pulseAlpha));
                } else {
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), 0x22FFFFFF);
                }
                return;
            }
        }
    }

    /**
     * Gradient button used by the Nebula detail page; it always registers DETAIL_ACTION, and
     * danger switches to red tones for the owner's Remove.
     */
    private void drawNebulaActionButton(GuiGraphics gui, Palette palette, String label, int x, int y, int w, int h, boolean danger) {
        int gradTop = danger ? 0xFFFF4D6A : 0xFFB069FF;
        int gradBot = danger ? 0xFFCC2244 : 0xFF00E5FF;
        drawVerticalGradient(gui, x, y, w, h, gradTop, gradBot);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, 45));
        border(gui, x - 1, y - 1, w + 2, h + 2, withAlpha(gradTop, 35));
        border(gui, x, y, w, h, withAlpha(0xFFFFFFFF, 55));
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        actions.add(new ActionRegion(x, y, w, h, Action.DETAIL_ACTION));
    }

    /**
     * Draws a button body in the current signature theme's look; drawButton adds the label and the
     * region.
     */
    private void drawSignatureButtonShell(GuiGraphics gui, Palette palette, int x, int y, int w, int h, boolean active) {
        // Most cases fill with button or buttonActive; the gradient cases choose their own
        // endpoints.
        int fill = active ? palette.buttonActive : palette.button;
        switch (style) {
            case MONOLITH_SIGNAL -> {
                gui.fill(x, y, x + w, y + h, fill);
                gui.fill(x + 2, y + 2, x + 5, y + h - 2, active ? palette.accent : palette.title);
                gui.fill(x + w - 9, y + 4, x + w - 7, y + h - 4, withAlpha(palette.good, active ? 145 : 75));
                border(gui, x, y, w, h, active ? palette.accent : withAlpha(palette.cardBorder, 190));
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(x, y, x + w, y + h, fill);
                gui.fill(x + 2, y + 2, x + w - 2, y + 4, withAlpha(palette.good, active ? 135 : 85));
                gui.fill(x + w - 12, y + 3, x + w - 4, y + h - 3, withAlpha(palette.title, 80));
                border(gui, x, y, w, h, active ? palette.accent : palette.border);
            }
            case SUNSET_ARCADE, CHROMA_BLOOM -> {
                drawHorizontalGradient(gui, x, y, w, h, active ? palette.buttonActive : palette.button, active ? palette.accent : palette.header);
                border(gui, x, y, w, h, active ? palette.title : palette.border);
            }
            case SOLAR_FORGE -> {
                drawVerticalGradient(gui, x, y, w, h, active ? palette.accent : palette.button, active ? palette.title : palette.header);
                gui.fill(x + 1, y + h - 3, x + w - 1, y + h - 1, withAlpha(0xFF000000, 80));
                border(gui, x, y, w, h, palette.border);
            }
            case TIDE_CHART, AETHER_LEDGER -> {
                gui.fill(x, y, x + w, y + h, fill);
                gui.fill(x + 2, y + 2, x + w - 2, y + 3, withAlpha(palette.accent, 110));
                border(gui, x, y, w, h, active ? palette.accent : palette.border);
            }
            case CARBON_TERMINAL -> {
                gui.fill(x, y, x + w, y + h, fill);
                // The terminal button shows scanlines every 4 units, brighter when active.
                for (int yy = y + 3; yy < y + h - 2; yy += 4) gui.fill(x + 2, yy, x + w - 2, yy + 1, withAlpha(palette.good, active ? 50 : 25));
                border(gui, x, y, w, h, active ? palette.good : palette.border);
            }
            case VOID_CASSETTE -> {
                gui.fill(x, y, x + w, y + h, fill);
                gui.fill(x + 6, y + h - 5, x + w - 6, y + h - 3, withAlpha(palette.accent, active ? 125 : 70));
                border(gui, x, y, w, h, active ? palette.accent : palette.border);
            }
            case CROWN_ATLAS -> {
                gui.fill(x, y, x + w, y + h, fill);
                gui.fill(x, y, x + w, y + 2, active ? palette.accent : palette.title);
                border(gui, x, y, w, h, active ? palette.accent : palette.border);
            }
            case STARFOLD_EXCHANGE -> {
                // Starfold buttons are paper tabs with a drop shadow, a colored left edge and a
                // tinted corner.
                gui.fill(x + 2, y + 3, x + w + 2, y + h + 3, 0x33000000);
                gui.fill(x, y, x + w, y + h, active ? 0xFFFFF7E8 : 0xFFE9D7B8);
                gui.fill(x, y, x + 4, y + h, active ? palette.accent : palette.good);
                gui.fill(x + w - 9, y, x + w, y + 9, withAlpha(palette.accent, 48));
                border(gui, x, y, w, h, withAlpha(active ? palette.accent : palette.cardBorder, 185));
            }
            case VELVET_CRESCENDO -> {
                drawVerticalGradient(gui, x, y, w, h, active ? 0xFF7B1734 : 0xFF2A0D17, active ? 0xFF4B0A20 : 0xFF10060A);
                gui.fill(x + 4, y + 3, x + w - 4, y + 5, withAlpha(palette.title, active ? 125 : 55));
                border(gui, x, y, w, h, active ? palette.title : palette.cardBorder);
            }
            case ORBITAL_RELIQUARY -> {
                // Orbital buttons are gradients framed by 7-unit corner brackets instead of a full
                // border.
                drawHorizontalGradient(gui, x, y, w, h, active ? withAlpha(palette.buttonActive, 245) : palette.button, active ? withAlpha(palette.accent, 210) : palette.header);
                drawBracket(gui, x, y, w, h, 7, active ? palette.title : palette.cardBorder);
                gui.fill(x + 8, y + h - 3, x + w - 8, y + h - 2, withAlpha(palette.good, active ? 130 : 55));
            }
            default -> {
                gui.fill(x, y, x + w, y + h, fill);
                border(gui, x, y, w, h, active ? palette.accent : palette.border);
            }
        }
    }

    /**
     * Draws any themed button and registers its action region, so a button can be clicked only
     * after it has been drawn once.
     */
    private void drawButton(GuiGraphics gui, String label, int x, int y, int w, int h, boolean active,
                            Palette palette, Action action) {
        // Nebula active buttons get a glow rim; the corner pixels are painted with the inner
        // colour to round the corners.
        if (style == Style.NEBULA) {
            if (active) gui.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(palette.accent, 28));
            gui.fill(x, y, x + w, y + h, active ? withAlpha(palette.accent, 50) : palette.button);
            border(gui, x, y, w, h, active ? withAlpha(palette.accent, 180) : withAlpha(palette.border, 100));
            int corner = palette.inner;
            gui.fill(x, y, x + 1, y + 1, corner);
            gui.fill(x + w - 1, y, x + w, y + 1, corner);
            gui.fill(x, y + h - 1, x + 1, y + h, corner);
            gui.fill(x + w - 1, y + h - 1, x + w, y + h, corner);
        } else if (style == Style.RETRO) {
            // Retro buttons get a hard shadow offset by 2 and a light top line.
            gui.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xFF25301E);
            int fill = active ? palette.buttonActive : palette.button;
            gui.fill(x, y, x + w, y + h, fill);
            border(gui, x, y, w, h, active ? palette.accent : palette.border);
            gui.fill(x + 1, y + 1, x + w - 1, y + 2, 0x66FFFFFF);
        } else if (style == Style.TITANS) {
            // Titans buttons are chunky: a light top edge, a dark bottom lip and a near-black
            // border.
            int fill = active ? palette.buttonActive : palette.button;
            gui.fill(x, y, x + w, y + h, fill);
            gui.fill(x, y, x + w, y + 2, withAlpha(0xFFFFFFFF, 50));
            gui.fill(x, y + h - 3, x + w, y + h, withAlpha(0xFF000000, 100));
            border(gui, x, y, w, h, 0xFF111111);
        } else if (signatureTheme()) {
            drawSignatureButtonShell(gui, palette, x, y, w, h, active);
        } else {
            int fill = active ? palette.buttonActive : palette.button;
            gui.fill(x, y, x + w, y + h, fill);
            border(gui, x, y, w, h, active ? palette.accent : palette.border);
        }
        // Labels are trimmed to the width minus 8 and centered; active buttons use the active text
        // colour.
        gui.drawCenteredString(font, trim(label, w - 8), x + w / 2, y + (h - 8) / 2,
                active ? palette.buttonTextActive : palette.text);
        // The region covers exactly the button's rectangle.
        actions.add(new ActionRegion(x, y, w, h, action));
    }

    /**
     * Shared Titans panel: an opaque fill (the colour's alpha is forced to 255) with a near-black
     * border; chunky adds a light top band and a dark bottom lip.
     */
    private void titansPanel(GuiGraphics gui, int x, int y, int w, int h, int color, boolean chunky) {
        gui.fill(x, y, x + w, y + h, withAlpha(color, 255));
        if (chunky) {
            gui.fill(x, y, x + w, y + 2, withAlpha(0xFFFFFFFF, 30));
            gui.fill(x, y + h - 3, x + w, y + h, withAlpha(0xFF000000, 100));
        }
        border(gui, x, y, w, h, 0xFF111111);
    }

    /**
     * Draws text one character at a time with a colour blend; with bold set, each character is
     * drawn again one unit right at alpha 180.
     */
    private void drawTitansGradientText(GuiGraphics gui, String text, int x, int y, int startColor, int endColor, boolean bold) {
        if (text == null || text.isEmpty()) return;
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            // t runs from 0 to 1 across the string: "ABC" gives 0, 0.5 and 1, and a single
            // character uses the start colour.
            float t = text.length() <= 1 ? 0.0F : (float) i / (text.length() - 1);
            // Both endpoints are forced opaque, so translucent palette entries still give solid
            // text.
            int color = lerpColor(0xFF000000 | (startColor & 0x00FFFFFF), 0xFF000000 | (endColor & 0x00FFFFFF), t);
            gui.drawString(this.font, ch, cx, y, color, true);
            if (bold) gui.drawString(this.font, ch, cx + 1, y, withAlpha(color, 180), false);
            cx += this.font.width(ch);
        }
    }

    private void runAction(Action action){
        switch(action){
            // Tab actions clear the detail and pending sell, reset scroll and request page 0;
            // BROWSE asks for everyone's listings.
            case BROWSE -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.BROWSE,false,0); }
            // MINE asks the server for only the player's own listings.
            case MINE -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.MINE,true,0); }
            // SELL keeps the current mine flag and page in its request.
            case SELL -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.SELL,payload.mine(),payload.page()); }
            // Sorting is local: the comparator reorders the current page and no request is sent.
            case SORT -> { sortMode=sortMode.next(); resetScroll(); }
            // SEARCH closes any pending sell and forces a search even when the text has not
            // changed.
            case SEARCH -> { pendingSell = null; resetScroll(); flushLiveSearch(true); }
            // Page moves send the current view; send clamps the page, so PREV on page 0 asks for
            // page 0 again.
            case PREV -> send("open","",payload.page()-1,view,"",0,0,0);
            case REFRESH -> send("open","",payload.page(),view,"",0,0,0);
            case NEXT -> send("open","",payload.page()+1,view,"",0,0,0);
            // Claim sends the current page and view so the server can answer with a refreshed
            // snapshot.
            case CLAIM -> send("claim","",payload.page(),view,"",0,0,0);
            // BACK only leaves the detail page; no request is made.
            case BACK -> { selectedListing=null; detailScroll=0; restartSceneAnimation(); syncWidgets(); }
            // The owner flag decides between remove and buy; the listing id goes in the id field.
            case DETAIL_ACTION -> { if(selectedListing != null) send(selectedListing.owner()?"remove":"buy",selectedListing.id(),payload.page(),view,"",0,0,0); }
            // POKEMON sells a party slot and CREDIT sends its asset id with slot 1; any other kind
            // is sold as an item from its slot. The modal closes right after the send.
            case CONFIRM_SELL -> { if(pendingSell != null){ String sellAction = pendingSell.kind().equals("POKEMON")?"sell_pokemon":pendingSell.kind().equals("CREDIT")?"sell_credit":"sell_item"; String assetId = pendingSell.kind().equals("CREDIT")?pendingSell.assetId():""; int slot = pendingSell.kind().equals("CREDIT")?1:pendingSell.slot(); send(sellAction, assetId, payload.page(), View.SELL, pendingSell.kind(), slot, pendingSellPrice, pendingSellDuration); pendingSell=null;} }
            // Cancel drops the pending sell and replays the scene animation.
            case CANCEL_CONFIRM -> { pendingSell=null; restartSceneAnimation(); }
            default -> { }
        }
    }

    private void playSelect() { playSound(UI_SELECT); }
    private void playError() { playSound(UI_ERROR); }
    private void playSound(SoundEvent event) {
        // Falls back to the global client when this screen has none yet.
        Minecraft mc = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
        if (mc != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0F, 1.0F));
    }
    /**
     * Opens a view with an explicit mine flag; the other send overload derives mine from the view.
     */
    private void open(View v,boolean mine,int page){ send("open","",page,v,mine,"",0,0,0); }
    /**
     * Search box responder: records the new text and starts or skips the debounce countdown.
     */
    private void scheduleLiveSearch(String value) {
        // Returns for programmatic value changes and for views where live search is off.
        if (this.suppressSearchResponder || !canLiveSearch()) return;
        this.pendingLiveSearch = value == null ? "" : value;
        // Text equal to the last sent query cancels any countdown; typing and then undoing sends
        // nothing.
        if (this.pendingLiveSearch.equals(this.lastSentLiveSearch)) { this.liveSearchTicks = 0; return; }
        // The delay comes from the payload; a delay of 0 sends at once, from the responder itself.
        this.liveSearchTicks = Math.max(0, this.payload.liveSearchDelayTicks());
        if (this.liveSearchTicks == 0) flushLiveSearch(false);
    }
    /**
     * Sends the current search text as an open request for page 0 of the current view.
     */
    private void flushLiveSearch(boolean explicit) {
        // Nothing is sent on the detail page, the sell page or while the modal is open.
        if (!canSearchView()) return;
        // The text is read from the box, not from pendingLiveSearch, so the request carries
        // whatever is typed now.
        String query = this.search == null ? this.payload.query() : this.search.getValue();
        this.pendingLiveSearch = query;
        // Debounced flushes need live search on and changed text; an explicit flush from Enter or
        // Go skips both checks.
        if (!explicit && (!this.payload.liveSearchEnabled() || query.equals(this.lastSentLiveSearch))) return;
        this.liveSearchTicks = 0;
        // Recorded before sending so a payload echoing this query is not treated as a change.
        this.lastSentLiveSearch = query;
        resetScroll();
        // A new query always starts from page 0; send puts the search text into the payload.
        send("open", "", 0, this.view, "", 0, 0, 0);
    }
    /**
     * Live search needs the payload's feature flag, a searchable view and a visible search box.
     */
    private boolean canLiveSearch() { return this.payload.liveSearchEnabled() && canSearchView() && this.search != null && this.search.isVisible(); }
    /**
     * True only on a list view with no detail and no modal open, once the search box exists.
     */
    private boolean canSearchView() { return this.pendingSell==null && this.selectedListing==null && this.view!=View.SELL && this.search!=null; }
    /**
     * Both offsets and both maxima go to zero; renderers recompute the maxima on the next frame.
     */
    private void resetScroll(){ this.listScroll=0; this.listScrollMax=0; this.detailScroll=0; this.detailScrollMax=0; }
    /**
     * Derives the mine flag from the view, so only MINE requests ask for the player's own
     * listings.
     */
    private void send(String action,String id,int page,View v,String kind,int slot,double price,int durationSeconds){ send(action,id,page,v,v==View.MINE,kind,slot,price,durationSeconds); }
    /**
     * Clamps the page to 0..totalPages - 1 (page 5 of 3 becomes 2, and with no pages it is 0),
     * takes the query from the search box, and closes the screen with an error sound when
     * sendToServerIfSupported returns false.
     */
    private void send(String action,String id,int page,View v,boolean mine,String kind,int slot,double price,int durationSeconds){ page=Mth.clamp(page,0,Math.max(0,payload.totalPages()-1)); boolean sent=ClientNetwork.sendToServerIfSupported(new MarketActionPayload(action,id,page,search==null?payload.query():search.getValue(),mine,v.id,kind,slot,price,durationSeconds)); if(!sent){playError(); onClose();} }

    /**
     * Parses "key=value" parts into an ordered map whose values are stored as "label::value"; an
     * optional "key::label" before the '=' renames the label. Example: "Level=5 | IV
     * Total::IVs=120" gives Level to "Level::5" and IV Total to "IVs::120". Parts without '=', or
     * with '=' first or last, are skipped, hidden keys are dropped, and egg data is cut down to
     * egg fields.
     */
    private static Map<String,String> detailMap(String details){ Map<String,String> out=new LinkedHashMap<>(); if(details==null||details.isBlank()) return out; for(String part:detailParts(details)){ String p=part.trim(); int i=p.indexOf('='); if(i>0&&i<p.length()-1){ String raw=p.substring(0,i).trim(); String key=raw; String label=raw; int labelSplit=key.indexOf("::"); if(labelSplit>0){ key=key.substring(0,labelSplit).trim(); label=raw.substring(labelSplit+2).trim(); } if(hiddenDetailKey(key)) continue; out.put(key,label+"::"+p.substring(i+1).trim()); } } if(isEggDetails(out)){ return eggOnlyDetails(out); } return out; }
    /**
     * Status and Pokerus entries are dropped whatever their case; a null key is not hidden.
     */
    private static boolean hiddenDetailKey(String key){ if(key==null) return false; return "status".equalsIgnoreCase(key)||"pokerus".equalsIgnoreCase(key); }
    private static boolean allowedEggDetailKey(String key){ return "egg".equalsIgnoreCase(key)||"egg steps".equalsIgnoreCase(key)||"egg cycles".equalsIgnoreCase(key)||"egg groups".equalsIgnoreCase(key); }
    /**
     * An Egg value of yes or true, in any case, marks the details as an egg.
     */
    private static boolean isEggDetails(Map<String,String> details){ String egg=detailValue(details, "Egg", ""); return "yes".equalsIgnoreCase(egg) || "true".equalsIgnoreCase(egg); }
    /**
     * Keeps only the eight egg-relevant keys, in this fixed order, leaving out blank values.
     */
    private static Map<String,String> eggOnlyDetails(Map<String,String> details){ Map<String,String> out=new LinkedHashMap<>(); String[] keep = {"Species","Dex","Generation","Form","Egg","Egg Steps","Egg Cycles","Egg Groups"}; for(String key : keep){ String value = details.get(key); if(value != null && !value.isBlank()) out.put(key, value); } return out; }
    /**
     * Returns the label stored before "::", or the map key when the value has no label part.
     */
    private static String getDisplayKey(Map.Entry<String,String> e){ String v = e.getValue(); int sep = v.indexOf("::"); return sep > 0 ? v.substring(0, sep) : e.getKey(); }
    /**
     * Returns the part after "::", or the whole stored value when it has no separator.
     */
    private static String getDisplayValue(Map.Entry<String,String> e){ String v = e.getValue(); int sep = v.indexOf("::"); return sep > 0 ? v.substring(sep + 2) : v; }
    /**
     * Looks up a key and strips the label prefix; missing or blank values return the fallback, so
     * callers can pass "-" or another detail as a default.
     */
    private static String detailValue(Map<String,String> details,String key,String fallback){ String v = details.get(key); if(v == null || v.isBlank()) return fallback; int sep = v.indexOf("::"); if(sep > 0) return v.substring(sep + 2); return v; }
    /**
     * True only for a present, non-blank value.
     */
    private static boolean hasDetail(Map<String,String> details,String key){ String v=details.get(key); return v != null && !v.isBlank(); }
    /**
     * Cards prefer the shorter card details and fall back to the full details when those are null
     * or blank.
     */
    private static String cardDetails(ListingSummary listing){ String compact=listing.cardDetails(); return compact==null||compact.isBlank()?listing.details():compact; }
    private static String cardDetails(SellOptionSummary option){ String compact=option.cardDetails(); return compact==null||compact.isBlank()?option.details():compact; }
    /**
     * Credits are laid out like items everywhere item data is shown; the type match ignores case.
     */
    private static boolean isItemListing(ListingSummary listing){ return listing.type().equalsIgnoreCase("ITEM") || listing.type().equalsIgnoreCase("CREDIT"); }
    private static boolean isItemOption(SellOptionSummary option){ return option.kind().equalsIgnoreCase("ITEM") || option.kind().equalsIgnoreCase("CREDIT"); }
    /**
     * Uses the Summary detail when present; otherwise joins count, display name and item ID,
     * dropping the missing parts.
     */
    private static String itemPrimaryLine(Map<String,String> details){ String summary = detailValue(details, "Summary", ""); if(!summary.isBlank()) return summary; return joinDetailBits(labeled("Count", detailValue(details, "Count", "")), detailValue(details, "Display Name", ""), detailValue(details, "Item ID", "")); }
    /**
     * Joins labelled ID, rarity and max stack size, leaving out empty values.
     */
    private static String itemSecondaryLine(Map<String,String> details){ return joinDetailBits(labeled("ID", detailValue(details, "Item ID", "")), labeled("Rarity", detailValue(details, "Rarity", "")), labeled("Stack", detailValue(details, "Max Stack Size", ""))); }
    /**
     * Durability wins when present; otherwise custom name and the damageable flag.
     */
    private static String itemTertiaryLine(Map<String,String> details){ String durability = detailValue(details, "Durability", ""); if(!durability.isBlank()) return "Durability " + durability; return joinDetailBits(labeled("Custom", detailValue(details, "Custom Name", "")), labeled("Damageable", detailValue(details, "Damageable", ""))); }
    /**
     * Prefixes the value with a short label, or returns the value alone when the label is blank.
     */
    private static String itemChip(Map<String,String> details,String label,String key,String fallback){ String value=detailValue(details,key,fallback); return label.isBlank()?value:label + " " + value; }
    /**
     * An empty value gives "" so joinDetailBits can drop it.
     */
    private static String labeled(String label,String value){ return value == null || value.isBlank() ? "" : label + " " + value; }
    /**
     * Joins only the non-blank parts with " | ": ("Count 3", "", "ID x") gives "Count 3 | ID x".
     */
    private static String joinDetailBits(String... bits){ List<String> out = new ArrayList<>(); for(String bit : bits){ if(bit != null && !bit.isBlank()) out.add(bit); } return String.join(" | ", out); }
    /**
     * Prefers the Aura detail and falls back to Aura IDs; "" means no aura.
     */
    private static String auraValue(Map<String,String> details){ String aura = detailValue(details, "Aura", ""); return aura.isBlank() ? detailValue(details, "Aura IDs", "") : aura; }
    private static boolean hasAuraDetails(Map<String,String> details){ return !auraValue(details).isBlank(); }
    /**
     * Appends "; Aura ..." to a non-blank line that does not already mention an aura, trimmed to
     * 320 units; a null value becomes "".
     */
    private String withAuraSummary(String value, Map<String,String> details){ String aura = auraValue(details); if(value == null || value.isBlank() || aura.isBlank() || value.toLowerCase(Locale.ROOT).contains("aura")) return value == null ? "" : value; return trim(value + "; Aura " + aura, 320); }
    /**
     * Shows the aura in place of the ability when there is one.
     */
    private static String titansTraitLine(Map<String,String> details){ String aura = auraValue(details); return aura.isBlank() ? "Palette: " + detailValue(details, "Palette", "-") + " | Ability: " + detailValue(details, "Ability", "-") : "Palette: " + detailValue(details, "Palette", "-") + " | Aura: " + aura; }
    /**
     * Chip text: "Aura ..." when present, otherwise "Ability ...".
     */
    private static String themedAbilityOrAura(Map<String,String> details){ String aura = auraValue(details); return aura.isBlank() ? "Ability " + detailValue(details, "Ability", "-") : "Aura " + aura; }
    /**
     * One-line card summary: item lines for items, a fixed egg line for eggs, otherwise Summary or
     * the raw parts joined with "; ", plus the aura.
     */
    private String compactListingDetails(ListingSummary listing){
        String detailsText = cardDetails(listing);
        Map<String, String> details = detailMap(detailsText);
        if (isItemListing(listing)) {
            String primary = itemPrimaryLine(details);
            return primary.isBlank() ? itemSecondaryLine(details) : primary;
        }
        if (isEggDetails(details)) return eggDetailLine(details);
        String summary = detailValue(details, "Summary", "");
        if (!summary.isBlank()) return withAuraSummary(summary, details);
        String[] bits = detailParts(detailsText);
        // Raw parts are joined with "; " and trimmed to 260 units before the aura is appended.
        return bits.length == 0 ? "" : withAuraSummary(trim(String.join("; ", bits), 260), details);
    }

    /**
     * One-line sell summary chosen the same way, except that the raw detail text is used as it is
     * when there is no Summary.
     */
    private String compactSellDetails(SellOptionSummary option){
        String detailsText = cardDetails(option);
        Map<String, String> details = detailMap(detailsText);
        if (isItemOption(option)) {
            String primary = itemPrimaryLine(details);
            return primary.isBlank() ? itemSecondaryLine(details) : primary;
        }
        if (isEggDetails(details)) return eggDetailLine(details);
        String summary = detailValue(details, "Summary", "");
        return summary.isBlank() ? withAuraSummary(detailsText, details) : withAuraSummary(summary, details);
    }

    /**
     * Fixed-order egg summary with "-" for missing values and "Yes" for a missing Egg flag.
     */
    private static String eggDetailLine(Map<String,String> details){ return "Species: " + detailValue(details, "Species", "-") + "; Dex: " + detailValue(details, "Dex", "-") + "; Gen: " + detailValue(details, "Generation", "-") + "; Form: " + detailValue(details, "Form", "-") + "; Egg: " + detailValue(details, "Egg", "Yes") + "; Steps: " + detailValue(details, "Egg Steps", "-") + "; Cycles: " + detailValue(details, "Egg Cycles", "-") + "; Groups: " + detailValue(details, "Egg Groups", "-"); }

    /**
     * NEWEST keeps the server's order and returns the payload list itself; other modes sort a
     * copy, so the payload list is never reordered.
     */
    private List<ListingSummary> sortedListings(){ if(sortMode==SortMode.NEWEST) return payload.listings(); List<ListingSummary> copy=new ArrayList<>(payload.listings()); copy.sort(sortMode.comparator()); return copy; }
    /**
     * Shows at most the first 10 characters; null becomes "".
     */
    private static String shortId(String id){ return id!=null&&id.length()>10?id.substring(0,10):id==null?"":id; }
    private int listViewportX(){ return contentX; }
    /**
     * Themed grids start 28 units below contentY and Titans 54, leaving room for the section title
     * and hint.
     */
    private int listViewportY(){ return style==Style.TITANS?contentY+54:(usesThemedGrid()?contentY+28:contentY); }
    private int listViewportW(){ return contentW; }
    /**
     * The height shrinks by the same offsets, with a floor of 44.
     */
    private int listViewportH(){ return style==Style.TITANS?Math.max(44,contentH-54):(usesThemedGrid()?Math.max(44,contentH-28):contentH); }
    /**
     * The detail sheet is inset 16 units inside the Titans detail box.
     */
    private int detailViewportX(){ return contentX+16; }
    // The scrollable detail area starts below the header and the fixed controls.
    private int detailViewportY(){ return panelY + 54 + 116; }
    private int detailViewportW(){ return Math.max(40, contentW-32); }
    /**
     * Mirrors boxH in renderTitansDetail and removes 158 units of header and chips: panelH 528
     * gives max(150, 460) - 158 = 302.
     */
    private int detailViewportH(){
        int bodyY=panelY+54;
        int bodyH=Math.max(150, panelY+panelH-bodyY-14);
        return Math.max(40, bodyH-158);
    }
    /**
     * Two columns from a width of 520 up, otherwise one.
     */
    private static int titansGridColumns(int listW){ return listW>=520?2:1; }
    /**
     * Every style except CLASSIC and TITANS uses the themed grid renderers.
     */
    private boolean usesThemedGrid(){ return style!=Style.CLASSIC && style!=Style.TITANS; }
    private static int themedGridColumns(int listW){ return listW>=520?2:1; }
    /**
     * Ledger-like themes use one column, the grid-heavy ones up to three from 760 wide, the others
     * two from 520.
     */
    private int signatureGridColumns(int listW){
        return switch(style){
            case MONOLITH_SIGNAL, SOLAR_FORGE, AETHER_LEDGER, CARBON_TERMINAL, VELVET_CRESCENDO -> 1;
            case CELESTIAL_GREENHOUSE, CHROMA_BLOOM -> listW>=760?3:listW>=520?2:1;
            case SUNSET_ARCADE, TIDE_CHART, VOID_CASSETTE, CROWN_ATLAS, STARFOLD_EXCHANGE -> listW>=520?2:1;
            case ORBITAL_RELIQUARY -> listW>=760?3:listW>=520?2:1;
            default -> themedGridColumns(listW);
        };
    }
    /**
     * Gap between themed grid cards per signature theme, in logical units.
     */
    private int signatureGap(){
        return switch(style){
            case MONOLITH_SIGNAL, SUNSET_ARCADE, TIDE_CHART, CHROMA_BLOOM -> 10;
            case CELESTIAL_GREENHOUSE, VOID_CASSETTE, CROWN_ATLAS, STARFOLD_EXCHANGE -> 12;
            case SOLAR_FORGE, AETHER_LEDGER -> 7;
            case CARBON_TERMINAL -> 5;
            case VELVET_CRESCENDO -> 9;
            case ORBITAL_RELIQUARY -> 14;
            default -> compact?6:8;
        };
    }
    /**
     * Listing card height per signature theme, chosen to fit that theme's tile layout; compact
     * values are smaller.
     */
    private int signatureListingCardHeight(){
        return switch(style){
            case MONOLITH_SIGNAL -> compact?104:116;
            case CELESTIAL_GREENHOUSE -> compact?146:164;
            case SUNSET_ARCADE -> compact?116:126;
            case SOLAR_FORGE -> compact?84:94;
            case TIDE_CHART -> compact?126:142;
            case AETHER_LEDGER -> compact?68:76;
            case CARBON_TERMINAL -> compact?62:70;
            case CHROMA_BLOOM -> compact?140:154;
            case VOID_CASSETTE -> compact?124:138;
            case CROWN_ATLAS -> compact?138:156;
            case STARFOLD_EXCHANGE -> compact?142:158;
            case VELVET_CRESCENDO -> compact?96:108;
            case ORBITAL_RELIQUARY -> compact?154:174;
            default -> 150;
        };
    }
    /**
     * Sell card height per signature theme, matching the rows renderSignatureSellTile draws.
     */
    private int signatureSellCardHeight(){
        return switch(style){
            case MONOLITH_SIGNAL -> compact?104:116;
            case CELESTIAL_GREENHOUSE -> compact?140:158;
            case SUNSET_ARCADE -> compact?112:124;
            case SOLAR_FORGE -> compact?90:100;
            case TIDE_CHART -> compact?122:138;
            case AETHER_LEDGER -> compact?74:82;
            case CARBON_TERMINAL -> compact?68:76;
            case CHROMA_BLOOM -> compact?136:150;
            case VOID_CASSETTE -> compact?120:134;
            case CROWN_ATLAS -> compact?134:150;
            case STARFOLD_EXCHANGE -> compact?138:154;
            case VELVET_CRESCENDO -> compact?94:106;
            case ORBITAL_RELIQUARY -> compact?148:168;
            default -> compact?138:146;
        };
    }
    /**
     * Defers to Style.signature for the thirteen signature themes.
     */
    private boolean signatureTheme(){ return style.signature(); }
    /**
     * The three themes with their own header, entrance animation and opening overlay.
     */
    private boolean cinematicTheme(){return style==Style.STARFOLD_EXCHANGE||style==Style.VELVET_CRESCENDO||style==Style.ORBITAL_RELIQUARY;}

    /**
     * Stamps the current time so sceneProgress restarts from 0 for the entrance and opening
     * effects.
     */
    private void restartSceneAnimation() {
        this.sceneOpenedAt = System.currentTimeMillis();
    }

    /**
     * Returns eased progress in 0..1 for an animation that starts delayMs after the scene and
     * lasts durationMs.
     */
    private float sceneProgress(long delayMs, long durationMs) {
        // A zero duration is treated as 1 ms; times before the delay clamp to 0 and past the end
        // to 1.
        float raw = Mth.clamp((System.currentTimeMillis() - sceneOpenedAt - delayMs)
                / (float) Math.max(1L, durationMs), 0.0F, 1.0F);
        // Smoothstep easing of the elapsed fraction.
        return raw * raw * (3.0F - 2.0F * raw);
    }

    /**
     * Adds a per-card entrance transform to the pose; the caller pushes and pops around it, so the
     * effect stays inside one tile.
     */
    private void applyCinematicCardEntrance(GuiGraphics gui, int x, int y, int w, int h, int index) {
        if (!cinematicTheme()) {
            return;
        }
        // Entrances are staggered by 55 ms per card after a 180 ms delay: card 3 starts at 345 ms
        // and Orbital cards take 620 ms.
        float progress = sceneProgress(180L + index * 55L,
                style == Style.ORBITAL_RELIQUARY ? 620L : 470L);
        float scale;
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        if (style == Style.STARFOLD_EXCHANGE) {
            // Starfold cards grow from 72% to full size and slide in from alternating sides, up to
            // 58 units.
            scale = 0.72F + progress * 0.28F;
            offsetX = ((index % 2 == 0) ? -1.0F : 1.0F) * (1.0F - progress) * 58.0F;
        } else if (style == Style.VELVET_CRESCENDO) {
            // Velvet cards rise 58 units while growing from 88%.
            scale = 0.88F + progress * 0.12F;
            offsetY = (1.0F - progress) * 58.0F;
        } else {
            // Orbital cards grow from 48% and spiral in with offsets that change by index.
            scale = 0.48F + progress * 0.52F;
            offsetX = (float) Math.sin(index * 1.7D) * (1.0F - progress) * 72.0F;
            offsetY = (float) Math.cos(index * 1.3D) * (1.0F - progress) * 34.0F;
        }
        // The translate, scale, translate-back sequence scales around the card's center, plus the
        // slide offset.
        gui.pose().translate(x + w / 2.0F + offsetX, y + h / 2.0F + offsetY, 0.0F);
        gui.pose().scale(scale, scale, 1.0F);
        gui.pose().translate(-(x + w / 2.0F), -(y + h / 2.0F), 0.0F);
    }

    /**
     * Draws the cinematic opening overlay above everything while the scene animation runs; nothing
     * is drawn once it completes or while the modal is open.
     */
    private void renderCinematicOpening(GuiGraphics gui) {
        if (!cinematicTheme() || pendingSell != null) {
            return;
        }
        // Velvet's curtain takes 920 ms; the other two openings take 760 ms.
        float progress = sceneProgress(0L, style == Style.VELVET_CRESCENDO ? 920L : 760L);
        if (progress >= 1.0F) {
            return;
        }
        int left = panelX + 6;
        int top = panelY + 6;
        int right = panelX + panelW - 6;
        int bottom = panelY + panelH - 6;

        if (style == Style.STARFOLD_EXCHANGE) {
            // Each shutter starts at half the inner width and shrinks to 0; halfway through, each
            // covers a quarter.
            int shutter = Math.round((right - left) * 0.5F * (1.0F - progress));
            gui.fill(left, top, left + shutter, bottom, 0xFFFFF6E2);
            gui.fill(right - shutter, top, right, bottom, 0xFFF0DEC0);
            for (int fold = 0; fold < 7; fold++) {
                int lx = left + Math.max(0, shutter - 7 - fold * 13);
                int rx = right - Math.max(0, shutter - 7 - fold * 13);
                gui.fill(lx, top, lx + 2, bottom, withAlpha(fold % 2 == 0 ? 0xFFE25D72 : 0xFF258F69, 48));
                gui.fill(rx - 2, top, rx, bottom, withAlpha(fold % 2 == 0 ? 0xFF258F69 : 0xFFE25D72, 42));
            }
            // A center seam 14 units wide on each side shrinks to 1.
            int seam = Math.max(1, Math.round(14.0F * (1.0F - progress)));
            gui.fill(panelX + panelW / 2 - seam, top, panelX + panelW / 2 + seam, bottom,
                    withAlpha(0xFFE25D72, 72));
        } else if (style == Style.VELVET_CRESCENDO) {
            // Ten alternating pleats per side split the shrinking curtain width evenly.
            int curtain = Math.round((right - left) * 0.5F * (1.0F - progress));
            for (int fold = 0; fold < 10; fold++) {
                int lx = left + fold * curtain / 10;
                int nx = left + (fold + 1) * curtain / 10;
                int rx = right - (fold + 1) * curtain / 10;
                int nr = right - fold * curtain / 10;
                int color = fold % 2 == 0 ? 0xFF9E1E41 : 0xFF540C22;
                gui.fill(lx, top, nx, bottom, color);
                gui.fill(rx, top, nr, bottom, color);
            }
            // Gold edges mark the inner edge of each curtain half.
            gui.fill(left + curtain - 4, top, left + curtain, bottom, 0xFFD2A43E);
            gui.fill(right - curtain, top, right - curtain + 4, bottom, 0xFFD2A43E);
        } else {
            // Orbital closes the panel with four bars that pull back as the aperture opens,
            // centred on a shrinking ring.
            int apertureX = Math.round((right - left) * 0.5F * (1.0F - progress));
            int apertureY = Math.round((bottom - top) * 0.5F * (1.0F - progress));
            gui.fill(left, top, left + apertureX, bottom, 0xFF071722);
            gui.fill(right - apertureX, top, right, bottom, 0xFF071722);
            gui.fill(left + apertureX, top, right - apertureX, top + apertureY, 0xFF0C2635);
            gui.fill(left + apertureX, bottom - apertureY, right - apertureX, bottom, 0xFF0C2635);
            // The ring shrinks from 54 to a minimum of 8 as progress reaches 1.
            int radius = Math.max(8, Math.round(54.0F * (1.0F - progress)));
            drawRing(gui, panelX + panelW / 2, panelY + panelH / 2, radius, 3,
                    withAlpha(0xFF35D4E5, 180), withAlpha(0xFF081B27, 110));
            drawLine(gui, panelX + panelW / 2 - radius - 16, panelY + panelH / 2,
                    panelX + panelW / 2 + radius + 16, panelY + panelH / 2, withAlpha(0xFFFFCA68, 90));
        }
    }

    private void renderSignatureListingTile(GuiGraphics gui, Palette p, ListingSummary s,
                                            int x, int y, int w, int h, int index) {
        // The pose is pushed so the entrance transform affects only this tile.
        gui.pose().pushPose();
        applyCinematicCardEntrance(gui, x, y, w, h, index);
        Map<String, String> details = detailMap(cardDetails(s));
        int accent = s.owner() ? p.owner : p.accent;
        // The title is trimmed before drawing because some cases draw it raw with drawString.
        String title = trim(s.title(), Math.max(20, w - 72));
        String price = "$" + Math.round(s.price());
        String meta = prettyType(s.type()) + " | Seller: " + s.seller();
        // Three summary lines are built once and placed differently by each theme.
        String primary = signaturePrimaryLine(s, details);
        String secondary = signatureSecondaryLine(s, details);
        String tertiary = signatureTertiaryLine(s, details);

        // The themed card base is drawn first and the content goes on top of it.
        renderSignatureCardBase(gui, p, x, y, w, h, index, accent);
        switch (style) {
            case MONOLITH_SIGNAL -> {
                renderSignatureIcon(gui, p, s.icon(), x + 14, y + 20, 42, accent);
                // A price box of a fifth of the tile, clamped to 88..116, with signal bars just
                // left of it.
                int priceW = Math.min(116, Math.max(88, w / 5));
                drawSignalBars(gui, x + w - priceW - 30, y + 18, 16, 46, p.good, index);
                renderSignaturePrice(gui, p, price, time(s.secondsLeft()), x + w - priceW - 12, y + 18,
                        priceW, 34, accent);
                int textX = x + 68;
                int textW = Math.max(80, w - priceW - 112);
                gui.drawString(font, title, textX, y + 15, accent, true);
                drawTrim(gui, meta, textX, y + 31, textW, p.text);
                drawLine(gui, textX, y + 48, textX + textW, y + 48, withAlpha(p.cardBorder, 135));
                drawTrim(gui, primary, textX, y + 56, textW, p.title);
                drawTrim(gui, secondary, textX, y + 72, textW, p.muted);
                drawTrim(gui, tertiary, textX, y + h - 17, textW, p.soft);
            }
            case CELESTIAL_GREENHOUSE -> {
                drawGrid(gui, x + 10, y + 12, w - 20, h - 28, 22, withAlpha(p.good, 34));
                renderSignatureIcon(gui, p, s.icon(), x + 14, y + 14, 42, p.good);
                // The leaf price tag takes a third of the tile, clamped to 64..96.
                int priceW = Math.min(96, Math.max(64, w / 3));
                renderLeafPrice(gui, p, price, x + w - priceW - 12, y + 16, priceW, 24);
                drawTrim(gui, title, x + 66, y + 16, Math.max(48, w - priceW - 90),
                        s.owner() ? p.owner : p.title);
                drawTrim(gui, meta, x + 66, y + 32, Math.max(48, w - priceW - 90), p.text);
                int chipY = y + 60;
                // Two half-width chips for the primary and secondary lines.
                int chipW = Math.max(48, (w - 32) / 2);
                drawMiniChip(gui, p, primary, x + 12, chipY, chipW);
                drawMiniChip(gui, p, secondary, x + 20 + chipW, chipY,
                        Math.max(48, w - chipW - 32));
                drawTrim(gui, tertiary, x + 16, chipY + 24, w - 32, p.soft);
                drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, p.good);
            }
            case SUNSET_ARCADE -> {
                drawChecker(gui, x + 8, y + 8, w - 16, 16, p.accent, p.title, 5);
                // Arcade tiles put the title in uppercase on a checkered banner.
                drawTrim(gui, title.toUpperCase(Locale.ROOT), x + 16, y + 12, w - 32, p.buttonTextActive);
                renderSignatureIcon(gui, p, s.icon(), x + 18, y + 40, 36, accent);
                int scoreW = Math.min(104, Math.max(78, w / 4));
                gui.fill(x + w - scoreW - 14, y + 40, x + w - 14, y + 68, withAlpha(p.inner, 220));
                border(gui, x + w - scoreW - 14, y + 40, scoreW, 28, p.title);
                drawTrim(gui, "SCORE " + price, x + w - scoreW - 8, y + 50, scoreW - 12, p.accent);
                int textX = x + 66;
                int textW = Math.max(64, w - scoreW - 92);
                drawTrim(gui, meta, textX, y + 40, textW, p.text);
                drawTrim(gui, primary, textX, y + 56, textW, p.muted);
                drawTrim(gui, secondary, x + 18, y + 80, w - 36, p.soft);
                drawTrim(gui, "PRESS VIEW", x + w - 84, y + h - 17, 76, p.good);
            }
            case SOLAR_FORGE -> {
                drawHorizontalGradient(gui, x + 10, y + h - 28, w - 20, 10,
                        withAlpha(p.accent, 160), withAlpha(p.title, 90));
                renderSignatureIcon(gui, p, s.icon(), x + 18, y + 18, 34, accent);
                int priceW = Math.min(116, Math.max(84, w / 5));
                renderIngotPrice(gui, p, price, x + w - priceW - 14, y + 18, priceW, 32);
                int textX = x + 64;
                int textW = Math.max(80, w - priceW - 96);
                drawTrim(gui, title, textX, y + 14, textW, p.title);
                drawTrim(gui, meta, textX, y + 30, textW, p.text);
                // Solar joins the primary and secondary lines on one row under the title.
                drawTrim(gui, primary + " | " + secondary, textX, y + 50, textW, p.muted);
                drawTrim(gui, "Heat window: " + time(s.secondsLeft()), textX, y + h - 18, textW, p.soft);
            }
            case TIDE_CHART -> {
                // Tide tiles draw a dashed course line across the middle with the icon on a disc
                // and the price near a diamond.
                int seaY = y + h / 2;
                drawDashedLine(gui, x + 36, seaY, x + w - 46, seaY - 18, 7, withAlpha(p.accent, 145));
                drawDisc(gui, x + 34, seaY, 18, withAlpha(p.good, 45));
                renderSignatureIcon(gui, p, s.icon(), x + 16, seaY - 18, 36, accent);
                drawDiamond(gui, x + w - 54, seaY - 18, 24, withAlpha(p.title, 90));
                drawTrim(gui, price, x + w - 90, seaY - 24, 78, p.title);
                drawTrim(gui, title, x + 66, y + 16, Math.max(72, w - 150), accent);
                drawTrim(gui, meta, x + 66, y + 32, Math.max(72, w - 150), p.text);
                drawTrim(gui, primary, x + 18, y + h - 48, w - 36, p.muted);
                drawTrim(gui, secondary + " | " + time(s.secondsLeft()), x + 18, y + h - 30,
                        w - 36, p.soft);
                drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, p.good);
            }
            case AETHER_LEDGER -> {
                int noW = 42;
                int priceW = Math.min(108, Math.max(78, w / 5));
                // Ledger tiles number entries from 1 in a left margin.
                gui.drawString(font, "#" + (index + 1), x + 16, y + 13, p.accent);
                drawLine(gui, x + noW + 6, y + 8, x + noW + 6, y + h - 8,
                        withAlpha(p.border, 100));
                gui.renderItem(s.icon(), x + noW + 18, y + 14);
                int textX = x + noW + 42;
                int textW = Math.max(70, w - noW - priceW - 70);
                drawTrim(gui, title, textX, y + 10, textW, accent);
                drawTrim(gui, meta, textX, y + 25, textW, p.text);
                drawTrim(gui, primary + " | " + secondary, textX, y + 42, textW, p.muted);
                drawTrim(gui, price, x + w - priceW, y + 14, priceW - 10, p.accent);
                drawTrim(gui, time(s.secondsLeft()), x + w - priceW, y + 32, priceW - 10, p.soft);
            }
            case CARBON_TERMINAL -> {
                int textX = x + 14;
                gui.drawString(font, "> list --id " + shortId(s.id()), textX, y + 10, p.good);
                drawTrim(gui, "$ load " + title, textX, y + 25, w - 28, accent);
                drawTrim(gui, "$ seller " + s.seller() + " | price " + price + " | ttl "
                        + time(s.secondsLeft()), textX, y + 40, w - 28, p.text);
                drawTrim(gui, "$ stats " + primary, textX, y + 55, w - 28, p.muted);
                gui.renderItem(s.icon(), x + w - 30, y + 12);
                // A small bar after the stats text acts as a cursor, placed using the stats text
                // trimmed to 60 units.
                gui.fill(x + font.width("$ stats " + trim(primary, 60)) + 20, y + 65,
                        x + font.width("$ stats " + trim(primary, 60)) + 26, y + 66,
                        withAlpha(p.good, 180));
            }
            case CHROMA_BLOOM -> {
                // Hue pairs come from the index and shift slowly with time, so neighbouring tiles
                // differ.
                int hueA = hsbToArgb((index / 10.0F) + animTime / 180.0F, 0.62F, 1.0F, 190);
                int hueB = hsbToArgb((index / 10.0F) + 0.38F + animTime / 180.0F, 0.62F, 1.0F, 155);
                drawDiamond(gui, x + 36, y + 36, 34, withAlpha(hueA, 105));
                renderSignatureIcon(gui, p, s.icon(), x + 18, y + 20, 36, accent);
                drawHorizontalGradient(gui, x + 68, y + 18, Math.max(24, w - 150), 3, hueA, hueB);
                drawTrim(gui, title, x + 68, y + 28, Math.max(64, w - 154), accent);
                drawTrim(gui, meta, x + 68, y + 44, Math.max(64, w - 154), p.text);
                int chipW = Math.max(48, (w - 34) / 2);
                drawMiniChip(gui, p, primary, x + 14, y + 76, chipW);
                drawMiniChip(gui, p, secondary, x + 22 + chipW, y + 76,
                        Math.max(48, w - chipW - 34));
                drawMiniChip(gui, p, tertiary, x + 14, y + 99, w - 28);
                renderSignaturePrice(gui, p, price, time(s.secondsLeft()), x + w - 100, y + 26, 84, 36,
                        hueA);
                drawTrim(gui, "Open bloom", x + w - 86, y + h - 17, 78, p.good);
            }
            case VOID_CASSETTE -> {
                // Two reel rings near the bottom corners with a window across the top for the
                // title.
                drawRing(gui, x + 44, y + h - 42, 18, 6, withAlpha(p.accent, 140),
                        withAlpha(p.inner, 220));
                drawRing(gui, x + w - 54, y + h - 42, 18, 6, withAlpha(p.title, 125),
                        withAlpha(p.inner, 220));
                gui.fill(x + 70, y + 18, x + w - 70, y + 48, withAlpha(0xFFFFFFFF, 28));
                border(gui, x + 70, y + 18, w - 140, 30, withAlpha(p.border, 110));
                renderSignatureIcon(gui, p, s.icon(), x + 20, y + 18, 36, accent);
                drawTrim(gui, title, x + 80, y + 24, Math.max(52, w - 166), accent);
                drawTrim(gui, meta, x + 80, y + 38, Math.max(52, w - 166), p.text);
                renderSignaturePrice(gui, p, price, time(s.secondsLeft()), x + w - 96, y + 18, 78, 34,
                        accent);
                drawTrim(gui, primary, x + 22, y + 72, w - 44, p.muted);
                drawTrim(gui, secondary + " | " + tertiary, x + 22, y + 88, w - 44, p.soft);
                drawTrim(gui, "PLAY DETAILS", x + w - 96, y + h - 18, 88, p.good);
            }
            case CROWN_ATLAS -> {
                // Atlas tiles draw a grid, corner brackets and a dashed route line between the
                // text rows.
                drawGrid(gui, x + 12, y + 14, w - 24, h - 28, 28, withAlpha(p.border, 45));
                drawBracket(gui, x + 10, y + 10, w - 20, h - 20, 18, p.title);
                renderSignatureIcon(gui, p, s.icon(), x + 22, y + 24, 42, accent);
                drawDiamond(gui, x + w - 58, y + 42, 34, withAlpha(p.accent, 80));
                drawTrim(gui, price, x + w - 104, y + 36, 90, p.title);
                drawTrim(gui, title, x + 78, y + 24, Math.max(70, w - 188), accent);
                drawTrim(gui, meta, x + 78, y + 40, Math.max(70, w - 188), p.text);
                drawDashedLine(gui, x + 42, y + 82, x + w - 72, y + h - 42, 10,
                        withAlpha(p.accent, 115));
                drawTrim(gui, primary, x + 24, y + h - 58, w - 48, p.muted);
                drawTrim(gui, secondary + " | " + tertiary, x + 24, y + h - 39, w - 48, p.soft);
                drawTrim(gui, "Inspect route", x + w - 98, y + h - 18, 90, p.good);
            }
            case STARFOLD_EXCHANGE -> {
                renderSignatureIcon(gui, p, s.icon(), x + 16, y + 18, 42, accent);
                // The price box takes a third of the tile, clamped to 76..104.
                int priceW = Math.min(104, Math.max(76, w / 3));
                drawTrim(gui, title, x + 70, y + 17, Math.max(50, w - priceW - 94), p.text);
                drawTrim(gui, meta, x + 70, y + 34, Math.max(50, w - priceW - 94), p.muted);
                renderSignaturePrice(gui, p, price, time(s.secondsLeft()), x + w - priceW - 14, y + 16,
                        priceW, 36, accent);
                drawLine(gui, x + 16, y + 66, x + w - 16, y + 66, withAlpha(p.accent, 95));
                drawMiniChip(gui, p, primary, x + 16, y + 76, w - 32);
                drawTrim(gui, secondary, x + 18, y + 101, w - 36, p.text);
                drawTrim(gui, tertiary, x + 18, y + 119, w - 36, p.muted);
                drawTrim(gui, "UNFOLD DOSSIER", x + w - 108, y + h - 17, 98, p.good);
            }
            case VELVET_CRESCENDO -> {
                int stageX = x + 18;
                int stageY = y + 14;
                int iconSize = 38;
                drawTriangle(gui, x + 36, y + h / 2, 58, false, withAlpha(p.title, 24));
                renderSignatureIcon(gui, p, s.icon(), stageX, stageY, iconSize, accent);
                int textX = stageX + 52;
                int priceW = Math.min(124, Math.max(94, w / 5));
                int textW = Math.max(90, w - (textX - x) - priceW - 32);
                // Lot numbers count from 01 and are padded to two digits.
                drawTrim(gui, "LOT " + String.format(Locale.ROOT, "%02d", index + 1) + "  " + title,
                        textX, y + 14, textW, accent);
                drawTrim(gui, meta, textX, y + 31, textW, p.text);
                drawHorizontalGradient(gui, textX, y + 48, textW, 2,
                        withAlpha(p.accent, 180), withAlpha(p.title, 25));
                drawTrim(gui, primary, textX, y + 58, textW, p.muted);
                drawTrim(gui, secondary + " | " + tertiary, textX, y + 75, textW, p.soft);
                renderSignaturePrice(gui, p, price, time(s.secondsLeft()), x + w - priceW - 16, y + 22,
                        priceW, 40, accent);
                drawTrim(gui, "OPEN PLAYBILL", x + w - priceW - 16, y + h - 18, priceW, p.title);
            }
            case ORBITAL_RELIQUARY -> {
                int centerX = x + w / 2;
                drawRing(gui, centerX, y + 38, 29, 5, withAlpha(accent, 85),
                        withAlpha(p.inner, 235));
                drawRing(gui, centerX, y + 38, 22, 2, withAlpha(p.title, 130),
                        withAlpha(p.inner, 245));
                renderSignatureIcon(gui, p, s.icon(), centerX - 18, y + 20, 36, accent);
                // Orb codes count from 01 and are padded to two digits.
                drawTrim(gui, String.format(Locale.ROOT, "ORB-%02d", index + 1), x + 12, y + 12, 52,
                        p.muted);
                drawTrim(gui, price, x + w - 82, y + 12, 70, p.title);
                gui.drawCenteredString(font, title, centerX, y + 72, accent);
                gui.drawCenteredString(font, trim(meta, w - 28), centerX, y + 88, p.text);
                drawLine(gui, x + 16, y + 104, x + w - 16, y + 104, withAlpha(p.accent, 80));
                drawTrim(gui, primary, x + 16, y + 114, w - 32, p.muted);
                drawTrim(gui, secondary, x + 16, y + 132, w - 32, p.soft);
                drawTrim(gui, "INSPECT ORBIT", x + w - 100, y + h - 18, 90, p.good);
            }
            default -> {
                drawTrim(gui, title, x + 14, y + 12, w - 28, accent);
                drawTrim(gui, meta, x + 14, y + 28, w - 28, p.text);
                drawTrim(gui, primary, x + 14, y + 46, w - 28, p.muted);
            }
        }
        // Undoes the entrance transform before the next tile.
        gui.pose().popPose();
    }

    private void renderSignatureSellTile(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        gui.pose().pushPose();
        applyCinematicCardEntrance(gui, x, y, w, h, index);
        Map<String, String> details = detailMap(cardDetails(option));
        int accent = option.sellable() ? palette.good : palette.disabled;
        String source = sellSource(option);
        // Locked options show the reason as the primary line and "Locked" as the secondary line.
        String primary = option.sellable() ? signatureSellPrimaryLine(option, details) : option.reason();
        String secondary = option.sellable() ? signatureSellSecondaryLine(option, details) : "Locked";
        String action = option.sellable() ? "Review listing" : "Locked";

        renderSignatureCardBase(gui, palette, x, y, w, h, index, accent);
        switch (style) {
            case MONOLITH_SIGNAL, SUNSET_ARCADE, TIDE_CHART, CROWN_ATLAS -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 18, 38, accent);
                int rightW = Math.min(112, Math.max(84, w / 4));
                drawTrim(gui, option.title(), x + 66, y + 17, Math.max(64, w - rightW - 90), option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, source, x + 66, y + 33, Math.max(64, w - rightW - 90), palette.text);
                drawTrim(gui, primary, x + 18, y + 60, w - 36, option.sellable() ? palette.muted : palette.danger);
                drawTrim(gui, secondary, x + 18, y + 76, w - 36, palette.soft);
                // The price box shows the action text here, with no subline.
                renderSignaturePrice(gui, palette, action, "", x + w - rightW - 14, y + 18, rightW, 32, accent);
            }
            case CELESTIAL_GREENHOUSE, CHROMA_BLOOM -> {
                drawGrid(gui, x + 10, y + 12, w - 20, h - 24, 20, withAlpha(palette.good, 30));
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 16, 38, accent);
                drawTrim(gui, option.title(), x + 66, y + 17, w - 86, option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, source, x + 66, y + 33, w - 86, palette.text);
                drawMiniChip(gui, palette, primary, x + 14, y + 60, w - 28);
                drawTrim(gui, secondary, x + 16, y + 84, w - 32, option.sellable() ? palette.soft : palette.danger);
                drawTrim(gui, action, x + w - 112, y + h - 17, 104, option.sellable() ? palette.good : palette.disabled);
            }
            case SOLAR_FORGE -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 18, 34, accent);
                drawHorizontalGradient(gui, x + 60, y + h - 25, w - 78, 8, withAlpha(accent, 125), withAlpha(palette.title, 70));
                drawTrim(gui, option.title(), x + 62, y + 14, w - 152, option.sellable() ? palette.title : palette.disabled);
                drawTrim(gui, source + " | " + primary, x + 62, y + 31, w - 152, option.sellable() ? palette.text : palette.danger);
                // Solar shows the action text on an ingot bar.
                renderIngotPrice(gui, palette, action, x + w - 118, y + 20, 100, 28);
            }
            case AETHER_LEDGER -> {
                // Ledger sell rows are numbered from 01 in the margin.
                gui.drawString(font, String.format(Locale.ROOT, "%02d", index + 1), x + 14, y + 12, palette.accent);
                drawLine(gui, x + 48, y + 8, x + 48, y + h - 8, withAlpha(palette.border, 110));
                gui.renderItem(option.icon(), x + 60, y + 16);
                drawTrim(gui, option.title(), x + 86, y + 12, w - 190, option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, source, x + 86, y + 28, w - 190, palette.text);
                drawTrim(gui, primary, x + 86, y + 45, w - 190, option.sellable() ? palette.muted : palette.danger);
                drawTrim(gui, action, x + w - 104, y + 28, 94, option.sellable() ? palette.good : palette.disabled);
            }
            case CARBON_TERMINAL -> {
                gui.drawString(font, option.sellable() ? "> selectable" : "> locked", x + 14, y + 10, accent);
                drawTrim(gui, "$ asset " + option.title(), x + 14, y + 26, w - 28, option.sellable() ? palette.good : palette.danger);
                drawTrim(gui, "$ src " + source, x + 14, y + 41, w - 28, palette.text);
                drawTrim(gui, "$ check " + primary, x + 14, y + 56, w - 28, option.sellable() ? palette.muted : palette.danger);
                gui.renderItem(option.icon(), x + w - 30, y + 14);
            }
            case VOID_CASSETTE -> {
                drawRing(gui, x + 42, y + h - 42, 17, 6, withAlpha(accent, 125), withAlpha(palette.inner, 220));
                drawRing(gui, x + w - 48, y + h - 42, 17, 6, withAlpha(palette.title, 100), withAlpha(palette.inner, 220));
                renderSignatureIcon(gui, palette, option.icon(), x + 18, y + 16, 34, accent);
                drawTrim(gui, option.title(), x + 68, y + 20, w - 138, option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, source + " | " + primary, x + 68, y + 38, w - 138, option.sellable() ? palette.text : palette.danger);
                drawTrim(gui, secondary, x + 24, y + 70, w - 48, palette.soft);
                drawTrim(gui, action, x + w - 108, y + h - 18, 100, option.sellable() ? palette.good : palette.disabled);
            }
            case STARFOLD_EXCHANGE -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 18, 42, accent);
                drawTrim(gui, option.title(), x + 70, y + 18, w - 88, option.sellable() ? palette.text : palette.disabled);
                drawTrim(gui, source, x + 70, y + 35, w - 88, palette.muted);
                drawLine(gui, x + 16, y + 66, x + w - 16, y + 66, withAlpha(palette.accent, 95));
                drawMiniChip(gui, palette, primary, x + 16, y + 77, w - 32);
                drawTrim(gui, secondary, x + 18, y + 102, w - 36, option.sellable() ? palette.text : palette.danger);
                drawTrim(gui, option.sellable() ? "FOLD INTO LISTING" : "SEALED", x + w - 126, y + h - 17, 116, option.sellable() ? palette.good : palette.disabled);
            }
            case VELVET_CRESCENDO -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 18, y + 17, 38, accent);
                int textX = x + 70;
                int actionW = 126;
                drawTrim(gui, "CAST " + String.format(Locale.ROOT, "%02d", index + 1) + "  " + option.title(), textX, y + 16, Math.max(80, w - 230), option.sellable() ? palette.title : palette.disabled);
                drawTrim(gui, source, textX, y + 33, Math.max(80, w - 230), palette.text);
                drawHorizontalGradient(gui, textX, y + 50, Math.max(80, w - 230), 2, withAlpha(accent, 170), withAlpha(palette.title, 22));
                drawTrim(gui, primary, textX, y + 61, Math.max(80, w - 230), option.sellable() ? palette.muted : palette.danger);
                // Velvet's action box shows REVIEW or LOCKED, with the secondary line below it.
                renderSignaturePrice(gui, palette, option.sellable() ? "REVIEW" : "LOCKED", secondary, x + w - actionW - 16, y + 24, actionW, 40, accent);
            }
            case ORBITAL_RELIQUARY -> {
                int centerX = x + w / 2;
                drawRing(gui, centerX, y + 36, 28, 4, withAlpha(accent, 80), withAlpha(palette.inner, 240));
                renderSignatureIcon(gui, palette, option.icon(), centerX - 17, y + 19, 34, accent);
                drawTrim(gui, "NODE " + String.format(Locale.ROOT, "%02d", index + 1), x + 12, y + 12, 60, palette.muted);
                gui.drawCenteredString(font, trim(option.title(), w - 28), centerX, y + 70, option.sellable() ? palette.title : palette.disabled);
                gui.drawCenteredString(font, trim(source, w - 28), centerX, y + 86, palette.text);
                drawLine(gui, x + 16, y + 102, x + w - 16, y + 102, withAlpha(palette.accent, 80));
                drawTrim(gui, primary, x + 16, y + 113, w - 32, option.sellable() ? palette.muted : palette.danger);
                drawTrim(gui, option.sellable() ? "QUEUE CONSIGNMENT" : "NODE LOCKED", x + w - 128, y + h - 18, 118, option.sellable() ? palette.good : palette.disabled);
            }
            default -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 16, 36, accent);
                drawTrim(gui, option.title(), x + 62, y + 16, w - 78, option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, primary, x + 62, y + 34, w - 78, option.sellable() ? palette.text : palette.danger);
            }
        }
        // Pops the entrance transform pushed at the top.
        gui.pose().popPose();
    }

    /**
     * Items use their primary item line (or the pretty type), eggs their dex and generation,
     * Pokemon their level, types and nature.
     */
    private String signaturePrimaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemPrimaryLine(details);
            return line.isBlank() ? prettyType(summary.type()) : line;
        }
        if (isEggDetails(details)) {
            return "Egg | Dex " + detailValue(details, "Dex", "-") + " | Gen " + detailValue(details, "Generation", "-");
        }
        return "Lv " + detailValue(details, "Level", "-") + " | " + detailValue(details, "Types", prettyType(summary.type())) + " | " + detailValue(details, "Nature", "-");
    }

    /**
     * Items use the ID, rarity and stack line or the seller; eggs their form, steps and cycles;
     * Pokemon form, palette and ability or aura.
     */
    private String signatureSecondaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemSecondaryLine(details);
            return line.isBlank() ? "Seller " + summary.seller() : line;
        }
        if (isEggDetails(details)) {
            return "Form " + detailValue(details, "Form", "-") + " | Steps " + detailValue(details, "Egg Steps", "-")
                    + " | Cycles " + detailValue(details, "Egg Cycles", "-");
        }
        return "Form " + detailValue(details, "Form", detailValue(details, "Form Name", "-")) + " | Palette " + detailValue(details, "Palette", "-")
                + " | " + themedAbilityOrAura(details);
    }

    /**
     * Every branch ends with the time left, so the third line always shows when the listing
     * expires.
     */
    private String signatureTertiaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemTertiaryLine(details);
            return (line.isBlank() ? "Item listing" : line) + " | Left " + time(summary.secondsLeft());
        }
        if (isEggDetails(details)) {
            return "Groups " + detailValue(details, "Egg Groups", "-") + " | Left " + time(summary.secondsLeft());
        }
        return "IV " + detailValue(details, "IV Total", "-")
                + " | EV " + detailValue(details, "EV Total", "-") + " | Left " + time(summary.secondsLeft());
    }

    /**
     * Items with no details read "Main hand item"; Pokemon use Summary or the compact sell
     * details.
     */
    private String signatureSellPrimaryLine(SellOptionSummary option, Map<String, String> details) {
        if (isItemOption(option)) {
            String line = itemPrimaryLine(details);
            return line.isBlank() ? "Main hand item" : line;
        }
        if (isEggDetails(details)) {
            return "Egg | Dex " + detailValue(details, "Dex", "-") + " | Gen " + detailValue(details, "Generation", "-");
        }
        return detailValue(details, "Summary", compactSellDetails(option));
    }

    /**
     * For items the tertiary line is the fallback when the secondary is empty.
     */
    private String signatureSellSecondaryLine(SellOptionSummary option, Map<String, String> details) {
        if (isItemOption(option)) {
            String line = itemSecondaryLine(details);
            return line.isBlank() ? itemTertiaryLine(details) : line;
        }
        if (isEggDetails(details)) {
            return "Form " + detailValue(details, "Form", "-") + " | Steps " + detailValue(details, "Egg Steps", "-")
                    + " | Cycles " + detailValue(details, "Egg Cycles", "-") + " | Groups " + detailValue(details, "Egg Groups", "-");
        }
        return "Form " + detailValue(details, "Form", "-") + " | Palette " + detailValue(details, "Palette", "-")
                + " | " + themedAbilityOrAura(details);
    }

    /**
     * Draws an icon well of the given size; from 40 up the item is drawn at 2x and centered, below
     * 40 at normal size.
     */
    private void renderSignatureIcon(GuiGraphics gui, Palette palette, ItemStack icon, int x, int y, int size, int accent) {
        gui.fill(x, y, x + size, y + size, withAlpha(palette.inner, 170));
        border(gui, x, y, size, size, withAlpha(accent, 125));
        if (size >= 40) {
            gui.pose().pushPose();
            // A size of 44 gives an offset of (44 - 32) / 2 = 6, which centers the 32-unit scaled
            // icon.
            gui.pose().translate(x + (size - 32) / 2.0F, y + (size - 32) / 2.0F, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(icon, 0, 0);
            gui.pose().popPose();
        } else {
            gui.renderItem(icon, x + (size - 16) / 2, y + (size - 16) / 2);
        }
    }

    /**
     * Draws a price box with an optional subline, which appears only when it is non-blank and the
     * box is at least 32 high.
     */
    private void renderSignaturePrice(GuiGraphics gui, Palette palette, String price, String sub, int x, int y, int w, int h, int accent) {
        // Starfold uses a paper tag with a shadow and a colored left edge instead of the gradient
        // box.
        if (style == Style.STARFOLD_EXCHANGE) {
            gui.fill(x + 2, y + 3, x + w + 2, y + h + 3, 0x28000000);
            drawVerticalGradient(gui, x, y, w, h, 0xFFFFFAED, 0xFFE9D5B5);
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, withAlpha(palette.cardBorder, 190));
            drawTrim(gui, price, x + 9, y + 7, w - 17, accent);
            if (!sub.isBlank() && h >= 32) {
                drawTrim(gui, sub, x + 9, y + 21, w - 17, palette.muted);
            }
            return;
        }
        drawVerticalGradient(gui, x, y, w, h, withAlpha(palette.header, 235), withAlpha(palette.inner, 245));
        border(gui, x, y, w, h, withAlpha(accent, 125));
        drawTrim(gui, price, x + 8, y + 7, w - 16, accent);
        if (!sub.isBlank() && h >= 32) {
            drawTrim(gui, sub, x + 8, y + 21, w - 16, palette.muted);
        }
    }

    /**
     * Draws a leaf-shaped price tag: a left-pointing triangle tip on a tinted body.
     */
    private void renderLeafPrice(GuiGraphics gui, Palette palette, String price, int x, int y, int w, int h) {
        gui.fill(x + 6, y, x + w, y + h, withAlpha(palette.good, 55));
        drawTriangle(gui, x, y + h / 2, 12, true, withAlpha(palette.good, 90));
        border(gui, x + 6, y, w - 6, h, withAlpha(palette.accent, 120));
        drawTrim(gui, price, x + 12, y + 8, w - 18, palette.title);
    }

    /**
     * Draws a gold ingot bar with a highlight and a shadow line, and centered text trimmed to fit.
     */
    private void renderIngotPrice(GuiGraphics gui, Palette palette, String text, int x, int y, int w, int h) {
        drawHorizontalGradient(gui, x, y, w, h, withAlpha(palette.accent, 230), withAlpha(palette.title, 230));
        gui.fill(x + 4, y + 3, x + w - 4, y + 6, withAlpha(0xFFFFFFFF, 45));
        gui.fill(x + 4, y + h - 5, x + w - 4, y + h - 2, withAlpha(0xFF000000, 70));
        border(gui, x, y, w, h, withAlpha(palette.border, 190));
        gui.drawCenteredString(font, trim(text, w - 12), x + w / 2, y + (h - 8) / 2, palette.buttonTextActive);
    }
    /**
     * Draws unique themed card base and accents.
     */
    private void renderSignatureCardBase(GuiGraphics gui, Palette palette, int x, int y, int w, int h, int index, int accent)
    {
        // Alternates card and cardAlt by index; a few themes use their own fixed colours instead.
        int base = (index % 2 == 0) ? palette.card : palette.cardAlt;
        switch (style)
        {
            // Monolith cards: a vertical gradient with a top rule, an accent bar on the left and a
            // signal strip on the right.
            case MONOLITH_SIGNAL -> {
                drawVerticalGradient(gui, x, y, w, h, withAlpha(base, 245), withAlpha(palette.inner, 255));
                gui.fill(x + 10, y + 8, x + w - 10, y + 11, withAlpha(palette.cardBorder, 110));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 210));
                gui.fill(x + w - 12, y + 12, x + w - 8, y + h - 12, withAlpha(palette.good, 90));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 170));
            }
            // Greenhouse cards: glazing lines every 28 units and a gradient top edge.
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 210));
                for (int gx = x + 18; gx < x + w - 12; gx += 28)
                gui.fill(gx, y + 6, gx + 1, y + h - 6, withAlpha(palette.good, 45));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 210));
                drawHorizontalGradient(gui, x + 6, y + 1, w - 8, 3, withAlpha(palette.title, 140), withAlpha(palette.good, 85));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            // Arcade cards: a horizontal gradient, a banner stripe and a bottom light strip.
            case SUNSET_ARCADE -> {
                drawHorizontalGradient(gui, x, y, w, h, base, palette.inner);
                drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 6, withAlpha(palette.accent, 180), withAlpha(palette.title, 150));
                gui.fill(x + 10, y + h - 13, x + w - 10, y + h - 9, withAlpha(palette.buttonActive, 120));
                gui.fill(x, y, x + 4, y + h, withAlpha(accent, 190));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 150));
            }
            case SOLAR_FORGE -> {
                drawVerticalGradient(gui, x, y, w, h, withAlpha(base, 255), withAlpha(palette.inner, 255));
                gui.fill(x, y, x + w, y + 4, withAlpha(accent, 180));
                gui.fill(x + 6, y + h - 20, x + w - 6, y + h - 16, withAlpha(palette.title, 80));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            // Tide cards: a chart grid of 24 by 22 units.
            case TIDE_CHART -> {
                gui.fill(x, y, x + w, y + h, base);
                for (int gx = x + 12; gx < x + w - 10; gx += 24)
                gui.fill(gx, y + 6, gx + 1, y + h - 6, withAlpha(palette.border, 50));
                for (int gy = y + 16; gy < y + h - 8; gy += 22)
                gui.fill(x + 6, gy, x + w - 6, gy + 1, withAlpha(palette.border, 45));
                gui.fill(x, y, x + 4, y + h, accent);
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case AETHER_LEDGER -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 210));
                gui.fill(x + 12, y, x + 15, y + h, withAlpha(accent, 170));
                for (int gy = y + 20; gy < y + h - 6; gy += 16)
                gui.fill(x + 20, gy, x + w - 10, gy + 1, withAlpha(palette.border, 45));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            // Terminal cards: scanlines every 5 units and a status strip on the right.
            case CARBON_TERMINAL -> {
                gui.fill(x, y, x + w, y + h, base);
                for (int gy = y + 4; gy < y + h - 4; gy += 5)
                gui.fill(x + 4, gy, x + w - 4, gy + 1, withAlpha(palette.cardBorder, 38));
                gui.fill(x, y, x + 3, y + h, accent);
                gui.fill(x + w - 4, y + 6, x + w - 2, y + h - 6, withAlpha(palette.good, 120));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case CHROMA_BLOOM -> {
                gui.fill(x, y, x + w, y + h, base);
                // Chroma cards get a hue stripe that depends only on index, so it does not
                // animate.
                drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 5, hsbToArgb((index / 10.0F), 0.65F, 1.0F, 150), hsbToArgb((index / 10.0F) + 0.35F, 0.65F, 1.0F, 150));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 190));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case VOID_CASSETTE -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 8, y + 8, x + w - 8, y + h - 8, withAlpha(palette.inner, 170));
                gui.fill(x + 16, y + h - 18, x + w - 16, y + h - 15, withAlpha(accent, 110));
                border(gui, x, y, w, h, palette.cardBorder);
                border(gui, x + 8, y + 8, w - 16, h - 16, withAlpha(palette.border, 90));
            }
            case CROWN_ATLAS -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 205));
                gui.fill(x, y, x + w, y + 3, accent);
                gui.fill(x + 8, y + 8, x + 26, y + 10, palette.title);
                gui.fill(x + 8, y + 8, x + 10, y + 26, palette.title);
                gui.fill(x + w - 26, y + h - 10, x + w - 8, y + h - 8, palette.title);
                gui.fill(x + w - 10, y + h - 26, x + w - 8, y + h - 8, palette.title);
                border(gui, x, y, w, h, palette.cardBorder);
            }
            // Starfold cards: a paper card with a shadow, a dog-ear and faint fibres placed by
            // index.
            case STARFOLD_EXCHANGE -> {
                gui.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x3A000000);
                gui.fill(x, y, x + w, y + h, index % 2 == 0 ? 0xFFFFF6E2 : 0xFFF0E1C5);
                gui.fill(x + 7, y + 7, x + w - 7, y + h - 7, withAlpha(palette.card, 110));
                gui.fill(x, y, x + 5, y + h, accent);
                gui.fill(x + w - 22, y, x + w, y + 22, withAlpha(palette.accent, 55));
                drawLine(gui, x + w - 22, y, x + w, y + 22, withAlpha(palette.accent, 150));
                for (int fiber = 0; fiber < 6; fiber++)
                {
                    int fy = y + 12 + Math.floorMod(index * 13 + fiber * 23, Math.max(1, h - 22));
                    gui.fill(x + 12, fy, x + w - 28, fy + 1, withAlpha(palette.accent, 13));
                }
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 175));
            }
            // Velvet cards: a shadow, a gradient, and lamps whose alpha depends on their position
            // and the index.
            case VELVET_CRESCENDO -> {
                gui.fill(x + 5, y + 6, x + w + 5, y + h + 6, 0x66000000);
                drawVerticalGradient(gui, x, y, w, h, index % 2 == 0 ? 0xFF210B13 : 0xFF18080E, 0xFF090407);
                gui.fill(x, y, x + 6, y + h, accent);
                gui.fill(x + 7, y + 4, x + w - 7, y + 7, withAlpha(palette.title, 85));
                gui.fill(x + 7, y + h - 7, x + w - 7, y + h - 4, withAlpha(palette.accent, 72));
                for (int lamp = x + 20; lamp < x + w - 12; lamp += 26)
                drawDisc(gui, lamp, y + 5, 1, withAlpha(palette.title, 145 + ((lamp + index) % 70)));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 190));
            }
            case ORBITAL_RELIQUARY -> {
                drawVerticalGradient(gui, x, y, w, h, index % 2 == 0 ? withAlpha(palette.card, 248) : withAlpha(palette.cardAlt, 248), withAlpha(palette.inner, 255));
                drawBracket(gui, x, y, w, h, 16, withAlpha(accent, 185));
                gui.fill(x + 10, y + h - 7, x + w - 10, y + h - 4, withAlpha(palette.accent, 70));
                // A faint scan line runs down each Orbital card, offset by 17 units per index.
                int sweep = y + 12 + Math.floorMod(((int) animTime) + index * 17, Math.max(1, h - 24));
                gui.fill(x + 8, sweep, x + w - 8, sweep + 1, withAlpha(palette.good, 26));
                border(gui, x + 5, y + 5, w - 10, h - 10, withAlpha(palette.cardBorder, 85));
            }
            default -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x, y, x + 4, y + h, accent);
                border(gui, x, y, w, h, palette.cardBorder);
            }
        }
    }
    /**
     * Half-open rectangle test used for the scroll areas, the same rule as the region records.
     */
    private static boolean inRect(double mouseX, double mouseY, int x, int y, int w, int h)
    {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * A 15-high chip with inner text trimmed to the width minus 10.
     */
    private void drawMiniChip(GuiGraphics gui, Palette palette, String text, int x, int y, int w)
    {
        gui.fill(x, y, x + w, y + 15, withAlpha(palette.inner, 145));
        border(gui, x, y, w, 15, withAlpha(palette.border, 130));
        drawTrim(gui, text, x + 5, y + 4, w - 10, palette.text);
    }

    /**
     * The Titans chip looks like the mini chip but with stronger fill and border alpha.
     */
    private void drawTitansChip(GuiGraphics gui, Palette palette, String text, int x, int y, int w)
    {
        gui.fill(x, y, x + w, y + 15, withAlpha(palette.inner, 170));
        border(gui, x, y, w, 15, withAlpha(palette.border, 150));
        drawTrim(gui, text, x + 5, y + 4, w - 10, palette.text);
    }

    /**
     * Gradient action button for the Titans detail page; danger uses red for Remove, and it
     * registers DETAIL_ACTION.
     */
    private void drawTitansDetailAction(GuiGraphics gui, Palette palette, String label, int x, int y, int w, int h, boolean danger)
    {
        int top = danger ? 0xFFE65A5A : palette.accent;
        int bottom = danger ? 0xFFB93434 : palette.good;
        drawVerticalGradient(gui, x, y, w, h, top, bottom);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, 55));
        border(gui, x, y, w, h, 0xFF111111);
        String text = trim(label, Math.max(8, w - 8));
        gui.drawString(font, text, x + (w - font.width(text)) / 2, y + (h - 8) / 2, 0xFFFFFFFF, false);
        actions.add(new ActionRegion(x, y, w, h, Action.DETAIL_ACTION));
    }

    /**
     * Classic keeps its cyan scrollbar; every other style uses the Titans bar coloured from its
     * own palette.
     */
    private void drawThemedScrollbar(GuiGraphics gui, Palette palette, int x, int y, int h, int contentHeight, int scroll, int maxScroll)
    {
        if (style == Style.CLASSIC)
        {
            drawClassicScrollbar(gui, x, y, h, contentHeight, scroll, maxScroll);
            return;
        }
        drawTitansScrollbar(gui, palette, x, y, h, contentHeight, scroll, maxScroll);
    }

    /**
     * Draws nothing unless the content overflows; the thumb math matches drawClassicScrollbar.
     */
    private void drawTitansScrollbar(GuiGraphics gui, Palette palette, int x, int y, int h, int contentHeight, int scroll, int maxScroll)
    {
        if (maxScroll <= 0 || contentHeight <= h)
            return;

        gui.fill(x, y, x + 4, y + h, withAlpha(palette.inner, 180));
        int thumbH = Mth.clamp((int) (h * ((double) h / contentHeight)), 18, Math.max(18, h));
        int travel = Math.max(1, h - thumbH);
        int thumbY = y + (int) Math.round(travel * ((double) scroll / maxScroll));
        drawVerticalGradient(gui, x - 1, thumbY, 6, thumbH, palette.accent, palette.title);
        border(gui, x - 1, thumbY, 6, thumbH, 0xFF111111);
    }

    /**
     * Reads the price box and clamps it between the minimum for the option's kind and the
     * payload's maximum; bad input returns that minimum.
     */
    private double price(SellOptionSummary option)
    {
        // Pokemon, credits and any other kind (items) each have their own minimum from the
        // payload.
        double fallback = option.kind().equals("POKEMON")
                ? payload.minPokemonPrice()
                : (option.kind().equals("CREDIT") ? payload.minCreditPrice() : payload.minItemPrice());

        try
        {
            // Example: minimum 100, typed 50, gives 100; a value above the maximum is capped to
            // it.
            return Mth.clamp(Double.parseDouble(priceBox.getValue()), fallback, payload.maxPrice());
        }
        catch (Exception ignored)
        {
            // An empty box or a string such as "1.2.3" fails to parse and uses the minimum.
            return fallback;
        }
    }

    /**
     * Pokemon name their party slot and credits the crate balance held in slot; everything else is
     * the main hand.
     */
    private static String sellSource(SellOptionSummary option)
    {
        if (option.kind().equals("POKEMON"))
            return "Party Slot " + option.slot();

        if (option.kind().equals("CREDIT"))
            return "Crate balance " + option.slot() + " \u00b7 lists 1 credit";

        return "Main Hand";
    }

    /**
     * Reads the duration box and clamps it to the payload's range; an empty box returns the
     * default duration.
     */
    private int duration()
    {
        try
        {
            return Mth.clamp(Integer.parseInt(durationBox.getValue()), payload.minDurationSeconds(), payload.maxDurationSeconds());
        }
        catch (Exception ignored)
        {
            return payload.defaultDurationSeconds();
        }
    }

    /**
     * Splits on " | " and wraps each part to the width, stopping at maxLines; each part starts a
     * new line.
     */
    private List<String> wrapDetail(String detail, int width, int maxLines)
    {
        List<String> lines = new ArrayList<>();

        for (String part : detail.split(" \\| "))
        {
            String text = part.trim();

            if (text.isEmpty())
                continue;

            // Cuts the longest prefix that fits, as long as there is room for more lines.
            while (font.width(text) > width && lines.size() < maxLines)
            {
                String cut = font.plainSubstrByWidth(text, width);
                int lastSpace = cut.lastIndexOf(' ');

                // The cut goes back to the last space only when it is past the 12th character, so
                // short words are not split off into tiny lines.
                if (lastSpace > 12)
                    cut = cut.substring(0, lastSpace);

                lines.add(cut);
                // The rest continues without the cut text and its leading whitespace.
                text = text.substring(Math.min(cut.length(), text.length())).trim();
            }

            // Whatever remains of the part and fits becomes its own line.
            if (!text.isEmpty() && lines.size() < maxLines)
                lines.add(text);

            if (lines.size() >= maxLines)
                return lines;
        }

        return lines;
    }

    /**
     * Draws text trimmed with an ellipsis so it never goes past maxWidth.
     */
    private void drawTrim(GuiGraphics gui, String text, int x, int y, int maxWidth, int color)
    {
        gui.drawString(font, trim(text, maxWidth), x, y, color);
    }

    /**
     * Returns the text as it is when it fits; otherwise cuts it to the width minus the width of
     * "..." and adds "...".
     */
    private String trim(String text, int maxWidth)
    {
        // A null text becomes "", so detail lookups that miss can be drawn without checks.
        if (text == null)
            return "";

        if (font.width(text) <= maxWidth)
            return text;

        int dots = font.width("...");
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - dots)) + "...";
    }

    /**
     * Keeps the first character and lowercases the rest: "POKEMON" becomes "Pokemon"; null or
     * blank gives "".
     */
    private static String prettyType(String type)
    {
        if (type == null || type.isBlank())
            return "";

        return type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Shows only the largest whole unit: 90061 gives "1d", 7200 "2h", 125 "2m" and 59 "59s".
     */
    private static String time(int seconds)
    {
        if (seconds >= 86400)
            return (seconds / 86400) + "d";

        if (seconds >= 3600)
            return (seconds / 3600) + "h";

        if (seconds >= 60)
            return (seconds / 60) + "m";

        return seconds + "s";
    }

    /**
     * Whole values lose the decimal point: 250.0 gives "250", while 12.5 stays "12.5".
     */
    private static String formatPrice(double value)
    {
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : Double.toString(value);
    }

    /**
     * Draws a 1-unit frame inside the rectangle with four fills; the corners are covered twice.
     */
    private static void border(GuiGraphics gui, int x, int y, int w, int h, int color)
    {
        gui.fill(x, y, x + w, y + 1, color);
        gui.fill(x, y + h - 1, x + w, y + h, color);
        gui.fill(x, y, x + 1, y + h, color);
        gui.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Turns logical coordinates into GUI-scaled ones by 1/scaleFactor before enabling the scissor;
     * with scaleFactor 2.0, 0..960 becomes 0..480.
     */
    private void enableScissorScaled(GuiGraphics gui, int x, int y, int x2, int y2)
    {
        float renderScale = (float) (1.0 / this.scaleFactor);
        gui.enableScissor((int) (x * renderScale), (int) (y * renderScale), (int) (x2 * renderScale), (int) (y2 * renderScale));
    }

    /**
     * Plots a line one pixel at a time with max(dx, dy) steps, rounding each position, so it has
     * no gaps at any slope.
     */
    private static void drawLine(GuiGraphics gui, int x1, int y1, int x2, int y2, int color)
    {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);

        // A zero-length line still draws its single pixel.
        if (steps == 0)
        {
            gui.fill(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }

        for (int i = 0; i <= steps; i++)
        {
            float t = (float) i / steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            gui.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Plots the same way as drawLine but skips every other group of dash pixels: a dash of 6 draws
     * pixels 0..5, skips 6..11, and so on.
     */
    private static void drawDashedLine(GuiGraphics gui, int x1, int y1, int x2, int y2, int dash, int color)
    {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);

        if (steps == 0)
            return;

        // Dashes are at least 2 pixels.
        int dashSize = Math.max(2, dash);

        for (int i = 0; i <= steps; i++)
        {
            if ((i / dashSize) % 2 != 0)
                continue;

            float t = (float) i / steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            gui.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Fills one horizontal strip per row from -r to r; span grows until its offset leaves the
     * radius.
     */
    private static void drawDisc(GuiGraphics gui, int cx, int cy, int r, int color)
    {
        int rr = r * r;
        for (int yy = -r; yy <= r; yy++)
        {
            int span = 0;
            while (span <= r && span * span + yy * yy <= rr)
            {
                span++;
            }
            gui.fill(cx - span, cy + yy, cx + span + 1, cy + yy + 1, color);
        }
    }

    /**
     * Draws an outer disc and then covers its middle with a smaller disc in the inner colour.
     */
    private static void drawRing(GuiGraphics gui, int cx, int cy, int r, int thickness, int color, int innerColor)
    {
        drawDisc(gui, cx, cy, r, color);
        drawDisc(gui, cx, cy, Math.max(1, r - thickness), innerColor);
    }

    /**
     * Row widths shrink by one per row from the middle: a size of 10 gives radius 5, rows 11 wide
     * at the center and 1 wide at the tips.
     */
    private static void drawDiamond(GuiGraphics gui, int cx, int cy, int size, int color)
    {
        int radius = Math.max(2, size / 2);
        for (int yy = -radius; yy <= radius; yy++)
        {
            int span = radius - Math.abs(yy);
            gui.fill(cx - span, cy + yy, cx + span + 1, cy + yy + 1, color);
        }
    }

    /**
     * Draws a triangle one row per unit of size, with the span growing or shrinking down the rows.
     */
    private static void drawTriangle(GuiGraphics gui, int x, int cy, int size, boolean pointLeft, int color)
    {
        int half = Math.max(2, size / 2);
        for (int i = 0; i < size; i++)
        {
            int span = pointLeft ? i : (size - i - 1);
            int yy = cy - half + i;
            gui.fill(x + (pointLeft ? (half - span) : 0), yy, x + (pointLeft ? (half + 1) : (span + 1)), yy + 1, color);
        }
    }

    /**
     * Draws 2-unit-thick L shapes in all four corners; arms are at least 4 long.
     */
    private static void drawBracket(GuiGraphics gui, int x, int y, int w, int h, int size, int color)
    {
        int s = Math.max(4, size);
        gui.fill(x, y, x + s, y + 2, color);
        gui.fill(x, y, x + 2, y + s, color);
        gui.fill(x + w - s, y, x + w, y + 2, color);
        gui.fill(x + w - 2, y, x + w, y + s, color);
        gui.fill(x, y + h - 2, x + s, y + h, color);
        gui.fill(x, y + h - s, x + 2, y + h, color);
        gui.fill(x + w - s, y + h - 2, x + w, y + h, color);
        gui.fill(x + w - 2, y + h - s, x + w, y + h, color);
    }

    /**
     * Lines every max(8, step) units, both edges included when they land on the step.
     */
    private static void drawGrid(GuiGraphics gui, int x, int y, int w, int h, int step, int color)
    {
        int s = Math.max(8, step);
        for (int gx = x; gx <= x + w; gx += s)
            gui.fill(gx, y, gx + 1, y + h, color);
        for (int gy = y; gy <= y + h; gy += s)
            gui.fill(x, gy, x + w, gy + 1, color);
    }

    /**
     * Alternates the two colours by the parity of the cell's column plus row; edge cells are
     * clipped to the rectangle.
     */
    private static void drawChecker(GuiGraphics gui, int x, int y, int w, int h, int a, int b, int size)
    {
        int s = Math.max(2, size);
        for (int yy = y; yy < y + h; yy += s)
        {
            for (int xx = x; xx < x + w; xx += s)
            {
                gui.fill(xx, yy, Math.min(xx + s, x + w), Math.min(yy + s, y + h), (((xx - x) / s + (yy - y) / s) % 2 == 0) ? a : b);
            }
        }
    }

    /**
     * A width of 28 gives max(3, 7) = 7 bars of (28 - 12) / 7 = 2 units each; heights vary with
     * the offset, and alpha rises across the bars.
     */
    private static void drawSignalBars(GuiGraphics gui, int x, int y, int w, int h, int color, int offset)
    {
        int bars = Math.max(3, w / 4);
        int gap = 2;
        int barW = Math.max(2, (w - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++)
        {
            int barH = 8 + (Math.floorMod(offset * 7 + i * 11, Math.max(9, h - 8)));
            int bx = x + i * (barW + gap);
            gui.fill(bx, y + h - barH, bx + barW, y + h, withAlpha(color, 90 + i * 12));
        }
    }

    /**
     * One row per unit: t goes from 0 at the top to 1 at the bottom, so the top and bottom rows
     * hit the two colours exactly.
     */
    private void drawVerticalGradient(GuiGraphics gui, int x, int y, int w, int h, int topColor, int bottomColor)
    {
        for (int i = 0; i < h; i++)
        {
            float t = h > 1 ? (float) i / (h - 1) : 0.0F;
            gui.fill(x, y + i, x + w, y + i + 1, lerpColor(topColor, bottomColor, t));
        }
    }

    /**
     * At most 24 bands: w 100 gives bands 4 wide, and the last band reaches the right edge to
     * absorb the remainder.
     */
    private void drawHorizontalGradient(GuiGraphics gui, int x, int y, int w, int h, int leftColor, int rightColor)
    {
        int segments = Math.min(w, 24);
        if (segments <= 0)
            return;

        int segW = Math.max(1, w / segments);
        for (int i = 0; i < segments; i++)
        {
            float t = segments > 1 ? (float) i / (segments - 1) : 0.0F;
            int sx = x + i * segW;
            int ex = i == segments - 1 ? x + w : sx + segW;
            gui.fill(sx, y, ex, y + h, lerpColor(leftColor, rightColor, t));
        }
    }

    /**
     * Blends each channel (alpha included) linearly and truncates: black to white at t 0.5 gives
     * 0xFF7F7F7F.
     */
    private static int lerpColor(int a, int b, float t) {
        int aa = (a >> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int ba = (b >> 24) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        return ((int) (aa + (ba - aa) * t) << 24)
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    /**
     * Converts hue, saturation and brightness to packed ARGB, with hue wrapped into 0..1 so
     * negatives work: -0.25 becomes 0.75.
     */
    private static int hsbToArgb(float hue, float sat, float bri, int alpha) {
        hue = (hue % 1f + 1f) % 1f;
        float h = hue * 6f;
        int i = (int) h;
        float f = h - i;
        float p = bri * (1f - sat);
        float q = bri * (1f - sat * f);
        float t = bri * (1f - sat * (1f - f));
        float r, g, b;
        // The sextant picks which channel is at full brightness; hue 0.75 gives sextant 4, mostly
        // blue with some red.
        switch (i % 6) {
            case 0: r = bri; g = t; b = p; break;
            case 1: r = q; g = bri; b = p; break;
            case 2: r = p; g = bri; b = t; break;
            case 3: r = p; g = q; b = bri; break;
            case 4: r = t; g = p; b = bri; break;
            default: r = bri; g = p; b = q; break;
        }
        // Alpha is clamped to 0..255 before going into the top byte.
        return (Mth.clamp(alpha, 0, 255) << 24)
                | ((int) (r * 255f) << 16)
                | ((int) (g * 255f) << 8)
                | (int) (b * 255f);
    }

    /**
     * Replaces the top byte with the clamped alpha, so 300 becomes 255 and negative values 0.
     */
    private static int withAlpha(int color, int alpha) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Client-side sort orders shown on the Sort button; cycling does not contact the server.
     */
    private enum SortMode {
        NEWEST("Newest", "New"),
        PRICE_LOW("Price Low", "$ Low"),
        PRICE_HIGH("Price High", "$ High"),
        ENDING_SOON("Ending Soon", "Soon"),
        NAME("Name", "Name");

        private final String label;
        private final String shortLabel;

        SortMode(String label, String shortLabel) {
            this.label = label;
            this.shortLabel = shortLabel;
        }

        String shortLabel() {
            return shortLabel;
        }

        /**
         * Steps to the next constant and wraps from NAME back to NEWEST.
         */
        SortMode next() {
            SortMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        /**
         * Each order breaks ties by lowercase title; NAME breaks ties by price.
         */
        Comparator<ListingSummary> comparator() {
            Comparator<ListingSummary> titleCompare = Comparator.comparing(listing -> listing.title().toLowerCase(Locale.ROOT));
            return switch (this) {
                case PRICE_LOW -> Comparator.comparingDouble(ListingSummary::price).thenComparing(titleCompare);
                // Only the price part is reversed, so equal prices still sort titles A to Z.
                case PRICE_HIGH -> Comparator.comparingDouble(ListingSummary::price).reversed().thenComparing(titleCompare);
                case ENDING_SOON -> Comparator.comparingInt(ListingSummary::secondsLeft).thenComparing(titleCompare);
                case NAME -> titleCompare.thenComparingDouble(ListingSummary::price);
                // NEWEST compares everything as equal; sortedListings skips sorting for it and
                // keeps the server's order.
                case NEWEST -> (left, right) -> 0;
            };
        }
    }

    /**
     * Theme names as sent in the payload; constant order does not matter, since lookup is by name.
     */
    private enum Style {
        CLASSIC,
        TITANS,
        ASTRAL,
        NEBULA,
        RETRO,
        MONOLITH_SIGNAL,
        CELESTIAL_GREENHOUSE,
        SUNSET_ARCADE,
        SOLAR_FORGE,
        TIDE_CHART,
        AETHER_LEDGER,
        CARBON_TERMINAL,
        CHROMA_BLOOM,
        VOID_CASSETTE,
        CROWN_ATLAS,
        STARFOLD_EXCHANGE,
        VELVET_CRESCENDO,
        ORBITAL_RELIQUARY;

        static Style from(String value) {
            try {
                // Trims, uppercases and turns dashes and spaces into underscores:
                // "velvet-crescendo" gives VELVET_CRESCENDO.
                String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
                return Style.valueOf(normalized);
            } catch (Exception ignored) {
                // Null, blank or unknown names fall back to CLASSIC.
                return CLASSIC;
            }
        }

        /** True for the signature themes; false for the classic, Titans, Astral, Nebula and Retro themes. */
        boolean signature() {
            return switch (this) {
                case MONOLITH_SIGNAL, CELESTIAL_GREENHOUSE, SUNSET_ARCADE,
                     SOLAR_FORGE, TIDE_CHART, AETHER_LEDGER, CARBON_TERMINAL,
                     CHROMA_BLOOM, VOID_CASSETTE, CROWN_ATLAS,
                     STARFOLD_EXCHANGE, VELVET_CRESCENDO, ORBITAL_RELIQUARY -> true;
                default -> false;
            };
        }

        /**
         * Builds a fresh palette on each call; the arguments follow the order of the Palette
         * record components.
         */
        Palette palette() {
            return switch (this) {
                case TITANS -> new Palette(false, -15459802, -15854816, -15658735, -1664466, -14011318, -13286820,
                        -15658735, -1664466, -1, -1656768, -4602924, -8550504, -13715994, -1684902, -13715994,
                        -8550504, -13286820, -13286820, -1);
                // ASTRAL is the only palette with the astral flag set, which turns on the star
                // field in the generic frame.
                case ASTRAL -> new Palette(true, -385282524, -569304520, -14271886, -9634817, -15260853, -14667937,
                        -9634817, -5215745, -1377793, -4326401, -5326593, -8615751, -10289231, -36966, -34088,
                        -10129257, -14666655, -13612678, -1);
                case NEBULA -> new Palette(false, -401798369, -569110229, -13753258, -16718337, -870968784, -870705610,
                        -13753258, -16718337, -1515265, -16718337, -6582588, -8687704, -16711766, -45718, -19641,
                        -12964517, -14804928, -15067851, -1);
                case RETRO -> new Palette(false, -8482990, -4009607, -14273252, -2606534, -3614332, -4403852, -12694228,
                        -1648531, -14865896, -14273252, -13549025, -11443918, -14717126, -4837842, -14987398,
                        -8418978, -3220595, -3548549, -14865896);
                case MONOLITH_SIGNAL -> new Palette(false, -268172024, -267644904, -11847129, -19364, -367978460, -367582926,
                        -10335182, -12589360, -462632, -13957, -5061945, -9140596, -11145017, -42392, -1128342,
                        -10919060, -15195599, -16249580, -16447477);
                case CELESTIAL_GREENHOUSE -> new Palette(false, -283959018, -266456028, -10584757, -734869, -366526678, -365933260,
                        -8412054, -1787553, -1048, -10101, -2693943, -7033201, -8064876, -39565, -7481089,
                        -10061984, -13282502, -15194087, -15721968);
                case SUNSET_ARCADE -> new Palette(false, -283111898, -265480135, -9423782, -33964, -365224636, -364501165,
                        -20130, -13244984, -3080, -12182, -18230, -5795144, -10289198, -45188, -5520, -9149315,
                        -11916969, -15069918, -15464171);
                case SOLAR_FORGE -> new Palette(false, -433975033, -264890103, -10012140, -15801, -381608179, -380753903,
                        -4826600, -30168, -3120, -11926, -2838920, -7048366, -18610, -45233, -8090, -8626104,
                        -10868206, -14085626, -14675963);
                case TIDE_CHART -> new Palette(false, -368698843, -267703748, -13735819, -10623020, -384614318, -384284068,
                        -11891823, -10037305, -1441800, -4194312, -5253931, -9333091, -8650825, -38023, -12685,
                        -10849414, -15317930, -16244176, -16443104);
                case AETHER_LEDGER -> new Palette(false, -237583469, -252714306, -9543616, -13795947, -462897, -1320538,
                        -6453936, -2840246, -13422811, -13751775, -9082806, -7701668, -14123939, -4899510, -8564816,
                        -7043220, -727104, -2308220, -14409960);
                case CARBON_TERMINAL -> new Palette(false, -268171512, -267776238, -14794955, -13500522, -384952297, -384687841,
                        -14395578, -14823818, -1638414, -7471170, -8345962, -10979989, -13435001, -45474, -11930,
                        -11904427, -15719138, -16379891, -16510710);
                case CHROMA_BLOOM -> new Palette(false, -401928160, -283895246, -12890228, -36408, -367319994, -366990252,
                        -9644033, -22963, -2052, -18970, -2505217, -6642217, -9371705, -42357, -9109, -9669222,
                        -13812620, -15459532, -15200740);
                case VOID_CASSETTE -> new Palette(false, -284489964, -266990302, -11917217, -45134, -366931409, -366340292,
                        -9750659, -13510680, -266241, -24869, -3956267, -7508314, -11665465, -43672, -14244,
                        -9938312, -13493434, -15595234, -15595756);
                case CROWN_ATLAS -> new Palette(false, -267117508, -283301034, -8625116, -10642, -366725273, -366132362,
                        -2640294, -1524137, -2345, -7268, -2634520, -6379312, -9836879, -39562, -4528385, -9405799,
                        -13613447, -15656393, -15262674);
                case STARFOLD_EXCHANGE -> new Palette(false, -267112390, -727608, -9742007, -3721899, -2072, -991552, -7900837,
                        -14905972, -15259601, -15718350, -11910339, -10661560, -15572153, -3588524, -7646720,
                        -9081498, -13996430, -15257029, -15191749);
                case VELVET_CRESCENDO -> new Palette(false, -267844601, -267057138, -9693392, -2972610, -266269933, -266860530,
                        -5953719, -6808001, -3878, -10371, -4216407, -7441283, -9251174, -44437, -18865, -10136486,
                        -12905696, -15858167, -1);
                case ORBITAL_RELIQUARY -> new Palette(false, -268169192, -267904217, -14529438, -13249307, -284416459, -284152258,
                        -13471093, -14971480, -1443073, -13720, -6439737, -9464669, -10623312, -41358, -18083,
                        -11310477, -15583158, -16312542, -16445415);
                // CLASSIC falls into this default; its classic renderers mostly use the CLASSIC_*
                // constants instead.
                default -> new Palette(false, -291818444, -9561060, -12632257, -2402730, -3684409, -2565928,
                        -5624274, -4962746, -14671840, -1, -11643298, -9932680, -15434702, -4906976, -5177160,
                        -8026747, -1644826, -2829100, -1);
            };
        }
    }
}
