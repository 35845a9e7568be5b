/*
 * Lays out a scrolling track of columns and draws notes and events on it, with subclasses
 * supplying the drawing of events and hold tiles. Each column is rowHeight pixels wide, and noteY
 * gives its vertical offset, built by stacking typeHeights rows for each column's type. Rows of
 * notes and events hold a type at index 0 and a position at index 1, and notes also hold a state
 * at index 2. Input runs selectAt to pick the nearest note, then tryHit or markHit to set its
 * state, and paint reads the shared camera.
 */
package CGX.engine;

import CGX.ui.GameUtils;
import CGX.ui.Strings;
import CGX.ui.TileAnimation;

import app.Game;

import app.resource.ResourceManager;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

public abstract class NoteTrack {
   /**
    * Fixed-point 6, the scale applied to the sine in drawNotes.
    */
   private static int multiplier = FixedMath.parse("6");
   private static int screenWidth = Game.getScreenWidth();
   private static int screenHeight = Game.getScreenHeight();
   public byte[] noteTypes;
   public int[] noteY;
   public int[][] events;
   public int[][] notes;
   public int[][] timeSignatures;
   public int rowHeight;

   public static int parse(String text) {
      return FixedMath.parse(text);
   }
   public byte[] typeHeights;
   public int selectedIndex;
   public int lastSelected;
   public TileAnimation noteTiles;
   /**
    * These are static, so every track shares the sprites last loaded by any init.
    */
   private static TileAnimation tapSprite;
   private static TileAnimation holdSprite;
   public boolean eventsOnTop = false;
   private int scrollX;

   /**
    * Fills noteY and converts positions in events, notes and timeSignatures from fixed-point rows
    * to pixels in place. It therefore needs all arrays and rowHeight set first and must run only
    * once per data set.
    */
   public void init() {
      ResourceManager resources = Game.resources;
      int offsetY = 0;
      tapSprite = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
      holdSprite = new TileAnimation(resources.loadImage(2418849483315L), 4, 4);
      this.noteY = new int[this.noteTypes.length];

      int index;
      int scale;
      for(index = 0; index < this.noteTypes.length; ++index) {
         this.noteY[index] = offsetY;
         // With types {0, 1, 0}, typeHeights {1, 2} and rowHeight 16, noteY becomes {0, 16, 48}.
         offsetY += this.typeHeights[this.noteTypes[index]] * this.rowHeight;
      }

      this.selectedIndex = -1;
      // positions are stored in rows and scaled to pixels here
      scale = FixedMath.fromInt(this.rowHeight);
      index = 0;

      int count;
      for(count = this.events.length; index < count; ++index) {
         this.events[index][1] = FixedMath.toInt(FixedMath.multiply(this.events[index][1], scale));
      }

      index = 0;

      for(count = this.notes.length; index < count; ++index) {
         this.notes[index][1] = FixedMath.toInt(FixedMath.multiply(this.notes[index][1], scale));
      }

      index = 0;

      for(count = this.timeSignatures.length; index < count; ++index) {
         this.timeSignatures[index][0] = FixedMath.toInt(FixedMath.multiply(this.timeSignatures[index][0], scale));
      }

   }

   /**
    * Only the note state is reset, and positions equal to either bound are left untouched.
    */
   public final void clearRange(int from, int to) {
      int index = 0;

      for(int count = this.notes.length; index < count; ++index) {
         if (this.notes[index][1] > from && this.notes[index][1] < to) {
            this.notes[index][2] = -1;
         }
      }

   }

   /**
    * Returns the last entry whose position is at or before the given one, or the final entry if
    * none lie beyond it. The position must be at or after the first entry's, since an earlier one
    * yields index -1.
    */
   public final int[] timeSignatureAt(int position) {
      int found = this.timeSignatures.length - 1;

      for(int index = 0; index < this.timeSignatures.length; ++index) {
         if (this.timeSignatures[index][0] > position) {
            found = index - 1;
            break;
         }
      }

      return this.timeSignatures[found];
   }

   /**
    * Only advances the phase of the wobble drawn in drawNotes.
    */
   public final void scroll(int delta) {
      this.scrollX += delta;
   }

   public final void paint(Graphics graphics) {
      // Events go beneath or above the columns depending on eventsOnTop, and notes are always
      // drawn last.
      if (!this.eventsOnTop) {
         this.drawEvents(graphics);
      }

      this.drawColumns(graphics);
      if (this.eventsOnTop) {
         this.drawEvents(graphics);
      }

      this.drawNotes(graphics);
   }

   private void drawColumns(Graphics graphics) {
      int cameraX = Strings.camera.x;
      int cameraY = Strings.camera.y;
      // Starts at the first column touching the left edge and stops once a column starts past the
      // right edge.
      int first = Math.max(0, cameraX / this.rowHeight);
      int columnX = this.rowHeight * first;
      int columnY = this.noteY[first];
      int column = first;

      for(int count = this.noteTypes.length; column < count && columnX - cameraX <= screenWidth; ++column) {
         int fillY;
         if (columnX - cameraX + this.rowHeight >= 0 && columnY - cameraY < screenHeight) {
            this.noteTiles.drawFrame(graphics, this.noteTypes[column], columnX - cameraX, columnY - cameraY);
            fillY = columnY + this.rowHeight;
            int gap;
            // Skips whole rows above the screen top so the fill stays aligned. For example, fillY
            // 32, cameraY 100 and rowHeight 16 give a gap of 68, rounded down to 64, so filling
            // starts at 96, 4 pixels above the top.
            if ((gap = cameraY - fillY) > 0) {
               fillY += gap / this.rowHeight * this.rowHeight;
            }

            int tile = this.noteTypes[column];

            // fill the column below its head down to the bottom of the screen
            for(fillY -= cameraY; fillY < screenHeight; fillY += this.rowHeight) {
               // drawHold returns the tile to use for the next row down.
               tile = this.drawHold(graphics, tile, columnX - cameraX, fillY);
            }
         }

         columnX += this.rowHeight;
         // Each column's next y grows by its type's height in rows, matching noteY.
         columnY += this.typeHeights[this.noteTypes[column]] * this.rowHeight;
      }
   }

   private void drawNotes(Graphics graphics) {
      int cameraX = Strings.camera.x;
      int cameraY = Strings.camera.y;
      int wobble = FixedMath.toInt(FixedMath.multiply(GameUtils.sin(this.scrollX), multiplier));
      int index = 0;

      for(int count = this.notes.length; index < count; ++index) {
         // Notes must be sorted by position: the loop skips those left of a 30-pixel margin and
         // returns at the first one past the right margin.
         if (this.notes[index][1] >= cameraX - 30) {
            if (this.notes[index][1] > cameraX + screenWidth + 30) {
               return;
            }

            int column = Math.max(0, this.notes[index][1] / this.rowHeight);
            int baseY = this.noteY[column];
            int frame = 0;
            int upperFrame = 0;
            int type = this.notes[index][0];
            int state = this.notes[index][2];
            TileAnimation sprite;
            // A selected unplayed note uses tap frames from 12, a state 1 note uses hold frames
            // from 4, a state 3 note uses hold frames from 12, and any other note uses tap frames
            // from 0.
            if (index == this.selectedIndex && state == -1) {
               frame = 12;
               upperFrame = 12;
               sprite = tapSprite;
            } else if (state == 1) {
               frame = 4;
               upperFrame = 4;
               sprite = holdSprite;
            } else if (state == 3) {
               frame = 12;
               upperFrame = 12;
               sprite = holdSprite;
            } else {
               sprite = tapSprite;
            }

            // types 4 and 5 are drawn as two stacked frames
            if (type == 4) {
               sprite.drawFrame(graphics, frame, this.notes[index][1] - cameraX, baseY + wobble - cameraY);
               sprite.drawFrame(graphics, upperFrame + 1, this.notes[index][1] - cameraX, baseY + wobble - sprite.frameHeight - cameraY);
            } else if (type == 5) {
               sprite.drawFrame(graphics, frame + 2, this.notes[index][1] - cameraX, baseY + wobble - cameraY);
               sprite.drawFrame(graphics, upperFrame + 3, this.notes[index][1] - cameraX, baseY + wobble - sprite.frameHeight - cameraY);
            } else {
               // Types 0 to 3 add their type to the base frame, so a type 2 note in state 3 draws
               // hold frame 14.
               sprite.drawFrame(graphics, frame + type, this.notes[index][1] - cameraX, baseY + wobble - cameraY);
            }
         }
      }

   }

   private void drawEvents(Graphics graphics) {
      int cameraX = Strings.camera.x;
      int cameraY = Strings.camera.y;
      int index = 0;

      for(int count = this.events.length; index < count; ++index) {
         // Events use the same sorted-order culling as notes and are centred vertically in their
         // column's first row.
         if (this.events[index][1] >= cameraX - 30) {
            if (this.events[index][1] > cameraX + screenWidth + 30) {
               return;
            }

            int column = Math.max(0, this.events[index][1] / this.rowHeight);
            int baseY = this.noteY[column];
            int eventX = this.events[index][1] - cameraX;
            int eventY = baseY - cameraY + this.rowHeight / 2;
            this.drawEvent(graphics, this.events[index][0], eventX, eventY);
         }
      }

   }

   protected abstract void drawEvent(Graphics graphics, int type, int x, int y);

   public final int noteTypeAt(int position) {
      int column = Math.max(0, position / this.rowHeight);
      return this.noteTypes[column];
   }

   /**
    * Saves the previous selection in lastSelected, then picks the nearest note within 20 pixels,
    * or -1 if none is that close; on a tie the earlier note is kept.
    */
   public final void selectAt(int position) {
      this.lastSelected = this.selectedIndex;
      int bestDistance = Integer.MAX_VALUE;
      int bestIndex = -1;
      int index = 0;

      for(int count = this.notes.length; index < count; ++index) {
         int distance;
         if ((distance = Math.abs(this.notes[index][1] - position)) < bestDistance) {
            bestDistance = distance;
            bestIndex = index;
         }
      }

      if (bestDistance < 20) {
         this.selectedIndex = bestIndex;
      } else {
         this.selectedIndex = -1;
      }
   }

   public final int[] lastSelectedNote() {
      if (this.lastSelected < 0) {
         return null;
      } else {
         return this.notes[this.lastSelected];
      }
   }

   public final int[] selectedNote() {
      if (this.selectedIndex < 0) {
         return null;
      } else {
         return this.notes[this.selectedIndex];
      }
   }

   /**
    * A note must have been selected before the latest selectAt, since lastSelected must not be -1.
    */
   public final void markHit() {
      this.notes[this.lastSelected][2] = 1;
   }

   /**
    * Key bits 1, 2, 4 and 8 match types 0 to 3, while type 4 matches 1 or 2 and type 5 matches 4
    * or 8. A match sets state 3 and returns true, and a wrong key sets state 1. Any other key, or
    * a note not in state -1, changes nothing.
    */
   public final boolean tryHit(int key) {
      if (this.selectedIndex < 0) {
         return false;
      } else if (this.notes[this.selectedIndex][2] != -1) {
         return false;
      } else {
         int type = this.notes[this.selectedIndex][0];
         if (key == 1) {
            if (type != 0 && type != 4) {
               this.notes[this.selectedIndex][2] = 1;
               return false;
            } else {
               this.notes[this.selectedIndex][2] = 3;
               return true;
            }
         } else if (key == 2) {
            if (type != 1 && type != 4) {
               this.notes[this.selectedIndex][2] = 1;
               return false;
            } else {
               this.notes[this.selectedIndex][2] = 3;
               return true;
            }
         } else if (key == 4) {
            if (type != 2 && type != 5) {
               this.notes[this.selectedIndex][2] = 1;
               return false;
            } else {
               this.notes[this.selectedIndex][2] = 3;
               return true;
            }
         } else if (key == 8) {
            if (type != 3 && type != 5) {
               this.notes[this.selectedIndex][2] = 1;
               return false;
            } else {
               this.notes[this.selectedIndex][2] = 3;
               return true;
            }
         } else {
            return false;
         }
      }
   }

   protected abstract int drawHold(Graphics graphics, int tile, int x, int y);
}
