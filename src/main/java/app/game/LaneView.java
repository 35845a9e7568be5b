/*
 * Shows two lane markers, marks one of them at random as the target, and grades the player's key
 * presses against it. update takes a pending key press from app.Game, reports a hit or miss to
 * SurfingScene.instance, records the pressed lane for a short highlight and picks a new target.
 * paint draws the markers, the target and that highlight relative to position and Strings.camera.
 * init must run first to load the sprites and create laneY and position, and reset sets the first
 * target.
 */
package app.game;

import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import CGX.ui.TileAnimation;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

public final class LaneView {
    /**
     * Both sprites are static, so every instance shares them and each init call replaces them.
     */
    private static TileAnimation playerSprite;
    private static TileAnimation laneSprite;
    public Point position;
    private int lane;
    /**
     * Despite its name, each entry is a horizontal offset added to position.x for one marker.
     */
    private int[] laneY;
    /**
     * The value -1, set by reset, means no lane is highlighted.
     */
    private int pendingLane;
    /**
     * Picks the highlight row in paint: 3 after a hit, 1 after a miss.
     */
    private int pendingTimer;
    private int elapsed;

    public final void init() {
        ResourceManager resources = app.Game.resources;
        playerSprite = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
        laneSprite = new TileAnimation(resources.loadImage(2418849483315L), 4, 4);
        this.laneY = new int[2];
        // For example, frameWidth 20 gives laneY {-24, 0}, placing marker 2 one frame plus a
        // 4-pixel gap left of marker 3.
        int startY = -(laneSprite.frameWidth + 4);
        for (int i = 0; i < this.laneY.length; i++) {
            this.laneY[i] = startY;
            startY += laneSprite.frameWidth + 4;
        }
        position = new Point();
    }

    public final void reset() {
        // lane holds the same number as its marker frame, 2 or 3.
        this.lane = GameUtils.randomBetween(2, 3);
        this.pendingLane = -1;
    }

    public final void update(int delta) {
        // elapsed counts milliseconds since the last graded press; paint shows the highlight while
        // it stays under 200.
        this.elapsed += delta;
        LaneView view = this;
        int key = app.Game.keyCode;
        // keyState 1 marks an unhandled press; clearing it here means each press is graded only
        // once, including presses of keys that are ignored.
        if (app.Game.keyState == 1) {
            app.Game.keyState = 0;
            // Key 4 matches lane 2 and key 8 matches lane 3.
            if (key == 4 && view.lane == 2) {
                SurfingScene.instance.hitTarget();
                view.pendingTimer = 3;
                view.elapsed = 0;
                view.pendingLane = 2;
                view.lane = GameUtils.randomBetween(2, 3);
                return;
            }
            if (key == 8 && view.lane == 3) {
                SurfingScene.instance.hitTarget();
                view.pendingTimer = 3;
                view.elapsed = 0;
                view.pendingLane = 3;
                view.lane = GameUtils.randomBetween(2, 3);
                return;
            }
            // Pressing either key while the other lane is the target counts as a miss, and the
            // pressed lane is still highlighted.
            if (key == 8 || key == 4) {
                SurfingScene.instance.missTarget();
                view.pendingTimer = 1;
                view.elapsed = 0;
                view.lane = GameUtils.randomBetween(2, 3);
                if (key == 4)
                    view.pendingLane = 2;
                if (key == 8)
                    view.pendingLane = 3;
            }
        }
    }

    public final void paint(Graphics graphics) {
        int y = this.position.y - Strings.camera.y;
        laneSprite.drawFrame(graphics, 2, this.laneY[0] + this.position.x - Strings.camera.x, y);
        if (this.lane == 2) {
            playerSprite.drawFrame(graphics, this.lane, this.laneY[0] + this.position.x - Strings.camera.x, y);
        }
        laneSprite.drawFrame(graphics, 3, this.laneY[1] + this.position.x - Strings.camera.x, y);
        if (this.lane == 3) {
            playerSprite.drawFrame(graphics, this.lane, this.laneY[1] + this.position.x - Strings.camera.x, y);
        }
        // Briefly highlight the last pressed lane.
        if (this.elapsed < 200) {
            if (this.pendingLane == 2)
                laneSprite.drawFrame(graphics, 2 + 4 * this.pendingTimer, this.laneY[0] + this.position.x - Strings.camera.x, y);
            if (this.pendingLane == 3)
                laneSprite.drawFrame(graphics, 3 + 4 * this.pendingTimer, this.laneY[1] + this.position.x - Strings.camera.x, y);
        }
    }
}
