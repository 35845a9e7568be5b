package CGX.hud;

import CGX.engine.PoolEntry;
import CGX.engine.ScreenBase;
import game.effects.DecayEffect;
import game.effects.ParticleSystem;
import CGX.ui.SaveData;
import CGX.ui.TileAnimation;
import CGX.ui.GameUtils;
import CGX.ui.Point;

import app.Game;
import app.math.FixedMath;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Track of 14 slots filled bottom-up. In FILL, items fly onto slots. WAIT holds the full track. In
 * REMOVE, the player repeats each slot's lane from the top slot down while the bar drains.
 */
public final class ProgressTrack extends ScreenBase {
	
	// DATA MEMBERS -------------------------------------------------------------------------
	
	// visual resources
	private TileAnimation barTiles;
	private static TileAnimation itemTiles;		
	private Image lowImage;
	private Image highImage;
	private ByteBuffer label;
	
	// particle effect shown when the track is full
	private DecayEffect particles;
	
	// animation
		// animation timers
		private int phaseTimer;
		private int phaseTwoTimer;
	
		// time (ms) to animate phase one and two
		private static int phaseOneLimit = 2000;
		public int phaseTwoLimit;
		private static int itemLimit = 1000;
	
	// items that are still moving onto the track
	private Vector items;

	// state variables
	public static final int STATE_FILL = 0;
	public static final int STATE_WAIT = 1;
	public static final int STATE_REMOVE = 2;
	public int stage;
	public boolean mistake;
	
	// the data for each individual slot on the track
	private PoolEntry[] slots;
	
	// the total number of items required for this track
	private int maxItems;
	
	// the number of slots that are currently full
	private int filledSlots;
	
	// specific animation frame for the filled track
	private int animFrame;
	
	// fill height of the track bar
	private int barLevel;
	
	// the pulse effect timer for the current slot that the player must hit
	private int pulseTimer;
	
	// the next slot that player should hit
	private int nextSlot;
	
	// previous track fill height
	private int prevLevel;
	
	// track fill rate animation
	private int displayLevel;
	private int level;
	/**
	 * Values of 1000 or more mean no level animation is running.
	 */
	private int levelAnimTime;
	
	// methods ------------------------------------------------------------------------------
	
	public final void init()
	{
		ResourceManager resources = Game.resources;
		
		//visual resource
		barTiles = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
		itemTiles = new TileAnimation(resources.loadImage(2418849483315L), 4, 4);
		lowImage = resources.loadImage(3773220613779L);
		highImage = resources.loadImage(3839500523711L);
		
		// highImage is drawn at the same place and clipped to this size.
		width = lowImage.getWidth();
		height = lowImage.getHeight();
		
		// position
		x = ScreenBase.screenWidth - 10 - width;
		y = ScreenBase.screenHeight - 20 - height;
		
		// fill height
			// current
			level = 0;
			displayLevel = 0;
			
			// previous
			prevLevel = 0;
			
		// animation timer
		levelAnimTime = 1001;
		
		// initialize particle effects		
		particles = new DecayEffect(100, resources.loadAnimation(2097385664178L));
		particles.spawnPerUpdate = 1;
		particles.maxAge = 3000;
		particles.spread = new Point(itemTiles.frameWidth / 2, itemTiles.frameHeight / 2);
		particles.screenSpace = true;
		
		((ParticleSystem)particles).emitting = false;
		particles.gravity = true;
		
		particles.speedRange = new Point(FixedMath.parse("-30"), FixedMath.parse("30"));
		particles.frameOffset = 4;
		
		// initialize the item array
		slots = new PoolEntry[14];
		items = new Vector<int[]>();

		// set the position of each slot
		int rowY = y + height - barTiles.frameHeight - 4;
		
		// set the text to display on the track
		label = ResourceManager.texts[71];
		
		for (int index = 0; index < slots.length; index++)
		{
			slots[index] = new PoolEntry();
			slots[index].spring.x = x + 8;
			slots[index].spring.y = rowY;
			slots[index].visible = false;
			rowY -= barTiles.frameHeight;
		}
	}
	
	// initialize the track and supply a cap on the number of hit-able slots
	public final void setLevel(int newLevel)
	{
		// reset slots
		for (int index = 0; index < slots.length; index++)
		{
			slots[index].visible = false;
			slots[index].released = false;
		}
		
		// protect us from running out slots to fill
		if (newLevel > slots.length - 1) newLevel = slots.length - 1;
		
		// set player targets		
		maxItems = newLevel;
		
		// Time for the drain phase; each item gets less time as the count grows. 10 items give 10
		// * 500 = 5000 ms, and 13 items give 13 * 350 = 4550 ms.
		phaseTwoLimit = maxItems * (1000 - maxItems * 50);
		
		filledSlots = 0;
		phaseTimer = 0;
		stage = STATE_FILL;
		phaseTwoTimer = 0;
		barLevel = 0;
		
		// Input starts at the last filled slot, so slots are replayed in reverse fill order.
		nextSlot = newLevel - 1;
		mistake = false;
	}
	
	// place items into the array of active elements that need to be hit
	public final void push(int itemX, int itemY, int lane, int grade)
	{
		// Pushes are ignored after the track is full, which keeps filledSlots within maxItems.
		if (stage != STATE_FILL) return;
		
		// maintain a list of slots that have been filled
		slots[filledSlots].lane = lane;
		slots[filledSlots].grade = grade;
		// The slot stays hidden until its flying item lands.
		slots[filledSlots].visible = false;
		
		// create an array with relevant info for the new item
		int[] entry = new int[4];
		entry[0] = itemX;	// x
		entry[1] = itemY;	// y
		// The slot index links the flying item to the slot it lands on.
		entry[2] = filledSlots;
		entry[3] = 0;		// elapsed time
		
		items.addElement(entry);

		// update the current slot limit
		filledSlots++;
		
		if (filledSlots == maxItems) 
			stage = STATE_WAIT;
			
		// handle track fill rate
		barLevel = GameUtils.interpolate(0, height, 0, maxItems, filledSlots);
		
		prevLevel = level;
		level = barLevel;
		
		// Restarts the 1000 ms slide from prevLevel to the new level.
		levelAnimTime = 0;
	}
	
	// remove an item from the list of active items on the track and update the fill height
	public final void pop()
	{
		// Drops the newest item still in flight. If it has already landed, only the slot below is
		// hidden.
		if (items.size() != 0) items.removeElementAt(items.size() - 1);
		
		// update filled slot count
		filledSlots--;
		// Clamped so a pop on an empty track still indexes slot 0.
		if (filledSlots < 0) filledSlots = 0;
		
		// handle fill rate
		slots[filledSlots].visible = false;
		barLevel = GameUtils.interpolate(0, height, 0, maxItems, filledSlots);
		
		prevLevel = level;
		level = barLevel;
		levelAnimTime = 0;
	}
	
	public final void update(int delta)
	{
		// update animations
		animFrame++;
		// Cycles through 5 values; render shows lowImage on 2 of them.
		if (animFrame > 4) animFrame = 0;
		
		pulseTimer += delta;
		// Wraps into 0 to 499 even after a long frame; for example, 1320 becomes 320.
		if (pulseTimer >= 500) pulseTimer -= pulseTimer / 500 * 500;
		
		if (levelAnimTime < 1000)
		{
			levelAnimTime += delta;
			displayLevel = GameUtils.interpolate(prevLevel, level, 0, 1000, levelAnimTime);
		}
		else prevLevel = level;
		
		// move active items
		for (int index = 0; index < items.size(); index++)
		{
			int[] element = (int[])items.elementAt(index);
			
			element[3] += delta;
			
			// After itemLimit ms the item lands: its slot becomes visible and index steps back to
			// make up for the removal.
			if (element[3] >= itemLimit)
			{
				slots[element[2]].visible = true;
				
				items.removeElementAt(index);
				index--;
			}
		}
		
		if (stage == STATE_WAIT)
		{
			phaseTimer += delta;
			
			// The full track is held for phaseOneLimit ms before the drain begins.
			if (phaseTimer > phaseOneLimit)
			{
				stage = STATE_REMOVE;
				
				// start the ticker!
				GameScene.instance.player.jump(phaseTwoLimit);
				
				// spawn some particles
				particles.emit(100, ScreenBase.screenWidth - 40,  40);
				
				// reset the animation
				prevLevel = 0;
				displayLevel = 0;
				level = 0;
				// 1001 stops the level interpolation until the next push.
				levelAnimTime = 1001;
			}
		}
		else if (stage == STATE_REMOVE)
		{
			phaseTwoTimer += delta;
			
			if (phaseTwoTimer > phaseTwoLimit)
			{
				GameScene.instance.stepBack();
			}
			else
				barLevel = GameUtils.interpolate(height, 0, 0, phaseTwoLimit, phaseTwoTimer);
			
			// process player input
			int action = Game.keyCode;
			
			// Key codes 1, 2, 4 and 8 map to lanes 0 to 3. Clearing keyState makes each press
			// count once.
			if (Game.keyState == 1 && stage == STATE_REMOVE)
			{
				if (action == 1) { Game.keyState = 0; handleKey(0); }
				if (action == 2) { Game.keyState = 0; handleKey(1); }
				if (action == 4) { Game.keyState = 0; handleKey(2); }
				if (action == 8) { Game.keyState = 0; handleKey(3); }
			}
		}
		
		particles.update(delta);
	}
	
	private void handleKey(int lane)
	{
		// Counts down from maxItems - 1 as keys are handled.
		PoolEntry input = slots[nextSlot];
		
		// Released slots are drawn from itemTiles instead of barTiles.
		input.released = true;
		
		// wrong key
		if (input.lane != lane)
		{
			// A wrong lane hides the slot, takes back the grade's points and marks a mistake.
			input.visible = false;
			GameScene.instance.floatingScore.amount -= GameScene.pointValues[input.grade];
			mistake = true;
		}
		
		nextSlot--;
		
		// done with minigame
		if (nextSlot < 0) GameScene.instance.advance();
	}
	
	public final void render(Graphics graphics)
	{
		// render track
		if (stage != STATE_FILL && stage != STATE_REMOVE) 
		{
			if (stage == STATE_WAIT)
			{
				if (animFrame < 2) graphics.drawImage(lowImage, x, y, 0);
				else graphics.drawImage(highImage, x, y, 0);
			}
		}
		else
		{
			int fill = displayLevel;
			// REMOVE shows the draining bar, and FILL shows the animated fill level.
			if (stage == STATE_REMOVE) fill = barLevel;
			
			graphics.drawImage(highImage, x, y, 0);
			graphics.setClip(x, y + height - fill, width, fill);
			graphics.drawImage(lowImage, x, y, 0);
			graphics.setClip(0, 0, ScreenBase.screenWidth, ScreenBase.screenHeight);

			int labelWidth = SaveData.font.stringWidth(label);
			int labelOffset;
			
			// Triangle pulse of 0 to 8 to 0 px over 500 ms; both 125 and 375 give 4.
			if (pulseTimer < 250) labelOffset = GameUtils.interpolate(0, 8, 0, 250, pulseTimer);
			else labelOffset = GameUtils.interpolate(8, 0, 250, 500, pulseTimer);
				
			if (stage==STATE_REMOVE) SaveData.font.draw(graphics, x + width / 2 - labelWidth / 2, y + 4 + labelOffset, label);
		}
		
		// draw active items
		for (int index = 0; index < items.size(); index++)
		{
			int[] element = (int[])items.elementAt(index);
			
			// Items fly in a straight line from where they were pushed to their slot over
			// itemLimit ms.
			int xPos = GameUtils.interpolate(element[0], slots[element[2]].spring.x, 0, itemLimit, element[3]);
			int yPos = GameUtils.interpolate(element[1], slots[element[2]].spring.y, 0, itemLimit, element[3]);
			
			// Frame is lane + grade * 4 on the 4x4 sheet; for example, lane 2 with grade 3 gives
			// 14.
			itemTiles.drawFrame(graphics, slots[element[2]].lane + (slots[element[2]].grade << 2), xPos, yPos);
		}
		
		// render filled slots
		for (int index = 0; index < slots.length; index++)
		{
			PoolEntry element = slots[index];
			
			if (element.visible)
			{
				// if it is the key slot, animate it
				int pulseOffset = 0;
				
				// Only the slot awaiting input pulses, lifted upward by the offset.
				if (stage == STATE_REMOVE && index == nextSlot)
				{
					if (pulseTimer < 250) pulseOffset = GameUtils.interpolate(0, 8, 0, 250, pulseTimer);
					else pulseOffset = GameUtils.interpolate(8, 0, 250, 500, pulseTimer);
				}
				
				if (element.released == true)
					itemTiles.drawFrame(graphics, element.lane + (element.grade << 2), element.spring.x, element.spring.y - pulseOffset);
				else
					barTiles.drawFrame(graphics, element.lane + (element.grade << 2), element.spring.x, element.spring.y - pulseOffset);
			}
		}
		
		// draw the particles on top
		particles.render(graphics);
	}
}
