import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Only one Player exists at a time. A play request takes effect only when playPending runs.
 */
public final class MusicPlayer {
    private static Player player; // currently loaded player object
    private static String[] trackPaths = {
        "/audio/COLOR_CONECTADO.mid", "/audio/CUBO_COMPLETADO.mid", "/audio/INTRO.mid"
    }; // Paths of the midi files for each audio track.
    public static byte[][] trackData; // Raw MIDI data of each track.
    public static int
            trackCount; // Number of tracks.
    private static boolean pendingPlay;
    private static int pendingTrack;
    private static int currentTrack;
    public static boolean loop;

    public static void init() {
        pendingPlay = false;
        trackCount = trackPaths.length;
        loadTracks();
    }

    /**
     * Each resource is copied into memory in 40-byte chunks, so a new Player can later be built
     * from trackData without reopening the resource. A missing or unreadable resource ends its
     * own track with what was read; any other exception ends loading for all remaining tracks.
     */
    private static void loadTracks() {
        trackData = new byte[trackCount][];
        try {
            for (int i = 0; i < trackCount; i++) {
                InputStream in =
                        cubeMidlet.myMIDlet.getClass().getResourceAsStream(trackPaths[i]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buff = new byte[40];
                int read = 0;
                for (; ; ) {
                    Thread.yield();
                    for (int bi = 0; bi < 40; bi++) buff[bi] = 0;
                    try {
                        read = in.read(buff, 0, 40);
                    } catch (Exception e) {
                        read = -1;
                    }
                    if (read == -1) {
                        break;
                    }
                    out.write(buff, 0, read);
                }
                try {
                    in.close();
                } catch (Exception e) {
                }
                trackData[i] = out.toByteArray();
            }
        } catch (Exception e) {
        }
    }

    public static void playPending() {
        if (pendingPlay) {
            pendingPlay = false;
            startTrack(pendingTrack);
        }
    }

    /**
     * Exceptions are swallowed. Callers test player for null afterwards. The single yield does not
     * wait for realize to finish.
     */
    private static void createPlayer(int i) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(trackData[i]);
            player = Manager.createPlayer(bais, "audio/midi");
            player.realize();

            if (player.getState() != Player.REALIZED) {
                Thread.yield();
            }
            bais.close();
        } catch (Exception e) {
        }
    }

    public static void play(int track) {
        playTrack(track, false);
    }

    /**
     * A track of -1 vibrates instead of queuing music. Otherwise only the last request before
     * playPending is kept.
     */
    public static void playTrack(int track, boolean loop_) {
        if (track != -1) {
            pendingPlay = true;
            pendingTrack = track; // started by the next playPending()
            loop = loop_;
        } else vibrate(track);
    }

    private static void vibrate(int track) {
        // Vibrates for 700 ms unless vibrationOption is 1.
        if (GameCanvas.vibrationOption != 1 && track == -1) {
            Display.getDisplay(cubeMidlet.myMIDlet).vibrate(700);
        }
    }

    private static void startTrack(int track) {
        // When soundOption is 1, or the index is out of range, the request is dropped.
        if ((GameCanvas.soundOption != 1) && (track >= 0 && track < trackCount)) {
            // While track 2 is loaded, all requests are ignored until release resets currentTrack
            // to -2.
            if (currentTrack == 2)
                if (player != null) return; // don't restart track 2 while it is loaded
            try {
                if (player != null) {
                    release();
                }
                createPlayer(track);
                if (player != null) {
                    // Track 2 always loops. The loop flag is cleared here, so it applies to one
                    // start only.
                    if (track == 2 || loop) {
                        loop = false;
                        player.setLoopCount(-1); // loop forever
                    }
                    if (player.getState() != Player.PREFETCHED) {
                        player.prefetch();
                    }
                    player.start();
                    currentTrack = track;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Steps the player down from STARTED to PREFETCHED, REALIZED and CLOSED. Each step checks the
     * state first, so this works from any state. player is always nulled in finally, even after an
     * exception.
     */
    public static void release() {
        currentTrack = -2;
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                    if (player.getState() != Player.PREFETCHED) {
                        Thread.yield();
                    }
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                    if (player.getState() != Player.REALIZED) {
                        Thread.yield();
                    }
                }
                if (player.getState() == Player.REALIZED
                        || player.getState() == Player.UNREALIZED) {
                    player.close();
                    if (player.getState() != Player.CLOSED) {
                        Thread.yield();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (player != null) player = null;
        }
    }
}
