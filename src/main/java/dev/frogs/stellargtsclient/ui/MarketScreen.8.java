package dev.frogs.stellargtsclient.ui;
import dev.frogs.stellargtsclient.network.ListingSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class MarketScreen extends Screen {
    private ListingSummary selectedListing;
    private int panelY;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;

    private enum Action { BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM }

    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt, int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good, int danger, int owner, int disabled, int button, int header, int buttonTextActive) {}

    /**
     * Each field is {label, detail key}. If no field is both shown and present, this returns y
     * unchanged, so nothing is drawn and no space is used. Otherwise it returns the y just below
     * the section plus 8 px of spacing.
     */
    private int renderTitansSheetFields(GuiGraphics gui, Palette palette, String title, Map<String, String> details, String[][] fields, int x, int y, int w) {
        List<String[]> visible = new ArrayList<>();
        for (String[] field : fields) {
            if (!hiddenDetailKey(field[1]) && hasDetail(details, field[1])) {
                visible.add(field);
            }
        }
        if (visible.isEmpty()) {
            return y;
        }

        // Two columns are used only when the section is at least 520 px wide.
        int columns = w >= 520 ? 2 : 1;
        int rows = (int) Math.ceil(visible.size() / (double) columns);
        int rowH = 12;
        // Header band plus rows plus bottom padding. For example, 5 visible fields in 2 columns
        // give 3 rows, so 21 + 36 + 8 = 65.
        int sectionH = 21 + rows * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.button, 245), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 18, x + 5, y + sectionH - 1, withAlpha(palette.accent, 220));
        drawTitansGradientText(gui, title, x + 9, y + 6, palette.title, palette.accent, false);

        int cellW = Math.max(70, (w - 12) / columns);
        // In one column the label takes w/3, clamped to 86..132; for example, w = 300 gives 100.
        // In two columns it takes half a cell, clamped to 64..96.
        int labelW = columns == 1 ? Math.min(132, Math.max(86, w / 3)) : Math.min(96, Math.max(64, cellW / 2));
        for (int i = 0; i < visible.size(); i++) {
            int col = i % columns;
            int row = i / columns;
            int xx = x + 9 + col * cellW;
            int yy = y + 23 + row * rowH;
            // The stripe is drawn once per even row, from column 0, and spans the full width, so
            // it also lies behind the second column.
            if (col == 0 && row % 2 == 0) {
                gui.fill(x + 6, yy - 2, x + w - 6, yy + rowH - 2, withAlpha(palette.card, 120));
            }
            String[] field = visible.get(i);
            drawTrim(gui, field[0], xx, yy, Math.max(20, labelW - 4), palette.muted);
            drawTrim(gui, detailValue(details, field[1], "-"), xx + labelW, yy, Math.max(24, cellW - labelW - 8), palette.text);
        }
        return y + sectionH + 8;
    }

    /**
     * Each stat key is prefix, a space, then the long stat name. Stats absent from details are
     * skipped rather than shown as "-".
     */
    private int renderTitansSheetStats(GuiGraphics gui, Palette palette, String title, String prefix, String totalKey, Map<String, String> details, int x, int y, int w) {
        String[][] stats = {{"HP", "HP"}, {"Atk", "Attack"}, {"Def", "Defense"}, {"SpA", "Sp. Atk"}, {"SpD", "Sp. Def"}, {"Spe", "Speed"}};
        List<String[]> visible = new ArrayList<>();
        for (String[] stat : stats) {
            if (hasDetail(details, prefix + " " + stat[1])) {
                visible.add(stat);
            }
        }
        // The section is still drawn when only the total is present; it then has zero stat rows.
        boolean showTotal = !totalKey.isBlank() && hasDetail(details, totalKey);
        if (visible.isEmpty() && !showTotal) {
            return y;
        }

        int columns = w >= 420 ? 3 : 2;
        int rows = (int) Math.ceil(visible.size() / (double) columns);
        int rowH = 15;
        // With a total, the bottom padding grows from 8 to 23 to fit the Total strip. For example,
        // 6 stats in 3 columns give 23 + 30 + 23 = 76.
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
            gui.fill(xx - 3, yy - 3, xx + cellW - 8, yy + 11, withAlpha(palette.inner, 140));
            String[] stat = visible.get(i);
            drawTrim(gui, stat[0], xx, yy, 28, palette.muted);
            drawTrim(gui, detailValue(details, prefix + " " + stat[1], "-"), xx + 30, yy, Math.max(16, cellW - 42), palette.text);
        }
        if (showTotal) {
            // Placed just below the last stat row, so it moves with the row count.
            int totalY = y + 24 + rows * rowH + 2;
            gui.fill(x + 8, totalY - 3, x + w - 8, totalY + 12, withAlpha(palette.inner, 170));
            gui.drawString(this.font, "Total", x + 12, totalY, palette.muted);
            drawTrim(gui, detailValue(details, totalKey, "-"), x + 62, totalY, w - 76, palette.accent);
        }
        return y + sectionH + 8;
    }

    /**
     * Only move slots 1 to 4 are checked. Missing slots are dropped, but shown moves keep their
     * original number.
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
        int sectionH = 23 + visible.size() * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.button, 245), withAlpha(palette.inner, 240));
        gui.fill(x + 1, y + 18, x + 5, y + sectionH - 1, withAlpha(palette.good, 220));
        drawTitansGradientText(gui, "Moves", x + 9, y + 6, palette.title, palette.accent, false);
        for (int i = 0; i < visible.size(); i++) {
            int moveIndex = visible.get(i);
            int yy = y + 24 + i * rowH;
            // Stripes follow the visible row index, not the move number, so they alternate with no
            // gaps.
            if (i % 2 == 0) {
                gui.fill(x + 6, yy - 2, x + w - 6, yy + rowH - 2, withAlpha(palette.card, 120));
            }
            gui.drawString(this.font, (moveIndex + 1) + ".", x + 10, yy, palette.muted);
            drawTrim(gui, detailValue(details, "Move " + (moveIndex + 1), "Empty"), x + 30, yy, w - 42, palette.text);
        }
        return y + sectionH + 8;
    }

    private int renderTitansSheetAllFields(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w) {
        // Unlike the other sheet sections, this one has no empty check. With no visible entries it
        // still draws a 31 px header-only block.
        List<Map.Entry<String, String>> visible = details.entrySet().stream().filter(entry -> !hiddenDetailKey(entry.getKey())).toList();
        int rowH = 11;
        int sectionH = 23 + visible.size() * rowH + 8;
        gui.fill(x, y, x + w, y + sectionH, withAlpha(palette.header, 215));
        border(gui, x, y, w, sectionH, withAlpha(palette.border, 150));
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 17, withAlpha(palette.accent, 210), withAlpha(palette.title, 210));
        drawTitansGradientText(gui, "Complete Data", x + 9, y + 6, palette.title, palette.accent, false);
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

    /**
     * The section goes into whichever column is currently shortest. The field-section renderer
     * returns a height rather than a next y, so the column advances by height plus gap. The
     * renderTitansSheet methods, by contrast, return the next y.
     */
    private void addTitansSection(GuiGraphics gui, Palette palette, Map<String, String> details, int[] ys, int x, int colW, int gap, String title, String[][] fields) {
        int column = shortestColumn(ys);
        ys[column] += renderTitansFieldSection(gui, palette, title, details, fields, columnX(x, colW, gap, column), ys[column], colW) + gap;
    }

    private void addTitansStatSection(GuiGraphics gui, Palette palette, Map<String, String> details, int[] ys, int x, int colW, int gap, String title, String prefix, String totalKey) {
        int column = shortestColumn(ys);
        ys[column] += renderTitansStatSection(gui, palette, title, prefix, totalKey, details, columnX(x, colW, gap, column), ys[column], colW) + gap;
    }

    /**
     * The height comes from fields.length, not from which keys are present. Every row is drawn,
     * and absent values show "-". For example, 4 fields give 18 + 40 + 6 = 64.
     */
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
        // Fixed height, with all six stats in a 3x2 grid. The extra 10 px holds the Total line at
        // y + 42, which is drawn only when totalKey is non-blank.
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
        // Fixed 70 px for exactly four rows. Missing moves still take their row and show "Empty".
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
        // The height counts every entry, including keys that hiddenDetailKey would filter in the
        // sheet variant. Row order follows the map's own iteration order.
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

    private void renderTitansFallbackDetails(GuiGraphics gui, Palette palette, String details, int x, int y, int w, int h) {
        titansPanel(gui, x, y, w, h, palette.header, false);
        // Each line is 12 px after 14 px of padding, with at least one line. For example, h = 80
        // allows 5 lines.
        int available = Math.max(1, (h - 14) / 12);
        List<String> detailLines = wrapDetail(details, w - 16, available);
        for (int i = 0; i < detailLines.size(); i++) {
            gui.drawString(this.font, detailLines.get(i), x + 8, y + 8 + i * 12, palette.soft);
        }
    }

    private static int columnX(int x, int colW, int gap, int column) {
        return x + column * (colW + gap);
    }

    /**
     * Picks the column whose running bottom edge is smallest, which gives a masonry layout. On a
     * tie the lower index wins, so equal columns fill left to right.
     */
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
        // An empty array yields 0. Otherwise the maximum is seeded from the first height, so
        // negative heights are handled.
        int max = ys.length == 0 ? 0 : ys[0];
        for (int y : ys) {
            max = Math.max(max, y);
        }
        return max;
    }

    /**
     * selectedListing is dereferenced without a check, so this must only run while a listing is
     * selected.
     */
    private void renderStandardDetail(GuiGraphics gui, Palette palette) {
        drawButton(gui, "Back", this.contentX, this.panelY + 14, 48, 18, false, palette, Action.BACK);
        gui.drawString(this.font, "Listing Details", this.contentX + 58, this.panelY + 18, palette.title);

        int x = this.contentX;
        int y = this.contentY;
        int w = this.contentW;
        // The card extends 24 px below contentH.
        int h = this.contentH + 28 - 4;
        gui.fill(x, y, x + w, y + h, palette.card);
        border(gui, x, y, w, h, palette.cardBorder);

        ListingSummary listing = this.selectedListing;
        gui.renderItem(listing.icon(), x + 18, y + 18);

        int textX = x + 46;
        // Leaves room on the right for the 118 px price box, but never narrows below 100 px, even
        // if that overlaps the box.
        int textW = Math.max(100, w - 172);
        drawTrim(gui, listing.title(), textX, y + 14, textW, listing.owner() ? palette.owner : palette.text);
        drawTrim(gui, prettyType(listing.type()) + " listing", textX, y + 30, textW, palette.muted);
        drawTrim(gui, "Seller: " + listing.seller(), textX, y + 46, textW, palette.soft);

        int priceBoxX = x + w - 118;
        gui.fill(priceBoxX, y + 16, priceBoxX + 96, y + 48, palette.header);
        border(gui, priceBoxX, y + 16, 96, 32, palette.border);
        // The price is rounded to a whole number with Math.round, so 12.5 shows as $13.
        drawTrim(gui, "$" + Math.round(listing.price()), priceBoxX + 8, y + 24, 82, palette.accent);

        int ry = y + 72;
        int line = 0;
        // drawField returns the updated row count. Each row takes 16 px, which detailsTop uses
        // below.
        line = drawField(gui, palette, "Type", prettyType(listing.type()), x + 18, ry, w - 36, line);
        line = drawField(gui, palette, "Expires", time(listing.secondsLeft()), x + 18, ry, w - 36, line);
        line = drawField(gui, palette, "Listing ID", listing.id(), x + 18, ry, w - 36, line);

        int detailsTop = ry + line * 16 + 12;
        // Reserves 48 px at the bottom for the action button. The scroll area keeps at least 36 px
        // even on short cards.
        int scrollHeight = Math.max(36, y + h - detailsTop - 48);

        renderScrollableDetailSheet(gui, palette, listing, x + 18, detailsTop, w - 36, scrollHeight);

        // Owners get a wider button because "Remove" is longer than "Buy".
        int actionW = listing.owner() ? 108 : 82;
        drawButton(gui, listing.owner() ? "Remove" : "Buy", x + w - actionW - 18, y + h - 32, actionW, 22, true, palette, Action.DETAIL_ACTION);
    }

}
