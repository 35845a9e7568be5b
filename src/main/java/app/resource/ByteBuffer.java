package app.resource;

/**
 * <p>Title: ByteBuffer </p>
 * <p>Description: A variable-capacity byte buffer.</p>
 */

// If a slice of bytes is needed, get the array() and use ByteUtil.readInt
// or ByteUtil.readShort.
public final class ByteBuffer
{
    /**
     * Each change swaps in a new array, so an array obtained earlier from array() no longer shows
     * later changes.
     */
    private byte[] data;

    /**
     * Creates a new empty ByteBuffer.
     */
    public ByteBuffer()
    {
        data = new byte[0];
    }

    /**
     * Creates a new ByteBuffer with the data slice.
     *
     * @param bytes the source of data.
     * @param offset the first element of the source to read.
     * @param length the number of byte elements to read to the internal byte
     * array.
     */
    public ByteBuffer(byte[] bytes, int offset, int length)
    {
        data = new byte[length];
        // Copies the bytes, so later writes to the source do not reach this buffer.
        System.arraycopy(bytes, offset, data, 0, length);
    }

    /**
     * Creates a new ByteBuffer with the given source data.
     *
     * @param bytes the source of data.
     */
    public ByteBuffer(byte[] bytes)
    {
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, data.length);
    }

    /**
     * Creates a new ByteBuffer with the given source data.
     *
     * @param s the source of data.
     */
    public ByteBuffer(String s)
    {
        // getBytes uses the platform default charset.
        byte[] bytes = s.getBytes();

        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, data.length);
    }

    /**
     * Returns the underlying byte array.
     *
     * @return the underlying byte array. 
     */
    public final byte[] array()
    {
        return data;
    }

    /**
     * Replaces the first occurrence of textOld with textNew in the wrapped
     * byte array.
     *
     * @param textNew the new sequence of bytes.
     * @param textOld the old sequence of bytes.
     */
    public final void replace(byte[] textNew, byte[] textOld)
    {
        // Only the first match is replaced; textOld must not be empty when data has bytes.
        int pos;

        int j = 0;

        for (pos = 0; pos < data.length; pos++)
        {
            if (data[pos] == textOld[j])
            {
                j++;

                // The break leaves pos on the last matched byte, which the start index below
                // accounts for.
                if (j >= textOld.length)
                {
                    break;
                }
            }
            else
            {
                // restart matching one byte after the previous start
                pos -= j;
                j = 0;
            }
        }

        // Example: in "abcd", "bc" ends at pos 2, so index is 2 - 1 = 1.
        int index = ((pos >= data.length) ? -1 : (pos - (textOld.length - 1)));

        if (index != -1)
        {
            // Example: replacing "bc" with "xyz" in "abcd" gives 4 - 2 + 3 = 5 bytes, "axyzd".
            byte[] newData = new byte[data.length - textOld.length +
                textNew.length];

            System.arraycopy(data, 0, newData, 0, index);
            System.arraycopy(textNew, 0, newData, index, textNew.length);
            System.arraycopy(data, index + textOld.length, newData,
                             index + textNew.length,
                             newData.length - (index + textNew.length));

            data = newData;
        }
    }

    /**
     * Appends the given source ByteBuffer to the end of the underlying byte
     * array.
     *
     * @param source the other ByteBuffer whose contents will be appended.
     */
    public final void append(ByteBuffer source)
    {
        // Both lengths are read before data is replaced, so appending a buffer to itself doubles
        // it.
        byte[] newData = new byte[data.length + source.data.length];

        System.arraycopy(data, 0, newData, 0, data.length);
        System.arraycopy(source.data, 0, newData, data.length, source.data.length);

        data = newData;
    }

    /**
     * Slices the ByteBuffer from start (inclusive) to end (exclusive).
     * <p>
     * This method creates a new ByteBuffer instance with the new data.
     *
     * @param start the start (inclusive) position.
     * @param end the end (exclusive) position.
     *
     * @return the sliced ByteBuffer.
     */
    public final ByteBuffer slice(int start, int end)
    {
        // end below start throws NegativeArraySizeException.
        byte[] tempData = new byte[end - start];

        System.arraycopy(data, start, tempData, 0, tempData.length);

        return new ByteBuffer(tempData, 0, tempData.length);
    }

    /**
     * Creates a new String object with the underlying byte array data.
     *
     * @return a String representation of the underlying byte array. 
     */
    public final String toString()
    {
        // Stops at the first zero byte and maps each byte to a char 0..255, not through the
        // default charset.
        int max = 0;

        for (int i = 0; i < data.length; i++)
        {
            // If a char equals 0 it is considered as the end of the char array.
            if (data[i] == 0)
            {
                break;
            }
            // If a char is not 0 it is counted.
            else
            {
                max++;
            }
        }

        char[] characters = new char[max];

        for (int i = 0; i < characters.length; i++)
        {
            characters[i] = (char) (data[i] & 0xFF);
        }

        return new String(characters);
    }

    /**
     * Returns the length of the underlying byte array.
     *
     * @return the length of the underlying byte array.
     */
    public final int length()
    {
        return data.length;
    }
}
