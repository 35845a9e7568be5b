/*
 * Tracks milliseconds in remaining, either counting down to zero or up to duration, and draws the
 * value as minutes and seconds in the top-left corner. reset sets the mode and leaves the timer
 * stopped, so a caller must set running to start it.
 */
package CGX.engine;

import CGX.ui.SaveData;

import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

public final class CountdownTimer {
   public int duration = 60000;
   public int remaining;
   public boolean running = false;
   private boolean countDown = false;

   public final void reset(boolean countDown) {
      this.countDown = countDown;
      // Both modes start from the full duration.
      this.remaining = this.duration;
      this.running = false;
   }

   public final void update(int delta) {
      if (this.running) {
         if (this.countDown) {
            this.remaining -= delta;
            // Clamps at zero and stops, so remaining is never negative.
            if (this.remaining < 0) {
               this.remaining = 0;
               this.running = false;
               return;
            }
         } else {
            this.remaining += delta;
            if (this.remaining > this.duration) {
               this.remaining = this.duration;
               this.running = false;
            }
         }

      }
   }

   public final void draw(Graphics graphics) {
      int minutes = this.remaining / 60000;
      // For 65500 ms this gives 1 minute, then 5500 / 1000 = 5 seconds, drawn as 1:05.
      int seconds = (this.remaining - minutes * 60000) / 1000;
      String minutesText = new StringBuffer().append("").append(minutes).toString();
      String secondsText = new StringBuffer().append("").append(seconds).toString();
      if (seconds < 10) {
         secondsText = new StringBuffer().append("0").append(secondsText).toString();
      }

      SaveData.font.drawString(graphics, 6, 6, new ByteBuffer(new StringBuffer().append(minutesText).append(":").append(secondsText).toString()));
   }
}
