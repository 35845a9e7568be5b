package app.resource;

/**
 * <p>Title: ByteUtil </p>
 * <p>Description: General utility class.</p>
 */

public final class ByteUtil
{
    /**
     * Invokes <code>System.gc</code> twice and waits about half a second for
     * the gc to finish in order to maximize the free phone memory.
     */
    public static final void collect()
    {
        // Any exception, including an interrupt during the sleep, is ignored.
        try
        {
            System.gc();
            System.gc();

            Thread.sleep(500);
            Thread.yield();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads a short value (2 bytes) from the given byte array starting at
     * the position offset.
     *
     * @param buf the byte array.
     * @param offset the offset (the index of the first element in the source
     * data to read.
     *
     * @return the read short value.
     */
    public static final short readShort(byte[] buf, int offset)
    {
        // Big-endian: bytes 0x12, 0x34 give 0x1234; the cast makes values from 0x8000 up negative.
        return (short) (((buf[offset] & 0xFF) << 8) +
                        ((buf[offset + 1] & 0xFF)));
    }

    /**
     * Reads an int value (4 bytes) from the given byte array starting at
     * the position offset.
     *
     * @param buf the byte array.
     * @param offset the offset (the index of the first element in the source
     * data to read.
     *
     * @return the read int value.
     */
    public static final int readInt(byte[] buf, int offset)
    {
        // Big-endian; the 0xFF masks stop each byte from being sign-extended.
        return (((buf[offset] & 0xFF) << 24) +
                ((buf[offset + 1] & 0xFF) << 16) +
                ((buf[offset + 2] & 0xFF) << 8) +
                ((buf[offset + 3] & 0xFF)));
    }

    /**
     * Returns an hexadecimal string representation of the given long value in
     * upper case characters.
     *
     * @param value the long value to convert.
     *
     * @return an hexadecimal string representation of the given long value in
     * upper case characters.
     */
    public static final String describe(long value)
    {
        // The high word has no leading zeros; the low word is padded to 8 digits by setting bit 32
        // and dropping its "1". Example 0x10000000A gives "10000000A".
        return new StringBuffer().append(Integer.toHexString((int) (value >> 32))).
            append(Long.toString((value & 0xFFFFFFFFL) | 0x100000000L, 16).substring(1)).toString().toUpperCase();
    }
}
