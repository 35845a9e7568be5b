package app.math;

/**
 * <p>Title: FixedMath </p>
 * <p>Description: Global class to perform fixed point math.</p>
 */
public abstract class FixedMath
{
    /**
     * Fixed point with 12 fraction bits: 1.0 is 4096, so 1.5 is 6144.
     */
    private static int fractionBits = 12;
    /**
     * parse needs decimals and decimalScale to match: 4 digits with a scale of 10000.
     */
    private static int decimals = 4;

    private static int one = 4096;

    private static int fractionMask = (1 << fractionBits) - 1;
    private static int decimalScale = 10000;
    private static int shift = 0;
    private static int value = 12868;
    private static int table[] =
        {
        one, 11134, 30266, 82270, 223636
    };

    /** Pi in fixed point (12868 / 4096). */
    public static int pi;

    static
    {
        fractionBits = 12;
        value = 12868;

        pi = value;
    }

    /**
     * Resets the fixed point settings to 12 fraction bits and returns the
     * number of decimal digits used when parsing.
     *
     * @param _decimals not used.
     *
     * @return the number of decimal digits.
     */
    public static int configure(int _decimals)
    {
        fractionBits = 12;
        one = 1 << fractionBits; // 4096
        shift = 0;
        decimals = 0;
        decimalScale = 1;
        fractionMask = one - 1;
        pi = value >> shift;

        // Counts the decimal digits of one: 4096 gives 4 and a scale of 10000, the same as the
        // defaults.
        int digits = one;

        while (digits != 0)
        {
            digits /= 10;
            decimals++;
            decimalScale *= 10;
        }

        return decimals;
    }

    /**
     * The arithmetic shift rounds down, so -0.5 (-2048) gives -1.
     */
    public static int toInt(int value)
    {
        return value >> fractionBits;
    }

    public static int fromInt(int value)
    {
        return value << fractionBits;
    }

    public static int toScreen(int value)
    {
        return toInt(value);
    }

    public static int mul(int x, int y)
    {
        return multiply(x, y);
    }

    public static int div(int x, int y)
    {
        return divide(x, y);
    }

    public static int scale(int x, int y)
    {
        return divide(x, y);
    }

    public static int fromString(String valueAsString)
    {
        return parse(valueAsString);
    }

    /**
     * Returns a fixed point int value from a decimal string.
     *
     * @param valueAsString the decimal string value.
     *
     * @return a fixed point int value from a decimal string.
     */
    public static int parse(String valueAsString)
    {
        // checking if the string is a negative number.
        int start = 0;

        // An empty string throws StringIndexOutOfBoundsException.
        if (valueAsString.charAt(0) == '-')
        {
            start = 1;
        }

        // looking for the decimal separator in the string.
        String value = "-1";
        int separatorIndex = valueAsString.indexOf('.');

        // The fraction is padded or cut to exactly decimals digits: "2.5" gives "5000".
        if (separatorIndex >= 0)
        {
            value = valueAsString.substring(separatorIndex + 1,
                                            valueAsString.length());

            // completing the unfilled values (zeros).
            while (value.length() < decimals)
            {
                value += "0";
            }

            // truncating the extra values.
            if (value.length() > decimals)
            {
                value = value.substring(0, decimals);
            }
        }
        else
        {
            // With no separator the fraction stays "-1", which the increment below turns into 0.
            separatorIndex = valueAsString.length();
        }

        // getting the integer part of the string.
        // if the decimal separator is the first character of the string
        // then the integer part is just 0 and not read.
        int integer = 0;

        // Covers ".5" and "-.5", whose integer part is empty.
        if (start != separatorIndex)
        {
            integer = Integer.parseInt(valueAsString.substring(start, separatorIndex));
        }

        // Example "1.5": integer 1, decimal 5001, fixed = 4096 + 5001 * 4096 / 10000 = 4096 + 2048
        // = 6144.
        int decimal = Integer.parseInt(value);

        // pre calculating the rounding factor.
        decimal++;

        // calculating the real fixed point int value.
        int fixed = (int) ((integer << fractionBits) +
                           (decimal << fractionBits) / decimalScale);

        // finally, returning a negative value if this is a negative number.
        if (start == 1)
        {
            // The sign is applied to the magnitude, so "-1.5" gives -6144.
            fixed = -fixed;
        }

        return fixed;
    }

    private static int max(int x, int y)
    {
        return ((x >= y) ? x : y);
    }

    /**
     * Operands are halved until both are below 2^(31 - fBits), which loses low bits; a result that
     * overflows throws ArithmeticException.
     */
    public static int multiply(int x, int y)
    {
        int sign = 0;
        int fBits = fractionBits;
        int iMask = fractionMask;

        if ((x & iMask) == 0)
        {
            // x is integer
            return ((x >> fBits) * y);
        }

        if ((y & iMask) == 0)
        {
            // y is integer
            return (x * (y >> fBits));
        }

        if (((x < 0) && (y > 0)) || ((x > 0) && (y < 0)))
        {
            sign = 1;
        }

        if (x < 0)
        {
            x = -x;
        }

        if (y < 0)
        {
            y = -y;
        }

        // Each halving drops one fraction bit; the final shift puts the result back in 12-bit
        // format.
        while (max(x, y) >= (1 << (31 - fBits)))
        {
            x >>= 1;
            y >>= 1;
            iMask >>= 1;
            fBits--;
        }

        int xa = x >> fBits;
        int xb = x & iMask;
        int ya = y >> fBits;
        int yb = y & iMask;

        // Multiplies integer and fraction parts separately so no partial product overflows.
        // Example 1.5 * 2.5: 8192 + 1024 + 2048 + 4096 = 15360, which is 3.75.
        int value = (xa * ya) << fBits;
        value += (xb * yb) >> fBits;
        value += ((x & ~iMask) * yb) >> fBits;
        value += (xb * (y & ~iMask)) >> fBits;
        value = value << (fractionBits - fBits);

        if (value < 0)
        {
            throw new ArithmeticException("Overflow");
        }

        if (sign != 0)
        {
            return -value;
        }

        return value;
    }

    /**
     * A divisor of 0 takes the whole-number path and throws ArithmeticException from integer
     * division.
     */
    public static int divide(int x, int y)
    {
        // Conserve sign information for later check
        int sign = 0;

        // Working fraction bits, reduced while the operands are scaled down
        int fBits = fractionBits;

        if ((y) == one)
        {
            return x; // in case of x / 1.0 just return the number itself
        }

        if ((y & fractionMask) == 0)
        {
            // Example 3.0 / 2.0: 12288 / 2 = 6144, which is 1.5.
            return x / (y >> fBits);
        }

        if (((x < 0) && (y > 0)) || ((x > 0) && (y < 0)))
        {
            sign = 1;
        }

        // Convert both numbers to positive numbers
        if (x < 0)
        {
            x = -x;
        }

        if (y < 0)
        {
            y = -y;
        }

        while (max(x, y) >= (1 << (31 - fBits)))
        {
            x >>= 1;
            y >>= 1;
            fBits--;
        }

        // Example 1.0 / 1.5: (4096 << 12) / 6144 = 2730, about 0.6665.
        x = ((x << fBits) / y) << (fractionBits - fBits);

        if (sign != 0)
        {
            return -x;
        }

        return x;
    }

    public static int add(int x, int y)
    {
        return x + y;
    }

    public static int subtract(int x, int y)
    {
        return x - y;
    }

    public static int abs(int value)
    {
        return ((value < 0) ? -value : value);
    }

    /**
     * Runs 16 Newton steps starting from (value + 1.0) / 2; negative input throws and 0 returns 0.
     */
    public static int sqrt(int value)
    {
        int NUM_ITER = 16;

        if (value < 0)
        {
            throw new ArithmeticException("Bad Input");
        }

        if (value == 0)
        {
            return 0;
        }

        int result = (value + one) >> 1;

        for (int i = 0; i < NUM_ITER; i++)
        {
            result = (result + divide(value, result)) >> 1;
        }

        if (result < 0)
        {
            throw new ArithmeticException("Overflow");
        }

        return result;
    }
}
