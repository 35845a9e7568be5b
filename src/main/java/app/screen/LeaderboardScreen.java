/*
 * Shows a centred, wrapped message followed by the leaderboard entries in drawOrder, and leaves on
 * key bit 0x10 without confirming. The message is wrapped once in the constructor to contentWidth
 * - 80 pixels. Rows start at y = 140 and are 20 pixels apart.
 */
package app.screen;

import CGX.ui.GameUtils;
import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

// LeaderboardScreen shows a message together with the leaderboard table.
public final class LeaderboardScreen extends SlideInScreen {
	private ByteBuffer lines[];

	public LeaderboardScreen(MenuBase parent, ByteBuffer title) {
		super(parent, title);

		lines = GameUtils.wrapText(SaveData.titleFont, ResourceManager.strings[57],
				contentWidth - 80, 99);
	}

	// Waits for the player to continue after the leaderboard result is displayed.
	public final void update(int deltaMs) {
		super.update(deltaMs);

		switch (state) {
		case 2:
			if (Game.keyState == 1) {
				int key;
				if (((key = Game.keyCode) & 0x10) == 16) {
					Game.keyState = 0;
					confirmed = false;
					startExit();
				}
			}
		}
	}

	// Draws the message body and the ranked entries.
	public final void paint(Graphics g) {
		super.paint(g);

		if (state == 2) {
			int y = 85;

			for (int i = 0; i < lines.length; i++) {
				int x = screenWidth / 2 - (SaveData.titleFont.stringWidth(lines[i]) / 2);
				SaveData.titleFont.drawString(g, x, y, lines[i]);
				y += SaveData.titleFont.lineHeight;
			}

			Leaderboard table = Leaderboard.current;
			y = 140;
			for (int i = 0; i < table.drawOrder.length; i++) {
				ByteBuffer name = null;
				int score;
				// An index equal to players.length denotes the player's own row, shown with the
				// table's name and total; other rows show that player's height value.
				if (table.drawOrder[i] == table.players.length) {
					name = table.name;
					score = table.total;
				} else {
					name = table.players[table.drawOrder[i]].name;
					score = table.players[table.drawOrder[i]].height;
				}
				SaveData.titleFont.drawString(g, 44, y, name);
				ByteBuffer cp = new ByteBuffer("" + score);
				// Right-aligns each score: a number 30 pixels wide with contentWidth 200 starts at
				// x = 174.
				int x = 4 - SaveData.titleFont.stringWidth(cp) + contentWidth;
				SaveData.titleFont.drawString(g, x, y, cp);
				y += 20;
			}
		}
	}
}
