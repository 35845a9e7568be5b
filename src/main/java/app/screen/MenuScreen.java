/*
 * Shows one info page inside a sliding panel: a block of wrapped intro text, then a points line,
 * then a record line. The record line holds a grade letter that bobs on a 500 ms cycle, with the
 * matching mode name under it. A notice line is added when `SaveData.scoresDirty` is set. Content
 * is drawn only while the inherited `state` is 2, and in that state the key with bit 16 closes the
 * panel through `startExit`.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import CGX.ui.GameUtils;
import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

public final class MenuScreen extends SlideInScreen {

    private int blinkTimer;

    private ByteBuffer[] introLines;

    private ByteBuffer[] modeNames;

    public MenuScreen(MenuBase parent, ByteBuffer title) {
        super(parent, title);
        // The intro string is wrapped to the screen width less 80 pixels, once, at construction.
        introLines = GameUtils.wrapText(SaveData.font, ResourceManager.strings[56],
                SlideInScreen.screenWidth - 80, 99);
        // Exactly five names exist, so `SaveData.lastGrade` must lie in 0..4, or the lookup in
        // `paint` throws.
        modeNames = new ByteBuffer[5];
        modeNames[0] = ResourceManager.strings[86];
        modeNames[1] = ResourceManager.strings[87];
        modeNames[2] = ResourceManager.strings[88];
        modeNames[3] = ResourceManager.strings[89];
        modeNames[4] = ResourceManager.strings[90];
    }

    public final void update(int elapsed) {
        super.update(elapsed);
        blinkTimer += elapsed;

        if (blinkTimer >= 500) {
            // Keeps the timer in 0..499 by removing whole periods: 1230 becomes 1230 - 2*500 =
            // 230.
            blinkTimer -= blinkTimer / 500 * 500;
        }

        if (state == 2) {
            int key;

            // A key counts only while `keyState` is 1, so an old `keyCode` is ignored.
            if (Game.keyState != 1) {
                key = 0;
            } else {
                key = Game.keyCode;
            }

            // Clearing `keyState` uses up the press so it is not handled again next frame.
            // `confirmed` is cleared before the exit starts.
            if ((key & 16) == 16) {
                Game.keyState = 0;
                confirmed = false;
                startExit();
            }
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (state == 2) {
            int y = 85;
            ByteBuffer text;

            for (int i = 0; i < introLines.length; ++i) {
                text = introLines[i];
                int width = SaveData.font.width(text);
                // Centers each line: a 60-pixel-wide line on a 240-pixel screen starts at 120 - 30
                // = 90.
                int x = MenuBase.screenWidth / 2 - width / 2;
                SaveData.font.draw(g, x, y, text);
                y += SaveData.font.lineHeight;
            }

            ByteBuffer pointsLabel = ResourceManager.strings[49];
            SaveData.font.draw(g, 44, 140, pointsLabel);
            text = new ByteBuffer(new StringBuffer().append("").append(SaveData.minScore).toString());
            // Right-aligns the number so that it ends at `contentWidth + 4`.
            int pointsX = 4 - SaveData.font.width(text) + contentWidth;
            SaveData.font.draw(g, pointsX, 140, text);
            ByteBuffer recordLabel = ResourceManager.strings[58];
            SaveData.font.draw(g, 44, 180, recordLabel);
            int bounce;

            // The offset climbs from 0 toward 6 over the first 250 ms of the cycle, then falls
            // back over the next 250 ms.
            if (blinkTimer < 250) {
                bounce = GameUtils.easeIn(0, 6, 0, 250, blinkTimer);
            } else {
                bounce = GameUtils.easeIn(6, 0, 250, 500, blinkTimer);
            }

            ByteBuffer recordText = new ByteBuffer(
                    new StringBuffer().append("").append(Leaderboard.gradeLetter(SaveData.lastGrade)).toString());
            final int recordWidth = SaveData.smallFont.stringWidth(recordText);
            // The small font sits a quarter line higher so it lines up with the label at y = 180.
            final int baseY = 180 - SaveData.smallFont.lineHeight / 4;
            int textY = baseY - bounce;
            int recordX = 4 - recordWidth + contentWidth;
            SaveData.smallFont.drawString(g, recordX, textY, recordText);
            ByteBuffer modeName = modeNames[SaveData.lastGrade];
            int modeWidth = SaveData.font.width(modeName);
            // The mode name is placed from `textY`, which already includes the bounce, so it bobs
            // together with the grade letter.
            textY += 50;
            int modeX = MenuBase.screenWidth / 2 - modeWidth / 2;
            SaveData.font.draw(g, modeX, textY, modeName);

            if (SaveData.scoresDirty) {
                ByteBuffer extraText = ResourceManager.strings[68];
                final int extraWidth = SaveData.font.width(extraText);
                int extraX = MenuBase.screenWidth / 2 - extraWidth / 2;
                textY += 30;
                SaveData.font.draw(g, extraX, textY, extraText);
            }
        }

    }
}
