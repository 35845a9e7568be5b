package CGX.engine.game;

import CGX.engine.Region;
import CGX.ui.Updatable;

import app.graphics.Animation;

public final class KeyHandler extends Region implements Updatable {
    public Animation animation;
    byte[] keyTable;
    int keyLeft;
    int leftIndex;
    int keyUp;
    int keyDown;
    int keyFire;
    int keySoft;
    public int pressed;

    public KeyHandler() {
        this.keyTable = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };
    }

    public final void press(final int p) {
        if (p == this.keyLeft) {
            GameScreen.screen.reset();
            this.animation.setFrame(this.leftIndex);
            this.animation.layer = 3;
        }
        else {
            if (p == this.keyDown) {
                GameScreen.screen.reset();
                this.animation.setFrame(this.keyFire);
                this.animation.layer = 0;
                return;
            }
            if (p == this.keyUp) {
                this.pressed = 0;
                return;
            }
            if (p != this.keySoft) {
                return;
            }
            this.pressed = 0;
        }
    }
}
