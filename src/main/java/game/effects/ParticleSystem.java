package game.effects;

import CGX.ui.Point;

/**
 * The base particle system class, holding a fixed pool of particles.
 */
public abstract class ParticleSystem {

    // =====================================================================
    // PUBLIC DATA MEMBERS
    // =====================================================================
    public int spawnPerUpdate;
    public int maxAge;
    public boolean emitting;
    public Point origin;
    public boolean screenSpace;
    // =====================================================================
    // PROTECTED DATA MEMBERS
    // =====================================================================
    protected int capacity;               //The number of particles that will be in the system (cannot exceed this)
    protected Particle[] particles;        //Array of all available particles in the system
    protected int nextIndex;

    // =====================================================================
    // METHODS
    // =====================================================================
    public ParticleSystem(int count) {
        // The pool size is fixed here and every slot is allocated up front.
        capacity = count;
        particles = new Particle[capacity];
        for (int n = 0; n < particles.length; n++) {
            particles[n] = new Particle();
        }
        nextIndex = 0;
        this.maxAge = 1000; //Default lifetime of particles is 1 second (1000ms)
        this.spawnPerUpdate = 10; //How many particles do we spawn per update
        this.emitting = true; //Are we currently emitting particles?
        this.screenSpace = false;
        origin = new Point();
    }

    /**
     * Replaces every slot with a fresh dead particle and restarts the round-robin at slot 0.
     */
    public final void reset() {
        nextIndex = 0;
        for (int n = 0; n < particles.length; n++) {
            particles[n] = new Particle();
        }
    }

    /**
     * Must fully reinitialise the slot, because it may still hold a live particle.
     */
    public abstract void spawn(int index);

    public void update(int msec) {
        // Every slot is aged and moved, dead ones too. Only the alive flag stops a particle from
        // being drawn.
        for (int n = 0; n < capacity; n++) {
            particles[n].age += msec;
            if (particles[n].age > maxAge) {
                particles[n].alive = false;
            }
            //Update position according to particle velocity property
            particles[n].position.x += particles[n].velocity.x;
            particles[n].position.y += particles[n].velocity.y;
        }

        //Only spawn new particles if we are currently emitting
        if (emitting) {
            // Spawns spawnPerUpdate particles whether or not slots are free. For example, at 10
            // per update with capacity 100, a slot is reused every 10 updates.
            for (int n = 0; n < spawnPerUpdate; n++) {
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
}
