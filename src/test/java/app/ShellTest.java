/*
 * Plays single events through the gameplay shell and follows its private state: 0 intro, 1
 * playing, 2 pause menu, 3 quit confirmation, 4 result. Setup reaches the main menu once. Each
 * test ends by waiting until the menu is ready again, because the next test starts its event from
 * there and the test order is not fixed.
 */
package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.FloatingScore;
import CGX.engine.GameplayScreen;
import CGX.engine.Scene;
import CGX.ui.SaveData;
import app.resource.ResourceManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playing an event: intro, pause menu, result and medal, the single-event best, back to the menu. */
public class ShellTest
{
    @BeforeClass
    public static void toMenu() throws Exception
    {
        toMainMenu();
    }

    @Test
    public void singleEventEndsWithItsMedalAndSavesItsBest() throws Exception
    {
        final GameplayScreen shell = playEvent(4, 1);
        assertEquals(0, get(shell, "state"));
        press(FIRE);
        assertEquals(1, get(shell, "state"));
        press(FIRE);
        final Scene scene = (Scene) get(shell, "activeLevel");
        // Forcing the label to 7500 makes the end result predictable. The event may still add
        // points before it ends, so the later checks allow a higher score.
        scene.scoreLabel.value = 7500;
        assertTrue(until(() -> get(shell, "state").equals(4), 4000));
        int score = SaveData.minScore;
        assertEquals(score, scene.scoreLabel.value);
        assertTrue(score >= 7500);
        // Grade 3 needs at least 8700, and anything from 7500 up to that gets 2. The same score is
        // saved as event 4's best.
        assertEquals(score >= 8700 ? 3 : 2, SaveData.lastGrade);
        assertEquals(score, SaveData.highScores[4]);
        assertNotNull(ResourceManager.loadRecord("CGAMESX_SEHS"));
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 300));
    }

    @Test
    public void theEndCountsAllPendingPointsAndAPauseKeepsTheResult() throws Exception
    {
        final GameplayScreen shell = playEvent(1, 2);
        press(FIRE);
        press(FIRE);
        final Scene scene = (Scene) get(shell, "activeLevel");
        final FloatingScore points = scene.floatingScore;
        int score = scene.scoreLabel.value;
        // a second bonus while the first is in flight, then points pending as the time runs out
        points.amount = 100;
        points.flush();
        points.amount = 50;
        points.flush();
        points.amount = 30;
        // A zero timer ends the event at once, so 10 frames are enough to reach the result.
        app.board.GameScreen.timer.remaining = 0;
        assertTrue(until(() -> get(shell, "state").equals(4), 10));
        assertEquals(score + 180, SaveData.minScore);
        // a pause during the result leaves it running on to the menu
        game.hideNotify();
        frames(1);
        assertEquals(4, get(shell, "state"));
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 300));
    }

    @Test
    public void pauseMenuResumesAndQuitsToTheMenu() throws Exception
    {
        final GameplayScreen shell = playEvent(1, 2);
        press(FIRE);
        // Soft right pauses to state 2, and fire resumes to 1. Losing focus pauses again.
        press(SOFT_RIGHT);
        assertEquals(2, get(shell, "state"));
        press(FIRE);
        assertEquals(1, get(shell, "state"));
        game.hideNotify();
        frames(1);
        assertEquals(2, get(shell, "state"));
        press(DOWN);
        press(DOWN);
        // The third pause item opens the quit confirmation (state 3). DOWN then FIRE confirms and
        // returns to the menu.
        press(FIRE);
        assertEquals(3, get(shell, "state"));
        press(DOWN);
        press(FIRE);
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 300));
    }
}
