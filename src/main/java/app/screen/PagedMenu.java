/*
 * Full-screen text viewer that needs setup before use. setup wraps the content into pages of 15
 * lines and prepares the help footer. update turns pages on key codes 4 and 8 and keeps a
 * half-second bobbing cycle. paint draws the title, arrows and current page, then either the
 * footer or the soft keys. Unlike GridMenu, it keeps blank lines at page starts, and update has no
 * exit key.
 */
package app.screen;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;
import CGX.ui.TileAnimation;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

// PagedMenu displays several pages of content with pagination controls.
public final class PagedMenu extends BaseScreen {

	private ByteBuffer title;
	private ByteBuffer pages[][], footerLines[];
	/**
	 * state here holds the 0..6 pixel bob offset for the page arrows, not a screen state.
	 */
	private int pageIndex = 0, timer = 0, state;
	/**
	 * cursor is static, so each call to setup replaces the arrow animation shared by every
	 * PagedMenu.
	 */
	private static TileAnimation cursor;
	private int transition;

	// Wraps long text into fixed-size pages and prepares the footer help lines.
	public final void setup(ByteBuffer title, ByteBuffer content) {
		pageIndex = 0;
		timer = 0;

		cursor = new TileAnimation(Game.resources.loadImage(2356738971049L), 4, 4);
		this.title = title;

		ByteBuffer lines[] = GameUtils.wrapText(SaveData.font, content, SlideInScreen.contentWidth - 40, 15);
		// The page count is ceil(lines / 15): 15 lines give 1 page and 16 give 2; with no lines,
		// (-1 / 15) + 1 is still 1, since Java integer division truncates toward zero.
		pages = new ByteBuffer[((lines.length - 1) / 15) + 1][];

		int index = 0, line = 0;
		pages[0] = new ByteBuffer[15];
		for (int i = 0; i < lines.length; i++) {
			pages[index][line] = lines[i];
			// The next page is allocated only when more lines follow, which matches the page count
			// computed above.
			if (++line >= 15 && i != lines.length - 1) {
				line = 0;
				index++;
				pages[index] = new ByteBuffer[15];
			}
		}
		footerLines = GameUtils.wrapText(SaveData.font, ResourceManager.strings[72], BaseScreen.screenWidth - 60, 99);
	}

	// Handles previous/next page navigation.
	public final void update(int deltaMs) {
		timer += deltaMs;
		if (timer >= 500) {
			timer -= ((timer / 500) * 500);
		}

		// The offset rises from 0 to 6 over the first 250 ms and falls back over the next 250.
		if (timer < 250) {
			state = GameUtils.easeOut(0, 6, 0, 250, timer);
		} else {
			state = GameUtils.easeOut(6, 0, 250, 500, timer);
		}

		if (Game.keyState == 1) {
			Game.keyState = 0;
			// pageIndex is clamped to 0..pages.length-1, so a press past either end leaves it
			// unchanged.
			if (Game.keyCode == 4) {
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 0;
					return;
				}
			} else if (Game.keyCode == 8) {
				pageIndex++;
				if (pageIndex >= pages.length) {
					pageIndex = pages.length - 1;
					return;
				}
			}
		}
	}

	// Draws the active page, page arrows, and navigation footer.
	public final void paint(Graphics g) {
		// Nothing is drawn while ready is false.
		if (!ready) {
			return;
		}

		BaseScreen.drawBackground(g);

		int y = 44;
		//Draw header image and title
		g.drawImage(SaveData.cursorImage, 24, y, 0);
		int x = BaseScreen.screenWidth / 2 - (SaveData.titleFont.stringWidth(title) / 2);
		SaveData.titleFont.drawString(g, x, 10, title);

		if (pageIndex != 0) {
			cursor.drawFrame(g, 2, (BaseScreen.screenWidth / 2) - 10 - cursor.frameWidth, 44 + SlideInScreen.headerHeight + state);
		}
		if (pageIndex < pages.length - 1) {
			cursor.drawFrame(g, 3, (BaseScreen.screenWidth / 2) + 10, 44 + SlideInScreen.headerHeight + state);
		}

		//Draw current page of text
		y += 10;
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (pages[pageIndex][i] == null) {
				break;
			}
			SaveData.font.drawString(g, 44, y, pages[pageIndex][i]);
			y += SaveData.font.lineHeight + 2;
		}

		// When transition equals 100, the wrapped help text is stacked so its last line ends 10
		// pixels above the bottom; otherwise the back and select soft keys are drawn.
		if (transition == 100) {
			Object helpLines = null;
			//Draw help text
			y = BaseScreen.screenHeight - 10 - (footerLines.length * SaveData.font.lineHeight);
			for (int i = 0; i < footerLines.length; i++) {
				GameUtils.drawLine(g, SaveData.font, footerLines[i], BaseScreen.screenWidth / 2, y, false);
				y += SaveData.font.lineHeight;
			}
		} else {
			//Draw next control buttons
			drawButtons(g, 10, BaseScreen.screenHeight - 10, BaseScreen.screenWidth - 22);
		}
	}

	// Draws the soft key icons, as MenuBase.drawFooter does.
	private void drawButtons(Graphics g, int left, int y, int right) {
		GameScene.instance.drawBackKey(g, 3);
		GameScene.instance.drawSelectKey(g, 4);
	}
}
