/*
 * Moves a gauge sprite with fixed-point velocity. Normally it drifts vertically by to.y per 100
 * time units and eases horizontally toward a target over 800 units. After startFall, its motion
 * follows the scene's raceTimer: first it shakes, then it accelerates down while a settle
 * animation is drawn in place of the gauge.
 */
package CGX.scene;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Strings;

import app.math.FixedMath;
import app.resource.ResourceManager;
import app.Game;
import app.graphics.Animation;
import CGX.engine.scene.GameScene;

import javax.microedition.lcdui.Graphics;

public final class Meter extends Region {
    public Animation gauge;
    private Animation settle;
    /**
     * Fixed-point constants: starting vertical velocity, fall acceleration, and the 100-unit time
     * divisor.
     */
    private static int minTilt;
    private static int settleRate;
    private static int maxOffset;
    private int offset;
    private boolean falling;
    private int startX;
    private int targetX;
    private int elapsed;

    static {
        Meter.minTilt = FixedMath.parse("-3.5");
        Meter.settleRate = FixedMath.parse("0.6");
        Meter.maxOffset = FixedMath.fromInt(100);
    }

    public final void load() {
        final ResourceManager resources = Game.resources;
        this.gauge = resources.loadAnimation(3579117617765L);
        this.gauge.frameTime = 250;
        this.settle = resources.loadAnimation(3642511201436L);
        this.settle.mode = 2;
        this.settle.frameTime = 200;
    }

    public final void startFall() {
        this.falling = true;
        this.to.y = 0;
    }

    /**
     * elapsed starts at 800, so no horizontal easing runs until setTarget is called.
     */
    public final void reset() {
        this.to.y = Meter.minTilt;
        this.position.x = 80;
        this.position.y = 0;
        this.offset = 0;
        this.falling = false;
        this.elapsed = 800;
    }

    /**
     * Easing starts from the current x, so a target set mid-ease continues from wherever the gauge
     * is.
     */
    public final void setTarget(final int targetX) {
        this.startX = this.position.x;
        this.targetX = targetX;
        this.elapsed = 0;
    }

    public final void update(final int n) {
        if (this.falling) {
            final int distance;
            // Between 1500 and 1899 the gauge holds still; from 1900 on it accelerates.
            if ((distance = GameScene.instance.raceTimer) < 500) {
                // no movement before this distance
            }
            else if (distance < 1500) {
                this.position.x = 80 + GameUtils.randomBetween(-3, 3);
            }
            else if (distance >= 1900) {
                // divide is n/100 in fixed point; e.g. n = 50 adds 0.3 to to.y and then to.y times
                // 0.5 to offset.
                final int divide = FixedMath.divide(FixedMath.fromInt(n), Meter.maxOffset);
                this.to.y += FixedMath.multiply(Meter.settleRate, divide);
                this.offset += FixedMath.multiply(this.to.y, divide);
                this.position.y = FixedMath.toInt(this.offset);
                this.settle.update(n);
            }
            return;
        }
        // With to.y at -3.5 from reset, n = 100 lowers offset by 3.5, moving the gauge up the
        // screen.
        final int divide2 = FixedMath.divide(FixedMath.fromInt(n), Meter.maxOffset);
        this.offset += FixedMath.multiply(this.to.y, divide2);
        this.position.y = FixedMath.toInt(this.offset);
        this.gauge.update(n);
        this.elapsed += n;
        if (this.elapsed < 800) {
            this.position.x = GameUtils.easeOut(this.startX, this.targetX, 0, 800, this.elapsed);
        }
    }

    public final void paint(final Graphics graphics) {
        // Draws the gauge centred on x until the fall passes 1900, then the settle animation.
        if (!this.falling || GameScene.instance.raceTimer <= 1900) {
            this.gauge.draw(graphics, this.position.x - Strings.camera.x - this.gauge.getWidth() / 2, this.position.y - Strings.camera.y);
            return;
        }
        this.settle.draw(graphics, this.position.x - Strings.camera.x + this.settle.measure(0, 2) / 2, this.position.y - Strings.camera.y + this.settle.measure(0, 3) / 2);
    }
}
