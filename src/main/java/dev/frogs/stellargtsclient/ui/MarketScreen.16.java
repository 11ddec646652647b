package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.Comparator;
import java.util.Locale;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

/**
 * Screen state holds a view, sort mode and theme style; colour helpers below work on packed ARGB
 * ints, with alpha in the top byte.
 */
public final class MarketScreen extends Screen {

    /**
     * Every colour field is a packed ARGB int. Style.palette() fills these positionally, so
     * reordering components silently reassigns colours in every theme.
     */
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

    /**
     * Blends each ARGB channel separately, truncating toward zero. t is expected in 0..1; channels
     * are not clamped. Example: 0xFF000000 to 0xFFFFFFFF at t=0.5 gives 0xFF7F7F7F.
     */
    private static int lerpColor(int a, int b, float t) {
        int aa = (a >> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int ba = (b >> 24) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        return ((int) (aa + (ba - aa) * t) << 24)
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    private static int hsbToArgb(float hue, float sat, float bri, int alpha) {
        // Wraps any hue, including negatives, into [0, 1). For example, -0.25 becomes 0.75.
        hue = (hue % 1f + 1f) % 1f;
        float h = hue * 6f;
        // Sector 0..5 of the colour wheel. The i % 6 below keeps the switch in range even if
        // rounding pushes h to 6.
        int i = (int) h;
        float f = h - i;
        float p = bri * (1f - sat);
        float q = bri * (1f - sat * f);
        float t = bri * (1f - sat * (1f - f));
        float r, g, b;
        switch (i % 6) {
            case 0: r = bri; g = t; b = p; break;
            case 1: r = q; g = bri; b = p; break;
            case 2: r = p; g = bri; b = t; break;
            case 3: r = p; g = q; b = bri; break;
            case 4: r = t; g = p; b = bri; break;
            default: r = bri; g = p; b = q; break;
        }
        // Only alpha is clamped; sat and bri must already be in 0..1. Example: hue 0.5, sat 1, bri
        // 1 gives sector 3 with r=0 and g=b=1, so cyan 0x00FFFF under the given alpha.
        return (Mth.clamp(alpha, 0, 255) << 24)
                | ((int) (r * 255f) << 16)
                | ((int) (g * 255f) << 8)
                | (int) (b * 255f);
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps RGB and replaces the alpha byte. For example, withAlpha(0xFF112233, 128) gives
        // 0x80112233.
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    private enum SortMode {
        NEWEST("Newest", "New"),
        PRICE_LOW("Price Low", "$ Low"),
        PRICE_HIGH("Price High", "$ High"),
        ENDING_SOON("Ending Soon", "Soon"),
        NAME("Name", "Name");

        private final String label;
        private final String shortLabel;

        SortMode(String label, String shortLabel) {
            this.label = label;
            this.shortLabel = shortLabel;
        }

        String shortLabel() {
            return shortLabel;
        }

        SortMode next() {
            SortMode[] values = values();
            // Cycles in declaration order and wraps from NAME back to NEWEST, so reordering
            // constants changes the cycle.
            return values[(ordinal() + 1) % values.length];
        }

        Comparator<ListingSummary> comparator() {
            // Locale.ROOT keeps name ordering independent of the default locale.
            Comparator<ListingSummary> titleCompare = Comparator.comparing(listing -> listing.title().toLowerCase(Locale.ROOT));
            return switch (this) {
                case PRICE_LOW -> Comparator.comparingDouble(ListingSummary::price).thenComparing(titleCompare);
                // Only the price key is reversed; equal prices still fall back to ascending title.
                case PRICE_HIGH -> Comparator.comparingDouble(ListingSummary::price).reversed().thenComparing(titleCompare);
                case ENDING_SOON -> Comparator.comparingInt(ListingSummary::secondsLeft).thenComparing(titleCompare);
                case NAME -> titleCompare.thenComparingDouble(ListingSummary::price);
                // Treats all listings as equal, so a stable sort leaves the incoming order
                // unchanged.
                case NEWEST -> (left, right) -> 0;
            };
        }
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
         * Matching ignores case. Null or any unrecognised value falls back to BROWSE.
         */
        static View from(String value) {
            if ("sell".equalsIgnoreCase(value)) {
                return View.SELL;
            }
            if ("mine".equalsIgnoreCase(value)) {
                return View.MINE;
            }
            return View.BROWSE;
        }
    }

    private enum Style {
        CLASSIC,
        TITANS,
        ASTRAL,
        NEBULA,
        RETRO,
        MONOLITH_SIGNAL,
        CELESTIAL_GREENHOUSE,
        SUNSET_ARCADE,
        SOLAR_FORGE,
        TIDE_CHART,
        AETHER_LEDGER,
        CARBON_TERMINAL,
        CHROMA_BLOOM,
        VOID_CASSETTE,
        CROWN_ATLAS,
        STARFOLD_EXCHANGE,
        VELVET_CRESCENDO,
        ORBITAL_RELIQUARY;

        static Style from(String value) {
            try {
                // Accepts spellings such as "solar-forge" or "Solar Forge" for SOLAR_FORGE.
                // Because accepted input is the constant names, renaming a constant changes which
                // strings work.
                String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
                return Style.valueOf(normalized);
            } catch (Exception ignored) {
                return CLASSIC;
            }
        }

        /** True for the signature themes; false for the classic, Titans, Astral, Nebula and Retro themes. */
        boolean signature() {
            // A style added later is non-signature unless it is listed here.
            return switch (this) {
                case MONOLITH_SIGNAL, CELESTIAL_GREENHOUSE, SUNSET_ARCADE,
                     SOLAR_FORGE, TIDE_CHART, AETHER_LEDGER, CARBON_TERMINAL,
                     CHROMA_BLOOM, VOID_CASSETTE, CROWN_ATLAS,
                     STARFOLD_EXCHANGE, VELVET_CRESCENDO, ORBITAL_RELIQUARY -> true;
                default -> false;
            };
        }

        Palette palette() {
            return switch (this) {
                // Arguments follow the Palette component order. Negative values are ARGB ints
                // whose top alpha bit is set. Only ASTRAL passes astral=true.
                case TITANS -> new Palette(false, -15459802, -15854816, -15658735, -1664466, -14011318, -13286820,
                        -15658735, -1664466, -1, -1656768, -4602924, -8550504, -13715994, -1684902, -13715994,
                        -8550504, -13286820, -13286820, -1);
                case ASTRAL -> new Palette(true, -385282524, -569304520, -14271886, -9634817, -15260853, -14667937,
                        -9634817, -5215745, -1377793, -4326401, -5326593, -8615751, -10289231, -36966, -34088,
                        -10129257, -14666655, -13612678, -1);
                case NEBULA -> new Palette(false, -401798369, -569110229, -13753258, -16718337, -870968784, -870705610,
                        -13753258, -16718337, -1515265, -16718337, -6582588, -8687704, -16711766, -45718, -19641,
                        -12964517, -14804928, -15067851, -1);
                case RETRO -> new Palette(false, -8482990, -4009607, -14273252, -2606534, -3614332, -4403852, -12694228,
                        -1648531, -14865896, -14273252, -13549025, -11443918, -14717126, -4837842, -14987398,
                        -8418978, -3220595, -3548549, -14865896);
                case MONOLITH_SIGNAL -> new Palette(false, -268172024, -267644904, -11847129, -19364, -367978460, -367582926,
                        -10335182, -12589360, -462632, -13957, -5061945, -9140596, -11145017, -42392, -1128342,
                        -10919060, -15195599, -16249580, -16447477);
                case CELESTIAL_GREENHOUSE -> new Palette(false, -283959018, -266456028, -10584757, -734869, -366526678, -365933260,
                        -8412054, -1787553, -1048, -10101, -2693943, -7033201, -8064876, -39565, -7481089,
                        -10061984, -13282502, -15194087, -15721968);
                case SUNSET_ARCADE -> new Palette(false, -283111898, -265480135, -9423782, -33964, -365224636, -364501165,
                        -20130, -13244984, -3080, -12182, -18230, -5795144, -10289198, -45188, -5520, -9149315,
                        -11916969, -15069918, -15464171);
                case SOLAR_FORGE -> new Palette(false, -433975033, -264890103, -10012140, -15801, -381608179, -380753903,
                        -4826600, -30168, -3120, -11926, -2838920, -7048366, -18610, -45233, -8090, -8626104,
                        -10868206, -14085626, -14675963);
                case TIDE_CHART -> new Palette(false, -368698843, -267703748, -13735819, -10623020, -384614318, -384284068,
                        -11891823, -10037305, -1441800, -4194312, -5253931, -9333091, -8650825, -38023, -12685,
                        -10849414, -15317930, -16244176, -16443104);
                case AETHER_LEDGER -> new Palette(false, -237583469, -252714306, -9543616, -13795947, -462897, -1320538,
                        -6453936, -2840246, -13422811, -13751775, -9082806, -7701668, -14123939, -4899510, -8564816,
                        -7043220, -727104, -2308220, -14409960);
                case CARBON_TERMINAL -> new Palette(false, -268171512, -267776238, -14794955, -13500522, -384952297, -384687841,
                        -14395578, -14823818, -1638414, -7471170, -8345962, -10979989, -13435001, -45474, -11930,
                        -11904427, -15719138, -16379891, -16510710);
                case CHROMA_BLOOM -> new Palette(false, -401928160, -283895246, -12890228, -36408, -367319994, -366990252,
                        -9644033, -22963, -2052, -18970, -2505217, -6642217, -9371705, -42357, -9109, -9669222,
                        -13812620, -15459532, -15200740);
                case VOID_CASSETTE -> new Palette(false, -284489964, -266990302, -11917217, -45134, -366931409, -366340292,
                        -9750659, -13510680, -266241, -24869, -3956267, -7508314, -11665465, -43672, -14244,
                        -9938312, -13493434, -15595234, -15595756);
                case CROWN_ATLAS -> new Palette(false, -267117508, -283301034, -8625116, -10642, -366725273, -366132362,
                        -2640294, -1524137, -2345, -7268, -2634520, -6379312, -9836879, -39562, -4528385, -9405799,
                        -13613447, -15656393, -15262674);
                case STARFOLD_EXCHANGE -> new Palette(false, -267112390, -727608, -9742007, -3721899, -2072, -991552, -7900837,
                        -14905972, -15259601, -15718350, -11910339, -10661560, -15572153, -3588524, -7646720,
                        -9081498, -13996430, -15257029, -15191749);
                case VELVET_CRESCENDO -> new Palette(false, -267844601, -267057138, -9693392, -2972610, -266269933, -266860530,
                        -5953719, -6808001, -3878, -10371, -4216407, -7441283, -9251174, -44437, -18865, -10136486,
                        -12905696, -15858167, -1);
                case ORBITAL_RELIQUARY -> new Palette(false, -268169192, -267904217, -14529438, -13249307, -284416459, -284152258,
                        -13471093, -14971480, -1443073, -13720, -6439737, -9464669, -10623312, -41358, -18083,
                        -11310477, -15583158, -16312542, -16445415);
                // CLASSIC and any style without its own case use this palette.
                default -> new Palette(false, -291818444, -9561060, -12632257, -2402730, -3684409, -2565928,
                        -5624274, -4962746, -14671840, -1, -11643298, -9932680, -15434702, -4906976, -5177160,
                        -8026747, -1644826, -2829100, -1);
            };
        }
    }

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

    private record ActionRegion(int x, int y, int w, int h, Action action) {
        boolean contains(double mouseX, double mouseY) {
            // Hit test is half-open: the right and bottom edges are excluded, so boxes sharing an
            // edge never both match. For example, x=10, w=20 covers 10 up to but not including 30.
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private record CardRegion(int x, int y, int w, int h, ListingSummary summary) {
        /**
         * Uses the same half-open rule as ActionRegion.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private record SellRegion(int x, int y, int w, int h, SellOptionSummary option) {
        /**
         * Uses the same half-open rule as ActionRegion.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    private record ClassicColumns(int nameW, int ivW, int natureW, int talentW, int priceW) {
    }

    private record UiBox(int x, int y, int w, int h) {
        /**
         * Exclusive edge, matching the half-open hit tests.
         */
        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }

        int centerX() {
            // Integer division rounds down for odd widths; for example, x=0, w=5 gives 2.
            return x + w / 2;
        }

        int centerY() {
            return y + h / 2;
        }
    }

    private record SignatureDetailLayout(UiBox back, UiBox action, UiBox hero, UiBox price, UiBox sheet) {
    }
}
