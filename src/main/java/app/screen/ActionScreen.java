package app.screen;

import CGX.ui.Point;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

// ActionScreen shows a message and a single centered menu item.
public final class ActionScreen extends SlideInScreen {

	/**
	 * Must be assigned before the screen reaches state 2, because paint() dereferences it there.
	 */
	public MenuItem item = null;

	public ActionScreen(MenuBase parent, ByteBuffer title) {
		super(parent, title);
	}

	// Delegates to the base entry handling.
	public final void enter() {
		super.enter();
	}

	// Delegates to the base exit handling.
	public final void startExit() {
		super.startExit();
	}

	// Waits for the contextual action to be dismissed.
	public final void update(int deltaMs) {
		super.update(deltaMs);

		switch (state) {
		case 2:
			// Only a press with bit 0x10 set dismisses the screen. Clearing keyState consumes the
			// press so later readers this frame see no key.
			if (Game.keyState == 1) {
				int key;
				if (((key = Game.keyCode) & 0x10) == 16) {
					Game.keyState = 0;
					confirmed = false;
					super.startExit();
				}
			}
		}
	}

	// Draws the contextual action label and centered action item.
	public final void paint(Graphics g) {
		super.paint(g);

		if (state == 2) {
			ByteBuffer label = ResourceManager.strings[55];
			int x = screenWidth / 2 - (SaveData.titleFont.stringWidth(label) / 2);
			SaveData.titleFont.drawString(g, x, 90, label);

			// The position is rebuilt every frame, centring the item 20 px below mid-screen.
			int y = 20 + (screenHeight / 2);
			item.position = new Point(screenWidth / 2, y);
			item.draw(g, 0);
		}
	}
}
