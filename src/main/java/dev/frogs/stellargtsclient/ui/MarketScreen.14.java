package dev.frogs.stellargtsclient.ui;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public final class MarketScreen extends Screen {
    /**
     * This is switched on for every sell tile and price box. A null value would make the enum
     * switch throw, so it must be set before rendering.
     */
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
            int buttonTextActive) {
    }

    private void renderSignatureSellTile(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        // Anything applyCinematicCardEntrance does to the pose is undone by the popPose at the
        // end, so each tile's entrance transform stays local to that tile.
        gui.pose().pushPose();
        applyCinematicCardEntrance(gui, x, y, w, h, index);
        Map<String, String> details = detailMap(cardDetails(option));
        int accent = option.sellable() ? palette.good : palette.disabled;
        String source = sellSource(option);
        // Locked options show their reason text where sellable ones show the detail summary. The
        // secondary line and the action both read "Locked".
        String primary = option.sellable() ? signatureSellPrimaryLine(option, details) : option.reason();
        String secondary = option.sellable() ? signatureSellSecondaryLine(option, details) : "Locked";
        String action = option.sellable() ? "Review listing" : "Locked";

        renderSignatureCardBase(gui, palette, x, y, w, h, index, accent);
        // Styles without their own case fall through to the compact default layout, which draws
        // only the icon, title and primary line.
        switch (style) {
            case MONOLITH_SIGNAL, SUNSET_ARCADE, TIDE_CHART, CROWN_ATLAS -> {
                renderSignatureIcon(gui, palette, option.icon(), x + 16, y + 18, 38, accent);
                // Right column width is a quarter of the tile, clamped to 84..112. For example,
                // w=400 gives 100, w=300 gives 84 and w=600 gives 112. The title column takes
                // whatever is left after a 90px gutter.
                int rightW = Math.min(112, Math.max(84, w / 4));
                drawTrim(gui, option.title(), x + 66, y + 17, Math.max(64, w - rightW - 90), option.sellable() ? palette.good : palette.disabled);
                drawTrim(gui, source, x + 66, y + 33, Math.max(64, w - rightW - 90), palette.text);
                drawTrim(gui, primary, x + 18, y + 60, w - 36, option.sellable() ? palette.muted : palette.danger);
                drawTrim(gui, secondary, x + 18, y + 76, w - 36, palette.soft);
                // An empty sub is passed so the price box shows only the action text.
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
                renderIngotPrice(gui, palette, action, x + w - 118, y + 20, 100, 28);
            }
            case AETHER_LEDGER -> {
                // Locale.ROOT keeps the digits ASCII in every locale. The number is 1-based and
                // zero-padded, so index 0 gives "01" and index 99 gives "100".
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
                // Text columns keep at least 80px even on narrow tiles. For example, w=300 gives
                // 80 rather than 70.
                drawTrim(gui, "CAST " + String.format(Locale.ROOT, "%02d", index + 1) + "  " + option.title(), textX, y + 16, Math.max(80, w - 230), option.sellable() ? palette.title : palette.disabled);
                drawTrim(gui, source, textX, y + 33, Math.max(80, w - 230), palette.text);
                drawHorizontalGradient(gui, textX, y + 50, Math.max(80, w - 230), 2, withAlpha(accent, 170), withAlpha(palette.title, 22));
                drawTrim(gui, primary, textX, y + 61, Math.max(80, w - 230), option.sellable() ? palette.muted : palette.danger);
                // The box is 40 high, which meets the h >= 32 rule in renderSignaturePrice, so the
                // secondary line is shown under the action.
                renderSignaturePrice(gui, palette, option.sellable() ? "REVIEW" : "LOCKED", secondary, x + w - actionW - 16, y + 24, actionW, 40, accent);
            }
            case ORBITAL_RELIQUARY -> {
                int centerX = x + w / 2;
                // The ring is centred at y+36. The 34px icon at y+19 and centerX-17 spans 19..53,
                // so it shares that centre.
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
        gui.pose().popPose();
    }

    private String signaturePrimaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemPrimaryLine(details);
            // If the item detail line is empty, the prettified listing type is shown so the row is
            // never blank.
            return line.isBlank() ? prettyType(summary.type()) : line;
        }
        if (isEggDetails(details)) {
            return "Egg | Dex " + detailValue(details, "Dex", "-") + " | Gen " + detailValue(details, "Generation", "-");
        }
        // Every missing creature detail shows as "-". Types fall back to the listing type instead.
        return "Lv " + detailValue(details, "Level", "-") + " | " + detailValue(details, "Types", prettyType(summary.type())) + " | " + detailValue(details, "Nature", "-");
    }

    private String signatureSecondaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemSecondaryLine(details);
            return line.isBlank() ? "Seller " + summary.seller() : line;
        }
        if (isEggDetails(details)) {
            return "Form " + detailValue(details, "Form", "-") + " | Steps " + detailValue(details, "Egg Steps", "-")
                    + " | Cycles " + detailValue(details, "Egg Cycles", "-");
        }
        // Form uses "Form" first, then "Form Name", then "-".
        return "Form " + detailValue(details, "Form", detailValue(details, "Form Name", "-")) + " | Palette " + detailValue(details, "Palette", "-")
                + " | " + themedAbilityOrAura(details);
    }

    private String signatureTertiaryLine(ListingSummary summary, Map<String, String> details) {
        if (isItemListing(summary)) {
            String line = itemTertiaryLine(details);
            // Every branch of the tertiary line ends with the remaining time.
            return (line.isBlank() ? "Item listing" : line) + " | Left " + time(summary.secondsLeft());
        }
        if (isEggDetails(details)) {
            return "Groups " + detailValue(details, "Egg Groups", "-") + " | Left " + time(summary.secondsLeft());
        }
        return "IV " + detailValue(details, "IV Total", "-")
                + " | EV " + detailValue(details, "EV Total", "-") + " | Left " + time(summary.secondsLeft());
    }

    private String signatureSellPrimaryLine(SellOptionSummary option, Map<String, String> details) {
        if (isItemOption(option)) {
            String line = itemPrimaryLine(details);
            return line.isBlank() ? "Main hand item" : line;
        }
        if (isEggDetails(details)) {
            return "Egg | Dex " + detailValue(details, "Dex", "-") + " | Gen " + detailValue(details, "Generation", "-");
        }
        // A "Summary" detail, when present, replaces the compact sell details.
        return detailValue(details, "Summary", compactSellDetails(option));
    }

    private String signatureSellSecondaryLine(SellOptionSummary option, Map<String, String> details) {
        if (isItemOption(option)) {
            String line = itemSecondaryLine(details);
            // When the item has no secondary line, the tertiary line is moved up. This can still
            // be blank.
            return line.isBlank() ? itemTertiaryLine(details) : line;
        }
        if (isEggDetails(details)) {
            return "Form " + detailValue(details, "Form", "-") + " | Steps " + detailValue(details, "Egg Steps", "-")
                    + " | Cycles " + detailValue(details, "Egg Cycles", "-") + " | Groups " + detailValue(details, "Egg Groups", "-");
        }
        // This differs from signatureSecondaryLine: here there is no "Form Name" fallback.
        return "Form " + detailValue(details, "Form", "-") + " | Palette " + detailValue(details, "Palette", "-")
                + " | " + themedAbilityOrAura(details);
    }

    private void renderSignatureIcon(GuiGraphics gui, Palette palette, ItemStack icon, int x, int y, int size, int accent) {
        gui.fill(x, y, x + size, y + size, withAlpha(palette.inner, 170));
        border(gui, x, y, size, size, withAlpha(accent, 125));
        // Icons of 40px or more get the item drawn at twice its size (32px). Smaller boxes keep
        // the native 16px item. So sizes 34, 36 and 38 stay native and 42 is scaled.
        if (size >= 40) {
            // The scale is pushed and popped so it does not leak into later drawing on the same
            // tile.
            gui.pose().pushPose();
            // This centres the 32px scaled item in the box. For example, size 42 gives an offset
            // of (42-32)/2 = 5 on each axis.
            gui.pose().translate(x + (size - 32) / 2.0F, y + (size - 32) / 2.0F, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(icon, 0, 0);
            gui.pose().popPose();
        } else {
            // Integer centring of the native 16px item. For example, size 38 gives an offset of
            // 11.
            gui.renderItem(icon, x + (size - 16) / 2, y + (size - 16) / 2);
        }
    }

    private void renderSignaturePrice(GuiGraphics gui, Palette palette, String price, String sub, int x, int y, int w, int h, int accent) {
        if (style == Style.STARFOLD_EXCHANGE) {
            // This is a drop shadow offset 2 right and 3 down, using translucent black.
            gui.fill(x + 2, y + 3, x + w + 2, y + h + 3, 0x28000000);
            // Starfold uses a fixed light gradient instead of palette colours, with a 4px accent
            // bar on the left edge.
            drawVerticalGradient(gui, x, y, w, h, 0xFFFFFAED, 0xFFE9D5B5);
            gui.fill(x, y, x + 4, y + h, accent);
            border(gui, x, y, w, h, withAlpha(palette.cardBorder, 190));
            drawTrim(gui, price, x + 9, y + 7, w - 17, accent);
            // The sub line sits at y+21. It is drawn only when the box is at least 32 high, so the
            // 8px text fits inside the border.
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

    private void renderLeafPrice(GuiGraphics gui, Palette palette, String price, int x, int y, int w, int h) {
        // The fill starts 6px in so the 12px triangle at x can overlap its left edge and form the
        // leaf point.
        gui.fill(x + 6, y, x + w, y + h, withAlpha(palette.good, 55));
        drawTriangle(gui, x, y + h / 2, 12, true, withAlpha(palette.good, 90));
        border(gui, x + 6, y, w - 6, h, withAlpha(palette.accent, 120));
        drawTrim(gui, price, x + 12, y + 8, w - 18, palette.title);
    }

    private void renderIngotPrice(GuiGraphics gui, Palette palette, String text, int x, int y, int w, int h) {
        drawHorizontalGradient(gui, x, y, w, h, withAlpha(palette.accent, 230), withAlpha(palette.title, 230));
        // A faint white strip near the top edge and a darker one near the bottom give the bevel.
        gui.fill(x + 4, y + 3, x + w - 4, y + 6, withAlpha(0xFFFFFFFF, 45));
        gui.fill(x + 4, y + h - 5, x + w - 4, y + h - 2, withAlpha(0xFF000000, 70));
        border(gui, x, y, w, h, withAlpha(palette.border, 190));
        // The text is centred vertically assuming 8px glyphs. For example, h=28 puts the text at
        // y+10.
        gui.drawCenteredString(font, trim(text, w - 12), x + w / 2, y + (h - 8) / 2, palette.buttonTextActive);
    }

}
