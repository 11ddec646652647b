package dev.frogs.stellargtsclient.ui;

import com.mojang.blaze3d.platform.InputConstants;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen {

    private static final SoundEvent UI_SELECT = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_select"));
    private static final SoundEvent UI_ERROR = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_error"));

    private static final int PAD = 14;
    private static final int FOOTER_H = 28;
    /**
     * Colours are packed ARGB ints written in signed form. -1 is opaque white.
     */
    private static final int CLASSIC_RED = -2994096;
    private static final int CLASSIC_DARK_RED = -6473158;
    private static final int CLASSIC_RAIL = -15658735;
    private static final int CLASSIC_BORDER = -13290187;
    private static final int CLASSIC_TABLE = -4013374;
    private static final int CLASSIC_TABLE_ALT = -4671304;
    private static final int CLASSIC_TABLE_HEADER = -2631721;
    private static final int CLASSIC_LINE = -7895161;
    private static final int CLASSIC_BUTTON = -2533545;
    private static final int CLASSIC_BUTTON_BORDER = -9560032;
    private static final int CLASSIC_GREEN = -11224217;
    private static final int CLASSIC_CYAN = -14374181;
    private static final int CLASSIC_TEXT_DARK = -14671840;
    private static final int CLASSIC_TEXT_LIGHT = -1;

    private MarketPayload payload;
    private final List<CardRegion> listingCards = new ArrayList<>();
    private final List<SellRegion> sellCards = new ArrayList<>();
    private final List<ActionRegion> actions = new ArrayList<>();

    private Style style;
    private View view;
    private ListingSummary selectedListing;
    private EditBox search;
    private EditBox priceBox;
    private EditBox durationBox;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;
    private boolean compact;
    private float animTime;
    private int listScroll;
    private int listScrollMax;
    private int detailScroll;
    private int detailScrollMax;
    private SellOptionSummary pendingSell;
    private double pendingSellPrice;
    private int pendingSellDuration;
    /**
     * Static, so the chosen sort order carries over to later instances of this screen.
     */
    private static SortMode sortMode = SortMode.NEWEST;
    private boolean suppressSearchResponder;
    private int liveSearchTicks;
    private String pendingLiveSearch;
    private String lastSentLiveSearch;
    private double scaleFactor = 1.0;
    private long sceneOpenedAt = System.currentTimeMillis();

    public MarketScreen(MarketPayload payload) {
        super(Component.literal("StellarGTS"));
        this.payload = payload;
        this.view = View.from(payload.view());
        this.style = Style.from(payload.style());
        // The pending and last-sent searches start equal to the payload's query.
        this.pendingLiveSearch = payload.query();
        this.lastSentLiveSearch = payload.query();
    }

    @Override protected void init() {
        if (minecraft != null) {
            // Rescale the screen so it always lays out against a logical height of 540.
            int standardWidth = minecraft.getWindow().getGuiScaledWidth();
            int standardHeight = minecraft.getWindow().getGuiScaledHeight();
            double targetLogicalHeight = 540.0;
            // Worked example: a GUI-scaled window of 480x270 gives scaleFactor 2.0 and a logical
            // size of 960x540. When minecraft is null the factor stays 1.0.
            scaleFactor = targetLogicalHeight / (double) standardHeight;
            this.width = (int) Math.round(standardWidth * scaleFactor);
            this.height = (int) Math.round(standardHeight * scaleFactor);
        }
        layout();
        search = new EditBox(font, 0, 0, 120, 18, Component.literal("Search"));
        search.setMaxLength(128);
        search.setValue(payload.query());
        search.setHint(Component.literal("Search"));
        search.setResponder(this::scheduleLiveSearch);
        addRenderableWidget(search);

        priceBox = new EditBox(font, 0, 0, 80, 18, Component.literal("Price"));
        // Only digits and periods can be typed. The duration box below accepts digits only.
        priceBox.setFilter(text -> text.matches("[0-9.]*"));
        priceBox.setMaxLength(12);
        priceBox.setValue(formatPrice(payload.minItemPrice()));
        priceBox.setHint(Component.literal("Price"));
        addRenderableWidget(priceBox);

        durationBox = new EditBox(font, 0, 0, 80, 18, Component.literal("Duration"));
        durationBox.setFilter(text -> text.matches("[0-9]*"));
        durationBox.setMaxLength(8);
        durationBox.setValue(Integer.toString(payload.defaultDurationSeconds()));
        durationBox.setHint(Component.literal("Seconds"));
        addRenderableWidget(durationBox);
        syncWidgets();
    }

    @Override public void tick() {
        super.tick();
        // The counter is decremented only while positive, so 0 means no search is pending. The
        // flush happens on the tick where it reaches 0.
        if (liveSearchTicks > 0 && --liveSearchTicks == 0) {
            flushLiveSearch(false);
        }
    }

    public void receivePayload(MarketPayload nextPayload) {
        if (nextPayload == null) return;
        Style nextStyle = Style.from(nextPayload.style());
        View nextView = View.from(nextPayload.view());
        boolean sceneChanged = nextStyle != style || nextView != view;
        boolean editingSearch = search != null && search.isFocused() && canLiveSearch();
        String activeSearch = search == null ? "" : search.getValue();
        // While the search box is focused and being typed into, a payload whose query differs from
        // the box text is dropped entirely, so an older response cannot overwrite newer typing.
        if (editingSearch && !nextPayload.query().equals(activeSearch)) {
            return;
        }
        // A change of view, mine flag, query or page counts as a new result set: selection,
        // pending sale and scroll offsets are cleared below. Style changes alone do not reset
        // them.
        boolean reset = !nextPayload.view().equals(payload.view())
                || nextPayload.mine() != payload.mine()
                || !nextPayload.query().equals(payload.query())
                || nextPayload.page() != payload.page();
        payload = nextPayload;
        view = nextView;
        style = nextStyle;
        if (sceneChanged) restartSceneAnimation();
        lastSentLiveSearch = nextPayload.query();
        // Keep the user's in-progress text as the pending search, not the server's query, when the
        // box is being edited.
        pendingLiveSearch = editingSearch ? activeSearch : nextPayload.query();
        if (reset) {
            selectedListing = null;
            pendingSell = null;
            resetScroll();
        }
        if (search != null) {
            boolean focused = search.isFocused();
            // setValue notifies the responder, so the flag brackets the programmatic update. Focus
            // is saved and restored because setting the value can disturb it, and the screen's own
            // focus is pointed back at the box.
            suppressSearchResponder = true;
            search.setValue(editingSearch ? activeSearch : nextPayload.query());
            suppressSearchResponder = false;
            search.setFocused(focused);
            if (focused) {
                setFocused(search);
            }
        }
        syncWidgets();
    }

    @Override public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        gui.pose().pushPose();
        // Drawing happens in logical units and is shrunk back to GUI size here. Mouse positions go
        // the other way: multiplied by scaleFactor into logical space. Every return path below
        // must pop this pose.
        float renderScale = (float) (1.0 / scaleFactor);
        gui.pose().scale(renderScale, renderScale, 1.0f);
        int sMouseX = (int) Math.round(mouseX * scaleFactor);
        int sMouseY = (int) Math.round(mouseY * scaleFactor);

        // Style, layout and widget rectangles are recomputed every frame so they follow the
        // current payload and panel state.
        style = Style.from(payload.style());
        layout();
        syncWidgets();
        // Hit regions are rebuilt on every frame, so clicks are tested against what the last frame
        // drew.
        listingCards.clear();
        sellCards.clear();
        actions.clear();
        // Animation time follows game ticks plus partial tick, and is 0 when there is no level.
        animTime = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() + partialTick : 0.0F;

        Palette palette = style.palette();
        if (style == Style.CLASSIC) {
            // During a classic sale confirmation only the frame and the dialog are drawn. Widgets
            // are not rendered, so the edit boxes disappear.
            if (pendingSell != null) {
                renderClassicFrame(gui);
                renderSellConfirmation(gui, palette);
                gui.pose().popPose();
                return;
            }
            renderClassic(gui, palette);
            super.render(gui, sMouseX, sMouseY, partialTick);
            renderSellConfirmation(gui, palette);
            renderHover(gui, sMouseX, sMouseY, palette);
            gui.pose().popPose();
            return;
        }

        renderFrame(gui, palette, partialTick);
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
        super.render(gui, sMouseX, sMouseY, partialTick);
        renderSellConfirmation(gui, palette);
        renderCinematicOpening(gui);
        renderHover(gui, sMouseX, sMouseY, palette);
        gui.pose().popPose();
    }

    /**
     * Left empty so the default screen background is not drawn behind the panel.
     */
    @Override public void renderBackground(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {}

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double sMouseX = mouseX * scaleFactor;
        double sMouseY = mouseY * scaleFactor;
        // While a sale awaits confirmation only the confirm and cancel regions respond. Every
        // other click is swallowed so nothing behind the dialog reacts.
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
        // Widgets such as the edit boxes get the click before the drawn action regions and cards.
        if (super.mouseClicked(sMouseX, sMouseY, button)) return true;
        for (ActionRegion action : actions) {
            if (action.contains(sMouseX, sMouseY)) {
                playSelect();
                runAction(action.action());
                return true;
            }
        }
        if (selectedListing == null && view != View.SELL) {
            for (CardRegion card : listingCards) {
                if (card.contains(sMouseX, sMouseY)) {
                    playSelect();
                    // Opening a listing always starts its detail view scrolled to the top.
                    selectedListing = card.summary();
                    detailScroll = 0;
                    restartSceneAnimation();
                    syncWidgets();
                    return true;
                }
            }
        }
        if (selectedListing == null && view == View.SELL) {
            for (SellRegion card : sellCards) {
                if (card.contains(sMouseX, sMouseY)) {
                    SellOptionSummary option = card.option();
                    // A card that cannot be sold still consumes the click, with the error sound.
                    // The price and duration are captured at click time for the confirmation.
                    if (option.sellable()) {
                        playSelect();
                        pendingSell = option;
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

    @Override public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX * scaleFactor, mouseY * scaleFactor);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX * scaleFactor, mouseY * scaleFactor, button);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are scaled as well as positions, so drags move at the same rate in logical
        // space.
        return super.mouseDragged(mouseX * scaleFactor, mouseY * scaleFactor, button, dragX * scaleFactor, dragY * scaleFactor);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape peels back one layer at a time: first the sale confirmation, then the listing
        // detail, and only then the default handling.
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
        // Enter sends the search at once instead of waiting for the tick countdown, but only on
        // the listing pages.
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
        // Scrolling is blocked while the confirmation dialog is open.
        if (pendingSell != null) {
            return true;
        }
        if (style == Style.TITANS || style == Style.CLASSIC || usesThemedGrid()) {
            // One wheel notch moves 34 logical pixels. A positive scrollY lowers the offset
            // (toward the top), and the result is clamped to 0..max.
            int amount = (int) Math.round(scrollY * 34.0);
            int detailX = style == Style.CLASSIC ? classicTableX() : (style == Style.TITANS ? detailViewportX() : contentX);
            int detailY = style == Style.CLASSIC ? classicTableY() : (style == Style.TITANS ? detailViewportY() : contentY);
            int detailW = style == Style.CLASSIC ? classicTableW() : (style == Style.TITANS ? detailViewportW() : contentW);
            int detailH = style == Style.CLASSIC ? classicTableH() : (style == Style.TITANS ? detailViewportH() : contentH + FOOTER_H);
            int listX = style == Style.CLASSIC ? classicTableX() : listViewportX();
            int listY = style == Style.CLASSIC ? classicTableY() : listViewportY();
            int listW = style == Style.CLASSIC ? classicTableW() : listViewportW();
            int listH = style == Style.CLASSIC ? classicTableH() : listViewportH();
            // Scrolling applies only when there is overflow (max above 0) and the pointer is
            // inside the viewport for the current style. Otherwise the event falls through to the
            // widgets.
            if (selectedListing != null && detailScrollMax > 0 && inRect(sMouseX, sMouseY, detailX, detailY, detailW, detailH)) {
                detailScroll = Mth.clamp(detailScroll - amount, 0, detailScrollMax);
                return true;
            }
            if (selectedListing == null && listScrollMax > 0 && inRect(sMouseX, sMouseY, listX, listY, listW, listH)) {
                listScroll = Mth.clamp(listScroll - amount, 0, listScrollMax);
                return true;
            }
        }
        return super.mouseScrolled(sMouseX, sMouseY, scrollX, scrollY);
    }

    /**
     * Returning false keeps the game running while the market is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    private void layout() {
        // Panel width is width minus 12, clamped to 340..860 and centred. At a logical width of
        // 960 it is 860, placed at x 50. The height never drops below 220.
        panelW = Math.max(340, Math.min(860, width - 12));
        panelH = Math.max(220, height - 12);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        // Compact mode switches to the stacked header layouts below.
        compact = panelW < 620 || panelH < 330;
        int headerH;
        if (style == Style.TITANS) {
            headerH = selectedListing != null ? 58 : compact ? 136 : 132;
        } else if (cinematicTheme()) {
            headerH = selectedListing != null ? 48 : compact ? 128 : 88;
        } else {
            headerH = selectedListing != null ? 48 : view == View.SELL ? (compact ? 116 : 68) : (compact ? 124 : 56);
        }
        contentX = panelX + PAD;
        contentY = panelY + headerH;
        contentW = panelW - PAD * 2;
        // Content height is floored at 60, so it can spill past the panel when the panel is at its
        // minimum height.
        contentH = Math.max(60, panelH - headerH - FOOTER_H - PAD);
    }

    private void syncWidgets() {
        if (style == Style.CLASSIC) { syncClassicWidgets(); return; }
        if (style == Style.TITANS) { syncTitansWidgets(); return; }
        if (cinematicTheme()) { syncCinematicWidgets(); return; }
        // At most one control group is shown: search on the listing pages, price and duration on
        // the sell page. Both are hidden during detail or confirmation.
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            if (compact) search.setRectangle(Math.max(120, contentW - 124), 18, contentX, panelY + 58);
            else search.setRectangle(224, 18, panelX + panelW - 396, panelY + 18);
        }

        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            if (compact) {
                priceBox.setRectangle(84, 18, contentX + 42, panelY + 62);
                durationBox.setRectangle(78, 18, contentX + 192, panelY + 62);
            } else {
                priceBox.setRectangle(92, 18, panelX + panelW - 282, panelY + 44);
                durationBox.setRectangle(78, 18, panelX + panelW - 112, panelY + 44);
            }
        }
    }

    private void syncCinematicWidgets() {
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
            int controlsW = compact ? 116 : 202;
            int x = contentX + (compact ? 0 : 132);
            int y = panelY + (compact ? 84 : 54);
            search.setRectangle(Math.max(110, contentW - controlsW - (x - contentX)), 20, x, y);
        }
        boolean sellControls = pendingSell == null && selectedListing == null && view == View.SELL;
        priceBox.setVisible(sellControls);
        priceBox.setEditable(sellControls);
        durationBox.setVisible(sellControls);
        durationBox.setEditable(sellControls);
        if (sellControls) {
            int y = panelY + (compact ? 84 : 54);
            int x = contentX + (compact ? 48 : 190);
            priceBox.setRectangle(compact ? 82 : 104, 20, x, y);
            durationBox.setRectangle(compact ? 76 : 96, 20, x + (compact ? 116 : 144), y);
        }
    }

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
            // Width reserved for the buttons beside the search box. When not compact this is
            // 44+24+98+36 = 202, and the box keeps at least 120.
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
            int priceW = Math.min(112, Math.max(78, contentW / 4));
            int durationW = Math.min(104, Math.max(76, contentW / 4));
            priceBox.setRectangle(priceW, 20, x, y);
            durationBox.setRectangle(durationW, 20, x + priceW + 24, y);
        }
    }

    private void syncClassicWidgets() {
        boolean listSearch = pendingSell == null && selectedListing == null && view != View.SELL;
        search.setVisible(listSearch);
        search.setEditable(listSearch);
        if (listSearch) {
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
            priceBox.setRectangle(94, 18, x + 42, y);
            durationBox.setRectangle(78, 18, x + 194, y);
        }
    }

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
        // Corner inset grows with panel width within 18..36. At a panelW of 860, 860/22 = 39 is
        // clamped to 36. The stacked fills with shrinking insets approximate rounded corners.
        int curve = Math.max(18, Math.min(36, panelW / 22));
        gui.fill(panelX + curve, panelY, panelX + panelW - curve, panelY + panelH, CLASSIC_RED);
        gui.fill(panelX + 10, panelY + 8, panelX + panelW - 10, panelY + panelH - 8, CLASSIC_RED);
        gui.fill(panelX + 2, panelY + 22, panelX + panelW - 2, panelY + panelH - 22, CLASSIC_RED);
        gui.fill(panelX + 14, panelY + 48, panelX + panelW - 14, panelY + panelH - 44, CLASSIC_DARK_RED);
        gui.fill(panelX + 2, panelY + 24, panelX + 8, panelY + panelH - 24, CLASSIC_RAIL);
        gui.fill(panelX + panelW - 8, panelY + 24, panelX + panelW - 2, panelY + panelH - 24, CLASSIC_RAIL);
        border(gui, panelX + 10, panelY + 8, panelW - 20, panelH - 16, 0x88301616);
    }

    private enum Action { BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM }
    private enum View {
        BROWSE("browse"), MINE("mine"), SELL("sell");
        private final String id;
        View(String id) { this.id = id; }
        /**
         * Matching ignores case. Any other value, null included, falls back to BROWSE.
         */
        static View from(String value) { return "sell".equalsIgnoreCase(value) ? SELL : "mine".equalsIgnoreCase(value) ? MINE : BROWSE; }
    }
    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt, int cardBorder,
                           int buttonActive, int text, int title, int muted, int soft, int good, int danger, int owner,
                           int disabled, int button, int header, int buttonTextActive) {}
    private record ActionRegion(int x, int y, int w, int h, Action action) {
        /**
         * Right and bottom edges are exclusive, so adjacent regions never both claim one point.
         */
        boolean contains(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h; }
    }
    private record CardRegion(int x, int y, int w, int h, ListingSummary summary) {
        boolean contains(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h; }
    }
    private record SellRegion(int x, int y, int w, int h, SellOptionSummary option) {
        boolean contains(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h; }
    }
}
