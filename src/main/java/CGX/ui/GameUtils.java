/*
 * Static helpers for the UI: whole-degree sine and cosine, an atan2 approximation, linear and
 * eased interpolation, RGB splitting and fading, and text splitting, wrapping and drawing. The
 * constructor creates the shared random generator and the two text anchor points and calls
 * FixedMath.configure. A GameUtils must therefore be built once before randomBetween, drawLeftText
 * or drawRightText run. Text goes from splitWords through wrapText into arrays of lines that
 * drawLines or drawLine draw centred on a given x.
 */
package CGX.ui;

import java.util.Random;
import java.util.Vector;

import app.Game;
import app.graphics.Engine;
import app.math.FixedMath;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {

    /**
     * Bottom-left anchor for drawLeftText, 4 px in from the left edge and 2 px above the bottom;
     * null until the constructor runs.
     */
    public static Point leftPoint;
    /**
     * Bottom-right anchor for drawRightText, mirrored 4 px in from the right edge.
     */
    public static Point rightPoint;
    
    /**
     * Seeded from the clock in the constructor; randomBetween throws NullPointerException if it is
     * called before that.
     */
    private static Random random;
    /**
     * Read once when the class loads, so drawCorner keeps using this size even if the screen size
     * reported later differs.
     */
    private static int screenHeight = Game.getScreenHeight();
    private static int screenWidth = Game.getScreenWidth();
    // sine of 0..90 degrees, scaled by 4096
    private static short[] sineTable = {
            0,
            71,
            142,
            214,
            285,
            356,
            428,
            499,
            570,
            640,
            711,
            781,
            851,
            921,
            990,
            1060,
            1129,
            1197,
            1265,
            1333,
            1400,
            1467,
            1534,
            1600,
            1665,
            1731,
            1795,
            1859,
            1922,
            1985,
            2047,
            2109,
            2170,
            2230,
            2290,
            2349,
            2407,
            2465,
            2521,
            2577,
            2632,
            2687,
            2740,
            2793,
            2845,
            2896,
            2946,
            2995,
            3043,
            3091,
            3137,
            3183,
            3227,
            3271,
            3313,
            3355,
            3395,
            3435,
            3473,
            3510,
            3547,
            3582,
            3616,
            3649,
            3681,
            3712,
            3741,
            3770,
            3797,
            3823,
            3848,
            3872,
            3895,
            3917,
            3937,
            3956,
            3974,
            3991,
            4006,
            4020,
            4033,
            4045,
            4056,
            4065,
            4073,
            4080,
            4086,
            4090,
            4093,
            4095,
            4096
        };
    // easing curve from 0 to 4096
    private static short[] easeTable = {
            0,
            0,
            0,
            0,
            1,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            9,
            11,
            12,
            14,
            16,
            18,
            21,
            23,
            26,
            28,
            31,
            34,
            37,
            40,
            44,
            47,
            51,
            55,
            58,
            62,
            67,
            71,
            75,
            80,
            84,
            89,
            94,
            99,
            104,
            110,
            115,
            121,
            126,
            132,
            138,
            144,
            150,
            157,
            163,
            170,
            177,
            184,
            191,
            198,
            205,
            212,
            220,
            228,
            235,
            243,
            251,
            260,
            268,
            276,
            285,
            294,
            303,
            312,
            321,
            330,
            339,
            349,
            358,
            368,
            378,
            388,
            398,
            409,
            419,
            429,
            440,
            451,
            462,
            473,
            484,
            496,
            507,
            519,
            530,
            542,
            554,
            566,
            579,
            591,
            603,
            616,
            629,
            642,
            655,
            668,
            681,
            695,
            708,
            722,
            736,
            750,
            764,
            778,
            792,
            807,
            822,
            836,
            851,
            866,
            881,
            897,
            912,
            928,
            943,
            959,
            975,
            991,
            1007,
            1024,
            1040,
            1057,
            1073,
            1090,
            1107,
            1124,
            1141,
            1159,
            1176,
            1194,
            1212,
            1230,
            1248,
            1266,
            1284,
            1302,
            1321,
            1340,
            1358,
            1377,
            1396,
            1416,
            1435,
            1454,
            1474,
            1494,
            1514,
            1534,
            1554,
            1574,
            1594,
            1615,
            1636,
            1656,
            1677,
            1698,
            1719,
            1741,
            1762,
            1784,
            1805,
            1827,
            1849,
            1871,
            1893,
            1916,
            1938,
            1961,
            1984,
            2007,
            2030,
            2053,
            2076,
            2099,
            2123,
            2147,
            2170,
            2194,
            2218,
            2242,
            2267,
            2291,
            2316,
            2341,
            2365,
            2390,
            2415,
            2441,
            2466,
            2492,
            2517,
            2543,
            2569,
            2595,
            2621,
            2647,
            2674,
            2700,
            2727,
            2754,
            2781,
            2808,
            2835,
            2862,
            2890,
            2917,
            2945,
            2973,
            3001,
            3029,
            3057,
            3086,
            3114,
            3143,
            3171,
            3200,
            3229,
            3259,
            3288,
            3317,
            3347,
            3377,
            3406,
            3436,
            3466,
            3497,
            3527,
            3557,
            3588,
            3619,
            3650,
            3681,
            3712,
            3743,
            3774,
            3806,
            3838,
            3869,
            3901,
            3933,
            3965,
            3998,
            4030,
            4063,
            4096
    };

    /**
     * Sets up the shared static state: the anchors, the random seed, and FixedMath configured with
     * 12 before the parse calls below. Building a second instance resets the anchors and reseeds
     * the generator.
     */
    public GameUtils() {
        leftPoint = new Point(4, Game.getScreenHeight() - 2);
        rightPoint = new Point(Game.getScreenWidth() - 4, 
            Game.getScreenHeight() - 2);

        random = new Random(System.currentTimeMillis());
        FixedMath.configure(12);
        
        int min = FixedMath.parse("-200");
        int max = FixedMath.parse("200");

        new Point(min, max);
    }

    /**
     * Works in FixedMath values and converts back with toInt only at the end; e.g. number 200 and
     * percent 15 give 3000 / 100 = 30.
     */
    public static int percentOf(int number, 
                                int percent) {

        int n = FixedMath.fromInt(number);
        int p = FixedMath.fromInt(percent);
        int r = FixedMath.multiply(n, p);

        int result = FixedMath.divide(r, FixedMath.fromInt(100));

        return FixedMath.toInt(result);
    }

    /**
     * Covers the screen from the top-left corner with copies of the image; the + 1 on each axis
     * adds a partial tile, e.g. a 176 px wide screen with 50 px tiles draws 4 columns covering 200
     * px. MIDP treats anchor 0 as TOP | LEFT.
     */
    public static void tileBackground(Graphics g, 
                                      Image    image) {
        int width = Game.getScreenWidth();
        int height = Game.getScreenHeight();
        int iW = (width / image.getWidth()) + 1;
        int iH = (height / image.getHeight()) + 1;
        int curWidth = 0;
        int curHeight = 0;

        for(int j = 0; j < iH; j ++) {
            for(int i = 0; i < iW; i++) {
                g.drawImage(image, curWidth, curHeight, 0);
                curWidth += image.getWidth();
            }
            curWidth = 0;
            curHeight += image.getHeight();
        }
    }

    public static int curveOffset(int x, 
                                  int target) {
        // curveHeight is 4 in fixed point and defaultHeight is 3/4; the sign of target picks which
        // of the two the subtracted term comes off.
        int curveHeight = FixedMath.multiply(FixedMath.fromInt(1), 
            FixedMath.fromInt(4));
        int defaultHeight = FixedMath.divide(FixedMath.fromInt(3), 
            curveHeight);
        int absInitialPos = FixedMath.abs(x);
        int absTarget = target;
        
        int height = 0;
        // For target >= 0 the height is curveHeight minus curveHeight divided by (target -
        // |x|)(target + |x|); the negative branch starts from defaultHeight and divides by (target
        // + |x|)(|x| - target). target is used as given, not made absolute.
        if(absTarget >= 0) {
            int distFromInitialPos = FixedMath.divide(curveHeight, 
                    FixedMath.multiply(
                        (absTarget - absInitialPos), 
                        (absTarget + absInitialPos)
                    )
                );
            int maxHeight = curveHeight;
            height = maxHeight - distFromInitialPos;
        }
        else {
            int distFromInitialPos = FixedMath.divide(curveHeight, 
                FixedMath.multiply(
                    (absTarget + absInitialPos), 
                    (absInitialPos - absTarget)
                )
            );
            height = defaultHeight - distFromInitialPos;
        }
        // The result takes the sign of x, so the curve is mirrored for negative x.
        if(x >= 0)
            return height;
        else
            return -height;
    }
    
    
    /**
     * Inclusive on both ends when min <= max, as min + nextInt(max - min + 1), so randomBetween(0,
     * 3) yields 0 to 3. If max + 1 equals min the bound is 0 and nextInt throws
     * IllegalArgumentException.
     */
    public static int randomBetween(int min, 
                                    int max) {
       return Math.min(min, max + 1) 
            + random.nextInt(Math.abs(max + 1 - min));
    }

    /**
     * Shifts the phase by 90 degrees, so cos(0) returns sin(90) = 4096.
     */
    public static int cos(int angle) {
        return sin(angle + 90);
    }

    public static int sin(int angle) {
        // Java's remainder keeps the dividend's sign, so negative angles land in -359..-1 and are
        // lifted by 360; e.g. -30 becomes 330 and returns -sineTable[30].
        angle = angle - ((angle / 360) * 360);
        if(angle < 0)
            angle += 360;

        // The table covers only 0..90 degrees, so other quadrants reflect the index about 180 or
        // 360 and negate below the axis; e.g. 150 reads index 30, and 270 gives -sineTable[90] =
        // -4096.
        if(angle < 90) 
            return sineTable[angle];
        else if(angle < 180) 
            return sineTable[180 - angle];
        else if(angle < 270) 
            return -sineTable[angle - 180];
        else if(angle < 360) 
            return -sineTable[360 - angle];

        return 0;
    }

    /**
     * Maps n linearly from [index, range] onto [start, end] in 16.16 fixed point; e.g. start 0,
     * end 100, index 0, range 10, n 5 gives ((100 << 16) / 10 * 5) >> 16 = 50. range equal to
     * index divides by zero. end - start must stay within ±32767 for the shift by 16 to fit an
     * int, and the multiply by n - index must fit as well. n outside the interval extrapolates.
     */
    public static int interpolate(int start,
                                  int end,
                                  int index,
                                  int range,
                                  int n) {
        int fn = start + 
            (((((end - start) << 16) / (range - index)) * (n - index)) >> 16);
        return fn;
    }

    /**
     * Same arguments and result as interpolate.
     */
    public static int lerp(int start, int end, int index, int range, int n) {
        return interpolate(start, end, index, range, n);
    }

    /**
     * Same result as sin.
     */
    public static int sine(int angle) {
        return sin(angle);
    }

    /**
     * Reads the easing table backwards. At n = index, step is the last entry (4096), so the result
     * is end - dest = start. At n = range, step is 0 and the result is end. Because the table
     * rises slowly near its start, the value changes fastest at the beginning and slows near end.
     */
    public static int easeOut(int start,
                              int end,
                              int index,
                              int range,
                              int n) {
        int dest = end - start;
        // n must stay within index..range; otherwise step leaves the table and the lookup throws
        // ArrayIndexOutOfBoundsException.
        int step = interpolate(easeTable.length - 1, 0, index, range, n);
        return end - ((dest * easeTable[step]) >> 12);
    }

    public static int easeIn(int start,
                             int end,
                             int index,
                             int range,
                             int n) {
        // The table entry weights dest with 4096 standing for the whole distance, and >> 12
        // divides that back out; since the table rises slowly at first, motion starts slow. As in
        // easeOut, n must stay within index..range.
        int dest = end - start;
        int step = interpolate(0, easeTable.length - 1, index, range, n);
        return start + ((dest * easeTable[step]) >> 12);
    }

    public static int easeInOut(int start,
                                int end,
                                int index,
                                int range,
                                int n) {
        int dest = end - start;
        int last = easeTable.length - 1;
        // Unlike in easeIn and easeOut, step is clamped here, so n outside index..range pins the
        // result at start or end.
        int step = interpolate(0, last, index, range, n);
        if(step < 0)
            step = 0;
        if(step > last)
            step = last;
        // Each half reads the table at double speed and halves the entry, so weight grows from 0
        // to about 2048 over the first half. The second half mirrors this as 4096 minus the same
        // curve read from the far end, reaching 4096 when step is last.
        int weight;
        // ease in over the first half of the curve, ease out over the second
        if(step < last / 2)
            weight = easeTable[step * 2] / 2;
        else
            weight = 4096 - (easeTable[(last - step) * 2] / 2);
        return start + ((dest * weight) >> 12);
    }

    // angle of the vector (x, y) in fixed point radians, -pi..pi
    public static int atan2(int y, int x) {
        // The zero vector has no direction and returns 0.
        if(x == 0 && y == 0)
            return 0;
        int ax = Math.abs(x);
        int ay = Math.abs(y);
        int quarter = FixedMath.pi / 4;
        int z;
        // z is the smaller magnitude over the larger, scaled by 4096, so it stays within 0..4096
        // and the polynomial only has to cover the first octant. long keeps the shift by 12 from
        // overflowing, and 1118 below is 0.273 scaled by 4096.
        if(ax >= ay)
            z = (int) (((long) ay << 12) / ax);
        else
            z = (int) (((long) ax << 12) / ay);
        // atan(z) ~ pi/4 z + 0.273 z (1 - z) for 0 <= z <= 1
        int angle = ((quarter * z) >> 12) + ((1118 * ((z * (4096 - z)) >> 12)) >> 12);
        // Folds the octant result out to the full circle: steep vectors use pi/2 - angle, negative
        // x mirrors to pi - angle, and negative y negates. E.g. x = -1, y = 0 gives z = 0, angle
        // 0, then pi.
        if(ax < ay)
            angle = (FixedMath.pi / 2) - angle;
        if(x < 0)
            angle = FixedMath.pi - angle;
        if(y < 0)
            angle = -angle;
        return angle;
    }

    public static Point setRange(int x, int y) {
        return new Point(x, y);
    }

    /**
     * Expects 0xRRGGBB; each XOR clears the bytes already taken, e.g. 0x336699 gives {0x33, 0x66,
     * 0x99}. Bits above the red byte stay in the red entry because >> keeps them.
     */
    private static int[] splitColor(int color) {
        int[] results = new int[3];

        results[0] = color >> 16;
        results[1] = (color ^ (results[0] << 16)) >> 8;
        results[2] = (color ^ (results[0] << 16)) ^ (results[1] << 8);

        return results;
    }

    /**
     * Shifts bind tighter than ^, so this is (r << 16) ^ (g << 8) ^ b, which equals an OR only
     * while each part is 0..255.
     */
    public static int joinColor(int[] color) {
        return color[0] << 16 ^ color[1] << 8 ^ color[2];
    }

    /**
     * Returns numSteps colors starting at colorA. i stops at numSteps - 1, so the last entry is
     * one step short of colorB; e.g. blue 0 to 255 in 4 steps gives 0, 63, 127, 191. numSteps 0
     * gives an empty array.
     */
    public static int[] fadeColors(int colorA, int colorB, int numSteps) {
        int[] colorAWeights = splitColor(colorA);
        int[] colorBWeights = splitColor(colorB);

        int[] results = new int[numSteps];
        for(int i = 0; i < numSteps; i++) {
            results[i] = joinColor(blendColor(
                colorAWeights, colorBWeights, numSteps, i));
        }

        return results;
    }

    /**
     * For each channel, the per-step change dest / range is kept with 8 fractional bits so small
     * differences survive until the multiply by index. range 0 throws ArithmeticException, and
     * because >> is arithmetic, negative changes round down.
     */
    public static int[] blendColor(int[] p0,
                                   int[] p1,
                                   int   range,
                                   int   index) {

        int[] result = new int[3];
        int dest = 0;
        int step = 0;
        for(int i = 0; i < 3; i++) {
            dest = p1[i] - p0[i];
            step = ((dest << 8) / range);
            result[i] = p0[i] + ((step * index) >> 8);
        }
        return result;
    }

    /**
     * Stacks the lines centred on the middle of the screen width and on y = 80; e.g. 3 lines with
     * lineHeight 10 start at 80 - 15 = 65. No backing box is drawn.
     */
    public static void drawLines(Graphics    g, 
                                 Engine      font, 
                                 ByteBuffer[] lines) {
        int width = Game.getScreenWidth();
        
        int height = lines.length;
        int startHeight = 80 - ((height * font.lineHeight) / 2);
        
        for(int i = 0; i < lines.length; i++) {
            drawLine(g, font, lines[i], width / 2, startHeight, false);
            startHeight += font.lineHeight;
        }
    }

    /**
     * x is the horizontal centre of the text, and y is passed straight to drawString. With clear
     * set, a white box 2 px larger than the text is drawn, then a black box 1 px larger on top,
     * leaving a 1 px white frame around a black background.
     */
    public static void drawLine(Graphics  g, 
                                Engine    engine, 
                                ByteBuffer line, 
                                int       x, 
                                int       y, 
                                boolean   clear) {
        int width = engine.stringWidth(line);
        int height = engine.stringHeight(line);

        if(clear) {
            g.setColor(0xFFFFFF);
            g.fillRect(x - (width / 2) - 2, y - 2,
                width + 4, 
                height + 4);

            g.setColor(0);
            g.fillRect(x - (width / 2) - 1, y - 1,
                width + 2, height + 2);
        }

        engine.drawString(g, x - (width / 2), y, line);
    }

    /**
     * Draws black system-font text with its bottom-left corner at leftPoint, which the constructor
     * must already have set.
     */
    public static void drawLeftText(Graphics g, 
                                    String   text,
                                    boolean  clear) {
        Font font = SaveData.systemFont;
        g.setFont(font);

        int width = font.stringWidth(text);
        int height = font.getHeight();

        g.setColor(0);
        g.drawString(text, leftPoint.x, leftPoint.y, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Like drawLeftText, but right-aligned on rightPoint.
     */
    public static void drawRightText(Graphics g, 
                                     String   text, 
                                     boolean  clear) {
        Font font = SaveData.systemFont;
        g.setFont(font);
        
        int width = font.stringWidth(text);
        int height = font.getHeight();

        g.setColor(0);
        g.drawString(text, rightPoint.x, rightPoint.y, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Cuts at every space byte, and pos is set to the space's own index, so each piece after the
     * first begins with its space; e.g. "AB CD" gives "AB" and " CD". A leading space yields an
     * empty first piece, which is dropped, while two spaces in a row yield a kept one-byte " "
     * piece.
     */
    public static ByteBuffer[] splitWords(ByteBuffer buffer, char splitChar) {
        
        Vector lines = new Vector();

        int pos = 0;
        byte[] array = buffer.array();

        for(int i = 0; i < array.length; i++) {
            if (array[i] == ' ') {
                ByteBuffer str = buffer.slice(pos, i);
                lines.addElement(str);
                pos = i;
            }
        }

        // The text after the last space is never closed off by the loop, so it is added here.
        lines.addElement(buffer.slice(pos, array.length));

        Vector result = new Vector();
        for(int i=0; i < lines.size(); i++) {
            ByteBuffer str = (ByteBuffer) lines.elementAt(i);
            // the trimmed copy is not used; words keep their leading space
            trim(str);

            if(str.length() > 0) {
                result.addElement(str);
            }
        }

        ByteBuffer[] stringArray = new ByteBuffer[result.size()];

        for(int i=0; i < result.size(); i++) {
            stringArray[i] = (ByteBuffer) result.elementAt(i);
        }

        return stringArray;
    }

    /**
     * Removes at most one space from each end; e.g. " AB " becomes "AB " and then "AB", and a lone
     * " " becomes empty. An empty buffer is returned as it is.
     */
    public static ByteBuffer trim(ByteBuffer buffer) {
        if(buffer.length() == 0)
            return buffer;

        byte[] array = buffer.array();
        ByteBuffer trimmed = new ByteBuffer(array);
        if(array[0] == ' ')
            trimmed = buffer.slice(1, buffer.length());

        // The trailing check reads the original buffer's array, while the second slice works on
        // the already shortened buffer.
        array = buffer.array();
        if(array.length > 1 && array[array.length - 1] == ' ')
            trimmed = trimmed.slice(0, trimmed.length() - 1);
            
        return trimmed;
    }

    /**
     * Draws text in the bottom-right corner inside the same white-framed black box that drawLine
     * uses. The white box ends 4 px from the right edge and 2 px from the bottom, and the text is
     * inset 2 px inside it.
     */
    public static void drawCorner(Graphics g, ByteBuffer text) {
        Engine font = SaveData.font;

        int height = font.stringHeight(text);
        int width = font.stringWidth(text);
        int left = screenWidth - width - 8;

        g.setColor(0xFFFFFF);
        g.fillRect(left, screenHeight - height - 6, width + 4, height + 4);
        g.setColor(0);
        g.fillRect(left + 1, screenHeight - height - 5, width + 2, height + 2);
        font.drawString(g, left + 2, screenHeight - height - 4, text);
    }

    /**
     * Greedy word wrap: words join the current line while their summed widths from the Engine stay
     * below width, and a word that reaches it starts the next line. lines is the page height, used
     * only for page breaks. E.g. width 100 and words 40, 40 and 30 wide give one line with the
     * first two, then a new line holding the third at width 30.
     */
    public static ByteBuffer[] wrapText(Engine buffer, ByteBuffer text, int width, int lines) {
        ByteBuffer[] strings = splitWords(text, ' ');
        int curWidth = 0;
        ByteBuffer curString = new ByteBuffer("");
        Vector wrappedStrings = new Vector();

        for(int i = 0; i< strings.length; i++) {
            byte[] array = strings[i].array();

            // A word that begins with '|', either directly or after its carried space, forces a
            // line break, and the marker word itself is dropped.
            boolean newLine = false;
            if(array.length > 0 && 
                    array[0] == '|')
                newLine = true;
            else if(array.length > 1 && 
                    array[1] == '|')
                newLine = true;

            if(newLine) {
                wrappedStrings.addElement(curString);
                curWidth = 0;
                curString = new ByteBuffer("");
            }
            else if(array.length == 2 && 
                    array[1] == (byte)0xB6) {
                    
                wrappedStrings.addElement(curString);
                curWidth = 0;
                curString = new ByteBuffer("");

                // fill the rest of the current page with empty lines
                int numLines = wrappedStrings.size() / lines;
                int numEmptyLines = lines - 
                    (wrappedStrings.size() - (numLines * lines));

                if(numEmptyLines != lines) {
                    for(int j = 0; j < numEmptyLines; j++) {
                        wrappedStrings.addElement(curString);
                        curString = new ByteBuffer("");
                    }
                }
            }
            else {
                curWidth += buffer.stringWidth(strings[i]);
                if(curWidth >= width) {
                    curWidth = buffer.stringWidth(strings[i]);
                    wrappedStrings.addElement(curString);
                    // The word that overflowed starts the new line, and curWidth restarts at that
                    // word's width alone.
                    curString = strings[i];
                }
                else
                    curString.append(strings[i]);
            }
        }
        // The last line is added even when it is empty.
        wrappedStrings.addElement(curString);

        ByteBuffer[] arr = new ByteBuffer[wrappedStrings.size()];
        for(int i=0; i < wrappedStrings.size(); i++) {
            ByteBuffer j = (ByteBuffer) wrappedStrings.elementAt(i);
            // trim drops the leading space that each line inherits from its first word.
            arr[i] = trim(j);
        }
        return arr;
    }
}
