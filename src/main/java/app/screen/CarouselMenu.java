/*
 * Lays menu items out in one horizontal row centred on the selected item, slides them sideways
 * when the selection moves, and hands the chosen item to MenuItem.select. show computes every
 * item's resting position from the selection and the label widths. scrollBy stores the new layout
 * in targetPosition and the old one in lastPosition, and update then drives animate over 500 ms to
 * interpolate between them. States 0 and 1 keep items off screen until progress reaches 500, while
 * state 2 reads keys. phase cycles every 500 ms and makes the arrows and the selected label bob.
 */
package app.screen;

import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// CarouselMenu animates menu items horizontally.
public class CarouselMenu extends MenuBase {
	/**
	 * Holds MenuItem objects in left-to-right order; every method casts elements to MenuItem, and
	 * detach empties the list and sets it to null.
	 */
	public Vector items = new Vector();
	public int selectedIndex;
	/**
	 * targetIndex is the index the running slide ends on; selectedIndex only takes that value when
	 * animate finishes.
	 */
	private int targetIndex, animOffset;
	private boolean animating = false;
	/**
	 * phase counts milliseconds in a 0 to 500 cycle that drives the bobbing of the arrows and the
	 * selected label.
	 */
	private int phase;
	/**
	 * timer is the elapsed milliseconds of the running slide; a value of 500 or more ends it.
	 */
	private int timer;

	public CarouselMenu(MenuBase parent, ByteBuffer title) {
		super(parent, title);

		GameUtils.setRange(75, 100);
		GameUtils.setRange(75, 30);
	}

	// Safely returns a menu item while clamping invalid indices into range.
	public final MenuItem getItem(int index) {
		// Clamps index to 0..size-1, so -3 returns the first item and 99 the last; with no items
		// the clamp gives -1 and Vector.elementAt throws.
		if (index < 0) {
			index = 0;
		}
		if (index > items.size() - 1) {
			index = items.size() - 1;
		}
		return ((MenuItem) items.elementAt(index));
	}

	// Prepares item positions before the carousel slides into view.
	public final void enter() {
		super.enter();

		phase = 0;
		confirmed = false;
		show();

		// Moving every item to y = -500 keeps them off screen until update leaves state 0, where
		// show puts them back on the centre line.
		for (int i = 0; i < items.size(); i++) {
			getItem(i).position.y = -500;
		}
	}

	// Advances the selection animation and forwards input to the selected state.
	public final void update(int deltaMs) {
		super.update(deltaMs);

		// Subtracting 500 instead of resetting keeps the carry, so 480 plus 40 becomes 20.
		phase += deltaMs;
		if (phase > 500) {
			phase -= 500;
		}

		switch (state) {
		case 0:
			// Once progress reaches 500 the menu goes to state 2 and show restores the items to
			// the centre line; before that they are held at y = -500 every frame.
			if (progress >= 500) {
				state = 2;
				animOffset = 100;
				show();
				break;
			} else {
				for (int i = 0; i < items.size(); i++) {
					MenuItem item = getItem(i);
					item.position.y = -500;
				}
			}
			break;
		case 1:
			// At the end of state 1 the selected item is activated with the confirmed flag set by
			// the key that began the exit, and the selection resets to the first item.
			if (progress >= 500) {
				state = 2;

				MenuItem selectedItem = null;
				for (int i = 0; i < items.size(); i++) {
					selectedItem = getItem(i);
				}
				selectedItem = getItem(selectedIndex);
				selectedItem.select(confirmed);
				selectedIndex = 0;
			} else {
				for (int i = 0; i < items.size(); i++) {
					MenuItem item = getItem(i);
					item.position.y = -500;
				}
			}
			break;
		case 2:
			if (Game.keyState == 1) {
				int key;
				switch (key = Game.keyCode) {
				case 4:
					Game.keyState = 0;
					// Pushing timer past 500 and calling animate finishes a running slide at once,
					// so selectedIndex already holds the target before the next move is measured
					// from it.
					if (animating) {
						timer = 501;
						animate();
					}
					scrollBy(-1);
					break;
				case 8:
					Game.keyState = 0;
					if (animating) {
						timer = 501;
						animate();
					}
					scrollBy(1);
					break;
				}
				// Bit 0x10 or 0x100 leaves without confirming; bit 0x200 leaves with confirmed
				// set, but only when a next screen exists.
				if (((key & 0x10) == 16) || ((key & 0x100) == 256)) {
					Game.keyCode = 0;
					Game.keyState = 0;
					confirmed = false;
					if (animating) {
						timer = 501;
						animate();
					}
					MenuItem selectedItem1 = getItem(selectedIndex);
					// Until a tournament has been won, the item that itemForIndex returns for
					// SaveData.slotCount ignores this key; a disabled item goes straight to
					// select(false) without the exit transition.
					if ((SaveData.anyTournamentWon())
							|| (selectedItem1 != GameScene.instance.itemForIndex(SaveData.slotCount))) {
						if (selectedItem1.enabled) {
							startExit();
						} else {
							selectedItem1.select(false);
						}
					}
				} else if (((key & 0x200) == 512) && (next != null)) {
					Game.keyCode = 0;
					Game.keyState = 0;
					confirmed = true;
					if (animating) {
						timer = 501;
						animate();
					}
					startExit();
				}
			}
			break;
		}

		// Runs after input handling, so a slide that scrollBy started this frame already advances
		// by deltaMs.
		if (animating) {
			timer += deltaMs;
			animate();
		}
	}

	// Starts a slide animation for the requested horizontal offset.
	private void scrollBy(int offset) {
		// Moves past either end are ignored: with 3 items and selectedIndex 2, an offset of 1
		// gives 3, which is not below 3, so nothing happens.
		if (selectedIndex + offset >= items.size()) {
			return;
		}
		if (selectedIndex + offset < 0) {
			return;
		}
		// Laying out once with the new selection and once with the old leaves targetPosition.x at
		// each item's final x, and lastPosition.x and position.x at its current x, which animate
		// interpolates between.
		selectedIndex += offset;
		show();

		for (int i = 0; i < items.size(); i++) {
			MenuItem item = getItem(i);
			item.targetPosition.x = item.lastPosition.x;
		}
		selectedIndex -= offset;
		show();

		targetIndex = (selectedIndex + offset);
		animating = true;
		timer = 0;
	}

	// Interpolates every item between its old and new carousel position.
	private void animate() {
		// At 500 ms or more the slide ends: selectedIndex takes targetIndex and show snaps every
		// item to its exact resting place.
		if (timer >= 500) {
			animating = false;

			MenuItem newItem = getItem(targetIndex);
			newItem = null;

			MenuItem oldItem = getItem(selectedIndex);
			oldItem = null;

			selectedIndex = targetIndex;
			show();
		} else {
			animOffset = GameUtils.easeInOut(30, 100, 0, 500, timer);
			MenuItem newItem = getItem(targetIndex);
			newItem = null;

			animOffset = GameUtils.easeInOut(100, 30, 0, 500, timer);
			MenuItem oldItem = getItem(selectedIndex);
			oldItem = null;

			for (int i = 0; i < items.size(); i++) {
				MenuItem item = getItem(i);
				// easeInOut maps timer over 0..500 onto lastPosition.x..targetPosition.x for each
				// item; y does not change.
				item.position.x = GameUtils.easeInOut(item.lastPosition.x, item.targetPosition.x, 0, 500, timer);
			}
		}
	}

	// Lays out all items around the current selection in a single centered row.
	public final void show() {
		int xpos;
		int sw = Game.getScreenWidth();
		int sh = Game.getScreenHeight();
		int sx = sw / 2, sy = sh / 2;

		MenuItem selectedItem = getItem(selectedIndex);

		// Each new position is also copied into lastPosition, so calling show marks the current
		// layout as the start point of the next slide.
		selectedItem.position = new Point(sx, sy);
		selectedItem.lastPosition.x = getItem(selectedIndex).position.x;
		selectedItem.lastPosition.y = getItem(selectedIndex).position.y;

		// Later items are chained rightwards from the selected label's right edge with a 140-pixel
		// gap: on a 240-wide screen a 60-wide selected label ends at 150, and a next label 40 wide
		// is centred at 150 + 140 + 20 = 310.
		xpos = sx + (SaveData.titleFont.stringWidth(selectedItem.label) / 2);
		for (int i = selectedIndex + 1; i < items.size(); i++) {
			MenuItem laterItem = getItem(i);
			xpos += (140 + (SaveData.titleFont.stringWidth(laterItem.label) / 2));
			laterItem.position = new Point(xpos, sy);
			xpos += SaveData.titleFont.stringWidth(laterItem.label) / 2;
			laterItem.lastPosition.x = getItem(i).position.x;
			laterItem.lastPosition.y = getItem(i).position.y;
		}

		// Earlier items follow the mirror of the same rule, leftwards from the selected label's
		// left edge.
		xpos = sx - (SaveData.titleFont.stringWidth(selectedItem.label) / 2);
		for (int i = selectedIndex - 1; i >= 0; i--) {
			MenuItem earlierItem = getItem(i);
			xpos -= (140 + (SaveData.titleFont.stringWidth(earlierItem.label) / 2));
			earlierItem.position = new Point(xpos, sy);
			xpos -= SaveData.titleFont.stringWidth(earlierItem.label) / 2;
			earlierItem.lastPosition.x = getItem(i).position.x;
			earlierItem.lastPosition.y = getItem(i).position.y;
		}
	}

	// Draws the carousel background, animated items, and left/right selection arrows.
	public final void paint(Graphics g) {
		super.paint(g);

		// Arrows and footer appear only when the carousel is at rest in state 2; during a slide,
		// and in states 0 and 1, only the items are drawn.
		if (!animating && (state == 2)) {
			drawItems(g);
			drawFooter(g);

			int offs = 0;

			if (phase < 250) {
				offs = GameUtils.easeOut(0, 8, 0, 250, phase);
			} else {
				offs = GameUtils.easeOut(8, 0, 250, 500, phase);
			}

			// The left arrow is hidden on the first item and the right arrow on the last.
			if (selectedIndex != 0) {
				GameScene.instance.arrows.drawFrame(g, 2, 15, (screenHeight / 2) + offs);
			}
			if (selectedIndex != items.size() - 1) {
				GameScene.instance.arrows.drawFrame(g, 3, screenWidth - 15, (screenHeight / 2) + offs);
			}
		} else if ((state == 0) || (state == 1)) {
			drawItems(g);
		} else {
			if (animating) {
				drawItems(g);
			}
		}
	}

	// Draws only the items close enough to the visible area and animates the selected label.
	private void drawItems(Graphics g) {
		int selectedOffset = 0, fullWidth = Game.getScreenWidth();

		if (phase < 250) {
			selectedOffset = GameUtils.easeOut(0, 8, 0, 250, phase);
		} else {
			selectedOffset = GameUtils.easeOut(8, 0, 250, 500, phase);
		}

		for (int i = 0; i < items.size(); i++) {
			MenuItem item = getItem(i);
			int w = SaveData.titleFont.stringWidth(item.label);
			// An item is drawn while its centre lies within half its width beyond either screen
			// edge: a label 80 wide on a 240-wide screen is drawn for x from -39 to 279.
			if ((item.position.x > -w / 2) && (item.position.x < fullWidth + w / 2)) {
				if ((selectedIndex == i) && (state == 2)) {
					item.draw(g, selectedOffset);
				} else {
					item.draw(g, 0);
				}
			}
		}
	}

	/**
	 * Clears each item's owner link before emptying the list; items is null afterwards, so no
	 * other method of this menu may run after detach.
	 */
	public final void detach() {
		super.detach();

		for (int i = 0; i < items.size(); i++) {
			((MenuItem) items.elementAt(i)).owner = null;
		}
		items.removeAllElements();
		items = null;
	}
}
