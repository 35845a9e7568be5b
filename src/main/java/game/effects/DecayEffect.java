package game.effects;

import app.graphics.Animation;
import app.math.FixedMath;
import CGX.ui.GameUtils;
import CGX.ui.Point;

/**
 * Particles burst out from a point in random directions and slow down by a fixed factor on every
 * update.
 */
public final class DecayEffect extends FrameEffect {
    public Point speedRange;
    private int decay;
    public boolean gravity;
    private int gravityStep;

    public DecayEffect(int count, Animation anim) {
        super(count, anim);
        speedRange = new Point(FixedMath.parse("-2"), FixedMath.parse("2"));

        // Velocity is multiplied by 0.8 on each update. For example, 2 becomes 1.6 and then 1.28.
        decay = FixedMath.parse("0.8");
        gravityStep = FixedMath.parse("0.5");
    }

    public final void spawn(int index) {
        super.spawn(index);
        int x, y;
        // One angle between 0 and 360 drives both axes. The speed is drawn separately for x and y
        // from speedRange, and a negative speed flips that axis.
        x = GameUtils.randomBetween(0, 360);
        y = x;

        x = GameUtils.cos(x);
        y = GameUtils.sin(y);

        super.particles[index].velocity.x = FixedMath.multiply(x, GameUtils.randomBetween(speedRange.x, speedRange.y));
        super.particles[index].velocity.y = FixedMath.multiply(y, GameUtils.randomBetween(speedRange.x, speedRange.y));
    }

    /**
     * Moves the live particles, slowing them down by the decay factor and optionally pulling them down.
     */
    public final void update(int msec) {

        // This replaces the base update and never spawns. Particles appear only through emit.
        for (int n = 0; n < capacity; n++) {
            Particle particle = super.particles[n]; //Shortcut to this current particle
            if (particle.alive) {
                particle.age += msec;
                // A particle that expires here is still moved during this update.
                if (particle.age > maxAge) {
                    particle.alive = false;
                }
                //Update position according to particle velocity property

                if (gravity) {
                    // Gravity is added before decay, so the 0.5 step is also scaled by 0.8.
                    particle.velocity.y += gravityStep;
                }
                particle.velocity.x = FixedMath.multiply(decay, particle.velocity.x);
                particle.velocity.y = FixedMath.multiply(decay, particle.velocity.y);

                particle.position.x += super.particles[n].velocity.x;
                particle.position.y += super.particles[n].velocity.y;

            }
        }
    }

    /**
     * x and y are whole pixels and become the fixed-point origin. n particles are spawned
     * round-robin, overwriting live ones.
     */
    public final void emit(int n, int x, int y) {
        origin.x = FixedMath.fromInt(x);
        origin.y = FixedMath.fromInt(y);
        for (int i = 0; i < n; i++) {
            spawn(nextIndex);

            //Want to go round-robin, no checks are needed - any particles that
            //are alive will just get plastered over
            nextIndex++;
            if (nextIndex > capacity - 1) {
                nextIndex = 0;
            }
        }
    }
}
