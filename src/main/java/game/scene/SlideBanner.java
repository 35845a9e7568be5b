/*
 * Slides a text banner across the screen with a backing image and a particle effect that follows
 * the text. start builds a TextScroller and begins a 2600 ms timeline, which update drives. draw
 * places the image, text and effect from the current offset.
 */
package game.scene;

import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.TextScroller;
import game.effects.FrameEffect;
import app.Game;
import app.graphics.Engine;
import app.math.FixedMath;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideBanner {
    public int y;
    
    private Engine engine;
    private static final int screenWidth = Game.getScreenWidth();
    private static final int screenHeight = Game.getScreenHeight();
    private TextScroller scroller;
    private boolean active;
    private int elapsed;
    private Image image;
    private FrameEffect effect;
    private int travelDistance, offsetX;
    private int frame;
    
    /**
     * scroller stays null until the first start, so draw skips the text and effect before then.
     */
    public SlideBanner(Engine eng) {
        this.engine = eng;
        this.elapsed = -1;
        this.y = screenHeight / 2;
        this.active = false;
        
        this.image = Game.resources.loadImage(4674962577533L);
        
        this.effect = new FrameEffect(40, Game.resources.loadAnimation(2097385664178L));
        this.effect.spawnPerUpdate = 4;
        this.effect.maxAge = 600;
        this.effect.spread = new Point(100, 30);
        this.effect.screenSpace = true;
        this.effect.frameOffset = -1;
        this.effect.emitting = false;
    }
    
    public final void start(ByteBuffer text) {
        this.scroller = new TextScroller(this.engine, text);
        // Travel is half the screen plus the text width, so the text starts and ends fully off
        // screen.
        this.travelDistance = screenWidth / 2 + this.scroller.width;
        this.active = true;
        this.elapsed = 0;
        this.frame = 0;
        this.effect.emitting = true;
    }
    
    public final void update(int ms) {
        if (this.active) {
            this.elapsed += ms;
            // Eases in over 300 ms, holds until 2300 ms, and eases out by 2600 ms; the subtraction
            // restarts the ease-out clock at 0.
            if (this.elapsed < 300) {
                this.offsetX =
                    GameUtils.easeIn(-this.travelDistance, 0, 0, 300, this.elapsed);
            } else if (this.elapsed < 2300) {
                this.offsetX = 0;
            } else if (this.elapsed < 2600) {
                this.offsetX =
                    GameUtils.easeIn(0, this.travelDistance, 0, 300, this.elapsed - 300 -
                                     2000);
            } else {
                this.active = false;
                this.effect.emitting = false;
            }
            
            this.scroller.advance(ms);
            
            this.frame++;
            if (this.frame == 2) {
                this.frame = 0;
            }
        }
        
        // The effect keeps stepping after the banner ends.
        this.effect.update(ms);
    }
    
    public final void draw(Graphics g) {
        if (this.active) {
            // The image slides in the opposite direction to the text, using -offsetX.
            g.drawImage(this.image, screenWidth / 2 - this.image.getWidth() / 2 -
                        this.offsetX, this.y - 12, 0);
        }
        
        // After the banner ends, the effect is still rendered at the last text position, while the
        // text itself is hidden.
        if (this.scroller != null) {
            int x = screenWidth / 2 - this.scroller.width / 2 + this.offsetX;
            
            this.effect.origin.x = FixedMath.fromInt(x);
            this.effect.origin.y = FixedMath.fromInt(this.y + 5);
            this.effect.render(g);
            
            if (this.active) {
                this.scroller.draw(g, x, this.y);
            }
        }
    }
}
