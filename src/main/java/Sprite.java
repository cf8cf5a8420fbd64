import javax.microedition.lcdui.Graphics;

/**
 * Base of the game's animated characters. It holds the position, the state machine counters and
 * the layout values that a character sets up in its constructor, and it is drawn once per tick.
 */
public abstract class Sprite {

    public int posX;
    public int posY;
    public int screenX;
    public int screenY;
    public int offsetX;
    public int offsetY;
    public int speedX;
    public int speedY;
    public int boundsWidth;
    public int boundsHeight;
    public int hitWidth;
    public int hitHeight;
    public int hitOffsetX;
    public int hitOffsetY;
    public int hitRadius;
    public int skillId;
    public int footOffsetX;
    public int footOffsetY;
    public int footWidth;
    public int footHeight;
    // Pixels that the next move covers.
    public int moveStep;
    // 0 idle, 1 walking, 2 blinking, 5-7 and 11-15 the actions.
    public int state;
    // Facing: 1 down, 2 left, 3 up, 4 right.
    public int facing;
    public int stateTick;
    public long frameCount;
    public int animIndex;
    public int frameIndex;
    public boolean visible;

    /**
     * Sets the starting state: idle, facing down, shown, with no timed action running, standing
     * in the middle of the screen.
     */
    public void initialize() {
        state = 0;
        facing = 1;
        visible = true;
        stateTick = 4999;
        posX = GameCanvas.screenWidth / 2;
        posY = GameCanvas.screenHeight / 2;
    }

    /**
     * Draws the character at its position moved by (viewX, viewY) and moves its animation one
     * tick forward.
     */
    public abstract void render(Graphics g, int viewX, int viewY);
}
