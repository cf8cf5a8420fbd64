/*
 * Walks the player with direction keys and checks its facing, its position and the clamp at the
 * screen edge, and checks that the handset's back key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class WalkTest extends HeadlessGame {

    @Test
    public void holdingAnArrowTurnsAndWalksThePlayerUntilTheKeyIsReleased() {
        int x = player.posX;
        int y = player.posY;
        // actionOf turns this code back into RIGHT, so walk(4) applies; FACING_DIRECTIONS[4] is 2,
        // so each tick adds moveStep to posX, and 12 pixels after three ticks means a step of 4.
        int right = screen.getKeyCode(Canvas.RIGHT);
        screen.keyPressed(right);
        assertEquals(4, player.facing);
        for (int i = 0; i < 3; ++i) {
            screen.tick();
            frame();
        }
        assertEquals(1, player.state);
        assertEquals(27, player.animIndex);
        assertEquals(x + 12, player.posX);
        assertEquals(y, player.posY);

        // keyReleased only clears rightPressed and tick never changes state, so the return to idle
        // comes from the painted frame, and the tick after it moves nothing.
        screen.keyReleased(right);
        frame();
        screen.tick();
        assertEquals(0, player.state);
        assertEquals(x + 12, player.posX);
    }

    @Test
    public void walkingIntoAnEdgeStopsThePlayerThere() {
        screen.keyPressed(Canvas.KEY_NUM2);
        for (int i = 0; i < 60; ++i) {
            screen.tick();
            frame();
        }
        screen.keyReleased(Canvas.KEY_NUM2);
        assertEquals(3, player.facing);
        assertEquals(-player.footOffsetY, player.posY);

        frame();
        screen.keyPressed(Canvas.KEY_NUM6);
        for (int i = 0; i < 60; ++i) {
            screen.tick();
            frame();
        }
        assertEquals(GameCanvas.screenWidth - player.footOffsetX - player.footWidth, player.posX);
        assertEquals(-player.footOffsetY, player.posY);
    }

    @Test
    public void theHandsetsBackKeyLeavesTheGame() {
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // keyPressed destroys the MIDlet only when normalizeKey yields -7, so this test expects
        // -11 to be normalized to that.
        screen.keyPressed(-11);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
