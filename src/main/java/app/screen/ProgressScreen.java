package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: the background with a bar that shows how much of the current set is loaded.
 */
public class ProgressScreen extends BaseScreen {

    public int progress;

    public void update(int elapsed) {
    }

    public void paint(Graphics g) {
        drawBackground(g);
        int width = screenWidth - 60;
        int y = screenHeight - 40;
        g.setColor(0);
        // A black frame one pixel wider than the bar on every side.
        g.fillRect(29, y - 1, width + 2, 10);
        g.setColor(0xFFFFFF);
        // On a 240 wide screen the bar is 180 wide; progress 50 fills 90 pixels.
        g.fillRect(30, y, width * progress / 100, 8);
    }
}
