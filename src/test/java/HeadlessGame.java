import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once, headless, and pauses it so that its tick thread stops: each test
 * then drives the game screen's key handlers and paints its frames itself.
 */
public abstract class HeadlessGame {

    static AppDisplay midlet;
    GameScreen screen;
    SpriteAnimator player;

    @Before
    public void startGame() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "AppDisplay" });
            midlet = (AppDisplay) MIDletBridge.getCurrentMIDlet();
            midlet.pauseApp();
            Thread.sleep(300);
            AppDisplay.gameScreen.serviceRepaints();
        }
        screen = AppDisplay.gameScreen;
        player = screen.player;
        player.initialize();
        GameScreen.upPressed = false;
        GameScreen.downPressed = false;
        GameScreen.leftPressed = false;
        GameScreen.rightPressed = false;
        GameScreen.actionPending = false;
    }

    /** Paints one frame of the game screen and returns its pixels. */
    int[] frame() {
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        screen.paint(image.getGraphics());
        int[] pixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        image.getRGB(pixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        return pixels;
    }

    /** Whether colour shows in rows from (inclusive) to to (exclusive) of pixels. */
    static boolean shows(int[] pixels, int colour, int from, int to) {
        for (int i = Math.max(0, from) * GameCanvas.screenWidth; i < Math.min(to, GameCanvas.screenHeight) * GameCanvas.screenWidth; ++i) {
            if ((pixels[i] & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(int[] pixels, int colour) {
        return shows(pixels, colour, 0, GameCanvas.screenHeight);
    }

    /** Paints frames until the player is idle again; fails if it never is. */
    void playUntilIdle() {
        for (int i = 0; i < 100 && player.state != 0; ++i) {
            frame();
        }
        org.junit.Assert.assertEquals("the action never ended", 0, player.state);
    }
}
