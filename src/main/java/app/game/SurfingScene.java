/*
 * Runs one timed surfing round as a scene: nothing advances until the start key, then the
 * backdrop, score popup, player and countdown update each frame. The player's state number picks
 * which control widget (lane, knob or slot panel) updates and is drawn, and the painting order of
 * the backdrop layers and player. Points collect in the floating score and are flushed on actions
 * and key presses, while wave raises both the slot delay and the points per event.
 */
package app.game;

import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.Listener;
import CGX.engine.PoolEntry;
import CGX.engine.Region;
import CGX.engine.Scene;
import CGX.engine.ScoreLabel;
import CGX.engine.SlotPanel;
import CGX.engine.SpringKnob;
import CGX.ui.GameUtils;
import CGX.ui.ListBase;
import CGX.ui.Point2;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;

import javax.microedition.lcdui.Graphics;

public final class SurfingScene extends Scene implements Listener {
    public Surfer gameScreen;
    
    private Backdrop backdrop;
    private LaneView lane;
    private SpringKnob knob;
    private SlotPanel slots;
    
    /**
     * Static so getTimer and other code share one timer; init replaces it with a fresh one each
     * round.
     */
    public static CountdownTimer timer;
    private int phase;
    /**
     * Starts at 2 in init and restart and rises by one on each successful action.
     */
    private int wave;
    private int multiplier;
    
    private static final long[] resourceIds = {
        5962396098723L, 3323825541779L, 5640267622801L, 5706859895733L,
        5768395099775L, 5836696937362L, 5897384222169L, 6026470930997L,
        4611120157876L
    };
    private static long[] extraResourceIds = {77417924077L};
    private static int[] resourceFlags = {
        1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1
    };

    public static SurfingScene instance;

    public SurfingScene(int depth) {
        super(depth);
        instance = this;
        this.gameScreen = new Surfer();
        this.lane = new LaneView();
        this.slots = new SlotPanel(this);
    }

    public final void load() {
        app.Game.resources.load(resourceIds);
        app.Game.resources.load(extraResourceIds);
    }

    public final void init() {
        this.gameScreen.init();
        Strings.camera = new Point();
        this.slots.init();
        this.slots.y = 50;
        
        this.backdrop = new Backdrop();
        this.scoreLabel = new ScoreLabel(SaveData.font);
        this.floatingScore = new FloatingScore(SaveData.font, this.scoreLabel);
        this.floatingScore.displayY = 0;
        
        this.knob = new SpringKnob(this.floatingScore);
        this.floatingScore.duration = 1000;
        
        timer = new CountdownTimer();
        timer.duration = 90000;
        timer.reset(true);
        
        this.knob.init();
        this.lane.init();
        
        this.lane.position.x = Scene.screenWidth / 2;
        this.lane.position.y = Scene.screenHeight - 20;
        this.knob.x = (Scene.screenWidth / 2) - (this.knob.width / 2);
        this.knob.y = 80;
        
        SaveData.audio.allocate(extraResourceIds.length);
        SaveData.audio.load(app.Game.resources, extraResourceIds, resourceFlags);
        
        // reset round state
        this.gameScreen.reset();
        timer.reset(true);
        this.backdrop.reset();
        this.scoreLabel.init();
        this.floatingScore.init();
        this.visible = true;
        this.phase = 0;
        this.multiplier = 1;
        this.knob.reset();
        this.slots.reset();
        this.wave = 2;
        
        // With phase still 0, this call only checks for the start key and places the camera and
        // score popup; no widget advances.
        this.update(0);  // position camera and score for the first frame
    }

    /**
     * Pending points are banked before the slots spin; the delay grows with wave, so wave 2 gives
     * 2000 + 2*300 = 2600, which is both passed to the slot panel and returned.
     */
    public final int nextDelay() {
        if (this.floatingScore.amount != 0) {
            this.floatingScore.flush();
        }
        int delay = 2000 + this.wave * 300;
        this.slots.spin(this.wave, delay);
        return delay;
    }

    public final void onAction() {
        // Success needs the slots both matched and idle: the score is banked, the wave advances
        // and the player goes to state 4; otherwise the pending amount is dropped and the player
        // goes to state 6.
        if (!this.slots.mismatch && this.slots.idle) {
            this.floatingScore.flush();
            this.wave++;
            this.gameScreen.setState(4);
            return;
        }
        this.floatingScore.amount = 0;
        this.gameScreen.setState(6);
    }

    /**
     * Resets the player, backdrop, wave, multiplier and camera, but leaves the timer, phase and
     * score label as they are.
     */
    public final void restart() {
        this.gameScreen.reset();
        this.backdrop.reset();
        this.wave = 2;
        this.multiplier = 1;
        Strings.camera = new Point();
    }

    public final void hitTarget() {
        // Takes the tweenA list entry for the segment now in progress and lifts it by lowering its
        // y by 200.
        Point2 item = (Point2) ((ListBase) this.gameScreen.tweenA).items.elementAt(this.gameScreen.tweenA.segment);
        item.y -= 200;
    }

    public final void missTarget() {
        FloatingScore fs = this.floatingScore;
        // The penalty is 50, clamped at zero: an amount of 30 becomes -20 and then 0.
        fs.amount -= 50;
        if (this.floatingScore.amount < 0) {
            this.floatingScore.amount = 0;
        }
    }

    public final void onEvent(PoolEntry entry) {
        // Only grade 3 events score, worth 50 per wave, so an event at wave 3 adds 150.
        if (entry.grade == 3) {
            this.floatingScore.amount += 50 * this.wave;
        }
    }

    public final void onPress(int keyCode) {
        // Every handled key banks the pending score; keys 0 and 1 also reset the lane and the
        // knob, and other codes are ignored.
        if (keyCode == 0) {
            this.floatingScore.flush();
            this.lane.reset();
        } else if (keyCode == 1) {
            this.floatingScore.flush();
            this.knob.reset();
        } else if (keyCode == 3) {
            this.floatingScore.flush();
        }
    }

    public final void update(int dt) {
        // Handle input
        int keyCode = app.Game.keyCode;
        switch (this.phase) {
            case 0:
                // The round starts only when keyState is 1 and keyCode is 16; keyState is cleared
                // so the same press is not read again.
                if (app.Game.keyState == 1 && keyCode == 16) {
                    app.Game.keyState = 0;
                    this.phase = 1;
                    timer.running = true;
                }
                break;
            default:
                break;
        }
        
        if (this.phase != 0) {
            this.backdrop.update(dt);
            this.floatingScore.update(dt);
            this.gameScreen.update(dt);
            timer.update(dt);
            
            // Only the widget for the player's current state advances: the lane in state 0, the
            // knob in 1 and the slots in 5.
            if (this.gameScreen.state == 0) {
                this.lane.update(dt);
            } else if (this.gameScreen.state == 1) {
                this.knob.update(dt);
            } else if (this.gameScreen.state == 5) {
                this.slots.update(dt);
            }
            
            // Once the timer stops, listeners get event 0 on every later update, not just once.
            if (!timer.running) {
                this.notifyListeners(0);
            }
        }
        
        // The camera follows the player horizontally, centred on screen, only in states 4 and 5;
        // otherwise it keeps its last x.
        if (this.gameScreen.state == 5 || this.gameScreen.state == 4) {
            Strings.camera.x = ((Region) this.gameScreen).position.x - (Scene.screenWidth / 2);
        }
        
        this.floatingScore.x = ((Region) this.gameScreen).position.x - Strings.camera.x;
        this.floatingScore.y = ((Region) this.gameScreen).position.y - Strings.camera.y - 80;
    }

    public final CountdownTimer getTimer() {
        return timer;
    }

    public final void paint(Graphics g) {
        // Layers painted later cover earlier ones, so each branch decides whether the player
        // appears in front of or behind the far, ground and cloud layers.
        this.backdrop.paintSky(g);
        if (this.gameScreen.state == 0 && this.gameScreen.tweenA.segment == 0) {
            this.backdrop.paintClouds(g);
            this.backdrop.paintGround(g);
            this.backdrop.paintFar(g);
            this.gameScreen.paint(g);
        } else if (this.gameScreen.state == 0 && this.gameScreen.tweenA.segment > 0) {
            this.backdrop.paintClouds(g);
            this.backdrop.paintGround(g);
            this.gameScreen.paint(g);
            this.backdrop.paintFar(g);
        } else if (this.gameScreen.state == 1 && this.gameScreen.tweenB.segment == 0) {
            this.backdrop.paintClouds(g);
            this.backdrop.paintGround(g);
            this.gameScreen.paint(g);
            this.backdrop.paintFar(g);
        } else if (this.gameScreen.state == 6) {
            // In state 6 the player is painted first, so every backdrop layer covers it.
            this.gameScreen.paint(g);
            this.backdrop.paintGround(g);
            this.backdrop.paintFar(g);
            this.backdrop.paintClouds(g);
        } else {
            this.backdrop.paintClouds(g);
            this.gameScreen.paint(g);
            this.backdrop.paintGround(g);
            this.backdrop.paintFar(g);
        }

        if (this.gameScreen.state == 5) {
            this.slots.paint(g);
        }

        if (this.visible) {
            if (this.phase == 0) {
                GameUtils.drawLine(g, SaveData.titleFont, app.resource.ResourceManager.strings[23], Scene.screenWidth / 2, Scene.screenHeight / 2, true);
            } else {
                if (this.gameScreen.state == 0) {
                    this.lane.paint(g);
                } else if (this.gameScreen.state == 1) {
                    this.knob.paint(g);
                }
                if (this.multiplier != 1) {
                    app.resource.ByteBuffer str = new app.resource.ByteBuffer(new StringBuffer().append("X").append(this.multiplier).toString());
                    SaveData.font.draw(g, 5, Scene.screenHeight / 2, str);
                }
                this.floatingScore.draw(g);
            }
            timer.draw(g);
            this.scoreLabel.draw(g);
        }
    }

    public final void unload() {
        app.Game.resources.unload(resourceIds);
        app.Game.resources.unload(extraResourceIds);
        SaveData.audio.releaseAll();
        instance = null;
    }
}
