/*
 * Runs one play session. The constructor publishes the static instance and creates the player and
 * scenery, load pulls in assets, and init builds the backdrop, score widgets, spring knob and
 * countdown before resetting. Each update then moves the layers, points the shared Strings.camera
 * at the player and positions the floating score above it. Phase 0 waits for a start key, and
 * listeners get event 0 once the timer stops or the player passes the current scenery section's
 * end. PlayerSprite calls back through the static instance for scoring and knob resets, so unload,
 * which clears it, must come last.
 */
package game.layers;

import CGX.engine.CountdownTimer;
import CGX.engine.FloatingScore;
import CGX.engine.Scene;
import CGX.engine.ScoreLabel;
import CGX.engine.SpringKnob;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.SaveData;
import CGX.ui.Strings;
import app.Game;
import app.resource.ByteBuffer;
import app.resource.ResourceManager;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Scene {
  /**
   * Set in the constructor and cleared in unload. PlayerSprite reads scenery and score actions
   * through it, so a player update only works between those two points.
   */
  public static GameScreen instance;
  
  // --- Boot Assets & Counts ---
  private static final long[] assetIds = { 5319862251622L, 5256426811689L, 5449355249361L, 5512125497426L, 2935666740658L, 5575081345003L, 5382413701513L, 3323825541779L, 3385874227094L };
  private static long[] extraAssetIds = { 77417924077L };
  private static int[] soundTypes = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  
  // --- Layer Instances ---
  public PlayerSprite player;
  public Scenery scenery;
  private Backdrop backdrop;
  public static CountdownTimer timer;
  private SpringKnob knob;
  
  // --- Local Layer State ---
  private int comboLevel;
  /**
   * Only 0 (waiting for the start key) and 1 (playing) are assigned; any value other than 0 runs
   * gameplay.
   */
  private int phase;
  
  public GameScreen(int layer) {
    super(layer);
    instance = this;
    
    player = new PlayerSprite();
    scenery = new Scenery();
  }
  
  /**
   * Loads initial assets required for starting the game.
   */
  public final void load() {
    Game.resources.load(assetIds);
    Game.resources.load(extraAssetIds);
  }
  
  /**
   * Sets up the game loop state and initializes layers.
   */
  public final void init() {
    player.init();
    scenery.init();
    
    // Camera Setup
    Strings.camera = new Point();
    
    // Object Construction
    backdrop = new Backdrop();
    scoreLabel = new ScoreLabel(SaveData.font);
    floatingScore = new FloatingScore(SaveData.font, scoreLabel);
    floatingScore.displayY = 0;
    knob = new SpringKnob(floatingScore);
    floatingScore.duration = 1000;
    timer = new CountdownTimer();
    // Counted in the same units as the dt passed to update.
    timer.duration = 90000;
    timer.reset(true);
    
    knob.init();
    SaveData.audio.allocate(extraAssetIds.length);
    SaveData.audio.load(Game.resources, extraAssetIds, soundTypes);
    
    // Must follow the construction above, because reset calls into the backdrop, score widgets and
    // knob.
    reset();
    
    // A zero-length step places the camera and the floating score before the first paint.
    update(0);
  }
  
  /**
   * Resets the layer to its playable state.
   * Note: Does not reload assets.
   */
  private void reset() {
    player.reset();
    timer.reset(true);
    backdrop.reset();
    scoreLabel.init();
    floatingScore.init();
    visible = true;
    phase = 0;
    comboLevel = 1;
    knob.reset();
  }
  
  /**
   * Main Update Loop
   */
  public final void update(int dt) {
    int key = Game.keyCode;
    
    // Phase specific input
    switch (this.phase) {
      case 0: // Waiting for the start input
        if (Game.keyState == 1 && key == 16) {
          // Clearing keyState consumes the press, so PlayerSprite.update does not also treat it as
          // a hit.
          Game.keyState = 0;
          this.phase = 1;
          timer.running = true;
        }
        break;
    }
    
    // Gameplay Phase Logic
    if (this.phase != 0) {
      this.player.update(dt);
      timer.update(dt);
      
      if (!timer.running) {
        // Fires on every later update while the timer stays stopped, not only once.
        this.notifyListeners(0);
      }
    }
    
    // Knob Logic
    if (this.player.state == 2) {
      this.knob.update(dt);
    }
    
    // Camera Follow Logic
    Strings.camera.x = this.player.position.x - (screenWidth / 4);
    Strings.camera.y = this.player.position.y - screenHeight + (screenHeight / 4);
    
    // UI Positioning
    this.floatingScore.x = this.player.position.x - Strings.camera.x - this.player.animation.measure(0, 2);
    this.floatingScore.y = this.player.position.y - Strings.camera.y - this.player.animation.measure(0, 3) - SaveData.font.lineHeight - 40;
    
    // Update Scenery & Effects
    this.scenery.scroll(dt);
    this.backdrop.scroll();
    this.floatingScore.update(dt);
    
    // End of the current scenery section
    if (timer.running && player.position.x > this.scenery.events[this.scenery.landIndex][1]) {
      this.notifyListeners(0);
    }
  }
  
  // --- Public Accessors / Actions ---
  
  public final void restartController() {
    this.knob.reset();
  }
  
  public final void awardCombo() {
    // Apply formula: 20 * level per hit
    this.floatingScore.amount += (this.comboLevel * 20);
    this.comboLevel++;
  }
  
  public final void onMiss() {
    // The pending amount is flushed before the multiplier drops back to 1.
    this.floatingScore.flush();
    this.comboLevel = 1;
  }
  
  public final void resetScore() {
    this.comboLevel = 1;
    this.floatingScore.amount = 0;
  }
  
  /**
   * Render the layer.
   */
  public final void paint(Graphics g) {
    this.backdrop.paint(g);
    this.scenery.paint(g);
    this.player.draw(g);
    
    if (visible) {
      switch (this.phase) {
        case 0: // Start Overlay
          GameUtils.drawLine(g, SaveData.smallFont, ResourceManager.strings[23], screenWidth / 2, screenHeight / 2, true);
          break;
      }
      
      // Combo Text
      if (this.comboLevel != 1) {
        // A new buffer is built on every paint while a combo is shown.
        ByteBuffer comboText = new ByteBuffer("X" + this.comboLevel);
        SaveData.font.drawString(g, 5, screenHeight / 2, comboText);
      }
      
      if (this.player.state == 2) {
        this.knob.paint(g);
      }
      
      timer.draw(g);
      this.scoreLabel.draw(g);
      this.floatingScore.draw(g);
    }
  }
  
  /**
   * Cleans up layer-specific resources.
   */
  public final void unload() {
    Game.resources.unload(assetIds);
    Game.resources.unload(extraAssetIds);
    
    SaveData.audio.releaseAll();
    // After this, PlayerSprite.update would dereference a null instance.
    instance = null;
  }
}
