package dev.frogs.stellargtsclient.ui;

import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class MarketScreen extends Screen {
    /**
     * This is static, so the chosen sort order is shared by every MarketScreen and kept when the
     * screen is reopened.
     */
    private static SortMode sortMode = SortMode.NEWEST;

    private Style style;
    private View view;
    private int panelX;
    private int panelY;
    private int panelW;
    private int contentX;

    private int contentY;
    private int contentW;
    private boolean compact;

    private float animTime;

    /**
     * Each drawn button is tagged with one of these so its control can be identified.
     */
    private enum Action {
        BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM

    }

    private enum View {
        BROWSE("browse"), MINE("mine"), SELL("sell");
        private final String id;

        View(String id) {
            this.id = id;
        }

        /**
         * Matching ignores case. Null or any other text falls back to BROWSE, so a bad id never
         * leaves the screen without a view.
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
     * Every colour field is a packed ARGB int passed straight to the draw calls. The astral flag
     * travels alongside them.
     */
    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt, int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good, int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
    }

    /**
     * Titans is checked first. Signature styles then take their own path, and cinematic styles are
     * handed off again from there. Only the remaining styles reach the layout below.
     */
    private void renderHeader(GuiGraphics gui, Palette palette) {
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
            int shimmer = hsbToArgb(titleHue, 0.55F, 1.0F, 255);
            gui.drawString(font, "StellarGTS", contentX, panelY + 16, shimmer);
            int underW = font.width("StellarGTS");
            // The underline matches the title's measured width and sits 12px below its baseline
            // row.
            drawHorizontalGradient(gui, contentX, panelY + 28, underW, 1, 0xFF00E5FF, 0xFFB069FF);
        } else if (signatureTheme()) {
            renderSignatureTitle(gui, palette, contentX, panelY + 16);
        } else {
            gui.drawString(font, "StellarGTS", contentX, panelY + 16, palette.title);
        }
        // In compact mode the tabs drop to a second row under the title. Otherwise they sit 92px
        // right of it on the same row.
        int tabY = compact ? panelY + 32 : panelY + 16;
        int tabX = compact ? contentX : contentX + 92;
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
            int goX = compact ? contentX + contentW - 40 : panelX + panelW - 56;
            int goY = compact ? panelY + 58 : panelY + 18;
            int sortW = compact ? 68 : 94;
            // Sort sits 8px left of Go but never starts before contentX + 154. In compact mode
            // tabX equals contentX, so the check below always passes there.
            int sortX = Math.max(contentX + 154, goX - sortW - 8);
            // Sort button only when it does not overlap the tabs
            if (sortX > tabX + 152) {
                drawButton(gui, "Sort: " + sortMode.shortLabel(), sortX, goY, sortW, 18, false, palette, Action.SORT);
            }
            drawButton(gui, "Go", goX, goY, 38, 18, false, palette, Action.SEARCH);
        }
        String title = switch (view) {
            case BROWSE -> "Global Listings";
            case MINE -> "Your Listings";
            case SELL -> "Create Listing";
        };
        if (nebula) {
            // In compact mode the section title moves 28px above the content to clear the extra
            // row of controls.
            int titleY = compact ? contentY - 28 : contentY - 14;
            gui.drawString(font, title, contentX, titleY, palette.accent);
            int tw = font.width(title);
            gui.fill(contentX, titleY + 11, contentX + tw, titleY + 12, withAlpha(palette.accent, 40));
        } else if (signatureTheme()) {
            int titleY = compact ? contentY - 28 : contentY - 14;
            gui.drawString(font, title, contentX, titleY, palette.title);
            int tw = font.width(title);
            // The gradient is at least 18px wide even when the title measures shorter.
            drawHorizontalGradient(gui, contentX, titleY + 11, Math.max(18, tw), 1, withAlpha(palette.accent, 150), withAlpha(palette.good, 95));
        } else {
            gui.drawString(font, title, contentX, compact ? contentY - 28 : contentY - 14, palette.text);
        }
    }

    private void renderSignatureTitle(GuiGraphics gui, Palette palette, int x, int y) {
        // Only the three cinematic styles get their own wordmark. Every other style, including
        // ones not listed here, shows "StellarGTS".
        String title = switch (style) {
            case STARFOLD_EXCHANGE -> "STARFOLD EXCHANGE";
            case VELVET_CRESCENDO -> "VELVET CRESCENDO";
            case ORBITAL_RELIQUARY -> "ORBITAL RELIQUARY";
            default -> "StellarGTS";
        };
        switch (style) {
            case MONOLITH_SIGNAL, SOLAR_FORGE, CROWN_ATLAS -> {
                // The final true argument draws the title with a drop shadow.
                gui.drawString(font, title, x, y, palette.title, true);
                gui.fill(x, y + 12, x + font.width(title), y + 13, withAlpha(palette.accent, 130));
            }
            case CELESTIAL_GREENHOUSE, TIDE_CHART, AETHER_LEDGER -> {
                gui.drawString(font, title, x, y, palette.title);
                gui.fill(x, y + 11, x + font.width(title), y + 12, withAlpha(palette.accent, 110));
            }
            case SUNSET_ARCADE, CHROMA_BLOOM -> drawTitansGradientText(gui, title, x, y, palette.title, palette.accent, false);
            case CARBON_TERMINAL -> {
                gui.drawString(font, "> " + title, x, y, palette.good);
                // The rule is 12px longer than the title, so it also runs under the "> " prefix.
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
        // Cinematic styles use a different grid, with 20px-tall tabs and fields lower down. They
        // must return before any signature decoration is drawn.
        if (cinematicTheme()) {
            renderCinematicHeader(gui, palette);
            return;
        }
        int titleX = contentX;
        int titleY = panelY + 16;
        int tabY = compact ? panelY + 32 : panelY + 16;
        int tabX = compact ? contentX : contentX + 92;
        int searchX = compact ? contentX : panelX + panelW - 396;
        int searchY = compact ? panelY + 58 : panelY + 18;
        // In compact mode the search box fills the row minus 124px for the buttons, but is never
        // narrower than 120.
        int searchW = compact ? Math.max(120, contentW - 124) : 224;
        // Per-style decoration behind the title
        switch (style) {
            case MONOLITH_SIGNAL -> {
                gui.fill(titleX - 6, titleY - 7, titleX - 2, titleY + 18, palette.accent);
                drawSignalBars(gui, titleX + 82, titleY - 2, 30, 18, palette.good, (int) animTime);
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(titleX - 4, titleY - 7, titleX + 82, titleY - 4, withAlpha(palette.good, 95));
                // The vertical stripes are 12px apart, from titleX + 4 up to titleX + 76.
                for (int x = titleX + 4; x < titleX + 86; x += 12) {
                    gui.fill(x, titleY - 4, x + 1, titleY + 18, withAlpha(palette.good, 55));
                }
            }
            case SUNSET_ARCADE -> drawChecker(gui, titleX - 4, titleY - 7, 92, 22, withAlpha(palette.accent, 180), withAlpha(palette.title, 150), 5);
            case SOLAR_FORGE -> {
                drawHorizontalGradient(gui, titleX - 4, titleY + 14, 100, 5, palette.accent, palette.title);
                gui.fill(titleX + 94, titleY - 4, titleX + 112, titleY + 16, withAlpha(palette.accent, 65));
            }
            case TIDE_CHART -> {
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
            case CHROMA_BLOOM -> drawHorizontalGradient(gui, titleX - 4, titleY + 13, 112, 3, hsbToArgb(animTime / 180.0F, 0.65F, 1.0F, 190), hsbToArgb(animTime / 180.0F + 0.45F, 0.65F, 1.0F, 190));
            case VOID_CASSETTE -> {
                gui.fill(titleX - 6, titleY - 7, titleX + 112, titleY + 20, withAlpha(palette.card, 190));
                drawRing(gui, titleX + 8, titleY + 6, 8, 3, withAlpha(palette.accent, 130), withAlpha(palette.inner, 220));
                drawRing(gui, titleX + 96, titleY + 6, 8, 3, withAlpha(palette.title, 120), withAlpha(palette.inner, 220));
            }
            case CROWN_ATLAS -> drawBracket(gui, titleX - 8, titleY - 8, 122, 28, 10, palette.title);
            default -> {
            }
        }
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
                // The border is 3px outside an 18px-high field, so 24 tall. It is only drawn in
                // the wide layout.
                border(gui, searchX - 3, searchY - 3, searchW + 6, 24, withAlpha(palette.cardBorder, 85));
            }
            int goX = compact ? contentX + contentW - 40 : panelX + panelW - 56;
            int goY = compact ? panelY + 58 : panelY + 18;
            int sortW = compact ? 68 : 94;
            int sortX = Math.max(contentX + 154, goX - sortW - 8);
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
        int sectionY = compact ? contentY - 28 : contentY - 14;
        switch (style) {
            case SUNSET_ARCADE -> drawTitansGradientText(gui, section, contentX, sectionY, palette.title, palette.accent, false);
            case AETHER_LEDGER -> {
                gui.drawString(font, section, contentX, sectionY, palette.title);
                gui.fill(contentX - 6, sectionY - 2, contentX - 3, sectionY + 12, palette.accent);
            }
            case CARBON_TERMINAL -> gui.drawString(font, "$ " + section.toLowerCase(Locale.ROOT), contentX, sectionY, palette.good);
            default -> {
                gui.drawString(font, section, contentX, sectionY, palette.title);
                drawHorizontalGradient(gui, contentX, sectionY + 11, Math.max(18, font.width(section)), 1, withAlpha(palette.accent, 150), withAlpha(palette.good, 95));
            }
        }
    }

    private void renderCinematicHeader(GuiGraphics gui, Palette palette) {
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
                gui.fill(contentX, panelY + 10, contentX + contentW, panelY + 42, 0xFFF3E4C6);
                gui.fill(contentX + 4, panelY + 14, contentX + contentW - 4, panelY + 38, 0xFFFFF8E8);
                drawLine(gui, contentX + contentW - 25, panelY + 14, contentX + contentW - 4, panelY + 35, withAlpha(palette.accent, 155));
                drawDiamond(gui, contentX + 13, panelY + 26, 16, palette.accent);
                renderSignatureTitle(gui, palette, contentX + 28, topY + 5);
            }
            case VELVET_CRESCENDO -> {
                gui.fill(contentX, panelY + 9, contentX + contentW, panelY + 43, 0xFF10070B);
                border(gui, contentX, panelY + 9, contentW, 34, withAlpha(palette.accent, 175));
                // Marquee bulbs: the top row flickers, the bottom row stays steady
                for (int bulb = contentX + 8; bulb < contentX + contentW - 6; bulb += 18) {
                    // Alpha swings between 60 and 200. Adding the bulb's x to the sine phase puts
                    // each bulb out of step with its neighbours.
                    drawDisc(gui, bulb, panelY + 12, 1, withAlpha(palette.title, 130 + (int) (Math.sin(animTime * 0.11 + bulb) * 70.0)));
                    drawDisc(gui, bulb, panelY + 40, 1, withAlpha(palette.title, 170));
                }
                int titleW = font.width("VELVET CRESCENDO");
                // The title is centred using the width of the fixed string that
                // renderSignatureTitle draws for this style. If that string changes, this one must
                // change with it.
                renderSignatureTitle(gui, palette, contentX + (contentW - titleW) / 2, topY + 5);
            }
            case ORBITAL_RELIQUARY -> {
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
        int tabX;
        if (compact) {
            tabX = contentX;
        } else if (style == Style.VELVET_CRESCENDO) {
            tabX = contentX + 10;
        } else {
            // Wide tabs are right-aligned. 62 + 5 + 52 + 5 + 50 = 174, so the Sell tab ends 2px
            // before the content edge.
            tabX = contentX + contentW - 176;
        }
        int browseW = compact ? 54 : 62;
        int mineW = compact ? 44 : 52;
        int sellW = compact ? 42 : 50;
        String browseLabel = style == Style.VELVET_CRESCENDO ? "Lots" : "Browse";
        String mineLabel = style == Style.VELVET_CRESCENDO ? "Private" : "Mine";
        String sellLabel = style == Style.VELVET_CRESCENDO ? "Consign" : "Sell";
        drawButton(gui, browseLabel, tabX, tabY, browseW, 20, view == View.BROWSE, palette, Action.BROWSE);
        // Tabs are laid out with 5px gaps. Each offset adds the widths of the tabs before it.
        drawButton(gui, mineLabel, tabX + browseW + 5, tabY, mineW, 20, view == View.MINE, palette, Action.MINE);
        drawButton(gui, sellLabel, tabX + browseW + mineW + 10, tabY, sellW, 20, view == View.SELL, palette, Action.SELL);
        if (view == View.SELL) {
            int priceX = contentX + (compact ? 48 : 190);
            int durationX = priceX + (compact ? 116 : 144);
            int priceW = compact ? 82 : 104;
            int durationW = compact ? 76 : 96;
            drawTrim(gui, style == Style.VELVET_CRESCENDO ? "Reserve" : "Price", priceX, fieldY - 11, priceW, palette.muted);
            drawTrim(gui, style == Style.VELVET_CRESCENDO ? "Run" : "Duration", durationX, fieldY - 11, durationW, palette.muted);
        } else {
            int goW = 42;
            int sortW = compact ? 66 : 92;
            int goX = contentX + contentW - goW;
            // Go is right-aligned and Sort sits 7px to its left. Unlike the other headers, nothing
            // checks this against the tabs.
            int sortX = goX - sortW - 7;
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
        gui.drawString(font, section, contentX + 4, sectionY, sectionColor, true);
        if (style == Style.STARFOLD_EXCHANGE) {
            // The notches are 6px dashes repeating every 12px, stopping at 220px or 4px short of
            // the content edge, whichever comes first.
            for (int notch = contentX + 4; notch < contentX + Math.min(contentW - 4, 220); notch += 12) {
                gui.fill(notch, sectionY + 12, notch + 6, sectionY + 13, withAlpha(palette.accent, 120));
            }
        } else if (style == Style.VELVET_CRESCENDO) {
            // The underline spans half the content width, capped at 260px.
            drawHorizontalGradient(gui, contentX + 4, sectionY + 12, Math.min(260, contentW / 2), 2, palette.accent, withAlpha(palette.title, 30));
        } else {
            drawDashedLine(gui, contentX + 4, sectionY + 12, contentX + Math.min(contentW - 4, 250), sectionY + 12, 6, withAlpha(palette.accent, 145));
        }
    }

    private void renderTitansHeader(GuiGraphics gui, Palette palette) {
        int headerX = panelX + 8;
        int headerY = panelY + 8;
        int headerW = panelW - 16;
        titansPanel(gui, headerX, headerY, headerW, 38, palette.header, false);
        drawTitansGradientText(gui, "STELLARGTS EXCHANGE", headerX + 8, headerY + 10, palette.accent, palette.title, true);
        int tabY = panelY + 52;
        int tabX = contentX + 8;
        drawButton(gui, "Browse", tabX, tabY, 72, 24, view == View.BROWSE, palette, Action.BROWSE);
        drawButton(gui, "Mine", tabX + 86, tabY, 60, 24, view == View.MINE, palette, Action.MINE);
        drawButton(gui, "Sell", tabX + 160, tabY, 58, 24, view == View.SELL, palette, Action.SELL);
        if (view == View.SELL) {
            int labelY = panelY + 80;
            int priceX = contentX + 8;
            // The Duration label is offset by contentW / 4, clamped to 78..112, plus 24. A
            // contentW of 400 gives +124, and a contentW of 200 clamps to 78 and gives +102.
            int durationX = priceX + Math.min(112, Math.max(78, contentW / 4)) + 24;
            gui.drawString(font, "Price", priceX, labelY, palette.muted);
            gui.drawString(font, "Duration", durationX, labelY, palette.muted);
        } else {
            int btnW = compact ? 38 : 44;
            int refreshW = 24;
            int sortW = compact ? 68 : 98;
            int searchX = contentX + 8;
            int searchY = panelY + 82;
            // The search field takes whatever width the Refresh, Sort and Go buttons leave, with a
            // floor of 120. The 36 covers the 8px left inset, three 6px gaps and a 10px right
            // margin. Wide example: 44 + 24 + 98 + 36 = 202, so a contentW of 500 gives searchW
            // 298.
            int searchW = Math.max(120, contentW - btnW - refreshW - sortW - 36);
            // Only the Titans header has a Refresh button. Each button starts 6px after the
            // previous one.
            drawButton(gui, "R", searchX + searchW + 6, searchY, refreshW, 20, false, palette, Action.REFRESH);
            drawButton(gui, "Sort: " + sortMode.shortLabel(), searchX + searchW + refreshW + 12, searchY, sortW, 20, false, palette, Action.SORT);
            drawButton(gui, "Go", searchX + searchW + refreshW + sortW + 18, searchY, btnW, 20, false, palette, Action.SEARCH);
        }
        String section = switch (view) {
            case BROWSE -> "Global Listings";
            case MINE -> "Your Listings";
            case SELL -> "Create Listing";
        };
        // The section heading sits 20px above the content, with a muted subtitle line 12px below
        // it.
        drawTitansGradientText(gui, section, contentX + 2, contentY - 20, palette.title, palette.accent, true);
        gui.drawString(font, view == View.SELL ? "Choose an asset, set price and duration" : "Browse, inspect and trade live listings", contentX + 2, contentY - 8, palette.muted);
    }
}
