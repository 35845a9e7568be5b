/*
 * Holds one character with its x position; the constructor arguments are not kept.
 */
package CGX.ui;

final class Glyph {
    public char ch;
    public int x;

    private Glyph(TextScroller scroller) {}

    Glyph(TextScroller scroller, Marker access) {
        this(scroller);
    }
}
