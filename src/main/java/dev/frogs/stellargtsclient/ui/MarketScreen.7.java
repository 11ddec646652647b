package dev.frogs.stellargtsclient.ui;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen {
    private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
                           int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good,
                           int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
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

    private Style style;
    private ListingSummary selectedListing;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int contentX;
    private int contentW;
    private boolean compact;
    private int detailScroll;
    private int detailScrollMax;

    private void renderSellCard(GuiGraphics gui, Palette palette, SellOptionSummary option, int x, int y, int w, int h, int index) {
        boolean nebula = this.style == Style.NEBULA;
        boolean titans = this.style == Style.TITANS;

        // Row spacing for the three text lines; the titans layout ignores this and uses a fixed 17
        // px step.
        int lineH = this.compact ? 14 : 16;
        int textTop = this.compact ? 10 : 12;

        if (nebula) {
            // Cards alternate between two fills by even and odd index.
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, withAlpha(palette.inner, 140));
            gui.fill(x + 3, y + 1, x + w - 3, y + 2, withAlpha(0xFFFFFFFF, 12));
            int stripTop = option.sellable() ? 0xFF00FFAA : 0xFF4A3D6B;
            int stripBot = option.sellable() ? 0xFF00E5FF : 0xFF4A3D6B;
            // A 3 px gradient strip on the left edge marks whether the option can be sold.
            drawVerticalGradient(gui, x, y, 3, h, stripTop, stripBot);
            border(gui, x, y, w, h, option.sellable() ? withAlpha(palette.border, 100) : palette.disabled);
            int iconX = x + 14;
            // 16 is the item icon size, so this centres the icon vertically in the card.
            int iconY = y + (h - 16) / 2;
            if (option.sellable()) {
                // The highlight extends 3 px around the 16 px icon, making a 22 px square.
                gui.fill(iconX - 3, iconY - 3, iconX + 19, iconY + 19, withAlpha(palette.good, 15));
            }
            gui.renderItem(option.icon(), iconX, iconY);
        } else if (titans) {
            titansPanel(gui, x, y, w, h, index % 2 == 0 ? palette.header : palette.card, true);
            gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);
            gui.renderItem(option.icon(), x + 12, y + (h - 16) / 2);
        } else {
            gui.fill(x, y, x + w, y + h, index % 2 == 0 ? palette.card : palette.cardAlt);
            border(gui, x, y, w, h, option.sellable() ? palette.cardBorder : palette.disabled);
            gui.fill(x, y, x + 4, y + h, option.sellable() ? palette.good : palette.disabled);
            gui.renderItem(option.icon(), x + 14, y + (h - 16) / 2);
        }

        // These defaults serve only the nebula and plain layouts; the titans branch replaces them
        // and returns before they are used.
        int rightW = 90;
        int leftX = x + (nebula ? 42 : titans ? 38 : 40);
        // The left text column is never narrower than 80 px. With w 300 it is 300 - 90 - 52 = 158.
        int leftW = Math.max(80, w - rightW - 52);
        String source = sellSource(option);

        if (titans) {
            rightW = this.compact ? 92 : 118;
            leftX = x + 48;
            leftW = Math.max(80, w - rightW - 64);
            int rowTop = y + (this.compact ? 10 : 12);
            drawTrim(gui, option.title(), leftX, rowTop, leftW, option.sellable() ? palette.good : palette.disabled);
            drawTrim(gui, source, leftX, rowTop + 17, leftW, palette.text);
            drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), leftX, rowTop + 34, leftW,
                    option.sellable() ? palette.muted : palette.danger);
            drawTrim(gui, option.sellable() ? "Click to create listing" : "Locked", x + w - rightW, rowTop + 17, rightW - 10,
                    option.sellable() ? palette.good : palette.disabled);
            return;
        }

        drawTrim(gui, option.title(), leftX, y + textTop, leftW, option.sellable() ? palette.text : palette.disabled);
        drawTrim(gui, source, leftX, y + textTop + lineH, leftW, palette.muted);
        drawTrim(gui, option.sellable() ? compactSellDetails(option) : option.reason(), leftX, y + textTop + lineH * 2, leftW,
                option.sellable() ? palette.soft : palette.danger);

        if (nebula && option.sellable()) {
            int btnX = x + w - rightW;
            // The 14 px button is centred vertically, and its width rightW - 12 is 78 px with the
            // default rightW of 90.
            int btnY = y + (h - 14) / 2;
            gui.fill(btnX, btnY, btnX + rightW - 12, btnY + 14, withAlpha(palette.good, 30));
            border(gui, btnX, btnY, rightW - 12, 14, withAlpha(palette.good, 80));
            // The label is centred horizontally using its measured font width.
            drawTrim(gui, "List", btnX + (rightW - 12) / 2 - this.font.width("List") / 2, btnY + 3, rightW - 20, palette.good);
        } else {
            // Without a button, the label is centred vertically on an assumed 8 px text height.
            drawTrim(gui, option.sellable() ? "List" : "Locked", x + w - rightW, y + (h - 8) / 2, rightW - 10,
                    option.sellable() ? palette.good : palette.disabled);
        }
    }

    private void renderDetail(GuiGraphics gui, Palette palette) {
        // Order matters: NEBULA and TITANS are checked before signatureTheme(), so those styles
        // always use their own renderer.
        if (this.style == Style.NEBULA) {
            renderNebulaDetail(gui, palette);
        } else if (this.style == Style.TITANS) {
            renderTitansDetail(gui, palette);
        } else if (signatureTheme()) {
            renderSignatureDetail(gui, palette);
        } else {
            renderStandardDetail(gui, palette);
        }
    }

    private void renderTitansDetail(GuiGraphics gui, Palette palette) {
        ListingSummary summary = this.selectedListing;
        titansPanel(gui, this.panelX, this.panelY, this.panelW, this.panelH, palette.inner, true);
        titansPanel(gui, this.panelX + 8, this.panelY + 8, this.panelW - 16, 38, palette.header, false);
        drawButton(gui, "<", this.panelX + 16, this.panelY + 17, 24, 20, false, palette, Action.BACK);
        drawTitansGradientText(gui, "LISTING DETAILS", this.panelX + 48, this.panelY + 18, palette.accent, palette.title, true);

        int boxX = this.contentX;
        int boxY = this.panelY + 54;
        int boxW = this.contentW;
        // The box is at least 150 px tall even if the panel leaves less room below boxY.
        int boxH = Math.max(150, this.panelY + this.panelH - boxY - 14);
        titansPanel(gui, boxX, boxY, boxW, boxH, palette.card, true);
        drawHorizontalGradient(gui, boxX + 1, boxY + 1, boxW - 2, 36, withAlpha(palette.header, 255), withAlpha(palette.button, 255));
        gui.fill(boxX, boxY, boxX + 5, boxY + boxH, summary.owner() ? palette.owner : palette.accent);
        drawVerticalGradient(gui, boxX + 5, boxY, 2, boxH, palette.accent, palette.title);

        if (this.compact) {
            // Compact mode draws the item unscaled: the 16 px icon at 25 sits centred in the 32 px
            // frame at 17.
            gui.fill(boxX + 17, boxY + 17, boxX + 49, boxY + 49, withAlpha(palette.inner, 170));
            border(gui, boxX + 17, boxY + 17, 32, 32, withAlpha(palette.border, 180));
            gui.renderItem(summary.icon(), boxX + 25, boxY + 25);
        } else {
            gui.fill(boxX + 17, boxY + 17, boxX + 61, boxY + 61, withAlpha(palette.inner, 170));
            border(gui, boxX + 17, boxY + 17, 44, 44, withAlpha(palette.border, 180));
            // Push and pop must stay balanced; the 2x scale turns the 16 px item into 32 px, and
            // offset 23 centres it in the 44 px frame at 17, since 17 + (44 - 32) / 2 = 23.
            gui.pose().pushPose();
            gui.pose().translate(boxX + 23, boxY + 23, 0.0F);
            gui.pose().scale(2.0F, 2.0F, 1.0F);
            gui.renderItem(summary.icon(), 0, 0);
            gui.pose().popPose();
        }

        Map<String, String> details = detailMap(summary.details());
        int titleX = boxX + (this.compact ? 58 : 76);
        // Enough width is reserved on the right for the price box. With boxW 600 and not compact,
        // titleW is 600 - 76 - 154 = 370, so the text ends at offset 446 and the 132 px price box
        // starts at 600 - 132 - 18 = 450.
        int titleW = Math.max(100, boxW - (titleX - boxX) - 154);
        drawTrim(gui, summary.title(), titleX, boxY + 13, titleW, summary.owner() ? palette.owner : palette.good);
        drawTrim(gui, prettyType(summary.type()) + " | Seller: " + summary.seller(), titleX, boxY + 29, titleW, palette.text);
        drawTrim(gui, "Expires: " + time(summary.secondsLeft()) + " | ID: " + shortId(summary.id()), titleX, boxY + 45, titleW, palette.muted);

        int priceW = this.compact ? 108 : 132;
        int priceX = boxX + boxW - priceW - 18;
        drawVerticalGradient(gui, priceX, boxY + 16, priceW, 36, withAlpha(palette.header, 255), withAlpha(palette.inner, 255));
        border(gui, priceX, boxY + 16, priceW, 36, withAlpha(palette.border, 180));
        // The price is rounded to a whole number before display, so any fraction is not shown.
        drawTrim(gui, "$" + Math.round(summary.price()), priceX + 10, boxY + 27, priceW - 20, palette.accent);

        int chipY = boxY + 75;
        // Chip widths scale with the box but stay within limits. With boxW 700, wideChip is 140
        // and smallChip is 100; each later chip starts after the earlier widths plus an 8 px gap.
        int wideChip = Math.min(170, Math.max(110, boxW / 5));
        int smallChip = Math.min(110, Math.max(72, boxW / 7));
        if (isItemListing(summary)) {
            drawTitansChip(gui, palette, itemChip(details, "Count", "Count", "-"), boxX + 18, chipY, smallChip);
            drawTitansChip(gui, palette, itemChip(details, "Rarity", "Rarity", "-"), boxX + 26 + smallChip, chipY, wideChip);
            drawTitansChip(gui, palette, itemChip(details, "Stack", "Max Stack Size", "-"), boxX + 34 + smallChip + wideChip, chipY, smallChip);
            drawTitansChip(gui, palette, itemChip(details, "Custom", "Custom Name", "-"), boxX + 42 + smallChip * 2 + wideChip, chipY, smallChip);
        } else if (isEggDetails(details)) {
            drawTitansChip(gui, palette, "Species: " + detailValue(details, "Species", "-"), boxX + 18, chipY, wideChip);
            drawTitansChip(gui, palette, "Dex: " + detailValue(details, "Dex", "-"), boxX + 26 + wideChip, chipY, smallChip);
            drawTitansChip(gui, palette, "Gen: " + detailValue(details, "Generation", "-"), boxX + 34 + wideChip + smallChip, chipY, smallChip);
            drawTitansChip(gui, palette, "Egg: " + detailValue(details, "Egg", "Yes"), boxX + 42 + wideChip + smallChip * 2, chipY, smallChip);
        } else {
            drawTitansChip(gui, palette, "Form: " + detailValue(details, "Form", "-"), boxX + 18, chipY, wideChip);
            drawTitansChip(gui, palette, "Palette: " + detailValue(details, "Palette", "-"), boxX + 26 + wideChip, chipY, wideChip);
            drawTitansChip(gui, palette, "IV " + detailValue(details, "IV Total", "-"), boxX + 34 + wideChip * 2, chipY, smallChip);
            drawTitansChip(gui, palette, "EV " + detailValue(details, "EV Total", "-"), boxX + 42 + wideChip * 2 + smallChip, chipY, smallChip);
        }

        int sheetX = detailViewportX();
        int sheetY = detailViewportY();
        int sheetW = detailViewportW();
        int sheetH = detailViewportH();
        titansPanel(gui, sheetX - 2, sheetY - 2, sheetW + 4, sheetH + 4, palette.inner, false);

        // The upper bound here is still the previous frame's limit, because the sheet has not been
        // measured yet; the clamp after drawing corrects it.
        this.detailScroll = Mth.clamp(this.detailScroll, 0, this.detailScrollMax);
        // This must stay paired with disableScissor below; an early return in between would leave
        // clipping on for everything drawn after it.
        enableScissorScaled(gui, sheetX, sheetY, sheetX + sheetW, sheetY + sheetH);
        int contentHeight;
        if (isItemListing(summary) && !details.isEmpty()) {
            // Scrolling moves the sheet's origin up by detailScroll while the scissor stays fixed,
            // so rows above the viewport are clipped instead of shifted out of the panel.
            contentHeight = renderTitansItemSheet(gui, palette, details, sheetX, sheetY - this.detailScroll, sheetW, sheetH);
        } else if (summary.type().equalsIgnoreCase("POKEMON") && !details.isEmpty()) {
            contentHeight = renderTitansPokemonSheet(gui, palette, details, sheetX, sheetY - this.detailScroll, sheetW, sheetH);
        } else {
            // The fallback is drawn unscrolled, and reporting exactly sheetH makes detailScrollMax
            // zero, which turns scrolling off for it.
            renderTitansFallbackDetails(gui, palette, summary.details(), sheetX, sheetY, sheetW, sheetH);
            contentHeight = sheetH;
        }
        gui.disableScissor();

        // The scroll limit is only known after the sheet has been measured, so clamp again.
        this.detailScrollMax = Math.max(0, contentHeight - sheetH);
        this.detailScroll = Mth.clamp(this.detailScroll, 0, this.detailScrollMax);
        drawTitansScrollbar(gui, palette, sheetX + sheetW - 6, sheetY, sheetH, contentHeight, this.detailScroll, this.detailScrollMax);

        // The owner sees a wider button for "Remove"; it is anchored 18 px from the right and 32
        // px above the bottom of the box.
        int actionW = summary.owner() ? 112 : 84;
        drawTitansDetailAction(gui, palette, summary.owner() ? "Remove" : "Buy", boxX + boxW - actionW - 18, boxY + boxH - 32,
                actionW, 22, summary.owner());
    }

    private int renderTitansPokemonSheet(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w, int h) {
        int startY = y;
        int cursor = y + 8;
        int innerX = x + 8;
        // The sheet leaves 8 px on the left and 12 px on the right, so text ends 6 px before the
        // scrollbar drawn at the viewport's right edge minus 6.
        int innerW = Math.max(80, w - 20);

        // Eggs get only this short section and skip the full stat, move and ownership sheet.
        if (isEggDetails(details)) {
            String[][] eggFields = new String[][]{
                    {"Species", "Species"},
                    {"Dex", "Dex"},
                    {"Generation", "Generation"},
                    {"Form", "Form"},
                    {"Egg", "Egg"},
                    {"Egg Steps", "Egg Steps"},
                    {"Egg Cycles", "Egg Cycles"},
                    {"Egg Groups", "Egg Groups"}
            };
            cursor = renderTitansSheetFields(gui, palette, "Egg Details", details, eggFields, innerX, cursor, innerW);
            // The returned height counts from the unscrolled origin and adds 8 px of bottom
            // padding to match the 8 px top offset; the caller subtracts the viewport height from
            // it to get the scroll limit.
            return cursor - startY + 8;
        }

        // In each row the first entry is the label shown and the second is the key looked up in
        // the details map.
        String[][] identity = new String[][]{
                {"Species", "Species"},
                {"Dex", "Dex"},
                {"Generation", "Generation"},
                {"Form", "Form"},
                {"Form Name", "Form Name"},
                {"Default Form", "Default Form"},
                {"Previous Form", "Previous Form"},
                {"Mega Form", "Mega Form"},
                {"Level", "Level"},
                {"Types", "Types"},
                {"Gender", "Gender"},
                {"Ball", "Ball"},
                {"Nature", "Nature"},
                {"Base Nature", "Base Nature"},
                {"Mint Nature", "Mint Nature"}
        };
        String[][] traits = new String[][]{
                {"Ability", "Ability"},
                {"Ability Slot", "Ability Slot"},
                {"Hidden Ability", "Hidden Ability"},
                {"Growth", "Growth"},
                {"Size", "Size"},
                {"Render Scale", "Render Scale"},
                {"Palette", "Palette"},
                {"Palette Name", "Palette Name"},
                {"Default Palette", "Default Palette"},
                {"Shiny", "Shiny"},
                {"Jump Palette", "Jump Palette"},
                {"Egg", "Egg"},
                {"Egg Steps", "Egg Steps"},
                {"Egg Cycles", "Egg Cycles"}
        };
        String[][] aura = new String[][]{
                {"Aura", "Aura"},
                {"Aura IDs", "Aura IDs"},
                {"Aura Count", "Aura Count"},
                {"Applied By", "Aura Applied By"},
                {"Source", "Aura Source"},
                {"Colors", "Aura Colors"},
                {"Shapes", "Aura Shapes"},
                {"Particles", "Aura Particles"},
                {"Categories", "Aura Categories"}
        };
        String[][] battle = new String[][]{
                {"Health", "Health"},
                {"Health %", "Health Percent"},
                {"Fainted", "Fainted"},
                {"Can Battle", "Can Battle"},
                {"Friendship", "Friendship"},
                {"Experience", "Experience"},
                {"XP To Next", "XP To Next"},
                {"XP Progress", "XP Progress"},
                {"Can Level", "Can Level"}
        };
        String[][] special = new String[][]{
                {"Dynamax State", "Dynamax State"},
                {"Dynamax", "Dynamax"},
                {"Dynamax Level", "Dynamax Level"},
                {"Gigantamax", "Gigantamax"},
                {"GMax Factor", "Gigantamax Factor"},
                {"Can GMax", "Can Gigantamax"},
                {"Legendary", "Legendary"},
                {"Mythical", "Mythical"},
                {"Ultra Beast", "Ultra Beast"},
                {"Paradox", "Paradox"},
                {"Mega", "Mega"},
                {"Boss", "Boss"}
        };
        String[][] ownership = new String[][]{
                {"Held Item", "Held Item"},
                {"Owner", "Owner"},
                {"Owner UUID", "Owner UUID"},
                {"Original Trainer", "Original Trainer"},
                {"OT UUID", "Original Trainer UUID"},
                {"Pokemon UUID", "Pokemon UUID"},
                {"Ribbons", "Ribbons"},
                {"Displayed Ribbon", "Displayed Ribbon"},
                {"Flags", "Flags"},
                {"Persistent Data", "Persistent Data"},
                {"Storage Position", "Storage Position"},
                {"Sprite", "Sprite"}
        };
        String[][] formData = new String[][]{
                {"Form Tags", "Form Tags"},
                {"Regional Tag", "Regional Tag"},
                {"Regional", "Regional Form"},
                {"Alolan", "Alolan Form"},
                {"Galarian", "Galarian Form"},
                {"Hisuian", "Hisuian Form"},
                {"Paldean", "Paldean Form"},
                {"Temporary", "Temporary Form"},
                {"Catch Rate", "Catch Rate"},
                {"Form Egg Cycles", "Form Egg Cycles"},
                {"Weight", "Weight"},
                {"Dimensions", "Dimensions"},
                {"Male %", "Male Percentage"},
                {"Genderless", "Genderless Form"},
                {"Female Only", "Female Only Form"},
                {"Male Only", "Male Only Form"},
                {"EXP Group", "Experience Group"},
                {"Egg Groups", "Egg Groups"},
                {"Default Base", "Default Base Form"},
                {"Has Mega", "Has Mega Form"},
                {"Is Mega", "Is Mega Form"},
                {"Has GMax", "Has GMax Form"},
                {"Is GMax", "Is GMax Form"}
        };
        String[][] learnset = new String[][]{
                {"Level Moves", "Level-Up Move Count"},
                {"TM/TR/HM", "TM/TR/HM Move Count"},
                {"Tutor Moves", "Tutor Move Count"},
                {"Egg Moves", "Egg Move Count"}
        };

        cursor = renderTitansSheetFields(gui, palette, "Identity", details, identity, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Ability & Traits", details, traits, innerX, cursor, innerW);
        // The Aura section is skipped entirely when hasAuraDetails reports nothing, so it adds no
        // height.
        if (hasAuraDetails(details)) {
            cursor = renderTitansSheetFields(gui, palette, "Aura", details, aura, innerX, cursor, innerW);
        }
        cursor = renderTitansSheetFields(gui, palette, "Health & Progress", details, battle, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Special Traits", details, special, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Form & Species", details, formData, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Learnset", details, learnset, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "IVs", "IV", "IV Total", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "EVs", "EV", "EV Total", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "Calculated Stats", "Stat", "", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "Base Stats", "Base", "", details, innerX, cursor, innerW);
        cursor = renderTitansSheetStats(gui, palette, "EV Yield", "Yield", "EV Yield Total", details, innerX, cursor, innerW);
        cursor = renderTitansSheetMoves(gui, palette, details, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Ownership & Storage", details, ownership, innerX, cursor, innerW);
        cursor = renderTitansSheetAllFields(gui, palette, details, innerX, cursor, innerW);
        return cursor - startY + 8;
    }

    private int renderTitansItemSheet(GuiGraphics gui, Palette palette, Map<String, String> details, int x, int y, int w, int h) {
        int startY = y;
        int cursor = y + 8;
        int innerX = x + 8;
        int innerW = Math.max(80, w - 20);
        String[][] identity = new String[][]{
                {"Display Name", "Display Name"},
                {"Item ID", "Item ID"},
                {"Namespace", "Namespace"},
                {"Path", "Path"},
                {"Count", "Count"},
                {"Max Stack", "Max Stack Size"},
                {"Rarity", "Rarity"},
                {"Custom Name", "Custom Name"}
        };
        String[][] durability = new String[][]{
                {"Damageable", "Damageable"},
                {"Damage", "Damage"},
                {"Max Damage", "Max Damage"},
                {"Durability", "Durability"}
        };
        cursor = renderTitansSheetFields(gui, palette, "Item Details", details, identity, innerX, cursor, innerW);
        cursor = renderTitansSheetFields(gui, palette, "Durability", details, durability, innerX, cursor, innerW);
        // The Components section is only added when that key exists, so its header never shows on
        // its own.
        if (hasDetail(details, "Components")) {
            cursor = renderTitansSheetFields(gui, palette, "Components", details, new String[][]{{"Components", "Components"}}, innerX, cursor, innerW);
        }
        return cursor - startY + 8;
    }

}
