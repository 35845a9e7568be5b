/*
 * Plays a whole tournament with MenuTest's helpers and setup in one shared game. Tests run in name
 * order, so the record test runs first and clears Leaderboard.current for the tournament test. The
 * tournament test enters a name, plays six events and forfeits the third through the pause menu.
 * After each event it reloads the saved state to check that the progress was written. It ends by
 * checking the best record and that the saved tournament is gone.
 */
package app;

import static app.Harness.*;
import static app.MenuTest.*;
import static org.junit.Assert.*;

import CGX.GameMain;
import CGX.engine.Scene;
import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;
import app.screen.ActionScreen;
import app.screen.HighScoreScreen;
import app.screen.LeaderboardScreen;
import app.screen.MenuScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play, Tournament: difficulty, name, six events, results, standings, the saved record. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest
{
    @BeforeClass
    public static void toMenu() throws Exception
    {
        MenuTest.toMenu();
    }

    static boolean menuReady() throws Exception
    {
        // menuReady waits up to 800 frames for menu state 8 with a ready scene, then adds 30
        // frames so the next screen settles.
        boolean ready = until(() -> Game.state == 8 && game.gameScene != null && game.gameScene.ready, 800);
        frames(30);
        return ready;
    }

    @Test
    public void recordKeepsTheBetterPositionThenTheHigherTotal() throws Exception
    {
        // The board category 2 selects slot 2 of the best records.
        Leaderboard board = new Leaderboard();
        board.category = 2;
        board.players[0].score = 9;
        board.elapsed = 5;
        board.name = new ByteBuffer("B");
        SaveData.bestScores[2] = new int[] {1, 7};
        SaveData.saveScores();
        // With the record at {1, 7}, a total of 5 leaves 7 in place, and a total of 8 then
        // replaces it.
        assertEquals(7, SaveData.bestScores[2][1]);
        board.elapsed = 8;
        SaveData.saveScores();
        assertEquals(8, SaveData.bestScores[2][1]);
        board.players[0].score = 0;
        board.elapsed = 1;
        SaveData.saveScores();
        // Once the first slot drops to 0, the record becomes {0, 1} even though its total is
        // lower, so the first slot outranks the total.
        assertArrayEquals(new int[] {0, 1}, SaveData.bestScores[2]);
        assertEquals("B", SaveData.bestNames[2].toString());
        SaveData.bestScores[2] = new int[] {99, 0};
        // Clearing the current board keeps this test's board out of the tournament test.
        Leaderboard.current = null;
    }

    @Test
    public void wholeTournamentWithAForfeitAndARestart() throws Exception
    {
        choose(0);
        choose(1);
        choose(6);
        // This path stays at menu state 8 before the tournament. The same path at the end reaches
        // gameplay state 9.
        assertEquals(8, Game.state);
        home();
        choose(0);
        choose(0);
        choose(0);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(LEFT);
        press(LEFT);
        press(FIRE);
        // These keys pick the name A, which the assertion below confirms.
        press(SOFT_LEFT);
        frames(30);
        assertEquals("A", Leaderboard.current.name.toString());
        for (int k = 0; k < 6; k++)
        {
            assertEquals(k, Leaderboard.current.levelIndex);
            assertTrue(current() instanceof ActionScreen);
            press(FIRE);
            // Each event starts from an action screen; fire loads it and waits for gameplay state
            // 9 with resources at status 2.
            until(() -> Game.state == 9 && Game.resources.getStatus() == 2, 500);
            press(FIRE);
            // The third event is forfeited through the pause menu and its confirmation. Coming
            // back through Play leads to the standings directly, with no result screens.
            if (k == 2)
            {
                press(SOFT_RIGHT);
                press(DOWN);
                press(DOWN);
                press(FIRE);
                press(DOWN);
                press(FIRE);
                assertTrue(menuReady());
                choose(0);
                choose(0);
                choose(1);
            }
            else
            {
                Scene scene = (Scene) get(GameMain.gameplayScreen, "activeLevel");
                scene.scoreLabel.value = 99999;
                // A score of 99999 reported with event 0 ends the event with grade 4. The result
                // menu and then the leaderboard follow before the high score screen.
                scene.notifyListeners(0);
                assertTrue(menuReady());
                assertTrue(current() instanceof MenuScreen);
                assertEquals(4, SaveData.lastGrade);
                press(FIRE);
                frames(30);
                assertTrue(current() instanceof LeaderboardScreen);
                press(FIRE);
                frames(30);
            }
            assertTrue(current() instanceof HighScoreScreen);
            Leaderboard played = Leaderboard.current;
            // Reloading the saved state must give the next level index, the same elapsed value and
            // the same score for player 3. This shows each event's progress was saved.
            SaveData.loadState();
            assertEquals(k + 1, Leaderboard.current.levelIndex);
            assertEquals(played.elapsed, Leaderboard.current.elapsed);
            assertEquals(played.players[3].score, Leaderboard.current.players[3].score);
            press(FIRE);
            frames(30);
        }
        // After six events the tournament is over: the best record for slot 0 is {0, 20} with name
        // A, and the saved tournament record is removed.
        assertNull(Leaderboard.current);
        assertArrayEquals(new int[] {0, 20}, SaveData.bestScores[0]);
        assertEquals("A", SaveData.bestNames[0].toString());
        assertNull(ResourceManager.loadRecord("CGAMESX_T"));
        home();
        choose(0);
        choose(1);
        choose(6);
        assertEquals(9, Game.state);
    }
}
