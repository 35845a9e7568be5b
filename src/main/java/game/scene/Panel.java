/*
 * Draws a layered decoration: frame, gauge, marker, ribbon and tiled ground. It scrolls with the
 * camera at per-layer rates and bobs on two looping phases. init loads the images and must run
 * before layout, which reads their sizes. update advances the phases and burst timers, which the
 * draw methods read. Each burst flag that update sets is drawn once by the next drawGauge or
 * drawMarker and then cleared, so a burst shows for a single paint.
 */
package game.scene;

import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import app.Game;
import app.math.FixedMath;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel {

	private static int SCREEN_WIDTH = Game.getScreenWidth();

	public Image frame;
	private Image ribbon;
	private Image gauge;
	private Image marker;
	private Image burst;
	private Image ground;
	private Point framePos;
	private Point gaugePos;
	private Point ribbonPos;
	private Point markerPos;
	/**
	 * These fixed-point scales multiply camera y to set how far each layer scrolls; only
	 * markerScale is below 1, and drawGround uses it.
	 */
	private static final int frameScale = FixedMath.parse("1.0");
	private static final int ribbonScale = FixedMath.parse("1.0");
	private static final int markerScale = FixedMath.parse("0.40");
	private static final int burstScale = FixedMath.parse("1.0");
	private int phaseA;
	private int phaseB;
	private int timerA;
	private int timerB;
	private boolean burstA;
	private boolean burstB;

	public final void init() {
		ResourceManager rm = Game.resources;
		frame = rm.loadImage(4352645019526L);
		ribbon = rm.loadImage(4225764414445L);
		gauge = rm.loadImage(4417787142881L);
		marker = rm.loadImage(4482636881396L);
		burst = rm.loadImage(4546812722763L);
		ground = rm.loadImage(3902776322340L);
	}

	public final void layout() {
		framePos = new Point();
		// Negative half widths centre each image on world x 0; e.g. a 100-wide frame with camera x
		// -120 on a 240-wide screen draws at x 70.
		framePos.x = -(frame.getWidth() / 2);
		framePos.y = 0;

		gaugePos = new Point();
		gaugePos.x = -(gauge.getWidth() / 2);
		gaugePos.y = 40;

		ribbonPos = new Point();
		ribbonPos.x = -(ribbon.getWidth() / 2);

		// Ribbon's bottom sits 200 below the gauge top, at y 240.
		ribbonPos.y = gaugePos.y + 200 - ribbon.getHeight();

		markerPos = new Point();
		markerPos.x = -(marker.getWidth() / 2);
		markerPos.y = framePos.y + frame.getHeight()
				- marker.getHeight();

		phaseA = 0;
		// phaseB starts 233 into the 700 cycle so the two bobs stay out of step.
		phaseB = 233;
	}

	public final void update(int delta) {
		phaseA += delta;
		phaseB += delta;

		// Both phases wrap to 0 past 700, making a repeating cycle.
		if (phaseA > 700) {
			phaseA = 0;
		}
		if (phaseB > 700) {
			phaseB = 0;
		}

		// random extra time keeps the two bursts out of step
		timerA += delta + GameUtils.randomBetween(0, delta);
		timerB += delta + GameUtils.randomBetween(0, delta);
		// Each timer gains between delta and twice delta per update, so a burst comes after
		// roughly 750 to 1500 of delta.
		if (timerA > 1500) {
			timerA = 0;
			burstA = true;
		}
		if (timerB > 1500) {
			timerB = 0;
			burstB = true;
		}
	}

	public final void drawGround(Graphics g) {
		int fromY = FixedMath.fromInt(Strings.camera.y);
		// The ribbon scrolls at 0.40 of the camera; e.g. camera y 100 moves it up 40.
		int y = ribbonPos.y
				- FixedMath.toInt(FixedMath.multiply(fromY, markerScale));
		g.drawImage(ribbon, ribbonPos.x - Strings.camera.x, y, 0);

		// Ground tiles sit directly above the ribbon and repeat by their own width across the
		// screen.
		y -= ground.getHeight();
		int barW = ground.getWidth();
		for (int i = 0; i < SCREEN_WIDTH; i += barW) {
			g.drawImage(ground, i, y, 0);
		}
	}

	public final void drawGauge(Graphics g) {
		int fromY = FixedMath.fromInt(Strings.camera.y);
		int y = gaugePos.y
				- FixedMath.toInt(FixedMath.multiply(fromY, frameScale));
		// First half of the cycle eases with easeOut toward 1, the second with easeIn from 2 to 0,
		// giving a small bob.
		if (phaseB < 350) {
			y += GameUtils.easeOut(0, 1, 0, 700, phaseB);
		}
		else {
			y += GameUtils.easeIn(2, 0, 0, 700, phaseB);
		}
		g.drawImage(gauge, gaugePos.x - Strings.camera.x, y, 0);

		if (burstA) {
			burstA = false;
			// The burst uses the unbobbed gauge rectangle and the full camera offset, not the
			// scaled one.
			Point p = new Point(
					GameUtils.randomBetween(gaugePos.x, gaugePos.x + gauge.getWidth()),
					GameUtils.randomBetween(gaugePos.y, gaugePos.y + gauge.getHeight()));
			g.drawImage(burst, p.x - Strings.camera.x - (burst.getWidth() / 2),
					p.y - Strings.camera.y - (burst.getHeight() / 2), 0);
		}

		// The frame is drawn after the gauge and burst, so it covers them, scrolling at
		// ribbonScale.
		y = framePos.y
				- FixedMath.toInt(FixedMath.multiply(fromY, ribbonScale));
		g.drawImage(frame, framePos.x - Strings.camera.x, y, 0);
	}

	public final void drawMarker(Graphics g) {
		int fromY = FixedMath.fromInt(Strings.camera.y);
		int y = markerPos.y
				- FixedMath.toInt(FixedMath.multiply(fromY, burstScale));
		// Same cycle as the gauge on phaseA, with a larger swing of up to 3 and 5.
		if (phaseA < 350) {
			y += GameUtils.easeOut(0, 3, 0, 700, phaseA);
		}
		else {
			y += GameUtils.easeIn(5, 0, 0, 700, phaseA);
		}
		g.drawImage(marker, markerPos.x - Strings.camera.x, y, 0);

		if (burstB) {
			burstB = false;
			Point p = new Point(
					GameUtils.randomBetween(markerPos.x, markerPos.x + marker.getWidth()),
					GameUtils.randomBetween(markerPos.y, markerPos.y + marker.getHeight()));
			g.drawImage(burst, p.x - Strings.camera.x - (burst.getWidth() / 2),
					p.y - Strings.camera.y - (burst.getHeight() / 2), 0);
		}
	}
}
