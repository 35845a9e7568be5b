/*
 * Draws a vertically scrolling scale: two staggered columns of tiles recycled as the camera moves,
 * a ring of six marker icons recycled above the view, and a parallax background image. reset must
 * follow load, and update keeps both columns and the markers ahead of the camera.
 */
package CGX.scene;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import CGX.ui.TileAnimation;

import app.math.FixedMath;
import app.resource.ResourceManager;
import app.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ruler extends Region {
    public TileAnimation tiles;
    private TileAnimation markers;
    private Image image;
    private static int speed;
    private int slotCount;
    /**
     * Each column is ordered top to bottom, one tile spacing apart.
     */
    private Vector topSlots;
    private Vector bottomSlots;
    private Point[] points;
    /**
     * Index in points of the topmost marker.
     */
    private int index;

    static {
        Ruler.speed = FixedMath.parse("1.5");
    }

    public final void load() {
        final ResourceManager resources = Game.resources;
        this.image = resources.loadImage(3513449559977L);
        this.image.getHeight();
        this.tiles = new TileAnimation(resources.loadImage(3451689873002L), 3, 1);
        // Tiles overlap by 9 pixels, so the spacing is frameHeight - 9; e.g. screenHeight 320 and
        // frameHeight 41 give 320/32 + 5 = 15 slots per column.
        this.slotCount = Region.screenHeight / (this.tiles.frameHeight - 9) + 5;
        this.markers = new TileAnimation(resources.loadImage(3968092643764L), 4, 1);
    }

    public final void reset() {
        final int n = this.tiles.frameHeight - 9;
        int y = Strings.camera.y - n;
        this.topSlots = new Vector(this.slotCount);
        for (int i = 0; i < this.slotCount; ++i) {
            final Slot slot = new Slot(this, null);
            slot.type = (byte)GameUtils.randomBetween(0, 2);
            slot.y = y;
            this.topSlots.addElement(slot);
            y += n;
        }
        // the second column is offset by half a tile
        int y2 = Strings.camera.y - n / 2;
        this.bottomSlots = new Vector(this.slotCount + 1);
        for (int j = 0; j < this.slotCount; ++j) {
            final Slot slot2 = new Slot(this, null);
            slot2.type = (byte)GameUtils.randomBetween(0, 2);
            slot2.y = y2;
            this.bottomSlots.addElement(slot2);
            y2 += n;
        }
        this.points = new Point[6];
        this.index = 0;
        // Markers start one screen above the origin and step down by 160 to 260 pixels each, so
        // points[0] is the topmost and index 0 matches it.
        int y3 = -Region.screenHeight;
        for (int k = 0; k < this.points.length; ++k) {
            final int randomBetween = GameUtils.randomBetween(0, this.markers.columns - 1);
            this.points[k] = new Point(randomBetween, y3);
            y3 += GameUtils.randomBetween(160, 260);
        }
    }

    public final void update(final int n) {
        this.scroll(this.topSlots);
        this.scroll(this.bottomSlots);
        final Point point;
        // once the topmost marker comes into view, recycle the previous one above it
        if ((point = this.points[this.index]).y - Strings.camera.y > -Region.screenHeight) {
            // The marker before index in ring order is the bottommost one; it is moved 160 to 260
            // above the current top and becomes the new top.
            int index;
            if ((index = this.index - 1) < 0) {
                index = this.points.length - 1;
            }
            this.points[index].y = point.y - GameUtils.randomBetween(160, 260);
            this.index = index;
        }
    }

    // moves the slot that left the screen to the opposite end of the column
    private void scroll(final Vector vector) {
        // At most one slot moves per call: if the top slot has come within one spacing of the
        // view, the bottom slot is placed above it; otherwise, if the bottom slot is less than one
        // spacing past the lower edge, the top slot is placed below it.
        final int n = this.tiles.frameHeight - 9;
        final Slot slot = (Slot)vector.elementAt(0);
        final Slot slot2 = (Slot)vector.lastElement();
        if (slot.y - Strings.camera.y > -n) {
            slot2.y = slot.y - n;
            vector.removeElement(slot2);
            vector.insertElementAt(slot2, 0);
            return;
        }
        if (slot2.y - Strings.camera.y < Region.screenHeight + n) {
            slot.y = slot2.y + n;
            vector.removeElement(slot);
            vector.addElement(slot);
        }
    }

    public final void paint(final Graphics graphics) {
        // x of the top column, 13 pixels left of the background image's right edge; each following
        // column sits frameWidth - 9 further right.
        int n = this.image.getWidth() - 13;
        this.paintSlots(graphics, this.topSlots, n);
        this.paintSlots(graphics, this.bottomSlots, n += this.tiles.frameWidth - 9);
        final int n2 = n + (this.tiles.frameWidth - 9);
        final Graphics graphics2 = graphics;
        final Ruler ruler = this;
        for (int i = 0; i < ruler.points.length; ++i) {
            final Point point = ruler.points[i];
            ruler.markers.drawFrame(graphics2, point.x, n2, point.y - Strings.camera.y);
        }
        final Graphics graphics3 = graphics;
        final Ruler ruler2 = this;
        // background image tiled vertically, scrolled with parallax
        final int toInt;
        // The parallax offset is -camera.y times 1.5, wrapped to (offset % height) + height; e.g.
        // height 100 and camera.y 100 give -150 + 100 + 100 = 50, and copies are drawn at 50, -50
        // and -150.
        int i2 = (toInt = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(-Strings.camera.y), Ruler.speed))) - toInt / ruler2.image.getHeight() * ruler2.image.getHeight() + ruler2.image.getHeight();
        for (int j = 0; j < 3; ++j) {
            graphics3.drawImage(ruler2.image, 0, i2, 0);
            i2 -= ruler2.image.getHeight();
        }
    }

    private void paintSlots(final Graphics graphics, final Vector vector, final int n) {
        // Both columns keep slotCount entries, so the top column's size serves for either.
        for (int size = this.topSlots.size(), i = 0; i < size; ++i) {
            final Slot slot = (Slot)vector.elementAt(i);
            this.tiles.drawFrame(graphics, slot.type, n, slot.y - Strings.camera.y);
        }
    }
}
