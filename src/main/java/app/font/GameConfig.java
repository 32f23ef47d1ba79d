package app.font;

public final class GameConfig {

    public static KeyCodeMap charSource = new DefaultKeyCodeMap();
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Maps an index to a character through the current charSource, which can be swapped at run
     * time.
     */
    public static char charAt(int index) {
        return charSource.mapKeyCode(index);
    }

}
