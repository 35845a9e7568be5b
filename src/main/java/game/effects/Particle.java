package game.effects;

import CGX.ui.Point;

/**
 * A pooled particle. Spawning reinitialises it in place rather than creating a new one. age is in
 * milliseconds.
 */
public final class Particle {
    public Point position;
    public Point velocity;
    public int age = 0;
    public boolean alive; //Flag for whether the particle is alive or not

    public Particle() {
        position = new Point();
        velocity = new Point();
        alive = false;
    }
}
