/*
 * Checks the shop prompt. The right soft key closes it and the MIDlet keeps running. FIRE makes
 * the platform open a purchase address ending in a dat parameter of sixteen or more hex digits,
 * after which the MIDlet has stopped.
 */
package app.font;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class ShopTest {

    @Test
    public void theShopAsksThenOpensThePurchaseAddressWithTheOrderAndEnds() {
        List<String> messages = new ArrayList<>();
        // The listener is added before the game starts, so no message is missed. Each message is
        // kept as its title followed by its text.
        Message.addListener((level, title, text, error) -> messages.add(title + text));
        Game.startToMainMenu(0);
        Game.choose("SHOP");
        String[] texts = Game.get("extraLabels");
        Game.waitForBox(texts[16]);
        Game.press(Game.SOFT_RIGHT);
        Game.waitForPhase(2, 3);
        assertTrue(Game.midlet.running);

        Game.choose("SHOP");
        Game.waitForBox(texts[16]);
        Game.press(Game.FIRE);
        Game.waitFor("the purchase address", () -> messages.stream().anyMatch(m -> m.contains("http://localhost:8765/shop?dat=")));
        String request = messages.stream().filter(m -> m.contains("?dat=")).findFirst().get();
        // The pattern puts the hex digits at the very end of the message.
        assertTrue(request, request.matches(".*\\?dat=[0-9a-fA-F]{16,}"));
        assertFalse("the game ends", Game.midlet.running);
    }
}
