/*
 * Draws a parallax background. Cloud, sun and hill are each offset by the camera x divided by
 * their own factor: 3 for the hill, 14 for the cloud and 20 for the sun, so the cloud and sun move
 * slower than the hill. scroll moves a layer's anchor right by about one screen plus a random 100
 * to 200 pixels once the layer drifts past the left edge. paint draws the layers back to front.
 */
package game.layers;

import CGX.ui.Strings;
import CGX.ui.GameUtils;
import CGX.ui.TileAnimation;
import app.Game;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 배경: 하늘·언덕·구름·태양을 카메라 위치에 따라 시차 스크롤하며 그리고,
 * 화면 왼쪽 밖으로 나간 요소는 오른쪽으로 다시 보낸다.
 */
public final class Backdrop {
    private static int screenWidth = Game.getScreenWidth();
    private static int screenHeight;
    /**
     * Also assigns screenHeight as a side effect, so the horizon sits at the bottom of the screen.
     */
    private static int horizonY = Backdrop.screenHeight = Game.getScreenHeight();
    private Image sky;
    private Image hill;
    private Image cloudImage;
    private Image sunImage;
    private static TileAnimation sunTiles;
    private int hillX;
    private int cloudX;
    private int sunX;
    
    public Backdrop() {
        ResourceManager res = Game.resources;
        sky = res.loadImage(5319862251622L);
        hill = res.loadImage(5449355249361L);
        cloudImage = res.loadImage(5512125497426L);
        sunImage = res.loadImage(2935666740658L);
        sunTiles = new TileAnimation(res.loadImage(5575081345003L), 3, 1);
        sunTiles.speed = 200;
        reset();
    }
    
    public final void reset() {
        hillX = 100;
        cloudX = 100;
        sunX = 200;
    }
    
    public final void scroll() {
        int x;
        // The hill uses a fixed -100 threshold and a 100-pixel step instead of its image width.
        if ((x = hillX - Strings.camera.x / 3) < -100) {
            hillX += screenWidth + 100 + GameUtils.randomBetween(100, 200);
        }
        // Example with a 60-pixel cloud on a 240-pixel screen: at cloudX 100, the cloud wraps once
        // camera.x reaches 2254, because 100 - 161 = -61 < -60. cloudX then becomes 400 plus the
        // random gap.
        if ((x = cloudX - Strings.camera.x / 14) < -cloudImage.getWidth()) {
            cloudX += screenWidth + cloudImage.getWidth() + GameUtils.randomBetween(100, 200);
        }
        if ((x = sunX - Strings.camera.x / 20) < -sunImage.getWidth()) {
            sunX += screenWidth + sunImage.getWidth() + GameUtils.randomBetween(100, 200);
        }
    }

    public final void paint(Graphics g) {
        // 하늘 이미지 아래를 갈색으로 채운다
        g.setColor(0x8A592C);
        g.fillRect(0, sky.getHeight(), screenWidth, screenHeight - sky.getHeight());
        g.drawImage(sky, 0, 0, 0);
        g.drawImage(cloudImage, cloudX - cloudImage.getWidth() / 2 - Strings.camera.x / 14, 100, 0);
        g.drawImage(sunImage, sunX - sunImage.getWidth() / 2 - Strings.camera.x / 20, 40, 0);
        // The animated sun tiles stay at a fixed screen spot with no parallax.
        sunTiles.draw(g, 23, 188);
        // 언덕이 태양을 가린다
        g.drawImage(hill, hillX - hill.getWidth() / 2 - Strings.camera.x / 3, horizonY - hill.getHeight(), 0);
    }
}
