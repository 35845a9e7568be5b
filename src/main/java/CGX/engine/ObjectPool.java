/*
 * Spawns, grades and draws falling notes held in a ring of 60 PoolEntry slots. update releases
 * entries that have gone more than four thresholds past hitLine, with a grade of 0, and regrades
 * the rest by distance. It also fills the next slot after an interval that starts at 1000 ms,
 * heads toward 200 ms over the owner's timer duration and is never below 400. onAction turns key
 * codes 1, 2, 4 and 8 into lanes 0 to 3, and hitTarget grades the entry nearest hitLine. release
 * reports each entry, hit or missed, to the owner through onEvent, and paint draws entries
 * relative to Strings.camera.
 */
package CGX.engine;

import CGX.ui.Strings;
import CGX.ui.GameUtils;
import CGX.ui.TileAnimation;
import CGX.ui.Point;

import app.Game;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

public final class ObjectPool
{
    /**
     * Read once when the class loads and used for spawn position and culling.
     */
    private static int screenHeight = Game.getScreenHeight();

    /**
     * Static, so each new pool replaces the sheets for all pools; 4 by 4 frames, indexed by lane
     * and grade.
     */
    private static TileAnimation bodyImage;
    private static TileAnimation faceImage;

    private PoolEntry[] entries;
    private Listener owner;

    /**
     * Next slot to fill; it wraps from 59 to 0 and reuses a slot even if its note is still
     * falling.
     */
    private int nextIndex;
    /**
     * Current spawn interval in ms.
     */
    private int totalTime;
    private int elapsedTime;
    /**
     * Taken once from the owner's timer when the pool is built.
     */
    private int runDuration;
    /**
     * Milliseconds since reset; it drives how far the spawn interval has shrunk.
     */
    private int tileCount;

    private int maxDistance = 1000;
    private int minDistance = 200;

    /**
     * Grade bands with the default 3: distance up to 3 gives grade 3, up to 6 gives 2, up to 9
     * gives 1; entries more than 12 past the line are released as misses.
     */
    public int threshold = 3;
    // position of the line where entries are hit
    public int hitLine = 0;

    public  Point spawnRange;
    public  boolean paused;
    public boolean hasTarget;

    /**
     * The owner's timer must exist at construction; every slot starts released and invisible, so
     * none is hit or drawn before it spawns.
     */
    public ObjectPool(Listener owner)
    {
        this.owner = owner;

        ResourceManager holder = Game.resources;
        bodyImage = new TileAnimation(holder.loadImage(2356738971049L), 4, 4);
        faceImage = new TileAnimation(holder.loadImage(2418849483315L), 4, 4);

        spawnRange = new Point(50, 100);
        paused = false;
        hasTarget = false;
        runDuration = this.owner.getTimer().duration;
        entries = new PoolEntry[60];

        for (int i = 0; i < entries.length; i++)
        {
           entries[i] = new PoolEntry();
           entries[i].released = true;
        }
    }

    /**
     * Only the spawn index, interval and run clock restart; live entries and elapsedTime are kept.
     */
    public final void reset()
    {
        nextIndex = 0;
        totalTime = maxDistance;
        tileCount = 0;
    }

    public final void update(int delta)
    {
        tileCount += delta;
        for (int i = 0; i < entries.length; i++)
        {
            int pos = entries[i].spring.y;
            if (paused)
            {
                // When paused, notes come from below, so a miss is one more than threshold*4 above
                // hitLine, not below it.
                if (!entries[i].released && pos < (hitLine - (threshold << 2)))
                {
                   this.release(i, 0);
                }
            }
            else if (!entries[i].released && pos > (hitLine + (threshold << 2)))
            {
               this.release(i, 0);
            }

            if (!entries[i].released)
            {
                int delta2 = entries[i].spring.y - hitLine;
                // Grade is refreshed every frame so the sprite shows the accuracy a press would
                // get now.
                entries[i].grade = this.grade(Math.abs(delta2));
            }
        }

        // spawn interval shrinks over the run
        totalTime = GameUtils.interpolate(maxDistance, minDistance, 0, runDuration, tileCount);
        // Example: at tileCount 0 the interval is 1000 ms; whatever interpolate returns later, it
        // is raised to 400 if lower.
        if (totalTime < 400)
        {
            totalTime = 400;
        }

        elapsedTime += delta;
        // A new note takes a random lane 0 to 3 and x within spawnRange, and starts 20 px above
        // the view, or 20 px below it when paused, so it enters from off screen.
        if (elapsedTime > totalTime)
        {
            entries[nextIndex].visible = true;
            entries[nextIndex].released = false;
            entries[nextIndex].lane = GameUtils.randomBetween(0, 3);
            entries[nextIndex].spring.x = GameUtils.randomBetween(spawnRange.x, spawnRange.y);

            if (paused)
            {
                entries[nextIndex].spring.y = Strings.camera.y + screenHeight + 20;
            }
            else
            {
                entries[nextIndex].spring.y = Strings.camera.y - 20;
            }

            nextIndex++;
            if (nextIndex > entries.length - 1)
            {
                nextIndex = 0;
            }
            elapsedTime = 0;
        }
    }

    public final void onAction()
    {
        int keys = Game.keyCode;
        // Acts only while keyState is 1, and clearing it consumes the press so one press hits
        // once.
        if (Game.keyState == 1)
        {
            if (keys == 1)
            {
                Game.keyState = 0;
                hitTarget(0);
            }
            if (keys == 2)
            {
               Game.keyState = 0;
               hitTarget(1);
            }
            if (keys == 4)
            {
                Game.keyState = 0;
                hitTarget(2);
            }
            if (keys == 8)
            {
                Game.keyState = 0;
                hitTarget(3);
            }
        }
    }

    private void hitTarget(int lane)
    {
        // The nearest live entry is chosen whatever its lane, so a press in the wrong lane still
        // consumes it with grade 0.
        int best = 2147483647;
        int bestIndex = -1;

        for (int i = 0; i < entries.length; i++)
        {
            PoolEntry entry = entries[i];
            if (entry.visible && !entry.released)
            {
                int diff = entry.spring.y - hitLine;
                int dist = Math.abs(diff);
                if (dist < best)
                {
                   best = dist;
                   bestIndex = i;
                }
            }
        }

        // With no live entry, a press does nothing.
        if (bestIndex == -1)
        {
            return;
        }

        PoolEntry entry = entries[bestIndex];
        int grade;
        if (entry.lane == lane)
        {
            int diff = entry.spring.y - hitLine;
            int dist = Math.abs(diff);
            grade = this.grade(dist);
        }
        else
        {
            grade = 0;
        }

        this.release(bestIndex, grade);
    }

    /**
     * Example with threshold 3: distance 5 fails 3, passes 6, and returns 2.
     */
    private int grade(int distance)
    {
        if (distance <= threshold)
        {
            return 3;
        }
        if (distance <= (threshold << 1))
        {
            return 2;
        }
        if (distance <= (threshold * 3))
        {
            return 1;
        }
        return 0;
    }

    /**
     * Releasing keeps the entry visible, so paint draws it with faceImage from then on.
     */
    private void release(int index, int grade)
    {
        entries[index].released = true;
        entries[index].grade = grade;
        owner.onEvent(entries[index]);
    }

    public final void paint(Graphics g)
    {
        // Half frame sizes centre each sprite on its point.
        int halfWidth = bodyImage.frameWidth / 2;
        int halfHeight = bodyImage.frameHeight / 2;

        int fillColor[] = new int[3];
        fillColor[0] = 255;
        fillColor[1] = 0;
        fillColor[2] = 0;

        int alphaColor[] = new int[3];
        alphaColor[0] = 0;
        alphaColor[1] = 255;
        alphaColor[2] = 0;

        for (int i = 0; i < entries.length; i++)
        {
            PoolEntry entry = entries[i];
            int y = entries[i].spring.y;

            // Skips entries not yet spawned and those more than 20 px above or below the view.
            if (!entry.visible || y - Strings.camera.y < -20 || y - Strings.camera.y > screenHeight + 20)
                continue;

            int x = entry.spring.x - Strings.camera.x;
            y = entry.spring.y - Strings.camera.y;

            // With hasTarget set, entries 1 to 99 px below hitLine get ten circles whose colour
            // blends green and red by that distance.
            if (hasTarget)
            {
                int dist = entries[i].spring.y - hitLine;
                if (dist > 0 && dist < 100)
                {
                    g.setColor(GameUtils.joinColor(GameUtils.blendColor(alphaColor, fillColor, 100, dist)));

                    for (int rx = 0; rx < 10; rx++)
                    {
                        int size = GameUtils.interpolate(30, 60, 0, 10, rx);
                        int diameter = GameUtils.easeInOut(size, 0, 100, 0, dist);
                        g.drawArc(x - diameter / 2, y - diameter / 2, diameter, diameter, 0, 360);
                    }
                }
            }

            TileAnimation img = bodyImage;
            if (entry.released)
                img = faceImage;

            // Frame is lane + grade*4, so grade picks the row and lane the column; example: lane 1
            // with grade 3 draws frame 13.
            img.drawFrame(g, entry.lane + (entries[i].grade << 2), x - halfWidth, y - halfHeight);
        }
    }
}
