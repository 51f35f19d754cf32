package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One music track (a resource played through javax.microedition.media). A track that cannot be
 * opened or played is logged and stays silent; no method throws.
 */
public class MusicPlayer {
    /** Resource path of the current track. */
    public String path;
    private Player player;

    public MusicPlayer(String path, String mime, boolean loop) {
        load(path, mime, loop);
    }

    /** Closes the current track and opens the one at path, looping forever when loop is set. */
    public void load(String path, String mime, boolean loop) {
        close();
        this.path = path;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
            player.realize();
            if (loop) {
                player.setLoopCount(-1);
            }
        } catch (Exception e) {
            Collision.report(e);
            player = null;
        }
    }

    /** level 0..100. */
    public void setVolume(int level) {
        if (player != null) {
            try {
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null) {
                    volume.setLevel(level);
                }
            } catch (Exception e) {
                Collision.report(e);
            }
        }
    }

    /** Starts the track, or lets it play on when it is already playing. */
    public void play() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
                Collision.report(e);
            }
        }
    }

    public void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
