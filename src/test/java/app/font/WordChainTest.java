/*
 * Plays word chain mode. It covers the move to the next word with bonus misses, saving and
 * continuing a game exactly, starting afresh with NEW GAME, the score added at game over, and the
 * word selection rules. For those rules, the private selectRandomWord and loadWordList are invoked
 * on the canvas after the wordLists and usedWords arrays have been edited in place.
 */
package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

public class WordChainTest {

    @Test
    public void wordsFollowWithBonusMissesAndTheSavedGameContinuesOrStartsAfresh() throws Exception {
        Game.startToMainMenu(0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        String first = Game.get("answer");
        int category = Game.get("categoryIndex");
        int column = Game.get("wordIndex");
        // Three misses before the solve leave 3 of 6, and the bonus adds 2, which is why maxMisses
        // becomes 5.
        for (int i = 0; i < 3; i++) {
            Game.guess(Game.missingLetter());
            Game.waitForPlay();
        }
        Game.solve();
        Game.waitFor("the bonus screen", () -> HangmanCanvas.phase == 42 || HangmanCanvas.phase == 43);
        Game.press(Game.FIRE);
        Game.waitFor("the next word", () -> HangmanCanvas.phase == 29 && !first.equals(Game.get("answer")));
        Game.waitForPlay();
        assertEquals("3 misses left plus 2 bonus", 5, (int) Game.<Integer>get("maxMisses"));
        assertEquals(0, (int) Game.<Integer>get("missCount"));
        // usedWords is indexed with 1 + wordIndex, one past the word's place in its list.
        assertTrue("a played word does not come back", Game.<boolean[][]>get("usedWords")[category][1 + column]);
        int score = Game.get("score");
        assertTrue(score > 0);

        Game.guess(Game.missingLetter());
        Game.waitForPlay();
        String second = Game.get("answer");
        int[][] letters = Game.get("letterPositions");
        char[] wrong = Game.<char[]>get("wrongLetters").clone();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SAVE AND QUIT");
        Game.waitForPhase(2, 3);
        // Clearing answer and score shows that CONTINUE restores them from the save and not from
        // memory.
        Game.set("answer", "");
        Game.set("score", 0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPhase(2, 9);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        assertEquals(second, Game.get("answer"));
        assertEquals(score, (int) Game.<Integer>get("score"));
        assertArrayEquals(wrong, Game.<char[]>get("wrongLetters"));
        assertArrayEquals(letters, Game.<int[][]>get("letterPositions"));
        assertEquals(1, (int) Game.<Integer>get("missCount"));

        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SAVE AND QUIT");
        Game.waitForPhase(2, 3);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPhase(2, 9);
        Game.choose("NEW GAME");
        // NEW GAME passes through phase 18, which FIRE accepts.
        Game.waitForPhase(2, 18);
        Game.press(Game.FIRE);
        Game.waitForPlay();
        assertEquals("a new game starts afresh", 0, (int) Game.<Integer>get("score"));
        assertEquals(6, (int) Game.<Integer>get("maxMisses"));

        loseTheWord();
        // Comparing against TRUE lets both null and false pass.
        assertNotEquals("the lost game is not offered to continue", Boolean.TRUE, Game.get("continuing"));

        Game.press(Game.FIRE);
        Game.waitForPhase(2, 3);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        // As a continued game brings them back.
        Game.set("wordsSolved", 5);
        // With wordsSolved at 5 and score 100, game over adds 10%, which makes 110.
        Game.set("score", 100);
        loseTheWord();
        assertEquals("a second game over adds 10% for every five words too", 110, (int) Game.<Integer>get("score"));
        Game.set("score", 0);
        Game.press(Game.FIRE);
        Game.waitForPhase(2, 3);

        // The word rules, called as initGame calls them, while the menu leaves the words alone.
        String[][] words = Game.get("wordLists");
        boolean[][] flags = Game.get("usedWords");
        category = Game.get("categoryIndex");
        int other = (category + 1) % 6;
        // With the next category's lists nulled and every word of this category flagged but one,
        // selectRandomWord must pick that one word.
        words[other] = null;
        flags[other] = null;
        int last = lastWordBut(words[category], Game.get("answer"));
        Arrays.fill(flags[category], true);
        flags[category][1 + last] = false;
        call("selectRandomWord");
        assertEquals("a category never loaded is not used up", words[category][last], Game.get("answer"));

        for (int i = 0; i < 6; i++) {
            Game.set("categoryIndex", i);
            call("loadWordList");
            // Every category is loaded and fully used, then one word is freed. After the call each
            // flag equals whether the word is a # line.
            Arrays.fill(flags[i], true);
        }
        Game.set("categoryIndex", category);
        flags[category][1 + lastWordBut(words[category], Game.get("answer"))] = false;
        call("selectRandomWord");
        for (int i = 0; i < 6; i++) {
            for (int word = 0; word < words[i].length; word++) {
                assertEquals("once all are used up, every word is free again and every hint line stays out",
                        words[i][word].startsWith("#"), flags[i][1 + word]);
            }
        }
    }

    private static void loseTheWord() {
        while (Game.<Integer>get("missCount") < Game.<Integer>get("maxMisses")) {
            Game.guess(Game.missingLetter());
            Game.waitFor("the miss", () -> HangmanCanvas.phase != 29);
            // Play is awaited only while misses remain, because the last miss leads to phase 2, 10
            // instead.
            if (Game.<Integer>get("missCount") < Game.<Integer>get("maxMisses")) {
                Game.waitForPlay();
            }
        }
        Game.waitForPhase(2, 10);
    }

    /** The list's last word that is not the answer. */
    private static int lastWordBut(String[] list, String answer) {
        int last = list.length - 1;
        // Relies on the list holding at least one word that is neither a # line nor the answer.
        while (list[last].startsWith("#") || list[last].equals(answer)) {
            last--;
        }
        return last;
    }

    private static void call(String method) throws Exception {
        // A no-argument method, invoked on the running canvas.
        Method rule = HangmanCanvas.class.getDeclaredMethod(method);
        rule.setAccessible(true);
        rule.invoke(Game.canvas);
    }
}
