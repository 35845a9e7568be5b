package app.resource;

/**
 * <p>Title: IntKey </p>
 * <p>Description: Wrapper for an integer key.</p>
 */

public final class IntKey
{
    int value;

    /**
     * Creates a new IntKey.
     *
     * @param value the key value.
     */
    public IntKey(int value)
    {
        super();
        this.value = value;
    }

    /**
     * Returns True if the other object is an IntKey and has the same value
     * as the internal int one.
     *
     * @param other the other object to compare with.
     *
     * @return True if the other object is an IntKey and has the same value
     * as the internal int one.
     */
    public final boolean equals(Object other)
    {
        // instanceof is false for null, so equals(null) returns false.
        if ((other instanceof IntKey) && (((IntKey) other).value == this.value))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns this IntKey hashCode().
     *
     * @return this IntKey hashCode().
     */
    public final int hashCode()
    {
        // Equal keys have equal values, so this keeps hashCode consistent with equals.
        return value;
    }
}
