package dev.frogs.stellargtsclient.ui;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen {
	private MarketPayload payload;
	private Style style;
	private View view;
	private ListingSummary selectedListing;
	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	private int contentX;
	private boolean compact;
	private int detailScroll;
	private int detailScrollMax;
	/**
	 * Static, so the chosen sort order carries over to every later instance of this screen.
	 */
	private static SortMode sortMode = SortMode.NEWEST;

	private enum Action {
		BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL,
		CANCEL_CONFIRM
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
		 * Any unrecognised name falls back to BROWSE, including null, since equalsIgnoreCase
		 * returns false for null.
		 */
		static View from(String name) {
			if ("sell".equalsIgnoreCase(name))
				return SELL;
			if ("mine".equalsIgnoreCase(name))
				return MINE;
			return BROWSE;
		}
	}

	private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt,
			int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good, int danger,
			int owner, int disabled, int button, int header, int buttonTextActive) {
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

	private SignatureDetailLayout signatureDetailLayout(UiBox stage) {
		int backW = compact ? 46 : 74;
		// The action button is wider when the selected listing is the player's own: 132 or 104
		// when compact, against 96 or 78 otherwise.
		int actionW = selectedListing != null && selectedListing.owner() ? compact ? 104 : 132 : compact ? 78 : 96;
		UiBox back = new UiBox(stage.x() + 16, stage.y() + 14, backW, 22);
		UiBox action = new UiBox(stage.right() - actionW - 16, stage.y() + 14, actionW, 22);
		int bodyY = stage.y() + 48;
		// Body height never drops below 80, even when the stage is shorter than 142.
		int bodyH = Math.max(80, stage.h() - 62);
		SignatureDetailLayout layout;
		switch (style) {
			case SOLAR_FORGE, AETHER_LEDGER, CARBON_TERMINAL -> {
				UiBox hero = new UiBox(stage.x() + 28, bodyY, stage.w() - 56, compact ? 70 : 82);
				// Price width is a fifth of the stage, kept between 112 and 146. For example, an
				// 800-wide stage gives 146 and a 400-wide one gives 112.
				int priceW = Math.min(146, Math.max(112, stage.w() / 5));
				UiBox price = new UiBox(stage.right() - priceW - 34, bodyY + 18, priceW, 34);
				UiBox sheet = new UiBox(stage.x() + 28, hero.bottom() + 12, stage.w() - 56,
						Math.max(48, stage.bottom() - hero.bottom() - 30));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case TIDE_CHART, CROWN_ATLAS -> {
				UiBox hero = new UiBox(stage.x() + 32, bodyY + 8, Math.min(360, stage.w() / 2), 104);
				UiBox price = new UiBox(stage.right() - 158, bodyY + 24, 122, 38);
				UiBox sheet = new UiBox(stage.x() + 32, hero.bottom() + 18, stage.w() - 64,
						Math.max(48, stage.bottom() - hero.bottom() - 36));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case CHROMA_BLOOM -> {
				// Side-by-side themes fall back to the stacked layout below 620 px or when
				// compact, because their hero-plus-sheet columns need that width.
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					UiBox hero = new UiBox(stage.x() + 18, bodyY, Math.min(290, stage.w() / 3), 132);
					UiBox price = new UiBox(hero.x() + 18, hero.bottom() + 12, hero.w() - 36, 38);
					UiBox sheet = new UiBox(hero.right() + 18, bodyY, stage.right() - hero.right() - 36, bodyH - 8);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			case VOID_CASSETTE -> {
				UiBox hero = new UiBox(stage.x() + 46, bodyY + 10, stage.w() - 92, 92);
				UiBox price = new UiBox(stage.centerX() - 62, hero.bottom() + 8, 124, 34);
				UiBox sheet = new UiBox(stage.x() + 28, price.bottom() + 12, stage.w() - 56,
						Math.max(48, stage.bottom() - price.bottom() - 28));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case STARFOLD_EXCHANGE -> {
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					int leftW = Math.min(300, stage.w() * 2 / 5);
					UiBox hero = new UiBox(stage.x() + 28, bodyY + 10, leftW, 124);
					UiBox price = new UiBox(hero.x() + 22, hero.bottom() + 14, hero.w() - 44, 38);
					UiBox sheet = new UiBox(hero.right() + 24, bodyY + 10, stage.right() - hero.right() - 52,
							bodyH - 18);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			case VELVET_CRESCENDO -> {
				UiBox hero = new UiBox(stage.x() + 52, bodyY + 4, stage.w() - 104, compact ? 84 : 102);
				UiBox price = new UiBox(stage.right() - 172, hero.y() + 22, 112, 40);
				UiBox sheet = new UiBox(stage.x() + 58, hero.bottom() + 12, stage.w() - 116,
						Math.max(48, stage.bottom() - hero.bottom() - 34));
				layout = new SignatureDetailLayout(back, action, hero, price, sheet);
			}
			case ORBITAL_RELIQUARY -> {
				if (compact || stage.w() < 620) {
					layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
				} else {
					UiBox hero = new UiBox(stage.x() + 34, bodyY + 8, 250, 142);
					UiBox price = new UiBox(hero.x() + 48, hero.bottom() + 10, 154, 38);
					UiBox sheet = new UiBox(hero.right() + 28, bodyY + 8, stage.right() - hero.right() - 58, bodyH - 16);
					layout = new SignatureDetailLayout(back, action, hero, price, sheet);
				}
			}
			// Styles without a signature arrangement use the stacked layout.
			default -> layout = stackedSignatureDetailLayout(stage, back, action, bodyY, bodyH);
		}
		return layout;
	}

	private SignatureDetailLayout stackedSignatureDetailLayout(UiBox stage, UiBox back, UiBox action, int bodyY,
			int bodyH) {
		UiBox hero = new UiBox(stage.x() + 28, bodyY, stage.w() - 56, compact ? 84 : 104);
		// Same clamp idea with bounds 106 to 150. For example, a 600-wide stage gives 120.
		int priceW = Math.min(150, Math.max(106, stage.w() / 5));
		UiBox price = new UiBox(stage.right() - priceW - 42, bodyY + (compact ? 14 : 22), priceW, 38);
		// The sheet keeps at least 48 px, so on a very short stage it can run past bodyY + bodyH.
		UiBox sheet = new UiBox(stage.x() + 28, hero.bottom() + 14, stage.w() - 56,
				Math.max(48, bodyY + bodyH - hero.bottom() - 14));
		return new SignatureDetailLayout(back, action, hero, price, sheet);
	}

	private void renderSignatureDetailHero(GuiGraphics gui, Palette palette, ListingSummary summary, UiBox hero) {
		Map<String, String> details = detailMap(summary.details());
		// Listings the player owns take the owner colour for their title and icon frame instead of
		// the accent.
		int accent = summary.owner() ? palette.owner : palette.accent;
		switch (style) {
			case AETHER_LEDGER -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 120));
				gui.fill(hero.x() + 12, hero.y() + 8, hero.x() + 15, hero.bottom() - 8,
						withAlpha(palette.accent, 135));
				gui.renderItem(summary.icon(), hero.x() + 28, hero.y() + 18);
				drawTrim(gui, summary.title(), hero.x() + 58, hero.y() + 14, hero.w() - 212, accent);
				drawTrim(gui, "Seller: " + summary.seller(), hero.x() + 58, hero.y() + 32, hero.w() - 212,
						palette.text);
				drawTrim(gui, "Listing ID: " + summary.id(), hero.x() + 58, hero.y() + 50, hero.w() - 212,
						palette.muted);
			}
			case CARBON_TERMINAL -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.good, 120));
				gui.drawString(font, "> open listing/" + shortId(summary.id()), hero.x() + 12, hero.y() + 10,
						palette.good);
				drawTrim(gui, "$ name " + summary.title(), hero.x() + 12, hero.y() + 27, hero.w() - 92, accent);
				drawTrim(gui, "$ seller " + summary.seller() + " | type " + prettyType(summary.type()), hero.x() + 12,
						hero.y() + 44, hero.w() - 92, palette.text);
				gui.renderItem(summary.icon(), hero.right() - 30, hero.y() + 14);
			}
			case VOID_CASSETTE -> {
				gui.fill(hero.x(), hero.y(), hero.right(), hero.bottom(), withAlpha(-1, 25));
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 120));
				drawRing(gui, hero.x() + 38, hero.centerY(), 18, 6, withAlpha(palette.accent, 130),
						withAlpha(palette.inner, 255));
				renderSignatureIcon(gui, palette, summary.icon(), hero.centerX() - 18, hero.y() + 12, 36, accent);
				drawRing(gui, hero.right() - 38, hero.centerY(), 18, 6, withAlpha(palette.title, 120),
						withAlpha(palette.inner, 255));
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 120), hero.centerX(), hero.y() + 52,
						accent);
				gui.drawCenteredString(font,
						trim(prettyType(summary.type()) + " | Seller: " + summary.seller(), hero.w() - 120),
						hero.centerX(), hero.y() + 68, palette.text);
			}
			case CROWN_ATLAS -> {
				drawBracket(gui, hero.x(), hero.y(), hero.w(), hero.h(), 18, palette.title);
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 18, 42, accent);
				drawTrim(gui, summary.title(), hero.x() + 76, hero.y() + 18, hero.w() - 104, accent);
				drawTrim(gui, prettyType(summary.type()) + " route | Seller: " + summary.seller(), hero.x() + 76,
						hero.y() + 36, hero.w() - 104, palette.text);
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 76, hero.y() + 58, hero.w() - 104,
						palette.muted);
			}
			case STARFOLD_EXCHANGE -> {
				// This first fill is a drop shadow offset 4 right and 5 down, drawn before the
				// card so the card covers all but the offset edge.
				gui.fill(hero.x() + 4, hero.y() + 5, hero.right() + 4, hero.bottom() + 5, 0x32000000);
				gui.fill(hero.x(), hero.y(), hero.right(), hero.bottom(), 0xFFFFFAED);
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.cardBorder, 170));
				gui.fill(hero.right() - 24, hero.y(), hero.right(), hero.y() + 24, withAlpha(palette.accent, 52));
				drawLine(gui, hero.right() - 24, hero.y(), hero.right(), hero.y() + 24, withAlpha(palette.accent, 145));
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 20, 48, accent);
				drawTrim(gui, summary.title(), hero.x() + 82, hero.y() + 18, hero.w() - 104, palette.text);
				drawTrim(gui, "Consignor: " + summary.seller(), hero.x() + 82, hero.y() + 36, hero.w() - 104,
						palette.muted);
				drawLine(gui, hero.x() + 18, hero.y() + 70, hero.right() - 18, hero.y() + 70,
						withAlpha(palette.accent, 85));
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 18, hero.y() + 82, hero.w() - 36,
						palette.text);
				drawTrim(gui, "Dossier " + shortId(summary.id()), hero.x() + 18, hero.y() + 101, hero.w() - 36,
						palette.muted);
			}
			case VELVET_CRESCENDO -> {
				drawVerticalGradient(gui, hero.x(), hero.y(), hero.w(), hero.h(), 0xFF220C15, 0xFF0B0508);
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.accent, 175));
				// Marquee bulbs are spaced every 22 px and stop 10 px short of the right edge.
				for (int bulb = hero.x() + 12; bulb < hero.right() - 10; bulb += 22) {
					drawDisc(gui, bulb, hero.y() + 5, 1, withAlpha(palette.title, 185));
				}
				int iconX = hero.centerX() - 22;
				renderSignatureIcon(gui, palette, summary.icon(), iconX, hero.y() + 14, 44, accent);
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 210), hero.centerX(), hero.y() + 62,
						accent);
				gui.drawCenteredString(font,
						trim(prettyType(summary.type()) + " | Presented by " + summary.seller(), hero.w() - 180),
						hero.centerX(), hero.y() + 79, palette.text);
			}
			case ORBITAL_RELIQUARY -> {
				int cx = hero.centerX();
				int cy = hero.y() + 48;
				drawRing(gui, cx, cy, 40, 5, withAlpha(accent, 80), withAlpha(palette.inner, 235));
				drawRing(gui, cx, cy, 30, 2, withAlpha(palette.title, 145), withAlpha(palette.inner, 245));
				renderSignatureIcon(gui, palette, summary.icon(), cx - 20, cy - 20, 40, accent);
				drawTrim(gui, "RELIC " + shortId(summary.id()), hero.x() + 10, hero.y() + 10, 92, palette.muted);
				gui.drawCenteredString(font, trim(summary.title(), hero.w() - 24), cx, hero.y() + 94, accent);
				gui.drawCenteredString(font, trim("Orbit owner: " + summary.seller(), hero.w() - 24), cx,
						hero.y() + 112, palette.text);
				drawTrim(gui, signaturePrimaryLine(summary, details), hero.x() + 12, hero.y() + 128, hero.w() - 24,
						palette.soft);
			}
			default -> {
				border(gui, hero.x(), hero.y(), hero.w(), hero.h(), withAlpha(palette.border, 115));
				renderSignatureIcon(gui, palette, summary.icon(), hero.x() + 18, hero.y() + 18, compact ? 34 : 44,
						accent);
				int textX = hero.x() + (compact ? 64 : 78);
				// Text width reserves 170 px on the right for the price box. It is kept at least
				// 80, so on narrow heroes the text may run under the price.
				int textW = Math.max(80, hero.w() - (textX - hero.x()) - 170);
				drawTrim(gui, summary.title(), textX, hero.y() + 17, textW, accent);
				drawTrim(gui, prettyType(summary.type()) + " Listing | Seller: " + summary.seller(), textX,
						hero.y() + 35, textW, palette.text);
				drawTrim(gui, "ID: " + summary.id(), textX, hero.y() + 53, textW, palette.muted);
				drawTrim(gui, signaturePrimaryLine(summary, details), textX, hero.y() + 72, textW, palette.soft);
			}
		}
	}

	private void renderScrollableDetailSheet(GuiGraphics gui, Palette palette, ListingSummary summary, int x, int y,
			int w, int h) {
		boolean themedSheet = signatureTheme();
		int sheetBg = style == Style.NEBULA ? 0x990D0B1F
				: themedSheet ? withAlpha(palette.inner, 232) : withAlpha(palette.inner, 210);
		int rowBg = style == Style.NEBULA ? 0x55302856
				: themedSheet ? withAlpha(palette.cardAlt, 128) : withAlpha(palette.cardAlt, 150);
		gui.fill(x, y, x + w, y + h, sheetBg);
		border(gui, x, y, w, h,
				style == Style.NEBULA ? withAlpha(palette.border, 70)
						: themedSheet ? withAlpha(palette.cardBorder, 145) : palette.border);
		if (style == Style.NEBULA) {
			drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 18, withAlpha(0xFF00E5FF, 32),
					withAlpha(0xFFB069FF, 32));
		} else if (themedSheet) {
			drawHorizontalGradient(gui, x + 1, y + 1, w - 2, 18, withAlpha(palette.accent, 58),
					withAlpha(palette.title, 36));
		}
		Map<String, String> details = detailMap(summary.details());
		List<String[]> rows = new ArrayList<>();
		// When the details text yields no key/value pairs, the raw text is wrapped and shown under
		// a generic "Detail" label instead.
		if (details.isEmpty()) {
			for (String line : wrapDetail(summary.details(), Math.max(24, w - 24), 200)) {
				rows.add(new String[] { "Detail", line });
			}
		} else {
			for (var entry : details.entrySet()) {
				// The "Summary" entry is matched case-insensitively and skipped here, along with
				// any hidden keys.
				if ("Summary".equalsIgnoreCase(entry.getKey()) || hiddenDetailKey(entry.getKey()))
					continue;
				rows.add(new String[] { getDisplayKey(entry), getDisplayValue(entry) });
			}
		}
		int rowH = style == Style.NEBULA ? 16 : themedSheet ? 14 : 12;
		// Height is 26 for the heading area, one rowH per row, and 8 of bottom padding. For
		// example, 10 rows at NEBULA's 16 give 26 + 160 + 8 = 194, and a 120-high sheet then
		// scrolls up to 74.
		int contentHeight = 26 + rows.size() * rowH + 8;
		detailScrollMax = Math.max(0, contentHeight - h);
		// Re-clamped every frame because the row count or sheet height can shrink between frames,
		// which would otherwise leave the offset past the new end. An empty sheet gives a maximum
		// of 0 and pins the scroll at the top.
		detailScroll = Mth.clamp(detailScroll, 0, detailScrollMax);
		// Everything from here to disableScissor is clipped to the sheet, so scrolled rows cannot
		// paint over the hero or footer.
		enableScissorScaled(gui, x, y, x + w, y + h);
		int cy = y + 8 - detailScroll;
		drawTrim(gui, "Details", x + 8, cy, w - 18, palette.title);
		// The heading takes 16 px in the plain style and 18 in NEBULA or the signature themes,
		// matching their taller rows.
		cy += style != Style.NEBULA && !themedSheet ? 16 : 18;
		// Label column is a third of the width, kept between 76 and 132. For example, w = 300
		// gives 100 and w = 600 gives 132.
		int labelW = Math.min(132, Math.max(76, w / 3));
		for (int i = 0; i < rows.size(); i++) {
			int yy = cy + i * rowH;
			// skip rows scrolled outside the sheet
			if (yy + rowH < y || yy > y + h)
				continue;
			// Stripes follow the row index, not the screen position, so the zebra pattern moves
			// with the rows while scrolling.
			if (i % 2 == 0)
				gui.fill(x + 4, yy - 2, x + w - 10, yy + rowH - 2, rowBg);
			String[] row = rows.get(i);
			drawTrim(gui, row[0], x + 8, yy, labelW - 12, palette.muted);
			drawTrim(gui, row[1], x + labelW, yy, Math.max(24, w - labelW - 16), palette.text);
		}
		// The scissor is released before the scrollbar is drawn, so the bar at the sheet's right
		// edge is not clipped.
		gui.disableScissor();
		drawThemedScrollbar(gui, palette, x + w - 6, y + 2, h - 4, contentHeight, detailScroll, detailScrollMax);
	}

	private int drawField(GuiGraphics gui, Palette palette, String label, String value, int x, int y, int width,
			int line) {
		// Each field line is 16 px tall. The returned value is the next line index, so consecutive
		// calls stack fields.
		int yy = y + line * 16;
		gui.drawString(font, label, x, yy, palette.muted);
		drawTrim(gui, value, x + 72, yy, width - 72, palette.text);
		return line + 1;
	}

	private void renderFooter(GuiGraphics gui, Palette palette) {
		int y = panelY + panelH - 24;
		// TITANS has its own footer with a count and buttons but no pager, so it returns before
		// the shared layout.
		if (style == Style.TITANS) {
			String count = view == View.SELL ? payload.sellOptions().size() + " sell options"
					: sortedListings().size() + " listings";
			drawTrim(gui, count, contentX, y + 5, 160, palette.muted);
			if (view != View.SELL) {
				int sortW = compact ? 70 : 100;
				drawButton(gui, "Sort: " + sortMode.shortLabel(), panelX + panelW - (compact ? 70 : 112) - 14 - sortW
						- 8, y, sortW, 18, false, palette, Action.SORT);
			}
			drawButton(gui, compact ? "Claim" : "Claim Expired", panelX + panelW - (compact ? 70 : 112) - 14, y,
					compact ? 70 : 112, 18, false, palette, Action.CLAIM);
			return;
		}
		if (view != View.SELL) {
			// The pager only appears with more than one page. The page number is zero-based, hence
			// the +1 in the label.
			if (payload.totalPages() > 1) {
				int center = panelX + panelW / 2;
				drawButton(gui, "<", center - 70, y, 34, 18, false, palette, Action.PREV);
				drawButton(gui, (payload.page() + 1) + "/" + payload.totalPages(), center - 32, y, 64, 18, false,
						palette, Action.REFRESH);
				drawButton(gui, ">", center + 36, y, 34, 18, false, palette, Action.NEXT);
			} else {
				drawTrim(gui, sortedListings().size() + " listings", contentX, y + 5, 120, palette.muted);
			}
		}
		if (view != View.SELL) {
			int claimW = compact ? 70 : 112;
			int sortW = compact ? 70 : 100;
			// The sort button sits 8 px left of the claim button. For example, when not compact
			// its left edge is 112 + 14 + 100 + 8 = 234 px in from the panel's right.
			drawButton(gui, "Sort: " + sortMode.shortLabel(), panelX + panelW - claimW - 14 - sortW - 8, y, sortW,
					18, false, palette,
					Action.SORT);
		}
		// The claim button is drawn in every view, including SELL, where there is no sort button.
		drawButton(gui, compact ? "Claim" : "Claim Expired", panelX + panelW - (compact ? 70 : 112) - 14, y,
				compact ? 70 : 112, 18, false, palette, Action.CLAIM);
	}
}
