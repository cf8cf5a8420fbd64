import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: it shows the game screen and runs its tick while the game is active.
 */
public class AppDisplay extends MIDlet {

    public static GameScreen gameScreen;

    protected void startApp() {
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.start();
    }

    protected void pauseApp() {
        gameScreen.stop();
    }

    protected void destroyApp(boolean unconditional) {
        gameScreen.stop();
    }
}
