/*
 * Picks German on first start and checks its labels, the saved settings byte and its multi-tap
 * table after a game; then switches to Spanish through OPTIONS, checks the same and the hint, and
 * reloads the settings record.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import app.playw.hangman2.GameMIDlet;

public class LanguageTest {

    @Test
    public void eachLanguageLoadsItsTextsAndLettersAndIsKept() throws Exception {
        Game.startToMainMenu(2);
        assertEquals("NEUES SPIEL", Game.label(6));
        // The first byte of the settings record is the language index, 2 for German.
        assertEquals(2, GameMIDlet.loadRecord("hangman2settings").readByte());
        playAndQuit("WORTKETTE");
        assertSame(HangmanCanvas.multiTapTableGerman, HangmanCanvas.charTable);

        Game.choose("OPTIONEN");
        Game.waitForPhase(2, 5);
        Game.choose("SPRACHE");
        Game.waitForPhase(2, 4);
        Game.choose("ESPA\u00d1OL");
        Game.waitForPhase(2, 5);
        assertEquals("OPCIONES", Game.label(7));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
        playAndQuit("CADENA DE PALABRAS");
        assertSame(HangmanCanvas.multiTapTableSpanish, HangmanCanvas.charTable);
        // Category files are numbered from 1, so index 0 reads langCat1es.dat; the hint must occur
        // in that file.
        int category = Game.get("categoryIndex");
        String words = new String(Files.readAllBytes(Paths.get("src/main/data/langCat" + (category + 1) + "es.dat")),
                StandardCharsets.ISO_8859_1);
        assertTrue(words.contains(Game.<String>get("hintText")));

        // Clears the index and calls the private loader by reflection, so a 4 can only come from
        // the record.
        GameMIDlet.languageIndex = -1;
        Method load = GameMIDlet.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals("the next start reads the choice back", 4, GameMIDlet.languageIndex);
    }

    private static void playAndQuit(String mode) {
        // With a saved game NEW GAME first asks (phase 9), so label 64 is chosen and confirmed
        // before play.
        boolean saved = GameMIDlet.loadRecord("hangman2comp") != null;
        Game.chooseMode(mode);
        if (saved) {
            Game.waitForPhase(2, 9);
            Game.choose(Game.label(64));
            Game.waitForPhase(2, 18);
            Game.press(Game.FIRE);
        }
        Game.waitForPlay();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose(Game.label(56));
        Game.waitForPhase(2, 3);
    }
}
