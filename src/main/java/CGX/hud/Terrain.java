/*
 * Scenery of hills, grass, a road, six trees and six rocks around the falling player. populate
 * scatters trees and rocks over one screen centred on the player. update moves any that rise more
 * than 50 above the camera top to just below the view, and eases the horizon with elapsed
 * countdown time. GameScene draws the background before the player and the rocks after it, so
 * rocks cover the player. GameScene.instance must be set before construction, and
 * GameScene.countdown before update or drawing.
 */
package CGX.hud;

import CGX.engine.CountdownTimer;
import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import app.Game;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Terrain {
	/**
	 * Screen size is read once, when the class initialises.
	 */
	private static int SCREEN_WIDTH = Game.getScreenWidth();
	private static int SCREEN_HEIGHT = Game.getScreenHeight();
	private Image hills;
	private Image grass;
	private Image tree;
	private Image rock;
	private Image road;
	private int horizonY;
	private Point[] trees;
	private Point[] rocks;

	public Terrain() {
		ResourceManager rm = Game.resources;
		hills = rm.loadImage(4093429942231L);
		tree = rm.loadImage(3192340769048L);
		rock = rm.loadImage(3256730025601L);
		road = rm.loadImage(4159568448287L);
		grass = rm.loadImage(6026470930997L);
		trees = new Point[6];
		rocks = new Point[6];
		// populate runs here too, so the player must already exist.
		populate();
	}

	public final void populate() {
		for (int i = 0; i < trees.length; i++) {
			trees[i] = randomPoint();
		}
		for (int i = 0; i < rocks.length; i++) {
			rocks[i] = randomPoint();
		}
	}

	private static Point randomPoint() {
		Point p = new Point();
		Region player = GameScene.instance.player;
		p.x = GameUtils.randomBetween(
				player.position.x - SCREEN_WIDTH / 2,
				player.position.x + SCREEN_WIDTH / 2);
		p.y = GameUtils.randomBetween(
				player.position.y - SCREEN_HEIGHT / 2,
				player.position.y + SCREEN_HEIGHT / 2);
		return p;
	}

	// new point below the visible area, under the player
	private static Point respawnPoint() {
		Point p = new Point();
		Skydiver player = GameScene.instance.player;
		p.x = GameUtils.randomBetween(
				player.position.x - SCREEN_WIDTH / 2,
				player.position.x + SCREEN_WIDTH / 2);
		// Half a screen below the player plus measure(0,3) plus up to 50 more, so new points start
		// off-screen below.
		p.y = player.position.y + SCREEN_HEIGHT / 2
				+ player.animation.measure(0, 3)
				+ GameUtils.randomBetween(0, 50);
		return p;
	}

	public final void update() {
		for (int i = 0; i < trees.length; i++) {
			// Objects are only recycled once fully past the top by 50, so nothing vanishes while
			// visible.
			if (trees[i].y - Strings.camera.y < -50) {
				trees[i] = respawnPoint();
			}
		}
		for (int i = 0; i < rocks.length; i++) {
			if (rocks[i].y - Strings.camera.y < -50) {
				rocks[i] = respawnPoint();
			}
		}

		CountdownTimer countdown = GameScene.countdown;
		// Eased between a quarter and the full hills height above the bottom as elapsed time
		// grows; e.g. 320-high screen and 200-high hills span 270 to 120.
		horizonY = GameUtils.easeInOut(
				SCREEN_HEIGHT - hills.getHeight() / 4,
				SCREEN_HEIGHT - hills.getHeight(),
				0, countdown.duration, countdown.duration - countdown.remaining);
	}

	public final void drawBackground(Graphics g) {

		// Grass is drawn every 2 pixels across the screen width.
		for (int i = 0; i < SCREEN_WIDTH; i += 2) {
			g.drawImage(grass, i, horizonY - grass.getHeight(), 0);
		}
		g.drawImage(hills, 0, horizonY, 0);

		CountdownTimer countdown = GameScene.countdown;
		// The road is eased over remaining rather than elapsed time, between -200 and
		// SCREEN_HEIGHT.
		int roadY = GameUtils.easeInOut(
				-200, SCREEN_HEIGHT, 0, countdown.duration, countdown.remaining);
		g.drawImage(road, 0, roadY, 0);

		for (int i = 0; i < trees.length; i++) {
			// World positions become screen positions by subtracting the camera.
			int x = trees[i].x - Strings.camera.x;
			int y = trees[i].y - Strings.camera.y;
			g.drawImage(tree, x, y, 0);
		}
	}

	public final void drawRocks(Graphics g) {
		for (int i = 0; i < rocks.length; i++) {
			int x = rocks[i].x - Strings.camera.x;
			int y = rocks[i].y - Strings.camera.y;
			g.drawImage(rock, x, y, 0);
		}
	}
}
