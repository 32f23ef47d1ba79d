/*
 * Opens both HELP topics: GAME MODES must scroll and stop at top and bottom, HOW TO PLAY must open
 * at offset zero, and two backs reach the main menu.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void bothTopicsOpenAndTheTextScrollsWithinItsBounds() {
        Game.startToMainMenu(0);
        Game.choose("HELP");
        Game.waitForPhase(2, 15);
        Game.choose("GAME MODES");
        Game.waitForPhase(2, 16);
        assertEquals(Game.label(50), Game.<String[]>get("menuItems")[1]);
        assertTrue("long text scrolls", Game.<Boolean>get("scrollable"));
        Game.press(Game.UP);
        assertEquals(0, (int) Game.<Integer>get("scrollOffset"));
        // Forty presses go past the last line, so the offset must have stopped at its maximum.
        for (int i = 0; i < 40; i++) {
            Game.press(Game.DOWN);
        }
        short[][] lines = Game.get("textLines");
        BitmapFont font = Game.get("activeFont");
        // The maximum is the hidden line count times the line pitch; for example 30 lines with 10
        // visible and a pitch of 12 give 240.
        int end = (lines.length - (Integer) Game.get("visibleLineCount")) * (font.lineHeight + font.lineGap);
        assertTrue(end > 0);
        assertEquals(end, (int) Game.<Integer>get("scrollOffset"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 15);
        Game.choose("HOW TO PLAY");
        Game.waitForPhase(2, 17);
        assertEquals(Game.label(49), Game.<String[]>get("menuItems")[1]);
        assertEquals("a topic opens at its top", 0, (int) Game.<Integer>get("scrollOffset"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 15);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
    }
}
