/*
 * Plays sounds loaded from ResourceStore through pre-realized MMAPI Players, with at most one
 * playing at a time. load assigns slots 0 to 11 in call order, and play stops whatever is current
 * before starting the requested slot. A request with loop set gives way to a sound still playing
 * in a higher slot. All player state is static and shared, and the constructor resets it, so
 * getInstance must run before load.
 */
package app.font;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

    private static SoundManager instance;

    /**
     * play does nothing while this is false; volume is reapplied through VolumeControl each time a
     * sound starts.
     */
    public boolean enabled = true;
    public static int volume = 100;

    /**
     * Type 2 marks a slot holding a realized Player; 0 marks an empty slot. loadedCount is the
     * last slot handed out, starting at -1, and currentIndex is the playing slot or -1.
     */
    private static Player[] players;
    private static int[] playerTypes;
    private static int loadedCount;
    private static int currentIndex = -1;

    private SoundManager() {
        players = new Player[12];
        playerTypes = new int[12];
        loadedCount = -1;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final void play(int soundId, boolean loop) {
        if (soundId >= 12 || soundId == -1) {
            return;
        }
        if (!this.enabled) {
            return;
        }

        // For example, with slot 5 playing, play(3, true) is ignored, while play(7, true) stops
        // slot 5 and starts slot 7; a sound that has already finished no longer blocks.
        if (loop) {
            updateCurrent();
            if (currentIndex > soundId) {
                return;
            }
        }

        stopPlayer(currentIndex);

        switch (playerTypes[soundId]) {
            case 2:
                boolean played = false;
                int attempts = 0;
                VolumeControl volumeControl = (VolumeControl) ((Controllable) players[soundId]).getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(volume);
                }
                // Retries start up to 5 times when MediaException is thrown, then gives up
                // silently.
                while (!played && attempts < 5) {
                    try {
                        // A sound stopped midway by another one starts again from its beginning.
                        players[soundId].setMediaTime(0);
                        players[soundId].start();
                        currentIndex = soundId;
                        played = true;
                    } catch (MediaException e) {
                        e.printStackTrace();
                        attempts++;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Clears currentIndex even when the slot is empty or not started.
     */
    private static void stopPlayer(int index) {
        if (index >= 12 || index == -1) {
            return;
        }
        switch (playerTypes[index]) {
            case 2:
                boolean stopped = false;
                while (!stopped) {
                    try {
                        players[index].stop();
                        stopped = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        currentIndex = -1;
    }

    public static int load(String name) {
        // The slot counter advances before any check, so a null name or a failed load still uses
        // up a slot; if the third call fails, slot 2 stays empty and the next success gets slot 3.
        loadedCount++;
        if (name == null) {
            return -1;
        }
        if (loadedCount >= 12) {
            return -1;
        }

        String extension = name.substring(name.lastIndexOf('.')).toLowerCase();
        byte[] data;
        if ((extension.equals(".wav") || extension.equals(".amr") || extension.equals(".mid")) && (data = ResourceStore.getInstance().loadBytes(name)) != null) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                String contentType = "";
                if (extension.equals(".mid")) {
                    contentType = "audio/midi";
                } else {
                    // For example, ".wav" gives "audio/wav" and ".amr" gives "audio/amr".
                    contentType = "audio/" + extension.substring(1);
                }
                Player player = Manager.createPlayer(in, contentType);
                // Realizing at load time leaves play with only setMediaTime and start to do.
                player.realize();
                players[loadedCount] = player;
                playerTypes[loadedCount] = 2;
                return loadedCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * A player that has finished is no longer STARTED, so its slot stops counting as current.
     */
    private static int updateCurrent() {
        if (currentIndex != -1) {
            switch (playerTypes[currentIndex]) {
                case 2:
                    if (players[currentIndex].getState() != Player.STARTED) {
                        currentIndex = -1;
                    }
                    break;
                default:
                    break;
            }
        }

        return currentIndex;
    }

    /**
     * Covers every slot handed out, including empty ones, which stopPlayer skips.
     */
    public final void stopAll() {
        for (int i = 0; i <= loadedCount; i++) {
            stopPlayer(i);
        }
    }
}
