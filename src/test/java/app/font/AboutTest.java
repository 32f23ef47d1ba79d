/*
 * Opens ABOUT from the main menu, checks its text and one scroll step, then backs out to the main
 * menu (phase 3).
 */
package app.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutShowsTheVersionFromTheJad() {
        Game.startToMainMenu(0);
        Game.choose("ABOUT");
        Game.waitForPhase(2, 14);
        // Item 1 joins label 51, the version 1.0.0 from the .jad and label 52.
        assertEquals(Game.label(51) + " V. 1.0.0\n\n" + Game.label(52), Game.<String[]>get("menuItems")[1]);
        Game.press(Game.DOWN);
        assertEquals(HangmanCanvas.SCROLL_STEP, (int) Game.<Integer>get("scrollOffset"));
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
    }
}
