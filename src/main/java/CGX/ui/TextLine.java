/*
 * Mutable record of a name, rate, height and score; the constructor ignores its argument.
 */
package CGX.ui;

public final class TextLine {
  public app.resource.ByteBuffer name;
  public int rate;
  public int height;
  public int score;

  public TextLine(Leaderboard enclosing) {
  }
}
