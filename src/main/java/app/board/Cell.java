/*
 * Holds one board point: its fixed-point position plus the radius and phase that Board.setPosition
 * derives for rotation.
 */
package app.board;

import CGX.ui.Point;

public final class Cell {
    public Point position;
    public int radius;
    public int phase;

    public Cell(Board board) {
    }
}
