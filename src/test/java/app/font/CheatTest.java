/*
 * Types digit keys on the main menu, then checks the cheat flag and that key 1 shows the network
 * debug log.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    @Test
    public void theKeySequenceMarksTheGameAndKeyOneShowsTheNetworkLog() {
        Game.startToMainMenu(0);
        for (char key : "199".toCharArray()) {
            Game.press(key);
        }
        assertFalse("a wrong key starts the sequence over", HangmanCanvas.cheated);
        // Typed in one run, 1980 sets the flag where 199 did not.
        for (char key : "1980".toCharArray()) {
            Game.press(key);
        }
        assertTrue(HangmanCanvas.cheated);
        // Seeds the shared log so the shown text can be compared exactly.
        NetRequest.debugLog.append("LOG");
        Game.press('1');
        assertTrue(Game.canvas.showDebugLog);
        assertEquals("LOG", Game.canvas.debugText);
    }
}
