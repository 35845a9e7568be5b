package CGX.engine;

import CGX.ui.GameUtils;
import CGX.ui.SaveData;

import app.core.Engine;

import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

public final class FloatingScore extends ScoreLabel {
   public int duration = 1000;
   public int displayY;
   ScoreLabel target;
   int amount;
   boolean active;
   private int elapsed;
   private int startX;
   private int startY;

   public FloatingScore(Engine engine, ScoreLabel target) {
      super(engine);
      this.target = target;
      this.displayY = 0;
   }

   public final void reset() {
      super.reset();
      this.elapsed = 0;
      this.active = false;
      this.amount = 0;
   }

   public final void release() {
      if (this.value != 0) {
         this.elapsed = 0;
         this.amount = this.value;
         this.active = true;
         this.startX = this.x;
         this.startY = this.y;
         this.value = 0;
         SaveData.trigger(0, 1);
      }
   }

   public final void update(int delta) {
      if (this.active) {
         this.elapsed += delta;
         if (this.elapsed > this.duration) {
            this.active = false;
            this.elapsed = 0;
            this.target.value += this.amount;
         }

      }
   }

   public final void paint(Graphics graphics) {
      if (this.value != 0) {
         ByteBuffer text = new ByteBuffer(new StringBuffer().append("").append(this.value).toString());
         int textWidth = SaveData.font.stringWidth(text);
         SaveData.font.drawString(graphics, this.x - textWidth / 2, this.y, text);
      }

      if (this.active) {
         // the amount flies from its start towards the top right corner
         int currentX = GameUtils.interpolate(this.startX, ScoreLabel.screenWidth - 40, 0, this.duration, this.elapsed);
         int currentY = GameUtils.interpolate(this.startY, 6, 0, this.duration, this.elapsed);
         ByteBuffer text = new ByteBuffer(new StringBuffer().append("").append(this.amount).toString());
         SaveData.font.drawString(graphics, currentX, currentY, text);
      }

   }
}
