package CGX;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import app.Game;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: creates the resource manager, the saved data,
 * the utilities and the GameMain canvas, and runs its loop.
 */
public class GameApp extends MIDlet
{
    public static GameApp midlet;

    public GameApp()
    {
        GameApp.midlet = this;
    }

    protected void startApp()
    {
        // startApp runs again after each pause. Game.instance is set by the canvas constructor, so
        // the setup and the loop thread are only made once.
        if (Game.instance == null)
        {
            String version = getAppProperty("MIDlet-Version");
            // Keeps Game.version non-null when the descriptor has no version.
            Game.version = version != null ? version : "";
            Game.resources = new ResourceManager();
            new SaveData();
            new GameUtils();
            GameMain gameMain = new GameMain(this);
            Display.getDisplay(this).setCurrent(gameMain);
            gameMain.start();
        }
    }

    protected void pauseApp()
    {
        Game.interrupted = true;
        Game.instance.requestPause();
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
