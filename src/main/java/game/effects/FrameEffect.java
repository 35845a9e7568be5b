/*
 * Spawns particles scattered around the origin and draws each live one as an animation frame
 * chosen by its age. Frames follow frameSequence from first to last over maxAge. frameOffset is
 * added to pick another frame group, or a random group when it is -1.
 */
package game.effects;

import app.graphics.Animation;
import app.math.FixedMath;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;

import javax.microedition.lcdui.Graphics;

public class FrameEffect extends ParticleSystem {

    // =====================================================================
    // PUBLIC DATA MEMBERS
    // =====================================================================
    public Point spread;
    // =====================================================================
    // PRIVATE DATA MEMBERS
    // =====================================================================
    private Animation animation;
    public int frameOffset;
    private static int[] frameSequence = {0, 1, 2, 3, 3, 2, 3, 1, 0};
    // =====================================================================
    // METHODS
    // =====================================================================

    public FrameEffect(int count, Animation anim) {
        super(count);
        animation = anim;
        spread = new Point(6, 6);
        frameOffset = 0;
    }

    public void spawn(int index) {
        super.particles[index].position.x = origin.x + FixedMath.fromInt(GameUtils.randomBetween(0, spread.x)) - spread.x;
        super.particles[index].position.y = origin.y + FixedMath.fromInt(GameUtils.randomBetween(0, spread.y)) - spread.y;
        super.particles[index].age = 0;
        super.particles[index].alive = true;

    }

    public final void render(Graphics g) {
        int x, y;
        for (int n = 0; n < capacity; n++) {
            Particle particle = super.particles[n]; //Shortcut to this current particle

            if (particle.alive) {
                // Positions are world coordinates shifted by the camera, unless screenSpace is
                // set, in which case they are drawn as they are.
                x = FixedMath.toInt(particle.position.x) - Strings.camera.x;
                y = FixedMath.toInt(particle.position.y) - Strings.camera.y;

                if (screenSpace) {
                    x = FixedMath.toInt(particle.position.x);
                    y = FixedMath.toInt(particle.position.y);
                }

                // Age is mapped linearly onto the nine-entry sequence, so with maxAge 900 a
                // particle aged 450 uses index 4, which is frame 3.
                int frame = frameSequence[GameUtils.lerp(0, frameSequence.length, 0, maxAge, particle.age)];

                //randomize
                int foff = (frameOffset == -1) ? (GameUtils.randomBetween( 0, 6 ) << 2) : frameOffset;

                // A frameOffset of -1 picks a random multiple of four on every draw, so frame
                // groups are four frames apart.
                animation.draw(g, x, y, frame + foff);
            }
        }
    }
}
