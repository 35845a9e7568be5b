package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.GameMain;
import CGX.ui.SaveData;
import app.resource.ResourceManager;

import org.junit.Test;

/** The start: the language choice, the audio prompt, the splash screens, the main menu. */
public class StartTest
{
    @Test
    public void languageAndSoundChoiceLeadToTheMainMenu() throws Exception
    {
        // This uses a fresh game from start() instead of the shared main-menu setup.
        final GameMain game = start();
        assertTrue(until(() -> game.languageScreen != null && game.languageScreen.ready, 500));
        // DOWN picks the second language, and the "Jouer" check on string 30 confirms it.
        press(DOWN);
        press(FIRE);
        assertEquals(3, Game.state);
        assertTrue(until(() -> game.audioPrompt.ready, 100));
        // Declining with SOFT_RIGHT leaves sound off.
        press(SOFT_RIGHT);
        assertEquals(0, SaveData.toggleState);
        assertTrue(until(() -> Game.state == 8 && game.gameScene.ready, 500));
        assertEquals("Jouer", ResourceManager.strings[30].toString());

        // the log names the audio prompt's picture, released by now, with its low word's leading zero
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // Standard output is captured while unloading and restored before the check, which prints
        // the captured log if it fails.
        System.setOut(new java.io.PrintStream(log, true));
        Game.resources.unload(new long[] {2611518605727L});
        System.setOut(out);
        assertTrue(log.toString(), log.toString().contains("can't remove 2600AA3899F"));
    }
}
