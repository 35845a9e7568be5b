/*
 * Runs a timed four-lane key-matching game. A growing list of icon values is swept through once
 * per timeLeft period, and each value shows in its lane while the player must press the matching
 * key before the sweep moves on. A hit or miss changes the shared screen's level and sets expected
 * and flashFrames, which paint uses to flash a lane briefly. Every third full pass the period
 * shrinks by 100 and a new random icon is appended. load must run before newRound, and newRound
 * before update or paint.
 */
package CGX.engine.game;

import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.TileAnimation;

import game.effects.DecayEffect;

import app.math.FixedMath;
import app.resource.ResourceManager;
import app.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class QuizBoard {
    private static int screenWidth;
    private static int screenHeight;
    private static TileAnimation iconAnim;
    private static TileAnimation laneAnim;
    private DecayEffect decay;
    /**
     * Icon values 0 to 3 as Integers, in the order the sweep shows them.
     */
    private Vector icons;
    /**
     * Length of one sweep over all icons, in the same units as the update delta; it starts at 3001
     * and drops by 100 every third pass.
     */
    private int timeLeft;
    private int round;
    private int currentIndex;
    private int previousIndex;
    private boolean answered;
    private int[] laneX;
    private int tick;
    /**
     * Icon value of the lane to flash, or -1 for none; the flash lasts while elapsed stays under
     * 200.
     */
    private int expected;
    private int elapsed;
    /**
     * Offset for the flash frame: 3 after a correct press, 1 after a miss.
     */
    private int flashFrames;

    static {
        QuizBoard.screenWidth = Game.getScreenWidth();
        QuizBoard.screenHeight = Game.getScreenHeight();
    }

    public final void load() {
        final ResourceManager resources = Game.resources;
        QuizBoard.iconAnim = new TileAnimation(resources.loadImage(2356738971049L), 4, 4);
        QuizBoard.laneAnim = new TileAnimation(resources.loadImage(2418849483315L), 4, 4);
        (this.decay = new DecayEffect(50, resources.loadAnimation(2097385664178L))).spawnPerUpdate = 1;
        this.decay.maxAge = 1000;
        this.decay.spread = new Point(QuizBoard.laneAnim.frameWidth / 2, QuizBoard.laneAnim.frameHeight / 2);
        this.decay.screenSpace = true;
        this.decay.emitting = false;
        this.decay.gravity = true;
        this.decay.speedRange = new Point(FixedMath.parse("-3"), FixedMath.parse("3"));
        this.decay.frameOffset = -1;
        // The first lane starts two lane widths (gaps of 4 included) left of centre, since + binds
        // tighter than <<; e.g. width 240 and frameWidth 32 give 48, 84, 120, 156.
        this.laneX = new int[4];
        // four lanes centred on the screen
        for (int n = QuizBoard.screenWidth / 2 - (QuizBoard.laneAnim.frameWidth + 4 << 1), i = 0; i < 4; ++i) {
            this.laneX[i] = n;
            n += QuizBoard.laneAnim.frameWidth + 4;
        }
        this.icons = new Vector();
    }

    /**
     * Both indices start at -1 so that the first index change is not scored as a miss.
     */
    public final void newRound() {
        this.icons.removeAllElements();
        this.icons.addElement(new Integer(2));
        this.icons.addElement(new Integer(3));
        this.timeLeft = 3001;
        this.tick = 0;
        this.round = 0;
        this.answered = false;
        final int n = -1;
        this.previousIndex = n;
        this.currentIndex = n;
        this.expected = -1;
        this.elapsed = 0;
    }

    public final void update(final int n) {
        this.elapsed += n;
        this.decay.update(n);
        // The key code is read before keyState is cleared, and clearing it means one press is
        // scored once.
        final int keyState = Game.keyCode;
        if (Game.keyState == 1) {
            Game.keyState = 0;
            final int n2 = QuizBoard.screenHeight - 10 - QuizBoard.laneAnim.frameHeight / 2;
            final int n3 = QuizBoard.laneAnim.frameWidth / 2;
            // Stays -1 once the current icon is answered, so further presses on it fall through to
            // the miss branch.
            int intValue = -1;
            if (!this.answered && this.currentIndex >= 0) {
                intValue = (Integer)this.icons.elementAt(this.currentIndex);
            }
            // Each lane pairs a key code with an icon value: key 4 with 2 in lane 0, 1 with 0 in
            // lane 1, 2 with 1 in lane 2, 8 with 3 in lane 3.
            if (keyState == 4 && intValue == 2) {
                this.answered = true;
                this.decay.emit(10, this.laneX[0] + n3, n2);
                GameScreen.screen.increaseLevel();
                this.flashFrames = 3;
                this.elapsed = 0;
                this.expected = 2;
            }
            else if (keyState == 8 && intValue == 3) {
                this.answered = true;
                this.decay.emit(10, this.laneX[3] + n3, n2);
                GameScreen.screen.increaseLevel();
                this.flashFrames = 3;
                this.elapsed = 0;
                this.expected = 3;
            }
            else if (keyState == 1 && intValue == 0) {
                this.answered = true;
                this.decay.emit(10, this.laneX[1] + n3, n2);
                GameScreen.screen.increaseLevel();
                this.flashFrames = 3;
                this.elapsed = 0;
                this.expected = 0;
            }
            else if (keyState == 2 && intValue == 1) {
                this.answered = true;
                this.decay.emit(10, this.laneX[2] + n3, n2);
                GameScreen.screen.increaseLevel();
                this.flashFrames = 3;
                this.elapsed = 0;
                this.expected = 1;
            }
            else if (keyState == 1 || keyState == 2 || keyState == 4 || keyState == 8) {
                System.out.println("MISSED");
                GameScreen.screen.decreaseLevel();
                this.flashFrames = 1;
                this.elapsed = 0;
                if (keyState == 4) {
                    this.expected = 2;
                }
                if (keyState == 1) {
                    this.expected = 0;
                }
                if (keyState == 2) {
                    this.expected = 1;
                }
                if (keyState == 8) {
                    this.expected = 3;
                }
            }
        }
        this.previousIndex = this.currentIndex;
        final KeyHandler keyHandler = GameScreen.screen.keys;
        final int time = this.timeLeft;
        final int tick = this.tick;
        final int to = time;
        final KeyHandler keyHandler2 = keyHandler;
        // The key handler's sprite frame follows the same sweep progress, spread over the 18
        // keyTable entries.
        keyHandler.sprite.frame = keyHandler2.keyTable[GameUtils.interpolate(0, keyHandler2.keyTable.length, 0, to, tick)];
        // tick is advanced only after this, so the index reflects the position at the start of the
        // frame.
        this.currentIndex = GameUtils.interpolate(0, this.icons.size(), 0, this.timeLeft, this.tick);
        if (this.currentIndex != this.previousIndex) {
            // the previous icon passed without a correct answer
            if (!this.answered && this.previousIndex != -1) {
                int intValue = (Integer)this.icons.elementAt(this.previousIndex);
                GameScreen.screen.decreaseLevel();
                this.flashFrames = 1;
                this.expected = intValue;
                this.elapsed = 0;
            }
            this.answered = false;
        }
        this.tick += n;
        // Example: round goes 0, 1, 2 over the first two wraps, and the third wrap makes it 3, so
        // timeLeft drops from 3001 to 2901 and round returns to 0.
        if (this.tick >= this.timeLeft) {
            this.tick = 0;
            ++this.round;
            if (this.round > 2) {
                this.timeLeft -= 100;
                this.round = 0;
                final int n4 = (Integer)this.icons.elementAt(this.icons.size() - 1);
                int randomBetween;
                // Redraws until the value differs from the last icon, so no two neighbouring icons
                // are equal; the starting pair 2, 3 differs as well.
                while ((randomBetween = GameUtils.randomBetween(0, 3)) == n4) {}
                this.icons.addElement(new Integer(randomBetween));
            }
        }
    }

    /**
     * Draws particles, then each lane's base frame, the current unanswered icon over its lane, and
     * for 200 units after a hit or miss the flash frame.
     */
    public final void paint(final Graphics graphics) {
        this.decay.render(graphics);
        final int n = -1;
        final int laneY = QuizBoard.screenHeight - 10 - QuizBoard.laneAnim.frameHeight;
        int intValue;
        if (!this.answered && this.currentIndex != -1) {
            intValue = (Integer)this.icons.elementAt(this.currentIndex);
        }
        else {
            intValue = n;
        }
        QuizBoard.laneAnim.drawFrame(graphics, 2, this.laneX[0], laneY);
        if (intValue == 2) {
            QuizBoard.iconAnim.drawFrame(graphics, intValue, this.laneX[0], laneY);
        }
        QuizBoard.laneAnim.drawFrame(graphics, 0, this.laneX[1], laneY);
        if (intValue == 0) {
            QuizBoard.iconAnim.drawFrame(graphics, intValue, this.laneX[1], laneY);
        }
        QuizBoard.laneAnim.drawFrame(graphics, 1, this.laneX[2], laneY);
        if (intValue == 1) {
            QuizBoard.iconAnim.drawFrame(graphics, intValue, this.laneX[2], laneY);
        }
        QuizBoard.laneAnim.drawFrame(graphics, 3, this.laneX[3], laneY);
        if (intValue == 3) {
            QuizBoard.iconAnim.drawFrame(graphics, intValue, this.laneX[3], laneY);
        }
        // The flash frame is the lane's frame plus 4 times flashFrames: a hit on lane 0 draws
        // frame 14, a miss draws 6.
        if (this.elapsed < 200) {
            if (this.expected == 2) {
                QuizBoard.laneAnim.drawFrame(graphics, 2 + 4 * this.flashFrames, this.laneX[0], laneY);
            }
            if (this.expected == 0) {
                QuizBoard.laneAnim.drawFrame(graphics, 0 + 4 * this.flashFrames, this.laneX[1], laneY);
            }
            if (this.expected == 1) {
                QuizBoard.laneAnim.drawFrame(graphics, 1 + 4 * this.flashFrames, this.laneX[2], laneY);
            }
            if (this.expected == 3) {
                QuizBoard.laneAnim.drawFrame(graphics, 3 + 4 * this.flashFrames, this.laneX[3], laneY);
            }
        }
    }
}
