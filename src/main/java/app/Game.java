package app;

import app.resource.ResourceManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: runs the loop, holds the key state and the top-level state.
 * Key codes: 1 up, 2 down, 4 left, 8 right, 0x10 fire, 0x100 left soft key, 0x200 right soft key.
 */
public abstract class Game extends Canvas implements Runnable
{
    public static ResourceManager resources;
    public static Game instance;
    public static int state;
    public static int keyCode;
    public static int keyState;
    public static boolean pendingPause;
    public static boolean pendingResume;
    public static boolean interrupted;
    public static boolean quitRequested;
    public static String version = "";
    public static boolean cheatEnabled = false;
    public static int selectedLevel;
    private static boolean loading;
    private boolean running;
    private static boolean released;

    public Game()
    {
        Game.instance = this;
        // Full screen, so that getWidth and getHeight cover the whole display.
        setFullScreenMode(true);
    }

    public static int getScreenWidth()
    {
        // 240 by 320 is used until the canvas exists.
        return instance != null ? instance.getWidth() : 240;
    }

    public static int getScreenHeight()
    {
        return instance != null ? instance.getHeight() : 320;
    }

    /** Turns the resource manager's processing in the loop on or off. */
    public static void setFlag(boolean on)
    {
        // step checks this on every frame.
        loading = on;
    }

    public void start()
    {
        running = true;
        new Thread(this).start();
    }

    public void run()
    {
        while (running)
        {
            long frameStart = System.currentTimeMillis();
            step();
            // Checked right after the step, so a quit requested during update ends the loop before
            // another frame runs.
            if (quitRequested)
            {
                running = false;
                quit();
                return;
            }
            // Aims at one step per 40 ms, which is 25 per second. A frame that overruns still
            // sleeps 1 ms so other threads can run.
            long wait = 40 - (System.currentTimeMillis() - frameStart);
            try
            {
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** One frame: the pause flags, the resource manager, the update, the paint. */
    public void step()
    {
        applyPendingFlags();
        if (loading)
        {
            resources.process();
        }
        update();
        // a press that a screen has taken (keyState 0) is not seen again by the next screen
        if (released || keyState == 0)
        {
            released = false;
            keyCode = 0;
            keyState = 0;
        }
        repaint();
        // Painting finishes within this step, before the sleep.
        serviceRepaints();
    }

    /** Task 0: reads the pack index. */
    public void readPackIndex()
    {
        resources.cacheChunk();
    }

    /** Task 1: loads the string table of the chosen language. */
    public void loadStringTable()
    {
        resources.loadStrings();
    }

    protected void keyPressed(int key)
    {
        int code = code(key);
        if (code != 0)
        {
            keyCode = code;
            keyState = 1;
            // A new press cancels any release still pending from the previous key.
            released = false;
        }
    }

    /** The game's code of a key: 0x100 and 0x200 the soft keys, else by its game action; 0 for the others. */
    private int code(int key)
    {
        if (key == -6)
        {
            return 0x100;
        }
        if (key == -7)
        {
            return 0x200;
        }
        switch (getGameAction(key))
        {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 0x10;
        }
        // A code of 0 makes keyPressed ignore the key.
        return 0;
    }

    /** The code and the flag are cleared after the next update, so that a short press is seen; letting go of another key keeps the one held. */
    protected void keyReleased(int key)
    {
        released |= code(key) == keyCode;
    }

    protected void hideNotify()
    {
        // Hiding the canvas pauses the game the same way pauseApp does.
        interrupted = true;
        requestPause();
    }

    public abstract void requestPause();

    public abstract void applyPendingFlags();

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void quit();
}
