package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen {
    private MarketPayload payload;
    private final List<CardRegion> listingCards = new ArrayList<>();
    private final List<SellRegion> sellCards = new ArrayList<>();
    private final List<ActionRegion> actions = new ArrayList<>();
    private View view;
    private ListingSummary selectedListing;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private boolean compact;

    private int listScroll;
    private int listScrollMax;
    private int detailScroll;
    private int detailScrollMax;
    /**
     * Static, so the chosen sort order is shared by every MarketScreen instance and survives
     * closing and reopening the screen.
     */
    private static SortMode sortMode = SortMode.NEWEST;

    private enum Action {
        BROWSE,
        MINE,
        SELL,
        SORT,
        SEARCH,
        PREV,
        REFRESH,
        NEXT,
        CLAIM,
        BACK,
        DETAIL_ACTION,
        CONFIRM_SELL,
        CANCEL_CONFIRM
    }

    private enum View {
        BROWSE("browse"),
        MINE("mine"),
        SELL("sell");

        private final String id;

        View(String id) {
            this.id = id;
        }

        /**
         * Matching ignores case. Any other name, including null, falls back to BROWSE.
         */
        static View from(String name) {
            if ("sell".equalsIgnoreCase(name)) return SELL;
            if ("mine".equalsIgnoreCase(name)) return MINE;
            return BROWSE;
        }
    }

    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
                           int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good,
                           int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
    }

    private record ClassicColumns(int nameW, int ivW, int natureW, int talentW, int priceW) {
    }

    private record ActionRegion(int x, int y, int w, int h, Action action) {
        boolean contains(double mouseX, double mouseY) {
            // Half-open bounds: the right and bottom edges are excluded, so two regions that touch
            // never both claim the same point.
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private record CardRegion(int x, int y, int w, int h, ListingSummary summary) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private record SellRegion(int x, int y, int w, int h, SellOptionSummary option) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private void renderClassicHeader(GuiGraphics gui) {
        int tabY = panelY + 15;
        // Clamped proportions. With panelW 720, the first tab sits 40 pixels in, tabs are 102 wide
        // and the gap is 17.
        int firstX = panelX + Math.max(28, Math.min(54, panelW / 18));
        int tabW = Math.max(76, Math.min(118, panelW / 7));
        int gap = Math.max(12, Math.min(28, panelW / 42));
        drawClassicTab(gui, "Browse", firstX, tabY - 4, tabW, view == View.BROWSE, Action.BROWSE);
        drawClassicTab(gui, "Mine", firstX + tabW + gap, tabY - 4, tabW, view == View.MINE, Action.MINE);
        drawClassicTab(gui, "Sell", firstX + (tabW + gap) * 2, tabY - 4, tabW, view == View.SELL, Action.SELL);
        if (view != View.SELL) {
            int sortW = Math.max(82, Math.min(126, panelW / 7));
            int sortX = firstX + (tabW + gap) * 3;
            // The header sort tab, and its click region, only appear if it ends more than 28
            // pixels before the panel's right edge.
            if (sortX + sortW < panelX + panelW - 28) {
                drawClassicTab(gui, "Sort: " + sortMode.shortLabel(), sortX, tabY - 4, sortW, false, Action.SORT);
            }
        }

        // The cyan bar is always shown in full layout. In compact layout it is shown only when the
        // panel is wider than 430.
        if (!compact || panelW > 430) {
            int cyanW = Math.max(112, Math.min(240, panelW / 4));
            int cyanX = panelX + panelW - cyanW - Math.max(46, panelW / 18);
            int cyanY = panelY + 18;
            gui.fill(cyanX, cyanY, cyanX + cyanW, cyanY + 16, 0xFF24AADB);
        }
    }

    private void renderClassicListings(GuiGraphics gui) {
        List<ListingSummary> listings = sortedListings();
        int x = classicTableX();
        int y = classicTableY();
        int w = classicTableW();
        int h = classicTableH();
        // Matches the 10-pixel inset on each side where the rows are drawn.
        ClassicColumns cols = classicListingColumns(w - 20);
        renderClassicTableShell(gui, x, y, w, h);

        renderClassicHeaderCell(gui, "Name", x + 10, y + 10, cols.nameW(), 20);
        renderClassicHeaderCell(gui, "IVs", x + 10 + cols.nameW(), y + 10, cols.ivW(), 20);
        renderClassicHeaderCell(gui, "Nature", x + 10 + cols.nameW() + cols.ivW(), y + 10, cols.natureW(), 20);
        renderClassicHeaderCell(gui, "Ability", x + 10 + cols.nameW() + cols.ivW() + cols.natureW(), y + 10, cols.talentW(), 20);
        renderClassicHeaderCell(gui, "$$$", x + 10 + cols.nameW() + cols.ivW() + cols.natureW() + cols.talentW(), y + 10, cols.priceW(), 20);

        int rowH = compact ? 18 : 22;
        int rowTop = y + 30;
        int rowBottom = y + h - 10;
        int areaH = Math.max(1, rowBottom - rowTop);
        int rows = Math.max(1, areaH / rowH);
        for (int i = 0; i < rows; i++) {
            int rowY = rowTop + i * rowH;
            gui.fill(x + 10, rowY, x + w - 10, rowY + rowH, i % 2 == 0 ? 0xFFC2C2C2 : 0xFFB8B8B8);
            gui.fill(x + 10, rowY + rowH - 1, x + w - 10, rowY + rowH, 0xFF878787);
        }

        // Example: 12 listings at rowH 22 give 264, so with areaH 200 the list can scroll 64
        // pixels.
        int contentHeight = Math.max(0, listings.size() * rowH);
        listScrollMax = Math.max(0, contentHeight - areaH);
        // Re-clamped on every frame because the maximum is recomputed here. A shorter list or a
        // smaller panel would otherwise leave the scroll past the end.
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        enableScissorScaled(gui, x + 10, rowTop, x + w - 10, rowBottom);
        for (int i = 0; i < listings.size(); i++) {
            ListingSummary summary = listings.get(i);
            int rowY = rowTop + i * rowH - listScroll;
            // Rows entirely above or below the visible area are neither drawn nor made clickable.
            // Partly visible rows are kept and cut by the scissor.
            if (rowY + rowH < rowTop || rowY > rowBottom) continue;
            renderClassicListingRow(gui, summary, x + 10, rowY, cols, rowH);
            // Click regions are recorded while drawing, so hit-testing uses the positions from the
            // last rendered frame. Rows skipped above get no region.
            listingCards.add(new CardRegion(x + 10, rowY, w - 20, rowH, summary));
        }
        gui.disableScissor();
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
        int c4 = c3 + cols.talentW();
        // Centres the 8-pixel-high text: rowH 22 puts it 7 pixels below the row top.
        int textY = y + (rowH - 8) / 2;
        // Centres the 16-pixel item icon. It stays at least 1 pixel down, so with rowH 18 it sits
        // at y+1.
        int iconY = y + Math.max(1, (rowH - 16) / 2);
        int nameColor = summary.owner() ? 0xFFFF7AF0 : 0xFFFFFFFF;
        gui.renderItem(summary.icon(), c0 + 6, iconY);
        drawTrim(gui, summary.title(), c0 + 26, textY, Math.max(16, cols.nameW() - 30), nameColor);
        drawTrim(gui, classicIvs(summary), c1 + 6, textY, Math.max(16, cols.ivW() - 12), 0xFFFFFFFF);
        drawTrim(gui, classicNature(summary), c2 + 6, textY, Math.max(16, cols.natureW() - 12), 0xFFFFFFFF);
        drawTrim(gui, classicAbility(summary), c3 + 6, textY, Math.max(16, cols.talentW() - 12), 0xFFFFFFFF);
        drawTrim(gui, "$ " + Math.round(summary.price()), c4 + 6, textY, Math.max(16, cols.priceW() - 12), 0xFFFFFFFF);
    }

    private void renderClassicSell(GuiGraphics gui) {
        int x = classicTableX();
        int y = classicTableY();
        int w = classicTableW();
        int h = classicTableH();
        renderClassicTableShell(gui, x, y, w, h);

        int innerW = w - 20;
        int slotW = Math.max(58, innerW / 7);
        int listingW = Math.max(90, innerW / 4);
        int actionW = Math.max(58, innerW / 8);
        // Details takes the width the fixed-minimum columns leave, so the four columns add up to
        // innerW.
        int detailW = innerW - slotW - listingW - actionW;
        int c0 = x + 10;
        int c1 = c0 + slotW;
        int c2 = c1 + listingW;
        int c3 = c2 + detailW;
        renderClassicHeaderCell(gui, "Slot", c0, y + 10, slotW, 20);
        renderClassicHeaderCell(gui, "Listing", c1, y + 10, listingW, 20);
        renderClassicHeaderCell(gui, "Details", c2, y + 10, detailW, 20);
        renderClassicHeaderCell(gui, "Action", c3, y + 10, actionW, 20);

        int rowH = compact ? 28 : 34;
        int rowTop = y + 30;
        int rowBottom = y + h - 10;
        int areaH = Math.max(1, rowBottom - rowTop);
        int rows = Math.max(1, areaH / rowH);
        for (int i = 0; i < rows; i++) {
            int rowY = rowTop + i * rowH;
            gui.fill(x + 10, rowY, x + w - 10, rowY + rowH, i % 2 == 0 ? 0xFFC2C2C2 : 0xFFB8B8B8);
            gui.fill(x + 10, rowY + rowH - 1, x + w - 10, rowY + rowH, 0xFF878787);
        }

        // Shares listScroll with the listings table, so an offset carried over from browsing is
        // clamped to this table's own maximum on the next frame.
        int contentHeight = Math.max(0, payload.sellOptions().size() * rowH);
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        enableScissorScaled(gui, x + 10, rowTop, x + w - 10, rowBottom);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            SellOptionSummary option = payload.sellOptions().get(i);
            int rowY = rowTop + i * rowH - listScroll;
            if (rowY + rowH < rowTop || rowY > rowBottom) continue;
            renderClassicSellRow(gui, option, c0, c1, c2, c3, slotW, listingW, detailW, actionW, rowY, rowH);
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
        int textColor = option.sellable() ? 0xFFFFFFFF : 0xFF777777;
        // The kind is compared case-sensitively. Only "POKEMON" is labelled by party slot, and
        // every other kind reads "Hand".
        String source = option.kind().equals("POKEMON") ? "Party " + option.slot() : "Hand";
        String action = option.sellable() ? "List" : "Locked";
        gui.renderItem(option.icon(), c0 + 6, iconY);
        drawTrim(gui, source, c0 + 26, textY, Math.max(16, slotW - 30), textColor);
        drawTrim(gui, option.title(), c1 + 6, textY, Math.max(16, listingW - 12), textColor);
        // Entries that cannot be listed show their reason in red instead of the details.
        drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), c2 + 6, textY, Math.max(16, detailW - 12), option.sellable() ? 0xFFFFFFFF : 0xFFFF7777);
        drawTrim(gui, action, c3 + 6, textY, Math.max(16, actionW - 12), option.sellable() ? 0xFF59FF78 : 0xFF777777);
    }

    private void renderClassicDetail(GuiGraphics gui, Palette palette) {
        ListingSummary summary = selectedListing;
        renderClassicHeader(gui);

        drawClassicButton(gui, "<", panelX + Math.max(24, panelW / 22), panelY + panelH - 34, 34, 18, 0xFFD95757, 0xFF6E2020, 0xFF202020, Action.BACK);

        int tableX = classicTableX();
        int tableY = classicTableY();
        int tableW = classicTableW();
        int tableH = classicTableH();
        renderClassicTableShell(gui, tableX, tableY, tableW, tableH);

        int boxPad = compact ? 12 : 24;
        int boxX = tableX + boxPad;
        int boxY = tableY + boxPad;
        int boxW = tableW - boxPad * 2;
        int boxH = tableH - boxPad * 2;
        gui.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xF0120018);
        border(gui, boxX, boxY, boxW, boxH, 0xFF3A0A46);
        drawHorizontalGradient(gui, boxX + 1, boxY + 1, boxW - 2, 18, 0xFF22002B, 0xFF0C0012);

        int iconX = boxX + 16;
        int iconY = boxY + 18;
        // In full layout the icon is drawn at double size, 32 pixels. The translate comes before
        // the scale so the position stays in unscaled screen pixels. Push and pop keep the scale
        // from affecting later draws.
        if (!compact) {
            gui.pose().pushPose();
            gui.pose().translate(iconX, iconY, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(summary.icon(), 0, 0);
            gui.pose().popPose();
        } else {
            gui.renderItem(summary.icon(), iconX, iconY);
        }
        // Text starts after the icon: 42 pixels for the 16-pixel compact icon, 58 for the doubled
        // one.
        int infoX = boxX + (compact ? 42 : 58);
        int infoW = boxW - (infoX - boxX) - 18;
        drawTrim(gui, summary.title(), infoX, boxY + 14, infoW, summary.owner() ? 0xFFFF7AF0 : 0xFF3DEBFF);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), infoX, boxY + 30, infoW, 0xFFFFFFFF);
        drawTrim(gui, "Price: $ " + Math.round(summary.price()) + " | Expires: " + time(summary.secondsLeft()), infoX, boxY + 46, infoW, 0xFFFFFF54);

        Map<String, String> details = detailMap(summary.details());
        int sheetX = boxX + 16;
        int sheetY = boxY + (compact ? 72 : 86);
        int sheetW = boxW - 32;
        // The sheet stays at least 34 pixels tall even in very short panels.
        int sheetH = Math.max(34, boxH - (sheetY - boxY) - 42);
        gui.fill(sheetX, sheetY, sheetX + sheetW, sheetY + sheetH, 0xFF0A0710);
        border(gui, sheetX, sheetY, sheetW, sheetH, 0xFF4C2458);

        List<Map.Entry<String, String>> rows = details.entrySet().stream()
                .filter(entry -> !"Summary".equalsIgnoreCase(entry.getKey()))
                .filter(entry -> !hiddenDetailKey(entry.getKey()))
                .toList();
        int rowH = 12;
        // 18 for the "Details" heading, 12 per row and 6 of bottom padding. Ten rows give 144.
        int contentHeight = 18 + rows.size() * rowH + 6;
        detailScrollMax = Math.max(0, contentHeight - sheetH);
        detailScroll = Mth.clamp(detailScroll, 0, detailScrollMax);
        enableScissorScaled(gui, sheetX, sheetY, sheetX + sheetW, sheetY + sheetH);
        // The heading and rows shift together by detailScroll, so the whole sheet scrolls as one
        // block.
        int cy = sheetY + 7 - detailScroll;
        gui.drawString(font, "Details", sheetX + 8, cy, 0xFFFFFF54);
        cy += 16;
        // The label column is a third of the sheet width, held between 76 and 120 pixels.
        int labelW = Math.min(120, Math.max(76, sheetW / 3));
        for (int i = 0; i < rows.size(); i++) {
            int yy = cy + i * rowH;
            // Rows outside the sheet are skipped. Even and odd are counted on the full row index,
            // so the stripes stay put while scrolling.
            if (yy + rowH < sheetY || yy > sheetY + sheetH) continue;
            if (i % 2 == 0) {
                gui.fill(sheetX + 4, yy - 2, sheetX + sheetW - 8, yy + rowH - 2, 0xFF170C20);
            }
            Map.Entry<String, String> entry = rows.get(i);
            drawTrim(gui, getDisplayKey(entry), sheetX + 8, yy, labelW - 12, 0xFFD8D8D8);
            drawTrim(gui, getDisplayValue(entry), sheetX + labelW, yy, sheetW - labelW - 16, 0xFFFFFFFF);
        }
        gui.disableScissor();
        drawClassicScrollbar(gui, sheetX + sheetW - 7, sheetY + 2, sheetH - 4, contentHeight, detailScroll, detailScrollMax);

        int btnW = summary.owner() ? 112 : 86;
        int btnX = boxX + boxW - btnW - 16;
        int btnY = boxY + boxH - 30;
        drawClassicButton(gui, summary.owner() ? "Remove" : "Buy", btnX, btnY, btnW, 20,
                summary.owner() ? 0xFFD95757 : 0xFF54BB67,
                summary.owner() ? 0xFF6E2020 : 0xFF267C35,
                0xFFFFFFFF, Action.DETAIL_ACTION);
    }

    /**
     * Lines are 15 pixels apart and values start 76 pixels after the label. The return value is
     * the next line index, for chaining calls.
     */
    private int drawClassicDetailField(GuiGraphics gui, String label, String value, int x, int y, int width, int line) {
        int yy = y + line * 15;
        gui.drawString(font, label + ":", x, yy, 0xFFD8D8D8);
        drawTrim(gui, value, x + 76, yy, width - 76, 0xFFFFFFFF);
        return line + 1;
    }

    private void renderClassicFooter(GuiGraphics gui) {
        int footerY = panelY + panelH - 34;
        if (view == View.SELL) {
            int inputX = panelX + Math.max(22, Math.min(64, panelW / 18));
            gui.drawString(font, "Price", inputX + 42, footerY - 12, 0xFFFFFFFF);
            gui.drawString(font, "Seconds", inputX + 194, footerY - 12, 0xFFFFFFFF);
        } else {
            int inputX = panelX + Math.max(22, Math.min(64, panelW / 18));
            int inputW = Math.max(150, Math.min(420, panelW / 3 + 70));
            gui.fill(inputX - 2, footerY - 2, inputX + inputW + 2, footerY + 20, 0xFF000000);
            border(gui, inputX - 2, footerY - 2, inputW + 4, 22, 0xFFFFFFFF);
        }
        if (view != View.SELL) {
            String count = sortedListings().size() + " listings";
            drawTrim(gui, count, panelX + panelW / 2 - 48, footerY + 5, 96, 0xFFFFFFFF);
        }
        int claimW = compact ? 86 : 142;
        int claimX = panelX + panelW - claimW - Math.max(24, panelW / 22);
        if (view != View.SELL) {
            int sortW = compact ? 78 : 112;
            // Stays at least 58 pixels right of centre, clear of the 96-pixel count text centred
            // on the panel, which ends 48 pixels past centre.
            drawClassicButton(gui, "Sort: " + sortMode.shortLabel(), Math.max(panelX + panelW / 2 + 58, claimX - sortW - 10), footerY, sortW, 18, 0xFFD95757, 0xFF6E2020, 0xFFFFFFFF, Action.SORT);
        }
        drawClassicButton(gui, compact ? "Claim" : "Claim Expired", claimX, footerY, claimW, 18, 0xFF54BB67, 0xFF267C35, 0xFFFFFFFF, Action.CLAIM);
    }

    private void renderClassicTableShell(GuiGraphics gui, int x, int y, int w, int h) {
        // Draws a 4-pixel dark frame around the table before the light body.
        gui.fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xFF353535);
        gui.fill(x, y, x + w, y + h, 0xFFC2C2C2);
        border(gui, x, y, w, h, 0xFF555555);
    }

    private void renderClassicHeaderCell(GuiGraphics gui, String label, int x, int y, int w, int h) {
        // The fill stops 4 pixels short to leave a gap before the next cell. The label is centred
        // 2 pixels left to stay centred on the filled part.
        gui.fill(x, y, x + w - 4, y + h, 0xFFD7D7D7);
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2 - 2, y + (h - 8) / 2, 0xFFFFFFFF);
    }

    private void drawClassicTab(GuiGraphics gui, String label, int x, int y, int w, boolean active, Action action) {
        int fill = active ? 0xFFD7D7D7 : 0xFF9D3A3A;
        int border = active ? 0xFFFFFFFF : 0xFF6E2020;
        int text = active ? 0xFF202020 : 0xFFFFFFFF;
        gui.fill(x, y, x + w, y + 20, fill);
        border(gui, x, y, w, 20, border);
        gui.drawCenteredString(font, trim(label, w - 8), x + w / 2, y + 6, text);
        if (active) {
            gui.fill(x + 4, y + 18, x + w - 4, y + 20, 0xFF24AADB);
        }
        actions.add(new ActionRegion(x, y, w, 20, action));
    }

    private void drawClassicButton(GuiGraphics gui, String label, int x, int y, int w, int h, int fill, int border, int text, Action action) {
        gui.fill(x, y, x + w, y + h, fill);
        border(gui, x, y, w, h, border);
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 6)), x + w / 2, y + (h - 8) / 2, text);
        actions.add(new ActionRegion(x, y, w, h, action));
    }

    private void drawClassicScrollbar(GuiGraphics gui, int x, int y, int h, int contentHeight, int scroll, int maxScroll) {
        // Drawing nothing unless there is overflow also guarantees maxScroll > 0, so the division
        // for thumbY below cannot divide by zero.
        if (maxScroll <= 0 || contentHeight <= h) return;
        gui.fill(x, y, x + 4, y + h, 0xFF9A9A9A);
        // The thumb is sized by the visible fraction: h=100 and contentHeight=400 give 25. It
        // never goes below 18. Math.max(18, h) keeps the upper bound from falling under the lower
        // one when the track is shorter than 18.
        int thumbH = Mth.clamp((int) (h * ((double) h / contentHeight)), 18, Math.max(18, h));
        int travel = Math.max(1, h - thumbH);
        // The thumb's offset is the scroll fraction of the travel: scroll 32 of max 64 with travel
        // 75 puts it 38 pixels down.
        int thumbY = y + (int) Math.round(travel * ((double) scroll / maxScroll));
        gui.fill(x - 1, thumbY, x + 5, thumbY + thumbH, 0xFF24AADB);
        border(gui, x - 1, thumbY, 6, thumbH, 0xFF353535);
    }

    private int classicSideInset() {
        return Math.max(26, Math.min(64, panelW / 14));
    }

    private int classicTableX() {
        return panelX + classicSideInset();
    }

    private int classicTableY() {
        return panelY + (compact ? 54 : 64);
    }

    private int classicTableW() {
        return panelW - classicSideInset() * 2;
    }

    private int classicTableH() {
        // Never shorter than 94 pixels, so at least a header and some rows fit.
        return Math.max(94, panelH - (compact ? 102 : 118));
    }

    private ClassicColumns classicListingColumns(int innerW) {
        int nameW = innerW * 31 / 100;
        int ivW = innerW * 22 / 100;
        int natureW = innerW * 14 / 100;
        int talentW = innerW * 20 / 100;
        // Price takes whatever is left, so rounding loss from integer division lands here and the
        // columns sum exactly to innerW. With innerW=333 the widths are 103, 73, 46, 66 and 45.
        int priceW = innerW - nameW - ivW - natureW - talentW;
        return new ClassicColumns(nameW, ivW, natureW, talentW, priceW);
    }

    private static String classicIvs(ListingSummary summary) {
        Map<String, String> details = detailMap(cardDetails(summary));
        // Display order: item count, egg dex number, IV total, a raw "IV ..." part, then a
        // placeholder.
        if (isItemListing(summary)) return detailValue(details, "Count", prettyType(summary.type()));
        if (isEggDetails(details)) return "Dex " + detailValue(details, "Dex", "-");
        String total = detailValue(details, "IV Total", "");
        if (!total.isBlank()) return total;
        // Fall back to an "IV ..." entry in the raw detail parts
        for (String part : detailParts(cardDetails(summary))) {
            String trimmed = part.trim();
            // Drops the "IV " prefix, so "IV 31/31" shows as "31/31".
            if (trimmed.startsWith("IV ")) return trimmed.substring(3).trim();
        }
        // Pokémon with no IV data show "-". Other types show their own type name.
        return summary.type().equalsIgnoreCase("POKEMON") ? "-" : prettyType(summary.type());
    }

}
