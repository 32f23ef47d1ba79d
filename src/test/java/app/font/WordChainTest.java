package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WordChainTest {

    @Test
    public void wordsFollowWithBonusMissesAndTheSavedGameContinuesOrStartsAfresh() {
        Game.startToMainMenu(0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        String first = Game.get("answer");
        int category = Game.get("categoryIndex");
        int column = Game.get("selectedCol");
        for (int i = 0; i < 3; i++) {
            Game.guess(Game.missingLetter());
            Game.waitForPlay();
        }
        Game.solve();
        Game.waitFor("the bonus screen", () -> HangmanCanvas.commandCode == 42 || HangmanCanvas.commandCode == 43);
        Game.press(Game.FIRE);
        Game.waitFor("the next word", () -> HangmanCanvas.commandCode == 29 && !first.equals(Game.get("answer")));
        Game.waitForPlay();
        assertEquals("3 misses left plus 2 bonus", 5, (int) Game.<Integer>get("maxMisses"));
        assertEquals(0, (int) Game.<Integer>get("missCount"));
        assertTrue("a played word does not come back", Game.<boolean[][]>get("flagGrid")[category][1 + column]);
        int score = Game.get("anchorX");
        assertTrue(score > 0);

        Game.guess(Game.missingLetter());
        Game.waitForPlay();
        String second = Game.get("answer");
        int[][] letters = Game.get("letterPositions");
        char[] wrong = Game.<char[]>get("answerChars").clone();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SAVE AND QUIT");
        Game.waitForPhase(2, 3);
        Game.set("answer", "");
        Game.set("anchorX", 0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPhase(2, 9);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        assertEquals(second, Game.get("answer"));
        assertEquals(score, (int) Game.<Integer>get("anchorX"));
        assertArrayEquals(wrong, Game.<char[]>get("answerChars"));
        assertArrayEquals(letters, Game.<int[][]>get("letterPositions"));
        assertEquals(1, (int) Game.<Integer>get("missCount"));

        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SAVE AND QUIT");
        Game.waitForPhase(2, 3);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPhase(2, 9);
        Game.choose("NEW GAME");
        Game.waitForPhase(2, 18);
        Game.press(Game.FIRE);
        Game.waitForPlay();
        assertEquals("a new game starts afresh", 0, (int) Game.<Integer>get("anchorX"));
        assertEquals(6, (int) Game.<Integer>get("maxMisses"));

        while (Game.<Integer>get("missCount") < 6) {
            Game.guess(Game.missingLetter());
            Game.waitFor("the miss", () -> HangmanCanvas.commandCode != 29);
            if (Game.<Integer>get("missCount") < 6) {
                Game.waitForPlay();
            }
        }
        Game.waitForPhase(2, 10);
        assertNotEquals("the lost game is not offered to continue", Boolean.TRUE, Game.get("confirmedQuit"));
    }
}
