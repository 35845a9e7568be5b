package app.resource;

/**
 * <p>Title: Queue </p>
 * <p>Description: A variable size queue.</p>
 */
public final class Queue
{
    public Object[] items;
    public int growth;
    public int size;

    public Queue()
    {
        this(32, 32);
    }

    public Queue(int initialSize, int growth)
    {
        super();

        items = new Object[initialSize];
        this.growth = growth;
    }

    /**
     * Removes and returns the first object of the queue.
     *
     * @param index not used; the first object is always removed.
     *
     * @return the object removed.
     */
    public final Object dequeue(int index)
    {
        // Throws on an empty queue; removal shifts every remaining item, so its cost grows with
        // size.
        if (0 >= size)
        {
            throw new IndexOutOfBoundsException(
                    "the index [" + 0 + "] is not valid for this list with the size [" + size +
                    "].");
        }

        Object obj = items[0];

        for (int i = 1; i < size; ++i)
        {
            items[i - 1] = items[i];
        }

        size--;
        // Clears the freed slot so the removed object can be collected.
        items[size] = null;

        return obj;
    }
}
