package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: one MMAPI player per track of "/music.pak", made while that pak is open.
 */
public final class ScreenTransition {

    /**
     * Seven fixed slots. A track index outside 0..6 throws inside the try blocks below, so it is
     * printed, not thrown.
     */
    private static Player[] players = new Player[7];

    private ScreenTransition() {
    }

    /** Makes the player of track i from the open pak, playing it loopCount times (-1 for ever). */
    public static void configure(int i, int loopCount) {
        try {
            // pakEntry reads the pak that is open now, so this must run between Utils.loadPak and
            // unloadPak. With no pak open, the failure is printed and the slot keeps its old
            // player.
            players[i] = Manager.createPlayer(new ByteArrayInputStream(Utils.pakEntry(i)), "audio/midi");
            players[i].realize();
            players[i].prefetch();
            // setLoopCount throws on a started player, so the count is set here, before any start.
            players[i].setLoopCount(loopCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets the volume of every track, 0 to 100. */
    public static void setDuration(int volume) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // A player that offers no VolumeControl is skipped and keeps its level.
                VolumeControl control = (VolumeControl) players[i].getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(volume);
                }
            }
        }
    }

    /** True while a track is playing. */
    public static boolean isFinished() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() == Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    public static void start(int i) {
        try {
            if (players[i] != null) {
                players[i].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops every track. */
    public static void clear() {
        for (int i = 0; i < players.length; i++) {
            // Each player has its own try, so one failing stop does not keep the later tracks
            // playing.
            try {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops every track and winds it back to its start. */
    public static void reset() {
        // Stopping comes first so every track ends up both stopped and at its start. A failing
        // setMediaTime leaves only that track where it stopped.
        clear();
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].setMediaTime(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
