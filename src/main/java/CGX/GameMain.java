/*
 * Runs the app's top-level state machine and paints whichever screen is active. update measures
 * frame time, moves Game.state from 0 to 2, and builds the language screen in state 2 before
 * moving to state 4. In state 1 it saves and asks to quit, and in every other state it passes the
 * clamped delta to the current screen. paint draws nothing in states 0 and 2 and shows the
 * progress screen while resources load in states 8 and 5. In state 5 it switches to the splash
 * screen once loading reports status 2. requestPause only sets flags; applyPendingFlags acts on
 * them later by pausing the current screen and stopping audio.
 */
package CGX;

import CGX.ui.SaveData;
import CGX.engine.GameplayScreen;
import app.screen.AudioPromptScreen;
import app.screen.BaseScreen;
import app.screen.GameScene;
import app.screen.LanguageScreen;
import app.screen.ProgressScreen;
import app.screen.SplashScreen;

import app.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameMain extends Game
{
    /**
     * Static so other classes can reach the app; the constructor sets it and quit clears its
     * midlet.
     */
    public static GameApp app;

    public LanguageScreen languageScreen;
    public AudioPromptScreen audioPrompt;
    public GameScene gameScene;
    public static ProgressScreen progressScreen;
    public SplashScreen splashScreen;
    public static GameplayScreen gameplayScreen;

    public static int tickCount;
    /**
     * Time of the previous update, used to work out each frame's delta.
     */
    private static long lastTimeMillis;
    public static int stepCount;
    public static int pauseCount;

    public BaseScreen current;

    /**
     * Sets lastTimeMillis to now so the first update's delta is near zero and not the time since
     * the epoch.
     */
    public GameMain(GameApp app)
    {
        GameMain.app = app;
        tickCount = 0;
        lastTimeMillis = System.currentTimeMillis();
        stepCount = 0;
        pauseCount = 0;
        current = null;
    }

    /**
     * Both flags are set, and applyPendingFlags treats either one the same way, so this only
     * queues a pause for the next call there.
     */
    public void requestPause()
    {
        Game.pendingPause = true;
        Game.pendingResume = true;
    }

    /**
     * The flags are cleared before acting, so one request pauses once; with no current screen the
     * request is consumed and nothing is paused.
     */
    public void applyPendingFlags()
    {
        if (Game.pendingPause || Game.pendingResume)
        {
            Game.pendingResume = false;
            Game.pendingPause = false;

            if (this.current != null)
            {
               this.current.pause();
                SaveData.audio.stopAll();
            }
        }
    }

    public  void update()
    {
        // get delta time, capped at 500 ms
        long currentTimeMillis = System.currentTimeMillis();
        // Example: after a 2000 ms stall the delta is clamped to 500, so screens advance at most
        // half a second in one step.
        int deltaTime = (int) (currentTimeMillis - lastTimeMillis);
        if (deltaTime > 500)
        {
            deltaTime = 500;
        }
        lastTimeMillis = currentTimeMillis;
        // State 0 only moves to 2, so resource setup runs on the following update and not in the
        // first frame.
        if (Game.state == 0)
        {
            Game.state = 2;
        }
        else
        {
            if (Game.state == 2)
            {
                GameMain gameMain = this;
                Game.resources.setup(1448, 100, 56334, "x");

                Game.setFlag(true);

                //go to language screen
                gameMain.languageScreen = new LanguageScreen();
                gameMain.languageScreen.addGame(gameMain);
                // With the language screen current and state 4, later updates fall to the final
                // branch and forward delta to it.
                gameMain.current = gameMain.languageScreen;

                Game.state = 4;
            }
            else if (Game.state == 1)
            {
                // State 1 saves, silences audio and raises quitRequested, and it does this on
                // every update while the state stays 1.
                SaveData.saveToggle();
                SaveData.audio.stopAll();
                Game.quitRequested = true;
            }
            else {
                // Every state other than 0, 1 and 2 forwards delta here, so current must be set
                // before any of those states is reached.
                current.update(deltaTime);
            }
        }

        // Audio is updated every frame in all states; the null check covers frames before
        // SaveData.audio exists.
        if (SaveData.audio != null)
        {
            SaveData.audio.update();
        }
    }

    public void paint(Graphics g)
    {
        // No screen exists in states 0 and 2, so nothing is painted then.
        if (Game.state != 0 && Game.state != 2)
        {
            if (Game.state == 8)
            {
                // In state 8, once loading reports status 2, gameScene is drawn in place of the
                // progress bar.
                if (Game.resources.getStatus() == 2)
                {
                    gameScene.paint(g);
                    return;
                }
                progressScreen.progress = Game.resources.getProgress();
                progressScreen.paint(g);

                return;
            }
            else if (Game.state == 5)
            {
                // State 5 paints progress first; when status becomes 2 it moves to state 6, sets
                // up the layout, loads an image and makes splashScreen current, which is painted
                // from the next frame.
                progressScreen.progress = Game.resources.getProgress();
                progressScreen.paint(g);

                if (Game.resources.getStatus() == 2)
                {
                    Game.state = 6;
                    SaveData.initLayout();

                    Game.resources.loadImage(2740664498189L);
                    current = splashScreen;
                }
                return;
            }
            else
            {
                // draw current screen
                current.paint(g);
            }
        }
    }

    public void quit()
    {
        // The midlet is destroyed, then told it is destroyed, and only then is the reference
        // cleared.
        app.midlet.destroyApp(false);
        ((MIDlet) app.midlet).notifyDestroyed();
        app.midlet = null;
    }

    public static Class cachedClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    public static Class classFor(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
