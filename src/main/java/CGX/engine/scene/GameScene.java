/*
 * Runs a timed scoring round. The object pool reports hits through onEvent, which shifts a
 * fixed-point speed, picks a score multiplier and retargets the meter. When the speed's integer
 * part drops to zero or below, the scene enters a run in which the camera slides 400 units over
 * four seconds, and resetRace restarts play at six seconds. update handles keys by state, advances
 * the pool, meter and countdown, and derives the camera and parallax positions from the meter.
 * load must run before init, and init builds the pool before resetRace uses it.
 */
package CGX.engine.scene;

import CGX.engine.ObjectPool;
import CGX.engine.PoolEntry;
import CGX.engine.Banner;
import CGX.engine.Listener;
import CGX.engine.Scene;
import CGX.engine.CountdownTimer;
import CGX.engine.ScoreLabel;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.scene.Meter;
import CGX.scene.Ruler;

import game.effects.FrameEffect;

import app.Game;
import app.math.FixedMath;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends Scene implements Listener
{
	// DATA MEMBERS ===========================================================================
	
	// resource file lists
	private static final long[] imageIds = new long[]
	{
		3192340769048L,		// 00
		3256730025601L,		// 01
		3451689873002L,		// 02
		3513449559977L,		// 03
		3579117617765L,		// 04
		3642511201436L,		// 05
		3708417319614L,		// 06
		3773220613779L,		// 07
		3839500523711L,		// 08
		3839500523711L,		// 09
		3902776322340L,		// 10
		3968092643764L,		// 11
		2161398022413L,		// 12
	};
	
	private static long[] soundIds = new long[]
	{
		198672443588L,
		139906386725L,
	};
	
	/**
	 * One flag per entry of soundIds; the two arrays are passed together to the audio loader, so
	 * their lengths should match.
	 */
	private static int[] flags = new int[] {1, 1};
	
	// state transition constants
	private static final int STATE_LOADING = 0;
	private static final int STATE_GAME = 1;
	/**
	 * Entered from onEvent when speed runs out; update then counts raceTimer instead of feeding
	 * the pool.
	 */
	private static final int STATE_RUN = 2;
	
	// score gained for each grade
	private static int[] gradePoints = new int[] {0, 10, 20, 40};
	
	// speed percent thresholds and the multiplier each one gives
	private static int[][] boostTable = new int[][] {{0, 1}, {60, 2}, {80, 3}, {90, 4}};
	
	// main game scene
	public static GameScene instance;
	
	// visual resources
	private Image iconImage;
	private Image icon2Image;	
	private Image signImage;
	private Image meterImage;
	private Image gaugeBackImage;
	private FrameEffect sparkEffect;
	private Image cloudImage;
	
	// origin in screen space
	private int labelY = Scene.screenHeight - 50;
	private int labelX = Scene.screenWidth - 80;
	
	// delay and duration of the lane label animation after a hit
	private int boostStart = 500;
	private int boostRange = 1000;
	
	private int state;
	
	// BOOST
	private int speed;
	
	/**
	 * Fixed-point speed changes indexed by hit grade. Grade 0 subtracts 9, so from the start speed
	 * of 50 six grade-0 hits in a row give 50 - 54 = -4 and trigger the run.
	 */
	private static int[] speedDeltas = new int[]
	{
		FixedMath.parse("-9"),
		FixedMath.parse("0"),
		FixedMath.parse("1"),
		FixedMath.parse("3"),
	};
	
	private static int maxSpeed = FixedMath.parse("100");
	/**
	 * Half of maxSpeed, so a fresh round shows the gauge half full.
	 */
	private static int startSpeed = FixedMath.parse("50");
	
	// camera travel during the run
	private int distanceStart;
	private int distanceGoal;

	// RUN MINIGAME
	// total elapsed time (ms) of the running scene
	public int raceTimer;
	
	private int iconY;
	private int iconY2;
	private int signY;
	
	// score multiplier from the current speed
	private int multiplier;
	
	private int selectedIndex;
	
	// time since the last hit
	private int scrollOffset;
	
	// y position of the lane label
	private int markerY;
	
	// SHARED
	// round countdown
	public static CountdownTimer countdown;
	
	// scene elements
	private Ruler ruler;
	private Meter meter;
	
	// minigame specific object pools
	private ObjectPool pool;
	
	// banner
	private Banner banner;

	// scene constructor
	public GameScene(int layer)
	{
		super(layer);
		
		// Static handle for other classes; unload clears it.
		instance = this;
		
		ruler = new Ruler();
		meter = new Meter();
		
		countdown = new CountdownTimer();
		
		banner = new Banner();
	}
	
	public final void load()
	{
		Game.resources.load(imageIds);
		Game.resources.load(soundIds);
	}
	
	public final void init()
	{
		ruler.load();
		meter.load();
		
		// scene resources
		ResourceManager resources = Game.resources;
		// Must exist before resetRace below, which configures and steps the pool.
		this.pool = new ObjectPool(this);
		
		// visual resources
		iconImage = resources.loadImage(3192340769048L);
		icon2Image = resources.loadImage(3256730025601L);	
		signImage = resources.loadImage(3708417319614L);
		meterImage = resources.loadImage(3773220613779L);
		gaugeBackImage = resources.loadImage(3839500523711L);
		cloudImage = resources.loadImage(3902776322340L);
		
		// spark animation displays at meter fill level
		sparkEffect = new FrameEffect(20, resources.loadAnimation(2097385664178L));
		sparkEffect.spawnPerUpdate = 1;
		sparkEffect.maxAge = 1000;
		sparkEffect.spread = new Point(meterImage.getWidth(), 10);
		sparkEffect.screenSpace = true;
		sparkEffect.frameOffset = 4;
		
		// sounds
		SaveData.audio.allocate(soundIds.length);
		SaveData.audio.load(Game.resources, soundIds, flags);
		
		// score display
		scoreLabel = new ScoreLabel(SaveData.font);
		
		banner.start = new Point((ruler.tiles.frameWidth - 9) * 3, Scene.screenWidth - 20);
		banner.load();
		
		resetRace();
		scoreLabel.init();
		
		// Set after resetRace, which leaves state as STATE_GAME, so a new round waits for key 16
		// before play begins.
		state = STATE_LOADING;
		
		countdown.reset(true);
	}
	
	private void resetRace()
	{
		meter.reset();
		Strings.camera.x = 0;
		
		// Places the camera so the meter plus its measured gauge span sits 5 pixels above the
		// screen bottom; update repeats this formula outside the run.
		Strings.camera.y = meter.position.y - Scene.screenHeight + meter.gauge.measure(0, 3) + 5;
		pool.hitLine = meter.position.y;
		
		pool.spawnRange = new Point(meter.position.x - 25, meter.position.x + 35);
		ruler.reset();
		
		visible = true;
		selectedIndex = -1;
		
		pool.reset();
		// Round length in milliseconds.
		countdown.duration = 60000;
		
		speed = startSpeed;
		signY = Scene.screenHeight - signImage.getHeight();
		// Parallax: the icons move opposite to the camera at 1/20 and 1/16 of its offset, the
		// second starting 60 lower.
		iconY = -Strings.camera.y / 20;
		iconY2 = -Strings.camera.y / 16 + 60;
		
		sparkEffect.reset();
		
		multiplier = 1;
		state = STATE_GAME;
		banner.reset();
		
		// step the scene forward until the meter is above -200
		while (meter.position.y > -200)
		{
			// Advances the meter, pool and ruler in fixed 50 ms steps, so play opens with the
			// meter already above -200.
			meter.update(50);
			Strings.camera.y = meter.position.y - Scene.screenHeight + meter.gauge.measure(0, 3) + 5;
			
			pool.update(50);
			ruler.update(50);
		}
	}
	
	public final void update(int delta)
	{
		// handle input
		int action = Game.keyCode;
		
		switch (state)
		{
			case GameScene.STATE_LOADING:
				if (Game.keyState == 1)
				{
					if (action == 16)
					{
						// Clearing keyState consumes the press so it is not handled again.
						Game.keyState = 0;
						
						state = GameScene.STATE_GAME;
						
						countdown.running = true;
					}
				}
				break;
			
			case GameScene.STATE_GAME:
				pool.onAction();
				break;
		}
		
		// handle update calls for each state
		switch (state)
		{
			case STATE_GAME:
				pool.update(delta);
				meter.update(delta);
				// Refreshed after meter.update so the pool's hit line follows the meter's new
				// position on the next frame.
				pool.hitLine = meter.position.y;
				
				sparkEffect.update(delta);
				countdown.update(delta);
				
				// Fires on every update while the countdown is stopped, not only once.
				if (!countdown.running) notifyListeners(0);
				break;
			
			case STATE_RUN:	
				raceTimer += delta;

				// resetRace sets state back to STATE_GAME, restores startSpeed and the 60000 ms
				// duration, and sets multiplier to 1.
				if (raceTimer >= 6000) resetRace();

				meter.update(delta);
				countdown.update(delta);
				
				if (!countdown.running) notifyListeners(0);
				break;
				
			default:
				break;
		}
		
		// scroll offset
		scrollOffset += delta;
		
		// Between 500 and 1500 ms after a hit, the lane label slides from labelY down to labelY +
		// 60.
		if (selectedIndex != -1 && scrollOffset > boostStart && scrollOffset < boostStart + boostRange)
			markerY = GameUtils.interpolate(labelY, labelY + 60, 0, boostRange, scrollOffset - boostStart);
	
		if (state == STATE_RUN)
		{
			// The camera holds for 2 s, then moves from distanceStart to distanceGoal over 4 s,
			// arriving just as the 6000 ms reset happens.
			if (raceTimer >= 2000)
				Strings.camera.y = GameUtils.interpolate(distanceStart, distanceGoal, 0, 4000, raceTimer - 2000);
		}
		else
		{
			// matches y position of the meter
			Strings.camera.y = meter.position.y - Scene.screenHeight + meter.gauge.measure(0, 3) + 5;
			// Follows countdown.remaining, so signY falls from the full sign height to 0 as the
			// round runs out and the sign sinks off screen.
			signY = GameUtils.interpolate(0, signImage.getHeight(), 0, countdown.duration, countdown.remaining);
		}
		
		iconY = -Strings.camera.y / 20;
		iconY2 = -Strings.camera.y / 16 + 60;
		
		ruler.update(delta);
		banner.update(delta);
		
	}
	
	public final CountdownTimer getTimer()
	{
		return countdown;
	}
	
	// called by the object pool when a slot is hit
	public final void onEvent(PoolEntry entry)
	{
		speed += speedDeltas[entry.grade];

		// Capped above only; a low speed is handled by the run branch below.
		if (speed > maxSpeed) speed = maxSpeed;

		// start running
		int overallSpeed;
		
		// Only the integer part counts, so a small positive fraction below 1 also starts the run.
		if ((overallSpeed = FixedMath.toInt(speed)) <= 0)
		{
			state = STATE_RUN;
			
			distanceStart = Strings.camera.y;
			distanceGoal = distanceStart + 400;
			
			speed = 0;
			raceTimer = 0;
			
			// Speed is zeroed, which empties the gauge, and the multiplier keeps its last value
			// until resetRace.
			meter.startFall();
		}
		else
		{
			// speed_percent
			int speedLevel = GameUtils.interpolate(0, 100, 0, FixedMath.toInt(maxSpeed), FixedMath.toInt(speed));
			
			// look up the multiplier for the current speed percent
			for (int cSpeed = 0; cSpeed < boostTable.length; cSpeed++)
			{
				// Keeps the value of the last threshold strictly exceeded: 85 percent passes 0, 60
				// and 80, giving 3; exactly 60 percent gives only 1.
				if (speedLevel > boostTable[cSpeed][0]) multiplier = boostTable[cSpeed][1];
			}
		}
		
		selectedIndex = entry.grade;
		scrollOffset = 0;
		markerY = labelY;
		
		// For example, grade 3 at multiplier 4 adds 40 * 4 = 160.
		scoreLabel.value += gradePoints[entry.grade] * multiplier;

		// A grade-0 hit leaves the meter's target unchanged.
		if (entry.grade != 0)
			meter.setTarget(entry.spring.x);
	}

	// render method
	public final void paint(Graphics graphics)
	{
		// draw background
		graphics.setColor(255, 255, 255);
		// Clears the whole screen to white each frame before layering.
		graphics.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
		
		// DRAW CLOUDS 
		for(int x = screenWidth - signImage.getWidth(); x < screenWidth; x+=2)
			graphics.drawImage(cloudImage,x, 0, 0);
		
		// DRAW SIGN
		graphics.drawImage(signImage, Scene.screenWidth - signImage.getWidth(), Scene.screenHeight - signY, 0);
		
		// DRAW ICON
		graphics.drawImage(iconImage, Scene.screenWidth - 90, iconY, 0);
		graphics.drawImage(icon2Image, Scene.screenWidth - 40, iconY2, 0);
		
		banner.paint(graphics);

		ruler.paint(graphics);
		
		pool.paint(graphics);
		meter.paint(graphics);
		
		// Set true in resetRace; gates the whole HUD.
		if (visible)
		{
			// draw speed gauge
			int width = gaugeBackImage.getWidth();
			int height = gaugeBackImage.getHeight();
			
			int gaugeY = Scene.screenHeight - 20 - height;
			int gaugeX = Scene.screenWidth - width - 6;
			
			// fill level from the current speed
			int speedLevel = GameUtils.interpolate(0, height, 0, FixedMath.toInt(maxSpeed), FixedMath.toInt(speed));
			
			int y = gaugeY + height - speedLevel;
			
			graphics.drawImage(gaugeBackImage, gaugeX, gaugeY, 0);
			
			// Clipping shows only the bottom speedLevel rows of meterImage over the background.
			// The clip is restored to the full screen afterwards, or later draws would be cut off.
			graphics.setClip(gaugeX, y, width, speedLevel);
			graphics.drawImage(meterImage, gaugeX, gaugeY, 0);
			graphics.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
			
			// Sparks start at the top edge of the fill, converted to fixed-point.
			sparkEffect.origin = new Point(FixedMath.fromInt(gaugeX), FixedMath.fromInt(y));
			sparkEffect.render(graphics);
			
			// draw multiplier
			ByteBuffer label = new ByteBuffer("X" + multiplier);
			int labelWidth = SaveData.font.stringWidth(label);
			
			// Centres the multiplier text over the gauge, one line above the fill edge.
			SaveData.font.draw(graphics, gaugeX + gaugeBackImage.getWidth() / 2 - labelWidth / 2, y - SaveData.font.lineHeight, label);
			
			// draw title
			switch (state)
			{
				case GameScene.STATE_LOADING:
					GameUtils.drawLine(graphics, SaveData.font, ResourceManager.strings[23], Scene.screenWidth / 2, Scene.screenHeight / 2, true);
					break;
				
				default:break;
			}
			
			// if active, draw selected lane
			if (selectedIndex != -1)
			{
				label = null;
				
				// Grades 0 to 3 map to texts 29 down to 26.
				switch (selectedIndex)
				{
					case 0:
						label = ResourceManager.texts[29];
						break;
					
					case 1:
						label = ResourceManager.texts[28];
						break;
					
					case 2:
						label = ResourceManager.texts[27];
						break;
					
					case 3:
						label = ResourceManager.texts[26];
						break;
					default:break;
				}
				
				// Frame 1 styles the lane label; it is reset to 0 so later font draws are
				// unaffected.
				SaveData.font.frame = 1;
				SaveData.font.drawString(graphics, labelX, markerY, label);
				SaveData.font.frame = 0;
			}
			
			countdown.draw(graphics);
			
			scoreLabel.draw(graphics);
		}
	}
	
	
	// release the scene's resources
	public final void unload()
	{
		// Releases everything load requested, then frees the audio slots allocated in init.
		Game.resources.unload(imageIds);
		Game.resources.unload(soundIds);
		
		SaveData.audio.releaseAll();
		instance = null;
	}
}
