/*
 * Holds one note slot for ObjectPool: lane, position and hit state.
 */
package CGX.engine;

import CGX.ui.Point;

public final class PoolEntry
{
    public int lane;
    public boolean visible = false;
    public boolean released = false;
    public Point spring = new Point();
    public int grade;
}
