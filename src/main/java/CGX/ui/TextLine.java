package CGX.ui;

public final class TextLine {
  public app.resource.ByteBuffer text;
  public int width;
  public int height;
  public int y;

  public TextLine(Leaderboard enclosing) {
  }
}
