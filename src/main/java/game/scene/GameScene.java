/*
 * Runs one timed round. A start prompt waits for a key, then the swinging needle, the timing meter
 * and the slot panel take turns while the countdown runs. Each update steps the timer, the needle,
 * and the meter or slot panel that matches the needle state. It then places the camera and the
 * floating score from the needle position. NeedleSprite and PowerMeter call back through the
 * static instance into shoot and restartMeter, so each meter cycle can change the power level
 * once; power levels and scroll offsets are FixedMath values.
 */
package game.scene;

import CGX.engine.Banner;
import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.Listener;
import CGX.engine.PoolEntry;
import CGX.engine.Scene;
import CGX.engine.ScoreLabel;
import CGX.engine.SlotPanel;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import app.Game;
import app.math.FixedMath;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends Scene implements Listener {
    private static final long[] imageIds = {
        4288957982737L,
        4352645019526L,
        4225764414445L,
        4417787142881L,
        4482636881396L,
        4546812722763L,
        3192340769048L,              // background
        3256730025601L,              // foreground
        4611120157876L,              // power meter
        4674962577533L,
        3902776322340L,
        2161398022413L,
    };
    private static long[] animationIds = { 77417924077L, };
    private static int[] animationFrames = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    private Image backgroundImage, foregroundImage;
    /**
     * All three are fixed-point: the x offsets of the two scrolling layers, and the factor that
     * turns ms/4 into drift each frame.
     */
    private int backgroundX, foregroundX, scrollStep;
    /**
     * Fixed-point level that shoot keeps within 1..slotPanel.reelCount; restartMeter and the slot
     * spin read its FixedMath.toInt value.
     */
    public int powerLevel;
    /**
     * phase is 0 while the start prompt shows and 1 once play begins; lastPower is half of
     * powerLevel but at least 1, and it multiplies event scores.
     */
    private int phase, lastPower;
    /**
     * shotTaken lets shoot act only once until restartMeter clears it; while paused is set, the
     * meter is hidden and ignores presses, and the next shoot call only clears the flag.
     */
    private boolean shotTaken, paused;
    
    /**
     * Set by the constructor and cleared by unload; NeedleSprite and PowerMeter reach this scene
     * through it.
     */
    public static GameScene instance;
    
    public NeedleSprite needle;
    private Panel panel;
    public PowerMeter powerMeter;
    public SlotPanel slotPanel;
    private SlideBanner slideBanner;
    public static CountdownTimer timer;
    private Banner banner;
    
    /**
     * Only builds the child objects and fixed settings (8 reels, 90000 ms countdown); images,
     * fonts and screen positions are set later in init.
     */
    public GameScene(int bits) {
        super(bits);
        instance = this;
        
        this.needle = new NeedleSprite();
        this.panel = new Panel();
        this.powerMeter = new PowerMeter();
        this.slotPanel = new SlotPanel(this);
        this.slotPanel.reelCount = 8;
        this.timer = new CountdownTimer();
        this.timer.duration = 90000;
        this.banner = new Banner();
        
        this.scrollStep = FixedMath.fromString("0.01");
    }
    
    public final void load() {
        Game.resources.load(imageIds);
        Game.resources.load(animationIds);
    }
    
    public final void init() {
        this.needle.init();
        this.panel.init();
        this.powerMeter.load();
        this.slotPanel.init();
        
        ResourceManager res = Game.resources;
        this.backgroundImage = res.loadImage(3192340769048L);
        this.foregroundImage = res.loadImage(3256730025601L);
        
        this.scoreLabel = new ScoreLabel(SaveData.font);
        this.floatingScore = new FloatingScore(SaveData.font, this.scoreLabel);
        this.floatingScore.displayY = 0;
        
        // banner
        this.slideBanner = new SlideBanner(SaveData.titleFont);
        this.slideBanner.y = Scene.screenHeight / 2 + 20;
        
        // Audio slots are allocated by the number of animation ids before those ids are loaded
        // into them.
        SaveData.audio.allocate(animationIds.length);
        SaveData.audio.load(res, animationIds, animationFrames);
        
        this.banner.load();
        this.banner.start =
                new Point(Scene.screenWidth / 2 - 40, Scene.screenWidth / 2 + 40);
        
        this.phase = 0;
        
        // reset restores the round state, and update(0) then places the camera and labels before
        // the first paint; with 0 ms no drift or timer time is added.
        this.reset();
        this.update(0);
    }
    
    /**
     * Puts the needle at rest at x = 78, refills the countdown, sets power to 2 and lastPower to
     * 1, and pauses the meter; phase is left as it is, and init sets it.
     */
    private void reset() {
        this.needle.reset();
        this.panel.layout();
        this.timer.reset(true);
        
        this.slotPanel.reset();
        this.visible = true;
        this.backgroundX = FixedMath.fromInt(-10);
        this.foregroundX = FixedMath.fromInt(Scene.screenWidth - 50);
        this.scoreLabel.init();
        this.floatingScore.init();
        
        this.powerLevel = FixedMath.fromInt(2);
        this.lastPower = FixedMath.fromInt(1);
        
        // The first shoot after a reset only clears this, so the first swing changes no power and
        // shows no meter.
        this.paused = true;
        
        this.banner.reset();
        
        // New camera; update recomputes it every frame from the needle.
        Strings.camera = new Point();
    }
    
    public final void update(int ms) {
        int key = Game.keyCode;
        if (Game.keyState == 1) {
            switch (this.phase) {
                case (0):
                    if (key == 16) {
                        // Clearing keyState consumes the press, so nothing later in this frame
                        // reads the same key again.
                        Game.keyState = 0;
                        this.phase = 1;
                        
                        this.needle.state = 1;
                        this.timer.running = true;
                    }
                    break;
            }
        }
        
        if (this.phase != 0) {
            this.timer.update(ms);
            // Fires event 0 to listeners on every frame once the countdown has stopped, for as
            // long as phase stays non-zero.
            if (!this.timer.running) {
                this.notifyListeners(0);
            }
            
            // update sprite
            this.needle.update(ms);
            
            // Needle state picks the active sub-game: 0 sends the scene back to the start prompt,
            // 1 lets the meter read presses unless paused, and 2 runs the slot reels.
            switch (this.needle.state) {
                case (0):
                    this.phase = 0;
                    break;
                case (1):
                    if (!this.paused) {
                        this.powerMeter.onPress();
                    }
                    break;
                case (2):
                    this.slotPanel.update(ms);
                    break;
            }
        }
        
        // set camera position
        Strings.camera.y = this.needle.position.y - Scene.screenHeight / 2;
        Strings.camera.x = -Scene.screenWidth / 2;
        // Camera y follows the needle but is capped at max = -screenHeight + panel frame height.
        int max = -Scene.screenHeight + this.panel.frame.getHeight();
        if (Strings.camera.y > max) {
            Strings.camera.y = max;
        }
        
        this.panel.update(ms);
        this.slideBanner.update(ms);
        this.floatingScore.update(ms);
        // Needle coordinates are world space; subtracting the camera gives screen space, and the
        // score text sits one font line plus 20 px above the needle.
        this.floatingScore.x = this.needle.position.x - Strings.camera.x;
        this.floatingScore.y =
                this.needle.position.y - Strings.camera.y - SaveData.font.lineHeight -
                20;
        
        // update positions
        if (this.phase != 0) {
            // Layers drift in opposite directions during play; ms/4 is integer division, so a
            // frame under 4 ms adds nothing.
            this.backgroundX +=
                    FixedMath.multiply(FixedMath.fromInt(ms / 4), this.scrollStep);
            this.foregroundX -=
                    FixedMath.multiply(FixedMath.fromInt(ms / 4), this.scrollStep);
        }
        
        this.banner.update(ms);
    }
    
    /**
     * Applies one meter outcome, called from PowerMeter.onPress and from NeedleSprite when it
     * leaves its arc; quality 0..100 scales the chosen step.
     */
    public final void shoot(int quality) {
        if (this.shotTaken || this.paused) {
            if (this.paused) {
                this.paused = false;
            }
            return;
        }
        this.shotTaken = true;
        if (!this.powerMeter.missed) {
            this.floatingScore.flush();
        }
        boolean slotMatched = this.slotPanel.isReady();
        boolean meterMatched = !this.powerMeter.isBadTiming();  // match = good timing
        
        // The step comes from slot readiness and meter timing. For example, slot ready with good
        // timing and quality 50 adds 1 × 50/100 = 0.5 to powerLevel.
        int[] powerSteps = {
            FixedMath.fromString("1"),                     // normal power up
            FixedMath.fromString("-0.5"),              // decrement power
            FixedMath.fromString("-1.0"),    // slot fail + bad timing
            FixedMath.fromString("0")        // slot fail + good timing
        };
                
        int index;
        if (slotMatched && meterMatched) {
            index = 0;
        } else if (slotMatched && !meterMatched) {
            index = 1;
        } else if (!slotMatched && !meterMatched) {
            index = 2;
        } else {
            index = 3;
        }
        
        int step = powerSteps[index];
        this.powerLevel +=
                FixedMath.multiply(step, FixedMath.divide(FixedMath.fromInt(quality),
                FixedMath.fromInt(100)));
            // Clamped to 1..reelCount; with 8 reels, a level of 8.5 becomes 8 and a level of 0.5
            // becomes 1.
            if (this.powerLevel > FixedMath.fromInt(this.slotPanel.reelCount)) {
            this.powerLevel = FixedMath.fromInt(this.slotPanel.reelCount);
        }
        if (this.powerLevel < FixedMath.fromInt(1)) {
            this.powerLevel = FixedMath.fromInt(1);
        }
        
        // Half the level, never below 1: level 5 gives 2.5, and level 1.5 gives 1.
        this.lastPower =
                FixedMath.divide(this.powerLevel, FixedMath.fromInt(2));
            if (this.lastPower < FixedMath.fromInt(1)) {
            this.lastPower = FixedMath.fromInt(1);
        }
        
        // slide banner
        int big = FixedMath.toInt(this.lastPower);
        
        // Banner text is string 48 followed by " X " and the FixedMath.toInt value of lastPower;
        // it is shown only after a shot where both checks matched.
        ByteBuffer text =
                new ByteBuffer(ResourceManager.strings[48].array());
        text.append(new ByteBuffer(" X " + big));
        if (slotMatched && meterMatched) {
            this.slideBanner.start(text);
        }
    }
    
    /**
     * Rearms the meter for the next swing. It passes PowerMeter.start a value interpolated between
     * 25 at level 1 and 10 at reelCount, so a higher level gets a narrower green band; clearing
     * shotTaken lets the next shoot count.
     */
    public final void restartMeter() {
        int power =
                GameUtils.interpolate(25, 10, 1, this.slotPanel.reelCount,
                FixedMath.toInt(this.powerLevel));
        this.powerMeter.start(power);
        this.shotTaken = false;
    }
    
    public final CountdownTimer getTimer() {
        return this.timer;
    }
    
    /**
     * Each entry with grade 3 adds 50 × lastPower to the floating score; at lastPower 2.5 that is
     * 125.
     */
    public final void onEvent(PoolEntry entry) {
        if (entry.grade == 3) {
            int score = FixedMath.multiply(FixedMath.fromInt(50), this.lastPower);
            this.floatingScore.amount += FixedMath.toInt(score);
        }
    }
    
    /**
     * Draws the world layers back to front with the camera offset, then the needle and marker,
     * then the overlay; phase is only ever 0 or 1 in this class.
     */
    public final void paint(Graphics g) {
        this.panel.drawGround(g);
        g.drawImage(this.backgroundImage, FixedMath.toInt(this.backgroundX), -200 -
                    Strings.camera.y, 0);
        g.drawImage(this.foregroundImage, FixedMath.toInt(this.foregroundX),
                    -140 - Strings.camera.y, 0);
        this.banner.paint(g);
        this.panel.drawGauge(g);
        
        this.needle.draw(g);
        this.panel.drawMarker(g);
        
        if (this.visible) {
            switch (this.phase) {
                case (0):
                    CGX.ui.GameUtils.drawLine(g, SaveData.titleFont,
                                              ResourceManager.texts[23],
                                              screenWidth / 2, screenHeight / 2, true);
                    break;
                case (1):
                    if (this.needle.state == 1) {
                        if (!this.paused) {
                            this.powerMeter.draw(g);
                        }
                    } else if (this.needle.state == 2) {
                        this.slotPanel.paint(g);
                    }
                    break;
            }
            
            timer.draw(g);
            this.slideBanner.draw(g);
            this.floatingScore.draw(g);
            this.scoreLabel.draw(g);
        }
    }
    
    /**
     * Releases what load and init acquired; after instance is cleared, NeedleSprite and PowerMeter
     * find no scene to call back into.
     */
    public final void unload() {
        Game.resources.unload(imageIds);
        Game.resources.unload(animationIds);
        SaveData.audio.releaseAll();
        instance = null;
    }
}
