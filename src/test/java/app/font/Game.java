package app.font;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.playw.hangman2.GameMIDlet;

/**
 * Starts the game in MicroEmulator's headless host, as its .jad starts it, and drives it with key
 * events. Each test class runs in a JVM of its own, so every class starts a fresh game with empty
 * record stores.
 */
final class Game {

    /**
     * These are the key codes passed to keyPressed for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static HangmanCanvas canvas;
    static GameMIDlet midlet;

    /** Starts the MIDlet and waits for its canvas. */
    static HangmanCanvas start() {
        // The system class loader puts the MIDlet in the test's own classes, so the static
        // HangmanCanvas fields read by the tests are the live ones.
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
                GameMIDlet.class.getName(), "--propertiesjad", "target/hangman2.jad"});
        // The canvas is set on another thread, so it may not be there yet when Headless.main
        // returns.
        waitFor("the canvas", () -> display() != null && display().getCurrent() instanceof HangmanCanvas);
        canvas = (HangmanCanvas) display().getCurrent();
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        return canvas;
    }

    /** Starts the game and takes it through the first-start prompts to the main menu. */
    static HangmanCanvas startToMainMenu(int language) {
        start();
        waitForPhase(2, 0);
        // Each DOWN moves one row in the language menu, so language is an index into
        // languageSuffixes.
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForPhase(2, 1);
        press(SOFT_RIGHT);
        waitForPhase(2, 2);
        press(FIRE);
        waitForPhase(2, 3);
        return canvas;
    }

    /** The label of the current language with that index. */
    static String label(int index) {
        return Game.<String[]>get("labels")[index];
    }

    /** Moves the menu selection to the item and selects it with fire. */
    static void choose(String item) {
        String[] items = get("menuItems");
        int row = java.util.Arrays.asList(items).indexOf(item);
        // Index 0 is never treated as an item, so a match there fails as well.
        if (row < 1) {
            throw new AssertionError(item + " is not in the menu " + java.util.Arrays.asList(items));
        }
        // After at most 25 presses the loop gives up, so a selection that never reaches the item
        // still ends in the fire press.
        for (int i = 0; i < 25 && !item.equals(get("selectedItem")); i++) {
            press(row > (Integer) get("selectedRow") ? DOWN : UP);
        }
        press(FIRE);
    }

    /** From the main menu, NEW GAME and then the game mode. */
    static void chooseMode(String mode) {
        choose(label(6));
        waitForPhase(2, 7);
        choose(mode);
    }

    /** Waits for the letter entry of a word, passing the girl's speech with the left soft key. */
    static void waitForPlay() {
        waitFor("the letter entry", () -> {
            if (HangmanCanvas.screenState == 4 && (HangmanCanvas.phase == 23 || HangmanCanvas.phase == 24)) {
                press(SOFT_LEFT);
            }
            return HangmanCanvas.screenState == 4 && HangmanCanvas.phase == 29;
        });
        // This gives the canvas time to take in the phase change before keys arrive.
        sleep(150);
    }

    /** Types the letter with multi-tap on its digit key and confirms it. */
    static void guess(char letter) {
        char[][] table = HangmanCanvas.charTable;
        for (int digit = 0; digit < table.length; digit++) {
            int at = new String(table[digit]).indexOf(letter);
            if (at >= 0) {
                // The letter at position at on its key needs at + 1 presses. For example, position
                // 2 needs three.
                for (int i = 0; i <= at; i++) {
                    press('0' + digit);
                }
                press(FIRE);
                return;
            }
        }
        throw new AssertionError("no key types " + letter);
    }

    /** A letter that is neither in the answer nor guessed yet. */
    static char missingLetter() {
        String answer = get("answer");
        // The loop stops before 'A', so 'A' is never returned.
        for (char letter = 'Z'; letter > 'A'; letter--) {
            if (answer.indexOf(letter) < 0 && new String(Game.<char[]>get("wrongLetters")).indexOf(letter) < 0) {
                return letter;
            }
        }
        throw new AssertionError(answer);
    }

    /** Guesses every letter of the answer still hidden. */
    static void solve() {
        String answer = get("answer");
        for (int i = 0; i < answer.length(); i++) {
            // The positions are read again on each pass, so repeats already shown by an earlier
            // guess are skipped.
            if (Game.<int[][]>get("letterPositions")[i][2] == 0) {
                waitForPlay();
                guess(answer.charAt(i));
            }
        }
    }

    /** Starts the stand-in score server, as the README starts it, and points the game at it. */
    static Process startScoreServer() throws java.io.IOException {
        int port;
        // Binding port 0 picks a free port, which is then released for the server to take.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("python3", "stubs/score_server.py", String.valueOf(port)).redirectErrorStream(true).start();
        // This blocks until the server prints its first line, so the game is not pointed at it
        // before then.
        new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();
        // This overrides the Server-URL that startApp read from the .jad.
        GameMIDlet.serverUrl = "http://localhost:" + port + "/scores";
        return server;
    }

    /** Waits for a message box whose text (or title, for the code entry) is the given one. */
    static void waitForBox(String text) {
        waitFor("the box " + text, () -> {
            Object box = canvas.messageBox;
            // The code entry box has a null text, so it is matched by its title.
            return box != null && (text.equals(get(MessageBox.class, box, "text")) || text.equals(get(MessageBox.class, box, "title")));
        });
        sleep(150);
    }

    /** Answers the register question with yes and enters the code on the digit keys. */
    static void register(String digits) {
        String[] texts = get("extraLabels");
        waitForBox(texts[2]);
        press(FIRE);
        waitForBox(texts[5]);
        for (char digit : digits.toCharArray()) {
            press(digit);
            // The pause lets multi-tap take each digit before the next press, so a repeated digit
            // is not read as a second tap.
            sleep(1000);
        }
        press(FIRE);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A key pressed and released, then time for the game to take it in. */
    static void press(int key) {
        DisplayAccess display = display();
        // The key is held for 100 ms and then given 300 ms after release, which every test step
        // relies on.
        display.keyPressed(key);
        sleep(100);
        display.keyReleased(key);
        sleep(300);
    }

    static void waitForPhase(int state, int phase) {
        waitFor("state " + state + " phase " + phase,
                () -> HangmanCanvas.screenState == state && HangmanCanvas.phase == phase && canvas().messageBox == null);
        sleep(150);
    }

    private static HangmanCanvas canvas() {
        // Before start has stored canvas, the current displayable is used instead.
        return canvas != null ? canvas : (HangmanCanvas) display().getCurrent();
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // After 20 seconds the wait fails, and the error gives the state and phase reached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + HangmanCanvas.screenState
                        + ", phase " + HangmanCanvas.phase + ")");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so that lambdas and tests need not declare it.
            throw new RuntimeException(e);
        }
    }

    /** Reads a field of the canvas (or of the class, for a static one). */
    static <T> T get(String name) {
        // For a static field the instance is ignored, so this works even while canvas is still
        // null.
        return get(HangmanCanvas.class, canvas, name);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Class<?> type, Object of, String name) {
        try {
            // getDeclaredField finds only fields declared on that class, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = HangmanCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Game() {
    }
}
