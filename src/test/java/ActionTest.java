/*
 * Drives each keypad action through the headless game and checks it by state, position, sound
 * count and the colours in painted frames. Each test presses a key and paints frames until the
 * action's state ends. It then checks that actionPending is cleared and that any effect image
 * startAction loaded has been dropped. Shared statics that a test changes are put back, because
 * every test reuses the one running screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ActionTest extends HeadlessGame {

    /**
     * Colours the tests look for in painted pixels: the quake image, the two skill images and the
     * notice image.
     */
    static final int QUAKE = 0x8B5A2B;
    static final int SKILL_A = 0x30C0F0;
    static final int SKILL_B = 0xF0A000;
    static final int NOTICE = 0x40A040;

    /** Counts the sounds asked for. */
    static class CountingClip extends SoundClip {
        int plays;

        CountingClip() {
            super("/effect.wav", "audio/x-wav");
        }

        public void play(boolean loop) {
            ++plays;
        }
    }

    @Test
    public void attacksLungeForwardWithOneSoundEach() {
        // The screen's clip is swapped for the counter and restored in the finally block, since
        // later tests use the same screen.
        SoundClip sound = screen.effectSound;
        CountingClip counter = new CountingClip();
        screen.effectSound = counter;
        try {
            // These keys start actions 5, 6 and 7 in turn: 5 becomes FIRE through actionOf, while
            // 1 and 3 are in ACTION_KEYS, which is what the 5 + i check relies on.
            int[] keys = { Canvas.KEY_NUM5, Canvas.KEY_NUM1, Canvas.KEY_NUM3 };
            for (int i = 0; i < keys.length; ++i) {
                // Each attack should end 20 pixels lower than where it began, so y is read afresh
                // before every key.
                int y = player.posY;
                screen.keyPressed(keys[i]);
                assertEquals(5 + i, player.state);
                assertTrue(GameScreen.actionPending);
                playUntilIdle();
                assertFalse(GameScreen.actionPending);
                assertEquals(y + 20, player.posY);
                assertEquals(i + 1, counter.plays);
            }
            // With the sound flag off, a fourth attack must play nothing and leave the count at 3;
            // the finally block turns sound back on.
            GameScreen.flags[0] = 0;
            screen.keyPressed(Canvas.KEY_NUM5);
            playUntilIdle();
            assertEquals(3, counter.plays);
        } finally {
            GameScreen.flags[0] = 1;
            screen.effectSound = sound;
        }
    }

    @Test
    public void theQuakeShowsInTwoHalvesAroundThePlayerEachTime() {
        // Two runs check that the quake image, dropped when the first run ends, is loaded again
        // for the second.
        for (int run = 0; run < 2; ++run) {
            screen.keyPressed(Canvas.KEY_NUM0);
            assertEquals(13, player.state);
            boolean upper = false;
            boolean lower = false;
            while (player.state == 13) {
                // The quake is drawn from 15 pixels above the player, in two 30-pixel halves.
                int split = player.posY - 15 + 30;
                int[] pixels = frame();
                upper |= shows(pixels, QUAKE, split - 30, split);
                lower |= shows(pixels, QUAKE, split, split + 30);
            }
            assertTrue(upper && lower);
            assertNull(GameScreen.dizhenImage);
        }
    }

    @Test
    public void theSkillFlickersBetweenItsTwoImages() {
        screen.keyPressed(Canvas.KEY_STAR);
        assertEquals(14, player.state);
        boolean first = false;
        boolean second = false;
        while (player.state == 14) {
            int[] pixels = frame();
            first |= shows(pixels, SKILL_A);
            second |= shows(pixels, SKILL_B);
        }
        // Both colours must have shown in some frame, and the images must be gone once the skill
        // ends.
        assertTrue(first && second);
        assertNull(GameScreen.skillImages);
    }

    @Test
    public void theNoticeShowsItsImageUntilItEnds() {
        screen.keyPressed(Canvas.KEY_POUND);
        assertEquals(15, player.state);
        assertTrue(shows(frame(), NOTICE));
        playUntilIdle();
        assertNull(GameScreen.titleImage2);
        assertFalse(shows(frame(), NOTICE));
    }

    @Test
    public void theBlinkHidesThePlayerAndEndsWithItShown() {
        // The blink is started at each of the three values of frameCount modulo 3, so the player
        // must end up shown whichever frame it begins on.
        for (int phase = 0; phase < 3; ++phase) {
            while (player.frameCount % 3 != phase) {
                frame();
            }
            screen.keyPressed(-6);
            assertEquals(2, player.state);
            boolean hidden = false;
            while (player.state == 2) {
                // Y_LAYER is one of the player's colours, so a frame without it counts as the
                // player being hidden.
                hidden |= !shows(frame(), StartTest.Y_LAYER);
            }
            assertTrue(hidden);
            assertTrue("phase " + phase, player.visible);
            assertTrue(shows(frame(), StartTest.Y_LAYER));
        }
    }

    @Test
    public void resetStopsARunningActionAndFreesTheKeys() {
        screen.keyPressed(Canvas.KEY_NUM5);
        frame();
        frame();
        frame();
        player.reset();
        assertEquals(0, player.state);
        for (int i = 0; i < 3 && GameScreen.actionPending; ++i) {
            frame();
        }
        assertFalse(GameScreen.actionPending);
        screen.keyPressed(Canvas.KEY_NUM1);
        assertEquals(6, player.state);
        playUntilIdle();
    }

    @Test
    public void aKeyPressedDuringAnActionStartsNothing() {
        screen.keyPressed(Canvas.KEY_NUM5);
        // While actionPending is set, startAction returns at once, so neither the quake nor the
        // blink starts and the quake image is never loaded.
        screen.keyPressed(Canvas.KEY_NUM0);
        screen.keyPressed(-6);
        assertEquals(5, player.state);
        assertNull(GameScreen.dizhenImage);
        playUntilIdle();
    }
}
