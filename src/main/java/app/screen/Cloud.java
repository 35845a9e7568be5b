/*
 * Plain holder of image, position and wrap data; the constructor sets nothing.
 */
package app.screen;

import javax.microedition.lcdui.Image;

final class Cloud {

    public Image image;
    public int x;
    public int y;
    public int offset;
    public int wrap;
    public boolean flag;

    Cloud(GameScene scene, Placeholder tag) {
    }
}
