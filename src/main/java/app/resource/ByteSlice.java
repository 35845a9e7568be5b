package app.resource;

/**
 * <p>Title: ByteSlice </p>
 * <p>Description: A byte slice of an array of bytes.</p>
 */

public final class ByteSlice
{
    /**
     * A shared view, not a copy: it covers bytes[offset] up to bytes[offset + length - 1].
     */
    public byte[] bytes;

    public int offset;
    public int length;

    /**
     * Sets the byte slice.
     *
     * @param bytes the array of bytes.
     * @param offset the offset.
     * @param length the length.
     */
    public final void set(byte[] bytes, int offset, int length)
    {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }
}
