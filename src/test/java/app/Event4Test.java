package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.game.GameScreen;
import CGX.ui.SaveData;

import java.util.Vector;

import org.junit.Test;

/** Event 4: the arrows shown are repeated to fill the gauge, FIRE makes a move, the knob scores while it drains. */
public class Event4Test
{
    static final int[] KEYS = {UP, DOWN, LEFT, RIGHT};
    static GameScreen scene;

    static int gauge() throws Exception
    {
        // The gauge is fixed point with 12 fraction bits; >> 12 keeps whole units.
        return ((Integer) get(scene, "gauge")).intValue() >> 12;
    }

    /** The key of the arrow waiting for its answer, 0 when none. */
    static int arrow() throws Exception
    {
        Object board = get(scene, "board");
        int index = ((Integer) get(board, "currentIndex")).intValue();
        Vector icons = (Vector) get(board, "icons");
        // No arrow while a key is still held, once answered, or with the index outside the icons.
        if (scene.keys.pressed != 0 || ((Boolean) get(board, "answered")).booleanValue() || index < 0 || index >= icons.size())
        {
            return 0;
        }
        return KEYS[((Integer) icons.elementAt(index)).intValue()];
    }

    @Test
    public void rightArrowsFillTheGaugeAMoveScoresAndTheEndReachesTheShell() throws Exception
    {
        toMainMenu();
        GameplayScreen shell = playEvent(4, 2);
        press(FIRE);
        press(FIRE);
        scene = GameScreen.screen;
        // the first arrow (LEFT) let pass unanswered flashes its own lane, not the last arrow's
        Object board = get(scene, "board");
        assertTrue(until(() -> num(board, "expected") != -1, 200));
        // Lane 2 is LEFT in KEYS.
        assertEquals(2, num(board, "expected"));
        while (gauge() < 30)
        {
            assertTrue(until(() -> arrow() != 0, 200));
            int before = gauge();
            press(arrow());
            // A right arrow adds 3; from 0 the gauge reaches 30 exactly.
            assertEquals(before + 3, gauge());
        }
        assertTrue(until(() -> arrow() != 0, 200));
        press(arrow() == LEFT ? RIGHT : LEFT);
        // A wrong arrow takes 3 off: 30 becomes 27.
        assertEquals(27, gauge());

        press(FIRE);
        // FIRE starts a move, held in keys.pressed as 1 until it ends.
        assertEquals(1, scene.keys.pressed);
        assertTrue(until(() -> scene.keys.pressed == 0, 1000));
        assertEquals(0, gauge());
        assertTrue(until(() -> scene.scoreLabel.value > 0, 50));

        // 3000 frames of 40 ms is 120 s.
        assertTrue(until(() -> ((Integer) get(shell, "state")).intValue() == 4, 3000));
        assertEquals(scene.scoreLabel.value, SaveData.minScore);
    }
}
