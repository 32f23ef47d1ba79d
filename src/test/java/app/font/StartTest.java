package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMainMenu() {
        Game.startToMainMenu(0);
        String[] items = Game.get("itemKeys");
        assertArrayEquals(new String[] {"NEW GAME", "OPTIONS", "ONLINE SCORES", "SHOP", "HELP", "ABOUT", "EXIT"},
                Arrays.copyOfRange(items, 1, 8));
        assertEquals("NEW GAME", Game.get("selectedItem"));
    }
}
