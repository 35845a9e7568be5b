/*
 * update turns elapsed time into frame steps. draw shows the current cell by shifting the whole
 * image under a clip one cell in size, then resets the clip to the full screen.
 */
package CGX.ui;

import app.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Animates and draws frames taken from an image laid out as a grid of equal-sized frames. */
public final class TileAnimation {

    public int frameWidth;
    public int frameHeight;
    public int columns;
    private int rows;
    public int speed = 200;
    private int frame;
    private int frameCount;
    private int tick = 0;
    private Image image;
    private static int screenHeight = Game.getScreenHeight();
    private static int screenWidth = Game.getScreenWidth();

    public TileAnimation(Image     strip, 
                         int       columns, 
                         int       rows) {
        // Integer division, so leftover pixels on the right or bottom edge are never shown.
        this.frameWidth = strip.getWidth() / columns;
        this.frameHeight = strip.getHeight() / rows;
        this.columns = columns;
        this.rows = rows;
        this.frameCount = this.columns * this.rows;
        this.image = strip;
    }

    public final void update(int dt) {
        this.tick += dt;
        // speed is the time per frame; e.g. speed 200 and tick 450 advance 2 frames and keep 50. A
        // tick exactly equal to speed waits for the next update.
        if(this.tick > this.speed) {
            int frameSkip = this.tick / this.speed;
            this.tick -= (frameSkip * this.speed);
            this.frame = (this.frame + frameSkip) % this.frameCount;
            if(this.frame > this.frameCount - 1)
                this.frame = 0;
        }
    }

    public final void draw(Graphics g, 
                           int      x, 
                           int      y) {
        drawFrame(g, this.frame, x, y);
    }

    public final void drawFrame(Graphics g, 
                                int      frame, 
                                int      x, 
                                int      y) {
        // Frames run left to right, then downward; e.g. frame 5 with 3 columns is row 1, column 2,
        // and the image is offset by that cell's pixels.
        int frameY = (frame / this.columns);
        int frameX = frame - (frameY * this.columns);
        int pixelY = frameY * this.frameHeight;
        int pixelX = frameX * this.frameWidth;

        g.clipRect(x, y, this.frameWidth, this.frameHeight);
        g.drawImage(this.image, x - pixelX, y - pixelY, 
            Graphics.TOP | Graphics.LEFT);
        
        // clipRect intersects with any existing clip, and this line resets the clip to the whole
        // screen, discarding any clip the caller had set.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
