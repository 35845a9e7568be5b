package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.ui.SaveData;
import game.layers.GameScreen;

import org.junit.Test;

/** Event 5: on the dirt track LEFT/RIGHT at their marks build the combo, UP/DOWN jump and bank it; a clean run grades above E. */
public class Event5Test
{
    static final int[] KEYS = {UP, DOWN, LEFT, RIGHT};

    static int combo(GameScreen scene) throws Exception
    {
        return num(scene, "comboLevel");
    }

    /** The mark the rider's next frame takes a key for (the nearest within 20 pixels, not yet taken), or null. */
    static int[] mark(GameScreen scene)
    {
        int[] best = null;
        for (int[] note : scene.scenery.notes)
        {
            // The nearest mark within 20 pixels of the rider.
            if (Math.abs(note[1] - scene.player.position.x) < 20 && (best == null || Math.abs(note[1] - scene.player.position.x) < Math.abs(best[1] - scene.player.position.x)))
            {
                best = note;
            }
        }
        int taken = scene.scenery.selectedIndex;
        // Clear when nothing is selected, the selection is this mark, or the selected mark is
        // already answered.
        boolean clear = taken == -1 || scene.scenery.notes[taken] == best || scene.scenery.notes[taken][2] != -1;
        return scene.player.state == 0 && best != null && best[2] == -1 && clear ? best : null;
    }

    @Test
    public void marksScoreAWrongKeyLosesTheComboAndTheEndReachesTheShell() throws Exception
    {
        toMainMenu();
        GameplayScreen shell = playEvent(5, 1);
        press(FIRE);
        press(FIRE);
        final GameScreen scene = GameScreen.instance;
        // a roll from RIGHT to LEFT: letting RIGHT go keeps LEFT held
        game.keyPressed(RIGHT);
        frames(1);
        game.keyPressed(LEFT);
        game.keyReleased(RIGHT);
        frames(2);
        assertEquals(4, Game.keyCode);
        game.keyReleased(LEFT);
        frames(1);
        boolean wrongTried = false;
        int jumps = 0;
        // At most 3000 rounds, while the shell is in state 1.
        for (int n = 0; n < 3000 && ((Integer) get(shell, "state")).intValue() == 1; n++)
        {
            int[] mark = mark(scene);
            if (mark == null)
            {
                frames(1);
            }
            else if (mark[0] < 2)
            {
                final int score = scene.scoreLabel.value + scene.floatingScore.amount;
                press(KEYS[mark[0]]);
                assertEquals(1, scene.player.state);
                assertEquals(0, scene.floatingScore.amount);
                assertTrue(until(() -> scene.scoreLabel.value == score, 30));
                jumps++;
            }
            else if (scene.floatingScore.amount > 0 && !wrongTried)
            {
                // 5 - mark swaps 2 and 3, giving the other side's key.
                press(KEYS[5 - mark[0]]);
                assertEquals(0, scene.floatingScore.amount);
                // A wrong key drops the combo back to 1.
                assertEquals(1, combo(scene));
                wrongTried = true;
            }
            else
            {
                int pending = scene.floatingScore.amount, combo = combo(scene);
                press(KEYS[mark[0]]);
                // Each right mark adds 20 times the combo before raising it: at combo 3 it adds
                // 60.
                assertEquals(pending + 20 * combo, scene.floatingScore.amount);
                assertEquals(combo + 1, combo(scene));
            }
        }
        assertTrue(wrongTried && jumps > 1);
        assertEquals(4, ((Integer) get(shell, "state")).intValue());
        assertEquals(scene.scoreLabel.value, SaveData.minScore);
        // every other mark was taken, the finish came before the time ran out, and the run grades above E
        int taken = 0;
        for (int[] note : scene.scenery.notes)
        {
            taken += note[2] == 3 ? 1 : 0;
        }
        // Every mark but the one answered wrong ended with field 2 at 3.
        assertEquals(scene.scenery.notes.length - 1, taken);
        // The timer still runs, so the finish came first.
        assertTrue(GameScreen.timer.running);
        assertTrue(SaveData.lastGrade > 0);
    }

}
