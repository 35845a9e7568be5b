package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.PoolEntry;
import CGX.ui.SaveData;
import app.board.GameScreen;
import app.math.FixedMath;

import org.junit.Test;

/** Event 1, BMX, played through GameplayScreen as the single event menu starts it. */
public class Event1Test
{
    static final int[] ARROW = {UP, DOWN, LEFT, RIGHT};

    /** The mark of the ramp the rider may take now (0 up, 1 down, 5 left or right), or -1. */
    static int ramp(GameScreen s)
    {
        int sel = s.terrain.selectedIndex;
        // A ramp counts only while it is selected, not yet answered (field 2 still -1), and the
        // rider is on the ground (state 0).
        return sel != -1 && s.terrain.notes[sel][2] == -1 && s.hero.state == 0 ? s.terrain.notes[sel][0] : -1;
    }

    /** Presses the key of the next trick reel; false when none is left. */
    static boolean stopReel(GameScreen s) throws Exception
    {
        PoolEntry[] reels = (PoolEntry[]) get(get(s, "slots"), "reels");
        for (int i = 0; i < reels.length; i++)
        {
            if (reels[i].visible && !reels[i].released)
            {
                press(ARROW[reels[i].lane]);
                return true;
            }
        }
        return false;
    }

    /** Waits for the next ramp, a frame on the ground, and returns its mark. */
    static int nextRamp(GameScreen s) throws Exception
    {
        assertTrue(until(() -> ramp(s) >= 0, 600));
        // One frame more so the key lands on the frame after the ramp is seen.
        frames(1);
        return ramp(s);
    }

    @Test
    public void rampsAndReelsScoreAWrongKeyCrashesAndTheFinishEndsTheEvent() throws Exception
    {
        toMainMenu();
        GameplayScreen shell = playEvent(1, 1);
        press(FIRE);
        GameScreen s = GameScreen.instance;
        if (num(s, "state") == 0)
        {
            press(FIRE);
        }

        // the first ramps are marked up: the up key jumps, 100 points at once
        assertEquals(0, nextRamp(s));
        press(UP);
        assertEquals(1, s.hero.state);
        assertEquals(100, s.scoreLabel.value);

        // a key that is not the ramp's mark crashes the rider and scores nothing
        int mark = nextRamp(s);
        // DOWN for an up mark, UP for the others, so the key never matches the mark.
        press(mark == 0 ? DOWN : UP);
        assertEquals(2, s.hero.state);
        assertEquals(100, s.scoreLabel.value);

        // where the rider comes to rest, he rides again from the checkpoint before
        assertTrue(until(() -> s.hero.state == 3, 200));
        int rest = s.hero.position.x;
        assertTrue(until(() -> s.hero.state == 0, 50));
        assertTrue(s.hero.position.x < rest);

        // jump the up ramps until a trick ramp
        while ((mark = nextRamp(s)) == 0)
        {
            press(UP);
        }
        int before = s.scoreLabel.value;
        // A trick ramp takes DOWN for mark 1 and RIGHT for mark 5.
        press(mark == 1 ? DOWN : RIGHT);
        assertEquals(500, s.floatingScore.amount);
        while (stopReel(s))
        {
        }
        frames(30);
        // Two reels in this mode, 100 each, on top of the 500 for the trick.
        assertEquals(before + 500 + 2 * 100, s.scoreLabel.value);

        // every ramp and reel right to the finish line, before the timer
        while (((Integer) get(shell, "state")).intValue() == 1)
        {
            if ((mark = ramp(s)) >= 0)
            {
                frames(1);
                boolean kicker = s.terrain.noteTypeAt(s.hero.position.x) == 7;
                press(mark == 0 ? UP : mark == 1 ? DOWN : RIGHT);
                // off a kicker the board leaves at the ramp's tilt, in fixed-point degrees
                assertTrue(!kicker || FixedMath.toInt(num(get(s.hero, "board"), "angle")) < -10);
            }
            else if (!(s.hero.state == 1 && stopReel(s)))
            {
                frames(1);
            }
        }
        // The finish came while time was left.
        assertTrue(GameScreen.timer.remaining > 0);
        // The rider is past the x of the last event on the course.
        assertTrue(s.hero.position.x > s.terrain.events[s.terrain.events.length - 1][1]);
        assertEquals(s.scoreLabel.value, SaveData.minScore);
        assertTrue(until(() -> GameScreen.instance == null, 200));
    }
}
