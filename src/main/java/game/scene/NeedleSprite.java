/*
 * Moves the needle as a pendulum on a radius-78 arc from angle 0 to 180, then launches it when it
 * passes either end and lets it fall back. State 0 is idle, states 1 and 3 swing along the arc,
 * and state 2 is the flight. Each update moves the position and picks an animation frame from the
 * state and angle. While swinging, it feeds the angle to the scene's PowerMeter; on launch it
 * calls shoot and spins the slot panel, and on landing it calls restartMeter, so the meter cycle
 * follows the needle.
 */
package game.scene;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Strings;
import app.Game;
import app.graphics.Animation;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

public final class NeedleSprite extends Region {
    /**
     * Flight frame rows, one row chosen at random per launch: frameSetA when the needle left at
     * angle 0, frameSetB when it left at 180.
     */
    private byte[][] frameSetA = {
        { 4, 5, 6, 7, 8, 9, 10 },
        { 4, 5, 4, 5, 4, 5, 6, 7, 8, 9, 10 },
        { 20, 21, 22, 23, 24, 25, 26, 6, 7, 8, 9 },
    };
    private byte[][] frameSetB = {
        { 15, 14, 13, 12, 11, 10, 9 },
        { 15, 14, 15, 14, 15, 14, 13, 12, 11, 10, 9 },
        { 33, 32, 31, 30, 29, 28, 27, 13, 12, 11, 10 },
    };
    private Animation animation;
    private static int initialVelocity = FixedMath.fromString("0.09");
    private static int defaultDamping = FixedMath.fromInt(1);
    /**
     * velocity is fixed-point per ms before targetAngle scales it into degrees; limit is the
     * flight animation length in ms, and phase counts ms since launch.
     */
    private int velocity, limit, angle, targetAngle, damping, phase, frameIndex;

    static {
        FixedMath.fromString("0.93");
    }

    private static int smallStep = FixedMath.fromString("0.005");
    private static int threshold = FixedMath.fromString("0.01");
    /**
     * Speed cap; in state 1 every non-zero velocity is forced to exactly plus or minus this.
     */
    private static int maxSwing = FixedMath.fromString("0.12");
    public int state;
    private int tableIndex;
    
    private static int radius = FixedMath.fromInt(78);
    
    public final void init() {
        this.animation = Game.resources.loadAnimation(4288957982737L);
        
        // targetAngle = 2·pi·78/360, about 1.36, which update multiplies into every angle step.
        this.targetAngle =
            FixedMath.multiply(FixedMath.multiply(FixedMath.fromInt(2),
                FixedMath.pi), radius);
        this.targetAngle =
                FixedMath.divide(this.targetAngle, FixedMath.fromInt(360));
        this.state = 0;
    }
    
    public final void reset() {
        // Starts at angle 0, x = 78 and y = 0, with a positive velocity that raises the angle.
        super.position.x = 78;
        super.position.y = 0;
        this.velocity = initialVelocity;
        this.angle = FixedMath.fromInt(0);
        this.state = 0;
        this.damping = defaultDamping;
        this.frameIndex = 0;
    }
    
    /**
     * Adds speed in the current direction of travel, so an impulse never reverses the needle.
     */
    public final void accelerate(int amount) {
        if (this.velocity < 0) {
            this.velocity -= amount;
        } else {
            this.velocity += amount;
        }
    }
    
    public final void update(int ms) {
        int fixedMs = FixedMath.fromInt(ms);
        if (this.state == 1 || this.state == 3) {
            // pendulum motion
            this.velocity = FixedMath.multiply(this.velocity, this.damping);
            
            // limit velocity
            if (this.velocity < -maxSwing) {
                this.velocity = -maxSwing;
            }
            
            // State 3 skips this, so only state 1 swings at a constant speed.
            if (this.state == 1 && this.velocity > 0) {
                this.velocity = maxSwing;
            } else if (this.state == 1 && this.velocity < 0) {
                this.velocity = -maxSwing;
            }
            
            // check for stop
            int _angle = FixedMath.toInt(this.angle);
            // A stalled needle outside 80..100 degrees gets velocity 1, the smallest positive raw
            // value, so it can move again.
            if (this.velocity == 0 && (_angle >= 90 + 10 || _angle <= 90 - 10)) {
                this.velocity = 1;
            }
            
            // Moving toward 90 gains up to smallStep, most near the ends where y is 0; moving away
            // loses up to smallStep, most near 90 where y is 78.
            if (this.velocity > 0 && _angle < 90) {
                this.velocity +=
                        GameUtils.interpolate(smallStep, 0, 0, 78, super.position.y);
            } else if (this.velocity > 0 && _angle > 90) {
                this.velocity -=
                        GameUtils.interpolate(0, smallStep, 0, 78, super.position.y);
            } else if (this.velocity < 0 && _angle > 90) {
                this.velocity -=
                        GameUtils.interpolate(smallStep, 0, 0, 78, super.position.y);
            } else if (this.velocity < 0 && _angle < 90) {
                this.velocity +=
                        GameUtils.interpolate(0, smallStep, 0, 78, super.position.y);
            }
            
            // Inside 75..105 degrees with speed below threshold, the needle rests, and GameScene
            // then returns to its start prompt.
            if (_angle < 90 + 15 && _angle > 90 - 15 && this.velocity > -threshold &&
                this.velocity < threshold) {
                this.state = 0;
            }
            
            // Example: 16 ms at 0.12 gives a step of 1.92; multiplied by about 1.36, that moves
            // the needle about 2.6 degrees.
            int step = FixedMath.multiply(fixedMs, this.velocity);
            this.angle =
                    FixedMath.add(this.angle, FixedMath.multiply(step, this.targetAngle));
            
            // move
            _angle = FixedMath.toInt(this.angle);
            
            // The meter position mirrors the angle: 180 degrees puts the meter marker at 0, and 0
            // degrees puts it at the far end.
            GameScene.instance.powerMeter.update(180 - _angle);
            
            // Passing either end pins the needle there and launches it with negative to.y equal to
            // the swing speed; limit = 30000·|velocity|, so 0.12 gives 3600 ms of flight frames.
            if (_angle < 0 || _angle > 180) {
                if (_angle < 0) {
                    super.position.x = 78;
                    this.angle = 0;
                } else {
                    super.position.x = -78;
                    this.angle = FixedMath.fromInt(180);
                }
                super.position.y = 0;
                super.to.y = -Math.abs(this.velocity);
                this.limit =
                        -FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(30000), super.to.y));
                this.phase = 0;
                GameScene.instance.floatingScore.amount = 0;
                this.tableIndex =
                        GameUtils.randomBetween(0, this.frameSetA.length - 1);
                
                this.state = 2;
                
                // Counts only if no shot was taken this cycle; an unpressed swing then scores as
                // bad timing at quality 100, before the reels spin with the new power.
                GameScene.instance.shoot(100);
                
                int power = FixedMath.toInt(GameScene.instance.powerLevel);
                GameScene.instance.slotPanel.spin(power, this.limit);
                
                return;
            } else {
                super.position.x =
                        FixedMath.toInt(FixedMath.multiply(GameUtils.cos(_angle), radius));
                super.position.y =
                        FixedMath.toInt(FixedMath.multiply(GameUtils.sin(_angle),
                    radius));
            }
            
        } else if (this.state == 2) {
            // flight after release, until the needle is back at the top
            super.to.y = FixedMath.add(super.to.y, smallStep);
            // to.y gains smallStep every update regardless of ms, so the rise slows and reverses;
            // landing is when y goes back above 0.
            super.position.y += FixedMath.toInt(FixedMath.multiply(fixedMs, super.to.y));
            if (super.position.y > 0) {
                this.state = 1;
                // On landing, the swing resumes away from the end it left, at the landing speed.
                if (super.position.x == -78) {
                    this.velocity = -super.to.y;
                } else {
                    this.velocity = super.to.y;
                }
                GameScene.instance.restartMeter();
            }
        }
        
        int _angle = FixedMath.toInt(this.angle);
        
        // Swing frames by angle band: 0 for 81..90 degrees, 1..3 for lower angles, and 16..19
        // above 90.
        if (this.state == 1) {
            if (_angle <= 40) {
                this.frameIndex = 3;
            } else if (_angle <= 65) {
                this.frameIndex = 2;
            } else if (_angle <= 80) {
                this.frameIndex = 1;
            } else if (_angle > 90) {
                if (_angle <= 110) {
                    this.frameIndex = 19;
                } else if (_angle <= 125) {
                    this.frameIndex = 18;
                } else if (_angle <= 145) {
                    this.frameIndex = 17;
                } else {
                    this.frameIndex = 16;
                }
            } else {
                this.frameIndex = 0;
            }
        } else if (this.state == 2) {
            // Flight frames step through the chosen row in proportion to phase/limit; once phase
            // reaches limit, the last frame set stays.
            this.phase += ms;
            
            if (this.phase < this.limit) {
                if (_angle == 0) {
                    int end = this.frameSetA[this.tableIndex].length - 1;
                    
                    this.frameIndex =
                            this.frameSetA[this.tableIndex][GameUtils.interpolate(0, end, 0,
                            this.limit, this.phase)];
                } else {
                    int end = this.frameSetB[this.tableIndex].length - 1;
                    
                    this.frameIndex =
                            this.frameSetB[this.tableIndex][GameUtils.interpolate(0, end, 0,
                            this.limit, this.phase)];
                }
            }
        } else if (this.state != 3) {
            this.frameIndex = 0;
        }
    }
    
    public final void draw(Graphics g) {
        // y is raised by half the value measure returns, and both coordinates are moved into
        // screen space by the camera.
        int size = this.animation.measure(this.frameIndex, 3);
        int x = super.position.x - Strings.camera.x;
        int y = super.position.y - Strings.camera.y - size / 2;
        
        this.animation.draw(g, x, y, this.frameIndex);
    }
}
