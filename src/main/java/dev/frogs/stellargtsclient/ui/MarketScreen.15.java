package dev.frogs.stellargtsclient.ui;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen
{
    private MarketPayload payload;
    private final List<ActionRegion> actions = new ArrayList<>();

    private Style style;

    private EditBox priceBox;
    private EditBox durationBox;

    private float animTime;
    private double scaleFactor = 1.0;

    private enum Action
    {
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

    private record Palette(boolean astral,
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
                           int buttonTextActive)
    {
    }

    private record ActionRegion(int x, int y, int w, int h, Action action)
    {
        /**
         * Half-open bounds: the right and bottom edges are outside, so adjacent regions never both
         * match.
         */
        boolean contains(double mouseX, double mouseY)
        {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }
    /**
     * Draws unique themed card base and accents.
     */
    private void renderSignatureCardBase(GuiGraphics gui, Palette palette, int x, int y, int w, int h, int index, int accent)
    {
        // Even and odd indexes alternate between card and cardAlt so neighbouring cards stand
        // apart.
        int base = (index % 2 == 0) ? palette.card : palette.cardAlt;
        switch (style)
        {
            case MONOLITH_SIGNAL -> {
                drawVerticalGradient(gui, x, y, w, h, withAlpha(base, 245), withAlpha(palette.inner, 255));
                gui.fill(x + 10, y + 8, x + w - 10, y + 11, withAlpha(palette.cardBorder, 110));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 210));
                gui.fill(x + w - 12, y + 12, x + w - 8, y + h - 12, withAlpha(palette.good, 90));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 170));
            }
            case CELESTIAL_GREENHOUSE -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 210));
                for (int gx = x + 18; gx < x + w - 12; gx += 28)
                gui.fill(gx, y + 6, gx + 1, y + h - 6, withAlpha(palette.good, 45));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 210));
                drawHorizontalGradient(gui, x + 6, y + 1, w - 8, 3, withAlpha(palette.title, 140), withAlpha(palette.good, 85));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case SUNSET_ARCADE -> {
                drawHorizontalGradient(gui, x, y, w, h, base, palette.inner);
                drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 6, withAlpha(palette.accent, 180), withAlpha(palette.title, 150));
                gui.fill(x + 10, y + h - 13, x + w - 10, y + h - 9, withAlpha(palette.buttonActive, 120));
                gui.fill(x, y, x + 4, y + h, withAlpha(accent, 190));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 150));
            }
            case SOLAR_FORGE -> {
                drawVerticalGradient(gui, x, y, w, h, withAlpha(base, 255), withAlpha(palette.inner, 255));
                gui.fill(x, y, x + w, y + 4, withAlpha(accent, 180));
                gui.fill(x + 6, y + h - 20, x + w - 6, y + h - 16, withAlpha(palette.title, 80));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case TIDE_CHART -> {
                gui.fill(x, y, x + w, y + h, base);
                for (int gx = x + 12; gx < x + w - 10; gx += 24)
                gui.fill(gx, y + 6, gx + 1, y + h - 6, withAlpha(palette.border, 50));
                for (int gy = y + 16; gy < y + h - 8; gy += 22)
                gui.fill(x + 6, gy, x + w - 6, gy + 1, withAlpha(palette.border, 45));
                gui.fill(x, y, x + 4, y + h, accent);
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case AETHER_LEDGER -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 210));
                gui.fill(x + 12, y, x + 15, y + h, withAlpha(accent, 170));
                for (int gy = y + 20; gy < y + h - 6; gy += 16)
                gui.fill(x + 20, gy, x + w - 10, gy + 1, withAlpha(palette.border, 45));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case CARBON_TERMINAL -> {
                gui.fill(x, y, x + w, y + h, base);
                for (int gy = y + 4; gy < y + h - 4; gy += 5)
                gui.fill(x + 4, gy, x + w - 4, gy + 1, withAlpha(palette.cardBorder, 38));
                gui.fill(x, y, x + 3, y + h, accent);
                gui.fill(x + w - 4, y + 6, x + w - 2, y + h - 6, withAlpha(palette.good, 120));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case CHROMA_BLOOM -> {
                gui.fill(x, y, x + w, y + h, base);
                drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 5, hsbToArgb((index / 10.0F), 0.65F, 1.0F, 150), hsbToArgb((index / 10.0F) + 0.35F, 0.65F, 1.0F, 150));
                gui.fill(x, y, x + 5, y + h, withAlpha(accent, 190));
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case VOID_CASSETTE -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 8, y + 8, x + w - 8, y + h - 8, withAlpha(palette.inner, 170));
                gui.fill(x + 16, y + h - 18, x + w - 16, y + h - 15, withAlpha(accent, 110));
                border(gui, x, y, w, h, palette.cardBorder);
                border(gui, x + 8, y + 8, w - 16, h - 16, withAlpha(palette.border, 90));
            }
            case CROWN_ATLAS -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 205));
                gui.fill(x, y, x + w, y + 3, accent);
                gui.fill(x + 8, y + 8, x + 26, y + 10, palette.title);
                gui.fill(x + 8, y + 8, x + 10, y + 26, palette.title);
                gui.fill(x + w - 26, y + h - 10, x + w - 8, y + h - 8, palette.title);
                gui.fill(x + w - 10, y + h - 26, x + w - 8, y + h - 8, palette.title);
                border(gui, x, y, w, h, palette.cardBorder);
            }
            case STARFOLD_EXCHANGE -> {
                gui.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x3A000000);
                gui.fill(x, y, x + w, y + h, index % 2 == 0 ? 0xFFFFF6E2 : 0xFFF0E1C5);
                gui.fill(x + 7, y + 7, x + w - 7, y + h - 7, withAlpha(palette.card, 110));
                gui.fill(x, y, x + 5, y + h, accent);
                gui.fill(x + w - 22, y, x + w, y + 22, withAlpha(palette.accent, 55));
                drawLine(gui, x + w - 22, y, x + w, y + 22, withAlpha(palette.accent, 150));
                for (int fiber = 0; fiber < 6; fiber++)
                {
                    // Fiber positions are fixed per card index, not animated; Math.max(1, ...)
                    // keeps the modulus non-zero when h is 22 or less.
                    int fy = y + 12 + Math.floorMod(index * 13 + fiber * 23, Math.max(1, h - 22));
                    gui.fill(x + 12, fy, x + w - 28, fy + 1, withAlpha(palette.accent, 13));
                }
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 175));
            }
            case VELVET_CRESCENDO -> {
                gui.fill(x + 5, y + 6, x + w + 5, y + h + 6, 0x66000000);
                drawVerticalGradient(gui, x, y, w, h, index % 2 == 0 ? 0xFF210B13 : 0xFF18080E, 0xFF090407);
                gui.fill(x, y, x + 6, y + h, accent);
                gui.fill(x + 7, y + 4, x + w - 7, y + 7, withAlpha(palette.title, 85));
                gui.fill(x + 7, y + h - 7, x + w - 7, y + h - 4, withAlpha(palette.accent, 72));
                for (int lamp = x + 20; lamp < x + w - 12; lamp += 26)
                drawDisc(gui, lamp, y + 5, 1, withAlpha(palette.title, 145 + ((lamp + index) % 70)));
                border(gui, x, y, w, h, withAlpha(palette.cardBorder, 190));
            }
            case ORBITAL_RELIQUARY -> {
                drawVerticalGradient(gui, x, y, w, h, index % 2 == 0 ? withAlpha(palette.card, 248) : withAlpha(palette.cardAlt, 248), withAlpha(palette.inner, 255));
                drawBracket(gui, x, y, w, h, 16, withAlpha(accent, 185));
                gui.fill(x + 10, y + h - 7, x + w - 10, y + h - 4, withAlpha(palette.accent, 70));
                // The sweep line moves with animTime and is offset 17 px per card index;
                // Math.max(1, ...) keeps the modulus non-zero on short cards.
                int sweep = y + 12 + Math.floorMod(((int) animTime) + index * 17, Math.max(1, h - 24));
                gui.fill(x + 8, sweep, x + w - 8, sweep + 1, withAlpha(palette.good, 26));
                border(gui, x + 5, y + 5, w - 10, h - 10, withAlpha(palette.cardBorder, 85));
            }
            default -> {
                gui.fill(x, y, x + w, y + h, base);
                gui.fill(x, y, x + 4, y + h, accent);
                border(gui, x, y, w, h, palette.cardBorder);
            }
        }
    }
    private static boolean inRect(double mouseX, double mouseY, int x, int y, int w, int h)
    {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void drawMiniChip(GuiGraphics gui, Palette palette, String text, int x, int y, int w)
    {
        gui.fill(x, y, x + w, y + 15, withAlpha(palette.inner, 145));
        border(gui, x, y, w, 15, withAlpha(palette.border, 130));
        drawTrim(gui, text, x + 5, y + 4, w - 10, palette.text);
    }

    private void drawTitansChip(GuiGraphics gui, Palette palette, String text, int x, int y, int w)
    {
        gui.fill(x, y, x + w, y + 15, withAlpha(palette.inner, 170));
        border(gui, x, y, w, 15, withAlpha(palette.border, 150));
        drawTrim(gui, text, x + 5, y + 4, w - 10, palette.text);
    }

    private void drawTitansDetailAction(GuiGraphics gui, Palette palette, String label, int x, int y, int w, int h, boolean danger)
    {
        int top = danger ? 0xFFE65A5A : palette.accent;
        int bottom = danger ? 0xFFB93434 : palette.good;
        drawVerticalGradient(gui, x, y, w, h, top, bottom);
        gui.fill(x + 1, y + 1, x + w - 1, y + 2, withAlpha(0xFFFFFFFF, 55));
        border(gui, x, y, w, h, 0xFF111111);
        String text = trim(label, Math.max(8, w - 8));
        // Text is centred horizontally by measured width and vertically assuming 8 px glyph
        // height.
        gui.drawString(font, text, x + (w - font.width(text)) / 2, y + (h - 8) / 2, 0xFFFFFFFF, false);
        // Registers the drawn rectangle as clickable, so the hit area always matches what was
        // painted.
        actions.add(new ActionRegion(x, y, w, h, Action.DETAIL_ACTION));
    }

    /**
     * CLASSIC keeps its own scrollbar; every other style shares the Titans one.
     */
    private void drawThemedScrollbar(GuiGraphics gui, Palette palette, int x, int y, int h, int contentHeight, int scroll, int maxScroll)
    {
        if (style == Style.CLASSIC)
        {
            drawClassicScrollbar(gui, x, y, h, contentHeight, scroll, maxScroll);
            return;
        }
        drawTitansScrollbar(gui, palette, x, y, h, contentHeight, scroll, maxScroll);
    }

    private void drawTitansScrollbar(GuiGraphics gui, Palette palette, int x, int y, int h, int contentHeight, int scroll, int maxScroll)
    {
        // Nothing is drawn when the content fits, and maxScroll > 0 keeps the scroll ratio below
        // from dividing by zero.
        if (maxScroll <= 0 || contentHeight <= h)
            return;

        gui.fill(x, y, x + 4, y + h, withAlpha(palette.inner, 180));
        // The thumb is sized by the visible share of the content but never below 18 px; h=100,
        // content=400 gives 25.
        int thumbH = Mth.clamp((int) (h * ((double) h / (double) contentHeight)), 18, Math.max(18, h));
        // travel is at least 1, so the thumb can still be positioned when it fills the whole
        // track.
        int travel = Math.max(1, h - thumbH);
        int thumbY = y + (int) Math.round(travel * ((double) scroll / (double) maxScroll));
        drawVerticalGradient(gui, x - 1, thumbY, 6, thumbH, palette.accent, palette.title);
        border(gui, x - 1, thumbY, 6, thumbH, 0xFF111111);
    }

    private double price(SellOptionSummary option)
    {
        // The lower bound depends on the listing kind: POKEMON, CREDIT, or anything else counted
        // as an item.
        double fallback = option.kind().equals("POKEMON")
                ? payload.minPokemonPrice()
                : (option.kind().equals("CREDIT") ? payload.minCreditPrice() : payload.minItemPrice());

        // Unparseable input falls back to the kind's minimum price; parsed input is clamped to
        // [minimum, maxPrice].
        try
        {
            return Mth.clamp(Double.parseDouble(priceBox.getValue()), fallback, payload.maxPrice());
        }
        catch (Exception ignored)
        {
            return fallback;
        }
    }

    private static String sellSource(SellOptionSummary option)
    {
        if (option.kind().equals("POKEMON"))
            return "Party Slot " + option.slot();

        if (option.kind().equals("CREDIT"))
            return "Crate balance " + option.slot() + " \u00b7 lists 1 credit";

        return "Main Hand";
    }

    /**
     * Unlike price(), bad input falls back to the server default rather than to the minimum;
     * parsed input is clamped to [min, max] duration.
     */
    private int duration()
    {
        try
        {
            return Mth.clamp(Integer.parseInt(durationBox.getValue()), payload.minDurationSeconds(), payload.maxDurationSeconds());
        }
        catch (Exception ignored)
        {
            return payload.defaultDurationSeconds();
        }
    }

    /**
     * Wraps a detail string to at most maxLines lines of the given pixel width; text beyond the
     * limit is dropped.
     */
    private List<String> wrapDetail(String detail, int width, int maxLines)
    {
        List<String> lines = new ArrayList<>();

        // Segments are separated by " | "; each one starts a new line, and blank segments are
        // skipped.
        for (String part : detail.split(" \\| "))
        {
            String text = part.trim();

            if (text.isEmpty())
                continue;

            // The lines.size() < maxLines test also ends this loop when a cut makes no progress,
            // for example when width is narrower than one character.
            while (font.width(text) > width && lines.size() < maxLines)
            {
                String cut = font.plainSubstrByWidth(text, width);
                int lastSpace = cut.lastIndexOf(' ');

                // Break at the last space only when it sits past index 12; otherwise hard-cut at
                // the width, so a long first word is not left as a tiny fragment.
                if (lastSpace > 12)
                    cut = cut.substring(0, lastSpace);

                lines.add(cut);
                text = text.substring(Math.min(cut.length(), text.length())).trim();
            }

            if (!text.isEmpty() && lines.size() < maxLines)
                lines.add(text);

            if (lines.size() >= maxLines)
                return lines;
        }

        return lines;
    }

    private void drawTrim(GuiGraphics gui, String text, int x, int y, int maxWidth, int color)
    {
        gui.drawString(font, trim(text, maxWidth), x, y, color);
    }

    private String trim(String text, int maxWidth)
    {
        // Null text is drawn as empty rather than failing.
        if (text == null)
            return "";

        if (font.width(text) <= maxWidth)
            return text;

        // Room for "..." is reserved first; if maxWidth is smaller than the dots, only "..." is
        // returned.
        int dots = font.width("...");
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - dots)) + "...";
    }

    private static String prettyType(String type)
    {
        if (type == null || type.isBlank())
            return "";

        // "POKEMON" becomes "Pokemon"; only the first character keeps its case.
        return type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Shows only the largest whole unit, truncated: 90000 gives "1d", 5400 gives "1h", 59 gives
     * "59s".
     */
    private static String time(int seconds)
    {
        if (seconds >= 86400)
            return (seconds / 86400) + "d";

        if (seconds >= 3600)
            return (seconds / 3600) + "h";

        if (seconds >= 60)
            return (seconds / 60) + "m";

        return seconds + "s";
    }

    private static String formatPrice(double value)
    {
        // Whole values print without a decimal part: 25.0 gives "25", while 12.5 stays "12.5".
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : Double.toString(value);
    }

    private static void border(GuiGraphics gui, int x, int y, int w, int h, int color)
    {
        gui.fill(x, y, x + w, y + 1, color);
        gui.fill(x, y + h - 1, x + w, y + h, color);
        gui.fill(x, y, x + 1, y + h, color);
        gui.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Layout coordinates are in scaled space and are divided by scaleFactor before scissoring, so
     * with scaleFactor 2.0 a clip edge at 100 becomes 50.
     */
    private void enableScissorScaled(GuiGraphics gui, int x, int y, int x2, int y2)
    {
        float renderScale = (float) (1.0 / this.scaleFactor);
        gui.enableScissor((int) (x * renderScale), (int) (y * renderScale), (int) (x2 * renderScale), (int) (y2 * renderScale));
    }

    private static void drawLine(GuiGraphics gui, int x1, int y1, int x2, int y2, int color)
    {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // Steps along the longer axis so the line has no gaps; a line from (0,0) to (4,2) plots 5
        // pixels.
        int steps = Math.max(dx, dy);

        // A zero-length line still draws one pixel.
        if (steps == 0)
        {
            gui.fill(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }

        for (int i = 0; i <= steps; i++)
        {
            float t = (float) i / (float) steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            gui.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void drawDashedLine(GuiGraphics gui, int x1, int y1, int x2, int y2, int dash, int color)
    {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);

        // Unlike drawLine, a zero-length dashed line draws nothing.
        if (steps == 0)
            return;

        int dashSize = Math.max(2, dash);

        for (int i = 0; i <= steps; i++)
        {
            // Pixels in even dash blocks are drawn and odd ones skipped; dash size is at least 2.
            if ((i / dashSize) % 2 != 0)
                continue;

            float t = (float) i / (float) steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            gui.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static void drawDisc(GuiGraphics gui, int cx, int cy, int r, int color)
    {
        int rr = r * r;
        for (int yy = -r; yy <= r; yy++)
        {
            int span = 0;
            // span ends one past the last column inside the circle; with r=1 the rows are 3, 5 and
            // 3 pixels wide.
            while (span <= r && span * span + yy * yy <= rr)
            {
                span++;
            }
            gui.fill(cx - span, cy + yy, cx + span + 1, cy + yy + 1, color);
        }
    }

    private static void drawRing(GuiGraphics gui, int cx, int cy, int r, int thickness, int color, int innerColor)
    {
        drawDisc(gui, cx, cy, r, color);
        // The inner disc is painted over the outer one; its radius is never below 1.
        drawDisc(gui, cx, cy, Math.max(1, r - thickness), innerColor);
    }

    private static void drawDiamond(GuiGraphics gui, int cx, int cy, int size, int color)
    {
        // Rows narrow by one pixel per step from the centre; the radius is at least 2.
        int radius = Math.max(2, size / 2);
        for (int yy = -radius; yy <= radius; yy++)
        {
            int span = radius - Math.abs(yy);
            gui.fill(cx - span, cy + yy, cx + span + 1, cy + yy + 1, color);
        }
    }

    private static void drawTriangle(GuiGraphics gui, int x, int cy, int size, boolean pointLeft, int color)
    {
        // half centres the triangle's rows on cy; the point faces left or right depending on
        // pointLeft.
        int half = Math.max(2, size / 2);
        for (int i = 0; i < size; i++)
        {
            int span = pointLeft ? i : (size - i - 1);
            int yy = cy - half + i;
            gui.fill(x + (pointLeft ? (half - span) : 0), yy, x + (pointLeft ? (half + 1) : (span + 1)), yy + 1, color);
        }
    }

    private static void drawBracket(GuiGraphics gui, int x, int y, int w, int h, int size, int color)
    {
        // Bracket arms are at least 4 px long and 2 px thick, drawn at all four corners.
        int s = Math.max(4, size);
        gui.fill(x, y, x + s, y + 2, color);
        gui.fill(x, y, x + 2, y + s, color);
        gui.fill(x + w - s, y, x + w, y + 2, color);
        gui.fill(x + w - 2, y, x + w, y + s, color);
        gui.fill(x, y + h - 2, x + s, y + h, color);
        gui.fill(x, y + h - s, x + 2, y + h, color);
        gui.fill(x + w - s, y + h - 2, x + w, y + h, color);
        gui.fill(x + w - 2, y + h - s, x + w, y + h, color);
    }

    private static void drawGrid(GuiGraphics gui, int x, int y, int w, int h, int step, int color)
    {
        // Grid spacing is at least 8 px; lines are drawn on both edges when w or h is a multiple
        // of the step.
        int s = Math.max(8, step);
        for (int gx = x; gx <= x + w; gx += s)
            gui.fill(gx, y, gx + 1, y + h, color);
        for (int gy = y; gy <= y + h; gy += s)
            gui.fill(x, gy, x + w, gy + 1, color);
    }

    private static void drawChecker(GuiGraphics gui, int x, int y, int w, int h, int a, int b, int size)
    {
        int s = Math.max(2, size);
        for (int yy = y; yy < y + h; yy += s)
        {
            for (int xx = x; xx < x + w; xx += s)
            {
                // Tile parity is counted from the rectangle origin, and the last row and column
                // are clipped to the rectangle edge.
                gui.fill(xx, yy, Math.min(xx + s, x + w), Math.min(yy + s, y + h), (((xx - x) / s + (yy - y) / s) % 2 == 0) ? a : b);
            }
        }
    }

    private static void drawSignalBars(GuiGraphics gui, int x, int y, int w, int h, int color, int offset)
    {
        // At least 3 bars; heights depend on offset, giving 8 px up to just under 8 + max(9, h -
        // 8).
        int bars = Math.max(3, w / 4);
        int gap = 2;
        int barW = Math.max(2, (w - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++)
        {
            int barH = 8 + (Math.floorMod(offset * 7 + i * 11, Math.max(9, h - 8)));
            int bx = x + i * (barW + gap);
            // Each bar is 12 alpha steps more opaque than the previous one.
            gui.fill(bx, y + h - barH, bx + barW, y + h, withAlpha(color, 90 + i * 12));
        }
    }

    private void drawVerticalGradient(GuiGraphics gui, int x, int y, int w, int h, int topColor, int bottomColor)
    {
        for (int i = 0; i < h; i++)
        {
            // t runs from 0 on the first row to 1 on the last; a one-row gradient uses topColor.
            float t = h > 1 ? (float) i / (float) (h - 1) : 0.0F;
            gui.fill(x, y + i, x + w, y + i + 1, lerpColor(topColor, bottomColor, t));
        }
    }

    private void drawHorizontalGradient(GuiGraphics gui, int x, int y, int w, int h, int leftColor, int rightColor)
    {
        // At most 24 bands, so wide gradients cost a fixed number of fills.
        int segments = Math.min(w, 24);
        if (segments <= 0)
            return;

        int segW = Math.max(1, w / segments);
        for (int i = 0; i < segments; i++)
        {
            float t = segments > 1 ? (float) i / (float) (segments - 1) : 0.0F;
            int sx = x + i * segW;
            // The last band stretches to x + w to absorb the rounding remainder; w=50 gives 23
            // bands of 2 px and a last band of 4 px.
            int ex = i == segments - 1 ? x + w : sx + segW;
            gui.fill(sx, y, ex, y + h, lerpColor(leftColor, rightColor, t));
        }
    }
}
