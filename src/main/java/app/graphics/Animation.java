package app.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import CGX.ui.Updatable;

/**
 * <p>Title: Animation </p>
 * <p>Description: Frames cut from one image by a frame table, and a player
 * of frame sequences.</p>
 */

// The frame table holds the frame count in the low 10 bits of table[0],
// then 6 shorts a frame: x, y, w, h, anchor x, anchor y.
public final class Animation
{
    private Image image;
    private short[] table;
    private Vector sequences = new Vector();
    private int step = 1;

    /** The time a frame is shown, in ms. */
    public int frameTime = 100;
    /** 0 loop, 2 play once and hold the last frame, 3 back and forth. */
    public int mode;
    /** The id of the sequence playing, -1 for all frames in order. */
    public int sequence = -1;
    /** The frames of the sequence playing. */
    public int[] frames;
    /** The index in the sequence of the frame shown. */
    public int frameIndex;
    /** The number of the frame shown. */
    public int frame;
    /** The time the frame has been shown, in ms. */
    public int to;
    /** Told the id of a sequence when it ends. */
    public Updatable owner;
    /** True once a sequence played once has ended. */
    public boolean finished;

    public Animation()
    {
    }

    /**
     * Sets the image and the frame table.
     */
    public final void init(Image image, short[] table)
    {
        this.image = image;
        this.table = table;
        // Defaults to every frame in order, which matches sequence -1.
        frames = new int[getFrameCount()];
        for (int i = 0; i < frames.length; i++)
        {
            frames[i] = i;
        }
    }

    public final int getFrameCount()
    {
        // Only the low 10 bits count, so a table holds at most 1023 frames; the upper bits are
        // ignored.
        return table[0] & 0x3FF;
    }

    /**
     * Returns a value of a frame: field 0 x, 1 y, 2 w, 3 h, 4 anchor x,
     * 5 anchor y.
     */
    public final int measure(int frame, int field)
    {
        // Frame 2, field 3 (its height) is table[1 + 12 + 3], table[16].
        return table[1 + frame * 6 + field];
    }

    /**
     * Returns the width of the frame shown.
     */
    public final int getWidth()
    {
        return measure(frame, 2);
    }

    /**
     * Adds a sequence of frame numbers and returns its id.
     */
    public final int addSequence(int[] frames)
    {
        sequences.addElement(frames);
        // Ids are the order of adding, from 0; no sequence is ever removed.
        return sequences.size() - 1;
    }

    public final int[] getSequence(int seq)
    {
        return (int[]) sequences.elementAt(seq);
    }

    /**
     * Plays a sequence from its start, unless it is already playing.
     */
    public final void play(int seq)
    {
        // Playing the same id again does not restart it.
        if (seq == sequence)
        {
            return;
        }
        sequence = seq;
        frames = getSequence(seq);
        frameIndex = 0;
        frame = frames[0];
        to = 0;
        step = 1;
        finished = false;
    }

    public final void update(int dt)
    {
        if (finished)
        {
            return;
        }
        to += dt;
        // One long dt can pass several frames: dt 250 at frameTime 100 moves two frames and keeps
        // 50 in to. The loop stops once a play-once sequence has ended.
        while (to >= frameTime && !finished)
        {
            to -= frameTime;
            frameIndex += step;
            if (frameIndex >= frames.length || frameIndex < 0)
            {
                if (mode == 2)
                {
                    frameIndex = frames.length - 1;
                    finished = true;
                }
                else if (mode == 3)
                {
                    step = -step;
                    // Back and forth turns without showing the end frame twice: with 4 frames the
                    // index runs past to 4 and turns to 2, or runs below to -1 and turns to 1. A
                    // one-frame sequence stays on frame 0.
                    frameIndex = frames.length > 1 ? frameIndex + 2 * step : 0;
                }
                else
                {
                    frameIndex = 0;
                }
                // The owner is told at every end of a pass in each mode, each turn of a back and
                // forth too.
                if (owner != null)
                {
                    owner.tick(sequence);
                }
            }
            frame = frames[frameIndex];
        }
    }

    /**
     * Draws the frame shown with its anchor at x, y.
     */
    public final void draw(Graphics g, int x, int y)
    {
        draw(g, x, y, frame);
    }

    /**
     * Draws a frame with its anchor at x, y.
     */
    public final void draw(Graphics g, int x, int y, int frame)
    {
        int i = 1 + frame * 6;
        // The frame's top left is placed at x, y less its anchor, so the anchor lands on x, y.
        g.drawRegion(image, table[i], table[i + 1], table[i + 2], table[i + 3], Sprite.TRANS_NONE,
                x - table[i + 4], y - table[i + 5], Graphics.TOP | Graphics.LEFT);
    }
}
