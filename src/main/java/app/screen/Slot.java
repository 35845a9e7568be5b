package app.screen;

import javax.microedition.lcdui.Image;

final class Slot {

    public Image image;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public boolean visible;
}
