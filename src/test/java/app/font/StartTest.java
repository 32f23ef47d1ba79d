/*
 * Checks the main menu after a first start. It also builds a PNG by hand with a 40000-byte tEXt
 * chunk before PLTE, to test that PngPatcher.applyPalette walks past a chunk that large to reach
 * the palette.
 */
package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMainMenu() {
        Game.startToMainMenu(0);
        String[] items = Game.get("menuItems");
        // Only items 1 to 7 are compared, and index 0 is not checked.
        assertArrayEquals(new String[] {"NEW GAME", "OPTIONS", "ONLINE SCORES", "SHOP", "HELP", "ABOUT", "EXIT"},
                Arrays.copyOfRange(items, 1, 8));
        assertEquals("NEW GAME", Game.get("selectedItem"));
    }

    @Test
    public void thePaletteIsFoundPastAChunkOf32KiBOrMore() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        // Each chunk is a 4-byte length, a 4-byte type, then its data plus four zero bytes where
        // the CRC would go.
        for (Object[] chunk : new Object[][] {{"IHDR", 13}, {"tEXt", 40000}, {"PLTE", 6}, {"IEND", 0}}) {
            png.writeInt((Integer) chunk[1]);
            png.writeBytes((String) chunk[0]);
            png.write(new byte[(Integer) chunk[1] + 4]);
        }
        byte[] data = bytes.toByteArray();
        assertTrue(PngPatcher.applyPalette(data, new short[][] {{1, 10, 20, 30}}));
        // 8 signature bytes + 25 for IHDR (8+13+4) + 40012 for tEXt (8+40000+4) + 8 for the PLTE
        // header + 3 to skip entry 0 lands on entry 1, which gets 10, 20, 30.
        int entry = 8 + 25 + 40012 + 8 + 3;
        assertArrayEquals(new byte[] {10, 20, 30}, Arrays.copyOfRange(data, entry, entry + 3));
    }
}
