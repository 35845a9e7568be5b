/*
 * Runs a timed quiz round built around a level gauge that rises, fires and drains. load queues the
 * asset ids, and init must run before update or paint because it builds the key-handler
 * animations, images, countdown, board and score widgets. update moves from phase 0 to phase 1 on
 * key code 16. From then on each frame it advances the drain, the key sprite, the countdown, the
 * floating score and the board, and it signals listeners with 0 for as long as the countdown is
 * stopped. paint draws the backdrop and sprite and, while visible, the widgets, the gauge with its
 * marks, and either the start prompt or the board.
 */
package CGX.engine.game;

import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.Region;
import CGX.engine.Scene;
import CGX.engine.SpringKnob;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import app.math.FixedMath;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {
  /**
   * Loaded in load and released in unload; init reads its animation and images from these ids.
   */
  private static final long[] assetIds = new long[] { 5124082932277L, 5060178364365L, 3839500523711L, 3773220613779L, 3323825541779L, 5189418229813L };
  /**
   * Parallel to extraAssetFlags; both go to the audio manager, which is sized to this array's
   * length.
   */
  private static long[] extraAssetIds = new long[] { 77417924077L, 198672443588L, 139906386725L };
  private static int[] extraAssetFlags = new int[] { 1, 1, 1 };
  public static GameScreen screen;

  /**
   * Gauge values are fixed-point; the threshold derived from these two constants comes to 25 on
   * this 100 scale.
   */
  private static final int MAX_LEVEL = FixedMath.fromInt(100);
  private static final int THRESHOLD_RATIO = FixedMath.fromString("0.25");

  private static final int UP_STEP = FixedMath.fromInt(3);
  private static final int DOWN_STEP = FixedMath.fromInt(-3);
  private static final int SPEED_SCALE = FixedMath.fromString("100");
  /**
   * Shared by update, which wraps blinkTimer past this value, and by paint, which uses half of it
   * for the warning blink.
   */
  private static int blinkPeriod = 500;

  private Image warningImage;
  private Image gaugeImage;
  private Image pipImage;

  private int phase;
  /**
   * Fixed-point level between 0 and MAX_LEVEL, changed by increaseLevel, decreaseLevel and the
   * drain in update.
   */
  private int gauge;
  private boolean draining;
  /**
   * Time span of the drain and its starting level, both set by startDrain; drainTime counts up
   * from 0 by each delta.
   */
  private int drainStart;
  private int drainTime;
  private int drainTarget;
  private int blinkTimer;

  public KeyHandler keys;
  public static CountdownTimer timer;

  private Backdrop backdrop;
  private QuizBoard board;
  private SpringKnob knob;

  /**
   * Publishes this instance as the static screen and creates the key handler that init fills in.
   */
  public GameScreen(int z) {
    super(z);
    screen = this;
    this.keys = new KeyHandler();
  }

  public void load() {
    app.Game.resources.load(assetIds);
    app.Game.resources.load(extraAssetIds);
  }

  public void init() {
    KeyHandler keys = this.keys;
    keys.sprite = app.Game.resources.loadAnimation(5124082932277L);
    keys.sprite.owner = keys;
    // Each addSequence result is a handle compared later against sprite.sequence; leftIndex
    // replays the last two frames of keyLeft.
    keys.keyLeft = keys.sprite.addSequence(new int[] { 18, 19, 20, 21, 22 });
    keys.leftIndex = keys.sprite.addSequence(new int[] { 21, 22 });
    keys.keyUp = keys.sprite.addSequence(new int[] { 23, 24, 25, 26 });
    keys.keyDown = keys.sprite.addSequence(new int[] { 27, 28, 29, 30 });
    keys.keyFire = keys.sprite.addSequence(new int[] { 31, 32, 33, 34, 35, 36, 37, 38, 39 });
    keys.keySoft = keys.sprite.addSequence(new int[] { 40, 41, 42, 43, 44 });

    Strings.camera = new Point();
    ResourceManager resources = app.Game.resources;
    this.warningImage = resources.loadImage(3773220613779L);
    this.gaugeImage = resources.loadImage(3839500523711L);
    this.pipImage = resources.loadImage(5189418229813L);

    this.backdrop = new Backdrop();
    this.scoreLabel = new CGX.engine.ScoreLabel(SaveData.spriteB);
    timer = new CountdownTimer();

    this.board = new QuizBoard();
    this.board.load();

    // The floating score and the score label are fields inherited from Scene; the knob wraps the
    // floating score.
    this.floatingScore = new FloatingScore(SaveData.spriteB, this.scoreLabel);
    this.floatingScore.displayY = 0;
    this.knob = new SpringKnob(this.floatingScore);
    this.knob.init();

    CountdownTimer timerRef = timer;
    // Countdown length, counted in the same units as the delta passed to update.
    timerRef.duration = 120000;
    timerRef.reset(true);

    SaveData.audio.allocate(extraAssetIds.length);
    SaveData.audio.load(app.Game.resources, extraAssetIds, extraAssetFlags);

    final GameScreen scene = this;
    KeyHandler h = this.keys;
    // Centres the key handler horizontally, 30 pixels above the bottom edge; the sprite and the
    // floating score are placed relative to it.
    h.position.x = Region.screenWidth / 2;
    h.position.y = Region.screenHeight - 30;
    h.pressed = 0;

    timer.reset(true);
    scene.scoreLabel.init();

    scene.visible = true;
    scene.phase = 0;
    scene.gauge = 0;
    scene.knob.reset();
    scene.blinkTimer = 0;
    // One pass with zero delta; in phase 0 this only handles a pending start key and the blink
    // counter.
    update(0);
  }

  public void increaseLevel() {
    this.gauge += UP_STEP;
    // For example, starting from 0, nine calls give 27, the first level above the 25 threshold
    // that firing requires.
    if (this.gauge > MAX_LEVEL) this.gauge = MAX_LEVEL;
  }

  public void decreaseLevel() {
    this.gauge += DOWN_STEP;
    // Running empty clamps the level to 0 and starts a new board round.
    if (this.gauge < 0) {
      this.gauge = 0;
      this.board.newRound();
    }
  }

  public void update(int delta) {
    GameScreen self = this;
    int key = app.Game.keyCode;
    if (app.Game.keyState == 1) {
      if (self.phase == 0) {
        // Clearing keyState consumes the press so it is not handled again; the start also sets the
        // countdown running and opens the first round.
        if (key == 16) {
          app.Game.keyState = 0;
          self.phase = 1;
          CountdownTimer t = timer;
          t.running = true;
          self.board.newRound();
        }
      } else if (self.phase == 1) {
        int threshold = FixedMath.multiply(MAX_LEVEL, THRESHOLD_RATIO);
        // Firing needs the gauge above a quarter of full and no press already active.
        if (key == 16 && self.gauge > threshold && self.keys.pressed == 0) {
          app.Game.keyState = 0;
          KeyHandler h = self.keys;
          h.pressed = 1;
          h.sprite.mode = 2;
          // Picks one of two press animations at random.
          if (GameUtils.randomBetween(0, 1) == 0) {
            h.sprite.play(h.keyLeft);
          } else {
            h.sprite.play(h.keyDown);
          }
        }
      }
    }
    if (this.phase == 1) {
      final GameScreen ctx = this;
      int step = delta;
      if (ctx.draining) {
        // Maps the elapsed drainTime against the drainStart span onto a level running from
        // drainTarget towards 0; the drain ends only once the gauge goes below 0.
        int progress = GameUtils.interpolate(ctx.drainTarget, 0, 0, ctx.drainStart, ctx.drainTime);
        ctx.gauge = FixedMath.fromInt(progress);
        ctx.knob.update(delta);
        ctx.drainTime += step;
        if (ctx.gauge < 0) {
          ctx.gauge = 0;
          ctx.draining = false;
          // Ending the drain returns the sprite to mode 0, switches two sequences to a follow-up
          // animation, flushes the floating score and starts a new round.
          KeyHandler h = ctx.keys;
          h.sprite.mode = 0;
          if (h.sprite.sequence == h.leftIndex) {
            h.sprite.play(h.keyUp);
          } else if (h.sprite.sequence == h.keyFire) {
            h.sprite.play(h.keySoft);
          }
          ctx.floatingScore.flush();
          ctx.board.newRound();
        }
      }
      int dt = delta;
      KeyHandler h = this.keys;
      // The key sprite animates only while a press is active, and the board below is paused for
      // that time.
      if (h.pressed == 1) {
        h.sprite.update(dt);
      }
      timer.update(delta);
      this.floatingScore.update(delta);
      this.floatingScore.x = this.keys.position.x - Strings.camera.x;
      // Keeps the floating score 80 pixels plus one line height above the key handler, in camera
      // space.
      this.floatingScore.y = this.keys.position.y - Strings.camera.y - SaveData.spriteB.lineHeight - 80;
      if (this.keys.pressed == 0) {
        this.board.update(delta);
      }
      // the round ends once the countdown has run out
      if (!timer.running) {
        this.notifyListeners(0);
      }
    }
    GameScreen c = this;
    // Wraps in every phase, so the warning blink also runs before the round starts.
    c.blinkTimer += delta;
    if (c.blinkTimer > blinkPeriod) {
      c.blinkTimer = 0;
    }
  }

  public void startDrain() {
    this.draining = true;
    // For example, a level of 50 gives a span of 5000 and a start level of 50; the knob is reset
    // so it restarts with the drain.
    this.drainStart = FixedMath.toInt(FixedMath.multiply(this.gauge, SPEED_SCALE));
    this.drainTarget = FixedMath.toInt(this.gauge);
    this.drainTime = 0;
    this.knob.reset();
  }

  public void paint(Graphics g) {
    this.backdrop.draw(g);
    KeyHandler h = this.keys;
    int sx = h.position.x - Strings.camera.x - 5;
    // The sprite is drawn 5 pixels left of and 40 pixels above the handler position, after the
    // camera offset.
    int sy = h.position.y - Strings.camera.y - 25 - 15;
    h.sprite.draw(g, sx, sy);
    // When the scene is not visible, only the backdrop and the sprite are drawn.
    if (this.visible) {
      Graphics g2 = g;
      GameScreen self = this;
      if (self.draining) {
        self.knob.paint(g2);
      }
      timer.draw(g2);
      self.scoreLabel.draw(g2);
      self.floatingScore.draw(g2);
      Graphics g3 = g2;
      GameScreen c = self;
      Image gauge = c.gaugeImage;
      int gw = gauge.getWidth();
      int gh = gauge.getHeight();
      // The gauge sits 6 pixels from the right edge and 20 pixels above the bottom.
      int gaugeY = Scene.screenHeight - 20 - gh;
      int gaugeX = Scene.screenWidth - gw - 6;
      int level = c.gauge;
      int full = FixedMath.toInt(MAX_LEVEL);
      int current = FixedMath.toInt(level);
      // Scales the current level from 0..full onto 0..gh; for example, 50 of 100 with gh 80 gives
      // 40, so clipTop falls 40 pixels below the gauge top.
      int filledH = GameUtils.interpolate(0, gh, 0, full, current);
      int clipTop = gaugeY + gh - filledH;
      g3.drawImage(gauge, gaugeX, gaugeY, 0);
      // only the filled part of the gauge is drawn
      g3.setClip(gaugeX, clipTop, gw, filledH);
      int threshold = FixedMath.multiply(MAX_LEVEL, THRESHOLD_RATIO);
      // At or below the threshold, or during a press, the warning shows steadily; above it and
      // idle, it shows only in the first half of each blink period.
      if (c.gauge <= threshold || c.keys.pressed != 0 || c.blinkTimer < blinkPeriod / 2) {
        g3.drawImage(c.warningImage, gaugeX, gaugeY, 0);
      }
      // Restores the full-screen clip so later drawing is not cut to the gauge.
      g3.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
      g3.setColor(16777215);
      // Threshold height in pixels, a quarter of gh.
      int lowMark = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(gh), THRESHOLD_RATIO));
      // Draws five rows of marks: row i draws i pips side by side, plus a white 2-pixel line
      // across the gauge; row 1 sits at lowMark and each later row moves up another quarter of the
      // span above it.
      for (int i = 1; i < 6; i++) {
        int pw = c.pipImage.getWidth();
        int py = Scene.screenHeight - 20 - GameUtils.percentOf(gh - lowMark, (i - 1) * 25) - lowMark - c.pipImage.getHeight() / 2;
        int px = Scene.screenWidth - gw / 2 - 6 - pw * i / 2;
        int lineY = py + c.pipImage.getHeight() / 2;
        g3.fillRect(Scene.screenWidth - gw - 8, lineY, gw + 4, 2);
        for (int j = 0; j < i; j++) {
          g3.drawImage(c.pipImage, px, py, 0);
          px += c.pipImage.getWidth();
        }
      }
      if (self.phase == 0) {
        // Phase 0 shows a centred prompt string; the board is painted only in phase 1 with no
        // press active.
        GameUtils.drawLine(g2, SaveData.spriteD, ResourceManager.strings[23], Scene.screenWidth / 2, Scene.screenHeight / 2, true);
      } else if (self.phase == 1 && self.keys.pressed == 0) {
        self.board.paint(g2);
      }
    }
  }

  public void unload() {
    app.Game.resources.unload(assetIds);
    app.Game.resources.unload(extraAssetIds);
    SaveData.audio.releaseAll();
    // Clears the static handle that the constructor set.
    screen = null;
  }
}
