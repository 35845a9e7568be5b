/*
 * Single-method callback interface that receives an integer sequence value through tick.
 */
package CGX.ui;

public abstract interface Updatable {
  public abstract void tick(int sequence);
}
