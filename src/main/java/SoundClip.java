import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sound clip that ships in the jar, played through javax.microedition.media.
 */
public class SoundClip {

    private String path;
    private String type;

    public SoundClip(String path, String type) {
        this.path = path;
        this.type = type;
    }

    /**
     * Plays the clip from its start, over and over when loop is set. Each call makes its own
     * player, which closes itself when it stops. Without an audio device the game goes on silent.
     */
    public void play(boolean loop) {
        try {
            Player player = Manager.createPlayer(SoundClip.class.getResourceAsStream(path), type);
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            // No audio device: the game goes on silent.
        }
    }
}
