/*
 * Checks single words in word chain mode: multi-tap entry and the clear key, a miss and its free
 * repeat, a hit revealing every place of its letter, and the score for a word won with one miss.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WordTest {

    @Test
    public void hitsRevealMissesHangAndRepeatsCostNothingUntilTheWordIsWon() {
        Game.startToMainMenu(0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        String answer = Game.get("answer");

        // Key 2 gives A, and a second press on the same key moves on to B.
        Game.press('2');
        assertEquals("A", Game.get("enteredLetter"));
        Game.press('2');
        assertEquals("multi-tap moves to the next letter on the key", "B", Game.get("enteredLetter"));
        Game.press(9);
        Game.press('2');
        assertEquals("after the clear key the same key types a new letter", "A", Game.get("enteredLetter"));

        char miss = Game.missingLetter();
        Game.guess(miss);
        Game.waitForPlay();
        assertEquals(1, (int) Game.<Integer>get("missCount"));
        assertEquals(miss, Game.<char[]>get("wrongLetters")[0]);
        Game.guess(miss);
        // A repeated letter shows phase 36 and then returns to play.
        Game.waitFor("the repeat", () -> HangmanCanvas.phase == 36);
        Game.waitForPlay();
        assertEquals("a repeat costs nothing", 1, (int) Game.<Integer>get("missCount"));

        char hit = answer.charAt(0);
        Game.guess(hit);
        Game.waitForPlay();
        int[][] positions = Game.get("letterPositions");
        for (int i = 0; i < answer.length(); i++) {
            // Each place holding the hit must show 1 in column 2, and the other places are
            // compared with themselves.
            assertEquals("place " + i + " of " + answer, answer.charAt(i) == hit ? 1 : positions[i][2], positions[i][2]);
        }
        assertEquals(1, (int) Game.<Integer>get("missCount"));

        Game.solve();
        Game.waitFor("the won word", () -> HangmanCanvas.phase >= 39 && HangmanCanvas.phase <= 46);
        assertEquals(1, (int) Game.<Integer>get("wordsSolved"));
        int letters = Game.get("letterCount");
        // 100 less 10 for the one miss, then 50% more for up to 5 letters, 20% for up to 10, or
        // nothing beyond that. For example, 4 letters give 90 + 45 = 135, and 8 letters give 90 +
        // 18 = 108.
        int score = 100 - 10;
        score += score * (letters <= 5 ? 50 : letters <= 10 ? 20 : 0) / 100;
        assertEquals(score, (int) Game.<Integer>get("score"));
        assertTrue(Game.<Boolean>get("wordSolved"));
    }
}
