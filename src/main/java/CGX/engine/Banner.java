/*
 * Drops one sprite down the screen at intervals: once the summed update time passes the threshold,
 * the sprite restarts just above the top edge at a random x between start.x and start.y and falls
 * until it is fully below the bottom. load must run before update, which reads the sprite height.
 */
package CGX.engine;

import CGX.ui.GameUtils;
import CGX.ui.Point;

import app.Game;

import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Banner {
   private static int screenWidth = Game.getScreenWidth();
   private static int screenHeight = Game.getScreenHeight();
   private int threshold = 25000;
   private int speed = FixedMath.parse("0.08");
   public Point start = new Point(0, screenWidth);
   private Point position;
   private Image sprite;
   private boolean active;
   private int elapsed;

   public final void load() {
      this.sprite = Game.resources.loadImage(2161398022413L);
      this.reset();
   }

   public final void reset() {
      this.elapsed = 0;
      this.active = false;
      this.position = new Point();
   }

   public final void update(int updateCycle) {
      this.elapsed += updateCycle;
      // Elapsed keeps counting during a fall, so a new drop can restart a sprite that is still on
      // screen.
      if (this.elapsed > this.threshold) {
         this.active = true;
         this.position.x = GameUtils.randomBetween(this.start.x, this.start.y);
         this.position.y = -this.sprite.getHeight();
         this.elapsed = 0;
      }

      if (this.active) {
         // The fixed-point speed is multiplied by the step, so a 50 step at 0.08 moves about 4
         // pixels.
         this.position.y += FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(updateCycle), this.speed));
         if (this.position.y > screenHeight + this.sprite.getHeight()) {
            this.active = false;
         }
      }
   }

   public final void paint(Graphics graphics) {
      if (this.active) {
         graphics.drawImage(this.sprite, this.position.x, this.position.y, 0);
      }
   }
}
