/*
 * Shows a list in which `texts[0]` is a wrapped header and entries 1 onward are selectable items.
 * The cursor moves between those items with keys, and the current item bobs on a 500 ms cycle.
 * Pressing key code 16 or 256 notifies every listener added through `init`. The background is a
 * striped gradient when `flag` is set, and a tiled overlay otherwise.
 */
package app.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

public final class ScrollingMenu {

    private Vector listeners = new Vector();

    public final void init(Listener listener) {
        listeners.addElement(listener);
    }


    private static final int screenWidth = Game.getScreenWidth();
    private static final int screenHeight = Game.getScreenHeight();

    public int cursor;

    private ByteBuffer[] wrappedLines;

    public ByteBuffer[] items;

    private int scrollOffset;

    public boolean flag;

    private static int[] stripeColors;

    private static ByteBuffer hintText;

    public ScrollingMenu(ByteBuffer[] texts) {
        // The cursor starts at 1 because entry 0 is the header, not an item.
        cursor = 1;
        wrappedLines = GameUtils.wrapText(SaveData.font, texts[0], screenWidth - 10, 99);
        items = texts;
        flag = false;
        // `hintText` is static, so each new menu overwrites the value shared by all instances.
        hintText = ResourceManager.strings[4];
    }

    public final void update(int elapsed) {
        scrollOffset += elapsed;

        if (scrollOffset >= 500) {
            // Keeps the bounce timer in 0..499: 730 becomes 730 - 500 = 230.
            scrollOffset -= scrollOffset / 500 * 500;
        }

        if (Game.keyState == 1) {
            // The press is used up before it is decoded, so each press moves the cursor at most
            // once.
            Game.keyState = 0;

            if (Game.keyCode == 2) {
                ++cursor;

                // Clamps to the last item; moving down never wraps to the top.
                if (cursor >= items.length) {
                    cursor = items.length - 1;
                }
            } else if (Game.keyCode == 1) {
                --cursor;

                if (cursor < 1) {
                    cursor = 1;
                }
            } else if (Game.keyCode == 16 || Game.keyCode == 256) {
                for (int i = 0; i < listeners.size(); ++i) {
                    Listener listener = (Listener) listeners.elementAt(i);
                    // Each listener gets 0, not the cursor, so it has to read the public `cursor`
                    // field to learn the choice.
                    listener.onMenuSelect(this, 0);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        int pos;
        int value;

        if (flag) {
            if (stripeColors == null) {
                // This color table is this class's own static cache, separate from the one in
                // `BaseScreen`.
                stripeColors = GameUtils.fadeColors(13787172, 16556292, 40);
            }

            for (pos = 0; pos < screenHeight; pos += 2) {
                value = GameUtils.easeIn(0, 40, 0, screenHeight, pos);
                g.setColor(stripeColors[value]);
                g.fillRect(0, pos, screenWidth, 2);
            }
        } else {
            GameUtils.tileBackground(g, SaveData.overlay);
        }

        GameUtils.drawLines(g, SaveData.font, wrappedLines);
        SaveData.font.draw(g, 4, screenHeight - 4 - SaveData.font.lineHeight, hintText);
        // `pos` and `value` are reused here as the center x and the first item's y.
        pos = screenWidth / 2;
        value = screenHeight / 2;

        for (int i = 1; i < items.length; ++i) {
            ByteBuffer item = items[i];
            final int width = SaveData.font.width(item);
            int bounce = 0;

            // Only the highlighted item is shifted, down by up to 8 pixels and back within each
            // 500 ms cycle.
            if (cursor == i) {
                if (scrollOffset < 250) {
                    bounce = GameUtils.easeIn(0, 8, 0, 250, scrollOffset);
                } else {
                    bounce = GameUtils.easeIn(8, 0, 250, 500, scrollOffset);
                }
            }

            SaveData.font.draw(g, pos - width / 2, value + bounce, item);
            // Each item is placed two pixels below the previous line.
            value += SaveData.font.lineHeight + 2;
        }
    }
}
