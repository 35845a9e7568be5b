/*
 * Shows three splash frames, each for just over a second. The first two frames show an image on
 * white, and the third shows an image on the shared gradient. After the third frame, the screen
 * reports event 1001 so its owner can unload the images and move on.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.Game;

public final class SplashScreen extends BaseScreen {

    public final void update() {
    }


    private int timer;

    private int frame;

    public final long[] images = new long[] {6091284115001L, 6157931850222L};

    public SplashScreen() {
        Game.resources.load(this.images);
        timer = 0;
        frame = 0;
    }

    public final void update(int elapsed) {
        timer += elapsed;

        // The timer is reset rather than reduced, so leftover time is dropped and a frame can
        // advance at most once per update.
        if (timer > 1000) {
            ++frame;
            timer = 0;
        }

        // The frame count passes 2 only about a second after the third frame appears.
        if (frame > 2) {
            command(1001, null);
        }
    }

    public final void paint(Graphics g) {
        // White is set once before the branch; frame 2 covers the screen with the gradient
        // instead.
        g.setColor(16777215);
        int width = Game.getScreenWidth();
        int height = Game.getScreenHeight();
        long imageId = 0L;

        if (frame == 0) {
            g.fillRect(0, 0, width, height);
            imageId = 6091284115001L;
        } else if (frame == 1) {
            g.fillRect(0, 0, width, height);
            imageId = 6157931850222L;
        } else if (frame == 2) {
            drawBackground(g);
            imageId = 2227252230414L;
        }

        final Image image = Game.resources.loadImage(imageId);
        // Centers the image: a 100-pixel-wide image on a 240-pixel screen gets x = 120 - 50 = 70.
        final int x = width / 2 - image.getWidth() / 2;
        final int y = height / 2 - image.getHeight() / 2;
        g.drawImage(image, x, y, 0);
    }
}
