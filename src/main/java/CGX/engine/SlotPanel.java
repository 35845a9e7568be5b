/*
 * Runs a reel panel: spin shows up to reelCount reels with random symbols 0 to 3 sliding in from
 * the right, and key presses stop the reels one by one in order. Each stop grades the reel as a
 * match or a miss and reports it to the listener, and the panel becomes idle after the last reel.
 * init must run before reset, spin, update or paint, which use the reel array, the panel image and
 * the symbol sprite.
 */
package CGX.engine;

import CGX.ui.GameUtils;
import CGX.ui.TileAnimation;

import app.Game;

import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotPanel extends ScreenBase {
   private static TileAnimation symbols;
   public int reelCount = 8;
   public boolean mismatch;
   public boolean idle;
   private int spinId;
   private int tick;
   private int speed;
   private Image panelImage;
   private PoolEntry[] reels;
   private Listener listener;
   private int pendingCount;

   public SlotPanel(Listener listener) {
      this.listener = listener;
   }

   public final void init() {
      ResourceManager resources = Game.resources;
      symbols = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
      this.idle = true;
      this.panelImage = resources.loadImage(4611120157876L);
      this.width = this.panelImage.getWidth();
      this.height = this.panelImage.getHeight();
      this.x = screenWidth / 2 - this.width / 2;
      this.y = screenHeight / 2 - 40;
      this.reels = new PoolEntry[this.reelCount];

      for(int index = 0; index < this.reels.length; ++index) {
         this.reels[index] = new PoolEntry();
      }

   }

   /**
    * True when the panel is idle with no mismatch, which also holds before any spin.
    */
   public final boolean isReady() {
      if (this.mismatch) {
         return false;
      } else if (!this.idle) {
         return false;
      } else {
         return true;
      }
   }

   public final void spin(int count, int duration) {
      this.mismatch = false;
      this.idle = false;
      // pendingCount keeps the unclamped count, which paint uses for the slide distance.
      this.pendingCount = count;
      if (count > this.reels.length) {
         count = this.reels.length;
      }

      int index;
      // All reels are first hidden and counted as released, so only the first count reels take
      // part.
      for(index = 0; index < this.reels.length; ++index) {
         this.reels[index].visible = false;
         this.reels[index].released = true;
         this.reels[index].grade = 0;
      }

      for(index = 0; index < count; ++index) {
         this.reels[index].visible = true;
         this.reels[index].released = false;
         // Lanes are drawn between 0 and 3, matching the four key bits.
         this.reels[index].lane = GameUtils.randomBetween(0, 3);
      }

      ++this.spinId;
      this.speed = duration;
      this.tick = 0;
   }

   public final void reset() {
      this.spinId = 0;
      this.mismatch = false;
      int index = 0;

      for(int count = this.reels.length; index < count; ++index) {
         this.reels[index].visible = false;
         this.reels[index].released = false;
         this.reels[index].grade = 0;
         // Centres each reel vertically: with height 40 and frame height 16 it sits 12 pixels
         // below y.
         this.reels[index].spring.y = this.y + (this.height - symbols.frameHeight) / 2;
      }

   }

   public final void update(int delta) {
      if (!this.idle) {
         int keys = Game.keyCode;
         // key bits 1, 2, 4 and 8 stop the next reel on symbol 0 to 3
         if (Game.keyState == 1) {
            // Setting keyState to 0 consumes the press; a code with several bits set matches none
            // of these tests and stops nothing.
            if (keys == 1) {
               Game.keyState = 0;
               this.stop(0);
            }

            if (keys == 2) {
               Game.keyState = 0;
               this.stop(1);
            }

            if (keys == 4) {
               Game.keyState = 0;
               this.stop(2);
            }

            if (keys == 8) {
               Game.keyState = 0;
               this.stop(3);
            }
         }

         // tick only advances while reels are still waiting to be stopped.
         this.tick += delta;
      }
   }

   /**
    * Stops the first visible unreleased reel: a matching symbol grades it 3, otherwise it is
    * graded 1 and mismatch is set.
    */
   private void stop(int symbol) {
      PoolEntry current = null;

      for(int index = 0; index < this.reels.length; ++index) {
         if (!this.reels[index].released && this.reels[index].visible) {
            current = this.reels[index];
            break;
         }
      }

      if (current == null) {
         return;
      }

      if (current.lane == symbol) {
         current.released = true;
         current.grade = 3;
      } else {
         this.mismatch = true;
         current.released = true;
         current.grade = 1;
      }

      PoolEntry next = null;

      for(int index = 0; index < this.reels.length; ++index) {
         if (!this.reels[index].released && this.reels[index].visible) {
            next = this.reels[index];
            break;
         }
      }

      // idle is set before the listener call, so the listener already sees the final state.
      if (next == null) {
         this.idle = true;
      }

      this.listener.onEvent(current);
   }

   public final void paint(Graphics graphics) {
      graphics.drawImage(this.panelImage, this.x, this.y, 0);
      // Reels slide left from the panel's right edge by up to pendingCount frame widths plus half
      // the panel width, driven by tick over speed milliseconds.
      int offset = GameUtils.interpolate(0, this.pendingCount * symbols.frameWidth + this.width / 2, 0, this.speed, this.tick);
      int reelX = this.x + this.width - offset;

      for(int index = 0; index < this.reels.length; ++index) {
         PoolEntry reel;
         if ((reel = this.reels[index]).visible) {
            graphics.setClip(this.x + 5, this.y, this.width - 7, this.height);
            // The frame index lane + 4 * grade picks a row by grade, so lane 2 graded 3 draws
            // frame 14.
            symbols.drawFrame(graphics, reel.lane + 4 * reel.grade, reelX, reel.spring.y);
         }

         reelX += symbols.frameWidth;
      }

      // Restores the full-screen clip for later drawing.
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }
}
