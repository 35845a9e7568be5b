/*
 * Shows a horizontal timing bar whose marker tracks the needle angle, and judges one key press per
 * swing against a target placed at random near the bar centre. The scene calls start when the
 * needle lands, update on each swing step, and onPress on each frame of needle state 1. The
 * outcome goes to GameScene.shoot as a quality from 0 to 100, and isBadTiming tells shoot whether
 * the press hit.
 */
package game.scene;

import CGX.engine.ScreenBase;
import CGX.ui.GameUtils;
import app.Game;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PowerMeter extends ScreenBase {
    private Image image;
    private boolean pressed;
    public boolean missed;
    private int power, targetX, position;
    /**
     * Extra needle speed added on a press that hits.
     */
    private static final int impulse = FixedMath.fromString("0.003");
    
    public final void start(int power) {
        this.power = power;
        // Target sits within 10 px on either side of the bar centre.
        this.targetX = width / 2 + GameUtils.randomBetween(-10, 10);
        this.position = 0;
        this.missed = false;
        this.pressed = false;
    }
    
    // true until a press lands near the target (no press yet, or a missed one): shoot() reads it as bad timing
    public final boolean isBadTiming() {
        if (this.missed) {
            return true;
        }
        if (!this.pressed) {
            return true;
        }
        return false;
    }
    
    public final void update(int position) {
        // Once pressed, the marker freezes where the press landed; before that, angles 0..180 map
        // to 0..width.
        if (!this.pressed) {
            this.position =
                    GameUtils.interpolate(0, width, 0, 180, position);
        }
    }
    
    public final void load() {
        this.image = Game.resources.loadImage(4611120157876L);
        
        width = image.getWidth();
        height = image.getHeight();
        
        x = screenWidth / 2 - width / 2;
        y = screenHeight / 2 - 40;
    }
    
    public final void onPress() {
        int key = Game.keyCode;
        if (Game.keyState == 1 && key == 16) {
            // Consumes the key so one press is read only once; later presses in the same cycle
            // return here.
            Game.keyState = 0;
            
            if (this.pressed) {
                return;
            }
            this.pressed = true;
            
            int diff;
            // A press more than 20 px from the target misses; missed stays true, so shoot treats
            // it as bad timing.
            if ((diff = Math.abs(this.targetX - this.position)) > 20) {
                this.missed = true;
                GameScene.instance.shoot(100);
                return;
            }
            this.missed = false;
            
            GameScene.instance.needle.accelerate(impulse);
            
            // Band width is power mapped from 0..100 to 0..40 px. Inside half the band, quality is
            // 100, then it falls to 0 at 20 px; with power 25 the band is 10 px, so diff up to 4
            // scores 100.
            int _power = GameUtils.interpolate(0, 40, 0, 100, this.power);
            
            int v = 0;
            
            if (diff < _power / 2) {
                v = 100;
            } else {
                v = GameUtils.interpolate(100, 0, _power / 2, 20, diff);
            }
            GameScene.instance.shoot(v);
        }
    }
    
    public final void draw(Graphics g) {
        // draw meter
        g.drawImage(this.image, this.x, this.y, 0);
        
        int _x = 0;
        // The zone starts 20 px left of the target: a red-to-green fade, the green band, then a
        // green-to-red fade; _y holds the running x.
        int _y = this.x + this.targetX - 20;
        
        int y = this.y + 3;
        int[] a = { 0xff, 0, 0 };
        int[] b = { 0, 0xff, 0 };
        
        int power = GameUtils.interpolate(0, 40, 0, 100, this.power);
        
        // left
        for (int i = 0; i < (40 - power) / 2; i++) {
            int c = GameUtils.joinColor(GameUtils.blendColor(a, b, (40 - power) / 2, i));
            
            g.setColor(c);
            g.fillRect(_y, y, 1, this.height - 6);
            _y++;
        }
        
        // middle
        g.setColor(0xff00);
        g.fillRect(_y, y, power, this.height - 6);
        _y += power;
        
        // right
        for (int i = 0; i < (40 - power) / 2; i++) {
            
            int c = GameUtils.joinColor(GameUtils.blendColor(b, a, (40 - power) / 2, i));
            g.setColor(c);
            g.fillRect(_y, y, 1, this.height - 6);
            _y++;
        }
        
        // draw needle
        g.setColor(0xffffff);
        // The marker is drawn two pixels wide.
        g.drawLine(this.x + this.position, this.y, this.x + this.position,
                   this.y + this.height);
        g.drawLine(this.x + this.position - 1, this.y, this.x + this.position -
                   1, this.y + this.height);
    }
}
