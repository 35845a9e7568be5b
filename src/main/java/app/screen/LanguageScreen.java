/*
 * Shows five language names with flags under a header image, and tracks the highlighted row in
 * selected. The constructor starts loading three images, and update marks the screen ready once
 * the header image loads; paint draws nothing before that. Up and down presses wrap the selection
 * around rows 0 to 4. A select bit hands the index to command 1001, and bit 0x200 issues command
 * 2.
 */
package app.screen;

import app.Game;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lets the user pick one of the available languages.
 */
public final class LanguageScreen extends BaseScreen {

	private int selected;
	private static String[] languageNames = {"English", "Français", "Italiano", "Deutsch", "Español",};
	private static long[] assetKeys =
			{
		-4294967296L,
		2292544189116L,
		2227252230414L,};

	public LanguageScreen() {
		Game.resources.load(assetKeys);
		ready = false;
		selected = 0;
	}

	public final void init() {
	}

	public final void update(int msec) {
		Image image;
		int key;

		image = Game.resources.loadImage(2227252230414L);
		if (image != null) {
			this.ready = true;
		}

		key = Game.keyCode;
		// Keys are only handled while keyState is 1, and each handled key sets it to 0 so one
		// press moves the selection once; keyCode itself is left as it is.
		if (Game.keyState == 1) {
			if (key == 1) {
				Game.keyState = 0;
				selected--;
				if (selected < 0) {
					selected = 4;
				}
			} else if (key == 2) {
				Game.keyState = 0;
				selected++;
				if (selected > 4) {
					selected = 0;
				}
			}

			if ((key & 0x10) == 0x10 || (key & 0x100) == 0x100) {
				Game.keyState = 0;
				command(1001, new Integer(selected));
				return;
			} else if ((key & 0x200) == 0x200) {
				Game.keyState = 0;
				command(2, null);
			}
		}
	}

	public final void paint(Graphics g) {
		Image headerImage;
		int menuWidth, menuHeight, startY;
		int menuItemHeight;
		int numItems, index;
		int x, y;

		if (!this.ready) {
			return;
		}

		BaseScreen.drawBackground(g);

		menuWidth = Game.getScreenWidth();
		menuHeight = Game.getScreenHeight();
		headerImage = Game.resources.loadImage(2227252230414L);

		menuItemHeight = SaveData.systemFont.getHeight();
		menuItemHeight += 6;

		numItems = 6;

		// Vertical centring counts six rows: a blank gap row plus the five names. With 20 pixel
		// rows, a 40 pixel header and a 320 pixel screen, startY = 160 - (120 + 40) / 2 = 80.
		startY = (menuHeight / 2) - (((menuItemHeight * numItems) + headerImage.getHeight())) / 2;

		x = menuWidth / 2;
		y = startY;

		g.drawImage(headerImage, x - headerImage.getWidth() / 2, y, 0);
		y += headerImage.getHeight() + menuItemHeight;

		for (index = 0; index < languageNames.length; ++index) {
			drawMenuItem(g, y, languageNames[index], index, menuWidth, menuItemHeight);
			y += menuItemHeight;
		}

		g.setColor(0);
		GameUtils.drawLeftText(g, SaveData.selectLabels[selected], false);
		GameUtils.drawRightText(g, SaveData.exitLabels[selected], false);
	}

	/** Draws one language row: the highlight bar, its flag from the flag strip and its name. */
	private void drawMenuItem(Graphics g, int y, String text, int langId, int menuWidth, int menuItemHeight) {
		int textWidth;
		int cx, cy;
		Image flags;

		flags = Game.resources.loadImage(2292544189116L);
		textWidth = SaveData.systemFont.stringWidth(text);

		if (langId == this.selected) {
			g.setColor(0x222222);
			g.fillRect(-10, y, menuWidth + 10, menuItemHeight);
		}

		// The flag cell is 18 by 14 pixels and starts 35 pixels left of centre; the name follows
		// 24 pixels further right.
		cx = Game.getScreenWidth() / 2 - 14 - 21;
		cy = y + ((menuItemHeight - 14) / 2);

		// Clipping to one cell and shifting the strip left by langId * 18 shows only that
		// language's flag; for langId 2 the strip is drawn 36 pixels left. The clip is then reset
		// to the full screen so later drawing is not cut off.
		g.setClip(cx, cy, 18, 14);
		g.drawImage(flags, cx - (langId * 18), cy, 0);
		g.setClip(0, 0, Game.getScreenWidth(), Game.getScreenHeight());

		if (langId == this.selected) {
			g.setColor(0xffffff);
			g.drawRect(cx, cy, 18 - 1, 14 - 1);
		}

		cx = cx + 24;
		cy = y + 3;

		g.setFont(SaveData.systemFont);
		if (langId == this.selected) {
			g.setColor(0xffffff);
		} else {
			g.setColor(0);
		}
		g.drawString(text, cx, cy, 0);
	}

	public static void setEnabled(boolean manualLanguageInitialization) {
	}
}
