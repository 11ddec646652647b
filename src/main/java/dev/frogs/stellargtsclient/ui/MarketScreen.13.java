package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

/**
 * Market screen that draws listing tiles, with a separate layout per style and opening animations
 * for the cinematic themes.
 */
public final class MarketScreen extends Screen {
    private Style style;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private float animTime;
    private SellOptionSummary pendingSell;
    private long sceneOpenedAt = System.currentTimeMillis();

    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
                           int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good,
                           int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
    }

    private void restartSceneAnimation() {
        // Both the opening overlay and the staggered card entrances read sceneOpenedAt, so
        // resetting it replays the whole entrance sequence.
        this.sceneOpenedAt = System.currentTimeMillis();
    }

    /**
     * Maps elapsed time to a 0..1 progress that starts and ends with zero slope. For example, raw
     * 0.25 gives 0.15625, 0.5 gives 0.5, and 1 gives 1.
     */
    private float sceneProgress(long delayMs, long durationMs) {
        // Time still inside the delay gives a negative fraction, which is clamped to 0. The
        // duration is floored at 1 ms so a zero duration cannot divide by zero; it jumps straight
        // to full progress instead.
        float raw = Mth.clamp((System.currentTimeMillis() - sceneOpenedAt - delayMs)
                / (float) Math.max(1L, durationMs), 0.0F, 1.0F);
        // Smoothstep easing of the elapsed fraction.
        return raw * raw * (3.0F - 2.0F * raw);
    }

    /**
     * Changes the pose stack without pushing a new entry, so callers must wrap it in
     * pushPose/popPose or the transform carries into later drawing. Does nothing for non-cinematic
     * themes.
     */
    private void applyCinematicCardEntrance(GuiGraphics gui, int x, int y, int w, int h, int index) {
        if (!cinematicTheme()) {
            return;
        }
        // Each card starts 55 ms after the one before it. For example, index 4 begins 180 + 4 * 55
        // = 400 ms after the scene opened. Orbital reliquary cards also take longer, 620 ms
        // instead of 470 ms.
        float progress = sceneProgress(180L + index * 55L,
                style == Style.ORBITAL_RELIQUARY ? 620L : 470L);
        float scale;
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        if (style == Style.STARFOLD_EXCHANGE) {
            scale = 0.72F + progress * 0.28F;
            // Even indices slide in from the left and odd ones from the right, starting 58 px
            // away.
            offsetX = ((index % 2 == 0) ? -1.0F : 1.0F) * (1.0F - progress) * 58.0F;
        } else if (style == Style.VELVET_CRESCENDO) {
            scale = 0.88F + progress * 0.12F;
            offsetY = (1.0F - progress) * 58.0F;
        } else {
            scale = 0.48F + progress * 0.52F;
            offsetX = (float) Math.sin(index * 1.7D) * (1.0F - progress) * 72.0F;
            offsetY = (float) Math.cos(index * 1.3D) * (1.0F - progress) * 34.0F;
        }
        gui.pose().translate(x + w / 2.0F + offsetX, y + h / 2.0F + offsetY, 0.0F);
        gui.pose().scale(scale, scale, 1.0F);
        // Translating to the center plus the offset, scaling, then translating back scales the
        // card about its own center and then shifts it. At progress 1 the scale is 1 and both
        // offsets are 0, so the final pose draws the card unchanged.
        gui.pose().translate(-(x + w / 2.0F), -(y + h / 2.0F), 0.0F);
    }

    private void renderCinematicOpening(GuiGraphics gui) {
        // No opening overlay is drawn while a sell is pending.
        if (!cinematicTheme() || pendingSell != null) {
            return;
        }
        float progress = sceneProgress(0L, style == Style.VELVET_CRESCENDO ? 920L : 760L);
        // Once the animation completes nothing is drawn, so after the first 760 to 920 ms the
        // overlay adds no fill calls.
        if (progress >= 1.0F) {
            return;
        }
        int left = panelX + 6;
        int top = panelY + 6;
        int right = panelX + panelW - 6;
        int bottom = panelY + panelH - 6;

        if (style == Style.STARFOLD_EXCHANGE) {
            // At progress 0 each shutter covers half the inset width, so the two panels meet at
            // the center; they shrink to nothing as progress reaches 1. For example, an inner
            // width of 300 at progress 0.5 gives 75 px per side.
            int shutter = Math.round((right - left) * 0.5F * (1.0F - progress));
            gui.fill(left, top, left + shutter, bottom, 0xFFFFF6E2);
            gui.fill(right - shutter, top, right, bottom, 0xFFF0DEC0);
            for (int fold = 0; fold < 7; fold++) {
                // Fold lines sit 7 px inside the shutter's inner edge and then every 13 px further
                // out. Math.max pins lines that would pass the outer edge onto that edge.
                int lx = left + Math.max(0, shutter - 7 - fold * 13);
                int rx = right - Math.max(0, shutter - 7 - fold * 13);
                gui.fill(lx, top, lx + 2, bottom, withAlpha(fold % 2 == 0 ? 0xFFE25D72 : 0xFF258F69, 48));
                gui.fill(rx - 2, top, rx, bottom, withAlpha(fold % 2 == 0 ? 0xFF258F69 : 0xFFE25D72, 42));
            }
            // The seam keeps a half-width of at least 1 px until the overlay stops drawing.
            int seam = Math.max(1, Math.round(14.0F * (1.0F - progress)));
            gui.fill(panelX + panelW / 2 - seam, top, panelX + panelW / 2 + seam, bottom,
                    withAlpha(0xFFE25D72, 72));
        } else if (style == Style.VELVET_CRESCENDO) {
            int curtain = Math.round((right - left) * 0.5F * (1.0F - progress));
            for (int fold = 0; fold < 10; fold++) {
                // Strip bounds use integer division of the curtain width, so the ten strips tile
                // it without gaps. The left and right strips for each fold mirror each other and
                // share its colour.
                int lx = left + fold * curtain / 10;
                int nx = left + (fold + 1) * curtain / 10;
                int rx = right - (fold + 1) * curtain / 10;
                int nr = right - fold * curtain / 10;
                int color = fold % 2 == 0 ? 0xFF9E1E41 : 0xFF540C22;
                gui.fill(lx, top, nx, bottom, color);
                gui.fill(rx, top, nr, bottom, color);
            }
            // A 4 px trim runs along the inner edge of each curtain and follows it as it opens.
            gui.fill(left + curtain - 4, top, left + curtain, bottom, 0xFFD2A43E);
            gui.fill(right - curtain, top, right - curtain + 4, bottom, 0xFFD2A43E);
        } else {
            // The aperture closes in from all four sides. The side bars take the full height, and
            // the top and bottom bars fill only the span between them, so no region is filled
            // twice.
            int apertureX = Math.round((right - left) * 0.5F * (1.0F - progress));
            int apertureY = Math.round((bottom - top) * 0.5F * (1.0F - progress));
            gui.fill(left, top, left + apertureX, bottom, 0xFF071722);
            gui.fill(right - apertureX, top, right, bottom, 0xFF071722);
            gui.fill(left + apertureX, top, right - apertureX, top + apertureY, 0xFF0C2635);
            gui.fill(left + apertureX, bottom - apertureY, right - apertureX, bottom, 0xFF0C2635);
            // The ring shrinks from a radius of 54 as progress grows but never goes below 8.
            int radius = Math.max(8, Math.round(54.0F * (1.0F - progress)));
            drawRing(gui, panelX + panelW / 2, panelY + panelH / 2, radius, 3,
                    withAlpha(0xFF35D4E5, 180), withAlpha(0xFF081B27, 110));
            drawLine(gui, panelX + panelW / 2 - radius - 16, panelY + panelH / 2,
                    panelX + panelW / 2 + radius + 16, panelY + panelH / 2, withAlpha(0xFFFFCA68, 90));
        }
    }

    private void renderSignatureListingTile(GuiGraphics gui, Palette p, ListingSummary s,
                                            int x, int y, int w, int h, int index) {
        // The push/pop pair keeps the entrance transform local to this tile, so the next tile
        // starts from the untransformed pose. The pair must stay balanced for every branch of the
        // switch below.
        gui.pose().pushPose();
        applyCinematicCardEntrance(gui, x, y, w, h, index);
        Map<String, String> details = detailMap(cardDetails(s));
        // Listings that belong to the viewer use the owner colour as the accent throughout the
        // tile.
        int accent = s.owner() ? p.owner : p.accent;
        // The title is trimmed to the card width minus 72, with a floor of 20 for very narrow
        // cards.
        String title = trim(s.title(), Math.max(20, w - 72));
        // The price is shown rounded to a whole number.
        String price = "$" + Math.round(s.price());
        String meta = prettyType(s.type()) + " | Seller: " + s.seller();
        String primary = signaturePrimaryLine(s, details);
        String secondary = signatureSecondaryLine(s, details);
        String tertiary = signatureTertiaryLine(s, details);

        renderSignatureCardBase(gui, p, x, y, w, h, index, accent);
        switch (style) {
            case MONOLITH_SIGNAL -> {
                renderSignatureIcon(gui, p, s.icon(), x + 14, y + 20, 42, accent);
                // The price box is a fifth of the card width, clamped between 88 and 116.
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
                int priceW = Math.min(96, Math.max(64, w / 3));
                renderLeafPrice(gui, p, price, x + w - priceW - 12, y + 16, priceW, 24);
                drawTrim(gui, title, x + 66, y + 16, Math.max(48, w - priceW - 90),
                        s.owner() ? p.owner : p.title);
                drawTrim(gui, meta, x + 66, y + 32, Math.max(48, w - priceW - 90), p.text);
                int chipY = y + 60;
                int chipW = Math.max(48, (w - 32) / 2);
                drawMiniChip(gui, p, primary, x + 12, chipY, chipW);
                drawMiniChip(gui, p, secondary, x + 20 + chipW, chipY,
                        Math.max(48, w - chipW - 32));
                drawTrim(gui, tertiary, x + 16, chipY + 24, w - 32, p.soft);
                drawTrim(gui, "View details", x + w - 86, y + h - 17, 78, p.good);
            }
            case SUNSET_ARCADE -> {
                drawChecker(gui, x + 8, y + 8, w - 16, 16, p.accent, p.title, 5);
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
                drawTrim(gui, primary + " | " + secondary, textX, y + 50, textW, p.muted);
                drawTrim(gui, "Heat window: " + time(s.secondsLeft()), textX, y + h - 18, textW, p.soft);
            }
            case TIDE_CHART -> {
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
                // The short cursor bar is placed 20 px past the measured width of the stats prefix
                // plus the primary line trimmed to 60.
                gui.fill(x + font.width("$ stats " + trim(primary, 60)) + 20, y + 65,
                        x + font.width("$ stats " + trim(primary, 60)) + 26, y + 66,
                        withAlpha(p.good, 180));
            }
            case CHROMA_BLOOM -> {
                // The hue advances 0.1 per card index and drifts by 1/180 per unit of animTime.
                // The second hue is offset by 0.38 from the first.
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
                // Lot numbers are one-based and zero-padded to two digits; for example, index 0
                // gives "LOT 01". Locale.ROOT keeps the formatting independent of the player's
                // locale.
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
            // Styles without their own layout fall back to plain title, meta and primary lines.
            default -> {
                drawTrim(gui, title, x + 14, y + 12, w - 28, accent);
                drawTrim(gui, meta, x + 14, y + 28, w - 28, p.text);
                drawTrim(gui, primary, x + 14, y + 46, w - 28, p.muted);
            }
        }
        gui.pose().popPose();
    }

}
