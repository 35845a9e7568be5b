package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.engine.GameplayScreen;
import CGX.engine.Scene;
import CGX.ui.SaveData;
import app.resource.ResourceManager;

import java.lang.reflect.Field;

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

    static Object field(Object o, String name) throws Exception
    {
        Field f = GameplayScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void singleEventEndsWithItsMedalAndSavesItsBest() throws Exception
    {
        final GameplayScreen shell = playEvent(0, 1);
        assertEquals(0, field(shell, "state"));
        press(FIRE);
        assertEquals(1, field(shell, "state"));
        final Scene scene = (Scene) field(shell, "activeLevel");
        assertTrue(until(() -> field(shell, "state").equals(4), 3000));
        int score = SaveData.minScore;
        assertEquals(score, scene.scoreLabel.value);
        int medal = score >= 22000 ? 3 : score >= 14000 ? 2 : score >= 8000 ? 1 : 0;
        assertEquals(medal, SaveData.reserved);
        assertEquals(score, SaveData.highScores[0]);
        assertNotNull(ResourceManager.loadRecord("CGAMESX_SEHS"));
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 300));
    }

    @Test
    public void pauseMenuResumesAndQuitsToTheMenu() throws Exception
    {
        final GameplayScreen shell = playEvent(1, 2);
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(2, field(shell, "state"));
        press(FIRE);
        assertEquals(1, field(shell, "state"));
        game.hideNotify();
        frames(1);
        assertEquals(2, field(shell, "state"));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(3, field(shell, "state"));
        press(DOWN);
        press(FIRE);
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 300));
        assertEquals(0, SaveData.highScores[1]);
    }
}
