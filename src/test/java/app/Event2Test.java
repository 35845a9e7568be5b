package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.ObjectPool;
import CGX.engine.PoolEntry;
import CGX.engine.scene.GameScene;
import CGX.ui.SaveData;

import org.junit.Test;

/** Event 2, climbing: holds come down to the climber's line; the key of a hold's lane grabs it. */
public class Event2Test
{
    static GameScene scene;
    static ObjectPool pool;

    /** Waits for the next hold on the climber's line and presses the key of its lane plus shift; returns the hold. */
    static PoolEntry grabNext(int shift) throws Exception
    {
        // Tolerance of 1 pixel, waiting at most 500 frames.
        return pressAtHitLine(pool, 1, 500, shift);
    }

    @Test
    public void theHoldsLaneKeyScoresAnotherKeyDoesNotAndTheEndReachesTheShell() throws Exception
    {
        toMainMenu();
        GameplayScreen screen = playEvent(2, 1);
        press(FIRE);
        press(FIRE);
        scene = GameScene.instance;
        pool = (ObjectPool) get(scene, "pool");

        // perfect grabs score 40 each and add speed: past 60% the multiplier is 2
        for (int i = 0; i < 4; i++)
        {
            assertEquals(3, grabNext(0).grade);
        }
        // Three grabs at 40, then the fourth doubled to 80 once past 60%.
        assertEquals(40 + 40 + 40 + 80, scene.scoreLabel.value);

        int speed = num(scene, "speed");
        // Shift 1 presses the next lane's key, which grades 0.
        assertEquals(0, grabNext(1).grade);
        assertEquals(200, scene.scoreLabel.value);
        // A wrong key takes 9 off the speed, in fixed point with 12 fraction bits: 9 << 12 is
        // 36864.
        assertEquals(speed - (9 << 12), num(scene, "speed"));

        // without grabs the speed runs out: the climber falls and climbs again
        assertTrue(until(() -> num(scene, "state") == 2, 1000));
        assertTrue(until(() -> num(scene, "state") == 1, 200));

        // 1500 frames of 40 ms is 60 s.
        assertTrue(until(() -> num(screen, "state") == 4, 1500));
        assertEquals(200, SaveData.minScore);
        assertTrue(until(() -> GameScene.instance == null, 200));
    }
}
