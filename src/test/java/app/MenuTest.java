/*
 * Walks the main menu's items in one shared game that setup brings to the main menu. Tests run in
 * name order, and each returns with home so the next starts on the main menu. The exit test sorts
 * last because it ends the game. choose presses RIGHT as many times as the item's index from the
 * carousel's first item: 0 Play, 1 High scores, 2 Help, 3 About, 4 Options, 5 Exit. TournamentTest
 * reuses these helpers and this setup.
 */
package app;

import static app.Harness.*;
import static org.junit.Assert.*;

import CGX.ui.SaveData;
import app.resource.ResourceManager;
import app.screen.CarouselMenu;
import app.screen.GameScene;
import app.screen.GridMenu;
import app.screen.MenuBase;
import app.screen.ResultScreen;
import app.screen.ScoreScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's items: Play, High scores, Help, About, Options, Exit (More games hidden). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @BeforeClass
    public static void toMenu() throws Exception
    {
        toMainMenu();
        // Thirty frames let the menu's entry finish before the first test presses keys.
        frames(30);
    }

    static MenuBase current()
    {
        return game.gameScene.current;
    }

    /** Right n times, then fire, as a player picks a carousel item. */
    static void choose(int rights) throws Exception
    {
        for (int i = 0; i < rights; i++)
        {
            press(RIGHT);
        }
        press(FIRE);
        // Thirty frames give the chosen screen time to open before the caller inspects current().
        frames(30);
    }

    /** Back with the right soft key to the main menu. */
    static void home() throws Exception
    {
        // Only the main menu has no next link, so each soft right steps back one level until it is
        // reached.
        while (current().next != null)
        {
            press(SOFT_RIGHT);
            frames(30);
        }
    }

    @Test
    public void helpPagesTurnAndAboutShowsTheVersion() throws Exception
    {
        choose(2);
        GridMenu help = (GridMenu) current();
        press(RIGHT);
        // The field comes back boxed, so it is compared with the boxed 1.
        assertEquals(1, get(help, "pageIndex"));
        press(LEFT);
        assertEquals(0, get(help, "pageIndex"));
        // Fire on a help page leaves straight to the main menu, whose next is null.
        press(FIRE);
        frames(30);
        assertNull(current().next);
        choose(3);
        assertTrue(current() instanceof GridMenu);
        // String 81 is the About text that holds the version.
        assertTrue(ResourceManager.strings[81].toString().contains("Version 1.0.0"));
        home();
    }

    @Test
    public void highScoresShowTheTournamentAndEachEvent() throws Exception
    {
        choose(1);
        choose(0);
        choose(1);
        assertEquals(1, ((ScoreScreen) current()).level);
        home();
        choose(1);
        choose(1);
        choose(0);
        // The second path through High scores opens a result screen with code 2 rather than a
        // score screen.
        assertEquals(2, ((ResultScreen) current()).resultCode);
        home();
    }

    @Test
    public void moreGamesIsHiddenWhenTheDescriptorSaysZero() throws Exception
    {
        assertEquals(0, SaveData.moreGamesFlag);
        CarouselMenu main = (CarouselMenu) current();
        // With the descriptor flag at 0 there are six items and Exit sits at index 5.
        assertEquals(6, main.items.size());
        assertEquals("Exit", main.getItem(5).label.toString());
    }

    @Test
    public void optionsSoundTogglesIsLabelledAndSaved() throws Exception
    {
        choose(4);
        CarouselMenu options = (CarouselMenu) current();
        assertEquals("Sound [Off]", options.getItem(0).label.toString());
        press(FIRE);
        frames(20);
        assertEquals(1, SaveData.toggleState);
        assertEquals("Sound [On]", options.getItem(0).label.toString());
        byte[] saved = ResourceManager.loadRecord("CGAMESX_S");
        // Byte 3 of the settings record holds the sound toggle, here 1 after the first fire.
        assertEquals(1, saved[3]);
        press(FIRE);
        frames(20);
        assertEquals(0, SaveData.toggleState);
        home();
    }

    @Test
    public void resetDataAsksThenEmptiesTheScores() throws Exception
    {
        // A best of 500 in slot 2 gives the reset something to clear.
        SaveData.minScore = 500;
        SaveData.recordHighScore(2);
        choose(4);
        choose(1);
        assertNotNull(get(game.gameScene, "overlay"));
        // DOWN moves to the second answer, which confirms. A plain FIRE takes the first answer, as
        // the exit test shows.
        press(DOWN);
        press(FIRE);
        assertNull(get(game.gameScene, "overlay"));
        assertEquals(0, SaveData.highScores[2]);
        assertNull(ResourceManager.loadRecord("CGAMESX_SEHS"));
        home();
    }

    @Test
    public void yesToExitClosesTheGame() throws Exception
    {
        choose(5);
        press(FIRE);
        // Fire alone answers no to Exit, so the game stays in menu state 8.
        assertEquals(8, Game.state);
        choose(5);
        press(DOWN);
        press(FIRE);
        // The extra frame lets the quit request be acted on after the confirming press.
        frames(1);
        assertTrue(Game.quitRequested);
    }
}
