/*
 * Splits a text into pages of up to 15 wrapped lines when constructed, then shows one page at a
 * time inside the slide-in frame, with bobbing arrows for the neighbouring pages. update moves
 * pageIndex on key codes 4 and 8 within 0..pages-1, and exits on key 16 only when backEnabled is
 * set. paint draws a page's lines until the first null slot.
 */
package app.screen;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;
import CGX.ui.TileAnimation;
import app.Game;
import app.resource.ByteBuffer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// GridMenu presents paginated text content.
public final class GridMenu extends SlideInScreen {
	/**
	 * Each element is a 15-slot ByteBuffer array; unused slots stay null and mark the end of the
	 * page.
	 */
	private Vector pages;
	private int pageIndex = 0, scrollOffset, timer = 0;
	private TileAnimation cursor;
	private boolean centered;

	public GridMenu(MenuBase parent, ByteBuffer title, ByteBuffer content, boolean align_centre) {
		super(parent, title);

		cursor = new TileAnimation(Game.resources.loadImage(2356738971049L), 4, 4);
		ByteBuffer[] lines = GameUtils.wrapText(SaveData.font, content, contentWidth - 40, 15);
		pages = new Vector();

		int line = 0;
		ByteBuffer[] page = new ByteBuffer[15];
		pages.addElement(page);
		for (int i = 0; i < lines.length; i++) {
			// Empty lines are dropped when they would start a page, so no page begins blank.
			if ((line != 0) || (lines[i].length() != 0)) {
				page[line] = lines[i];
				line++;
			}
			// A new page is opened only if more lines follow, so 15 lines give one page and 16
			// give two.
			if (line >= 15) {
				if (i != lines.length - 1) {
					line = 0;
					page = new ByteBuffer[15];
					pages.addElement((Object) page);
				}
			}
		}
		this.centered = align_centre;
	}

	// Advances the slide-in animation and page navigation input.
	public final void update(int deltaMs) {
		super.update(deltaMs);

		timer += deltaMs;
		if (timer >= 1000) {
			// Removing whole seconds keeps timer in 0..999 and preserves the remainder.
			timer -= ((timer / 1000) * 1000);
		}

		switch (state) {
		case 2:
			timer += deltaMs;
			if (timer >= 1000) {
				timer -= ((timer / 1000) * 1000);
			}
			// scrollOffset rises from 0 to 6 over the first half second and falls back over the
			// second, lifting the page arrows.
			if (timer < 500) {
				scrollOffset = GameUtils.easeOut(0, 6, 0, 500, timer);
			} else {
				scrollOffset = GameUtils.easeOut(6, 0, 500, 1000, timer);
			}
			if (Game.keyState == 1) {
				if (Game.keyState == 1) {
					Game.keyState = 0;
					if (Game.keyCode == 4) {
						pageIndex--;
						if (pageIndex < 0) {
							pageIndex = 0;
						}
					} else if (Game.keyCode == 8) {
						pageIndex++;
						if (pageIndex >= pages.size()) {
							pageIndex = pages.size() - 1;
						}
					}
				}

				int key;
				switch (key = Game.keyCode) {
				case 16:
					if (!backEnabled) {
						break;
					}
					Game.keyState = 0;
					confirmed = false;
					startExit();
				}
			}
		}
	}

	// Draws the paged informational screen and the page navigation cursor.
	public final void paint(Graphics g) {
		super.paint(g);

		if (state == 2) {
			int startX = 44, startY = 84;

			if (pageIndex != 0) {
				cursor.drawFrame(g, 2, (screenWidth / 2) - cursor.frameWidth - 20,
						screenHeight - cursor.frameHeight - 4 - scrollOffset);
			}
			if (pageIndex < pages.size() - 1) {
				cursor.drawFrame(g, 3, (screenWidth / 2) + 20,
						screenHeight - cursor.frameHeight - 4 - scrollOffset);
			}

			int x = startX;
			int y = startY;

			ByteBuffer[] page = ((ByteBuffer[]) pages.elementAt(pageIndex));
			for (int i = 0; i < page.length; i++) {
				if (page[i] == null) {
					break;
				}
				int w = SaveData.font.stringWidth(page[i]);
				if (centered) {
					// Centred lines are placed around the middle of the content area, shifted 24
					// pixels from the left edge.
					x = 24 + (contentWidth / 2) - (w / 2);
				}
				SaveData.font.drawString(g, x, y, page[i]);
				y += SaveData.font.lineHeight + 2;
			}
		}
	}
}
