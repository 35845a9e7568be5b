/*
 * Asks on first start whether to enable audio, showing the question and the yes/no labels from
 * seven-entry arrays indexed by GameMain.tickCount. The constructor starts loading the prompt
 * image, and update polls for it and sets ready once it exists. Update turns key bit 0x10 or 0x100
 * into command 1001 with 1, and bit 0x200 into command 1001 with 0. Paint draws nothing until
 * ready, and finish unloads the image.
 */
package app.screen;

import app.Game;
import CGX.GameMain;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * First time initialisation of audio - query the user whether they want audio enabled. */
public final class AudioPromptScreen extends BaseScreen {

	private String[] questions = {"Enable Audio?", "Activer l'Audio?", "Attiva l'Audio?", "Ton anschalten?", "¿Permitir Sonido?", "", "",};
	private String[] yesLabels = {"Yes", "Oui", "Sì", "Ja", "Sí", "", "",};
	private String[] noLabels = {"No", "Non", "No", "Nein", "No", "", "",};
	private static long[] assetKeys =
			{
		2611518605727L,
			};

	public AudioPromptScreen() {
		ready = false;
		Game.resources.load(assetKeys);
	}

	public final void init() {
	}

	public final void update(int msec) {
		Image image;
		int key;

		image = Game.resources.loadImage(2611518605727L);
		if (image != null) {
			ready = true;
		}

		if (((key = Game.keyCode) & 0x10) == 0x10 || (key & 0x100) == 0x100) {
			// Both keyCode and keyState are cleared before the command is issued, so the same
			// press is not handled again on a later update.
			Game.keyCode = 0;
			Game.keyState = 0;
			command(1001, new Integer(1));
		} else if ((key & 0x200) == 0x200) {
			Game.keyCode = 0;
			Game.keyState = 0;
			command(1001, new Integer(0));
		}
	}

	public final void paint(Graphics g) {
		int fontHeight;
		int x, y;

		if (!ready) {
			return;
		}

		BaseScreen.drawBackground(g);

		fontHeight = SaveData.systemFont.getHeight();

		x = Game.getScreenWidth();
		y = Game.getScreenHeight();
		Image image;

		image = Game.resources.loadImage(2611518605727L);

		x = (x / 2) - (image.getWidth() / 2);
		y = (y / 2) - (image.getHeight() / 2);

		g.drawImage(image, x, y, 0);
		// The question is drawn 82 pixels below the top edge of the centred image.
		y += 82;

		g.setColor(0);
		g.setFont(SaveData.systemFont);
		g.drawString(questions[GameMain.tickCount], Game.getScreenWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);

		g.setColor(0);
		GameUtils.drawLeftText(g, yesLabels[GameMain.tickCount], false);
		GameUtils.drawRightText(g, noLabels[GameMain.tickCount], false);
	}

	public static void finish() {
		Game.resources.unload(assetKeys);
	}
}
