/*
 * Runs a balance meter whose needle angle, in fixed point, drifts away from the centre with a
 * force that grows over time. Keys 4 and 8 push it back, each only while the needle is on the
 * matching side. reset picks a random start direction and resets angle and force. update moves the
 * needle, clamps it at ±100, turns the distance from centre into a multiplier from 4 down to 0 and
 * adds a scaled amount to owner.amount every frame. paint shows the multiplier, the knob image, a
 * needle line and a face frame chosen by the needle's sign.
 */
package CGX.engine;

import CGX.ui.SaveData;
import CGX.ui.GameUtils;
import CGX.ui.TileAnimation;

import app.Game;
import app.math.FixedMath;
import app.resource.ResourceManager;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpringKnob extends ScreenBase
{
    /**
     * Needle angle in fixed point, kept within ±maxAngle.
     */
    private int angle;
    /**
     * Drift force; it starts at stiffness and grows by delta*damping/100 each update, so the
     * needle pulls away faster the longer a round lasts.
     */
    private int drag2;
    private Image knobImage;
    private FloatingScore owner;
    private static TileAnimation faceImage;
    /**
     * Fixed-point multiplier from 0 to 4, shown as the text and used to scale the score added.
     */
    private int displayValue;
    private int velocity;
    private static final int maxMultiplier = FixedMath.parse("4");
    private static final int zero = FixedMath.parse("0");
    private static final int stiffness = FixedMath.parse("0.1");
    private static final int damping = FixedMath.parse("0.01");
    private static final int startVelocity = FixedMath.fromInt(-2);
    private static final int maxAngle = FixedMath.fromInt(100);
    
    public SpringKnob(FloatingScore owner)
    {
        this.owner = owner;
    }
    
    /**
     * Must run before paint; it puts the knob 5 px from the left and 20 px above the screen's
     * middle.
     */
    public final void init()
    {
        ResourceManager holder = Game.resources;
        knobImage = holder.loadImage(3323825541779L);
        faceImage = new TileAnimation(holder.loadImage(2356738971049L), 4, 4);
        
        width = knobImage.getWidth();
        height = knobImage.getHeight();
        x = 5;
        y = (screenHeight / 2) - 20;
    }
    
    public final void reset()
    {
        // The start velocity is ±2 with equal chance, so the needle leaves the centre to either
        // side.
        if (GameUtils.randomBetween(0, 1) == 0)
        {
            velocity = startVelocity;
        }
        else
        {
            velocity = -startVelocity;
        }
        angle = 0;
        drag2 = stiffness;
    }
    
    public final void update(int delta)
    {
       // Key pushes use four times delta, so a held key outweighs that frame's drift.
       int fdt = FixedMath.fromInt(delta << 2);
        int scale = FixedMath.fromInt(100);

        // keys only push the needle back towards the centre
        int keys = Game.keyCode;
        if (Game.keyState == 1)
        {
            if (keys == 4 && angle > 0)
            {
                velocity -= FixedMath.div(FixedMath.mul(fdt, drag2), scale);
            }
            else if (keys == 8 && angle < 0)
            {
                velocity += FixedMath.div(FixedMath.mul(fdt, drag2), scale);
            }
        }

        scale = FixedMath.fromInt(100);
        int dtFix = FixedMath.fromInt(delta);
        drag2 += FixedMath.div(FixedMath.mul(dtFix, damping), scale);

        // Drift speeds the needle up in its current direction; a velocity of exactly 0 counts as
        // negative.
        if (velocity > 0)
        {
            velocity += FixedMath.div(FixedMath.mul(dtFix, drag2), scale);
        }
        else
        {
            velocity -= FixedMath.div(FixedMath.mul(dtFix, drag2), scale);
        }

        angle += FixedMath.div(FixedMath.mul(dtFix, velocity), scale);

        // Velocity is zeroed at the limit, so the needle rests at the edge until drift or a key
        // moves it again.
        if (angle > maxAngle)
        {
            angle = maxAngle;
            velocity = 0;
        }

        if (angle < -maxAngle)
        {
            angle = -maxAngle;
            velocity = 0;
        }

        // display value
        int abs = FixedMath.abs(angle);
        // Maps the absolute angle from 0 to maxAngle onto a multiplier from 4 down to 0.
        displayValue = GameUtils.interpolate(maxMultiplier, zero, 0, maxAngle, abs);

        // Score added is delta/10 times the multiplier, truncated; example: delta 50 and
        // multiplier 2 add 10, while amounts below 1 add nothing.
        int outVal = FixedMath.div(dtFix, FixedMath.fromInt(10));
        outVal = FixedMath.mul(outVal, displayValue);
        int accum = FixedMath.toInt(outVal);
        owner.amount += accum;
    }

    public final void paint(Graphics g)
    {
        ByteBuffer text = new ByteBuffer(new StringBuffer().append("X").append(FixedMath.toInt(displayValue)).toString());
        int width = SaveData.font.stringWidth(text);
        
        int cx = x + (this.width / 2) - (width / 2);
        int cy = y - 5 - SaveData.font.lineHeight;
        SaveData.font.drawString(g, cx, cy, text);
        g.drawImage(knobImage, x, y, 0);
        
        // The needle spans ±66 px, and pad centres that 132 px travel inside the knob image plus a
        // 5 px offset.
        int inner = GameUtils.interpolate(-66, 66, -maxAngle, maxAngle, angle);
        int pad = 66 + ((this.width - 132) / 2) + this.x + 5;
        int lineX = inner + pad;
        g.setColor(0xFFFFFF);
        g.fillRect(lineX, this.y + 4, 2, this.height - 8);
        
        // A negative angle draws face frame 3 at the left; otherwise frame 2 is drawn at the
        // right.
        if (angle < 0)
        {
            faceImage.drawFrame(g, 3, x + 8, y + 8);
        }
        else
        {
            faceImage.drawFrame(g, 2, (x - faceImage.frameWidth - 8) + this.width, y + 8);
        }
    }
}
