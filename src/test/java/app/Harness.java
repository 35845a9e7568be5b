package app;

import static org.junit.Assert.assertTrue;

import CGX.GameMain;
import CGX.engine.GameplayScreen;
import CGX.engine.ObjectPool;
import CGX.engine.PoolEntry;
import app.screen.GameScene;
import app.screen.MenuBase;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Starts the real MIDlet on MicroEmulator's headless device, stops its thread and runs its frames
 * one by one (40 ms each), pressing keys as a player does.
 */
public class Harness
{
    /**
     * Key codes are negative, so the key of lane n is -1 - n.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameMain game;
    private static Image screen;

    public static GameMain start() throws Exception
    {
        // saved data (record stores) of this test class only
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("game").toString());
        // The device size matches the 240 by 320 image painted on.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "CGX.GameApp"});
        // Waits at most 200 times 20 ms, 4 s, for the MIDlet to start.
        for (int i = 0; i < 200 && !(Game.instance instanceof GameMain); i++)
        {
            Thread.sleep(20);
        }
        game = (GameMain) Game.instance;
        Field running = Game.class.getDeclaredField("running");
        running.setAccessible(true);
        // Stopping the game's own loop leaves frames() as the only thing that moves it; the sleep
        // gives that thread time to leave.
        running.setBoolean(game, false);
        Thread.sleep(200);
        screen = Image.createImage(240, 320);
        return game;
    }

    /** Runs n frames of 40 ms. */
    public static void frames(int n) throws Exception
    {
        Field last = GameMain.class.getDeclaredField("lastTimeMillis");
        last.setAccessible(true);
        for (int i = 0; i < n; i++)
        {
            // Setting the last time 40 ms back makes every step see one 40 ms frame, however long
            // it really took.
            last.setLong(null, System.currentTimeMillis() - 40);
            game.step();
            game.paint(screen.getGraphics());
        }
    }

    /** Runs frames until the condition holds, at most n; returns whether it held. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition, int n) throws Exception
    {
        for (int i = 0; i < n; i++)
        {
            if (condition.call().booleanValue())
            {
                return true;
            }
            frames(1);
        }
        // One last check after the n-th frame.
        return condition.call().booleanValue();
    }

    /** A press seen by one frame, then the release. */
    public static void press(int key) throws Exception
    {
        // The press is seen by exactly one frame, the release by the next.
        game.keyPressed(key);
        frames(1);
        game.keyReleased(key);
        frames(1);
    }

    /** A field of an object, private ones too, declared in its class or a super class. */
    public static Object get(Object o, String name) throws Exception
    {
        for (Class c = o.getClass(); ; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                // Walks up to Object, rethrowing only when no class declares the field.
                if (c.getSuperclass() == null)
                {
                    throw e;
                }
            }
        }
    }

    public static int num(Object o, String name) throws Exception
    {
        // Only for int fields; any other type fails the cast.
        return ((Integer) get(o, name)).intValue();
    }

    /**
     * Runs frames until a live entry of the pool is within tolerance of its hit line, then presses
     * the key of its lane (0 up, 1 down, 2 left, 3 right) plus shift; returns the entry.
     */
    public static PoolEntry pressAtHitLine(ObjectPool pool, int tolerance, int maxFrames, int shift) throws Exception
    {
        PoolEntry[] entries = (PoolEntry[]) get(pool, "entries");
        PoolEntry[] next = new PoolEntry[1];
        assertTrue(until(() -> {
            for (PoolEntry e : entries)
            {
                if (e.visible && !e.released && Math.abs(e.spring.y - pool.hitLine) <= tolerance)
                {
                    next[0] = e;
                    return true;
                }
            }
            return false;
        }, maxFrames));
        // The lane wraps: lane 3 with shift 1 presses -1, UP.
        press(-1 - (next[0].lane + shift) % 4);
        return next[0];
    }

    /** From the start to the main menu: English, sound off. */
    public static GameMain toMainMenu() throws Exception
    {
        start();
        until(() -> game.languageScreen != null && game.languageScreen.ready, 500);
        press(FIRE);
        until(() -> game.audioPrompt.ready, 100);
        press(SOFT_RIGHT);
        // Waits for the main menu scene to be ready.
        until(() -> Game.state == 8 && game.gameScene.ready, 500);
        return game;
    }

    /**
     * Chooses an event from the event list of a mode (1 single event, 2 practice) as the menu does,
     * and runs frames until its intro has loaded; returns the gameplay screen.
     */
    public static GameplayScreen playEvent(int level, int mode) throws Exception
    {
        GameScene menu = game.gameScene;
        // Practice uses easyNode; any other mode uses mediumNode.
        Field list = GameScene.class.getDeclaredField(mode == 2 ? "easyNode" : "mediumNode");
        list.setAccessible(true);
        menu.current = (MenuBase) list.get(menu);
        menu.onMenuItem(menu.itemForIndex(level), 0);
        // Runs frames until the resources report status 2, when the intro has loaded.
        until(() -> Game.resources.getStatus() == 2, 500);
        return GameMain.gameplayScreen;
    }
}
