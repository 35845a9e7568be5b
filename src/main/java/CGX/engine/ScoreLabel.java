/*
 * Draws the score as a text label, ": " and the value, right-aligned at the top of the screen.
 */
package CGX.engine;

import CGX.ui.SaveData;

import app.Game;
import app.graphics.Engine;
import app.resource.ResourceManager;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

public class ScoreLabel
{
    /**
     * Static, so each new ScoreLabel rebuilds the shared label.
     */
    private static ByteBuffer labelText;
    public static final int screenWidth = Game.getScreenWidth(); 
    public int value;
    public int x;
    public int y;
    
    public ScoreLabel(Engine engine)
    {
        labelText = new ByteBuffer(ResourceManager.strings[49].array());
        labelText.append(new ByteBuffer(": "));
    }
    
    public void init()
    {
        value = 0;
    }
    
    public void draw(Graphics graphics)
    {
        ByteBuffer text;

        (text = new ByteBuffer(labelText.array())).append(new ByteBuffer(new StringBuffer().append("").append(value).toString()));
        int width = SaveData.font.stringWidth(text);
        // right-aligned with a 6 pixel margin
        x = screenWidth - 6 - width;
        y = 6;
        SaveData.font.drawString(graphics, x, y, text);
    }
}
