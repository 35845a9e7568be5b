/*
 * Player sprite that falls at a fixed rate, plays randomly chosen animation sequences and trails a
 * particle effect while jumping. load must run first because reset, idle and jump all use the
 * animation it builds. GameScene calls reset, idle or jump, and drives update and draw each frame.
 * State 0 bobs with no particles; state 1 emits particles from the sprite.
 */
package CGX.hud;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import game.effects.FrameEffect;
import game.effects.ParticleSystem;
import app.Game;
import app.graphics.Animation;
import app.math.FixedMath;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

public final class Skydiver extends Region {
	/**
	 * Fixed-point value that reset stores in to.y; update adds its integer part to y each call, so
	 * the fall speed does not depend on delta.
	 */
	private static int gravity = FixedMath.parse("8");
	private static int bobAmplitude = FixedMath.parse("4");

	public Animation animation;
	private FrameEffect effect;
	private int idleSeq;
	private int runSeq;
	private int jumpSeq;
	private int slideSeq;
	private int hurtSeq;
	private byte state;
	private int targetX;
	private int airTime;
	private int bobOffset;

	public final void load() {
		ResourceManager rm = Game.resources;
		animation = rm.loadAnimation(4030159397740L);
		animation.frameTime = 200;
		idleSeq = animation.addSequence(new int[] { 0, 1, 2 });
		runSeq = animation.addSequence(new int[] { 3, 4, 5 });
		jumpSeq = animation.addSequence(
				new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 8, 9, 10, 11, 12, 13, 8, 7, 6 });
		slideSeq = animation.addSequence(
				new int[] { 6, 7, 8, 14, 15, 16, 17, 18, 19, 6, 7, 8, 14, 15, 16, 17, 18, 19, 6 });
		hurtSeq = animation.addSequence(
				new int[] { 20, 21, 22, 23, 24, 25, 24, 23, 22, 21, 20, 21, 22, 23, 24, 25, 24, 23, 22, 21, 20 });

		effect = new FrameEffect(100, rm.loadAnimation(2097385664178L));
		effect.spawnPerUpdate = 4;
		effect.maxAge = 1400;
		// Particles spread across the sprite's measure(0,2) extent and 20 vertically.
		effect.spread = new Point(animation.measure(0, 2), 20);
		effect.screenSpace = false;
		effect.frameOffset = -1;
		((ParticleSystem) effect).emitting = false;
	}

	public final void reset() {
		position.x = 0;
		position.y = 0;
		to.y = gravity;
		idle();
		bobOffset = 0;
		airTime = 0;
	}

	public final void idle() {
		state = 0;
		animation.frameTime = 200;
		// Picks idle or run at random for each idle call.
		switch (GameUtils.randomBetween(0, 1)) {
		case 0:
			animation.play(idleSeq);
			break;
		default:
			animation.play(runSeq);
			break;
		}
	}

	/**
	 * targetX is used as a total play time, not a coordinate; e.g. 1700 gives 100 per frame on the
	 * 17-frame jump, but about 80 on the 21-frame hurt sequence.
	 */
	public final void jump(int targetX) {
		state = 1;
		this.targetX = targetX;
		switch (GameUtils.randomBetween(0, 2)) {
		case 0:
			animation.play(jumpSeq);
			break;
		case 1:
			animation.play(hurtSeq);
			break;
		default:
			animation.play(slideSeq);
			break;
		}
		// spread the given time over all frames of the chosen sequence
		animation.frameTime = targetX / animation.getSequence(animation.sequence).length;
	}

	public final void update(int delta) {

		position.y += FixedMath.toInt(to.y);

		// The origin is rebuilt after the fall step so particles start at the current position,
		// offset left by half of measure(0,2) and up by measure(0,3).
		effect.origin = new Point(
				FixedMath.fromInt(position.x - animation.measure(0, 2) / 2),
				FixedMath.fromInt(position.y - animation.measure(0, 3)));
		effect.update(delta);

		animation.update(delta);

		if (state == 0) {
			((ParticleSystem) effect).emitting = false;
			// airTime grows 20 per update in state 0, so the bob follows the update count rather
			// than delta.
			airTime += 20;
			bobOffset = FixedMath.toInt(
					FixedMath.multiply(GameUtils.sin(airTime), bobAmplitude));
		}
		else if (state == 1) {
			((ParticleSystem) effect).emitting = true;
		}
	}

	public final void draw(Graphics g) {
		int x = position.x - Strings.camera.x;
		int y = position.y - Strings.camera.y;
		// Lift by half of measure(0,3), then add the bob; the effect renders first so it sits
		// behind the sprite.
		y -= animation.measure(0, 3) / 2;
		y += bobOffset;

		effect.render(g);
		animation.draw(g, x, y);
	}
}
