/*
 * Holds one ruler tile's frame index and world y position.
 */
package CGX.scene;

final class Slot {
    byte type;
    int y;

    private Slot(final Ruler ruler) {
        this.type = 0;
        this.y = 0;
    }

    Slot(final Ruler ruler, final Token token) {
        this(ruler);
    }
}
