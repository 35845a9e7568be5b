/*
 * Moves the surfer sprite through ride phases held in state, reporting each change to
 * SurfingScene.instance through onPress. In state 0 it follows tweenA for height while easing
 * across the screen, in state 1 it follows tweenB back, and in state 3 it settles to a riding
 * height. State 4 accelerates for a fixed time, and state 5 rides with a bob while stepping
 * animation frames until the round ends and onAction is called. State 6 waits 5000 ms and then
 * restarts the scene. Backdrop reads state, stateTime, the tweens and to.x from this object, and
 * init must run before reset, update or paint.
 */
package app.game;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.ListBase;
import CGX.ui.Point2;
import CGX.ui.Strings;
import CGX.ui.Tween;
import CGX.ui.Updatable;
import game.effects.ColorFade;
import game.effects.ParticleSystem;
import app.graphics.Animation;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

public final class Surfer extends Region implements Updatable {
    private Animation animation;
    private ColorFade fade;
    /**
     * Fixed-point speeds: to.x starts at speedA on entering state 0 and is capped at speedB while
     * it accelerates.
     */
    private static int speedA = FixedMath.parse("3");
    private static int speedB = FixedMath.parse("4");
    public static final int acceleration = FixedMath.parse("0.1");
    /**
     * Resting height for the ride in states 3 and 5.
     */
    private static int rideY = Region.screenHeight / 2 + 100;
    public Tween tweenA;
    public Tween tweenB;
    private int idleFrames;
    private int runFrames;
    private int jumpFrames;
    private int crashFrames;
    private int finishFrames;
    private int hitFrames;
    private int wonFrames;
    public int state;
    public int stateTime;
    /**
     * Millisecond clock for the state 5 bob, cleared on entering state 0.
     */
    private int distance;
    /**
     * How many milliseconds state 4 lasts; set to 2000 when that state is entered.
     */
    private int goalDistance;
    /**
     * Length of the state 5 round, taken from the scene's nextDelay; roundElapsed counts toward
     * it.
     */
    private int roundLength;
    private int roundElapsed;

    public final void init() {
        this.animation = app.Game.resources.loadAnimation(5962396098723L);
        this.animation.frameTime = 150;
        this.animation.owner = this;
        // addSequence returns a handle that play later uses to pick the sequence.
        this.idleFrames = this.animation.addSequence(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0});
        this.wonFrames = this.animation.addSequence(new int[] {0, 1, 2, 3, 4, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39});
        this.runFrames = this.animation.addSequence(new int[] {10, 11, 12, 13});
        this.hitFrames = this.animation.addSequence(new int[] {14, 15, 16, 17, 18, 19, 20});
        this.jumpFrames = this.animation.addSequence(new int[] {21, 22, 23});
        this.crashFrames = this.animation.addSequence(new int[] {24, 25, 26});
        this.finishFrames = this.animation.addSequence(new int[] {24});
        // The particle fade is configured here, but update turns its emission off on every frame.
        this.fade = new ColorFade(100);
        this.fade.spawnPerUpdate = 5;
        this.fade.maxAge = 1000;
        this.fade.startColor = 0xFFFFFF;
        this.fade.endColor = 255;
        Surfer self = this;
        // update copies tween.value into position.y, so each point's x is a height near the screen
        // bottom or just below Backdrop.horizonY; tweenB repeats these heights with shorter y
        // values.
        this.tweenA = new Tween(1);
        Point2 p1;
        (p1 = new Point2()).z = 0;
        p1.y = 10000;
        p1.x = Region.screenHeight - 10;
        ((ListBase) self.tweenA).items.addElement(p1);
        Point2 p2;
        (p2 = new Point2()).z = 2;
        p2.y = 4000;
        p2.x = Backdrop.horizonY + 10;
        ((ListBase) self.tweenA).items.addElement(p2);
        Point2 p3;
        (p3 = new Point2()).z = 2;
        p3.y = 10;
        p3.x = Region.screenHeight - 10;
        ((ListBase) self.tweenA).items.addElement(p3);
        self.tweenB = new Tween(1);
        Point2 p4;
        (p4 = new Point2()).z = 0;
        p4.y = 6000;
        p4.x = Region.screenHeight - 10;
        ((ListBase) self.tweenB).items.addElement(p4);
        Point2 p5;
        (p5 = new Point2()).z = 2;
        p5.y = 2000;
        p5.x = Backdrop.horizonY + 10;
        ((ListBase) self.tweenB).items.addElement(p5);
        Point2 p6;
        (p6 = new Point2()).z = 2;
        p6.y = 10;
        p6.x = Region.screenHeight - 10;
        ((ListBase) self.tweenB).items.addElement(p6);
    }

    public final void reset() {
        setState(0);
        this.stateTime = 0;
        this.position.x = 0;
        // update(0) places the surfer at the start of tweenA without advancing any time.
        update(0);
    }

    public final void setState(int newState) {
        this.state = newState;
        // stateTime restarts on every change, and frameTime and mode are reset so the 285 ms or 90
        // ms timing of a previous phase does not carry over.
        this.stateTime = 0;
        SurfingScene.instance.onPress(this.state);
        this.animation.frameTime = 150;
        this.animation.mode = 0;
        if (this.state == 0) {
            this.to.x = speedA;
            this.distance = 0;
            this.animation.play(this.runFrames);
            this.tweenA.start();
            ((Point2) ((ListBase) this.tweenA).items.elementAt(0)).y = 10000;
            ((Point2) ((ListBase) this.tweenA).items.elementAt(1)).y = 4000;
        } else if (this.state == 1) {
            this.animation.play(this.jumpFrames);
            this.tweenB.start();
        } else if (this.state == 3) {
            this.animation.play(this.finishFrames);
        } else if (this.state == 4) {
            this.animation.play(this.crashFrames);
            this.goalDistance = 2000;
        } else if (this.state == 5) {
            // State 5 picks one of two sequences at random; the won sequence plays faster, at 90
            // ms per frame.
            if (GameUtils.randomBetween(0, 1) == 1) {
                this.animation.play(this.idleFrames);
            } else {
                this.animation.play(this.wonFrames);
                this.animation.frameTime = 90;
            }
        } else if (this.state == 6) {
            this.animation.play(this.crashFrames);
        }
    }

    public final void tick(int delta) {
    }

    public final void update(int delta) {
        int hundred = FixedMath.fromInt(100);
        int dt = FixedMath.fromInt(delta);
        ((ParticleSystem) this.fade).emitting = false;
        this.animation.update(delta);
        int frameWidth = this.animation.getWidth();
        if (this.state == 0) {
            this.tweenA.update(delta);
            this.position.y = this.tweenA.value;
            if (this.tweenA.segment == 0) {
                // In segment 0, x eases from half a frame in to the screen width minus half a
                // frame, so the sprite crosses the full width without leaving the screen.
                this.position.x = GameUtils.easeOut(frameWidth / 2, Region.screenWidth - frameWidth / 2, 0, this.tweenA.range.y, this.tweenA.time);
            } else if (this.tweenA.segment == 1) {
                // In segment 1, the hit sequence plays at a slower 285 ms per frame with mode 2.
                this.animation.frameTime = 285;
                this.animation.mode = 2;
                this.animation.play(this.hitFrames);
            }
            // Once tweenA stops, the surfer moves to state 1 and the rest of this frame is
            // skipped.
            if (!this.tweenA.running) {
                setState(1);
                return;
            }
        } else if (this.state == 1) {
            this.tweenB.update(delta);
            this.position.y = this.tweenB.value;
            if (this.tweenB.segment == 0) {
                this.position.x = GameUtils.easeOut(Region.screenWidth - frameWidth / 2, frameWidth / 2, 0, this.tweenB.range.y, this.tweenB.time);
            }
            if (!this.tweenB.running) {
                setState(3);
                return;
            }
        } else if (this.state == 3) {
            this.stateTime += delta;
            this.position.y = GameUtils.lerp(Region.screenHeight - 20, rideY, 0, 2000, this.stateTime);
            // Speed grows by delta times acceleration, scaled by 100, and is capped at speedB; x
            // then advances by delta times the speed with the same scaling.
            this.to.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, acceleration), hundred));
            if (this.to.x > speedB) {
                this.to.x = speedB;
            }
            this.position.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, this.to.x), hundred));
            // After 2000 ms the surfer moves to state 4.
            if (this.stateTime >= 2000) {
                setState(4);
                return;
            }
        } else if (this.state == 4) {
            this.to.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, acceleration), hundred));
            if (this.to.x > speedB) {
                this.to.x = speedB;
            }
            this.position.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, this.to.x), hundred));
            this.stateTime += delta;
            if (this.stateTime > this.goalDistance) {
                // On leaving state 4, the round length is taken from the scene and the round clock
                // restarts.
                this.roundLength = SurfingScene.instance.nextDelay();
                this.roundElapsed = 0;
                setState(5);
                return;
            }
        } else {
            if (this.state == 5) {
                this.to.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, acceleration), hundred));
                if (this.to.x > speedB) this.to.x = speedB;
                this.position.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(dt, this.to.x), hundred));
                this.distance += delta;
                // The surfer bobs 3 pixels around rideY with a period of 3000 ms.
                this.position.y = rideY + FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3000, this.distance)), FixedMath.fromInt(3)));
                // Step through the current sequence over the length of the round.
                int[] frames = this.animation.getSequence(this.animation.sequence);
                // For example, with the 11-frame idle sequence, a roundLength of 5000 and
                // roundElapsed at 2500, the index falls near the middle, around 5.
                this.animation.frame = frames[GameUtils.interpolate(0, frames.length - 1, 0, this.roundLength, this.roundElapsed)];
                this.roundElapsed += delta;
                // onAction is called on every update once the round time is reached, until the
                // state changes.
                if (this.roundElapsed >= this.roundLength)
                    SurfingScene.instance.onAction();
                return;
            } else if (this.state == 6) {
                // In state 6 this method only counts time; Backdrop.update advances the speed
                // during this state.
                this.stateTime += delta;
                if (this.stateTime > 5000) {
                    SurfingScene.instance.restart();
                    return;
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // The sprite is drawn relative to the camera, as the backdrop layers are.
        int x = this.position.x - Strings.camera.x;
        int y = this.position.y - Strings.camera.y;
        this.animation.draw(graphics, x, y);
    }
}
