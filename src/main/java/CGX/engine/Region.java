/*
 * Holds a position and a target point for subclasses, with the screen size read once when the
 * class loads.
 */
package CGX.engine;

import CGX.ui.Point;

import app.Game;

public abstract class Region {
    public Point position = new Point();
    public Point to = new Point();
    public static final int screenWidth = Game.getScreenWidth();
    public static final int screenHeight = Game.getScreenHeight();

}
