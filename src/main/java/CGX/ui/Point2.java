/*
 * Plain mutable holder for three integer coordinates named x, y and z.
 */
package CGX.ui;

public final class Point2 {
  public int x;
  public int y;
  public int z;
}
