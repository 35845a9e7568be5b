package CGX.engine;

import CGX.common.GameState;

import core.Game;
import core.render.Engine;
import core.resources.Resources;
import core.resources.Text;

import javax.microedition.lcdui.Graphics;

public class ScoreLabel
{
    private static Text labelText;
    public static final int screenWidth = Game.screenWidth(); 
    public int score;
    public int x;
    public int y;
    
    public ScoreLabel(Engine engine)
    {
        labelText = new Text(Resources.strings[49].value());
        labelText.append(new Text(": "));
    }
    
    public void reset()
    {
        score = 0;
    }
    
    public void paint(Graphics graphics)
    {
        Text text;

        (text = new Text(labelText.value())).append(new Text(new StringBuffer().append("").append(score).toString()));
        int width = GameState.font.stringWidth(text);
        // right-aligned with a 6 pixel margin
        x = screenWidth - 6 - width;
        y = 6;
        GameState.font.drawString(graphics, x, y, text);
    }
}
