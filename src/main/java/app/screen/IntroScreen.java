/*
 * Draws a centered title and word-wrapped text over the progress bar, adding a prompt once loading
 * reaches 100.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

/**
 * The loading screen of an event: its name and instructions while its resources load,
 * then the prompt to press FIRE.
 */
public final class IntroScreen extends ProgressScreen {

    private ByteBuffer title;

    private ByteBuffer[] lines;

    /**
     * Wraps once here so paint reuses the lines; must run before the first paint, since lines
     * starts null.
     */
    public final void setText(ByteBuffer title, ByteBuffer text) {
        this.title = title;
        this.lines = GameUtils.wrapText(SaveData.font, text, screenWidth - 20, 100);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        GameUtils.drawLine(g, SaveData.titleFont, title, screenWidth / 2, 20, false);
        // The body starts 10 pixels below the title line, then steps one font line height per
        // line.
        int y = 30 + SaveData.titleFont.lineHeight;
        for (int i = 0; i < lines.length; i++) {
            GameUtils.drawLine(g, SaveData.font, lines[i], screenWidth / 2, y, false);
            y += SaveData.font.lineHeight;
        }
        // String 23 shows only when progress is at least 100.
        if (progress >= 100) {
            GameUtils.drawLine(g, SaveData.font, ResourceManager.strings[23], screenWidth / 2, screenHeight - 70, false);
        }
    }
}
