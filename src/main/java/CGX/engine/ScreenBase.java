/*
 * Gives subclasses a box, 100 by 20 by default, centred horizontally with its top 40 pixels above
 * the screen centre.
 */
package CGX.engine;

import app.Game;

public abstract class ScreenBase {
   public static final int screenWidth = Game.getScreenWidth();
   public static final int screenHeight = Game.getScreenHeight();
   public int width = 100;
   public int height = 20;
   public int x;
   public int y;

   public ScreenBase() {
      this.x = screenWidth / 2 - this.width / 2;
      this.y = screenHeight / 2 - 40;
   }
}
