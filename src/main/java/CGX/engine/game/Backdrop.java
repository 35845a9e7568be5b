/*
 * Loads one fixed image when constructed and draws it anchored at the screen's top-left corner.
 */
package CGX.engine.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop {
  private Image image;

  public Backdrop() {
    this.image = app.Game.resources.loadImage(5060178364365L);
  }

  public void draw(Graphics g) {
    g.drawImage(this.image, 0, 0, 0);
  }
}
