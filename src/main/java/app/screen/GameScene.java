/*
 * Runs the game's menu front end on top of the shared resource manager. Until loading reports
 * status 2 it only feeds progress to the loading screen; on the first update after that it builds
 * every menu screen, button, cloud layer and particle effect, and then sets ready. From then on,
 * each update either gives all time to an open overlay menu or moves the clouds, particles, bird
 * and current screen, and paint draws the background layers, the current screen and the overlay in
 * that order. Screens and buttons call back into onBack, onAction, onMenuItem and onMenuSelect,
 * which move current through the screen links, open or close overlay, change Leaderboard state or
 * send numeric commands.
 */
package app.screen;

import CGX.GameMain;
import CGX.GameApp;
import CGX.engine.GameplayScreen;
import game.effects.FrameEffect;
import CGX.ui.GameUtils;
import CGX.ui.Leaderboard;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.TileAnimation;
import app.Game;
import app.graphics.Animation;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;
import app.math.FixedMath;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScene extends BaseScreen implements Listener
{
    /**
     * Requested in the constructor and released in dispose. The build step in update also releases
     * them, after several of the same ids have been passed to loadImage or loadAnimation to fetch
     * the title animation, ground, ridge, cloud and bird art.
     */
    private long imageIds[] = {
     2548133524334L, 
     2611518605727L, 
     2740664498189L, 
     2807279440721L, 
     2870574015542L, 
     2935666740658L, 
     2999590462109L, 
     3063733652268L
    };

    /**
     * Target of onAction's mode-based routing: when this screen reports an action,
     * GameplayScreen.mode picks leaderboardScreen, mediumNode or easyNode as the next screen.
     */
    public MenuScreen menuScreen;
    /**
     * Loaded and released together with imageIds, but only in the constructor and dispose.
     */
    private static long extraTextIds[] = {
        21182013194L
    };
    
    /**
     * Points at the live scene from the constructor until dispose sets it back to null.
     */
    public static GameScene instance;
    
    /**
     * The screen that receives update and paint once ready is true. Within this class it is set by
     * the restore step at the end of the build and by the navigation callbacks.
     */
    public MenuBase current;
    
    /**
     * Holds the twenty navigable screens in a fixed order. GameMain.stepCount is used as an index
     * into it on restore, so adding, removing or reordering entries changes which screen a saved
     * index brings back.
     */
    public Vector screens;
    
    public Animation titleAnim;
    
    /**
     * Only requests resources; nothing is built here because the images are not yet available.
     * update polls the load status and builds the scene once it reaches 2.
     */
    public GameScene()
    {
        Game.resources.load(imageIds);
        Game.resources.load(extraTextIds);
        instance = this;
        screens = new Vector();
        // overlay starts closed so the first frames after the build go to current rather than to a
        // modal menu.
        overlay = null;
    }
    
    /**
     * When overlay is non-null it is modal: update forwards time only to it, so current and the
     * background stop moving, and paint draws it last on top. onMenuSelect always closes it again.
     */
    private ScrollingMenu pauseMenu, newGameMenu, startMenu, buyMenu, resumeMenu, overlay;
    /**
     * Carousel screens built in update. Each takes another screen, or null for levelSelectNode, as
     * its first constructor argument; onBack and the else branches of onAction and onMenuItem
     * follow the next link of the current screen.
     */
    private CarouselMenu levelSelectNode, actionNode, easyNode, mediumNode, gameplayNode, 
            loadingNode;
    private NameEntryScreen nameEntry;
    private ActionScreen actionScreen;
    private FrameEffect effects;
    
    private LeaderboardScreen leaderboardScreen;
    private HighScoreScreen highScoreScreen;
    private CarouselMenu menuNode, selectNode, selectEasyNode;
    private ResultScreen resultScreen;
    private CarouselMenu selectNodeAlt;
    private Image groundImage;
    private Image ridgeImage;
    private ScoreScreen scoreScreen;
    /**
     * Routing in onMenuItem, onAction and itemForIndex compares buttons by identity, not by their
     * numeric constructor argument. So one instance such as helpButton can sit in several
     * carousels and still be handled the same way, and several buttons can share a number
     * (playButton, slotTwoButton and undoButton all use 14).
     */
    private MenuItem slotZeroButton, slotFourButton, hardButton, backButton, helpButton,
            quitButton, slotTwoButton,  settingsButton, retryButton, resumeButton,  playButton, 
            levelOneButton, levelTwoButton, levelThreeButton, levelFourButton, levelFiveButton,
            pauseButton, nextLevelButton, homeButton, scoreButton, shareButton, 
            rateButton, storeButton, tutorialButton, hintButton, undoButton, redoButton;
    /**
     * Grid screens. Each is built with two frame buffers and a boolean, and is reached through a
     * button or link rather than shown directly.
     */
    private GridMenu menuGrid, levelGrid, settingsNode, quitNode;
    
    /**
     * If this is called before the build, startMenu is still null, so no overlay opens and only
     * the audio pauses. After the build, startMenu freezes the scene until it is answered, and an
     * action-0 answer stops all audio in onMenuSelect.
     */
    public final void pause()
    {
        SaveData.audio.pause();
        overlay = startMenu;
    }
    
    /**
     * Releases resources and audio, then detaches every screen and drops the vector. screens is
     * null afterwards, so this must be the last call made on the scene.
     */
    public final void dispose()
    {
        Game.resources.unload(imageIds);
        Game.resources.unload(extraTextIds);
        SaveData.audio.releaseAll();
        
        // Cleared before the screens are torn down, so code reaching the scene through the static
        // field during detach already sees null.
        instance = null;
        for( int i = 0; i < screens.size(); i++ ) 
            ((MenuBase)screens.elementAt(i)).detach();
        screens.removeAllElements();
        screens = null;
    }
    
    /**
     * Three frames laid out in a single row, cycled at speed 300 and drawn near the bottom left in
     * paint.
     */
    private TileAnimation birdAnim;
    
    public TileAnimation arrows;
    
    /**
     * Three parallax bands. offset is a running time in the same units as deltaTime, wrap is the
     * length of one crossing, and x is recomputed from them on every update.
     */
    private Cloud clouds[];
    
    /**
     * Phase of the particle orbit. It advances only while a CarouselMenu is current.
     */
    private int angle;
    
    /**
     * Has two phases keyed on ready: loading with one-time building, then per-frame animation.
     * Callers may invoke it from the first frame; it never touches current or the art before ready
     * is set.
     */
    public final void update(int deltaTime)
    {
        ResourceManager resources = Game.resources;
        // Loading phase. Any status other than 2 just passes the progress value to the progress
        // screen, so the build runs exactly once, on the first update that sees status 2.
        if(!ready) {
            if(resources.getStatus() == 2) {
                GameScene scene = this;
                resources = Game.resources;
                // The arrow sheet is split into a 4 by 4 grid of tiles. The field is public and is
                // not drawn by this class.
                scene.arrows = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
                scene.groundImage = resources.loadImage(2740664498189L);
                scene.titleAnim = resources.loadAnimation(2548133524334L);
                scene.ridgeImage = resources.loadImage(2807279440721L);
                Image birdImage = resources.loadImage(3063733652268L);
                scene.birdAnim = new TileAnimation(birdImage, 3, 1);
                scene.birdAnim.speed = 300;
                // The bands are stacked from the top: each y is the previous band's y plus that
                // band's image height. Crossing lengths are 70000, 100000 and 160000 with starting
                // offsets 30000, 60000 and 80000. A longer wrap spreads the same screen distance
                // over more time, so the lower bands drift more slowly, and the offsets start each
                // band part way across.
                scene.clouds = new Cloud[3];
                scene.clouds[0] = new Cloud(scene, null);
                scene.clouds[0].image = resources.loadImage(2870574015542L);
                scene.clouds[0].wrap = 70000;
                scene.clouds[0].offset = 30000;
                scene.clouds[0].y = 0;
                scene.clouds[1] = new Cloud(scene, null);
                scene.clouds[1].image = resources.loadImage(2935666740658L);
                scene.clouds[1].wrap = 100000;
                scene.clouds[1].offset = 60000;
                scene.clouds[1].y = scene.clouds[0].y + scene.clouds[0].image.getHeight();
                scene.clouds[1].flag = false;
                scene.clouds[2] = new Cloud(scene, null);
                scene.clouds[2].image = resources.loadImage(2999590462109L);
                scene.clouds[2].wrap = 160000;
                scene.clouds[2].offset = 80000;
                scene.clouds[2].y = scene.clouds[1].y + scene.clouds[1].image.getHeight();
                
                // Label lists for the five overlay menus. Four of them end with the same two
                // frames (2 and 1). For the four menus that act on a choice, onMenuSelect reacts
                // only when cursor is 2.
                ByteBuffer pauseItems[] = {ResourceManager.frames[12], ResourceManager.frames[2], ResourceManager.frames[1]};
                ByteBuffer newGameItems[] = {ResourceManager.frames[67], ResourceManager.frames[2], ResourceManager.frames[1]};
                ByteBuffer startItems[] = {ResourceManager.frames[7], ResourceManager.frames[10]};
                ByteBuffer resumeItems[] = {ResourceManager.frames[85], ResourceManager.frames[2], ResourceManager.frames[1]};
                ByteBuffer buyItems[] = {ResourceManager.frames[91], ResourceManager.frames[2], ResourceManager.frames[1]};

                // Each menu gets this scene in init; the scene implements Listener and is where
                // onMenuSelect is delivered. The flag is set true on all five.
                scene.pauseMenu = new ScrollingMenu(pauseItems);
                scene.pauseMenu.init(scene);
                scene.pauseMenu.flag = true;

                scene.newGameMenu = new ScrollingMenu(newGameItems);
                scene.newGameMenu.init(scene);
                scene.newGameMenu.flag = true;

                scene.startMenu = new ScrollingMenu(startItems);
                scene.startMenu.init(scene);
                scene.startMenu.flag = true;
                
                scene.resumeMenu = new ScrollingMenu(resumeItems);
                scene.resumeMenu.init(scene);
                scene.resumeMenu.flag = true;
                
                scene.buyMenu = new ScrollingMenu(buyItems);
                scene.buyMenu.init(scene);
                scene.buyMenu.flag = true;
                
                // Particle source with capacity 80. It spawns one particle per update call, each
                // lives 1500 time units, positions are in screen space and frames start at offset
                // 4. Emission stays off until a CarouselMenu becomes current, and the 85 by 85
                // spread set here is replaced by 2 by 2 on every carousel frame.
                scene.effects = new FrameEffect(80, Game.resources.loadAnimation(2097385664178L));
                scene.effects.spawnPerUpdate = 1;
                scene.effects.maxAge = 1500;
                ((FrameEffect)scene.effects).spread = new Point(85, 85);
                scene.effects.screenSpace = true;
                scene.effects.frameOffset = 4;
                scene.effects.emitting = false;
                scene = this;
                // Builds the screen graph. Every constructor takes another screen as its first
                // argument, so the links chain down to levelSelectNode, which is built with null;
                // onBack treats a screen whose next is null as the top and sends command 2.
                scene.levelSelectNode = new CarouselMenu(null, ResourceManager.frames[14]);
                scene.actionNode = new CarouselMenu(scene.levelSelectNode, ResourceManager.frames[30]);
                scene.easyNode = new CarouselMenu(scene.actionNode, ResourceManager.frames[39]);
                scene.mediumNode = new CarouselMenu(scene.actionNode, ResourceManager.frames[38]);
                scene.gameplayNode = new CarouselMenu(scene.actionNode, ResourceManager.frames[37]);
                scene.loadingNode = new CarouselMenu(scene.gameplayNode, ResourceManager.frames[51]);
                scene.nameEntry = new NameEntryScreen(scene.loadingNode, ResourceManager.frames[37]);
                scene.menuScreen = new MenuScreen(scene.easyNode, ResourceManager.frames[56]);
                scene.leaderboardScreen = new LeaderboardScreen(scene.gameplayNode, ResourceManager.frames[37]);
                scene.highScoreScreen = new HighScoreScreen(scene.gameplayNode, ResourceManager.frames[37]);
                scene.actionScreen = new ActionScreen(scene.highScoreScreen, ResourceManager.frames[37]);
                scene.menuNode = new CarouselMenu(scene.levelSelectNode, ResourceManager.frames[34]);
                scene.selectNode = new CarouselMenu(scene.levelSelectNode, ResourceManager.frames[31]);
                scene.selectEasyNode = new CarouselMenu(scene.selectNode, ResourceManager.frames[31]);
                scene.selectNodeAlt = new CarouselMenu(scene.selectNode, ResourceManager.frames[31]);
                scene.resultScreen = new ResultScreen(scene.selectNodeAlt, ResourceManager.frames[31]);
                scene.scoreScreen = new ScoreScreen(scene.selectEasyNode, ResourceManager.frames[31]);
                scene.menuGrid = new GridMenu(scene.menuNode, ResourceManager.frames[18], ResourceManager.frames[82], true);
                scene.levelGrid = new GridMenu(scene.levelSelectNode, ResourceManager.frames[33], ResourceManager.frames[81], true);
                scene.settingsNode = new GridMenu(scene.levelSelectNode, ResourceManager.frames[32], ResourceManager.frames[83], false);
                scene.quitNode = new GridMenu(scene.levelSelectNode, ResourceManager.frames[35], ResourceManager.frames[84], false);
                // Buttons whose third argument is null are either handled by an explicit branch in
                // onMenuItem or end up re-entering current. For buttons without an explicit
                // branch, onMenuItem moves to item.owner when it is set.
                scene.slotZeroButton = new MenuItem(0, ResourceManager.frames[42], null, scene);
                scene.slotFourButton = new MenuItem(4, ResourceManager.frames[44], null, scene);
                scene.hardButton = new MenuItem(1, ResourceManager.frames[45], null, scene);
                scene.backButton = new MenuItem(2, ResourceManager.frames[43], null, scene);
                scene.helpButton = new MenuItem(5, ResourceManager.frames[40], null, scene);
                scene.settingsButton = new MenuItem(6, ResourceManager.frames[47], null, scene);
                scene.quitButton = new MenuItem(3, ResourceManager.frames[46], null, scene);
                // playButton and undoButton share frame 37 and the number 14, but they lead to
                // different screens and are told apart only by identity.
                scene.playButton = new MenuItem(14, ResourceManager.frames[37], scene.gameplayNode, scene);
                scene.retryButton = new MenuItem(7, ResourceManager.frames[38], scene.mediumNode, scene);
                scene.resumeButton = new MenuItem(9, ResourceManager.frames[39], scene.easyNode, scene);
                scene.levelOneButton = new MenuItem(17, ResourceManager.frames[30], scene.actionNode, scene);
                scene.slotTwoButton = new MenuItem(14, ResourceManager.frames[31], scene.selectNode, scene);
                scene.levelTwoButton = new MenuItem(13, ResourceManager.frames[32], scene.settingsNode, scene);
                scene.levelFourButton = new MenuItem(18, ResourceManager.frames[33], scene.levelGrid, scene);
                scene.levelFiveButton = new MenuItem(11, ResourceManager.frames[34], scene.menuNode, scene);
                scene.levelThreeButton = new MenuItem(15, ResourceManager.frames[35], scene.quitNode, scene);
                scene.pauseButton = new MenuItem(8, ResourceManager.frames[36], null, scene);
                scene.nextLevelButton = new MenuItem(19, ResourceManager.frames[50], scene.loadingNode, scene);
                scene.homeButton = new MenuItem(10, ResourceManager.frames[5], null, scene);
                scene.scoreButton = new MenuItem(12, ResourceManager.frames[52], null, scene);
                scene.shareButton = new MenuItem(20, ResourceManager.frames[53], null, scene);
                scene.rateButton = new MenuItem(16, ResourceManager.frames[54], null, scene);
                // The label comes from saved settings instead of a frame; onMenuItem rebuilds it
                // after each toggle so the text follows the stored value.
                scene.storeButton = new MenuItem(0, SaveData.buildLabel(), null, scene);
                scene.tutorialButton = new MenuItem(9, ResourceManager.frames[62], null, scene);
                scene.hintButton = new MenuItem(13, ResourceManager.frames[18], scene.menuGrid, scene);
                scene.undoButton = new MenuItem(14, ResourceManager.frames[37], scene.selectEasyNode, scene);
                scene.redoButton = new MenuItem(7, ResourceManager.frames[38], scene.selectNodeAlt, scene);
                
                // These buttons are disabled, so nextLevelButton's newGameMenu route and the pause
                // or tutorial overlays begin switched off.
                scene.tutorialButton.enabled = false;
                scene.storeButton.enabled = false;
                scene.pauseButton.enabled = false;
                scene.nextLevelButton.enabled = false;
                // highScoreScreen is marked as a root, the back key is turned off on menuScreen
                // and leaderboardScreen, and these five screens cannot be exited.
                scene.highScoreScreen.isRoot = true;
                scene.menuScreen.backEnabled = false;
                scene.leaderboardScreen.backEnabled = false;
                
                scene.menuGrid.exitable = false;
                scene.levelGrid.exitable = false;
                scene.settingsNode.exitable = false;
                scene.resultScreen.exitable = false;
                scene.scoreScreen.exitable = false;
                
                // moreGamesFlag selects the levelThreeButton case: 0 leaves it out of
                // levelSelectNode entirely, 1 adds it disabled, and any other value adds it
                // enabled. onMenuItem opens buyMenu for 1 and quitNode for 2.
                if(SaveData.moreGamesFlag == 1) {
                    scene.levelThreeButton.enabled = false;
                }

                // The same seven buttons go into easyNode, mediumNode and selectNodeAlt in the
                // same order. Carousel position is not the index used by itemForIndex and command
                // 1001: helpButton is listed first here but maps to 2, and slotZeroButton is third
                // but maps to 0.
                scene.easyNode.items.addElement(scene.helpButton);
                scene.easyNode.items.addElement(scene.backButton);
                scene.easyNode.items.addElement(scene.slotZeroButton);
                scene.easyNode.items.addElement(scene.slotFourButton);
                scene.easyNode.items.addElement(scene.hardButton);
                scene.easyNode.items.addElement(scene.settingsButton);
                scene.easyNode.items.addElement(scene.quitButton);
                scene.mediumNode.items.addElement(scene.helpButton);
                scene.mediumNode.items.addElement(scene.backButton);
                scene.mediumNode.items.addElement(scene.slotZeroButton);
                scene.mediumNode.items.addElement(scene.slotFourButton);
                scene.mediumNode.items.addElement(scene.hardButton);
                scene.mediumNode.items.addElement(scene.settingsButton);
                scene.mediumNode.items.addElement(scene.quitButton);
                scene.actionNode.items.addElement(scene.playButton);
                scene.actionNode.items.addElement(scene.retryButton);
                scene.actionNode.items.addElement(scene.resumeButton);
                scene.levelSelectNode.items.addElement(scene.levelOneButton);
                scene.levelSelectNode.items.addElement(scene.slotTwoButton);
                scene.levelSelectNode.items.addElement(scene.levelTwoButton);
                scene.levelSelectNode.items.addElement(scene.levelFourButton);
                scene.levelSelectNode.items.addElement(scene.levelFiveButton);
                // The flag-0 case leaves levelThreeButton out, so pauseButton becomes the sixth
                // entry instead of the seventh.
                if(SaveData.moreGamesFlag != 0) {
                    scene.levelSelectNode.items.addElement(scene.levelThreeButton);
                }
                scene.levelSelectNode.items.addElement(scene.pauseButton);
                scene.gameplayNode.items.addElement(scene.nextLevelButton);
                scene.gameplayNode.items.addElement(scene.homeButton);
                scene.loadingNode.items.addElement(scene.scoreButton);
                scene.loadingNode.items.addElement(scene.shareButton);
                scene.loadingNode.items.addElement(scene.rateButton);
                scene.menuNode.items.addElement(scene.storeButton);
                scene.menuNode.items.addElement(scene.tutorialButton);
                scene.menuNode.items.addElement(scene.hintButton);
                scene.selectNode.items.addElement(scene.undoButton);
                scene.selectNode.items.addElement(scene.redoButton);
                scene.selectEasyNode.items.addElement(scene.scoreButton);
                scene.selectEasyNode.items.addElement(scene.shareButton);
                scene.selectEasyNode.items.addElement(scene.rateButton);
                scene.selectNodeAlt.items.addElement(scene.helpButton);
                scene.selectNodeAlt.items.addElement(scene.backButton);
                scene.selectNodeAlt.items.addElement(scene.slotZeroButton);
                scene.selectNodeAlt.items.addElement(scene.slotFourButton);
                scene.selectNodeAlt.items.addElement(scene.hardButton);
                scene.selectNodeAlt.items.addElement(scene.settingsButton);
                scene.selectNodeAlt.items.addElement(scene.quitButton);
                // Only the carousels are shown here. Grid screens and the other screen types are
                // reached later through enter.
                scene.easyNode.show();
                scene.actionNode.show();
                scene.levelSelectNode.show();
                scene.gameplayNode.show();
                scene.loadingNode.show();
                scene.menuNode.show();
                scene.mediumNode.show();
                scene.selectNode.show();
                scene.selectEasyNode.show();
                scene.selectNodeAlt.show();
                // Index order for GameMain.stepCount runs from 0 to 19: levelSelectNode 0,
                // actionNode 1, easyNode 2, gameplayNode 3, loadingNode 4, nameEntry 5, and so on
                // through quitNode at 19. For example, a saved stepCount of 2 restores easyNode.
                scene.screens.addElement(scene.levelSelectNode);
                scene.screens.addElement(scene.actionNode);
                scene.screens.addElement(scene.easyNode);
                scene.screens.addElement(scene.gameplayNode);
                scene.screens.addElement(scene.loadingNode);
                scene.screens.addElement(scene.nameEntry);
                scene.screens.addElement(scene.actionScreen);
                scene.screens.addElement(scene.menuScreen);
                scene.screens.addElement(scene.leaderboardScreen);
                scene.screens.addElement(scene.highScoreScreen);
                scene.screens.addElement(scene.menuNode);
                scene.screens.addElement(scene.mediumNode);
                scene.screens.addElement(scene.selectNode);
                scene.screens.addElement(scene.selectEasyNode);
                scene.screens.addElement(scene.selectNodeAlt);
                scene.screens.addElement(scene.scoreScreen);
                scene.screens.addElement(scene.menuGrid);
                scene.screens.addElement(scene.levelGrid);
                scene.screens.addElement(scene.settingsNode);
                scene.screens.addElement(scene.quitNode);
                // Runs only after every image and animation above has been fetched.
                Game.resources.unload(scene.imageIds);
                // From the next update on, control takes the animation branch, which reads clouds,
                // effects, birdAnim and current.
                scene.ready = true;
                scene.angle = 0;
                // A stepCount of -1 means there is no saved position to restore.
                if(GameMain.stepCount == -1) {
                    return;
                }
                // Restore the screen and carousel selection that was active before
                scene.current = (MenuBase)scene.screens.elementAt(GameMain.stepCount);
                // The class is compared exactly rather than with instanceof, so only plain
                // CarouselMenu screens get their saved selection back from pauseCount and are
                // shown and entered. Other screens are assigned to current without enter being
                // called.
                if(scene.current.getClass() == CarouselMenu.class) {
                    ((CarouselMenu)scene.current).selectedIndex = GameMain.pauseCount;
                    ((CarouselMenu)scene.current).show();
                    ((CarouselMenu)scene.current).enter();
                }
                // Both saved values are reset so the restore cannot run a second time.
                GameMain.stepCount = -1;
                GameMain.pauseCount = -1;
                return;
            } else {
                // Progress is copied in before the loading screen updates, so this frame's drawing
                // shows the current value.
                GameMain.progressScreen.progress = resources.getProgress();
                GameMain.progressScreen.update(deltaTime);
            }
            return;
        }
        else {
            // While an overlay is open, clouds, particles, the bird and current all receive no
            // time.
            if (overlay != null) {
                overlay.update(deltaTime);
                return;
            }
            else {
                // Each band's offset grows by deltaTime and wraps by subtracting wrap once. For
                // example, with wrap 70000, offset 69000 plus deltaTime 2000 becomes 71000, then
                // 1000.
                for(int i = 0; i < this.clouds.length; ++i) {
                    Cloud cloud = this.clouds[i];
                    cloud.offset += deltaTime;
                    // A single subtraction assumes deltaTime is smaller than wrap. A larger step
                    // leaves the offset above wrap until later frames bring it back into range.
                    if(cloud.offset > cloud.wrap) {
                        cloud.offset -= cloud.wrap;
                    }
                    // GameUtils.lerp receives the negative image width, the screen width, 0 and
                    // wrap as bounds, with offset as the position, so each band's x travels from
                    // just off the left edge toward the right edge over one wrap.
                    cloud.x = GameUtils.lerp(-cloud.image.getWidth(), screenWidth, 0, cloud.wrap,
                            cloud.offset);
                }

                // Particles orbit only while the current screen's class is exactly CarouselMenu;
                // any other screen turns emission off in the else branch.
                if(current.getClass() == CarouselMenu.class) {
                    int x = 0;
                    int y = 0;
                    // Integer division means a deltaTime under 10 does not move the orbit at all.
                    // A deltaTime of 33 advances angle by 3.
                    this.angle += deltaTime / 10;
                    ((FrameEffect)this.effects).spread = new Point(2,2);
                    // Emit particles from three points orbiting the screen centre
                    int hw = FixedMath.fromInt(screenWidth / 4);
                    // hw and hh are a quarter of the screen size in fixed point. Each emitter's
                    // origin is the screen centre plus a product of sine and cosine terms scaled
                    // by these quarters.
                    int hh = FixedMath.fromInt(screenHeight / 4);
                    x = FixedMath.multiply(GameUtils.sin(this.angle), GameUtils.cos(this.angle / 2));
                    y = FixedMath.multiply(GameUtils.cos(this.angle / 2), GameUtils.cos(this.angle));
                    this.effects.origin.x = FixedMath.multiply(x, hw);
                    this.effects.origin.x += FixedMath.fromInt(screenWidth / 2);
                    this.effects.origin.y = FixedMath.multiply(y, hh);
                    this.effects.origin.y += FixedMath.fromInt(screenHeight / 2);
                    // The effect is moved and updated three times per frame, each time with a
                    // third of deltaTime. With spawnPerUpdate at 1, that gives three spawn points
                    // per frame at different orbit positions while particle ageing stays close to
                    // the full frame time.
                    this.effects.update(deltaTime / 3);
                    x = FixedMath.multiply(-GameUtils.sin(this.angle), GameUtils.cos(this.angle));
                    y = FixedMath.multiply(GameUtils.cos(this.angle), -GameUtils.cos(this.angle / 2));
                    this.effects.origin.x = FixedMath.multiply(y, hw);
                    this.effects.origin.x += FixedMath.fromInt(screenWidth / 2);
                    this.effects.origin.y = FixedMath.multiply(x, hh);
                    this.effects.origin.y += FixedMath.fromInt(screenHeight / 2);
                    this.effects.update(deltaTime / 3);
                    x = FixedMath.multiply(-GameUtils.cos(this.angle), GameUtils.cos(this.angle));
                    y = FixedMath.multiply(-GameUtils.cos(this.angle / 3), -GameUtils.cos(this.angle / 2));
                    this.effects.origin.x = FixedMath.multiply(y, hw);
                    this.effects.origin.x += FixedMath.fromInt(screenWidth / 2);
                    this.effects.origin.y = FixedMath.multiply(x, hh);
                    this.effects.origin.y += FixedMath.fromInt(screenHeight / 2);
                    this.effects.update(deltaTime / 3);
                    // Emission is switched on after the three updates, so the first carousel frame
                    // after a non-carousel screen runs its updates with emission still off.
                    this.effects.emitting = true;
                }
        
                else {
                    // Existing particles keep ageing at the full rate and are not replaced, so the
                    // effect fades out over at most maxAge.
                    this.effects.emitting = false;
                    this.effects.update(deltaTime);
                }
                // The current screen is updated after the particles and before the bird.
                current.update(deltaTime);
                this.birdAnim.update(deltaTime);
            }
        }
    }
    
    /**
     * Before ready, only the progress screen is drawn, because the art and screens do not exist
     * yet.
     */
    public final void paint(Graphics graphics)
    {
        if (ready)
        {
            // j is the top of the ground image. The sky is filled with a solid colour down to that
            // line before the clouds are drawn over it.
            int j = screenHeight - this.groundImage.getHeight();
            graphics.setColor(0xd36024);
            graphics.fillRect(0, 0, screenWidth, j);
            for(int i = 0; i < this.clouds.length; ++i) {
                Cloud cloud = this.clouds[i];
                graphics.drawImage(cloud.image, cloud.x, cloud.y, 0);
            }

            graphics.drawImage(this.groundImage, 0, j, 0);
            // In MIDP drawImage an anchor of 0 is treated as top-left, so the ridge ends exactly
            // where the ground begins.
            graphics.drawImage(this.ridgeImage, 0, j - this.ridgeImage.getHeight(), 0);
            // The bird is drawn at x 93 with its frame bottom 4 pixels above the screen's bottom
            // edge.
            this.birdAnim.draw(graphics, 93, screenHeight - this.birdAnim.frameHeight - 4);
            this.effects.render(graphics);
            // Draw order sets the layering: particles appear above the landscape but below the
            // current screen, and an open overlay is painted last.
            current.paint(graphics);
            
            if (overlay != null)
                overlay.paint(graphics);
        }
        else
        {
            GameMain.progressScreen.paint(graphics);
        }
    }
    
    /**
     * The checks run in order and the first match wins. A screen with no next link sends command
     * 2. menuScreen goes to highScoreScreen while the leaderboard has levels. highScoreScreen
     * opens resumeMenu without changing current. Every other screen moves back along its next
     * link.
     */
    public final void onBack(MenuBase screen)
    {
        // This check runs before the screen-specific ones, so even menuScreen sends command 2 if
        // its next link is null.
        if(screen.next == null) {
            this.command(2, null);
            return;
        }

        // If the leaderboard has no levels, menuScreen falls through to the generic step to its
        // next link.
        if(screen == this.menuScreen && Leaderboard.hasLevels()) {
            this.current = this.highScoreScreen;
            this.current.enter();
            return;
        }

        // Here current stays on highScoreScreen; the actual move to gameplayNode happens only if
        // resumeMenu is answered with cursor 2.
        if(screen == this.highScoreScreen) {
            this.overlay = this.resumeMenu;
            return;
        }
        // This is the generic back step: it follows the link to next and enters that screen.
        this.current = screen.next;
        this.current.enter();
    }

    /**
     * Continues the flow when a screen reports completion. Name entry, menuScreen,
     * leaderboardScreen, highScoreScreen and actionScreen each have their own branch, and any
     * other screen moves forward to its next link.
     */
    public final void onAction(MenuBase screen)
    {
        // Maps the leaderboard's current level through itemForIndex to choose the button the
        // action screen will present.
        if(screen == nameEntry) {
            this.actionScreen.item = itemForIndex(Leaderboard.levels[Leaderboard.current.levelIndex]);
            Leaderboard board = Leaderboard.current;
            NameEntryScreen entry = this.nameEntry;
            // Copies characters up to, but not including, the first '.'. For example, "AB..."
            // gives "AB". If the first character is '.' or the name is empty, playerName stays
            // null and the default name "PLAYER" is stored.
            char[] chars = entry.name.toCharArray();
            ByteBuffer playerName = null;
            // The name ends at the first '.'
            for(int i = 0; i < chars.length && chars[i] != '.'; ++i) {
                if(playerName == null) {
                    playerName = new ByteBuffer("");
                }
        
                playerName.append(new ByteBuffer("" + chars[i]));
            }

            board.name = playerName == null ? new ByteBuffer("PLAYER") : playerName;
            this.current = this.actionScreen;
            this.current.enter();
            return;
        }

        // Modes 0, 1 and 2 pick leaderboardScreen, mediumNode and easyNode; currentMode maps those
        // screens back to the same numbers. Any other mode leaves current unchanged but still
        // calls enter on it again.
        if(screen == menuScreen) {
            GameplayScreen gameplay;
            gameplay = GameMain.gameplayScreen;
            if(gameplay.mode == 0) {
                this.current = this.leaderboardScreen;
            }
            else if(gameplay.mode == 1) {
                this.current = this.mediumNode;
            }
            else if(gameplay.mode == 2) {
                this.current = this.easyNode;
            }
            this.current.enter();
            return;
        }

        if(screen == this.leaderboardScreen) {
            this.current = this.highScoreScreen;
            this.current.enter();
            return;
        }

        // Once every level has been played, scores are saved, the current leaderboard is dropped
        // and play returns to actionNode. Otherwise the next level's button is handed to
        // actionScreen.
        if(screen == this.highScoreScreen) {
            // For example, with three levels the last valid index is 2, so a levelIndex of 3 ends
            // the run.
            if(Leaderboard.current.levelIndex > Leaderboard.levels.length - 1) {
                SaveData.saveScores();
                Leaderboard.current = null;
                this.current = this.actionNode;
                this.current.enter();
                return;
            }
            
            // Here levelIndex is within the array, so it safely selects the entry whose value
            // itemForIndex turns into a button.
            this.actionScreen.item = itemForIndex(Leaderboard.levels[Leaderboard.current.levelIndex]);
            this.current = this.actionScreen;
            this.current.enter();
            return;
        }

        // The level is marked complete first, then the command 1001 argument is taken from the
        // presented button. The numbers match itemForIndex: slotZero 0, slotFour 1, help 2, back
        // 3, hard 4, settings 5, quit 6. A button outside those seven sends nothing.
        if(screen == this.actionScreen) {
            Leaderboard.current.levelCompleted = true;
            if(this.actionScreen.item == this.slotZeroButton) {
                this.command(1001, new Integer(0));
                return;
            }
            if(this.actionScreen.item == this.slotFourButton) {
                this.command(1001, new Integer(1));
                return;
            }
            if(this.actionScreen.item == this.hardButton) {
                this.command(1001, new Integer(4));
                return;
            }
            if(this.actionScreen.item == this.backButton) {
                this.command(1001, new Integer(3));
                return;
            }
            if(this.actionScreen.item == this.helpButton) {
                this.command(1001, new Integer(2));
                return;
            }
            if(this.actionScreen.item == this.settingsButton) {
                this.command(1001, new Integer(5));
                return;
            }
            if(this.actionScreen.item == this.quitButton) {
                this.command(1001, new Integer(6));
                return;
            }
        }
        else {
            // This generic forward step is used by every screen that has no branch of its own
            // above.
            this.current = screen.next;
            this.current.enter();
        }
    }
    
    /**
     * Turns a level value into one of the seven level buttons, using the same numbering as the
     * command 1001 argument. Any value outside 0 to 6 returns null.
     */
    public final MenuItem itemForIndex(int index)
    {
        if (index == 0)
            return slotZeroButton;
        if (index == 1)
            return slotFourButton;
        if (index == 4)
            return hardButton;
        if (index == 3)
            return backButton;
        if (index == 2)
            return helpButton;
        if (index == 5)
            return settingsButton;
        if (index == 6)
            return quitButton;
        // A null result is stored unchanged in actionScreen.item by onAction, and then no command
        // 1001 branch matches it.
        return null;
    }
    
    /**
     * The inverse of onAction's menuScreen routing: easyNode gives 2, mediumNode gives 1, and
     * every other screen gives 0.
     */
    public final int currentMode()
    {
        if (current == easyNode)
            return 2;
        if (current == mediumNode)
            return 1;
        else
            return 0;
    }
    
    /**
     * Action 0 dispatches on which button was chosen; any other action just moves forward along
     * current's next link if it has one. For the seven level buttons, the same index either
     * becomes resultScreen's code (when current is selectNodeAlt) or is sent with command 1001.
     */
    public final void onMenuItem(MenuItem item, int action)
    {
        if(action == 0) {
            // Any choice first clears the completion mark on the current leaderboard level, even
            // when the button turns out to be unrelated to levels.
            if(Leaderboard.hasLevels()) {
                Leaderboard.current.levelCompleted = false;
            }
            
            // On selectNodeAlt the choice is shown as resultCode 0 on resultScreen instead of
            // starting the level; the six branches below follow the same pattern with their own
            // index.
            if(item == this.slotZeroButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 0;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }
                this.command(1001, new Integer(0));
                return;
            }
            if(item == this.slotFourButton) {
                if(this.current == selectNodeAlt) { 
                    this.resultScreen.resultCode = 1;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }

                this.command(1001, new Integer(1));
                return;
            }
            if(item == this.hardButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 4;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }

                this.command(1001, new Integer(4));
                return;
            }
            if(item == this.backButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 3;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }

                this.command(1001, new Integer(3));
                return;
            }
            if(item == this.helpButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 2;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }
                    
                this.command(1001, new Integer(2));
                return;
            }
            if(item == this.settingsButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 5;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }
                    
                this.command(1001, new Integer(5));
                return;
            }
            if(item == this.quitButton) {
                if(this.current == selectNodeAlt) {
                    this.resultScreen.resultCode = 6;
                    this.current = this.resultScreen;
                    this.current.enter();
                    return;
                }
                    
                this.command(1001, new Integer(6));
                return;
            }
            // With no leaderboard yet, this starts a new one: the constructor is called only for
            // its side effects, the result is not kept, the name entry is reset and play goes to
            // loadingNode. With a leaderboard already running, play continues at gameplayNode.
            if(item == this.playButton) {
                if(Leaderboard.current == null) {
                    this.current = this.loadingNode;
                    new Leaderboard();
                    this.nameEntry.reset();
                }
                else {
                    this.current = this.gameplayNode;
                }
                this.current.enter();
                return;
            }
            // Toggles the saved setting and redraws the label. current is not entered again.
            if(item == this.storeButton) {
                SaveData.toggleAndSave();
                this.storeButton.label = SaveData.buildLabel();
                return;
            }
            // pauseButton and tutorialButton both open pauseMenu; what the menu does then depends
            // on current in onMenuSelect.
            if(item == this.pauseButton) {
                this.overlay = this.pauseMenu;
                return;
            }
            if(item == this.tutorialButton) {
                this.overlay = this.pauseMenu;
                return;
            }
            // If no player name has been stored yet, home leads to loadingNode so a mode and name
            // can be picked; otherwise it goes to highScoreScreen.
            if(item == this.homeButton) {
                if(Leaderboard.current.name == null) {
                    this.current = this.loadingNode;
                    this.current.enter();
                    return;
                }

                this.current = this.highScoreScreen;
                this.current.enter();
                return;
            }
            // Flag 1 offers buyMenu, flag 2 goes to quitNode, and any other value does nothing.
            if(item == this.levelThreeButton) {
                if(SaveData.moreGamesFlag == 1) {
                    this.overlay = this.buyMenu;
                    return;
                }
                if(SaveData.moreGamesFlag == 2) {
                    this.current = this.quitNode;
                    this.current.enter();
                    return;
                }
                return;
            }
            // The score, share and rate buttons sit in both loadingNode and selectEasyNode. From
            // loadingNode they set leaderboard mode 0, 1 or 2 and go to name entry; from anywhere
            // else they open scoreScreen with level 0, 1 or 2.
            if(item == this.scoreButton) {
                if(this.current == loadingNode) {
                    Leaderboard.current.setMode(0);
                    this.current = this.nameEntry;
                    this.current.enter();
                    return;
                }

                this.scoreScreen.level = 0;
                this.current = this.scoreScreen;
                this.current.enter();
                return;
            }
            if(item == this.shareButton) {
                if(this.current == loadingNode) {
                    Leaderboard.current.setMode(1);
                    this.current = this.nameEntry;
                    this.current.enter();
                    return;
                }

                this.scoreScreen.level = 1;
                this.current = this.scoreScreen;
                this.current.enter();
                return;
            }
            if(item == this.rateButton) {
                if(this.current == loadingNode) {
                    Leaderboard.current.setMode(2);
                    this.current = this.nameEntry;
                    this.current.enter();
                    return;
                }

                this.scoreScreen.level = 2;
                this.current = this.scoreScreen;
                this.current.enter();
                return;
            }
            // Opens newGameMenu; restarting happens only if that overlay is answered with cursor
            // 2.
            if(item == this.nextLevelButton) {
                this.overlay = this.newGameMenu;
                return;
            }
                
            if(item == this.scoreButton) {
                Leaderboard.current.setMode(1);
            }
            if(item == this.shareButton) {
                Leaderboard.current.setMode(2);
            }
            if( item == this.rateButton ) {
                Leaderboard.current.setMode( 3 );
            }
                
            // Buttons without an explicit branch above move to their owner screen.
            if(item.owner != null) {
                this.current = item.owner;
                this.current.enter();
                return;
            }
                
            // With no owner, current is entered again in place.
            this.current.enter();
        }
        else {
            // If current has no next link, a non-zero action does nothing.
            if(this.current.next != null) {
                this.current = this.current.next;
                this.current.enter();
            }
        }
    }
    
    /**
     * Answers the open overlay. Only action 0 does any work, and only on cursor 2 for the pause,
     * new game, buy and resume menus; any action 0 on startMenu stops audio. Whatever happens, the
     * overlay is closed at the end.
     */
    public final void onMenuSelect(ScrollingMenu menu, int action)
    {
        if(action == 0) {
            if(this.overlay == this.pauseMenu) {
                // The pause choice depends on where it was opened from: on menuNode it clears
                // saved data, on levelSelectNode it sends command 2, and on any other screen it
                // only resets the cursor.
                if(menu.cursor == 2) {
                    if(this.current == this.menuNode) {
                        SaveData.clearAll();
                    }
                    else if(this.current == this.levelSelectNode) {
                        this.command(2, null);
                    }
                    // The cursor is reset to 1, so the next time the menu opens it does not start
                    // on the acting entry.
                    menu.cursor = 1;
                }
            }
            else if(this.overlay == this.newGameMenu) {
                // Restarts exactly as playButton does when there is no leaderboard: a new
                // leaderboard, a reset name entry and loadingNode.
                if(menu.cursor == 2) {
                    new Leaderboard();
                    this.nameEntry.reset();
                    this.current = this.loadingNode;
                    this.current.enter();
                    menu.cursor = 1;
                }
            }
            else if(this.overlay == this.buyMenu) {
                // Asks the platform to open the saved link; a refusal or failure is caught, and
                // command 2 is sent either way. The cursor is not reset here.
                if(menu.cursor == 2) {
                    try {
                        ((MIDlet)GameApp.midlet).platformRequest(SaveData.moreGamesUrl);
                    }
                    catch(Exception e) {
                        // a failed request is ignored
                    }
                    this.command(2, null);
                }
            }
            else if(this.overlay == this.resumeMenu) {
                // This completes the back step that onBack deferred from highScoreScreen.
                if(menu.cursor == 2) {
                    menu.cursor = 1;
                    this.current = this.gameplayNode;
                    this.current.enter();
                }
            }
            else if(this.overlay == this.startMenu) {
                // Any action-0 answer to startMenu stops all audio, whatever the cursor position.
                SaveData.audio.stopAll();
            }
        }
        // The overlay is cleared on every path, so any non-zero action simply dismisses the menu.
        this.overlay = null;
    }
    
    /**
     * Draws frame 2 of the title animation at GameUtils.rightPoint, moved left by half of
     * measure(2, 2) and up by half of measure(2, 3).
     */
    public final void drawBackKey(Graphics graphics, int index)
    {
        int x = GameUtils.rightPoint.x - this.titleAnim.measure(2, 2) / 2;
        int y = GameUtils.rightPoint.y - this.titleAnim.measure(2, 3) / 2;
        this.titleAnim.draw(graphics, x, y, 2);
    }

    /**
     * Draws frame 3 of the title animation at GameUtils.leftPoint, moved right by half of
     * measure(3, 2) and up by half of measure(3, 3).
     */
    public final void drawSelectKey(Graphics graphics, int index) {
        this.titleAnim.draw(graphics, GameUtils.leftPoint.x + this.titleAnim.measure(3, 2) / 2, GameUtils.leftPoint.y - this.titleAnim.measure(3, 3) / 2, 3);
    }

}
