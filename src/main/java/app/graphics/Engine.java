package app.graphics;

import javax.microedition.lcdui.Graphics;

import app.resource.ByteBuffer;

/**
 * <p>Title: Engine </p>
 * <p>Description: A bitmap font drawn from an Animation.</p>
 */

// Frame (b - 32) of the animation is the glyph of the ISO-8859-1 byte b;
// a frame's width is the glyph's advance.
public final class Engine
{
    private Animation glyphs;
    private int spaceWidth;

    /** Pixels added after each glyph. */
    public int frame;
    /** The height of a line: the tallest glyph. */
    public int lineHeight;

    public Engine()
    {
    }

    /**
     * Attaches the glyph animation. spaceWidth, when not 0, is the width of
     * the space in percent of the line height; lineGap is not used.
     */
    public final void attach(Animation a, int spaceWidth, int lineGap)
    {
        glyphs = a;
        lineHeight = 0;
        for (int i = a.getFrameCount() - 1; i >= 0; i--)
        {
            if (a.measure(i, 3) > lineHeight)
            {
                lineHeight = a.measure(i, 3);
            }
        }
        // A spaceWidth of 50 with a line height of 16 gives a space 8 pixels wide.
        this.spaceWidth = spaceWidth * lineHeight / 100;
    }

    public final void attach(Animation a, int spaceWidth, int lineGap, int extra)
    {
        attach(a, spaceWidth, lineGap);
    }

    public final int charWidth(byte b)
    {
        // Masked to 0..255, so bytes above 127 use frames 96 and up rather than going negative.
        int c = (b & 0xFF) - 32;
        // Bytes below 32, or past the last frame, take no room.
        if (c < 0 || c >= glyphs.getFrameCount())
        {
            return 0;
        }
        // The space is frame 0; its set width replaces the frame width when one was given.
        if (c == 0 && spaceWidth != 0)
        {
            return spaceWidth + frame;
        }
        return glyphs.measure(c, 2) + frame;
    }

    public final void drawChar(Graphics g, int x, int y, byte b)
    {
        int c = (b & 0xFF) - 32;
        // c > 0: the space is never drawn, it only moves x on.
        if (c > 0 && c < glyphs.getFrameCount())
        {
            glyphs.draw(g, x, y, c);
        }
    }

    public final int stringWidth(ByteBuffer text)
    {
        byte[] bytes = text.array();
        int w = 0;
        for (int i = 0; i < bytes.length; i++)
        {
            w += charWidth(bytes[i]);
        }
        return w;
    }

    public final int width(ByteBuffer text)
    {
        return stringWidth(text);
    }

    public final void draw(Graphics g, int x, int y, ByteBuffer text)
    {
        drawString(g, x, y, text);
    }

    public final int stringHeight(ByteBuffer text)
    {
        // Always one line high, whatever the text.
        return lineHeight;
    }

    public final void drawString(Graphics g, int x, int y, ByteBuffer text)
    {
        byte[] bytes = text.array();
        for (int i = 0; i < bytes.length; i++)
        {
            drawChar(g, x, y, bytes[i]);
            // The advance includes the frame spacing, as in stringWidth.
            x += charWidth(bytes[i]);
        }
    }
}
