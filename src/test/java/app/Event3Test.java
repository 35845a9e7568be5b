package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.ObjectPool;
import CGX.engine.PoolEntry;
import CGX.hud.GameScene;
import CGX.ui.SaveData;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Event 3, skydiving: items rise to the diver; the key of an item's lane catches it; the catches are replayed backwards. */
public class Event3Test
{
    static GameScene scene;
    static ObjectPool pool;
    static Object track;

    /** Waits for the next item at the diver and presses the key of its lane plus shift; returns its lane. */
    static int catchNext(int shift) throws Exception
    {
        // Tolerance of 10 pixels, waiting at most 300 frames.
        return pressAtHitLine(pool, 10, 300, shift).lane;
    }

    @Test
    public void caughtItemsReplayedBackwardsBankTheirPointsAndTheEndReachesTheShell() throws Exception
    {
        toMainMenu();
        GameplayScreen screen = playEvent(3, 2);
        press(FIRE);
        press(FIRE);
        scene = GameScene.instance;
        pool = (ObjectPool) get(scene, "pool");
        track = get(scene, "progress");

        catchNext(0);
        assertEquals(100, scene.floatingScore.amount);
        catchNext(1);
        // A wrong key clears the pending 100.
        assertEquals(0, scene.floatingScore.amount);

        int[] lanes = {catchNext(0), catchNext(0), catchNext(0)};
        assertEquals(300, scene.floatingScore.amount);
        assertTrue(until(() -> num(track, "stage") == 2, 100));
        // The key of lane n is -1 - n; the replay goes newest first.
        press(-1 - lanes[2]);
        press(-1 - lanes[1]);
        press(-1 - lanes[0]);
        frames(30);
        // Three items replayed add 3 * 850 / 4, which is 637 in integer division, so 937 in all.
        assertEquals(300 + 3 * 850 / 4, scene.scoreLabel.value);
        assertEquals(4, num(scene, "stage"));

        // four more caught, then a key only in the frame the replay times out: it clears them, the key stays out of the next round
        for (int i = 0; i < 4; i++)
        {
            catchNext(0);
        }
        assertEquals(400, scene.floatingScore.amount);
        assertTrue(until(() -> num(track, "stage") == 2, 100));
        Field replayTime = track.getClass().getDeclaredField("phaseTwoTimer");
        replayTime.setAccessible(true);
        // With the timer at its limit, the next frame times the replay out.
        replayTime.setInt(track, num(track, "phaseTwoLimit"));
        press(UP);
        assertEquals(1, num(scene, "phase"));
        assertEquals(0, scene.floatingScore.amount);
        assertEquals(3, num(scene, "stage"));
        assertEquals(2, num(track, "nextSlot"));
        assertEquals(Boolean.FALSE, get(track, "mistake"));

        // once items come fast: two caught still flying to the track, then a miss takes the newest; the oldest lands in its own slot
        assertTrue(until(() -> num(pool, "totalTime") < 720, 1000));
        Vector items = (Vector) get(track, "items");
        catchNext(0);
        // A looser 30 pixel tolerance catches the next item while the first still flies.
        pressAtHitLine(pool, 30, 100, 0);
        PoolEntry[] entries = (PoolEntry[]) get(pool, "entries");
        // Up to 25 frames for a live item before the miss.
        assertTrue(until(() -> {
            for (PoolEntry e : entries)
            {
                if (e.visible && !e.released)
                {
                    return true;
                }
            }
            return false;
        }, 25));
        assertEquals(2, items.size());
        // UP here misses, which takes the newest caught item.
        press(UP);
        frames(30);
        PoolEntry[] slots = (PoolEntry[]) get(track, "slots");
        assertEquals(1, num(track, "filledSlots"));
        assertTrue(slots[0].visible);
        assertFalse(slots[1].visible);

        // 2250 frames of 40 ms is 90 s.
        assertTrue(until(() -> num(screen, "state") == 4, 2250));
        assertEquals(937, SaveData.minScore);
        assertTrue(until(() -> GameScene.instance == null, 200));
    }
}
