/*
 * Runs one timed stage. load brings in the resource lists. init builds the terrain, hero, slot
 * panel, score displays, countdown and banner, then resets play. After that, update and paint are
 * driven each frame. Play waits in state 0 until key code 16 is pressed. Then the hero, timer and
 * floating score advance until the timer stops or the hero passes the landing event, and either
 * case calls notifyListeners(0). handleTakeOff, handleLanding and onEvent adjust level, bonus and
 * pending score along the way, and unload releases everything and clears the static instance.
 */
package app.board;

import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.PoolEntry;
import CGX.engine.ScoreLabel;
import CGX.engine.Scene;
import CGX.engine.SlotPanel;
import game.scene.SlideBanner;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 스테이지 씬: 배경, 플레이어와 지형, 카운트다운과 콤보 표시, 배너를 한 화면에 묶는 콘트롤러.
 */
public final class GameScreen extends Scene implements CGX.engine.Listener {
    /**
     * Holds the ids of the background image and of the tile, animation and marker images that
     * Terrain.init loads, so load must run before init.
     */
    private static final long[] resourceIds = {
        4739069496283L, 4802903892353L, 4933567685519L, 4611120157876L, 4868947342668L, 3385874227094L,
        4674962577533L, 4996757927069L
    };
    private static long[] extraIds = {77417924077L};
    /**
     * Passed with extraIds to the audio loader in init.
     */
    private static int[] flags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Set by the constructor and cleared by unload, so it is null before the first construction
     * and after unloading.
     */
    public static GameScreen instance;
    private Image background;
    /**
     * Indexed by hero.direction, so direction must stay within 0..3; entry 0 is the 100 that goes
     * straight into the score label.
     */
    private static int[] scoreSteps = {100, 500, 500, 500};
    public Terrain terrain;
    public Hero hero;
    private SlotPanel slots;
    public static CountdownTimer timer;
    private SlideBanner banner;
    /**
     * 0 waits for the start key and shows the prompt; 1 advances hero, timer and floating score.
     */
    private int state;
    /**
     * Kept between 2 and 6, and bonus is always level / 2: levels 2 and 3 give 1, levels 4 and 5
     * give 2, and level 6 gives 3.
     */
    private int level;
    private int bonus;
    
    public GameScreen(int group) {
        super(group);
        instance = this;
        terrain = new Terrain();
        hero = new Hero();
        slots = new SlotPanel(this);
    }

    public final void load() {
        Game.resources.load(resourceIds);
        Game.resources.load(extraIds);
    }

    public final void init() {
        terrain.init();
        
        ResourceManager res = Game.resources;
        
        hero.load();
        slots.init();
        slots.y = 50;
        scoreLabel = new ScoreLabel(SaveData.font);
        floatingScore = new FloatingScore(SaveData.font, scoreLabel);
        floatingScore.displayY = 0;
        timer = new CountdownTimer();
        timer.duration = 90000;
        // The timer is reset here and again below, but it only counts once update sets running on
        // the start key.
        timer.reset(true);
        background = res.loadImage(4802903892353L);
        Strings.camera = new Point();
        banner = new SlideBanner(SaveData.font);
        banner.y = Scene.screenHeight / 2 + 20;
        
        // 프레임 애니메이션을 한꺼번에 등록한다
        int frameCount = extraIds.length;
        SaveData.audio.allocate(frameCount);
        SaveData.audio.load(Game.resources, extraIds, flags);
        
        // 게임 초기화
        hero.reset();
        slots.reset();
        scoreLabel.init();
        floatingScore.init();
        timer.reset(true);
        Strings.camera = new Point();
        state = 0;
        visible = true;
        level = 2;
        bonus = level / 2;
        // One update with zero elapsed time places the camera and the floating score on the hero
        // before the first paint.
        update(0);
    }

    public final void resetLevel() {
        level = 2;
    }

    /**
     * With direction 0, the base 100 is added straight to the score label. Otherwise the slots
     * spin at the current level, and the step value waits as pending floating score until landing
     * or onEvent settles it.
     */
    public final void handleTakeOff() {
        if (hero.direction != 0) {
            slots.spin(level, 2000);
            floatingScore.amount = scoreSteps[hero.direction];
        } else {
            scoreLabel.value += scoreSteps[hero.direction];
        }
    }

    /**
     * Only a directed jump counts here. A ready slot panel raises level, capped at 6, and shows
     * the new multiplier; for example, level 3 to 4 turns bonus from 1 to 2 and the banner shows
     * string 48 plus " X2". An unready panel drops level back to 2. Pending score is cleared
     * either way.
     */
    public final void handleLanding() {
        if (hero.direction != 0) {
            if (slots.isReady()) {
                level++;
                if (level > 6) {
                    level = 6;
                }
                bonus = level / 2;
                ByteBuffer message = new ByteBuffer(ResourceManager.strings[48].array());
                message.append(new ByteBuffer(" X" + bonus));
                banner.start(message);
            } else {
                level = 2;
                bonus = level / 2;
            }
            floatingScore.amount = 0;
        }
    }

    public final CountdownTimer getTimer() {
        return null;
    }

    /**
     * Each entry not graded 1 adds 100 times bonus, which is 300 at level 6. Once the slot panel
     * is idle, the pending sum is flushed on a match or dropped on a mismatch.
     */
    public final void onEvent(PoolEntry entry) {
        if (entry.grade != 1) {
            floatingScore.amount += 100 * bonus;
        }
        if (slots.idle) {
            if (!slots.mismatch) {
                floatingScore.flush();
            } else {
                floatingScore.amount = 0;
            }
        }
    }

    public final void update(int dt) {
        // 시작 키(16)를 누르면 시작
        if (Game.keyState == 1 && state == 0) {
            // Any key press is consumed while waiting, but only code 16 starts play and the timer.
            Game.keyState = 0;
            if (Game.keyCode == 16) {
                state = 1;
                timer.running = true;
            }
        }

        switch (state) {
            case 1:
                hero.update(dt);
                timer.update(dt);
                floatingScore.update(dt);
                // When the countdown stops, listeners get 0 and the rest of the frame is skipped,
                // including the camera update.
                if (timer.running == false) {
                    notifyListeners(0);
                    return;
                }
            default:
                break;
        }

        banner.update(dt);
        terrain.scroll(dt);
        // 플레이어가 착지 구간을 지나면 종료한다
        if (hero.position.x > terrain.events[terrain.landIndex][1]) {
            notifyListeners(0);
        }
        // Uses the same condition as paint, so the slot panel only animates while it is shown.
        if (hero.state == 1 && hero.direction != 0) {
            slots.update(dt);
        }

        // 카메라는 플레이어를 따라다닌다
        Strings.camera.x = hero.position.x - screenWidth / 2;
        Strings.camera.y = hero.position.y - screenHeight / 2;
        // In screen space this always puts the score at half the screen width, and lineHeight plus
        // 40 pixels above the screen middle.
        floatingScore.x = hero.position.x - Strings.camera.x;
        floatingScore.y = hero.position.y - Strings.camera.y - SaveData.font.lineHeight - 40;
    }

    public final void paint(Graphics g) {
        // Background, hero and terrain are drawn even when visible is false; only the HUD below is
        // hidden.
        g.drawImage(background, 0, 0, 0);
        hero.draw(g);
        terrain.paint(g);
        if (!visible) return;

        // HUD는 고정 위치
        switch (state) {
            // The start prompt, string 23, is centered while waiting.
            case 0:
                GameUtils.drawLine(g, SaveData.font, ResourceManager.strings[23],
                    screenWidth / 2, screenHeight / 2, true);
                break;
        }
        if (hero.state == 1 && hero.direction != 0) {
            slots.paint(g);
        }
        scoreLabel.draw(g);
        floatingScore.draw(g);
        timer.draw(g);
        banner.draw(g);
    }

    /**
     * Releases both resource lists and all audio, so load and init must run again before the scene
     * is reused.
     */
    public final void unload() {
        Game.resources.unload(resourceIds);
        Game.resources.unload(extraIds);
        SaveData.audio.releaseAll();
        instance = null;
    }
}
