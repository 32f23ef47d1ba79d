/*
 * Drives NetRequest against a score server run as a separate process, checking each reply's status
 * and body and how unconfirmed play statistics stay in the hmgamevalues record. send puts a body
 * into a ByteArrayOutputStream, builds a NetRequest with a request type and calls run on the
 * calling thread, so status and responseStream are set when it returns. scores builds the body of
 * a score request by invoking the canvas's private writeRequest, with GameMIDlet.userName and the
 * score field set for that call. The server keeps state between calls, so the steps below depend
 * on their order.
 */
package app.font;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

import app.playw.hangman2.GameMIDlet;

public class NetRequestTest {

    @Test
    public void repliesAreReadByLengthAndStatusAndUnconfirmedStatsAreKept() throws Exception {
        Game.start();
        Process server = Game.startScoreServer();
        try {
            // A type 2 request with "A!" gets status 2, while "abc" is accepted; the next type 3
            // query then returns the stored code as "ABC".
            assertEquals("a new device is asked for a code", 0, send(3, "").status);
            assertEquals(2, send(2, "A!").status);
            assertEquals(0, send(2, "abc").status);
            NetRequest known = send(3, "");
            assertEquals(3, known.status);
            assertEquals("the body is the length less the status byte", "ABC", GameMIDlet.readString(known.responseStream));
            // Reading -1 right after the string shows the reply holds nothing past its declared
            // length.
            assertEquals(-1, known.responseStream.read());
            assertEquals(4, send(3, "").status);
            // With a different clientInfo the same code is answered with status 5.
            GameMIDlet.clientInfo = "another phone";
            assertEquals(5, send(2, "ABC").status);

            // The 5000 passed here is read back as 5 from the record below.
            NetRequest.recordStats(5000L, 1, 0, 0);
            assertEquals("scores from a device without a code are refused", 7, send(0, scores(2, "X", 0)).status);
            // The record starts with a flag byte and a second byte, which is skipped, then a long.
            DataInputStream stats = GameMIDlet.loadRecord("hmgamevalues");
            assertEquals("marked as not arrived", 1, stats.readByte());
            stats.readByte();
            assertEquals("kept until the server confirms", 5L, stats.readLong());

            GameMIDlet.clientInfo = "phone of Jose";
            assertEquals(0, send(2, "JOSE").status);
            DataInputStream table = new DataInputStream(send(0, scores(1, "JOS\u00C9", 50)).responseStream);
            // Skips five bytes, a string and three more bytes to reach the first row's int score.
            table.skip(5);
            GameMIDlet.readString(table);
            table.skip(3);
            assertEquals("a name with an accent leaves the score in its place", 50, table.readInt());
        } finally {
            server.destroy();
            server.waitFor();
        }
        NetRequest failed = send(3, "");
        assertEquals(6, failed.status);
        assertEquals(-5, (byte) failed.responseStream.read());
    }

    /** Registers another device under the code and submits its score, through NetRequest. */
    static void seed(String name, String code, int score) throws Exception {
        // clientInfo is restored in finally, so the caller's later requests come from its own
        // device even when an assertion fails.
        String info = GameMIDlet.clientInfo;
        GameMIDlet.clientInfo = "phone of " + name;
        try {
            assertEquals(0, send(2, code).status);
            assertEquals(0, send(0, scores(1, name, score)).status);
        } finally {
            GameMIDlet.clientInfo = info;
        }
    }

    static NetRequest send(int type, String body) throws Exception {
        return send(type, body.getBytes());
    }

    static NetRequest send(int type, byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is in the stream before NetRequest is built, and the request is handed that
        // stream.
        out.write(body);
        NetRequest request = new NetRequest(type, out);
        request.run();
        return request;
    }

    /** A score request for the name and score, written by the canvas's own writeRequest. */
    static byte[] scores(int command, String name, int score) throws Exception {
        String user = GameMIDlet.userName;
        GameMIDlet.userName = name;
        Game.set("score", score);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // writeRequest can't be reached from here, so it is found with getDeclaredMethod and
            // opened with setAccessible.
            Method write = HangmanCanvas.class.getDeclaredMethod("writeRequest", byte.class, DataOutputStream.class);
            write.setAccessible(true);
            write.invoke(Game.canvas, (byte) command, new DataOutputStream(bytes));
            return bytes.toByteArray();
        } finally {
            GameMIDlet.userName = user;
        }
    }
}
