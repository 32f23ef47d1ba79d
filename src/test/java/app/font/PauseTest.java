/*
 * Checks the pause screen. In word chain mode, the right soft key or hideNotify leaves play and
 * resuming keeps the same answer, and SAVE AND QUIT writes a game to hangman2comp that can be
 * continued. In a timed game, EXIT adds the time played to the long in hmgamevalues.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import app.playw.hangman2.GameMIDlet;

public class PauseTest {

    @Test
    public void backAndHidingPauseResumeKeepsTheWordAndQuitSavesOrRecords() throws Exception {
        Game.startToMainMenu(0);
        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        String answer = Game.get("answer");
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        assertEquals(answer, Game.get("answer"));

        // hideNotify opens the same pause screen as the soft key, and from there the soft key
        // resumes play.
        Game.canvas.hideNotify();
        Game.waitForPhase(5, 47);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPlay();
        assertEquals(answer, Game.get("answer"));

        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SAVE AND QUIT");
        Game.waitForPhase(2, 3);
        DataInputStream saved = GameMIDlet.loadRecord("hangman2comp");
        assertTrue("the saved game goes on", saved.readBoolean());

        Game.chooseMode("AGAINST THE CLOCK");
        Game.waitForPhase(2, 8);
        Game.choose(Game.<String[]>get("categories")[0]);
        Game.choose("CONTINUE");
        Game.waitForPlay();
        // Two seconds of play make the recorded time measurably larger.
        Game.sleep(2000);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        DataInputStream before = GameMIDlet.loadRecord("hmgamevalues");
        // The long comes after two bytes in this record, as read in the other tests, so it is
        // compared before and after EXIT.
        before.skipBytes(2);
        long seconds = before.readLong();
        Game.choose("EXIT");
        Game.waitForPhase(2, 3);
        DataInputStream after = GameMIDlet.loadRecord("hmgamevalues");
        after.skipBytes(2);
        assertTrue("quitting the timed game records its time", after.readLong() > seconds);
    }
}
