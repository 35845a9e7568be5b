package app.board;

import CGX.engine.NoteTrack;
import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Point2;
import CGX.ui.Strings;
import CGX.ui.Tween;
import app.Game;
import app.graphics.Animation;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical positions grow downward: a negative to.y moves the hero up, and landing is detected
 * when position.y passes below the surface height.
 */
public final class Hero extends Region {
	private Animation animation;
	/**
	 * Deformable board made of eight cells; cell 6 is used when a fall starts and cell 7 is where
	 * the rider is drawn.
	 */
	private final Board board = new Board(36, 30);
	private int standFrames;
	private int runFrames;
	private int flyFrames;
	private int hitFrames;
	private int wagFrames;

	/**
	 * 0 rides the surface, 1 is airborne after a correct hit, 2 falls after a miss, 3 waits on the
	 * ground before respawning; draw renders nothing for any other value.
	 */
	public byte state;

	/**
	 * Forward speed in fixed point, in pixels per 100 ms; it drifts toward 11 on gentle ground and
	 * is kept between minHeading and maxHeading.
	 */
	private int heading;
	private static int startHeading = FixedMath.parse("8");
	private static int minHeading = FixedMath.parse("5");
	private static int maxHeading = FixedMath.parse("18");
	private static int headingStep = FixedMath.parse("0.08");
	private static int turnStep = FixedMath.parse("0.2");
	private static int reverseStep = FixedMath.parse("-0.3");
	private static int fallVelocity = FixedMath.parse("-16");
	private static int gravity = FixedMath.parse("2");
	public int direction;

	/**
	 * Fixed-point x accumulator, so sub-pixel movement is kept between frames instead of being
	 * lost when it is rounded into position.x.
	 */
	private int phase;
	/**
	 * Board angle in fixed point when a bounce begins; the bounce eases from here toward 45
	 * degrees.
	 */
	private int bounceStart;
	private int bounceTime;
	private boolean bouncing;
	/**
	 * Milliseconds spent in state 3; startFalling resets it to 0.
	 */
	private int timer;
	private boolean spinning;

	/**
	 * Two-keyframe tween built on each correct hit; its value is read as degrees while airborne.
	 */
	private Tween spin;
	/**
	 * Vertical draw offset of 0 or 1, re-rolled every riding frame.
	 */
	private int jitter;
	private Point boardPosition;
	private Point offset;

	public Hero() {
		boardPosition = new Point(0, board.cellHeight / 2 + 7);
		this.offset = new Point(0, -5);
		this.jitter = 0;
	}

	/**
	 * Must run before reset or update, because both use the animations and board cells created
	 * here.
	 */
	public final void load() {
		Board boardRef = board;

		boardRef.animation = Game.resources.loadAnimation(4933567685519L);
		boardRef.animation.addSequence(new int[] { 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0 });

		// Cell offsets are fractions in fixed point; basePoints copies each cell's starting
		// position in the same order.
		boardRef.cells = new Cell[8];
		boardRef.cells[0] = boardRef.makeCell(FixedMath.parse("-0.5"), FixedMath.parse("0.5"));
		boardRef.cells[1] = boardRef.makeCell(FixedMath.parse("-0.2"), FixedMath.parse("0.1"));
		boardRef.cells[2] = boardRef.makeCell(FixedMath.parse("0.4"), FixedMath.parse("-0.25"));
		boardRef.cells[3] = boardRef.makeCell(FixedMath.parse("-0.1"), FixedMath.parse("0.5"));
		boardRef.cells[4] = boardRef.makeCell(FixedMath.parse("0.5"), FixedMath.parse("0.42"));
		boardRef.cells[5] = boardRef.makeCell(FixedMath.parse("0.4"), FixedMath.parse("-0.30"));
		boardRef.cells[6] = boardRef.makeCell(FixedMath.parse("-0.2"), FixedMath.parse("-0.15"));
		boardRef.cells[7] = boardRef.makeCell(FixedMath.parse("0"), FixedMath.parse("-0.15"));

		boardRef.basePoints = new Point[boardRef.cells.length];

		for (int i = 0; i < boardRef.basePoints.length; i++) {
			boardRef.basePoints[i] = new Point(boardRef.cells[i].position.x, boardRef.cells[i].position.y);
		}

		boardRef.angle = 0;
		boardRef.tilt = 0;
		boardRef.target = new Point(0, 0);
		boardRef.setPosition(boardRef.target);

		// frameTime 200 is in the same millisecond units as the delta passed to update.
		Animation a = Game.resources.loadAnimation(4868947342668L);
		this.animation = a;
		a.frameTime = 200;

		this.standFrames = a.addSequence(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		this.runFrames = a.addSequence(new int[] { 8, 9, 10, 11, 12, 13, 14, 15 });
		this.flyFrames = a.addSequence(new int[] { 16, 17, 18, 19, 20, 21, 22, 23 });
		this.hitFrames = a.addSequence(new int[] { 40, 41, 42 });
		this.wagFrames = a.addSequence(new int[] { 0, 43, 44, 45, 46, 47, 48, 49 });
	}

	/**
	 * The closing update(0) moves nothing, because phase grows by delta*heading/100, but it places
	 * y and the board on the surface under x=160.
	 */
	public final void reset() {
		this.heading = startHeading;
		this.direction = 0;
		position = new Point(160, 0);
		this.phase = FixedMath.fromInt(position.x);
		this.state = 0;
		this.spinning = false;
		this.timer = 0;
		update(0);
	}

	/**
	 * Runs once per frame with delta in milliseconds. It first consumes a key press at a pending
	 * note, then advances x, computes the surface under the hero, adjusts speed by slope, and runs
	 * the current state's step.
	 */
	public final void update(int delta) {
		// Dividing by this fixed 100 turns rates per 100 ms into amounts per frame; for example,
		// delta 50 with heading 8 adds 4 to phase.
		int deltaFixed = FixedMath.fromInt(100);
		int deltaFixed2 = FixedMath.fromInt(delta);

		Hero hero = this;
		int keys = Game.keyCode;

		NoteTrack track = GameScreen.instance.terrain;
		track.selectAt(hero.position.x);

		int[] dist = track.selectedNote();

		// A press is handled only while riding, only when a note is selected, and only when that
		// note's third field is -1.
		if (track.selectedIndex != -1 && dist[2] == -1 && Game.keyState == 1 && hero.state == 0) {
			boolean correct = track.tryHit(keys);

			// Clearing keyState consumes the press, so one press cannot trigger two hits across
			// frames.
			Game.keyState = 0;

			if (correct) {
				if (keys == 1) {
					Hero heroRef = hero;

					// Keys are compared by equality, so only the single values 1, 2, 4 and 8 start
					// a trick, and each sets direction to 0, 1, 3 or 2.
					hero.spin = new Tween(1);;
					{
						Point2 point2;

						(point2 = new Point2()).z = 0;
						point2.y = 200;
						point2.x = 0;
						heroRef.spin.items.addElement(point2);
					}
					{
						Point2 point2;

						(point2 = new Point2()).z = 0;
						point2.y = 800;
						point2.x = -45;
						heroRef.spin.items.addElement(point2);
					}

					heroRef.spin.start();

					// This jump speed of -16 is then reduced by gravity, 2 per 100 ms; for
					// example, delta 100 gives -14 and moves y up by 14.
					hero.to.y = fallVelocity;
					hero.direction = 0;
				}

				if (keys == 2) {
					Hero heroRef = hero;

					// Only this trick and the two below leave spinning set; key 1 keeps the board
					// whole and tilts it with the tween value.
					hero.spinning = true;
					hero.spin = new Tween(0);;
					{
						Point2 point2;

						(point2 = new Point2()).z = 0;
						point2.y = 1500;
						point2.x = 0;
						heroRef.spin.items.addElement(point2);
					}
					{
						Point2 point2;

						(point2 = new Point2()).z = 0;
						point2.y = 0;
						point2.x = 360;
						heroRef.spin.items.addElement(point2);
					}

					heroRef.spin.start();

					hero.to.y = fallVelocity;
					hero.direction = 1;
				}

				if (keys == 4) {
					{
						int j = 1;
						Hero heroRef = hero;

						hero.spin = new Tween(0);
						{
							Point2 point2;

							(point2 = new Point2()).z = 0;
							point2.y = 2000;
							point2.x = 0;
							heroRef.spin.items.addElement(point2);
						}
						{
							Point2 point2;

							(point2 = new Point2()).z = 0;
							point2.y = 0;
							point2.x = -360;
							heroRef.spin.items.addElement(point2);
						}

						heroRef.spin.start();

						hero.to.y = fallVelocity;
						hero.direction = 3;
					}
				}

				if (keys == 8) {
					{
						int j = 1;
						Hero heroRef = hero;

						hero.spin = new Tween(0);
						{
							Point2 point2;

							(point2 = new Point2()).z = 0;
							point2.y = 2000;
							point2.x = 0;
							heroRef.spin.items.addElement(point2);
						}
						{
							Point2 point2;

							(point2 = new Point2()).z = 0;
							point2.y = 0;
							point2.x = 360;
							heroRef.spin.items.addElement(point2);
						}

						heroRef.spin.start();

						hero.to.y = fallVelocity;
						hero.direction = 2;
					}
				}

				GameScreen.instance.handleTakeOff();

				hero.state = 1;

				// On a note of type 7 the board angle is eased by the bounce in the airborne state
				// instead of snapping to the slope.
				if (track.noteTypeAt(hero.position.x) == 7) {
					hero.bounceStart = hero.board.angle;
					hero.bounceTime = 0;
					hero.bouncing = true;
				}
			} else {
				hero.startFalling();
			}
		}

		// Frame 0 is the default; only a spinning airborne frame picks another board frame later
		// in this call.
		board.animation.frame = 0;

		// In state 3 the hero stays still and its animation does not advance.
		if (this.state != 3) {
			int multiplied = FixedMath.multiply(deltaFixed2, heading);
			multiplied = FixedMath.divide(multiplied, deltaFixed);
			phase += multiplied;
			position.x = FixedMath.toInt(phase);
			animation.update(delta);
		}

		NoteTrack trackRef = GameScreen.instance.terrain;
		int heroX = position.x;

		NoteTrack trackCopy = trackRef;
		// surface height and slope angle of the track under the hero
		int[] coords = new int[2];

		// If x falls outside the track, coords stays {0, 0}, which means height 0 and a flat
		// slope.
		int index;

		if ((index = heroX / trackCopy.rowHeight) >= 0 && index < trackCopy.noteTypes.length) {
			int segmentStart = index * trackCopy.rowHeight;
			int offset = trackCopy.noteY[index];
			byte shape = trackCopy.noteTypes[index];
			int deltaX = heroX - segmentStart;

			int halfWidth;
			int radius =
				FixedMath.fromInt(
					(halfWidth = trackCopy.rowHeight / 2));
			int one = FixedMath.fromInt(1);

			if (shape == 0) {
				coords[0] = offset + halfWidth;
				coords[1] = 0;
			} else if (shape == 1) {
				// The curve shapes map deltaX across one row onto a quarter of the sine range;
				// here 270 to 360 gives a slope of 135-135=0 at the start and 135-180=-45 at the
				// end.
				int angle =
					GameUtils.interpolate(270, 360, 0, trackCopy.rowHeight, deltaX);

				coords[0] =
					offset + halfWidth
						- FixedMath.toInt(
							FixedMath.multiply(
								radius, (GameUtils.sin(angle) + one)));
				coords[1] = FixedMath.fromInt(135 - angle / 2);
			} else if (shape == 2) {
				// Straight ramp whose height drops one pixel per pixel of x; the -45 slope it
				// reports is what brakes the hero below.
				coords[0] = offset + trackCopy.rowHeight - deltaX;
				coords[1] = FixedMath.fromInt(-45);
			} else if (shape == 3) {
				// Slope goes from -45 at the start to 0 at the end (angle 0 to 90, halved, minus
				// 45).
				int angle = GameUtils.interpolate(0, 90, 0, trackCopy.rowHeight, deltaX);

				coords[0] =
					offset + trackCopy.rowHeight
						- FixedMath.toInt(
							FixedMath.multiply(
								radius, (GameUtils.sin(angle))));
				coords[1] = FixedMath.fromInt(angle / 2 - 45);
			} else if (shape == 4) {
				// Slope goes from 0 to 45 across the row (angle 90 to 180).
				int angle =
					GameUtils.interpolate(90, 180, 0, trackCopy.rowHeight, deltaX);

				coords[0] =
					offset + halfWidth
						+ FixedMath.toInt(
							FixedMath.multiply(
								radius, (one - GameUtils.sin(angle))));
				coords[1] = FixedMath.fromInt(angle / 2 - 45);
			} else if (shape == 5) {
				// Straight ramp whose height grows with x; the 45 slope speeds the hero up.
				coords[0] = offset + deltaX;
				coords[1] = FixedMath.fromInt(45);
			} else if (shape == 6) {
				// Slope goes from 45 back to 0 (135 minus 90 down to 135 minus 135).
				int angle =
					GameUtils.interpolate(180, 270, 0, trackCopy.rowHeight, deltaX);

				coords[0] =
					offset
						- FixedMath.toInt(
							FixedMath.multiply(radius, GameUtils.sin(angle)));
				coords[1] = FixedMath.fromInt(135 - angle / 2);
			} else if (shape == 7) {
				int angle =
					GameUtils.interpolate(270, 360, 0, trackCopy.rowHeight, deltaX);

				coords[0] =
					offset + halfWidth
						- FixedMath.toInt(
							FixedMath.multiply(
								radius, (GameUtils.sin(angle) + one)));
				coords[1] = FixedMath.fromInt(135 - angle / 2);
			}
		}

		int[] info = coords;

		if (info[1] == FixedMath.fromInt(-45)) {
			// Only the exact values -45 and 45 count as ramps. reverseStep is negative, so heading
			// drops by 0.3 per 100 ms on a -45 slope and rises by 0.2 on a 45 slope.
			int multiplied = FixedMath.multiply(deltaFixed2, reverseStep);
			multiplied = FixedMath.divide(multiplied, deltaFixed);
			heading += multiplied;
		} else if (info[1] == FixedMath.fromInt(45)) {
			int multiplied = FixedMath.multiply(deltaFixed2, turnStep);
			multiplied = FixedMath.divide(multiplied, deltaFixed);
			heading += multiplied;
		} else if (heading < FixedMath.fromInt(11)) {
			// On any other slope, heading moves 0.08 per 100 ms toward 11; exactly 11 is left
			// unchanged.
			int multiplied = FixedMath.multiply(deltaFixed2, headingStep);
			multiplied = FixedMath.divide(multiplied, deltaFixed);
			heading += multiplied;
		} else if (heading > FixedMath.fromInt(11)) {
			int multiplied = FixedMath.multiply(deltaFixed2, headingStep);
			multiplied = FixedMath.divide(multiplied, deltaFixed);
			heading -= multiplied;
		}

		if (heading < minHeading) {
			heading = minHeading;
		} else if (heading > maxHeading) {
			heading = maxHeading;
		}

		// While riding, a fall starts once no note is selected but one had been selected before.
		if (
			state == 0 && GameScreen.instance.terrain.selectedIndex == -1
				&& GameScreen.instance.terrain.lastSelected != -1
		) { startFalling(); }

		// While riding, y is locked to the surface and the board is turned to the slope angle.
		if (this.state == 0) {
			this.jitter = GameUtils.randomBetween(0, 1);
			position.y = info[0];
			board.refresh();
			board.setPosition(boardPosition);
			board.setAngle(info[1]);

			// Below -20 degrees the fly frames play, from 20 up the run frames play, and between
			// them the stand frames play.
			int degrees = FixedMath.toInt(info[1]);

			if (degrees < -20)
				this.animation.play(this.flyFrames);
			else {
				if (degrees < -20 || degrees >= 20) {
					this.animation.play(this.runFrames);

					return;
				}

				this.animation.play(this.standFrames);
			}
		} else if (this.state == 1) {
			// The tween advances first, so both the squash and the angle use this frame's value.
			this.spin.update(delta);
			board.refresh();

			Cell[] cellArray;

			if (this.spinning) {
				Board boardRef = board;
				int angleFixed = FixedMath.fromInt(this.spin.value);
				Board boardRef2 = boardRef;

				boardRef.tilt = angleFixed;
				// squash the cells horizontally to fake the board's rotation
				for (int i = 0; i < (cellArray = boardRef2.cells).length; i++) {
					Cell cell = cellArray[i];

					// The x of each cell is scaled by the tilt modulo 360: unchanged at 0, zero at
					// 90, mirrored at 180, zero again at 270. For example, a tilt of 45 halves it.
					if (boardRef2.tilt != 0) {
						int degrees;
						int remainder;

						degrees = FixedMath.toInt(FixedMath.abs(boardRef2.tilt));

						remainder = degrees / 360 * 360;
						remainder = degrees - remainder;

						if (remainder < 90)
							cell.position.x =
								FixedMath.fromInt(
									GameUtils
										.interpolate(FixedMath.toInt(cell.position.x), 0, 0, 90, remainder));
						else if (remainder < 180)
							cell.position.x =
								FixedMath.fromInt(
									-GameUtils
										.interpolate(0, FixedMath.toInt(cell.position.x), 90, 180, remainder));
						else if (remainder < 270)
							cell.position.x =
								FixedMath.fromInt(
									-GameUtils
										.interpolate(FixedMath.toInt(cell.position.x), 0, 180, 270, remainder));
						else
							cell.position.x =
								FixedMath.fromInt(
									GameUtils
										.interpolate(0, FixedMath.toInt(cell.position.x), 270, 360, remainder));
					}
				}

				// A spin cancels any bounce started by a type 7 note.
				bouncing = false;
			} else {
				board.setPosition(offset);
				board.setAngle(FixedMath.fromInt(this.spin.value));
			}

			if (bouncing) {
				// The angle eases from the start angle toward 45 degrees over 2000 ms of
				// bounceTime. Its result replaces the slope angle used to turn the board this
				// frame.
				int bounceAngle =
					GameUtils
						.interpolate(
							FixedMath.toInt(bounceStart),
							45,
							0,
							2000,
							this.bounceTime);
				int bounceDelta = Math.abs(bounceAngle - FixedMath.toInt(info[1]));

				info[1] = FixedMath.fromInt(bounceAngle);

				bounceTime += delta;

				// After 500 ms the bounce ends once it is within 4 degrees of the slope; after
				// 2000 ms it always ends.
				if (bounceTime > 500 && bounceDelta < 4) {
					bouncing = false;
				}

				if (bounceTime > 2000) {
					bouncing = false;
				}
			}

			board.setPosition(boardPosition);
			board.setAngle(info[1]);
			// Gravity adds delta*2/100 to the velocity, then y moves by delta*velocity/100,
			// rounded to whole pixels.
			to.y =
				FixedMath
					.add(
						to.y,
						FixedMath
							.divide(FixedMath.multiply(deltaFixed2, gravity), deltaFixed));
			position.y +=
				FixedMath
					.toInt(FixedMath.divide(FixedMath.multiply(deltaFixed2, to.y), deltaFixed));

			if (this.spinning) {
				int degrees;
				int remainder;

				degrees = spin.value;

				remainder = degrees / 360 * 360;
				remainder = degrees - remainder;

				// Java's remainder keeps the sign, so a negative spin such as -90 gives -90 and is
				// moved to 270.
				if (remainder < 0) { remainder += 360; }

				int[] animSequence = this.animation.getSequence(this.wagFrames);
				int[] boardSequence = board.animation.getSequence(0);

				// spinning is cleared only on an exact multiple of 360, which a frame may step
				// past.
				if (remainder == 0) { spinning = false; }

				// Mapping across 0 to 361 keeps the index under the sequence length for remainders
				// from 0 to 359.
				this.animation.frame =
					animSequence[GameUtils
						.interpolate(0, animSequence.length, 0, 361, remainder)];
				board.animation.frame =
					boardSequence[GameUtils
						.interpolate(0, boardSequence.length, 0, 361, remainder)];
			} else {
				int degrees;
				int remainder;

				degrees = spin.value + FixedMath.toInt(info[1]);

				remainder = degrees / 360 * 360;
				remainder = degrees - remainder;

				if (remainder < 0) { remainder += 360; }

				// Frame 24 is used below 20 degrees; above that the frame falls linearly from 40
				// toward 24 as the angle reaches 360.
				if (remainder < 20)
					this.animation.frame = 24;
				else
					this.animation.frame =
						GameUtils
							.interpolate(
								40,
								24,
								20,
								360,
								remainder);
			}

			// Landing means passing below the surface height. Back in state 0, the next frame
			// snaps y onto the surface.
			if (position.y > info[0]) {
				state = 0;
				spinning = false;
				board.tilt = 0;
				GameScreen.instance.handleLanding();
			}
		} else if (this.state == 2) {
			to.y =
				FixedMath
					.add(
						to.y,
						FixedMath
							.divide(FixedMath.multiply(deltaFixed2, gravity), deltaFixed));
			position.y +=
				FixedMath
					.toInt(FixedMath.divide(FixedMath.multiply(deltaFixed2, to.y), deltaFixed));

			// After a miss, the hero falls until it reaches the surface, is clamped to it, and
			// then waits in state 3.
			if (position.y > info[0]) {
				position.y = info[0];
				state = 3;
			}
		} else if (this.state == 3) {
			timer += delta;
			if (timer > 500) {
				// After 500 ms, segment[0] is the x to restart from and segment[1] the speed; the
				// track is cleared from that x up to where the hero fell.
				int[] segment =
					GameScreen.instance.terrain.timeSignatureAt(position.x);

				GameScreen.instance.terrain
					.clearRange(segment[0], position.x);
				position.x = segment[0];
				heading = segment[1];
				phase = FixedMath.fromInt(position.x);
				state = 0;
				animation.mode = 0;
				GameScreen.instance.terrain.selectedIndex = -1;
				// The state is already 0 here, so this recursive call only places the hero on the
				// surface and cannot reach this branch again.
				update(0);
				GameScreen.instance.resetLevel();
			}
		}
	}

	/**
	 * The fall starts with a small hop of -8, half the jump speed, from a height shifted by cell
	 * 6's y. It resets timer for the wait in state 3 and plays the hit frames.
	 */
	private void startFalling() {
		state = 2;
		to.y = FixedMath.divide(fallVelocity, FixedMath.fromInt(2));

		position.y =
			FixedMath.toInt(board.cells[6].position.y) + position.y - 1;
		timer = 0;
		animation.mode = 2;
		animation.play(this.hitFrames);
	}

	/**
	 * The draw position is given in screen space by subtracting the camera. In states 0 and 1 the
	 * rider is anchored to board cell 7.
	 */
	public final void draw(Graphics g) {
		Point camera = Strings.camera;
		int cx;
		int cy;

		cx = 0;
		cy = 0;

		if (this.state == 0) {
			board.position.x = position.x;
			// The jitter from update is added only while riding, so the board shakes by one pixel
			// on the ground.
			board.position.y = position.y + jitter;
			board.draw(g);
			
			// The extra -12 and half of animation.measure(0, 2) align the riding sprite with cell
			// 7; the airborne case uses the cell with no such shift.
			cx = FixedMath.toInt(board.cells[7].position.x) - camera.x + position.x - 12;
			cx += animation.measure(0, 2) / 2;
			cy = FixedMath.toInt(board.cells[7].position.y) - camera.y + position.y - 1;
				
			animation.draw(g, cx, cy);
		} else if (this.state == 1) {
			board.position.x = position.x;
			board.position.y = position.y;
			board.draw(g);
			
			cx =
				FixedMath.toInt(board.cells[7].position.x) - camera.x + position.x;
			cy =
				FixedMath.toInt(board.cells[7].position.y) - camera.y + position.y;
			animation.draw(g, cx, cy);
		} else if (this.state == 2) {
			// In states 2 and 3 the board is drawn at the position it was last given, while the
			// rider is drawn at the hero's own position.
			board.draw(g);
			cx = position.x - camera.x;
			cy = position.y - camera.y;
			animation.draw(g, cx, cy);
		} else if (this.state != 3) {
		} else {
			board.draw(g);
			cx = position.x - camera.x;
			cy = position.y - camera.y;
			animation.draw(g, cx, cy);
		}
	}
}
