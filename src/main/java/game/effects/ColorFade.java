package game.effects;

import app.math.FixedMath;
import CGX.ui.GameUtils;

/**
 * A particle system whose particles drift away from the origin with random velocities;
 * it carries a start and an end color.
 */
public final class ColorFade extends ParticleSystem {

    // =====================================================================
    // PUBLIC DATA MEMBERS
    // =====================================================================
    public int startColor;                 //RGB DWORD that is the color at which the system starts
    public int endColor;                  //RGB DWORD that is the color at which the system ends
    // =====================================================================
    // PRIVATE DATA MEMBERS
    // =====================================================================
    private int minVelocity;   //Minimum velocity of particles
    private int maxVelocity;       //Max velocity of particles
    // =====================================================================
    // METHODS
    // =====================================================================

    /**
     * Construct a particle system with startColor white and endColor blue.
     *
     * @param count ignored; the system always holds 100 particles
     */
    public ColorFade(int count) {
        super(100); //Force a max of 100 particles
        // These are fixed-point velocities, so each axis moves between -1 and 1 per update.
        minVelocity = FixedMath.parse("-1.0");
        maxVelocity = FixedMath.parse("1.0");
        startColor = 0x00FFFFFF;         //Default hotColor is bright white
        endColor = 0x000000FF;         //Default coldColor is blue
        GameUtils.fadeColors(startColor, endColor, 10);
    }

    public final void spawn(int index) {
        // Spawning overwrites the slot whether or not its particle is still alive.
        super.particles[index].position.x = origin.x;
        // x starts exactly at the origin. y gets a jitter of up to one whole unit either way,
        // converted to fixed point.
        super.particles[index].position.y = origin.y + FixedMath.fromInt(GameUtils.randomBetween(-1, 1));
        super.particles[index].age = 0;
        super.particles[index].alive = true;
        super.particles[index].velocity.y = GameUtils.randomBetween(minVelocity, maxVelocity);
        super.particles[index].velocity.x = GameUtils.randomBetween(minVelocity, maxVelocity);
    }
}
