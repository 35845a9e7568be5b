/*
 * Shows a result label and a number on a sliding panel once its `state` is 2. Both come from
 * `resultCode`, which picks a string and indexes `SaveData.highScores`.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import CGX.ui.SaveData;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

public final class ResultScreen extends SlideInScreen {

    public int resultCode = 0;

    public ResultScreen(MenuBase parent, ByteBuffer title) {
        super(parent, title);
    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (state == 2) {
            ByteBuffer label = null;

            // Codes 0 to 6 each map to a string; any other code leaves `label` null, which is then
            // passed to the font.
            if (resultCode == 2) {
                label = ResourceManager.strings[40];
            } else if (resultCode == 5) {
                label = ResourceManager.strings[47];
            } else if (resultCode == 1) {
                label = ResourceManager.strings[44];
            } else if (resultCode == 6) {
                label = ResourceManager.strings[46];
            } else if (resultCode == 3) {
                label = ResourceManager.strings[43];
            } else if (resultCode == 4) {
                label = ResourceManager.strings[45];
            } else if (resultCode == 0) {
                label = ResourceManager.strings[42];
            }

            int labelWidth = SaveData.font.width(label);
            int x = MenuBase.screenWidth / 2 - labelWidth / 2;
            SaveData.font.draw(g, x, 100, label);
            ByteBuffer scoreText = new ByteBuffer(
                    new StringBuffer().append("").append(SaveData.highScores[resultCode]).toString());
            x = MenuBase.screenWidth / 2 - SaveData.font.width(scoreText) / 2;
            SaveData.font.draw(g, x, 180, scoreText);
        }

    }
}
