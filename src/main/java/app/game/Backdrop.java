/*
 * Draws a layered, scrolling backdrop behind the surfing scene and moves its layers in step with
 * the surfer. Each frame, update reads SurfingScene.instance.gameScreen, picks that Surfer's
 * tweenA or tweenB, and sets the layer positions farX, nearX and groundY and the horizontal
 * cloudX. These come from the tween's progress, the surfer's state and a running travel clock that
 * adds small sine bobs. Despite their names, farX and nearX are passed as the y of a layer. The
 * paint methods draw sky, ground tiles and repeated sprite strips offset by Strings.camera, so
 * update should run before painting.
 */
package app.game;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Strings;
import CGX.ui.TileAnimation;
import CGX.ui.Tween;
import app.resource.ResourceManager;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop {
    private static int screenWidth = app.Game.getScreenWidth();
    private static int screenHeight;
    /**
     * Assigning screenHeight inside this initializer makes it available to the fields declared
     * after it; for example, a height of 320 gives horizonY 240, rightX 310, midX 240 and bottomY
     * 300.
     */
    public static final int horizonY = (screenHeight = app.Game.getScreenHeight()) / 2 + 80;
    private static int rightX = screenHeight - 10;
    private static int midX = screenHeight / 2 + 80;
    private static int bottomY = screenHeight - 20;
    private static int centerY;
    /**
     * centerY is set inside this expression; with height 320, centerY is 160 and baseY is 220.
     */
    private static int baseY = (centerY = screenHeight / 2) + 60;
    private Image groundTile;
    private TileAnimation farSprite;
    private TileAnimation nearSprite;
    private TileAnimation cloudSprite;
    private TileAnimation treeSprite;
    private Image skyImage;
    /**
     * Number of ground tiles paintSky draws; fixed at 3 by the constructor.
     */
    private int tileCount;
    private int farRepeat;
    private int nearRepeat;
    private int groundY;
    private int farX;
    private int nearX;
    private int cloudX;
    /**
     * Milliseconds accumulated for the sine bobs; reset() does not clear it.
     */
    private int travel;
    /**
     * Line where the ground tiles start and the sky image ends; recomputed whenever groundY
     * changes.
     */
    private int skyBottom;

    public Backdrop() {
        ResourceManager resources = app.Game.resources;
        this.groundTile = resources.loadImage(5640267622801L);
        this.farSprite = new TileAnimation(resources.loadImage(5706859895733L), 4, 1);
        this.farSprite.speed = 200;
        this.nearSprite = new TileAnimation(resources.loadImage(5768395099775L), 4, 1);
        this.nearSprite.speed = 200;
        this.skyImage = resources.loadImage(6026470930997L);
        this.cloudSprite = new TileAnimation(resources.loadImage(5836696937362L), 4, 1);
        this.cloudSprite.speed = 200;
        this.treeSprite = new TileAnimation(resources.loadImage(5897384222169L), 4, 1);
        this.treeSprite.speed = 200;
        this.tileCount = 3;
        // Three frames beyond full screen coverage allow for the one-frame left shift and the
        // partial tiles at both edges in paintLayer; for example, width 240 with 64-pixel frames
        // gives 240/64+3 = 6 copies.
        this.farRepeat = screenWidth / this.farSprite.frameWidth + 3;
        this.nearRepeat = screenWidth / this.nearSprite.frameWidth + 3;
        // reset runs last because skyBottom needs groundTile to be loaded already.
        reset();
    }

    public final void reset() {
        this.groundY = baseY;
        this.farX = horizonY;
        this.nearX = bottomY;
        this.cloudX = 120;
        // Puts the ground tile's bottom edge 6 pixels below groundY; paintSky hangs the sky image
        // directly above this line.
        this.skyBottom = this.groundY + 6 - this.groundTile.getHeight();
    }

    public final void update(int delta) {
        Surfer screen;
        // Surfer state 1 is driven by tweenB and every other state by tweenA; only segment,
        // range.y and time are read from it.
        Tween tween = (screen = SurfingScene.instance.gameScreen).tweenA;
        if (screen.state == 1) {
            tween = screen.tweenB;
        }
        int mode = tween.segment;
        int rangeY = tween.range.y;
        int t;
        // Clamping t to range.y keeps the easing calls from running past their end value once the
        // segment's time overshoots.
        if ((t = tween.time) > rangeY) {
            t = rangeY;
        }
        // All four sprites keep animating whatever the surfer's state.
        this.farSprite.update(delta);
        this.nearSprite.update(delta);
        this.cloudSprite.update(delta);
        this.treeSprite.update(delta);
        if (screen.state == 0) {
            // Mode 0 holds every layer at its base; mode 1 eases farX from horizonY toward rightX
            // over the segment.
            if (mode == 0) {
                this.farX = horizonY;
                this.groundY = baseY;
                this.nearX = bottomY;
            } else if (mode == 1) {
                this.farX = GameUtils.easeIn(horizonY, rightX, 0, rangeY, t);
                this.nearX = bottomY;
                this.groundY = baseY;
            }
            this.skyBottom = this.groundY + 6 - this.groundTile.getHeight();
            // travel is mapped onto 0–360 over 3000, 3300 and 3450 ms for three sines of 3, 2 and
            // 2 pixels, so the layers do not bob in lockstep; for example, travel 750 reaches 90
            // on the 3000 ms wave, giving the full +3 offset.
            this.travel += delta;
            this.farX += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3000, this.travel)), FixedMath.fromInt(3)));
            this.groundY += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3300, this.travel)), FixedMath.fromInt(2)));
            this.nearX += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3450, this.travel)), FixedMath.fromInt(2)));
            return;
        }
        if (screen.state == 1) {
            if (mode == 0) {
                // In state 1, farX stays at rightX while nearX moves linearly from bottomY to midX
                // in mode 0 and eases back in mode 1.
                this.farX = rightX;
                this.groundY = baseY;
                this.nearX = GameUtils.lerp(bottomY, midX, 0, rangeY, t);
            } else if (mode == 1) {
                this.farX = rightX;
                this.nearX = GameUtils.easeIn(midX, bottomY, 0, rangeY, t);
                this.groundY = baseY;
            }
            this.skyBottom = this.groundY + 6 - this.groundTile.getHeight();
            this.travel += delta;
            this.farX += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3000, this.travel)), FixedMath.fromInt(3)));
            this.groundY += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3300, this.travel)), FixedMath.fromInt(2)));
            this.nearX += FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3450, this.travel)), FixedMath.fromInt(2)));
            return;
        }
        if (screen.state == 3) {
            // State 3 is timed by the surfer's stateTime rather than a tween: groundY slides from
            // baseY to centerY over 2000 ms, with no bobbing.
            int stateTime = screen.stateTime;
            this.farX = rightX;
            this.nearX = bottomY;
            this.groundY = GameUtils.lerp(baseY, centerY, 0, 2000, stateTime);
            return;
        }
        // Apart from states 0, 1, 3, 4 and 5, only state 6 changes anything here.
        if (screen.state != 5 && screen.state != 4) {
            if (screen.state == 6) {
                // In state 6 this method, not Surfer, accelerates the surfer: to.x grows by
                // 2·delta times acceleration, scaled by 100, and cloudX advances by the same
                // scaling of the new speed, so the clouds keep drifting.
                int hundred = FixedMath.fromInt(100);
                int twice = FixedMath.fromInt(delta << 1);
                ((Region) screen).to.x += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(twice, Surfer.acceleration), hundred));
                this.cloudX += FixedMath.toInt(FixedMath.scale(FixedMath.multiply(twice, ((Region) screen).to.x), hundred));
            }
            return;
        }
        // States 4 and 5 bob the layers around the fixed bases rightX, centerY and bottomY, while
        // cloudX follows the surfer's x with a 20-pixel sway.
        this.travel += delta;
        this.cloudX = ((Region) screen).position.x + FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3000, this.travel)), FixedMath.fromInt(20)));
        this.farX = rightX + FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3000, this.travel)), FixedMath.fromInt(3)));
        this.groundY = centerY + FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3300, this.travel)), FixedMath.fromInt(2)));
        this.nearX = bottomY + FixedMath.toInt(FixedMath.multiply(GameUtils.sine(GameUtils.lerp(0, 360, 0, 3450, this.travel)), FixedMath.fromInt(2)));
    }

    public final void paintSky(Graphics graphics) {
        int width = this.skyImage.getWidth();
        // The sky is tiled in screen space, ignoring the camera, and its bottom edge sits on
        // skyBottom.
        int y = this.skyBottom - this.skyImage.getHeight();
        for (int x = 0; x < screenWidth + width; x += width)
            graphics.drawImage(this.skyImage, x, y, 0);
        Image image = this.groundTile;
        int count = this.tileCount;
        int bottom = this.skyBottom;
        int tiles = count;
        Image tile = image;
        Graphics target = graphics;
        int tileWidth = tile.getWidth();
        // The ground tiles snap to the camera the same way paintLayer does, but only tileCount of
        // them are drawn.
        int tileIndex = -Strings.camera.x / tileWidth;
        int startX;
        startX = -Strings.camera.x - tileIndex * tileWidth;
        int x = startX - tileWidth;
        for (int i = 0; i < tiles; i++) {
            target.drawImage(tile, x, bottom, 0);
            x += tileWidth;
        }
        Graphics canvas = graphics;
        Backdrop backdrop = this;
        // The far sprite strip is drawn with groundY as its y.
        backdrop.paintLayer(canvas, backdrop.farSprite, backdrop.farRepeat, this.groundY);
    }

    public final void paintGround(Graphics graphics) {
        // Draws the near sprite strip with nearX as its y.
        paintLayer(graphics, this.nearSprite, this.nearRepeat, this.nearX);
    }

    public final void paintFar(Graphics graphics) {
        // Draws the same near sprite strip as paintGround, but at farX as its y.
        paintLayer(graphics, this.nearSprite, this.nearRepeat, this.farX);
    }

    public final void paintClouds(Graphics graphics) {
        int x = this.cloudX - Strings.camera.x - this.cloudSprite.frameWidth;
        this.cloudSprite.draw(graphics, x, this.groundY - 3);
        int count;
        int n;
        // Skip whole screen widths so only the visible trail is drawn.
        if ((n = (count = x - this.treeSprite.frameWidth) / screenWidth) > 1) count -= screenWidth * (n - 1);
        for (; count > -this.treeSprite.frameWidth; count -= this.treeSprite.frameWidth)
            this.treeSprite.draw(graphics, count, this.groundY - 3);
    }

    // Draws a horizontally repeating layer that scrolls with the camera.
    private static void paintLayer(Graphics graphics, TileAnimation sprite, int repeat, int y) {
        int frameWidth = sprite.frameWidth;
        // Truncating division snaps the start to a frame boundary relative to the camera; for
        // example, camera.x 40 with frameWidth 32 gives tileIndex -1 and x = -40+32 = -8, shifted
        // one frame left to -40 before the copies go right.
        int tileIndex = -Strings.camera.x / frameWidth;
        int x;
        x = -Strings.camera.x - tileIndex * frameWidth;
        x -= frameWidth;
        for (int i = 0; i < repeat; i++) {
            sprite.draw(graphics, x, y);
            x += frameWidth;
        }
    }
}
