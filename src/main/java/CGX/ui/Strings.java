package CGX.ui;

public final class Strings {
  public static Point origin = new Point();
}
