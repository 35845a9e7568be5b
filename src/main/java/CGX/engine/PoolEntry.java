package CGX.engine;

import CGX.common.Vector2;

public final class PoolEntry
{
    public int lane;
    public boolean visible = false;
    public boolean released = false;
    public Vector2 spring = new Vector2();
    public int grade;
}
