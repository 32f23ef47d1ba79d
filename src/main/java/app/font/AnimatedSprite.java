package app.font;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one image, and timed animations over them, read from .ajo and .aej bytes.
 * Both start with the frame table: a frame count byte, then x, y, width and height as shorts for
 * each frame. The animation table follows: a count byte, then per animation a step count byte and
 * per step a frame byte, in .ajo files followed by the step's duration in ms as a short. In .aej
 * files every step lasts the time given to the constructor. The image (a PNG) is the rest.
 */
public final class AnimatedSprite {

    /**
     * Each row holds x, y, width and height, in that order, as read.
     */
    private short[][] frames;
    /**
     * steps[animation][step] is the index of the frame shown at that step.
     */
    private byte[][] steps;
    /**
     * This runs parallel to steps and holds each step's duration in ms.
     */
    private int[][] stepTimes;
    private Image image;
    private int transform = Sprite.TRANS_NONE;

    /** Reads an .ajo sprite, whose animation steps carry their own durations. */
    public AnimatedSprite(byte[] data) {
        // A negative stepTime makes read take each duration from the data.
        read(data, -1);
    }

    /**
     * Reads an .aej sprite, whose steps all last stepTime ms. frameCount[0] receives the number of
     * frames, and mirrored draws every frame mirrored left to right.
     */
    public AnimatedSprite(byte[] data, int[] frameCount, boolean mirrored, int stepTime) {
        read(data, stepTime);
        // frameCount is an out parameter, and only its first element is written.
        frameCount[0] = frames.length;
        if (mirrored) {
            transform = Sprite.TRANS_MIRROR;
        }
    }

    private void read(byte[] data, int stepTime) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            frames = new short[in.readUnsignedByte()][4];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 4; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            steps = new byte[in.readUnsignedByte()][];
            stepTimes = new int[steps.length][];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = new byte[in.readUnsignedByte()];
                stepTimes[i] = new int[steps[i].length];
                for (int j = 0; j < steps[i].length; j++) {
                    steps[i][j] = in.readByte();
                    // With a stepTime of zero or more, no duration short is read, so .ajo data
                    // must not come through this path.
                    stepTimes[i][j] = stepTime < 0 ? in.readUnsignedShort() : stepTime;
                }
            }
            // The bytes used so far by the tables give where the PNG starts, and the PNG runs to
            // the end of data.
            int offset = data.length - in.available();
            image = Image.createImage(data, offset, data.length - offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int frameWidth(int frame) {
        return frames[frame][2];
    }

    public int frameHeight(int frame) {
        return frames[frame][3];
    }

    /** The height of the tallest frame the animation shows. */
    public int getAnimationHeight(int animation) {
        int height = 0;
        for (int i = 0; i < steps[animation].length; i++) {
            height = Math.max(height, frameHeight(steps[animation][i]));
        }
        return height;
    }

    /** Draws a frame with its top-left corner at x, y. */
    public void drawFrame(Graphics graphics, int frame, int x, int y, byte trans) {
        drawFrame(graphics, frame, x, y, trans, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFrame(Graphics graphics, int frame, int x, int y, byte trans, int anchor) {
        short[] f = frames[frame];
        // A trans of 0 (TRANS_NONE) means the sprite's own transform, so a mirrored sprite cannot
        // be drawn unmirrored through this call.
        graphics.drawRegion(image, f[0], f[1], f[2], f[3], trans == 0 ? transform : trans, x, y, anchor);
    }

    /**
     * Draws the step of the animation that is due time ms after its start and returns that step's
     * index. A looping animation starts over after its last step; any other draws nothing once it
     * has ended and returns -1.
     */
    public int drawAt(Graphics graphics, int animation, long time, int x, int y, byte trans, boolean loop) {
        int total = 0;
        for (int i = 0; i < stepTimes[animation].length; i++) {
            total += stepTimes[animation][i];
        }
        // A negative time shows the first step.
        if (time < 0) {
            time = 0;
        }
        // For example, with steps of 100 and 200 ms the total is 300, so a looping time of 450
        // becomes 150 and shows step 1.
        if (time >= total) {
            // When the total is 0, returning here also keeps the modulo from dividing by zero.
            if (!loop || total == 0) {
                return -1;
            }
            time %= total;
        }
        int step = 0;
        // Here time is below total, so the loop stops before step runs past the last step.
        while (time >= stepTimes[animation][step]) {
            time -= stepTimes[animation][step];
            step++;
        }
        drawFrame(graphics, steps[animation][step], x, y, trans);
        return step;
    }
}
