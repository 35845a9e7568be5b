/*
 * Plays event 6 in practice mode from the main menu and checks its paddling, its tricks and its
 * final score. Paddling presses the lit lane's key until the scene leaves state 0. Two tricks
 * follow: one fully right and one whose last reel is wrong, with reel grades and pending points
 * checked after each. The test then waits for the shell to show its result and checks that the
 * saved score equals the label. The helpers read the static scene, so they work only after the
 * test has set it.
 */
package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.PoolEntry;
import CGX.ui.Point2;
import CGX.ui.SaveData;
import app.game.SurfingScene;

import org.junit.Test;

/** Event 6: paddle out with the lit side, stand up, stop the trick reels on the wave; a failed trick wipes out. */
public class Event6Test
{
    /**
     * The index is the lane number: 0 UP, 1 DOWN, 2 LEFT, 3 RIGHT. The wrong key 3 - lane mirrors
     * it (UP and RIGHT, DOWN and LEFT), so it always differs from the right key.
     */
    static final int[] KEYS = {UP, DOWN, LEFT, RIGHT};
    static SurfingScene scene;

    static int state()
    {
        return scene.gameScreen.state;
    }

    static int wave() throws Exception
    {
        return ((Integer) get(scene, "wave")).intValue();
    }

    /** Stops the reels of a trick, the last one with the wrong key when asked. */
    static void trick(boolean fail) throws Exception
    {
        assertTrue(until(() -> state() == 5, 400));
        PoolEntry[] reels = (PoolEntry[]) get(get(scene, "slots"), "reels");
        int wave = wave();
        for (int i = 0; i < wave; i++)
        {
            // Only the last reel of a failing trick gets the wrong key.
            boolean wrong = fail && i == wave - 1;
            press(KEYS[wrong ? 3 - reels[i].lane : reels[i].lane]);
            assertEquals(wrong ? 1 : 3, reels[i].grade);
        }
        // The expected amount is 50 × wave × reels right. A clean trick at wave 2 gives 50 × 2 × 2
        // = 200, and a failed one at wave 3 gives 50 × 3 × 2 = 300.
        assertEquals(50 * wave * (fail ? wave - 1 : wave), scene.floatingScore.amount);
    }

    @Test
    public void paddlingTricksAndAWipeOutScoreAndTheEndReachesTheShell() throws Exception
    {
        toMainMenu();
        GameplayScreen shell = playEvent(6, 2);
        press(FIRE);
        press(FIRE);
        scene = SurfingScene.instance;
        Point2 paddle = (Point2) scene.gameScreen.tweenA.items.elementAt(0);
        Object lane = get(scene, "lane");
        int lit = ((Integer) get(lane, "lane")).intValue();
        // The key away from the lit lane leaves the paddler at y 10000. The lit lane's key then
        // moves it up by 200.
        press(lit == 2 ? RIGHT : LEFT);
        assertEquals(10000, paddle.y);
        press(((Integer) get(lane, "lane")).intValue() == 2 ? LEFT : RIGHT);
        assertEquals(9800, paddle.y);
        // Pressing is capped at 200 so a scene that never leaves state 0 fails the later wait
        // instead of looping forever.
        for (int i = 0; i < 200 && state() == 0; i++)
        {
            press(((Integer) get(lane, "lane")).intValue() == 2 ? LEFT : RIGHT);
        }

        assertTrue(until(() -> state() == 3, 300));
        assertTrue(until(() -> scene.scoreLabel.value > 0, 30));
        final int score = scene.scoreLabel.value;
        trick(false);
        assertTrue(until(() -> state() == 4, 100));
        assertEquals(3, wave());
        // The clean trick at wave 2 banks 50 × 2 × 2 = 200 onto the label, and the wave has risen
        // to 3.
        assertTrue(until(() -> scene.scoreLabel.value == score + 200, 30));
        trick(true);
        assertTrue(until(() -> state() == 6, 100));
        // The wipe out clears the 300 pending from the failed trick and drops the wave back to 2.
        assertEquals(0, scene.floatingScore.amount);
        assertTrue(until(() -> state() == 0, 200));
        assertEquals(2, wave());

        // 2250 frames of 40 ms is up to 90 seconds for the event to run out and the shell to reach
        // its result state 4.
        assertTrue(until(() -> ((Integer) get(shell, "state")).intValue() == 4, 2250));
        assertEquals(scene.scoreLabel.value, SaveData.minScore);
    }
}
