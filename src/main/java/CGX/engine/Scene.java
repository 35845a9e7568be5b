/*
 * Base for layered scenes that run a load, init, update, paint and unload cycle and report events
 * to registered gameplay screens. notifyListeners calls onSceneEvent on each listener in the order
 * they were added.
 */
package CGX.engine;

import app.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   private Vector listeners = new Vector();
   public static final int screenWidth = Game.getScreenWidth();
   public static final int screenHeight = Game.getScreenHeight();
   public int layer;
   public boolean visible;
   public ScoreLabel scoreLabel;
   public FloatingScore floatingScore;

   public Scene(int layer) {
      this.layer = layer;
   }

   public final void addListener(GameplayScreen screen) {
      this.listeners.addElement(screen);
   }

   public final void removeListener(GameplayScreen screen) {
      this.listeners.removeElement(screen);
   }

   public final void notifyListeners(int event) {
      // The size is read on each pass, so a listener added during notification is called too.
      for(int index = 0; index < this.listeners.size(); ++index) {
         ((GameplayScreen)this.listeners.elementAt(index)).onSceneEvent(this, event);
      }

   }

   public abstract void load();

   public abstract void init();

   public abstract void update(int delta);

   public abstract void paint(Graphics graphics);

   public abstract void unload();
}
