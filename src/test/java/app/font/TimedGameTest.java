/*
 * Plays against the clock. It covers choosing categories, the five-minute clock, how each miss,
 * hit and solved word changes timeoutMs, the best result kept in hangman2contra, and the game
 * ending once elapsedTime passes the limit. It ends by backing out of the category screen into
 * word chain mode.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.playw.hangman2.GameMIDlet;

public class TimedGameTest {

    @Test
    public void theClockMovesWithEachGuessAndTheGameEndsWhenItRunsOut() throws Exception {
        Game.startToMainMenu(0);
        Game.chooseMode("AGAINST THE CLOCK");
        Game.waitForPhase(2, 8);
        String[] categories = Game.get("categories");
        // After all six categories are chosen, none counts as chosen, so CONTINUE leaves the
        // screen at phase 8.
        for (int i = 0; i < 6; i++) {
            Game.choose(categories[i]);
        }
        Game.choose("CONTINUE");
        Game.sleep(500);
        assertEquals("no category chosen: the screen stays", 8, HangmanCanvas.phase);
        Game.choose(categories[1]);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        assertEquals(1, (int) Game.<Integer>get("categoryIndex"));
        long clock = Game.get("shownTime");
        assertTrue("five minutes count down", clock <= 300000 && clock > 280000);

        Game.guess(Game.missingLetter());
        Game.waitForPlay();
        // The miss takes 300000 down to 290000, and the hit that follows adds 2000, giving 292000.
        assertEquals(290000L, (long) Game.<Long>get("timeoutMs"));
        String answer = Game.get("answer");
        Game.guess(answer.charAt(0));
        Game.waitForPlay();
        assertEquals(292000L, (long) Game.<Long>get("timeoutMs"));
        Game.solve();
        Game.waitFor("the next word", () -> HangmanCanvas.phase == 29 && !answer.equals(Game.get("answer")));
        assertEquals("the next word comes from a chosen category", 1, (int) Game.<Integer>get("categoryIndex"));
        // Distinct letters of the answer, less the first one already guessed, each add 2000, and
        // the solve adds 20000. For example, 6 distinct letters give 292000 + 5 * 2000 + 20000 =
        // 322000.
        long letters = answer.chars().distinct().filter(Character::isLetter).count() - 1;
        assertEquals(292000L + letters * 2000 + 20000, (long) Game.<Long>get("timeoutMs"));
        assertEquals("the best result is kept", 1, GameMIDlet.loadRecord("hangman2contra").readByte());

        Game.waitForPlay();
        // The clock is set three seconds short of the limit, so this miss runs past it. The game
        // ends, and elapsedTime equals timeoutMs afterwards.
        Game.set("elapsedTime", (long) Game.<Long>get("timeoutMs") - 3000);
        Game.guess(Game.missingLetter());
        Game.waitForPhase(2, 3);
        assertEquals("a miss past the time ends the game with the clock at zero", (long) Game.<Long>get("timeoutMs"),
                (long) Game.<Long>get("elapsedTime"));

        Game.chooseMode("AGAINST THE CLOCK");
        Game.waitForPhase(2, 8);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        // 301000 is past the 300000 limit, so the game ends without any guess.
        Game.set("elapsedTime", 301000L);
        Game.waitForPhase(2, 3);
        assertEquals("a weaker game keeps the best result", 1, GameMIDlet.loadRecord("hangman2contra").readByte());

        Game.chooseMode("AGAINST THE CLOCK");
        Game.waitForPhase(2, 8);
        Game.choose(categories[1]);
        // The right soft key on the category screen goes back to phase 7, and WORD CHAIN starts
        // from there.
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 7);
        Game.choose("WORD CHAIN");
        Game.waitForPlay();
    }
}
