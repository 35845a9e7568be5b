package app.resource;

/**
 * <p>Title: ValueHolder </p>
 * <p>Description: Holder for an integer value.</p>
 */

public abstract class ValueHolder
{
    protected int state;

    public ValueHolder()
    {
    }

    /**
     * Returns the value of the object.
     *
     * @return the value of the object.
     */
    public final int getStatus()
    {
        // Read-only access; only subclasses can change state.
        return state;
    }
}
