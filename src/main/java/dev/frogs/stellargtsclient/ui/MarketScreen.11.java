package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Drawing a button also appends its clickable region to actions, so hit areas match exactly what
 * was drawn in that frame.
 */
public final class MarketScreen extends Screen {
    private final List<CardRegion> listingCards = new ArrayList<>();
    private final List<SellRegion> sellCards = new ArrayList<>();
    private final List<ActionRegion> actions = new ArrayList<>();
    private Style style;
    private ListingSummary selectedListing;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private boolean compact;
    private float animTime;
    /**
     * A non-null pendingSell means the confirmation modal is showing; it also blocks hover
     * highlighting.
     */
    private SellOptionSummary pendingSell;
    private double pendingSellPrice;
    private int pendingSellDuration;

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

    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
                           int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good,
                           int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
    }

    /**
     * Bounds are half-open: the right and bottom edges are excluded, so regions that touch never
     * both match one point.
     */
    private record ActionRegion(int x, int y, int w, int h, Action action) {
        boolean contains(double mouseX, double mouseY) {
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

    private void renderSellConfirmation(GuiGraphics gui, Palette palette) {
        if (pendingSell == null) return;
        // Lift the modal above the rest of the screen.
        gui.pose().pushPose();
        // The z offset also lifts the item drawn at the icon slot and the modal buttons; every
        // step up to popPose depends on it, so push and pop must stay paired.
        gui.pose().translate(0.0F, 0.0F, 600.0F);

        // The dim covers the whole screen, not just the panel, so everything behind the modal
        // reads as inactive.
        gui.fill(0, 0, width, height, 0xCC000000);

        // The modal is capped by the panel width minus 42, e.g. a 320-wide panel in compact mode
        // gives min(278, 300) = 278.
        int modalW = Math.min(panelW - 42, compact ? 300 : 380);
        int modalH = compact ? 122 : 138;
        // Centred inside the panel rather than the screen, e.g. panelW 400 and modalW 358 put the
        // modal 21 px in from panelX.
        int modalX = panelX + (panelW - modalW) / 2;
        int modalY = panelY + (panelH - modalH) / 2;

        int fill = confirmationFill(palette);
        int borderColor = confirmationBorder(palette);
        int headerStart = confirmationHeaderStart(palette);
        int headerEnd = confirmationHeaderEnd(palette);
        int titleColor = confirmationTitleColor(palette);
        int textColor = confirmationTextColor(palette);
        int muted = confirmationMutedColor(palette);
        int valueColor = confirmationValueColor(palette);

        // Drop shadow: 4 px wider on each side and shifted 5 px down, drawn before the body so the
        // body covers its top.
        gui.fill(modalX - 4, modalY + 5, modalX + modalW + 4, modalY + modalH + 5, 0x88000000);

        gui.fill(modalX, modalY, modalX + modalW, modalY + modalH, fill);
        gui.fill(modalX + 1, modalY + 1, modalX + modalW - 1, modalY + modalH - 1, fill);
        border(gui, modalX, modalY, modalW, modalH, borderColor);

        drawHorizontalGradient(gui, modalX + 1, modalY + 1, modalW - 2, 22, headerStart, headerEnd);
        // A one-pixel divider at y+23, directly under the 22-px header that starts at y+1.
        gui.fill(modalX + 1, modalY + 23, modalX + modalW - 1, modalY + 24, withAlpha(borderColor, 120));

        gui.drawString(font, "Confirm Listing", modalX + 12, modalY + 8, titleColor, false);

        gui.fill(modalX + 12, modalY + 34, modalX + 44, modalY + 66, confirmationIconFill(palette));
        border(gui, modalX + 12, modalY + 34, 32, 32, borderColor);
        // A 16-px item centred in the 32-px icon box: 12+8 = 20 across, 34+8 = 42 down.
        gui.renderItem(pendingSell.icon(), modalX + 20, modalY + 42);

        int infoX = modalX + 54;
        // Text starts 54 px in and keeps a 14-px right margin, so 54 + 14 = 68 is taken off the
        // modal width.
        int infoW = modalW - 68;
        drawTrim(gui, pendingSell.title(), infoX, modalY + 34, infoW, textColor);
        drawTrim(gui, sellSource(pendingSell), infoX, modalY + 50, infoW, muted);
        drawTrim(gui, "Price: $" + formatPrice(pendingSellPrice) + " | Duration: " + time(pendingSellDuration),
                infoX, modalY + 66, infoW, valueColor);

        // Buttons are 20 high and sit 32 px above the bottom edge, which leaves a 12-px bottom
        // margin.
        int btnY = modalY + modalH - 32;
        int cancelW = 76;
        int confirmW = compact ? 92 : 116;

        // Right-aligned pair: a 12-px right margin plus a 14-px gap. With modalW 380 and confirmW
        // 116, Confirm starts at 252 and Cancel at 162, ending at 238.
        drawModalButton(gui, "Cancel", modalX + modalW - confirmW - cancelW - 26, btnY, cancelW, 20, false, palette, Action.CANCEL_CONFIRM);
        drawModalButton(gui, "Confirm", modalX + modalW - confirmW - 12, btnY, confirmW, 20, true, palette, Action.CONFIRM_SELL);

        gui.pose().popPose();
    }

    /**
     * In the non-classic branch the region is added at the end, after painting, so the clickable
     * area always equals the drawn rectangle.
     */
    private void drawModalButton(GuiGraphics gui, String label, int x, int y, int w, int h, boolean active, Palette palette, Action action) {
        if (style == Style.CLASSIC) {
            drawClassicButton(gui, label, x, y, w, h,
                    active ? 0xFF54BB67 : 0xFFD95757,
                    active ? 0xFF267C35 : 0xFF6E2020,
                    0xFFFFFFFF,
                    action);
            return;
        }

        int top = active ? confirmationConfirmTop(palette) : confirmationCancelTop(palette);
        int bottom = active ? confirmationConfirmBottom(palette) : confirmationCancelBottom(palette);
        drawVerticalGradient(gui, x, y, w, h, top, bottom);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, active ? 55 : 28));
        border(gui, x, y, w, h, active ? confirmationConfirmBorder(palette) : confirmationCancelBorder(palette));
        // The trim width never drops below 8 for very narrow buttons. The y offset centres an 8-px
        // line: a height of 20 gives 6.
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2, y + (h - 8) / 2,
                active ? 0xFFFFFFFF : confirmationCancelText(palette));
        actions.add(new ActionRegion(x, y, w, h, action));
    }


    /**
     * Confirmation colours are chosen from the style alone; any style not listed falls to the
     * default.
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


    private int confirmationIconFill(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFFB8B8B8;
            case ASTRAL, NEBULA -> 0xFF171D3F;
            case RETRO -> 0xFFBCCD74;
            case STARFOLD_EXCHANGE -> 0xFFF0DEC0;
            case VELVET_CRESCENDO -> 0xFF270D17;
            case ORBITAL_RELIQUARY -> 0xFF0C2635;
            default -> 0xFF24314A;
        };
    }


    private int confirmationBorder(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF353535;
            case ASTRAL, NEBULA -> 0xFF6CFBFF;
            case RETRO -> 0xFF26351C;
            case STARFOLD_EXCHANGE -> 0xFF6B5949;
            case VELVET_CRESCENDO -> 0xFFD2A43E;
            case ORBITAL_RELIQUARY -> 0xFF35D4E5;
            default -> 0xFF111111;
        };
    }


    private int confirmationHeaderStart(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFFD25050;
            case ASTRAL -> 0xFF162755;
            case NEBULA -> 0xFF1A1535;
            case RETRO -> 0xFFE6D86D;
            case STARFOLD_EXCHANGE -> 0xFFE25D72;
            case VELVET_CRESCENDO -> 0xFF9E1E41;
            case ORBITAL_RELIQUARY -> 0xFF12384A;
            default -> 0xFFE69A2E;
        };
    }


    private int confirmationHeaderEnd(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF9D3A3A;
            case ASTRAL -> 0xFF6948B8;
            case NEBULA -> 0xFF007C9A;
            case RETRO -> 0xFFC9DA7B;
            case STARFOLD_EXCHANGE -> 0xFF258F69;
            case VELVET_CRESCENDO -> 0xFF4B0A20;
            case ORBITAL_RELIQUARY -> 0xFF1B8DA8;
            default -> 0xFF35425C;
        };
    }


    private int confirmationTitleColor(Palette palette) {
        // Only RETRO and STARFOLD_EXCHANGE get the dark title; every other style uses white.
        return style == Style.RETRO || style == Style.STARFOLD_EXCHANGE ? 0xFF1D2A18 : 0xFFFFFFFF;
    }


    private int confirmationTextColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF202020;
            case RETRO -> 0xFF1D2A18;
            case STARFOLD_EXCHANGE -> 0xFF25343A;
            default -> 0xFFEAF4FF;
        };
    }


    private int confirmationMutedColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF555555;
            case RETRO -> 0xFF516132;
            case STARFOLD_EXCHANGE -> 0xFF71665D;
            default -> 0xFFB7C3DD;
        };
    }


    private int confirmationValueColor(Palette palette) {
        return switch (style) {
            case CLASSIC -> 0xFF202020;
            case ASTRAL, NEBULA -> 0xFF6CFBFF;
            case RETRO -> 0xFF1F6F3A;
            case STARFOLD_EXCHANGE -> 0xFF1C7B66;
            case VELVET_CRESCENDO -> 0xFFFFD77D;
            case ORBITAL_RELIQUARY -> 0xFFFFCA68;
            default -> 0xFFE6B840;
        };
    }


    private int confirmationConfirmTop(Palette palette) {
        return switch (style) {
            case RETRO -> 0xFF3D995C;
            case STARFOLD_EXCHANGE -> 0xFF2C9A76;
            case VELVET_CRESCENDO -> 0xFFB62A4B;
            case ORBITAL_RELIQUARY -> 0xFF23B9C9;
            default -> 0xFF28D99A;
        };
    }


    private int confirmationConfirmBottom(Palette palette) {
        return switch (style) {
            case RETRO -> 0xFF1F6F3A;
            case STARFOLD_EXCHANGE -> 0xFF1C6F5B;
            case VELVET_CRESCENDO -> 0xFF72142F;
            case ORBITAL_RELIQUARY -> 0xFF147D99;
            default -> 0xFF129A77;
        };
    }


    private int confirmationCancelTop(Palette palette) {
        return style == Style.RETRO ? 0xFFD83A3A : 0xFF38445F;
    }


    private int confirmationCancelBottom(Palette palette) {
        return style == Style.RETRO ? 0xFF9B2828 : 0xFF222B40;
    }


    private int confirmationConfirmBorder(Palette palette) {
        return style == Style.RETRO ? 0xFF26351C : 0xFF7FFFF0;
    }


    private int confirmationCancelBorder(Palette palette) {
        return style == Style.RETRO ? 0xFF26351C : 0xFF65728E;
    }


    private int confirmationCancelText(Palette palette) {
        return style == Style.RETRO ? 0xFFFFFFFF : 0xFFE6ECFF;
    }


    /**
     * TITANS draws its own chunky panel and returns early; the other styles share the
     * fill-and-border path below.
     */
    private void renderEmpty(GuiGraphics gui, Palette palette, String text) {
        boolean nebula = style == Style.NEBULA;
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
        // h/2 - 4 centres the 8-px text line vertically.
        gui.drawCenteredString(font, text, x + w / 2, y + h / 2 - 4, palette.muted);
    }

    private void renderHover(GuiGraphics gui, int mouseX, int mouseY, Palette palette) {
        // Hover highlighting is suppressed while a listing detail or a sell confirmation is open,
        // so cards behind them don't light up.
        if (selectedListing != null || pendingSell != null) return;
        boolean nebula = style == Style.NEBULA;
        for (CardRegion card : listingCards) {
            if (card.contains(mouseX, mouseY)) {
                if (nebula) {
                    // The alpha swings between 4 and 20 around 12. Dividing animTime by 5 gives a
                    // period of 10π, about 31.4 time units.
                    int pulseAlpha = (int) (12 + Math.sin(animTime / 5.0) * 8);
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), withAlpha(palette.accent, pulseAlpha));
                } else {
                    gui.fill(card.x(), card.y(), card.x() + card.w(), card.y() + card.h(), 0x22FFFFFF);
                }
                // Only the first card hit is highlighted, and listing cards are checked before
                // sell cards.
                return;
            }
        }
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
     * The region is always DETAIL_ACTION, whatever the label or the danger flag.
     */
    private void drawNebulaActionButton(GuiGraphics gui, Palette palette, String label, int x, int y, int w, int h, boolean danger) {
        int gradTop = danger ? 0xFFFF4D6A : 0xFFB069FF;
        int gradBot = danger ? 0xFFCC2244 : 0xFF00E5FF;
        drawVerticalGradient(gui, x, y, w, h, gradTop, gradBot);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, 45));
        // A faint outline one pixel outside the button, tinted with the top gradient colour.
        border(gui, x - 1, y - 1, w + 2, h + 2, withAlpha(gradTop, 35));
        border(gui, x, y, w, h, withAlpha(0xFFFFFFFF, 55));
        gui.drawCenteredString(font, trim(label, Math.max(8, w - 8)), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        actions.add(new ActionRegion(x, y, w, h, Action.DETAIL_ACTION));
    }

    /**
     * This paints only the shell. drawButton adds the label and the click region afterwards.
     */
    private void drawSignatureButtonShell(GuiGraphics gui, Palette palette, int x, int y, int w, int h, boolean active) {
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
                // Scanlines every 4 px from y+3, stopping before y+h-2; h 20 gives rows at y+3, 7,
                // 11 and 15.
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

    private void drawButton(GuiGraphics gui, String label, int x, int y, int w, int h, boolean active,
                            Palette palette, Action action) {
        if (style == Style.NEBULA) {
            // The active glow extends one pixel beyond the button on every side.
            if (active) gui.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(palette.accent, 28));
            gui.fill(x, y, x + w, y + h, active ? withAlpha(palette.accent, 50) : palette.button);
            border(gui, x, y, w, h, active ? withAlpha(palette.accent, 180) : withAlpha(palette.border, 100));
            // Corner pixels are repainted in the inner colour so the border looks rounded.
            int corner = palette.inner;
            gui.fill(x, y, x + 1, y + 1, corner);
            gui.fill(x + w - 1, y, x + w, y + 1, corner);
            gui.fill(x, y + h - 1, x + 1, y + h, corner);
            gui.fill(x + w - 1, y + h - 1, x + w, y + h, corner);
        } else if (style == Style.RETRO) {
            gui.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0xFF25301E);
            int fill = active ? palette.buttonActive : palette.button;
            gui.fill(x, y, x + w, y + h, fill);
            border(gui, x, y, w, h, active ? palette.accent : palette.border);
            gui.fill(x + 1, y + 1, x + w - 1, y + 2, 0x66FFFFFF);
        } else if (style == Style.TITANS) {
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
        // Trimming to w - 8 leaves 4 px of padding on each side of the label.
        gui.drawCenteredString(font, trim(label, w - 8), x + w / 2, y + (h - 8) / 2,
                active ? palette.buttonTextActive : palette.text);
        actions.add(new ActionRegion(x, y, w, h, action));
    }

    private void titansPanel(GuiGraphics gui, int x, int y, int w, int h, int color, boolean chunky) {
        // Alpha is forced to 255, so the panel is opaque whatever colour is passed in.
        gui.fill(x, y, x + w, y + h, withAlpha(color, 255));
        if (chunky) {
            gui.fill(x, y, x + w, y + 2, withAlpha(0xFFFFFFFF, 30));
            gui.fill(x, y + h - 3, x + w, y + h, withAlpha(0xFF000000, 100));
        }
        border(gui, x, y, w, h, 0xFF111111);
    }
}
