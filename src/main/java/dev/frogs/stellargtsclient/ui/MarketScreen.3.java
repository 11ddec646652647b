package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ListingSummary;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Market screen. Each Style draws its own frame around the panel rectangle held in panelX..panelH.
 */
public final class MarketScreen extends Screen {
	private Style style;

	private ListingSummary selectedListing;
	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	private int contentX;
	private int contentY;
	private int contentW;
	private float animTime;

	/**
	 * Text for the nature slot of a classic card. Items show their Rarity and eggs their
	 * generation instead. Otherwise a Nature detail wins, then the pipe-split fallback.
	 * summary.type() must be non-null.
	 */
	private static String classicNature(ListingSummary summary) {
		var d = detailMap(cardDetails(summary));
		if (isItemListing(summary)) return detailValue(d, "Rarity", "-");
		if (isEggDetails(d)) return "Gen " + detailValue(d, "Generation", "-");

		String nature = detailValue(d, "Nature", "");
		if (!nature.isBlank()) return nature;
		String[] parts = detailParts(cardDetails(summary));
		// Pokemon details carry the nature as the third " | " field. Any other type, or fewer
		// fields, falls back to the first field, and to "-" when there are none.
		if (summary.type().equalsIgnoreCase("POKEMON") && parts.length > 2) return parts[2].trim();
		return parts.length > 0 ? parts[0].trim() : "-";
	}

	/**
	 * Same slot logic for the ability line. Items show their Item ID, eggs show "Egg " plus the
	 * Egg value with "Yes" as the default, and the seller name is the last fallback.
	 */
	private static String classicAbility(ListingSummary summary) {
		var d = detailMap(cardDetails(summary));
		if (isItemListing(summary)) return detailValue(d, "Item ID", summary.seller());
		if (isEggDetails(d)) return "Egg " + detailValue(d, "Egg", "Yes");

		String ability = detailValue(d, "Ability", "");
		if (!ability.isBlank()) return ability;
		String[] parts = detailParts(cardDetails(summary));
		// Ability is the fifth " | " field, so at least five parts are needed.
		if (summary.type().equalsIgnoreCase("POKEMON") && parts.length > 4) return parts[4].trim();
		return summary.seller();
	}

	/**
	 * Null or blank details give an empty array, which the callers' length checks turn into their
	 * defaults. The separator is space-pipe-space, so a bare "|" does not split, and split drops
	 * trailing empty fields.
	 */
	private static String[] detailParts(String details) {
		return details == null || details.isBlank() ? new String[0] : details.split(" \\| ");
	}

	/**
	 * NEBULA, TITANS and RETRO are tested before signatureTheme(), so they keep their own frame
	 * even if that check also matches them.
	 */
	private void renderFrame(GuiGraphics gui, Palette p, float partialTick) {
		if (style == Style.NEBULA) { renderNebulaFrame(gui, p); return; }
		if (style == Style.TITANS) { renderTitansFrame(gui, p); return; }
		if (style == Style.RETRO) { renderRetroFrame(gui, p); return; }
		if (signatureTheme()) { renderSignatureFrame(gui, p, partialTick); return; }
		if (p.astral) {
			gui.fill(0, 0, this.width, this.height, 0xA8060710);
			// Without a loaded level the game time is 0, so the stars stop moving. (sin + 1) * 18
			// keeps pulse in 0..36.
			int pulse = (int) ((Math.sin((minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L) / 15.0 + partialTick) + 1.0) * 18);
			for (int i = 0; i < 42; i++) {
				// floorMod keeps each star on screen and throws on a zero width or height.
				// Example: i = 5, pulse = 10 gives 415 + 20 = 435, wrapped by the width.
				int x = Math.floorMod(i * 83 + pulse * (i % 4 + 1), this.width);
				int y = Math.floorMod(i * 47 + pulse * (i % 3 + 1), this.height);
				gui.fill(x, y, x + 2, y + 2, p.accent);
			}
		}
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
		border(gui, panelX, panelY, panelW, panelH, p.border);
	}

	private void renderTitansFrame(GuiGraphics gui, Palette p) {
		gui.fillGradient(0, 0, this.width, this.height, withAlpha(p.outer, 200), withAlpha(p.inner, 220));
		titansPanel(gui, panelX, panelY, panelW, panelH, p.inner, true);
		// Only drawn while no listing is selected.
		if (selectedListing == null) {
			// The content card starts at least 54 px below the panel top and is at least 60 px
			// tall. Example: panelY 20, panelH 300, contentY 100 gives y 80 and height 206.
			int contentPanelY = Math.max(panelY + 54, contentY - 20);
			int contentPanelH = Math.max(60, panelY + panelH - contentPanelY - 34);
			titansPanel(gui, contentX - 6, contentPanelY, contentW + 12, contentPanelH, p.card, true);
		}
	}

	private void renderRetroFrame(GuiGraphics gui, Palette p) {
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		gui.fill(panelX + 4, panelY + 4, panelX + panelW - 4, panelY + panelH - 4, 0xFF4E5D3A);
		gui.fill(panelX + 10, panelY + 10, panelX + panelW - 10, panelY + panelH - 28, p.inner);
		border(gui, panelX, panelY, panelW, panelH, 0xFF172211);
		border(gui, panelX + 10, panelY + 10, panelW - 20, panelH - 38, p.border);
		// Vertical 4 px stripes every 8 px, alternating between two translucent colours.
		for (int i = 0; i < panelW - 28; i += 8) {
			int color = (i / 8) % 2 == 0 ? 0x1A2D381D : 0x103D4A25;
			gui.fill(panelX + 14 + i, panelY + 14, panelX + 18 + i, panelY + panelH - 32, color);
		}
		int ledX = panelX + 18;
		int ledY = panelY + panelH - 18;
		gui.fill(ledX, ledY, ledX + 8, ledY + 8, 0xFFCE2C2C);
		border(gui, ledX, ledY, 8, 8, 0xFF631818);
		gui.drawString(this.font, "LINK", ledX + 14, ledY, 0xFFCEDB8D);
		int dotX = panelX + panelW - 58;
		gui.fill(dotX, ledY + 2, dotX + 8, ledY + 10, 0xFF333B7A);
		gui.fill(dotX + 16, ledY - 2, dotX + 24, ledY + 6, 0xFF8A263E);
	}

	private void renderSignatureFrame(GuiGraphics gui, Palette p, float partialTick) {
		// The sum is truncated to whole ticks, so partialTick only changes t when the sum crosses
		// an integer.
		int t = (int) ((minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L) + partialTick);
		gui.fill(0, 0, this.width, this.height, withAlpha(p.outer, 135));
		switch (style) {
			case TIDE_CHART -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				for (int x = panelX + 18; x < panelX + panelW - 16; x += 28) gui.fill(x, panelY + 10, x + 1, panelY + panelH - 16, withAlpha(p.border, 55));
				for (int y = panelY + 18; y < panelY + panelH - 16; y += 22) gui.fill(panelX + 10, y, panelX + panelW - 12, y + 1, withAlpha(p.border, 50));
				drawHorizontalGradient(gui, panelX + 10, panelY + panelH - 22, panelW - 20, 2, p.accent, p.good);
			}
			case SUNSET_ARCADE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				drawHorizontalGradient(gui, panelX + 8, panelY + 8, panelW - 16, 18, p.accent, p.title);
				gui.fill(panelX + 10, panelY + panelH - 28, panelX + panelW - 10, panelY + panelH - 22, withAlpha(p.buttonActive, 170));
				for (int i = 0; i < 8; i++) {
					int railX = panelX + 18 + i * Math.max(24, panelW / 9);
					gui.fill(railX, panelY + 34, railX + 3, panelY + panelH - 36, withAlpha(i % 2 == 0 ? p.accent : p.title, 60));
				}
				for (int x = panelX + 14; x < panelX + panelW - 14; x += 26) gui.fill(x, panelY + panelH - 52, x + 14, panelY + panelH - 49, withAlpha(p.good, 90));
			}
			case SOLAR_FORGE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				for (int y = panelY + 14; y < panelY + panelH - 14; y += 18) {
					int alpha = 32 + Math.floorMod(y + t, 42);
					drawHorizontalGradient(gui, panelX + 10, y, panelW - 20, 3, withAlpha(p.accent, alpha), withAlpha(p.title, alpha / 2));
				}
				gui.fill(panelX + 10, panelY + panelH - 34, panelX + panelW - 10, panelY + panelH - 28, withAlpha(p.accent, 90));
			}
			case MONOLITH_SIGNAL -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				// Centers the slab. For panelW 600 it starts 90 px left of center and is 180 px
				// wide. Integer division can leave it a pixel off center.
				int slabX = panelX + panelW / 2 - Math.min(90, panelW / 6);
				int slabW = Math.min(180, panelW / 3);
				gui.fill(slabX, panelY + 14, slabX + slabW, panelY + panelH - 18, withAlpha(p.card, 180));
				border(gui, slabX, panelY + 14, slabW, panelH - 32, withAlpha(p.cardBorder, 150));
				for (int i = 0; i < 7; i++) {
					int x = panelX + 18 + i * Math.max(24, panelW / 8);
					// Bar heights cycle through 22..75 px as t advances.
					int h = 22 + Math.floorMod(t + i * 19, 54);
					gui.fill(x, panelY + panelH - 30 - h, x + 5, panelY + panelH - 30, withAlpha(i % 2 == 0 ? p.accent : p.title, 125));
					gui.fill(x + 7, panelY + panelH - 22 - h / 2, x + 10, panelY + panelH - 30, withAlpha(p.good, 95));
				}
			}
			case AETHER_LEDGER -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 28, panelY + 6, panelX + 31, panelY + panelH - 6, withAlpha(p.accent, 130));
				for (int y = panelY + 22; y < panelY + panelH - 18; y += 16) gui.fill(panelX + 36, y, panelX + panelW - 20, y + 1, withAlpha(p.border, 52));
				gui.fill(panelX + 10, panelY + 10, panelX + 24, panelY + panelH - 10, withAlpha(p.cardAlt, 180));
			}
			case CELESTIAL_GREENHOUSE -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + 26, withAlpha(p.header, 220));
				for (int x = panelX + 16; x < panelX + panelW - 16; x += 32) gui.fill(x, panelY + 8, x + 2, panelY + panelH - 16, withAlpha(p.accent, 58));
				for (int y = panelY + 32; y < panelY + panelH - 18; y += 24) gui.fill(panelX + 12, y, panelX + panelW - 12, y + 1, withAlpha(p.good, 42));
				for (int i = 0; i < 9; i++) {
					// The Math.max(1, ...) guards keep floorMod from dividing by zero on very
					// small panels, here and in the other animated styles.
					int leafX = panelX + 24 + Math.floorMod(i * 67 + t, Math.max(1, panelW - 72));
					int leafY = panelY + 38 + Math.floorMod(i * 41, Math.max(1, panelH - 82));
					gui.fill(leafX, leafY, leafX + 10, leafY + 5, withAlpha(i % 2 == 0 ? p.good : p.title, 70));
				}
			}
			case CARBON_TERMINAL -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 4, panelY + 4, panelX + panelW - 4, panelY + panelH - 4, p.inner);
				for (int y = panelY + 8; y < panelY + panelH - 8; y += 4) gui.fill(panelX + 8, y, panelX + panelW - 8, y + 1, withAlpha(p.cardBorder, 36));
				int sweep = panelY + 10 + Math.floorMod(t * 2, Math.max(1, panelH - 28));
				gui.fill(panelX + 8, sweep, panelX + panelW - 8, sweep + 2, withAlpha(p.good, 80));
			}
			case CHROMA_BLOOM -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				int block = Math.max(18, panelW / 18);
				for (int i = 0; i < 14; i++) {
					int x = panelX + 12 + i * block;
					int y = panelY + 12 + Math.floorMod(i * 19, Math.max(1, panelH - 54));
					// Each of the 14 blocks steps the hue by 1/14, and the whole row drifts with
					// animTime.
					gui.fill(x, y, x + block - 4, y + block - 4, hsbToArgb(i / 14.0f + animTime / 160.0f, 0.55f, 1.0f, 60));
				}
			}
			case VOID_CASSETTE -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				int reelY = panelY + panelH - 42;
				int left = panelX + 48;
				int right = panelX + panelW - 88;
				gui.fill(left, reelY, left + 40, reelY + 40, withAlpha(p.card, 210));
				gui.fill(right, reelY, right + 40, reelY + 40, withAlpha(p.card, 210));
				border(gui, left, reelY, 40, 40, p.cardBorder);
				border(gui, right, reelY, 40, 40, p.cardBorder);
				gui.fill(left + 14, reelY + 14, left + 26, reelY + 26, p.inner);
				gui.fill(right + 14, reelY + 14, right + 26, reelY + 26, p.inner);
				gui.fill(left + 40, reelY + 19, right, reelY + 22, withAlpha(p.accent, 95));
			}
			case CROWN_ATLAS -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
				gui.fill(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + panelH - 5, p.inner);
				int c = p.accent;
				gui.fill(panelX + 10, panelY + 10, panelX + 54, panelY + 13, c);
				gui.fill(panelX + 10, panelY + 10, panelX + 13, panelY + 54, c);
				gui.fill(panelX + panelW - 54, panelY + 10, panelX + panelW - 10, panelY + 13, c);
				gui.fill(panelX + panelW - 13, panelY + 10, panelX + panelW - 10, panelY + 54, c);
				gui.fill(panelX + 10, panelY + panelH - 13, panelX + 54, panelY + panelH - 10, c);
				gui.fill(panelX + 10, panelY + panelH - 54, panelX + 13, panelY + panelH - 10, c);
				gui.fill(panelX + panelW - 54, panelY + panelH - 13, panelX + panelW - 10, panelY + panelH - 10, c);
				gui.fill(panelX + panelW - 13, panelY + panelH - 54, panelX + panelW - 10, panelY + panelH - 10, c);
			}
			case STARFOLD_EXCHANGE -> {
				gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF172F3A);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 12, panelY + 12, panelX + panelW - 12, panelY + panelH - 12, withAlpha(p.card, 238));
				for (int fold = 0; fold < 9; fold++) {
					int fx = panelX + 24 + fold * Math.max(28, (panelW - 54) / 9);
					drawLine(gui, fx, panelY + 14, panelX + panelW / 2, panelY + panelH - 18, withAlpha(fold % 2 == 0 ? p.accent : p.good, 28));
				}
				drawDiamond(gui, panelX + panelW - 40, panelY + panelH - 34, 34, withAlpha(p.owner, 65));
			}
			case VELVET_CRESCENDO -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, 0xFF0B0508, p.outer);
				gui.fill(panelX + 6, panelY + 6, panelX + panelW - 6, panelY + panelH - 6, p.inner);
				gui.fill(panelX + 12, panelY + 12, panelX + 28, panelY + panelH - 12, 0xFF69152D);
				gui.fill(panelX + panelW - 28, panelY + 12, panelX + panelW - 12, panelY + panelH - 12, 0xFF69152D);
				for (int fold = 0; fold < 4; fold++) {
					gui.fill(panelX + 13 + fold * 4, panelY + 18, panelX + 15 + fold * 4, panelY + panelH - 18, fold % 2 == 0 ? 0xFFB1294C : 0xFF4B0B20);
					gui.fill(panelX + panelW - 15 - fold * 4, panelY + 18, panelX + panelW - 13 - fold * 4, panelY + panelH - 18, fold % 2 == 0 ? 0xFFB1294C : 0xFF4B0B20);
				}
				for (int bulb = panelX + 38; bulb < panelX + panelW - 34; bulb += 24) {
					// alpha swings over 65..195. The bottom bulbs use 230 - alpha / 2 (133..198),
					// so they dim as the top ones brighten.
					int alpha = 130 + (int) (Math.sin(animTime * 0.12 + bulb * 0.09) * 65);
					drawDisc(gui, bulb, panelY + 11, 2, withAlpha(p.title, alpha));
					drawDisc(gui, bulb, panelY + panelH - 11, 2, withAlpha(p.title, 230 - alpha / 2));
				}
			}
			case ORBITAL_RELIQUARY -> {
				drawVerticalGradient(gui, panelX, panelY, panelW, panelH, p.outer, p.inner);
				int cx = panelX + panelW / 2;
				int cy = panelY + panelH / 2;
				int radius = Math.max(60, Math.min(panelW, panelH) / 3);
				// Rings shrink by 34 px while larger than 28, so with radius 60 only one ring is
				// drawn.
				for (int ring = radius; ring > 28; ring -= 34) drawRing(gui, cx, cy, ring, 1, withAlpha(ring % 2 == 0 ? p.accent : p.good, 34), p.inner);
				for (int spoke = 0; spoke < 8; spoke++) {
					double angle = spoke * Math.PI / 4.0 + animTime * 0.0025;
					// Spokes reach 1.8 x radius sideways and 1.25 x radius vertically, past the
					// panel edges.
					drawLine(gui, cx, cy, cx + (int) Math.round(Math.cos(angle) * radius * 1.8), cy + (int) Math.round(Math.sin(angle) * radius * 1.25), withAlpha(spoke % 2 == 0 ? p.accent : p.title, 32));
				}
				// Drawn after the rings and spokes so they show through faded under the bracket.
				gui.fill(panelX + 7, panelY + 7, panelX + panelW - 7, panelY + panelH - 7, withAlpha(p.inner, 210));
				drawBracket(gui, panelX + 8, panelY + 8, panelW - 16, panelH - 16, 28, withAlpha(p.title, 170));
			}
			default -> {}
		}
		// Drawn for every signature style, including the default case that paints nothing.
		border(gui, panelX, panelY, panelW, panelH, p.border);
		border(gui, panelX + 5, panelY + 5, panelW - 10, panelH - 10, withAlpha(p.cardBorder, 150));
	}

	private void renderNebulaFrame(GuiGraphics gui, Palette p) {
		// Deep space background
		gui.fill(0, 0, this.width, this.height, 0xC00D0B1F);

		// Aurora wave bands
		int[] auroraColors = {0x2800E5FF, 0x28B069FF, 0x28FF69B4};
		for (int band = 0; band < 3; band++) {
			float phase = (animTime / (22.0f + band * 6)) + band * 2.1f;
			// Bands center at 1/4, 1/2 and 3/4 of the screen height and swing up to 7% of the
			// height.
			int baseY = this.height / 4 + band * (this.height / 4);
			int color = auroraColors[band];
			for (int sx = 0; sx < this.width; sx += 8) {
				float wave = (float) Math.sin(sx * 0.007 + phase) * (this.height * 0.07f);
				int sy = (int) (baseY + wave);
				gui.fill(sx, sy - 5, sx + 8, sy + 5, color);
			}
		}

		// Star field
		for (int i = 0; i < 60; i++) {
			// The quadratic term scatters the 60 stars instead of lining them up.
			int px = Math.floorMod(i * 127 + i * i * 31, this.width);
			int py = Math.floorMod(i * 89 + i * i * 17, this.height);
			float pulse = (float) (Math.sin(animTime / 12.0 + i * 0.7) + 1.0) * 0.5f;
			// Alpha runs 25..100 and is shifted into the top byte of the colour.
			int alpha = (int) (25.0f + pulse * 75.0f);
			int size = (i % 5 == 0) ? 2 : 1;
			int color = (i % 3 == 0) ? (alpha << 24) | 0x00B069FF : (alpha << 24) | 0x0000E5FF;
			gui.fill(px, py, px + size, py + size, color);
		}

		// Panel background
		gui.fill(panelX, panelY, panelX + panelW, panelY + panelH, p.outer);
		gui.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + panelH - 3, p.inner);

		// Top sheen highlight
		gui.fill(panelX + 4, panelY + 3, panelX + panelW - 4, panelY + 4, withAlpha(-1, 8));

		// Animated rainbow glow
		float hue = (animTime / 80.0f) % 1.0f;
		int glow3 = hsbToArgb(hue + 0.30f, 0.65f, 1.0f, 18);
		int glow2 = hsbToArgb(hue + 0.15f, 0.70f, 1.0f, 35);
		int glow1 = hsbToArgb(hue,         0.80f, 1.0f, 70);
		// Three nested borders fade outward (alpha 70, 35, 18) with offset hues to form a glow.
		border(gui, panelX - 2, panelY - 2, panelW + 4, panelH + 4, glow3);
		border(gui, panelX - 1, panelY - 1, panelW + 2, panelH + 2, glow2);
		border(gui, panelX,     panelY,     panelW,     panelH,     glow1);

		// Subtle inner border
		border(gui, panelX + 2, panelY + 2, panelW - 4, panelH - 4, withAlpha(p.border, 50));
	}


	/**
	 * Colours are packed ARGB ints. astral only adds the star field in the default frame.
	 * Components are positional, so constructor arguments must follow this order.
	 */
	private record Palette(boolean astral, int outer, int inner, int border, int accent, int card, int cardAlt, int cardBorder, int buttonActive, int text, int title, int muted, int soft, int good, int danger, int owner, int disabled, int button, int header, int buttonTextActive) {
	}
}
