package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

/**
 * Market screen that lays out listings as a single-column list, a Titans grid or a themed grid,
 * and records where each card was drawn for hit testing.
 */
public final class MarketScreen extends Screen {
    /**
     * Each render appends the bounds of every card it actually draws, in the same scrolled
     * coordinates used for drawing.
     */
    private final List<CardRegion> listingCards = new ArrayList<>();
    /**
     * Pixel offset into the listing content, clamped to [0, listScrollMax] on every render.
     */
    private int listScroll;
    private int listScrollMax;
    private boolean compact;
    private Style style;

    private record Palette(
            boolean astral,
            int outer,
            int inner,
            int border,
            int accent,
            int card,
            int cardAlt,
            int cardBorder,
            int buttonActive,
            int text,
            int title,
            int muted,
            int soft,
            int good,
            int danger,
            int owner,
            int disabled,
            int button,
            int header,
            int buttonTextActive
    ) {
    }

    // Screen-space bounds of a rendered listing card, used for hit testing.
    private record CardRegion(int x, int y, int w, int h, ListingSummary summary) {
        boolean contains(double mouseX, double mouseY) {
            // Half-open on the right and bottom edges, so two cards that share an edge never both
            // match one point.
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    /**
     * Titans is checked before the themed-grid test, so it keeps its own layout even if
     * usesThemedGrid() would also accept it.
     */
    private void renderListings(GuiGraphics gf, Palette palette) {
        if (style == Style.TITANS) {
            renderTitansListingGrid(gf, palette);
            return;
        }
        if (usesThemedGrid()) {
            renderThemedListingGrid(gf, palette);
            return;
        }
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        int cardH = compact ? 64 : 74;
        int gap = 6;
        List<ListingSummary> listings = sortedListings();
        // Card stack height without a trailing gap. For example, 3 cards at 74 + 6 give 3 * 80 - 6
        // = 234. An empty list gives -6, which is clamped to 0.
        int contentHeight = Math.max(0, listings.size() * (cardH + gap) - gap);
        // For example, 234 px of content in a 200 px viewport allows 34 px of scroll.
        listScrollMax = Math.max(0, contentHeight - h);
        // The clamp runs before the empty check so a scroll offset left over from a longer list is
        // pulled back even when nothing is drawn.
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (listings.isEmpty()) {
            renderEmpty(gf, palette, "No listings found");
            return;
        }
        // Clips cards that are only partly inside the viewport.
        enableScissorScaled(gf, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            ListingSummary summary = listings.get(i);
            int yy = y + i * (cardH + gap) - listScroll;
            // Skips cards that lie wholly above or below the viewport. A card whose edge just
            // touches the viewport is still drawn.
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            // Cards lose 10 px of width while a scrollbar is shown, which keeps them clear of the
            // bar drawn at x + w - 6.
            renderListingCard(gf, palette, summary, x, yy, w - (listScrollMax > 0 ? 10 : 0), cardH, i);
            // The region uses the same width and scrolled y as the drawn card, so clicks land on
            // what the user sees.
            listingCards.add(new CardRegion(x, yy, w - (listScrollMax > 0 ? 10 : 0), cardH, summary));
        }
        gf.disableScissor();
        drawThemedScrollbar(gf, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansListingGrid(GuiGraphics gf, Palette palette) {
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        int columns = titansGridColumns(w);
        int gap = 10;
        int scrollW = 8;
        List<ListingSummary> listings = sortedListings();
        // Reserves 14 px for the scrollbar once there are more listings than two full rows, for
        // example more than 6 with 3 columns.
        int gridW = w - (listings.size() > columns * 2 ? scrollW + 6 : 0);
        // For example, 500 px across 3 columns with 10 px gaps gives (500 - 20) / 3 = 160. The 150
        // px floor can push a row wider than gridW.
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        int cardH = compact ? 118 : 132;
        // Rounds up so a partial last row is counted. For example, 7 listings in 3 columns make 3
        // rows.
        int rows = (int) Math.ceil(listings.size() / (double) columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - h);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (listings.isEmpty()) {
            renderEmpty(gf, palette, "No listings found");
            return;
        }
        enableScissorScaled(gf, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            // Row-major order: index 4 in 3 columns sits at row 1, column 1.
            int row = i / columns;
            int col = i % columns;
            int xx = x + col * (cardW + gap);
            int yy = y + row * (cardH + gap) - listScroll;
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            ListingSummary summary = listings.get(i);
            renderTitansListingTile(gf, palette, summary, xx, yy, cardW, cardH, i);
            listingCards.add(new CardRegion(xx, yy, cardW, cardH, summary));
        }
        gf.disableScissor();
        drawTitansScrollbar(gf, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderThemedListingGrid(GuiGraphics gf, Palette palette) {
        int x = listViewportX();
        int y = listViewportY();
        int w = listViewportW();
        int h = listViewportH();
        // Signature themes set their own column count, gap and card height. Other themes use the
        // themed defaults.
        int columns = signatureTheme() ? signatureGridColumns(w) : themedGridColumns(w);
        int gap = signatureTheme() ? signatureGap() : compact ? 6 : 8;
        int scrollW = 8;
        List<ListingSummary> listings = sortedListings();
        int gridW = w - (listings.size() > columns * 2 ? scrollW + 6 : 0);
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        int cardH = signatureTheme() ? signatureListingCardHeight() : compact ? 150 : 150;
        int rows = (int) Math.ceil(listings.size() / (double) columns);
        int contentHeight = Math.max(0, rows * (cardH + gap) - gap);
        listScrollMax = Math.max(0, contentHeight - h);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (listings.isEmpty()) {
            renderEmpty(gf, palette, "No listings found");
            return;
        }
        enableScissorScaled(gf, x, y, x + w, y + h);
        for (int i = 0; i < listings.size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int xx = x + col * (cardW + gap);
            int yy = y + row * (cardH + gap) - listScroll;
            if (yy + cardH < y || yy > y + h) {
                continue;
            }
            ListingSummary summary = listings.get(i);
            renderThemedListingTile(gf, palette, summary, xx, yy, cardW, cardH, i);
            listingCards.add(new CardRegion(xx, yy, cardW, cardH, summary));
        }
        gf.disableScissor();
        drawThemedScrollbar(gf, palette, x + w - 6, y, h, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansListingTile(
            GuiGraphics gf,
            Palette palette,
            ListingSummary summary,
            int x,
            int y,
            int w,
            int h,
            int index
    ) {
        // Alternates the tile base colour by index so neighbouring tiles stay distinct.
        int base = index % 2 == 0 ? palette.header : palette.card;
        titansPanel(gf, x, y, w, h, base, true);
        drawHorizontalGradient(gf, x + 1, y + 1, w - 2, 2, summary.owner() ? palette.owner : palette.accent, withAlpha(palette.title, 180));
        gf.fill(x, y, x + 4, y + h, summary.owner() ? palette.owner : palette.accent);

        gf.fill(x + 6, y + 8, x + 36, y + 38, withAlpha(palette.inner, 120));
        border(gf, x + 6, y + 8, 30, 30, withAlpha(palette.border, 180));
        gf.renderItem(summary.icon(), x + 13, y + 15);

        Map<String, String> details = detailMap(cardDetails(summary));
        int textX = x + 44;
        // Price box is a quarter of the tile, held between 64 and 92 px. For example, w = 300
        // gives 75.
        int priceW = Math.min(92, Math.max(64, w / 4));
        // Text column fills the width left after the icon and the price box, with at least 70 px.
        int textW = Math.max(70, w - 54 - priceW);
        drawTrim(gf, summary.title(), textX, y + 12, textW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gf, prettyType(summary.type()) + " | " + summary.seller(), textX, y + 27, textW, palette.text);

        int priceX = x + w - priceW - 10;
        gf.fill(priceX, y + 10, priceX + priceW, y + 30, withAlpha(palette.inner, 180));
        border(gf, priceX, y + 10, priceW, 20, withAlpha(palette.border, 160));
        drawTrim(gf, "$" + Math.round(summary.price()), priceX + 7, y + 16, priceW - 14, palette.accent);

        // Branch order is egg details, then item listing, then the default Level/Nature layout.
        // Each branch returns, so only one chip set is drawn.
        if (isEggDetails(details)) {
            int chipY = y + 48;
            drawTitansChip(gf, palette, "Species " + detailValue(details, "Species", "-"), x + 12, chipY, Math.max(66, w / 4));
            // Each chip's x adds the widths of the chips before it plus the gaps. For example, w =
            // 300 gives chips at x + 12, x + 93 and x + 163.
            drawTitansChip(gf, palette, "Dex " + detailValue(details, "Dex", "-"), x + 18 + Math.max(66, w / 4), chipY, Math.max(54, w / 5));
            drawTitansChip(gf, palette, "Gen " + detailValue(details, "Generation", "-"), x + 28 + Math.max(66, w / 4) + Math.max(54, w / 5), chipY, Math.max(50, w / 5));

            int detailY = y + 72;
            drawTrim(gf, "Form: " + detailValue(details, "Form", "-") + " | Egg: " + detailValue(details, "Egg", "Yes"), x + 12, detailY, w - 24, palette.muted);
            drawTrim(gf, "Steps: " + detailValue(details, "Egg Steps", "-") + " | Cycles: " + detailValue(details, "Egg Cycles", "-"), x + 12, detailY + 13, w - 24, palette.soft);
            drawTrim(gf, "Groups: " + detailValue(details, "Egg Groups", "-") + " | " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
            // Anchored to the tile's bottom-right corner, so it follows the tile height.
            drawTrim(gf, "View details", x + w - 84, y + h - 17, 76, palette.good);
            return;
        }

        if (isItemListing(summary)) {
            int chipY = y + 48;
            drawTitansChip(gf, palette, itemChip(details, "Count", "Count", "-"), x + 12, chipY, Math.max(54, w / 5));
            drawTitansChip(gf, palette, itemChip(details, "Rarity", "Rarity", "-"), x + 18 + Math.max(54, w / 5), chipY, Math.max(70, w / 4));
            drawTitansChip(gf, palette, itemChip(details, "Stack", "Max Stack Size", "-"), x + 28 + Math.max(54, w / 5) + Math.max(70, w / 4), chipY, Math.max(58, w / 5));

            int detailY = y + 72;
            drawTrim(gf, itemSecondaryLine(details), x + 12, detailY, w - 24, palette.muted);
            drawTrim(gf, itemTertiaryLine(details), x + 12, detailY + 13, w - 24, palette.soft);
            drawTrim(gf, "Left " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
            drawTrim(gf, "View details", x + w - 84, y + h - 17, 76, palette.good);
            return;
        }

        int chipY = y + 48;
        drawTitansChip(gf, palette, "Lv " + detailValue(details, "Level", "-"), x + 12, chipY, Math.max(46, w / 5));
        drawTitansChip(gf, palette, detailValue(details, "Types", prettyType(summary.type())), x + 18 + Math.max(46, w / 5), chipY, Math.max(66, w / 4));
        drawTitansChip(gf, palette, detailValue(details, "Nature", "-"), x + 28 + Math.max(46, w / 5) + Math.max(66, w / 4), chipY, Math.max(58, w / 5));

        int detailY = y + 72;
        // Falls back to "Form Name", then "-", when "Form" is absent.
        drawTrim(gf, "Form: " + detailValue(details, "Form", detailValue(details, "Form Name", "-")), x + 12, detailY, w - 24, palette.muted);
        drawTrim(gf, titansTraitLine(details), x + 12, detailY + 13, w - 24, palette.soft);
        drawTrim(gf, "IV " + detailValue(details, "IV Total", "-") + " | EV " + detailValue(details, "EV Total", "-") + " | " + time(summary.secondsLeft()), x + 12, detailY + 26, w - 24, palette.text);
        drawTrim(gf, "View details", x + w - 84, y + h - 17, 76, palette.good);
    }

    private void renderThemedListingTile(
            GuiGraphics gf,
            Palette palette,
            ListingSummary summary,
            int x,
            int y,
            int w,
            int h,
            int index
    ) {
        // Signature themes draw the whole tile themselves. Nothing below runs for them.
        if (signatureTheme()) {
            renderSignatureListingTile(gf, palette, summary, x, y, w, h, index);
            return;
        }
        boolean nebula = style == Style.NEBULA;
        boolean retro = style == Style.RETRO;
        // Listings owned by the viewer use the owner colour for the accent strip and the title.
        int accent = summary.owner() ? palette.owner : palette.accent;

        if (signatureTheme()) {
            renderSignatureCardBase(gf, palette, x, y, w, h, index, accent);
        } else if (nebula) {
            gf.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gf.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 150));
            drawHorizontalGradient(gf, x + 1, y + 1, w - 2, 2, 0xFFB069FF, 0xFF00E5FF);
            drawVerticalGradient(gf, x, y, 4, h, accent, palette.title);
            border(gf, x, y, w, h, withAlpha(palette.border, 115));
        } else if (retro) {
            // Drop shadow offset by 2 px. It is filled before the card body so the body covers all
            // of it except the offset edge.
            gf.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xAA172211);
            gf.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gf.fill(x + 1, y + 1, x + w - 1, y + 3, 0x55FFFFFF);
            gf.fill(x, y, x + 4, y + h, accent);
            border(gf, x, y, w, h, palette.cardBorder);
        } else {
            gf.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            drawHorizontalGradient(gf, x + 1, y + 1, w - 2, 3, withAlpha(accent, 190), withAlpha(palette.title, 130));
            gf.fill(x, y, x + 4, y + h, accent);
            border(gf, x, y, w, h, palette.cardBorder);
        }

        gf.fill(x + 10, y + 12, x + 42, y + 44, withAlpha(palette.inner, 150));
        border(gf, x + 10, y + 12, 32, 32, withAlpha(palette.border, 150));
        gf.renderItem(summary.icon(), x + 18, y + 20);

        Map<String, String> details = detailMap(cardDetails(summary));
        // Price box is a quarter of the tile, held between 70 and 94 px.
        int priceW = Math.min(94, Math.max(70, w / 4));
        int textX = x + 52;
        int textW = Math.max(72, w - priceW - 66);
        // Right-aligned 10 px inside the tile edge. The time left is drawn beneath it at y + 38.
        int priceX = x + w - priceW - 10;

        drawTrim(gf, summary.title(), textX, y + 12, textW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gf, prettyType(summary.type()) + " | Seller: " + summary.seller(), textX, y + 28, textW, palette.text);

        gf.fill(priceX, y + 12, priceX + priceW, y + 32, withAlpha(palette.inner, nebula ? 190 : 150));
        border(gf, priceX, y + 12, priceW, 20, withAlpha(palette.border, 150));
        drawTrim(gf, "$" + Math.round(summary.price()), priceX + 7, y + 18, priceW - 14, palette.accent);
        drawTrim(gf, time(summary.secondsLeft()), priceX + 7, y + 38, priceW - 14, palette.muted);

        if (isEggDetails(details)) {
            int chipY = y + 58;
            int chipGap = 8;
            // Three equal chip columns inside 12 px side margins with two 8 px gaps. For example,
            // w = 300 gives (300 - 24 - 16) / 3 = 86, with a floor of 42.
            int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
            drawMiniChip(gf, palette, "Species " + detailValue(details, "Species", "-"), x + 12, chipY, chipW);
            drawMiniChip(gf, palette, "Dex " + detailValue(details, "Dex", "-"), x + 12 + chipW + chipGap, chipY, chipW);
            drawMiniChip(gf, palette, "Gen " + detailValue(details, "Generation", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

            // Chip rows are 22 px apart.
            int row2 = chipY + 22;
            drawMiniChip(gf, palette, "Form " + detailValue(details, "Form", "-"), x + 12, row2, chipW);
            drawMiniChip(gf, palette, "Egg " + detailValue(details, "Egg", "Yes"), x + 12 + chipW + chipGap, row2, chipW);
            drawMiniChip(gf, palette, "Steps " + detailValue(details, "Egg Steps", "-"), x + 12 + (chipW + chipGap) * 2, row2, chipW);

            int row3 = row2 + 22;
            drawMiniChip(gf, palette, "Cycles " + detailValue(details, "Egg Cycles", "-"), x + 12, row3, chipW);
            drawMiniChip(gf, palette, "Groups " + detailValue(details, "Egg Groups", "-"), x + 12 + chipW + chipGap, row3, chipW);
            drawMiniChip(gf, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
            drawTrim(gf, "View details", x + w - 86, y + h - 17, 78, palette.good);
            return;
        }

        if (isItemListing(summary)) {
            int chipY = y + 58;
            int chipGap = 8;
            int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
            drawMiniChip(gf, palette, itemChip(details, "Count", "Count", "-"), x + 12, chipY, chipW);
            drawMiniChip(gf, palette, itemChip(details, "Rarity", "Rarity", "-"), x + 12 + chipW + chipGap, chipY, chipW);
            drawMiniChip(gf, palette, itemChip(details, "Stack", "Max Stack Size", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

            int row2 = chipY + 22;
            // The ID chip spans two columns plus the gap between them, so the next chip starts in
            // the third column.
            drawMiniChip(gf, palette, itemChip(details, "ID", "Item ID", "-"), x + 12, row2, chipW * 2 + chipGap);
            drawMiniChip(gf, palette, itemChip(details, "Custom", "Custom Name", "-"), x + 12 + (chipW + chipGap) * 2, row2, chipW);

            int row3 = row2 + 22;
            drawMiniChip(gf, palette, itemTertiaryLine(details), x + 12, row3, chipW * 2 + chipGap);
            drawMiniChip(gf, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
            drawTrim(gf, "View details", x + w - 86, y + h - 17, 78, palette.good);
            return;
        }

        int chipY = y + 58;
        int chipGap = 8;
        int chipW = Math.max(42, (w - 24 - chipGap * 2) / 3);
        drawMiniChip(gf, palette, "Lv " + detailValue(details, "Level", "-"), x + 12, chipY, chipW);
        drawMiniChip(gf, palette, detailValue(details, "Types", prettyType(summary.type())), x + 12 + chipW + chipGap, chipY, chipW);
        drawMiniChip(gf, palette, detailValue(details, "Nature", "-"), x + 12 + (chipW + chipGap) * 2, chipY, chipW);

        int row2 = chipY + 22;
        drawMiniChip(gf, palette, "Form " + detailValue(details, "Form", detailValue(details, "Form Name", "-")), x + 12, row2, chipW);
        drawMiniChip(gf, palette, "Palette " + detailValue(details, "Palette", "-"), x + 12 + chipW + chipGap, row2, chipW);
        drawMiniChip(gf, palette, themedAbilityOrAura(details), x + 12 + (chipW + chipGap) * 2, row2, chipW);

        int row3 = row2 + 22;
        drawMiniChip(gf, palette, "IV " + detailValue(details, "IV Total", "-"), x + 12, row3, chipW);
        drawMiniChip(gf, palette, "EV " + detailValue(details, "EV Total", "-"), x + 12 + chipW + chipGap, row3, chipW);
        drawMiniChip(gf, palette, "Left " + time(summary.secondsLeft()), x + 12 + (chipW + chipGap) * 2, row3, chipW);
        drawTrim(gf, "View details", x + w - 86, y + h - 17, 78, palette.good);
    }
}
