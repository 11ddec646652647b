package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class MarketScreen extends Screen {
    private float animTime = 0.0f;

    private enum Action {
        BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM
    }

    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
                           int cardBorder, int buttonActive, int text, int title, int muted, int soft,
                           int good, int danger, int owner, int disabled, int button, int header,
                           int buttonTextActive) {
    }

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

    private record SignatureDetailLayout(UiBox back, UiBox action, UiBox hero, UiBox price, UiBox sheet) {
    }

    private Style style;
    private ListingSummary selectedListing;

    private int panelY;
    private int panelH;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;

    private boolean compact;

    /**
     * This draws the nebula detail view for selectedListing, which must be non-null. It also reads
     * the layout fields, so those must be set before it runs.
     */
    private void renderNebulaDetail(GuiGraphics gui, Palette palette) {
        ListingSummary selected = selectedListing;
        // The title hue repeats every 40 units of animTime; at animTime 50 it is 0.25.
        float summaryHue = (animTime / 40.0f) % 1.0f;
        gui.drawString(font, "Listing Details", contentX, panelY + 19, hsbToArgb(summaryHue, 0.50f, 1.0f, 255));

        // The summary box is 24px taller than the content area.
        int summaryX = contentX; int summaryY = contentY; int summaryW = contentW; int summaryH = contentH + 28 - 4;
        gui.fill(summaryX, summaryY, summaryX + summaryW, summaryY + summaryH, 0xCC0F0D1F);
        gui.fill(summaryX + 2, summaryY + 2, summaryX + summaryW - 2, summaryY + summaryH - 2, 0xBB14112B);
        gui.fill(summaryX + 4, summaryY + 2, summaryX + summaryW - 4, summaryY + 3, withAlpha(0xFFFFFFFF, 10));

        float borderHue = (animTime / 60.0f) % 1.0f;
        // The outer border's hue leads the inner one by 0.3 and is fainter, at alpha 35 against
        // 85.
        border(gui, summaryX - 1, summaryY - 1, summaryW + 2, summaryH + 2, hsbToArgb(borderHue + 0.3f, 0.65f, 1.0f, 35));
        border(gui, summaryX, summaryY, summaryW, summaryH, hsbToArgb(borderHue, 0.80f, 1.0f, 85));
        int centerX = summaryX + summaryW / 2; int summaryContentY = summaryY + 14;
        int headerH = compact ? 58 : 70;

        int backButtonW = compact ? 64 : 76;
        int actionButtonW = compact ? 124 : 152;
        int actionButtonH = 24;
        boolean owner = selected.owner();
        drawButton(gui, "< Back", summaryX + 18, summaryContentY + 2, backButtonW, actionButtonH, false, palette, Action.BACK);
        drawNebulaActionButton(gui, palette, owner ? "Remove Listing" : "Purchase Now", summaryX + summaryW - actionButtonW - 18, summaryContentY + 2, actionButtonW, actionButtonH, owner);

        int itemY = summaryContentY + (compact ? 0 : 2);
        // The halo alpha swings between 8 and 28 with a period of 16π units of animTime. The inner
        // square uses half of it, 4 to 14.
        int halo = (int) (18.0 + Math.sin(animTime / 8.0) * 10.0);
        if (!compact) {
            gui.fill(centerX - 22, itemY, centerX + 22, itemY + 44, withAlpha(palette.accent, halo));
            gui.fill(centerX - 20, itemY + 2, centerX + 20, itemY + 42, withAlpha(palette.accent, halo / 2));
            // The 16px item is scaled to 32px. Translating to centerX - 16 centres it, and itemY +
            // 6 puts it at rows 6 to 38 of the 44px halo. pushPose and popPose must stay paired,
            // or the scale leaks into every later draw.
            gui.pose().pushPose(); gui.pose().translate(centerX - 16, itemY + 6, 0.0f); gui.pose().scale(2.0f, 2.0f, 1.0f); gui.renderItem(selected.icon(), 0, 0); gui.pose().popPose();
        } else {
            gui.fill(centerX - 12, itemY, centerX + 12, itemY + 24, withAlpha(palette.accent, halo));
            gui.renderItem(selected.icon(), centerX - 8, itemY + 4);
        }

        // The title and seller share what the two buttons and 96px of margins leave free. For
        // summaryW 400, non-compact, that is 400 - 76 - 152 - 96 = 76. The floor of 70 keeps the
        // trim width positive on narrow panels.
        int identityW = Math.max(70, summaryW - backButtonW - actionButtonW - 96);
        String itemTitle = trim(selected.title(), identityW);
        int titleW = font.width(itemTitle); int titleColor = selected.owner() ? palette.owner : 0xFFFFFFFF;
        int titleY = summaryContentY + (compact ? 30 : 50);
        gui.drawString(font, itemTitle, centerX - titleW / 2, titleY, titleColor);
        // The same title is drawn again 1px to the right at alpha 90 to thicken the glyphs.
        gui.drawString(font, itemTitle, centerX - titleW / 2 + 1, titleY, withAlpha(titleColor, 90));

        String sub = trim("Seller: " + selected.seller(), identityW); int subY = titleY + 14;
        gui.drawCenteredString(font, prettyType(selected.type()) + " Listing | " + sub, centerX, subY, palette.muted);

        // The divider is placed from headerH, not from the title. The subtitle starts at summaryY
        // + 58 compact (14 + 30 + 14) against a divider at + 82, or at + 78 against + 94
        // otherwise. Changing the title offsets without headerH can make them overlap.
        int headerDividerY = summaryY + headerH + 24;
        drawHorizontalGradient(gui, summaryX + 20, headerDividerY, summaryW - 40, 1, withAlpha(0xFF00E5FF, 40), withAlpha(0xFFB069FF, 40));

        int metaY = headerDividerY + 10;
        // Math.round rounds half up, so a price of 12.5 shows as "$13". Cents are never shown.
        String priceStr = "$" + Math.round(selected.price()); int priceW = font.width(priceStr);
        // The pill is the text width plus 12px padding on each side, and its right edge sits 26px
        // inside the summary.
        int pillW = priceW + 24; int pillX = summaryX + summaryW - pillW - 26; int pillH = 18;
        gui.fill(pillX, metaY, pillX + pillW, metaY + pillH, withAlpha(palette.accent, 25));
        gui.fill(pillX + 1, metaY + 1, pillX + pillW - 1, metaY + pillH - 1, withAlpha(palette.accent, 12));
        border(gui, pillX, metaY, pillW, pillH, withAlpha(palette.accent, 90));
        gui.drawCenteredString(font, priceStr, pillX + pillW / 2, metaY + 5, palette.accent);

        int dividerY = metaY + pillH + 8;
        drawHorizontalGradient(gui, summaryX + 20, dividerY, summaryW - 40, 1, withAlpha(0xFFB069FF, 40), withAlpha(0xFF00E5FF, 40));
        // Each value column ends on its column boundary. Type ends at 72 + (halfW - 50) = 22 +
        // halfW, and Expires at 82 + halfW + (halfW - 60) = 22 + 2 * halfW, so about summaryW - 22
        // (one less when summaryW is odd). For summaryW 400, halfW is 178.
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
        // The sheet is never shorter than 36px. When the rows above push sheetY close to or past
        // sheetBottom, it runs below the summary box instead of shrinking.
        int sheetH = Math.max(36, sheetBottom - sheetY);
        renderScrollableDetailSheet(gui, palette, selected, summaryX + 16, sheetY, summaryW - 32, sheetH);
    }

    /**
     * This draws the detail view inside a stage whose look depends on style. The button, hero,
     * price and sheet boxes come from signatureDetailLayout. selectedListing must be non-null.
     */
    private void renderSignatureDetail(GuiGraphics gui, Palette palette) {
        ListingSummary selected = selectedListing;

        // The stage starts 46px below the panel top and stops 14px above its bottom, so its height
        // is panelH - 60. The floor of 160 lets it run past the panel bottom when panelH is under
        // 220.
        UiBox stage = new UiBox(contentX, panelY + 46, contentW, Math.max(160, panelY + panelH - (panelY + 46) - 14));
        renderSignatureDetailStage(gui, palette, stage);

        SignatureDetailLayout layout = signatureDetailLayout(stage);

        drawButton(gui, compact ? "<" : "< Back", layout.back().x(), layout.back().y(), layout.back().w(), layout.back().h(), false, palette, Action.BACK);
        drawButton(gui, selected.owner() ? "Remove Listing" : "Purchase", layout.action().x(), layout.action().y(), layout.action().w(), layout.action().h(), true, palette, Action.DETAIL_ACTION);

        renderSignatureDetailHero(gui, palette, selected, layout.hero());
        renderSignaturePrice(gui, palette, "$" + Math.round(selected.price()), "Expires " + time(selected.secondsLeft()), layout.price().x(), layout.price().y(), layout.price().w(), layout.price().h(), selected.owner() ? palette.owner : palette.accent);
        UiBox sheet = layout.sheet();
        renderScrollableDetailSheet(gui, palette, selected, sheet.x(), sheet.y(), sheet.w(), sheet.h());
    }

    private void renderSignatureDetailStage(GuiGraphics gui, Palette palette, UiBox stage) {
        // style must not be null, because switching on a null enum throws NullPointerException.
        // Styles without a case get the plain card fill from default.
        switch (style) {
            case MONOLITH_SIGNAL -> {
                drawVerticalGradient(gui, stage.x(), stage.y(), stage.w(), stage.h(), withAlpha(palette.inner, 245), withAlpha(palette.card, 245));
                gui.fill(stage.centerX() - 38, stage.y() + 12, stage.centerX() + 38, stage.bottom() - 12, withAlpha(palette.cardAlt, 160));
                drawSignalBars(gui, stage.x() + 18, stage.y() + 48, 28, stage.h() - 96, palette.good, (int) animTime);
                drawSignalBars(gui, stage.right() - 46, stage.y() + 48, 28, stage.h() - 96, palette.accent, (int) animTime + 5);
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.card, 245));
                drawGrid(gui, stage.x() + 14, stage.y() + 14, stage.w() - 28, stage.h() - 28, 26, withAlpha(palette.good, 36));
                for (int i = 0; i < 10; i++) {
                    // Math.max(1, ...) keeps floorMod from dividing by zero on a narrow stage.
                    // floorMod keeps the offset non-negative. Leaves drift right with animTime and
                    // wrap. For example, i = 3, animTime 10 and width 250 give (219 + 10) mod 200
                    // = 29.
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
                // The scan line moves 2px per unit of animTime and wraps within h - 28; the
                // Math.max guard covers stages 28px or shorter.
                int sweep = stage.y() + 14 + Math.floorMod((int) animTime * 2, Math.max(1, stage.h() - 28));
                gui.fill(stage.x() + 8, sweep, stage.right() - 8, sweep + 2, withAlpha(palette.good, 68));
            }
            case CHROMA_BLOOM -> {
                gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.inner, 245));
                for (int i = 0; i < 18; i++) {
                    // Block sizes cycle 22, 29, 36 with the index.
                    int block = 22 + (i % 3) * 7;
                    int bx = stage.x() + 16 + Math.floorMod(i * 47, Math.max(1, stage.w() - 54));
                    int by = stage.y() + 30 + Math.floorMod(i * 59, Math.max(1, stage.h() - 70));
                    // The hue is spread across the 18 blocks by index and drifts a full cycle
                    // every 200 units of animTime.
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
                // The offset shadow is filled first so the card drawn next covers all but its
                // bottom-right edge.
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
                // The ring centre sits a third of the way across the stage, at most 170px from its
                // left edge.
                int cx = stage.x() + Math.min(170, stage.w() / 3);
                int cy = stage.centerY();
                // The radii are 104, 80 and 56; the next step, 32, falls below 34 and stops the
                // loop.
                for (int ring = 104; ring >= 34; ring -= 24) {
                    drawRing(gui, cx, cy, ring, 1, withAlpha((ring % 3 == 0) ? palette.title : palette.accent, 38), palette.inner);
                }
                int sweepX = stage.x() + 12 + Math.floorMod((int) animTime * 2, Math.max(1, stage.w() - 24));
                gui.fill(sweepX, stage.y() + 12, sweepX + 2, stage.bottom() - 12, withAlpha(palette.good, 35));
                drawBracket(gui, stage.x() + 8, stage.y() + 8, stage.w() - 16, stage.h() - 16, 24, withAlpha(palette.title, 145));
            }
            default -> gui.fill(stage.x(), stage.y(), stage.right(), stage.bottom(), withAlpha(palette.card, 245));
        }
        // The border is drawn last so it sits on top of whichever style fill ran.
        border(gui, stage.x(), stage.y(), stage.w(), stage.h(), palette.cardBorder);
    }
}
