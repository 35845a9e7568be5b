/*
 * Draws a byte string as a wavy line of text. setText places each glyph at the running sum of the
 * font's character widths and stores the total in width. A static table of 100 vertical offsets is
 * built on the first construction and shared by every scroller. advance moves a step counter
 * through that table as time passes, and draw lifts each glyph by the sample at its place in the
 * wave.
 */
package CGX.ui;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {
  private Glyph[] glyphs;
  private int step;
  private app.graphics.Engine font;
  private int phase;
  public int width;
  /**
   * Fixed-point peak offset of 4 pixels, applied to the sine values.
   */
  private static int amplitude = app.math.FixedMath.fromInt(4);
  private static byte[] waveTable;

  public TextScroller(app.graphics.Engine font, app.resource.ByteBuffer text) {
    this.font = font;
    setText(text);
    if (waveTable == null) {
      buildWaveTable();
    }
    this.phase = 0;
    this.step = 0;
  }

  // one full sine period sampled into 100 vertical pixel offsets
  private static void buildWaveTable() {
    waveTable = new byte[100];
    for (int i = 0; i < waveTable.length; i++) {
      int deg = GameUtils.easeIn(0, 360, 0, waveTable.length, i);
      int sine = GameUtils.sin(deg);
      int scaled = app.math.FixedMath.multiply(amplitude, sine);
      int bytePos = app.math.FixedMath.toInt(scaled);
      waveTable[i] = (byte) bytePos;
    }
  }

  private void setText(app.resource.ByteBuffer text) {
    byte[] bytes = text.array();
    // Each byte is cast straight to a char, one glyph per byte.
    this.glyphs = new Glyph[bytes.length];
    int x = 0;
    for (int i = 0; i < bytes.length; i++) {
      Glyph g = new Glyph(this, null);
      g.ch = (char) bytes[i];
      g.x = x;
      x += this.font.charWidth(bytes[i]);
      this.glyphs[i] = g;
    }
    this.width = x;
  }

  public void advance(int delta) {
    this.phase += delta;
    // One table step per 15 units of time; for example, a phase of 40 gives 2 steps and keeps 10,
    // while exactly 15 waits for the next call. The step wraps modulo the table length.
    if (this.phase > 15) {
      int step = this.phase / 15;
      this.phase -= step * 15;
      this.step += step;
      if (this.step >= waveTable.length) {
        this.step %= waveTable.length;
      }
    }
  }

  public void draw(Graphics g, int x, int y) {
    int offset = this.step;
    for (int i = 0; i < this.glyphs.length; i++) {
      Glyph ch = this.glyphs[i];
      int px = ch.x + x;
      int wave = waveTable[offset];
      this.font.drawChar(g, px, y + wave, (byte) ch.ch);
      // each following glyph sits ten samples further along the wave
      offset += 10;
      if (offset >= waveTable.length) {
        offset -= waveTable.length;
      }
    }
  }
}
