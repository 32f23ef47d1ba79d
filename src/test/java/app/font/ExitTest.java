/*
 * Chooses EXIT, waits until the emulator no longer runs this MIDlet, then checks that running was
 * cleared.
 */
package app.font;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Game.startToMainMenu(0);
        Game.choose("EXIT");
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletAccess() == null
                || MIDletBridge.getCurrentMIDlet() != Game.midlet);
        assertFalse(Game.midlet.running);
    }
}
