/*
 * Holds one shared static camera point that GameScreen subtracts from positions.
 */
package CGX.ui;

public final class Strings {
  public static Point camera = new Point();
}
