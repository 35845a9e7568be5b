/*
 * Abstract base holding a list's items with its selection, scroll and wrap state.
 */
package CGX.ui;

import java.util.Vector;

public abstract class ListBase {
    public Vector items;
    public boolean wrapping;
    public int visibleCount;
    public int selected;
    public int scrollOffset;
}
