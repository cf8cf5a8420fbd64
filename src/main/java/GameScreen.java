import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. It holds the player, runs the game's tick and turns the phone's keys into
 * the player's moves and actions. Its statics are the shared drawing helpers, key flags and effect
 * images that the player reads.
 */
public class GameScreen extends GameCanvas implements Runnable {

    // Direction keys held down.
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;

    // flags[0] == 1: the sound is on.
    public static byte[] flags = { 1 };

    // Set while an action started from a key runs; the player clears it when the action ends.
    public static boolean actionPending;

    // Effect images, loaded right before the action that draws them. The player drops them when
    // an action ends.
    public static Image dizhenImage;
    public static Image[] skillImages;
    public static Image titleImage2;
    public static Image introImageA;
    public static Image introImageB;
    public static Image introImageC;
    public static Image bannerImage;

    // movePlayer direction for each facing (1 down, 2 left, 3 up, 4 right).
    private static final int[] FACING_DIRECTIONS = { 0, 3, 4, 1, 2 };

    // Keypad keys and the actions they start; the fire key starts action 5.
    private static final int[] ACTION_KEYS = { KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_NUM0, KEY_STAR, KEY_POUND, -6 };
    private static final byte[] ACTIONS = { 6, 7, 11, 12, 13, 14, 15, 2 };

    public SpriteAnimator player;
    public SoundClip effectSound;
    AppDisplay midlet;
    private Thread thread;

    public GameScreen(AppDisplay midlet) {
        this.midlet = midlet;
        player = new SpriteAnimator();
        effectSound = new SoundClip("/effect.wav", "audio/x-wav");
    }

    /**
     * Reads big-endian 16-bit values.
     */
    public static short[] decodeShortArray(byte[] data) {
        short[] values = new short[data.length / 2];
        for (int i = 0; i < values.length; ++i) {
            values[i] = (short) ((data[i * 2] << 8) | (data[i * 2 + 1] & 0xFF));
        }
        return values;
    }

    /**
     * Fills a w x h ellipse of colour (red, green, blue) centred on (x, y).
     */
    public static void fillCircle(Graphics g, int x, int y, int w, int h, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.fillArc(x - w / 2, y - h / 2, w, h, 0, 360);
    }

    /**
     * Draws img with its top-left corner at (x, y).
     */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws img turned clockwise by angle degrees (0, 90, 180 or 270), its top-left corner at
     * (x, y).
     */
    public static void drawRotatedImage(Graphics g, Image img, int x, int y, int angle) {
        int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        if (angle == 90) {
            transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
        } else if (angle == 180) {
            transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
        } else if (angle == 270) {
            transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws text at (x, y) in textColour, outlined one pixel wide in outlineColour.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColour, int textColour) {
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the player player.moveStep pixels: 1 up, 2 right, 3 down, 4 left.
     */
    public void movePlayer(int dir) {
        if (dir == 1) {
            player.posY -= player.moveStep;
        } else if (dir == 2) {
            player.posX += player.moveStep;
        } else if (dir == 3) {
            player.posY += player.moveStep;
        } else if (dir == 4) {
            player.posX -= player.moveStep;
        }
    }

    /**
     * Keeps the player's foot box (the box around the shadow) inside the canvas after a move.
     */
    public void keepPlayerOnScreen() {
        player.posX = Math.max(-player.footOffsetX, Math.min(player.posX, screenWidth - player.footOffsetX - player.footWidth));
        player.posY = Math.max(-player.footOffsetY, Math.min(player.posY, screenHeight - player.footOffsetY - player.footHeight));
    }

    protected void keyPressed(int keyCode) {
        int key = normalizeKey(keyCode);
        if (key == -7) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        }
        for (int i = 0; i < ACTION_KEYS.length; ++i) {
            if (key == ACTION_KEYS[i]) {
                startAction(ACTIONS[i]);
                return;
            }
        }
        switch (actionOf(key)) {
            case UP:
                upPressed = true;
                walk(3);
                break;
            case DOWN:
                downPressed = true;
                walk(1);
                break;
            case LEFT:
                leftPressed = true;
                walk(2);
                break;
            case RIGHT:
                rightPressed = true;
                walk(4);
                break;
            case FIRE:
                startAction((byte) 5);
        }
    }

    protected void keyReleased(int keyCode) {
        switch (actionOf(normalizeKey(keyCode))) {
            case UP:
                upPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            case LEFT:
                leftPressed = false;
                break;
            case RIGHT:
                rightPressed = false;
        }
    }

    /**
     * The game action of key. The keypad's 2, 8, 4, 6 and 5 stand for up, down, left, right and
     * fire.
     */
    private int actionOf(int key) {
        switch (key) {
            case KEY_NUM2:
                return UP;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM5:
                return FIRE;
        }
        return getGameAction(key);
    }

    private void walk(int facing) {
        player.facing = facing;
        player.setState((byte) 1);
    }

    /**
     * Starts action unless one is pending, after loading the images that it draws.
     */
    private void startAction(byte action) {
        if (actionPending) {
            return;
        }
        if (action == 13) {
            dizhenImage = loadImage("/dizhen.png");
        } else if (action == 14) {
            skillImages = new Image[] { loadImage("/skill0.png"), loadImage("/skill1.png") };
        } else if (action == 15) {
            titleImage2 = loadImage("/title2.png");
        }
        actionPending = true;
        player.setState(action);
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (java.io.IOException e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    public void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        player.render(g, 0, 0);
    }

    /**
     * One step of the game: a walking player moves the way it faces.
     */
    void tick() {
        if (player.state == 1) {
            movePlayer(FACING_DIRECTIONS[player.facing]);
            keepPlayerOnScreen();
        }
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    /**
     * The game's tick, about ten times a second, until stop().
     */
    public void run() {
        while (thread == Thread.currentThread()) {
            tick();
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
