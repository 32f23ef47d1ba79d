/*
 * Checks that the selection stops at NEW GAME and EXIT, and that back from LANGUAGE returns to
 * OPTIONS, then to the main menu.
 */
package app.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuNavigationTest {

    @Test
    public void selectionStopsAtBothEndsAndBackReturnsToTheParent() {
        Game.startToMainMenu(0);
        Game.press(Game.UP);
        assertEquals("NEW GAME", Game.get("selectedItem"));
        // Eight downs are more than the menu needs, so the selection must rest on its last item.
        for (int i = 0; i < 8; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals("EXIT", Game.get("selectedItem"));
        Game.choose("OPTIONS");
        Game.waitForPhase(2, 5);
        Game.choose("LANGUAGE");
        Game.waitForPhase(2, 4);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 5);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
    }
}
