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
    /**
     * Click regions for sell cards, appended as each visible card is drawn so hit tests follow the
     * last rendered layout.
     */
    private final List<SellRegion> sellCards = new ArrayList<>();
    private Style style;
    private boolean compact;
    private int listScroll;
    private int listScrollMax;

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
    ) {}

    /**
     * Bounds are half-open, so a point on the shared edge of two touching cards falls in only one
     * of them.
     */
    private record SellRegion(int x, int y, int w, int h, SellOptionSummary option) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private void renderListingCard(GuiGraphics gui, Palette palette, ListingSummary summary, int x, int y, int w, int h, int index) {
        boolean nebula = style == Style.NEBULA;
        boolean titans = style == Style.TITANS;
        // Compact mode tightens line spacing and the top text margin.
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
            // Centres the 16px item icon vertically within the card.
            int iconY = y + (h - 16) / 2;
            // The glow extends 3px around the 16px icon, a 22px square.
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
        // The left text column takes what the right column and 52px of padding leave, floored at
        // 80: w 300, non-compact gives 300-116-52 = 132.
        int leftW = Math.max(80, w - rightW - (nebula ? 52 : titans ? 52 : 52));
        int rightX = x + w - rightW;

        // Titans replaces the right-column geometry computed above. With w 300, non-compact:
        // rightW 128, leftW = max(80, 300-128-64) = 108.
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
            // Titans draws its own four-row text block, so it returns before the shared three-line
            // layout below.
            return;
        }

        drawTrim(gui, summary.title(), leftX, y + textTop, leftW, summary.owner() ? palette.owner : palette.text);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), leftX, y + textTop + lineH, leftW, palette.muted);
        drawTrim(gui, compactListingDetails(summary), leftX, y + textTop + lineH * 2, leftW, palette.soft);

        if (nebula) {
            // Price with a subtle pill background
            String priceStr = "$" + Math.round(summary.price());
            // The price pill is capped to the right column width. The text is inset 6px on each
            // side, hence priceW - 12.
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

    /**
     * Titans takes precedence over the themed grid. Any other style falls back to the
     * single-column list.
     */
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
        // N cards with a gap only between them, so no trailing gap: 3 cards of 72 plus 6 give
        // 3*78-6 = 228. The max(0, ...) keeps an empty list at 0 instead of -gap.
        int contentHeight = Math.max(0, payload.sellOptions().size() * (cardH + gap) - gap);
        // The scroll range is recomputed and clamped every frame, before the empty check, so a
        // shrinking list never leaves the offset past the end and an empty list resets it to 0.
        listScrollMax = Math.max(0, contentHeight - areaH);
        listScroll = Mth.clamp(listScroll, 0, listScrollMax);
        if (payload.sellOptions().isEmpty()) {
            renderEmpty(gui, palette, "No sellable entries");
            return;
        }

        // Card drawing is clipped to the list viewport. This must stay paired with disableScissor
        // below.
        enableScissorScaled(gui, areaX, areaY, areaX + areaW, areaY + areaH);
        for (int i = 0; i < payload.sellOptions().size(); i++) {
            SellOptionSummary option = payload.sellOptions().get(i);
            int y = areaY + i * (cardH + gap) - listScroll;
            // Only cards entirely above or below the viewport are skipped. Partly visible cards
            // are drawn and clipped by the scissor, and only drawn cards get a click region.
            if (y + cardH < areaY || y > areaY + areaH) continue;

            // 10px is kept free for the scrollbar only when the list can actually scroll.
            renderSellCard(gui, palette, option, areaX, y, areaW - (listScrollMax > 0 ? 10 : 0), cardH, i);
            sellCards.add(new SellRegion(areaX, y, areaW - (listScrollMax > 0 ? 10 : 0), cardH, option));
        }
        gui.disableScissor();
        drawThemedScrollbar(gui, palette, areaX + areaW - 6, areaY, areaH, contentHeight, listScroll, listScrollMax);
    }

    private void renderTitansSellGrid(GuiGraphics gui, Palette palette) {
        int areaX = listViewportX();
        int areaY = listViewportY();
        int areaW = listViewportW();
        int areaH = listViewportH();
        int columns = titansGridColumns(areaW);
        int gap = 10;
        int scrollW = 8;
        // Scrollbar space is reserved when the options fill more than two full rows. This is
        // decided by count, not by measured content height.
        int gridW = areaW - (payload.sellOptions().size() > columns * 2 ? scrollW + 6 : 0);
        // Even split of the grid after the gaps, never below 150: gridW 500, 3 columns, gap 10
        // gives (500-20)/3 = 160.
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
        int cardH = compact ? 112 : 126;
        // Ceiling division, so a partial last row still counts: 7 options in 3 columns make 3
        // rows. With no options there are 0 rows and the height clamps to 0.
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
            // Tiles are laid out row-major, left to right, then down.
            int row = i / columns;
            int col = i % columns;
            int x = areaX + col * (cardW + gap);
            int y = areaY + row * (cardH + gap) - listScroll;
            if (y + cardH < areaY || y > areaY + areaH) continue;

            SellOptionSummary option = payload.sellOptions().get(i);
            renderTitansSellTile(gui, palette, option, x, y, cardW, cardH, i);
            sellCards.add(new SellRegion(x, y, cardW, cardH, option));
        }
        gui.disableScissor();
        drawTitansScrollbar(gui, palette, areaX + areaW - 6, areaY, areaH, contentHeight, listScroll, listScrollMax);
    }

    private void renderThemedSellGrid(GuiGraphics gui, Palette palette) {
        int areaX = listViewportX();
        int areaY = listViewportY();
        int areaW = listViewportW();
        int areaH = listViewportH();
        // Signature themes use their own column count, gap and card height in place of the generic
        // grid values.
        int columns = signatureTheme() ? signatureGridColumns(areaW) : themedGridColumns(areaW);
        int gap = signatureTheme() ? signatureGap() : (compact ? 6 : 8);
        int scrollW = 8;
        int gridW = areaW - (payload.sellOptions().size() > columns * 2 ? scrollW + 6 : 0);
        int cardW = Math.max(150, (gridW - gap * (columns - 1)) / columns);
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
        // Both the gradient and the side strip turn to the disabled colour when the option cannot
        // be sold.
        drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2, option.sellable() ? palette.good : palette.disabled, option.sellable() ? palette.accent : palette.disabled);
        gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);

        // The 30px frame centres the 16px icon: (30-16)/2 = 7, so the icon sits at x+15, y+17.
        gui.fill(x + 8, y + 10, x + 38, y + 40, withAlpha(palette.inner, 120));
        border(gui, x + 8, y + 10, 30, 30, withAlpha(palette.border, 180));
        gui.renderItem(option.icon(), x + 15, y + 17);

        // Detail lines are looked up by label, and each lookup supplies its own fallback when a
        // label is absent.
        Map<String, String> details = detailMap(cardDetails(option));
        int textX = x + 48;
        int textW = Math.max(90, w - 62);
        String source = sellSource(option);
        drawTrim(gui, option.title(), textX, y + 13, textW, option.sellable() ? palette.good : palette.disabled);
        drawTrim(gui, source, textX, y + 29, textW, palette.text);

        int infoY = y + 54;
        if (option.sellable()) {
            // Egg details are checked before item options, so an entry that matches both shows the
            // egg layout.
            if (isEggDetails(details)) {
                drawTrim(gui, eggDetailLine(details), x + 14, infoY, w - 28, palette.muted);
                drawTrim(gui, "Egg Steps: " + detailValue(details, "Egg Steps", "-") + " | Egg Cycles: " + detailValue(details, "Egg Cycles", "-") + " | Egg Groups: " + detailValue(details, "Egg Groups", "-"), x + 14, infoY + 14, w - 28, palette.soft);
            } else if (isItemOption(option)) {
                drawTrim(gui, itemPrimaryLine(details), x + 14, infoY, w - 28, palette.muted);
                drawTrim(gui, itemSecondaryLine(details), x + 14, infoY + 14, w - 28, palette.soft);
            } else {
                drawTrim(gui, detailValue(details, "Summary", compactSellDetails(option)), x + 14, infoY, w - 28, palette.muted);
                drawTrim(gui, titansTraitLine(details), x + 14, infoY + 14, w - 28, palette.soft);
            }
            drawTrim(gui, "Click to create listing", x + w - 118, y + h - 17, 110, palette.good);
        } else {
            // Locked options show only the reason in place of the detail lines.
            drawTrim(gui, option.reason(), x + 14, infoY, w - 28, palette.danger);
            drawTrim(gui, "Locked", x + w - 54, y + h - 17, 46, palette.disabled);
        }
    }

    private void renderThemedSellTile(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        if (signatureTheme()) {
            renderSignatureSellTile(gui, palette, option, x, y, w, h, index);
            return;
        }
        boolean nebula = style == Style.NEBULA;
        boolean retro = style == Style.RETRO;
        int accent = option.sellable() ? palette.good : palette.disabled;

        if (signatureTheme()) {
            renderSignatureCardBase(gui, palette, x, y, w, h, index, accent);
        } else if (nebula) {
            // Subtle card fill with gradient-like accent strip
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 150));
            // Top gradient accent
            drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 2,
                    option.sellable() ? 0xFF00FFAA : palette.disabled,
                    option.sellable() ? 0xFF00E5FF : palette.disabled);
            // Left accent strip gradient
            drawVerticalGradient(gui, x, y, 4, h, accent, palette.title);
            border(gui, x, y, w, h, withAlpha(palette.border, 115));
        } else if (retro) {
            // The drop shadow is offset 2px right and down and drawn first, so the card fill
            // covers all of it but that offset.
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
            int chipGap = 8;
            // Three chips share one row across w-24 with two 8px gaps: w 200 gives (200-24-16)/3 =
            // 53, floored at 42.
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
            drawTrim(gui, "Click to review listing", x + w - 124, y + h - 17, 116, palette.good);
        } else {
            drawTrim(gui, option.reason(), x + 12, infoY, w - 24, palette.danger);
            drawTrim(gui, "Locked", x + w - 54, y + h - 17, 46, palette.disabled);
        }
    }
}
