/*
 * Gives the market screen listings whose details use " | "-separated Key=Value parts, and checks
 * what is drawn in the detail sheet opened by clicking a listing, in the classic list rows and in
 * the titans tiles. sheetOf opens a snapshot with a single listing, clicks it and returns every
 * string in that frame. The tests cover the Key::Label=Value form, a repeated key where the later
 * value is shown, parts that are hidden or malformed, eggs that hide their nature, and Aura taking
 * the place of Ability, with Aura IDs used when Aura is empty.
 */
package dev.frogs.stellargtsclient.ui;

import static dev.frogs.stellargtsclient.Harness.click;
import static dev.frogs.stellargtsclient.Harness.listing;
import static dev.frogs.stellargtsclient.Harness.render;
import static dev.frogs.stellargtsclient.Harness.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import dev.frogs.stellargtsclient.Harness;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The details format the listings carry: parsed into the detail sheet, the classic rows and the themed tiles. */
class DetailsFormatTest {

    private static List<String> sheetOf(String details) {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.listings = List.of(listing("p1", "Pikachu", "POKEMON", 250, 600, false, details));
        Harness.open(snapshot);
        click("Pikachu");
        return texts(render());
    }

    @Test
    void partsAreKeyValueOrKeyLabelValueAndHiddenOrMalformedPartsAreDropped() {
        // Status and Pokerus are well formed but are still dropped, so some keys are hidden by
        // name. "=orphan" has no key, "Dangling=" has no value and "Loose text" has no equals
        // sign.
        List<String> sheet = sheetOf("Species=Pikachu | IV Total::Total IVs=150/186 | Status=Fainted | Pokerus=Cured"
                + " | =orphan | Dangling= | Loose text | Species=Raichu");
        // The sheet shows the label "Total IVs" and not the key "IV Total", and the second Species
        // part wins, so Raichu is shown.
        assertTrue(sheet.containsAll(List.of("Species", "Raichu", "Total IVs", "150/186")), sheet.toString());
        for (String gone : List.of("Status", "Fainted", "Pokerus", "Cured", "orphan", "Dangling", "Loose text", "IV Total", "Pikachu::Species")) {
            assertFalse(sheet.contains(gone), gone);
        }
        // The row reads the value by its key, not its label.
        Harness.key(InputConstants.KEY_ESCAPE);
        assertTrue(texts(render()).contains("150/186"));
    }

    @Test
    void eggListingsDrawTheirEggTextAndNotTheirNature() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.listings = List.of(
                listing("e1", "Togepi Egg", "POKEMON", 90, 600, false, "Egg=Yes | Species=Togepi | Dex=175 | Generation=2 | Nature=Calm"),
                listing("p1", "Togepi", "POKEMON", 90, 600, false, "Egg=No | Species=Togepi | Dex=175 | Generation=2 | Nature=Calm"));
        Harness.open(snapshot);
        List<String> rows = texts(render());
        // Rows draw Dex, Gen and Egg as "Key value" texts, as in "Dex 175".
        assertTrue(rows.containsAll(List.of("Dex 175", "Gen 2", "Egg Yes")), rows.toString());
        // Calm must appear exactly once across both rows, and that once comes from the hatched
        // listing.
        assertEquals(1, rows.stream().filter("Calm"::equals).count(), "only the hatched Togepi shows its nature");

        click("Togepi Egg");
        List<String> sheet = texts(render());
        assertTrue(sheet.containsAll(List.of("Species", "Togepi", "Dex", "175")));
        assertFalse(sheet.contains("Nature"));
        assertFalse(sheet.contains("Calm"));

        // The same snapshot under titans draws tiles, which join Species to its value as "Species
        // Togepi" and still hide the egg's nature.
        snapshot.style = "titans";
        Harness.open(snapshot);
        List<String> tiles = texts(render());
        assertTrue(tiles.containsAll(List.of("Species Togepi", "Dex 175", "Gen 2")), tiles.toString());
        assertEquals(1, tiles.stream().filter("Calm"::equals).count());
    }

    @Test
    void auraReplacesTheAbilityAndFallsBackToAuraIds() {
        Harness.Snapshot snapshot = new Harness.Snapshot();
        snapshot.style = "titans";
        // Listing a has an Aura, b has an empty Aura with Aura IDs, and c has neither, so each
        // tile line shows which source was used.
        snapshot.listings = List.of(
                listing("a", "Aura Mon", "POKEMON", 10, 600, false, "Ability=Static | Aura=Blaze"),
                listing("b", "Id Mon", "POKEMON", 10, 600, false, "Ability=Static | Aura= | Aura IDs=blaze_01"),
                listing("c", "Plain Mon", "POKEMON", 10, 600, false, "Ability=Static"));
        Harness.open(snapshot);
        List<String> tiles = texts(render());
        // The palette part reads "-" because none of these details has a Palette key.
        assertTrue(tiles.contains("Palette: - | Aura: Blaze"), tiles.toString());
        assertTrue(tiles.contains("Palette: - | Aura: blaze_01"));
        assertTrue(tiles.contains("Palette: - | Ability: Static"));
    }
}
