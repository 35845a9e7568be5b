/*
 * Draws one level's record on a sliding panel once its `state` is 2. It shows a heading, then
 * either a maximum notice or the level's name, run count and best score. All values are taken from
 * `SaveData` by the `level` index.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import CGX.ui.SaveData;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

public final class ScoreScreen extends SlideInScreen {

    public int level = 0;

    public ScoreScreen(MenuBase parent, ByteBuffer title) {
        super(parent, title);
    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (state == 2) {
            final int y;
            y = 100;

            final ByteBuffer titleText = ResourceManager.strings[31];
            final int titleWidth = SaveData.font.width(titleText);
            SaveData.font.draw(g, MenuBase.screenWidth / 2 - titleWidth / 2, y, titleText);

            final ByteBuffer levelName = SaveData.bestNames[level];
            // The stored count is shown plus one, so a stored 99 becomes 100.
            final int count = SaveData.bestScores[level][0] + 1;
            final int best = SaveData.bestScores[level][1];

            // When the shown count reaches exactly 100, only the notice string appears, and the
            // name, count and best lines are skipped.
            if (count == 100) {
                final ByteBuffer maxLabel = ResourceManager.strings[69];
                final int maxLabelWidth = SaveData.font.width(maxLabel);
                SaveData.font.draw(g, MenuBase.screenWidth / 2 - maxLabelWidth / 2, y + 40, maxLabel);
            } else {
                final ByteBuffer nameText = levelName;
                final int nameWidth = SaveData.font.width(nameText);
                // Centers the name within the content area, which starts 24 pixels from the left
                // edge.
                final int nameX = 24 + contentWidth / 2 - nameWidth / 2;
                SaveData.font.draw(g, nameX, y + 40, nameText);
                final ByteBuffer countLabel = ResourceManager.strings[70];
                SaveData.font.draw(g, 44, y + 80, countLabel);
                final ByteBuffer countText = new ByteBuffer(
                        new StringBuffer().append("").append(count).toString());
                // Right-aligns the count so it ends at `contentWidth + 4`, the same edge the best
                // score uses below.
                final int countX = 4 - SaveData.font.width(countText) + contentWidth;
                SaveData.font.draw(g, countX, y + 80, countText);
                final ByteBuffer bestLabel = ResourceManager.strings[49];
                SaveData.font.draw(g, 44, y + 120, bestLabel);
                final ByteBuffer bestText = new ByteBuffer(
                        new StringBuffer().append("").append(best).toString());
                final int bestX = 4 - SaveData.font.width(bestText) + contentWidth;
                SaveData.font.draw(g, bestX, y + 120, bestText);
            }
        }

    }
}
