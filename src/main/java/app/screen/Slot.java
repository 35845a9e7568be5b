package app.screen;

import javax.microedition.lcdui.Image;

final class Slot {

    public Image image;
    public int x;
    public int y;
    public int offset;
    public int wrap;
    public boolean flag;

    Slot(GameScene scene, Placeholder tag) {
    }
}
