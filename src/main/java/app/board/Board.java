/*
 * Keeps a set of cells as fixed-point positions that can be turned as one rigid shape and drawn as
 * a wireframe. setPosition stores each cell's distance and angle from a target point. setAngle
 * then puts every cell on its own circle at the shared rotation plus that stored angle.
 * setPosition must therefore run before setAngle. draw maps positions to the screen through the
 * shared camera and the region's own position.
 */
package app.board;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

public final class Board extends Region {
    private int cellSize = 36;
    public int cellHeight = 30;
    
    public Cell[] cells;
    public int tilt;
    public int angle;
    
    Point[] basePoints;
    Point target;
    public app.graphics.Animation animation;

    public Board(int depth, int flags) {
    }

    // creates a cell at the given grid coordinates, in fixed-point units
    Cell makeCell(int gridX, int gridY) {
        Cell cell = new Cell(this);
        Point offset = new Point();
        
        int fpSize = FixedMath.fromInt(this.cellSize);
        int fpHeight = FixedMath.fromInt(this.cellHeight);
        
        offset.x = FixedMath.multiply(fpSize, gridX);
        offset.y = FixedMath.multiply(fpHeight, gridY);
        
        cell.position = offset;
        return cell;
    }

    public final void refresh() {
        // The loop runs over basePoints, so cells needs at least as many entries; each cell gets a
        // new Point, so later in-place edits by setAngle leave basePoints unchanged.
        for(int i = 0; i < this.basePoints.length; i++) {
            this.cells[i].position = new Point(this.basePoints[i].x, this.basePoints[i].y);
        }
    }
    
    // stores each cell's distance and angle relative to the target
    public final void setPosition(Point p) {
        this.target = p;
        for(int i = 0; i < this.cells.length; i++) {
            Cell c = this.cells[i];
            // The target is in whole units and is converted to fixed point before it is subtracted
            // from the fixed-point cell position.
            int dx = FixedMath.subtract(this.cells[i].position.x, FixedMath.fromInt(this.target.x));
            int dy = FixedMath.subtract(this.cells[i].position.y, FixedMath.fromInt(this.target.y));
            c.radius = FixedMath.sqrt(FixedMath.add(FixedMath.multiply(dx, dx), FixedMath.multiply(dy, dy)));
            // This is the factor 180/pi, applied to the atan2 result so that phase uses the same
            // units that setAngle adds to angle.
            int degrees = FixedMath.divide(FixedMath.fromInt(180), FixedMath.pi);
            c.phase = FixedMath.multiply(GameUtils.atan2(dy, dx), degrees);
        }
    }
    
    // places each cell on its circle at the given rotation
    public final void setAngle(int newAngle) {
        this.angle = newAngle;
        for(int i = 0; i < this.cells.length; i++) {
            Cell c = this.cells[i];
            int deg = FixedMath.add(this.angle, c.phase);
            c.position.x = FixedMath.multiply(GameUtils.cos(FixedMath.toScreen(deg)), c.radius);
            c.position.y = FixedMath.multiply(GameUtils.sin(FixedMath.toScreen(deg)), c.radius);
        }
    }

    public final void draw(Graphics g) {
        Point cam = Strings.camera;
        // Animation frames are drawn at cells 0 and 4 before any lines, so every line is painted
        // over them.
        this.animation.draw(g, (FixedMath.toInt(this.cells[0].position.x) - cam.x) + this.position.x, (FixedMath.toInt(this.cells[0].position.y) - cam.y) + this.position.y);
        this.animation.draw(g, (FixedMath.toInt(this.cells[4].position.x) - cam.x) + this.position.x, (FixedMath.toInt(this.cells[4].position.y) - cam.y) + this.position.y);

        // Each link is drawn first with a one-pixel offset in one colour and then unshifted in a
        // second colour, which leaves an offset edge beside the line; the indices used here need
        // cells to hold at least eight entries.
        this.drawLink(g, 3355443, 0, 1, 0, 1);
        this.drawLink(g, 3355443, 1, 2, 0, 1);
        this.drawLink(g, 3355443, 2, 3, 0, 1);
        this.drawLink(g, 3355443, 3, 0, 0, 1);
        this.drawLink(g, 3355443, 3, 1, 0, 1);
        this.drawLink(g, 3355443, 4, 2, 1, 0);

        this.drawLink(g, 6710886, 0, 1, 0, 0);
        this.drawLink(g, 6710886, 1, 2, 0, 0);
        this.drawLink(g, 6710886, 2, 3, 0, 0);
        this.drawLink(g, 6710886, 3, 0, 0, 0);
        this.drawLink(g, 6710886, 3, 1, 0, 0);
        this.drawLink(g, 6710886, 4, 2, 0, 0);

        this.drawLink(g, 18611, 2, 5, 0, 0);
        this.drawLink(g, 18611, 1, 6, 0, 0);

        // Here the same 6-7 link is drawn unshifted first, then one pixel lower, so the lower copy
        // ends up on top.
        this.drawLink(g, 14745600, 6, 7, 0, 0);
        this.drawLink(g, 8847360, 6, 7, 0, 1);
    }

    private void drawLink(Graphics g, int color, int cell1, int cell2, int xOff, int yOff) {
        Point cam = Strings.camera;
        // Offsets are added in screen pixels after the fixed-point conversion, then shifted by the
        // camera and the board's region position.
        int x1 = (FixedMath.toScreen(this.cells[cell1].position.x) + xOff - cam.x) + this.position.x;
        int y1 = (FixedMath.toScreen(this.cells[cell1].position.y) + yOff - cam.y) + this.position.y;
        int x2 = (FixedMath.toScreen(this.cells[cell2].position.x) + xOff - cam.x) + this.position.x;
        int y2 = (FixedMath.toScreen(this.cells[cell2].position.y) + yOff - cam.y) + this.position.y;
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }
}
