/*
 * Adds a sliding cursor image and key handling on top of the title animation from MenuBase. When
 * the slide-in ends, state becomes 2; there, bit 0x100 starts an exit forward and bit 0x200 an
 * exit back. Once the slide-out completes, confirmed chooses the GameScene onBack call over
 * onAction.
 */
package app.screen;

import app.Game;
import app.resource.ByteBuffer;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import javax.microedition.lcdui.Graphics;

public class SlideInScreen extends MenuBase {

	public static int contentWidth;
	public static int headerHeight;
	public boolean isRoot;

	/** The X-offset of the image that slides in from the left. */
	private int slideX;

	public SlideInScreen(MenuBase parentMenu, ByteBuffer titleText) {
		super(parentMenu, titleText);
		slideX = -SaveData.cursorImage.getWidth();
		// These statics are overwritten with the cursor image size by each new instance.
		contentWidth = SaveData.cursorImage.getWidth();
		headerHeight = SaveData.cursorImage.getHeight();
		this.isRoot = false;
	}

	public void update(int msec) {
		super.update(msec);
		int key;

		if (state == 0) {
			slideX = GameUtils.easeOut(-SaveData.cursorImage.getWidth(), 0, 0, 500, progress);
			if (progress >= 500) {
				state = 2;
			}
		} else if (state == 1) {
			slideX = GameUtils.easeIn(0, MenuBase.screenWidth, 0, 500, progress);
			if (progress >= 500) {
				if (confirmed) {
					GameScene.instance.onBack(this);
				} else {
					GameScene.instance.onAction(this);
				}
			}
		} else if (state == 2) {
			if (Game.keyState == 1) {
				if (((key = Game.keyCode) & 0x100) == 0x100) {
					if (exitable) {
						Game.keyCode = 0;
						confirmed = false;
						startExit();
					}
				} else if ((key & 0x200) == 0x200) {
					if (backEnabled) {
						// at the root navigation screen we are pushed straight away
						if (isRoot) {
							// Here onBack runs immediately, with no slide-out and keyCode left
							// set.
							GameScene.instance.onBack(this);
						} else {
							Game.keyCode = 0;
							confirmed = true;
							startExit();
						}
					}
				}
			}
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.drawImage(SaveData.cursorImage, slideX + 24, 74, 0);

		// The footer keys only show once input is accepted.
		if (state == 2) {
			drawFooter(g);
		}
	}
}
