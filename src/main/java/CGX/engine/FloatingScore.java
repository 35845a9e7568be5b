/*
 * Shows a pending score amount at the label's position. On flush, that amount becomes a bonus that
 * slides toward the top-right corner over duration milliseconds and is then added to the target
 * label's value. Callers add to amount, call flush to launch it, and drive update and draw each
 * frame. Only one bonus is in flight at a time.
 */
package CGX.engine;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import app.graphics.Engine;

import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

public final class FloatingScore extends ScoreLabel {
   public int duration = 1000;
   public int displayY;
   ScoreLabel target;
   int bonus;
   public int amount;
   boolean active;
   private int elapsed;
   private int startX;
   private int startY;

   public FloatingScore(Engine engine, ScoreLabel target) {
      super(engine);
      this.target = target;
      this.displayY = 0;
   }

   public final void init() {
      super.init();
      this.elapsed = 0;
      this.active = false;
      this.bonus = 0;
   }

   public final void flush() {
      if (this.amount != 0) {
         // A bonus still in flight is credited at once, so launching a new one never loses it.
         if (this.active) {
            this.target.value += this.bonus;
         }
         this.elapsed = 0;
         this.bonus = this.amount;
         this.active = true;
         this.startX = this.x;
         this.startY = this.y;
         this.amount = 0;
         SaveData.playToggleSound(0, 1);
      }
   }

   public final void update(int delta) {
      if (this.active) {
         this.elapsed += delta;
         if (this.elapsed > this.duration) {
            this.active = false;
            this.elapsed = 0;
            // The target only receives the bonus when the flight ends.
            this.target.value += this.bonus;
         }

      }
   }

   public final void draw(Graphics graphics) {
      // The pending amount is centred horizontally on x.
      if (this.amount != 0) {
         ByteBuffer text = new ByteBuffer(new StringBuffer().append("").append(this.amount).toString());
         int textWidth = SaveData.font.stringWidth(text);
         SaveData.font.drawString(graphics, this.x - textWidth / 2, this.y, text);
      }

      if (this.active) {
         // the amount flies from its start towards the top right corner
         int currentX = GameUtils.interpolate(this.startX, ScoreLabel.screenWidth - 40, 0, this.duration, this.elapsed);
         int currentY = GameUtils.interpolate(this.startY, 6, 0, this.duration, this.elapsed);
         ByteBuffer text = new ByteBuffer(new StringBuffer().append("").append(this.bonus).toString());
         SaveData.font.drawString(graphics, currentX, currentY, text);
      }

   }
}
