/*
 * Collects an eight-character name. Update moves a highlight over a 27-cell grid of the letters A
 * to Z plus a backspace cell, and select writes into or erases the name at a cursor. Input and
 * drawing only happen in state 2, reached after the slide-in from SlideInScreen. Two 500 ms phases
 * drive a small bounce on the current name character and on the highlighted grid cell.
 */
package app.screen;

import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import javax.microedition.lcdui.Graphics;

/**
 * Lets the player enter an eight letter name from an on-screen letter grid.
 */
public final class NameEntryScreen extends SlideInScreen {

	String name;
	private int letterIndex;
	private int cursorPhase;
	private int letterPhase;
	private int cursor;

	public NameEntryScreen(MenuBase parentMenu, ByteBuffer titleText) {
		super(parentMenu, titleText);
		reset();
		// Starting the grid phase at 300 keeps its bounce out of step with the cursor bounce.
		letterPhase = 300;
	}

	public final void reset() {
		name = "";
		for (int n = 0; n < 8; n++) {
			// An unused slot is shown as '.', so the name starts as eight dots.
			name = new StringBuffer().append(this.name).append('.').toString();
		}
		letterIndex = 0;
		cursor = 0;
	}

	public final void update(int msec) {
		super.update(msec);

		if (state == 2) {
			int key;
			cursorPhase += msec;
			letterPhase += msec;

			if (cursorPhase >= 500) {
				// Keeps each phase within 0 to 499, even after a long frame.
				cursorPhase -= ((cursorPhase / 500) * 500);
			}
			if (letterPhase >= 500) {
				letterPhase -= ((letterPhase / 500) * 500);
			}

			if (Game.keyState == 1) {
				// 4 and 8 move along a row of the grid, 1 and 2 move a whole row
				if ((key = Game.keyCode) == 4) {
					Game.keyState = 0;
					letterIndex--;
					if (letterIndex < 0) {
						letterIndex = 26;
					}
				} else if (key == 8) {
					Game.keyState = 0;
					letterIndex++;
					if (letterIndex >= 27) {
						letterIndex = 0;
					}
				} else if (key == 1) {
					Game.keyState = 0;
					// Rows hold nine cells, so up and down move by 9 modulo 27; going up from cell
					// 3 gives -6 + 27 = 21.
					letterIndex -= 9;
					if (letterIndex < 0) {
						letterIndex += 27;
					}
				} else if (key == 2) {
					Game.keyState = 0;
					letterIndex += 9;
					if (letterIndex >= 27) {
						letterIndex -= 27;
					}
				} else if ((key & 0x10) == 0x10) {
					Game.keyState = 0;
					if (letterIndex == 26) {//backspace
						final char[] chars = name.toCharArray();
						// Backspace clears the last slot in place when it holds a letter;
						// otherwise the cursor steps back first, but not below 0. With a full name
						// and the cursor at 7, one press clears slot 7 and the next moves to 6 and
						// clears it.
						if (cursor == 7 && chars[cursor] == '.' || cursor != 7) {
							cursor--;
							if (cursor < 0) {
								cursor = 0;
							}
						}
						chars[cursor] = '.';
						name = new String(chars);
					} else {//letter
						final char[] chars = name.toCharArray();
						chars[cursor] = (char) ('A' + letterIndex);
						name = new String(chars);
						++cursor;
						// The cursor stops at 7, so further letters overwrite the last slot.
						if (cursor >= 8) {
							cursor = 7;
						}
					}
				}
			}
		}
	}

	public final void paint(Graphics g) {
		int index, x, y;

		super.paint(g);

		if (state == 2) {
			ByteBuffer instructions = ResourceManager.strings[19];
			int sw = SaveData.bitmapFont.stringWidth(instructions);
			SaveData.bitmapFont.drawString(g, super.screenWidth / 2 - sw / 2, 100, instructions);

			char[] chars = name.toCharArray();

			sw = SaveData.bitmapFont.stringWidth(new ByteBuffer(name));
			x = (super.screenWidth / 2) - (sw / 2);
			y = (super.screenHeight / 2);

			int yp = 0;
			for (int n = 0; n < 8; n++) {
				final char c = chars[n];
				// bounce the character under the cursor
				yp = 0;
				if (cursor == n) {
					if (cursorPhase < 250) {
						// The offset rises from 0 to 6 pixels over the first 250 ms of the phase
						// and falls back over the second 250 ms.
						yp = GameUtils.lerp(0, 6, 0, 250, cursorPhase);
					} else {
						yp = GameUtils.lerp(6, 0, 250, 500, cursorPhase);
					}
				}
				SaveData.bitmapFont.drawChar(g, x, y - yp, (byte) c);
				x += SaveData.bitmapFont.charWidth((byte) c);
			}

			// draw the letter grid, the last cell being backspace
			char st = 'A';
			x = 45;
			y = 200;
			yp = 0;
			int i = 0;
			for (index = 0; index < 27; index++) {
				yp = 0;
				if (letterIndex == index) {
					if (letterPhase < 250) {
						yp = GameUtils.lerp(0, 6, 0, 250, letterPhase);
					} else {
						yp = GameUtils.lerp(6, 0, 250, 500, letterPhase);
					}
				}
				if (index == 26) {
					sw = SaveData.bitmapFont.charWidth((byte) '^');
					SaveData.bitmapFont.drawChar(g, x - sw / 2, y - yp, (byte) '^');
				} else {
					byte letter = (byte) (st++);
					sw = SaveData.bitmapFont.charWidth(letter);
					SaveData.bitmapFont.drawChar(g, x - sw / 2, y - yp, letter);
				}
				x += 18;
				i++;

				// After nine cells the row wraps to x 45 one font line lower, giving three rows
				// with backspace shown as '^' at the end.
				if (i > 8) {
					i = 0;
					y += SaveData.bitmapFont.lineHeight;
					x = 45;
				}
			}
		}
	}
}
