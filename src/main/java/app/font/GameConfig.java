package app.font;

public final class GameConfig {

    public static KeyCodeMap keyCodeMap = new DefaultKeyCodeMap();
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Maps a key code to the game's key symbol through the current keyCodeMap, which can be
     * swapped at run time.
     */
    public static char mapKeyCode(int keyCode) {
        return keyCodeMap.mapKeyCode(keyCode);
    }

}
