/*
 * Runs one falling round. load registers the scene's resources, and init builds the player,
 * terrain, score labels, a countdown and an object pool, then calls reset; update and paint are
 * driven every frame after that. The pool reports each hit back through onEvent, which adjusts the
 * floating score and the progress track. advance and stepBack move the stage up or down. The
 * shared camera point is recentred on the player in update and read by all scenery.
 */
package CGX.hud;

import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.Listener;
import CGX.engine.ObjectPool;
import CGX.engine.PoolEntry;
import CGX.engine.Scene;
import CGX.engine.ScoreLabel;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import app.Game;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Scene implements Listener {
	/**
	 * Indexed by a pool entry's grade; grade 0 earns nothing and instead costs the value at index
	 * 3.
	 */
	public static final int[] pointValues = { 0, 20, 50, 100 };

	private static final long[] spriteIds = {
			4030159397740L, 4093429942231L, 3129711628644L, 6026470930997L, 3192340769048L,
			3256730025601L, 3773220613779L, 3839500523711L, 4159568448287L };
	private static long[] extraIds = { 77417924077L };
	private static int[] soundTypes = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	public static GameScene instance;
	private int phase;
	private int stage;
	private ProgressTrack progress;
	public Skydiver player;
	public static CountdownTimer countdown;
	private Terrain terrain;
	private ObjectPool pool;

	public GameScene(int zOrder) {
		super(zOrder);
		// Set first, because Terrain's point helpers reach the player through this static field.
		instance = this;
		player = new Skydiver();
		progress = new ProgressTrack();
	}

	public final void load() {
		Game.resources.load(spriteIds);
		Game.resources.load(extraIds);
	}

	public final void init() {
		player.load();
		progress.init();
		Strings.camera = new Point();
		terrain = new Terrain();		

		scoreLabel = new ScoreLabel(SaveData.font);
		floatingScore = new FloatingScore(SaveData.font, scoreLabel);
		floatingScore.displayY = 0;

		countdown = new CountdownTimer();
		countdown.duration = 90000;
		countdown.reset(true);

		SaveData.audio.allocate(extraIds.length);
		SaveData.audio.load(Game.resources, extraIds, soundTypes);

		// The scene is the pool's listener, so hits come back through onEvent.
		pool = new ObjectPool(this);
		pool.paused = true;
		pool.hasTarget = true;
		pool.threshold = 10;

		reset();
	}

	private void reset() {
		player.reset();
		// The range runs from 40 left of the player's reset x to 5 past its measure(0,2) extent.
		pool.spawnRange = new Point(
				player.position.x - 40,
				player.position.x + player.animation.measure(0, 2) + 5);
		pool.reset();

		// The stage starts at 3, and stepBack clamps back to 3, so it never goes lower.
		stage = 3;
		progress.setLevel(stage);
		countdown.reset(true);
		terrain.populate();
		scoreLabel.init();
		floatingScore.init();
		visible = true;
		phase = 0;

		// A zero-delta update places the camera and score label before the first paint.
		update(0);
	}

	public final void stepBack() {
		stage--;
		if (stage < 3) {
			stage = 3;
		}

		floatingScore.amount = 0;
		progress.setLevel(stage);
		phase = 1;
		player.idle();
	}

	public final void advance() {
		stage++;

		if (progress.mistake) {
			floatingScore.amount = 0;
		}
		// The quarter-of-phaseTwoLimit bonus only goes to stages that scored without a mistake;
		// e.g. amount 150 with phaseTwoLimit 400 becomes 250 before flush.
		if (floatingScore.amount != 0) {
			floatingScore.amount += progress.phaseTwoLimit / 4;
		}		
		floatingScore.flush();
		progress.setLevel(stage);
		phase = 1;
		player.idle();
	}

	public final void update(int delta) {
		switch (phase) {
		case 0: {
			// wait for the start key before the round begins
			int lastKey = Game.keyCode;
				if (Game.keyState == 1
						&& lastKey == 16) {
					Game.keyState = 0;
					phase = 1;
					countdown.running = true;
				}
			break;
		}
		case 1:			
			pool.update(delta);
			pool.onAction();
			break;
		}

		// Phases 1 and 2 both run progress, player and countdown; only phase 1 also steps the
		// pool.
		if (phase != 0) {
			progress.update(delta);
			player.update(delta);
			floatingScore.x = player.position.x - Strings.camera.x;
			floatingScore.y = player.position.y - Strings.camera.y
					- player.animation.measure(0, 3)
					- SaveData.font.lineHeight - 40;

			pool.hitLine = player.position.y;

			countdown.update(delta);
			// Once the countdown stops, listeners get event 0 on every later update in a nonzero
			// phase, not just once.
			if (!countdown.running) {
				notifyListeners(0);
			}
		}

		terrain.update();
		floatingScore.update(delta);

		// For example, player y 500 on a 320-high screen gives camera y 310, so the player sits at
		// screen y 190, 30 below centre.
		Strings.camera.y = player.position.y - 30
				- Scene.screenHeight / 2;
		Strings.camera.x = player.position.x
				- Scene.screenWidth / 2;
	}

	public final CountdownTimer getTimer() {
		return countdown;
	}

	public final void onEvent(PoolEntry entry) {
		// Grade 0 adds nothing here, then the else branch removes 100 and clamps at 0; e.g. 30
		// becomes 0 rather than -70.
		floatingScore.amount += pointValues[entry.grade];
		if (entry.grade != 0) {
			entry.visible = false;
			progress.push(
					entry.spring.x - Strings.camera.x,
					entry.spring.y - Strings.camera.y,
					entry.lane, entry.grade);

			// Phase 2 stops the pool from updating and painting while player, progress and timer
			// keep running.
			if (progress.stage == ProgressTrack.STATE_WAIT) {
				phase = 2;
			}
		}
		else {			
			floatingScore.amount -= pointValues[3];
			if (floatingScore.amount < 0) {
				floatingScore.amount = 0;
			}
			progress.pop();
		}
	}

	public final void paint(Graphics g) {
		terrain.drawBackground(g);
		player.draw(g);
		terrain.drawRocks(g);

		if (phase == 1) {
			pool.paint(g);
		}

		if (visible) {
			countdown.draw(g);
			progress.render(g);
			scoreLabel.draw(g);
			floatingScore.draw(g);

			switch (phase) {
			case 0:
				GameUtils.drawLine(g, SaveData.smallFont, ResourceManager.strings[23],
						Scene.screenWidth / 2,
						Scene.screenHeight / 2,
						true);
				break;
			}
		}
	}

	public final void unload() {
		Game.resources.unload(spriteIds);
		Game.resources.unload(extraIds);		
		SaveData.audio.releaseAll();
		// After this, Terrain's helpers have no instance to read, so the terrain must not be
		// updated again.
		instance = null;
	}
}
