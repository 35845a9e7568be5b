package CGX.ui;

final class Glyph {
    public char character;
    public int advance;

    private Glyph(TextScroller scroller) {}

    Glyph(TextScroller scroller, ScrollerAccess access) {
        this(scroller);
    }
}
