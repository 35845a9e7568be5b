/*
 * Serves as the base for the app's screens: it keeps the games a screen reports to, draws a shared
 * striped gradient background, and routes screen events into screen changes. `command` walks every
 * registered game and picks a branch by checking which of that game's screen fields holds this
 * very object. Each branch drops the finished screen, builds the next one, makes it `current` and
 * sets `Game.state`. This moves through the sequence language choice, audio prompt, progress
 * screen, scene menu, gameplay and back to the scene. The striped background uses a color table
 * held in a static field, so every subclass reuses it.
 */
package app.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import CGX.GameMain;
import CGX.engine.GameplayScreen;
import CGX.ui.GameUtils;
import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import app.Game;

public abstract class BaseScreen {


    public boolean ready = false;

    public static final int screenHeight;

    public static final int screenWidth;

    private static int[] stripeColors;

    /**
     * Games this screen reports to; `command` acts only on games added here with `addGame`.
     */
    private Vector games;

    static {
        // RGB components of the two gradient colors
        int[] startRgb = {210, 96, 36};
        int[] endRgb = {252, 161, 4};
        // Both screen sizes are read once, when the class loads, so later size changes are not
        // seen.
        screenHeight = Game.getScreenHeight();
        screenWidth = Game.getScreenWidth();
    }


    public BaseScreen() {
        games = new Vector();
    }

    /**
     * Paints the screen in two-pixel horizontal bands, with each band's color taken from a table.
     * The table is built on the first call and then reused by all screens.
     */
    protected static void drawBackground(Graphics g) {
        if (stripeColors == null) {
            stripeColors = GameUtils.fadeColors(13787172, 16556292, 40);
        }

        for (int y = 0; y < screenHeight; y += 2) {
            // The row's position between 0 and `screenHeight` is mapped by `easeIn` onto the table
            // range 0 to 40. Since `y` stays below `screenHeight`, the index stays below the top
            // of that range.
            int colorIndex = GameUtils.easeIn(0, 40, 0, screenHeight, y);
            g.setColor(stripeColors[colorIndex]);
            g.fillRect(0, y, screenWidth, 2);
        }

    }

    public final void addGame(GameMain game) {
        games.addElement(game);
    }


    public void pause() {
    }

    // Event 1001 moves on from the reporting screen to the next one; event 2 sets state 1.
    public final void command(int event, Object data) {
        // Every game is checked, so one screen shared by two games would change both of them.
        for (int i = 0; i < games.size(); ++i) {
            GameMain game = (GameMain) games.elementAt(i);

            if (this == game.languageScreen) {
                if (event == 1001) {
                    // `data` must be an `Integer` here; a null value or another type throws before
                    // any state changes.
                    Game.resources.setLanguage(((Integer) data).intValue());
                    GameMain.tickCount = ((Integer) data).intValue();
                    LanguageScreen.setEnabled(false);
                    game.languageScreen = null;
                    game.audioPrompt = new AudioPromptScreen();
                    game.audioPrompt.addGame(game);
                    game.current = game.audioPrompt;
                    Game.state = 3;
                }
            } else if (this == game.audioPrompt) {
                if (event == 1001) {
                    // Any choice other than 1, including 0 or negative values, turns the toggle
                    // off.
                    int choice = ((Integer) data).intValue();

                    if (choice == 1) {
                        SaveData.toggleState = 1;
                    } else {
                        SaveData.toggleState = 0;
                    }

                    AudioPromptScreen.finish();
                    game.audioPrompt = null;
                    // Saved data is loaded only after the toggle is set, and before the screens
                    // that read it are built.
                    SaveData.loadMoreGames();
                    SaveData.loadProgress();
                    SaveData.loadState();
                    SaveData.loadScores();
                    SaveData.showCredits();
                    // The scene, splash and gameplay screens are built now, but the progress
                    // screen becomes current first.
                    game.gameScene = new GameScene();
                    game.gameScene.addGame(game);
                    game.splashScreen = new SplashScreen();
                    game.splashScreen.addGame(game);
                    GameMain.gameplayScreen = new GameplayScreen();
                    GameMain.gameplayScreen.addGame(game);
                    GameMain.progressScreen = new ProgressScreen();
                    game.current = GameMain.progressScreen;
                    Game.state = 5;
                }
            } else if (this == game.splashScreen) {
                if (event == 1001) {
                    // The splash images are unloaded through a local reference before the field is
                    // cleared.
                    SplashScreen splash = game.splashScreen;
                    Game.resources.unload(splash.images);
                    game.splashScreen = null;
                    game.current = game.gameScene;
                    Game.state = 8;
                }
            } else if (this == game.gameScene) {
                if (event == 1001) {
                    // Stores where the menu screen sits in the scene's screen list, which gives -1
                    // if it is absent.
                    GameMain.stepCount = game.gameScene.screens
                            .indexOf(game.gameScene.menuScreen);
                    Class menuClass = game.gameScene.current.getClass();

                    // The `CarouselMenu` class is looked up once and cached. Only when the current
                    // screen is that class is its `selectedIndex` kept in `pauseCount`.
                    if (menuClass == (GameMain.cachedClass != null ? GameMain.cachedClass
                            : (GameMain.cachedClass = GameMain.classFor("app.screen.CarouselMenu")))) {
                        CarouselMenu carousel = (CarouselMenu) game.gameScene.current;
                        GameMain.pauseCount = carousel.selectedIndex;
                    }

                    // The mode is read before `dispose` and before the scene reference is cleared,
                    // because both make it unreachable.
                    int mode = game.gameScene.currentMode();
                    game.gameScene.dispose();
                    game.gameScene = null;
                    Game base = (Game) game;
                    base.selectedLevel = ((Integer) data).intValue();
                    GameMain.gameplayScreen.start(base.selectedLevel,
                            mode);
                    game.current = GameMain.gameplayScreen;
                    Game.state = 9;
                }
            } else if (this == GameMain.gameplayScreen) {
                if (event == 1001) {
                    GameMain.stepCount = 0;
                    GameMain.pauseCount = 0;

                    // Only mode 0 moves the leaderboard to the next level and saves state; other
                    // modes just reset the counters.
                    if (GameMain.gameplayScreen.mode == 0) {
                        Leaderboard.current.levelIndex++;
                        Leaderboard.current.refresh();
                        Leaderboard.current.commit();
                        SaveData.saveState();
                    }
                }

                // Unlike the other branches, these steps run for any event from the gameplay
                // screen, not only 1001. They rebuild a fresh scene and stop all audio.
                Game.state = 8;
                game.gameScene = new GameScene();
                game.gameScene.addGame(game);
                game.current = game.gameScene;
                SaveData.audio.stopAll();
            }

            // This check runs for every game after its branch, whatever screen sent the event.
            if (event == 2) {
                Game.state = 1;
            }
        }

    }

    public abstract void update(int elapsed);

    public abstract void paint(Graphics g);
}
