package app.font;

import javax.microedition.lcdui.Graphics;

/**
 * A modal box drawn over the canvas while it is the canvas's messageBox. Each call blocks the
 * calling thread (the game loop) until the box is answered, so it reads the keys itself.
 */
public final class MessageBox {

    private final String text;
    private final String title;
    private final BitmapFont font;

    private MessageBox(String text, String title, BitmapFont font) {
        this.text = text;
        this.title = title;
        this.font = font;
    }

    /**
     * Shows text until it is answered. Type 1 asks yes (fire or left soft key, 1) or no (right
     * soft key, 2); type 0 only informs and returns 1 on any of those keys.
     */
    public static int show(String text, String title, int type, HangmanCanvas canvas, BitmapFont font) {
        // The box is registered and painted before the loop, so it is on screen while the loop
        // waits for keys.
        MessageBox box = open(new MessageBox(text, title, font), canvas);
        int answer = 0;
        // An answer of 0 means not yet answered, and keys are polled every 60 ms.
        while (answer == 0) {
            pause();
            if (confirmed()) {
                answer = 1;
            } else if (HangmanCanvas.keysPressed[6] > 0) {
                // In type 0 the right soft key answers 1 too, just like the confirm keys.
                answer = type == 1 ? 2 : 1;
            }
        }
        close(box, canvas);
        return answer;
    }

    /** Shows text until the thread has ended. */
    public static void showProgress(String text, String title, HangmanCanvas canvas, Thread thread, BitmapFont font) {
        MessageBox box = open(new MessageBox(text, title, font), canvas);
        // No key ends this box, only the end of the thread.
        while (thread.isAlive()) {
            pause();
        }
        close(box, canvas);
    }

    /**
     * Lets the player type up to maxLength characters with multi-tap, starting from text. Fire or
     * the left soft key accepts once there are at least minLength; the right soft key deletes the
     * last character, or gives up with "" when there is none.
     */
    public static String editText(String title, String text, HangmanCanvas canvas, int minLength, int maxLength, BitmapFont font) {
        // The canvas's input settings are shared state, so they are kept here and restored when
        // the box closes.
        int oldSize = HangmanCanvas.maxInputLength;
        boolean oldMode = HangmanCanvas.textEntry;
        StringBuffer buffer = HangmanCanvas.inputBuffer;
        buffer.setLength(0);
        buffer.append(text);
        HangmanCanvas.maxInputLength = maxLength;
        HangmanCanvas.textEntry = true;
        // A null text makes draw show the input buffer as the body.
        MessageBox box = open(new MessageBox(null, title, font), canvas);
        String result = null;
        while (result == null) {
            pause();
            // Confirming below minLength is ignored. With a minLength of 0, an empty entry is
            // accepted as "", the same result as giving up.
            if (confirmed() && buffer.length() >= minLength) {
                result = buffer.toString();
            } else if (HangmanCanvas.keysPressed[6] > 0) {
                if (buffer.length() == 0) {
                    result = "";
                } else {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
            }
            // The box is repainted on every pass so that typed characters show at once.
            canvas.repaint();
        }
        HangmanCanvas.maxInputLength = oldSize;
        HangmanCanvas.textEntry = oldMode;
        // Clearing the shared buffer keeps the typed text from showing up in the next entry.
        buffer.setLength(0);
        close(box, canvas);
        return result;
    }

    private static MessageBox open(MessageBox box, HangmanCanvas canvas) {
        canvas.messageBox = box;
        HangmanCanvas.updateKeyCounts();
        canvas.repaint();
        // serviceRepaints makes the first paint happen before the calling thread starts polling.
        canvas.serviceRepaints();
        return box;
    }

    private static void close(MessageBox box, HangmanCanvas canvas) {
        // The field is cleared only if this box is still the current one, so a box opened over it
        // stays.
        if (canvas.messageBox == box) {
            canvas.messageBox = null;
        }
        // The box covered part of the screen, so the canvas is asked to draw everything again.
        canvas.redrawMenu = true;
        canvas.redrawAll = true;
        canvas.repaint();
    }

    private static void pause() {
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
        }
        HangmanCanvas.updateKeyCounts();
    }

    private static boolean confirmed() {
        return HangmanCanvas.keysPressed[4] > 0 || HangmanCanvas.keysPressed[5] > 0;
    }

    public void draw(Graphics graphics) {
        int width = HangmanCanvas.screenWidth;
        int height = HangmanCanvas.screenHeight;
        int lineHeight = font.lineHeight + font.lineGap;
        // The box is half the screen height and centred. For example, on a 320-pixel screen it is
        // 160 high at y 80.
        int boxHeight = height / 2;
        int boxY = (height - boxHeight) / 2;
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0x550000);
        graphics.fillRect(4, boxY, width - 8, boxHeight);
        graphics.setColor(0xFFCC00);
        graphics.drawRect(5, boxY + 1, width - 11, boxHeight - 3);
        font.drawText(graphics, title, 8, boxY + 4, width - 16, lineHeight, Graphics.HCENTER | Graphics.VCENTER);
        String body = text != null ? text : HangmanCanvas.inputBuffer.toString();
        font.drawText(graphics, body, 8, boxY + 4 + lineHeight, width - 16, boxHeight - 8 - lineHeight, Graphics.HCENTER | Graphics.VCENTER);
    }
}
