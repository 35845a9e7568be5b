package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.PoolEntry;
import CGX.ui.SaveData;
import game.scene.GameScene;

import org.junit.Test;

/** Event 0, the skateboard half-pipe, played through GameplayScreen as the practice menu starts it. */
public class Event0Test
{
    static final int[] ARROW = {UP, DOWN, LEFT, RIGHT};

    /** The symbol of the next trick reel to stop. */
    static int reel(GameScene s) throws Exception
    {
        PoolEntry[] reels = (PoolEntry[]) get(s.slotPanel, "reels");
        int i = 0;
        // Skips hidden and already stopped reels; one must still be left.
        while (!reels[i].visible || reels[i].released)
        {
            i++;
        }
        return reels[i].lane;
    }

    @Test
    public void reelsScoreOnTheNextGoodPumpAndTheTimerEndsTheEvent() throws Exception
    {
        toMainMenu();
        GameplayScreen shell = playEvent(0, 2);
        press(FIRE);
        GameScene s = GameScene.instance;
        // A second FIRE only when the first left the scene at phase 0.
        if (num(s, "phase") == 0)
        {
            press(FIRE);
        }

        // the skater swings in the pipe (never above its lips) and flies out at a lip
        assertTrue(until(() -> {
            assertTrue(s.needle.position.y >= 0);
            return s.needle.state == 2;
        }, 100));
        // The skater leaves the pipe at a lip, where y is 0.
        assertEquals(0, s.needle.position.y);

        // in the air (power 2: two reels) the right arrow scores 50, a wrong one nothing
        press(ARROW[reel(s)]);
        assertEquals(50, s.floatingScore.amount);
        // (lane + 1) % 4 is never the reel's own arrow.
        press(ARROW[(reel(s) + 1) % 4]);
        assertEquals(50, s.floatingScore.amount);
        assertTrue(s.slotPanel.mismatch);

        // back in the pipe, FIRE with the meter's needle on its target banks the 50
        assertTrue(until(() -> s.needle.state == 1, 100));
        // Waits up to 60 frames for the needle to come within 8 pixels of its target.
        assertTrue(until(() -> Math.abs(num(s.powerMeter, "position") - num(s.powerMeter, "targetX")) < 8, 60));
        press(FIRE);
        // Banking moves the floating amount into the score and clears it.
        assertEquals(0, s.floatingScore.amount);
        frames(30);
        assertEquals(50, s.scoreLabel.value);

        // the 90 second timer ends the event; GameplayScreen takes its score, then releases the scene
        assertTrue(until(() -> num(shell, "state") == 4, 2300));
        assertEquals(0, s.getTimer().remaining);
        assertEquals(50, SaveData.minScore);
        assertTrue(until(() -> GameScene.instance == null, 200));
    }
}
