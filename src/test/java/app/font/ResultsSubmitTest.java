/*
 * Plays a word chain game to its end with a score server running. It submits the score from the
 * results panel under a new code and checks that the one-row table holds that score. With the
 * server stopped, viewing scores shows an error box built from -5 and two of the game's
 * extraLabels.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsSubmitTest {

    @Test
    public void thePanelAfterAGameOffersTheScoreAndAStoppedServerShowsTheError() throws Exception {
        Game.startToMainMenu(0);
        Process server = Game.startScoreServer();
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        Game.solve();
        // A word of ten letters or more, solved without a miss, goes on to phase 46 with no bonus screen.
        Game.waitFor("the bonus screen", () -> HangmanCanvas.phase >= 42 && HangmanCanvas.phase <= 46);
        Game.press(Game.FIRE);
        Game.waitForPlay();
        int score = Game.get("score");
        assertTrue(score > 0);
        // Keeps missing until missCount reaches maxMisses, which loses the second word. After each
        // miss it waits until the phase leaves 29.
        while (Game.<Integer>get("missCount") < Game.<Integer>get("maxMisses")) {
            Game.waitForPlay();
            Game.guess(Game.missingLetter());
            Game.waitFor("the miss", () -> HangmanCanvas.phase != 29);
        }
        Game.waitForPhase(2, 10);
        String[] texts = Game.get("extraLabels");
        // The first FIRE opens the box with texts[0], and the second accepts it and leads to
        // registration.
        Game.press(Game.FIRE);
        Game.waitForBox(texts[0]);
        Game.press(Game.FIRE);
        Game.register("567");
        Game.waitForPhase(2, 11);
        HangmanCanvas.AnimatorInfo[] rows = Game.get("scoreRows");
        assertEquals(1, rows.length);
        assertEquals(score, rows[0].value);
        Game.press(Game.FIRE);
        Game.waitForPhase(2, 3);

        server.destroy();
        // Waiting for the process to exit makes sure the next request finds the server gone.
        server.waitFor();
        Game.choose("ONLINE SCORES");
        Game.waitForPhase(2, 13);
        Game.choose("VIEW SCORES");
        Game.waitForBox("-5: " + texts[7] + ". " + texts[14]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 13);
    }
}
