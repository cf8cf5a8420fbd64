/*
 * Checks the opening frames of a freshly set-up game. The four player colours and a black shadow
 * must all show, and at least one of the next frames must differ from the first. The player must
 * stay idle with no action pending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends HeadlessGame {

    /**
     * Colours of the player's four drawn layers; ActionTest also uses Y_LAYER to find the player.
     */
    static final int X_LAYER = 0x3050C0;
    static final int Y_LAYER = 0xC03030;
    static final int TOU_LAYER = 0xE8B888;
    static final int W_LAYER = 0x707070;

    @Test
    public void theGameOpensWithThePlayerIdlingInFourLayersOverAShadow() {
        int[] first = frame();
        for (int colour : new int[] { X_LAYER, Y_LAYER, TOU_LAYER, W_LAYER, 0x000000 }) {
            assertTrue(Integer.toHexString(colour), shows(first, colour));
        }
        boolean moved = false;
        for (int i = 0; i < 6; ++i) {
            moved |= !Arrays.equals(first, frame());
        }
        assertTrue("the idle animation moves the blocks", moved);
        assertEquals(0, player.state);
        assertFalse(GameScreen.actionPending);
    }
}
