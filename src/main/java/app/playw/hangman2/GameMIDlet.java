package app.playw.hangman2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.font.HangmanCanvas;

/**
 * The MIDlet: shows the game canvas, runs its game loop on a thread of its own and ends when the
 * loop stops with running cleared. It also keeps the settings record and the .jad settings.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    /** File suffixes of the five languages, in the order of the language menu. */
    public static final String[] languageSuffixes = {"en", "fr", "de", "it", "es"};
    /** The chosen language, -1 until one is chosen. */
    public static int languageIndex = -1;

    public static String activationCode = "";
    public static String enteredCode = "";
    public static String userName;
    public static String serverUrl;
    public static String purchaseUrl;
    public static String orderData;
    public static String clientId;
    public static String clientKey;
    public static String clientInfo;
    public static long sessionId;
    public static String version;
    public static boolean hasNetwork;
    public static boolean onlineScoresEnabled;
    public static boolean shopEnabled;

    /** Cleared when the player leaves the game; the MIDlet then ends once the loop stops. */
    public boolean running = true;

    private HangmanCanvas canvas;

    protected void startApp() {
        // startApp runs again when the app resumes, and returning here keeps a second canvas and
        // game loop from starting.
        if (canvas != null) {
            return;
        }
        version = getAppProperty("MIDlet-Version");
        serverUrl = getAppProperty("Server-URL");
        purchaseUrl = getAppProperty("Purchase-URL");
        orderData = getAppProperty("Order-Data");
        clientId = property("Client-Id");
        clientKey = property("Client-Key");
        userName = property("User-Name");
        clientInfo = property("microedition.platform");
        sessionId = System.currentTimeMillis();
        // All network use depends on a Server-URL in the .jad.
        hasNetwork = serverUrl != null;
        // Only the exact text "true" turns a feature on.
        onlineScoresEnabled = hasNetwork && "true".equals(getAppProperty("Online-Scores"));
        shopEnabled = purchaseUrl != null && orderData != null && "true".equals(getAppProperty("Shop"));
        loadSettings();
        canvas = new HangmanCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    /**
     * The .jad value is used first, then the system property, and "" when neither is set, so
     * callers never get null.
     */
    private String property(String name) {
        String value = getAppProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value == null ? "" : value;
    }

    public void run() {
        canvas.gameLoop();
        // When gameLoop returns while running is still set, only this thread ends and the MIDlet
        // stays.
        if (!running) {
            notifyDestroyed();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    private static void loadSettings() {
        // When there is no record, languageIndex stays -1 and activationCode stays "".
        DataInputStream in = loadRecord("hangman2settings");
        if (in != null) {
            try {
                // The fields are read in the order saveSettings writes them: the language byte,
                // then the encoded code.
                languageIndex = in.readByte();
                activationCode = readString(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Keeps the chosen language and the activation code in the settings record. */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // A languageIndex of -1 is stored as the byte 0xFF, and readByte reads it back as -1.
            out.writeByte(languageIndex);
            out.write(encodeString(activationCode));
            saveRecord("hangman2settings", stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Called once languageIndex holds a newly chosen language. */
    public static void loadLanguageData() {
        saveSettings();
    }

    /** Opens the first record of a record store, or returns null when there is none. */
    public static DataInputStream loadRecord(String name) {
        try {
            // With false the store is not created, so a missing store throws here and the method
            // returns null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                if (store.getNumRecords() == 0) {
                    return null;
                }
                // Record IDs start at 1. getRecord returns a copy, so the stream stays readable
                // after the store is closed.
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the bytes as the first record of a record store, creating it when needed. */
    public static void saveRecord(String name, ByteArrayOutputStream stream) {
        byte[] data = stream.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // Record 1 is the first record added to the fresh store, and later saves overwrite
                // it.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failed save is only printed, and the earlier record stays as it was.
            e.printStackTrace();
        }
    }

    /** A string as its length in one byte, then its bytes. */
    public static byte[] encodeString(String text) {
        // getBytes uses the platform's default encoding, and readString decodes with the same one.
        byte[] bytes = text.getBytes();
        byte[] encoded = new byte[bytes.length + 1];
        // The length byte is read back unsigned by readString, so texts of up to 255 bytes
        // round-trip.
        encoded[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, encoded, 1, bytes.length);
        return encoded;
    }

    /** Reads a string written by encodeString. */
    public static String readString(InputStream in) throws IOException {
        byte[] bytes = new byte[in.read()];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes);
    }

    /** The request as sent: the plain framed bytes. */
    public static byte[] encodeRequest(byte[] request) {
        return request;
    }

    /** The response as read: the plain bytes. */
    public static byte[] decodeResponse(byte[] response) {
        return response;
    }
}
