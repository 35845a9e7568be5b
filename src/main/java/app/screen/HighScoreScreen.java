/*
 * Shows a centred, wrapped message and then a ranked table from Leaderboard.current, and leaves on
 * key bit 0x10 without confirming. Both messages are wrapped once in the constructor to
 * contentWidth - 80 pixels. paint picks one of them by whether the current level index lies past
 * the last entry of Leaderboard.levels.
 */
package app.screen;

import CGX.ui.GameUtils;
import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

// HighScoreScreen shows either ranked or unranked leaderboard messaging after a scored run.
public final class HighScoreScreen extends SlideInScreen {
	/**
	 * Wrapped lines of string 59, shown while the level index is within Leaderboard.levels; nurls
	 * holds string 60 for any larger index.
	 */
	private ByteBuffer urls[];
	private ByteBuffer nurls[];

	public HighScoreScreen(MenuBase parent, ByteBuffer title) {
		super(parent, title);
		urls = GameUtils.wrapText(SaveData.titleFont, ResourceManager.strings[59],
				contentWidth - 80, 99);
		nurls = GameUtils.wrapText(SaveData.titleFont, ResourceManager.strings[60],
				contentWidth - 80, 99);
	}

	// Waits for the player to continue after the high-score message is displayed.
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

	// Draws the high-score message or the unranked fallback text depending on the result state.
	public final void paint(Graphics g) {
		super.paint(g);

		if (state == 2) {
			int y = 85;

			ByteBuffer urls[];
			if (Leaderboard.current.levelIndex > Leaderboard.levels.length - 1) {
				urls = nurls;
			} else {
				urls = this.urls;
			}

			for (int i = 0; i < urls.length; i++) {
				int x = screenWidth / 2 - (SaveData.titleFont.stringWidth(urls[i]) / 2);
				SaveData.titleFont.drawString(g, x, y, urls[i]);
				y += SaveData.titleFont.lineHeight;
			}

			Leaderboard table = Leaderboard.current;
			y = 140;
			for (int i = 0; i < table.ranks.length; i++) {
				ByteBuffer name = null;
				int score;
				// A rank equal to players.length stands for the player's own entry, so its name
				// and elapsed value come from the table itself instead of the players array.
				if (table.ranks[i] == table.players.length) {
					name = table.name;
					score = table.elapsed;
				} else {
					name = table.players[table.ranks[i]].name;
					score = table.players[table.ranks[i]].score;
				}
				SaveData.titleFont.drawString(g, 44, y, name);
				ByteBuffer cp = new ByteBuffer("" + score);
				// Scores are right-aligned so their right edge sits at contentWidth + 4, while
				// names start at x = 44.
				int x = 4 - SaveData.titleFont.stringWidth(cp) + contentWidth;
				SaveData.titleFont.drawString(g, x, y, cp);
				y += 20;
			}
		}
	}
}
