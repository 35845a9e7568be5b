/*
 * Maps a key code to a reaction on the shared game screen and its sprite: two keys start the
 * screen's drain and play a sprite sequence, and two others clear pressed. QuizBoard reads
 * keyTable to pick the sprite frame.
 */
package CGX.engine.game;

import CGX.engine.Region;
import CGX.ui.Updatable;

import app.graphics.Animation;

public final class KeyHandler extends Region implements Updatable {
    public Animation sprite;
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

    /**
     * Keys are tested in the order keyLeft, keyDown, keyUp, keySoft, so if two fields hold the
     * same code the earlier branch wins.
     */
    public final void tick(final int p) {
        if (p == this.keyLeft) {
            GameScreen.screen.startDrain();
            this.sprite.play(this.leftIndex);
            this.sprite.mode = 3;
        }
        else {
            if (p == this.keyDown) {
                GameScreen.screen.startDrain();
                this.sprite.play(this.keyFire);
                this.sprite.mode = 0;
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
