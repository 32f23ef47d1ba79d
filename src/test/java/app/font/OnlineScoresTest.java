/*
 * Plays through the menus against a live score server. Eleven rivals are seeded with scores from
 * 100 to 1100, the player registers a code and submits, and the test checks the ranked table, the
 * stored code and the statistics record. It then scrolls the table and views it again using the
 * kept code.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import app.playw.hangman2.GameMIDlet;

public class OnlineScoresTest {

    @Test
    public void registrationKeepsTheCodeAndSubmitAndViewShowTheRankedTable() throws Exception {
        Game.startToMainMenu(0);
        Process server = Game.startScoreServer();
        try {
            // Rival i scores 100 * i, so RIVAL11 at 1100 heads the table and the player ends up in
            // place 12.
            for (int i = 1; i <= 11; i++) {
                NetRequestTest.seed("RIVAL" + i, "R" + i + "X", 100 * i);
            }
            // These statistics are sent with the submit. Afterwards the record reads flag 0, count
            // 12 and time 0.
            NetRequest.recordStats(60000L, 3, 1, 0);
            Game.choose("ONLINE SCORES");
            Game.waitForPhase(2, 13);
            Game.choose("SUBMIT SCORE");
            // The code typed with keys 2, 3 and 4 is kept as "ADG", both in memory and in
            // hangman2settings after one leading byte.
            Game.register("234");
            Game.waitForPhase(2, 11);
            assertEquals("ADG", GameMIDlet.activationCode);
            DataInputStream settings = GameMIDlet.loadRecord("hangman2settings");
            settings.readByte();
            assertEquals("ADG", GameMIDlet.readString(settings));

            HangmanCanvas.AnimatorInfo[] rows = Game.get("scoreRows");
            // The table holds five leading rows plus the player's row, which keeps its real place
            // of 12.
            assertEquals(6, rows.length);
            assertEquals("RIVAL11", rows[0].label);
            assertEquals(1100, rows[0].value);
            assertEquals("the player's row comes last with its place", 12, rows[5].index);
            assertEquals("PLAYER", rows[5].label);
            assertEquals(6, HangmanCanvas.playerRow);
            DataInputStream stats = GameMIDlet.loadRecord("hmgamevalues");
            assertEquals("sent", 0, stats.readByte());
            assertEquals("confirmed once more", 12, stats.readByte());
            assertEquals("reset after the confirmation", 0L, stats.readLong());

            assertTrue(Game.<Boolean>get("scrollable"));
            Game.press(Game.DOWN);
            assertTrue("the table scrolls", (Integer) Game.get("rowOffset") > 0);
            Game.press(Game.FIRE);
            Game.waitForPhase(2, 3);

            Game.choose("ONLINE SCORES");
            Game.waitForPhase(2, 13);
            Game.choose("VIEW SCORES");
            Game.waitForPhase(2, 11);
            // The second visit reaches the table without any register call.
            assertEquals("the kept code needs no new registration", 6, Game.<HangmanCanvas.AnimatorInfo[]>get("scoreRows").length);
        } finally {
            server.destroy();
        }
    }
}
