package app.screen;

import app.Game;
import app.resource.ByteBuffer;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import javax.microedition.lcdui.Graphics;

public class SlideInScreen extends MenuBase {

	public static int slideWidth;
	public static int slideHeight;
	public boolean isRoot;

	/** The X-offset of the image that slides in from the left. */
	private int slideX;

	public SlideInScreen(MenuBase parentMenu, ByteBuffer titleText) {
		super(parentMenu, titleText);
		slideX = -SaveData.slideImage.getWidth();
		slideWidth = SaveData.slideImage.getWidth();
		slideHeight = SaveData.slideImage.getHeight();
		this.isRoot = false;
	}

	public void update(int msec) {
		super.update(msec);
		int key;

		if (state == 0) {
			slideX = GameUtils.easeOut(-SaveData.slideImage.getWidth(), 0, 0, 500, progress);
			if (progress >= 500) {
				state = 2;
			}
		} else if (state == 1) {
			slideX = GameUtils.easeIn(0, MenuBase.screenWidth, 0, 500, progress);
			if (progress >= 500) {
				if (goingForward) {
					GameScene.navigator.push(this);
				} else {
					GameScene.navigator.replace(this);
				}
			}
		} else if (state == 2) {
			if (Game.keyState == 1) {
				if (((key = Game.keyCode) & 0x100) == 0x100) {
					if (exitable) {
						Game.keyCode = 0;
						goingForward = false;
						startExit();
					}
				} else if ((key & 0x200) == 0x200) {
					if (backEnabled) {
						// at the root navigation screen we are pushed straight away
						if (isRoot) {
							GameScene.navigator.push(this);
						} else {
							Game.keyCode = 0;
							goingForward = true;
							startExit();
						}
					}
				}
			}
		}
	}

	public void render(Graphics g) {
		super.render(g);
		g.drawImage(SaveData.slideImage, slideX + 24, 74, 0);

		if (state == 2) {
			drawFooter(g);
		}
	}
}
