/*
 * Follows the sound setting from the first-start screens through the options menu and the pause
 * menu, judging what plays from SoundManager's static currentIndex and players fields. playing
 * reports an index only when that player is in state 400, which is STARTED in the Mobile Media
 * API, so a chosen but stopped tune gives -1.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void soundOnPlaysTheMenuTuneAndTheGameSoundsAndOffStopsThem() throws Exception {
        Game.start();
        Game.waitForPhase(2, 0);
        // The two FIRE presses accept the opening screens, and that leaves sound on.
        Game.press(Game.FIRE);
        Game.waitForPhase(2, 1);
        Game.press(Game.FIRE);
        Game.waitForPhase(2, 2);
        assertTrue(HangmanCanvas.soundOn);
        Game.waitFor("the menu tune", () -> playing() == (Integer) Game.get("menuSound"));

        Game.press(Game.FIRE);
        Game.waitForPhase(2, 3);
        setSound("NO");
        assertFalse(HangmanCanvas.soundOn);
        // Half a second gives the tune time to stop before the check.
        Game.sleep(500);
        assertEquals(-1, playing());
        // The silent placeholder tune moves one tick in 16 s: put it where a long stay would.
        javax.microedition.media.Player menu = player(Game.get("menuSound"));
        menu.setMediaTime(100000000L);
        // The time is read back rather than assumed, so the later check does not depend on how far
        // setMediaTime actually moves.
        long stoppedAt = menu.getMediaTime();
        setSound("YES");
        Game.waitFor("the menu tune again", () -> playing() == (Integer) Game.get("menuSound"));
        // A media time below stoppedAt after sound is turned back on shows the tune restarted
        // rather than resumed.
        assertTrue("a stopped tune starts again from its beginning", stoppedAt > 0 && menu.getMediaTime() < stoppedAt);

        Game.chooseMode("WORD CHAIN");
        Game.waitForPlay();
        // Q may or may not be in the word, so either the hit sound or the miss sound counts.
        Game.guess('Q');
        Game.waitFor("a game sound", () -> playing() == (Integer) Game.get("guessedLetterSound")
                || playing() == (Integer) Game.get("errorLetterSound"));

        Game.waitForPlay();
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(5, 47);
        Game.choose("SOUND");
        Game.waitForPhase(5, 6);
        Game.choose("NO");
        Game.waitForPhase(5, 47);
        assertFalse("the pause menu turns sound off", HangmanCanvas.soundOn);
    }

    /**
     * Goes OPTIONS, SOUND, then the answer, and backs out with the right soft key, ending on the
     * main menu so the caller can carry on from there.
     */
    private static void setSound(String answer) {
        Game.choose("OPTIONS");
        Game.waitForPhase(2, 5);
        Game.choose("SOUND");
        Game.waitForPhase(2, 6);
        Game.choose(answer);
        Game.waitForPhase(2, 5);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
    }

    /** The sound SoundManager is playing, -1 for none. */
    private static int playing() {
        // The target is null because the field is static.
        int index = Game.get(SoundManager.class, null, "currentIndex");
        return index != -1 && player(index).getState() == 400 ? index : -1;
    }

    private static javax.microedition.media.Player player(int index) {
        return Game.<javax.microedition.media.Player[]>get(SoundManager.class, null, "players")[index];
    }
}
