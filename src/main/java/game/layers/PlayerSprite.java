/*
 * Moves the player along the track in fixed point, taking ground height and slope from the
 * scenery's per-segment type table and switching among five states. The states are 0 running, 1
 * airborne, 2 riding non-flat ground with the particle trail, 3 braking and 4 paused before a
 * respawn. Key presses are matched against the selected note through Scenery.tryHit, and the
 * outcome is reported to GameScreen.instance through onMiss, awardCombo, resetScore and
 * restartController. init must run before reset or update, and update needs GameScreen.instance
 * and its scenery to exist.
 */
package game.layers;

import CGX.engine.Region;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import CGX.ui.Strings;
import game.effects.FrameEffect;
import app.Game;
import app.graphics.Animation;
import app.math.FixedMath;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Region {
  
  public Animation animation;
  private int idleFrames, walkFrames, attackFrames, turnLeftFrames, standFrames;
  private int turnRightFrames, fallFrames, landFrames;
  private FrameEffect effect;
  
  /**
   * 0 running, 1 airborne, 2 grounded after a landing on non-type-0 ground, 3 braking, 4 stopped
   * and waiting to respawn.
   */
  public int state;
  /**
   * Fixed-point copy of position.x; each update truncates it into position.x, so fractional
   * movement builds up here.
   */
  private int frame;
  /**
   * Fixed-point horizontal speed in pixels per 100 units of dt.
   */
  private int velocity;
  private int stateTimer;
  /**
   * Idle bob added only when drawing, so it never affects ground collision.
   */
  private int offsetY;
  
  // Tuning constants
  private static int initialVelocity = FixedMath.parse("8");
  private static int runSpeed = FixedMath.parse("8");
  private static int maxSpeed = FixedMath.parse("10");
  private static int accel = FixedMath.parse("0.08");
  private static int pushAccel = FixedMath.parse("0.2");
  private static int pullAccel = FixedMath.parse("-0.3");
  private static int jumpVelocity = FixedMath.parse("-20");
  private static int gravity = FixedMath.parse("3");
  private static int damping = FixedMath.parse("0.8");
  
  // Speed below which the sprite comes to rest
  private static int stopThreshold = FixedMath.parse("0.5");
  
  public final void init() {
    this.animation = Game.resources.loadAnimation(5382413701513L);
    this.idleFrames = this.animation.addSequence(new int[] { 7, 8, 9, 10, 11 });
    this.walkFrames = this.animation.addSequence(new int[] { 20, 21, 22, 23, 24, 25, 26 });
    this.attackFrames = this.animation.addSequence(new int[] { 0, 1, 2 });
    this.turnLeftFrames = this.animation.addSequence(new int[] { 15, 16, 17 });
    this.standFrames = this.animation.addSequence(new int[] { 2, 3, 4, 5 });
    this.turnRightFrames = this.animation.addSequence(new int[] { 12, 13, 14 });
    this.fallFrames = this.animation.addSequence(new int[] { 2, 1, 6 });
    this.landFrames = this.animation.addSequence(new int[] { 18, 19 });
    
    this.effect = new FrameEffect(40, Game.resources.loadAnimation(2097385664178L));
    this.effect.spawnPerUpdate = 4;
    this.effect.maxAge = 600;
    this.effect.spread = new Point(2, 2);
    // The origin is given in world coordinates in state 2, so the particles are not tied to the
    // screen.
    this.effect.screenSpace = false;
    this.effect.frameOffset = 4;
    this.effect.emitting = true;
  }
  
  public final void reset() {
    this.state = 0;
    this.position.x = 80;
    this.position.y = 0;
    
    // Resynchronises the fixed-point position so the next update does not jump back to an old x.
    this.frame = FixedMath.fromInt(this.position.x);
    this.velocity = initialVelocity;
    
    this.stateTimer = 0;
    this.offsetY = 0;
    // A zero step puts y on the ground and selects the idle animation without moving the player.
    this.update(0);
  }
  
  public final void update(int dt) {
    
    // Off by default each step; only state 2 switches it back on.
    this.effect.emitting = false;
    int key = Game.keyCode;
    
    Scenery sc = GameScreen.instance.scenery;
    sc.selectAt(this.position.x);
    int[] land = sc.selectedNote();
    
    // A press counts only while a note is selected, its third entry is still -1 and a key is
    // pending.
    if (sc.selectedIndex != -1 && land[2] == -1 && Game.keyState == 1) {
      if (this.state == 0) {
        boolean hit = sc.tryHit(key);
        // Consumed whether or not it hits.
        Game.keyState = 0;
        
        if (hit) {
          // Keys 1 and 2 launch a jump and drop the combo, keys 4 and 8 raise it, and any other
          // key that hits does nothing here.
          if (key == 1) {
            GameScreen.instance.onMiss();
            this.state = 1;
            this.to.y = jumpVelocity;
            this.animation.play(this.walkFrames);
            this.animation.mode = 2;
            this.animation.frameTime = 180;
          }
          if (key == 2) {
            GameScreen.instance.onMiss();
            this.state = 1;
            this.to.y = jumpVelocity;
            this.animation.play(this.attackFrames);
            this.animation.mode = 2;
            this.animation.frameTime = 300;
          }
          if (key == 4) {
            GameScreen.instance.awardCombo();
          }
          if (key == 8) {
            GameScreen.instance.awardCombo();
          }
        } else {
          // On a wrong key, note types 0 and 1 send the player into braking and every other type
          // only resets the score.
          if (land[0] == 0 || land[0] == 1) {
            this.startLanding();
          } else {
            GameScreen.instance.resetScore();
          }
        }
      }
    }
    
    int speed = FixedMath.fromInt(100);
    int dtFixed =  FixedMath.fromInt(dt);
    int vel = FixedMath.multiply(dtFixed, this.velocity);
    // With velocity 8 and dt 50, frame grows by 8 × 50 / 100 = 4 pixels.
    this.frame += FixedMath.divide(vel, speed);
    this.position.x = FixedMath.toInt(this.frame);
    
    // Ground height and slope under the current position
    int posX = this.position.x;
    int[] info = new int[2];
    int segIdx;
    
    // Outside the type table, info stays {0, 0}, meaning ground at y 0 and flat.
    if ((segIdx = posX / sc.rowHeight) >= 0 && segIdx < sc.noteTypes.length) {
      int segmentStart = segIdx * sc.rowHeight;
      int tileHeight = sc.noteY[segIdx];
      byte type = sc.noteTypes[segIdx];
      
      int localX = posX - segmentStart;
      
      int halfStride = sc.rowHeight / 2;
      // With rowHeight 32, halfStride is 16 and quarterStride is 24; type 0 ground sits at
      // tileHeight + 24.
      int quarterStride = halfStride + (sc.rowHeight / 4);
      
      // Larger y is lower on screen, since gravity is positive and jumps negative. A slope of -45
      // therefore marks rising ground and +45 falling ground.
      switch (type) {
        case 0:
          info[0] = tileHeight + quarterStride;
          info[1] = 0;
          break;
        case 1:
          if (localX < halfStride) {
            info[0] = tileHeight + quarterStride;
          } else {
            info[0] = halfStride + 4 + tileHeight;
          }
          info[1] = 0;
          break;
        case 4:
          // With rowHeight 32 and localX 10, the ground is at tileHeight + 22, rising one pixel
          // per pixel.
          info[0] = tileHeight + sc.rowHeight - localX;
          info[1] = FixedMath.fromInt(-45);
          break;
        case 2:
          if (localX < halfStride) {
            info[0] = halfStride + 4 + tileHeight;
            info[1] = 0;
          } else {
            // Over the segment's second half the height offset goes from halfStride + 4 at the
            // middle to 0 at the end.
            int f = GameUtils.easeIn(halfStride + 4, 0, halfStride, sc.rowHeight, localX);
            info[0] = f + tileHeight;
            info[1] = FixedMath.fromInt(-45);
          }
          break;
        case 6:
          if (localX < halfStride) {
            info[0] = GameUtils.easeIn(sc.rowHeight, halfStride + 4, 0, halfStride, localX);
            info[0] += tileHeight;
            info[1] = FixedMath.fromInt(-45);
          } else {
            info[0] = tileHeight + halfStride + 4;
            info[1] = 0;
          }
          break;
        case 8:
          if (localX < halfStride) {
            info[0] = tileHeight + halfStride + 4;
            info[1] = 0;
          } else {
            int f = GameUtils.easeIn(halfStride + 4, sc.rowHeight, halfStride, sc.rowHeight, localX);
            info[0] = f + tileHeight;
            info[1] = FixedMath.fromInt(45);
          }
          break;
        case 9:
        case 10:
        case 11:
          info[0] = tileHeight + localX;
          info[1] = FixedMath.fromInt(45);
          break;
        case 12:
          if (localX < halfStride) {
            int f = GameUtils.easeIn(0, halfStride + 4, 0, halfStride, localX);
            info[0] = f + tileHeight;
            info[1] = FixedMath.fromInt(45);
          } else {
            info[0] = tileHeight + halfStride + 4;
            info[1] = 0;
          }
          break;
        case 7:
          info[0] = tileHeight + halfStride + 4;
          info[1] = 0;
          break;
        case 13:
          if (localX < halfStride) {
            info[0] = tileHeight + halfStride + 4;
          } else {
            info[0] = tileHeight + quarterStride;
          }
          info[1] = 0;
          break;
      }
    }
    
    int vel2;
    // Uphill adds pullAccel × dt / 100, which is negative, and downhill adds pushAccel; on flat
    // ground speed eases toward 11 by accel, which is 0.04 per step at dt 50.
    if (info[1] == FixedMath.fromInt(-45)) {
      vel2 = FixedMath.multiply(dtFixed, pullAccel);
      this.velocity += FixedMath.divide(vel2, speed);
    } else if (info[1] == FixedMath.fromInt(45)) {
      vel2 = FixedMath.multiply(dtFixed, pushAccel);
      this.velocity += FixedMath.divide(vel2, speed);
    } else {
      if (this.velocity < FixedMath.fromInt(11)) {
        vel2 = FixedMath.multiply(dtFixed, accel);
        this.velocity += FixedMath.divide(vel2, speed);
      } else if (this.velocity > FixedMath.fromInt(11)) {
        vel2 = FixedMath.multiply(dtFixed, accel);
        this.velocity -= FixedMath.divide(vel2, speed);
      }
    }
    
    int sel = GameScreen.instance.scenery.selectedIndex;
    int last = GameScreen.instance.scenery.lastSelected;
    
    // && binds tighter than ||: this is a running player whose selection just ended, or a
    // selection that moved from one note to another.
    if (this.state == 0 && sel == -1 && last != -1 || sel != last && sel != -1 && last != -1) {
      
      // The note just left still has -1 in its third entry, so it was passed without a press.
      if ((land = GameScreen.instance.scenery.lastSelectedNote()) != null && land[2] == -1) {
        if (land[0] == 0 || land[0] == 1) {
          this.startLanding();
        } else {
          GameScreen.instance.resetScore();
          // Marking the note keeps it from being penalised again on later steps.
          GameScreen.instance.scenery.markHit();
        }
      }
    }
    
    if (this.state == 0) {
      this.animation.play(this.idleFrames);
      this.animation.mode = 0;
      this.animation.frameTime = 400;
      
      Animation anim = this.animation;
      // The phase runs over one full pass of the idle frames, and offsetY is sine(angle) scaled by
      // 5.
      int elapsed = anim.frameTime * anim.frames.length;
      int time = anim.frameIndex * anim.frameTime + anim.to;
      int f = GameUtils.easeIn(0, 100, 0, elapsed, time);
      int angle = GameUtils.easeIn(0, 360, 0, 100, f);
      this.offsetY = FixedMath.toInt(FixedMath.multiply(GameUtils.sine(angle), FixedMath.fromInt(5)));
      this.position.y = info[0];
      
      // Running and state 2 hold speed between runSpeed 8 and maxSpeed 10, so the flat-ground pull
      // toward 11 is capped at 10.
      if (this.velocity < runSpeed) {
        this.velocity = runSpeed;
      } else if (this.velocity > maxSpeed) {
        this.velocity = maxSpeed;
      }
    }
    
    if (this.state == 2) {
      this.effect.emitting = true;
      this.animation.mode = 3;
      this.animation.frameTime = 180;
      
      this.offsetY = 0;
      // The sprite sits 5 pixels above the ground, or 10 on slopes, and the trail starts behind it
      // on the side the slope faces.
      this.position.y = info[0] - 5;
    
      if (info[1] == FixedMath.fromInt(45)) {
        this.animation.play(this.turnRightFrames);
        this.position.y -= 5;
        this.effect.origin.x = FixedMath.fromInt(this.position.x - 10);
        this.effect.origin.y = FixedMath.fromInt(this.position.y + 6);
      } else if (info[1] == FixedMath.fromInt(-45)){
        this.animation.play(this.turnLeftFrames);
        this.position.y -= 5;
        this.effect.origin.x = FixedMath.fromInt(this.position.x + 10);
        this.effect.origin.y = FixedMath.fromInt(this.position.y + 6);
      } else {
        this.animation.play(this.standFrames);
        this.effect.origin.x = FixedMath.fromInt(this.position.x + 2);
        this.effect.origin.y = FixedMath.fromInt(this.position.y + 6);
      }
      
      int type = GameScreen.instance.scenery.noteTypeAt(this.position.x);
      // Type 13 throws the player back into the air at half the jump speed and drops the combo.
      if (type == 13) {
        this.state = 1;
        this.to.y = FixedMath.divide(jumpVelocity, FixedMath.fromInt(2));
        this.animation.play(this.fallFrames);
        this.animation.mode = 2;
        this.animation.frameTime = 300;
        GameScreen.instance.onMiss();
      }
      if (this.velocity < runSpeed) {
        this.velocity = runSpeed;
      } else if (this.velocity > maxSpeed) {
        this.velocity = maxSpeed;
      }
      
    } else if (this.state == 1) {
      this.offsetY = 0;
      // Gravity adds 3 × dt / 100 to the vertical speed before y moves. At dt 50, a -20 jump
      // becomes -18.5 and y rises about 9 pixels.
      this.to.y = FixedMath.add(this.to.y, FixedMath.divide(FixedMath.multiply(dtFixed, gravity), speed));
      this.position.y += FixedMath.toInt(FixedMath.divide(FixedMath.multiply(dtFixed, this.to.y), speed));
      
      // Landing on type 0 resumes running; any other type enters state 2 and resets the knob.
      if (this.position.y > info[0]) {
        this.position.y = info[0];
        int type = GameScreen.instance.scenery.noteTypeAt(this.position.x);
        
        System.out.println("type " + type);
        
        if (type == 0) {
          this.state = 0;
        } else {
          this.state = 2;
          GameScreen.instance.restartController();
        }
      }
      
    } else if (this.state == 3) {
      this.offsetY = 0;
      
      this.to.y = 0;
      // Damping is per step and independent of dt. Ignoring slope acceleration, speed 10 falls to
      // 0.5 or below after 14 steps (10 × 0.8¹⁴ ≈ 0.44).
      this.velocity = FixedMath.multiply(damping, this.velocity);
      
      if (this.velocity <= stopThreshold) {
        this.state = 4;
        GameScreen.instance.resetScore();
      }
    } else if (this.state == 4) {
      this.offsetY = 0;
      this.velocity = 0;
      this.stateTimer += dt;
      
      // After 1000 units of dt, the scenery up to the player is cleared and the player restarts at
      // the x and speed given by timeSignatureAt.
      if (this.stateTimer >= 1000) {
        this.state = 0;
        this.stateTimer = 0;
        
        int[] nextSeg = GameScreen.instance.scenery.timeSignatureAt(this.position.x);
        GameScreen.instance.scenery.clearRange(nextSeg[0], this.position.x);
        
        this.position.x = nextSeg[0];
        // Keeps the fixed-point position in step with the teleport.
        this.frame = FixedMath.fromInt(this.position.x);
        this.velocity = nextSeg[1];
      }
    }
    
    this.animation.update(dt);
    this.effect.update(dt);
  }
  
  private void startLanding() {
    this.state = 3;
    this.animation.mode = 2;
    this.animation.play(this.landFrames);
    
    // Clearing both selections stops the passed-note check from firing again for the same note.
    GameScreen.instance.scenery.selectedIndex = -1;
    GameScreen.instance.scenery.lastSelected = -1;
  }
  
  public final void draw(Graphics g) {
    int x = this.position.x - Strings.camera.x;
    int y = this.position.y - Strings.camera.y + this.offsetY;
    
    Animation anim = this.animation;
    // Lifted by half of the animation measure so the sprite stands on its ground point.
    y -= anim.measure(0, 3) / 2;
    
    // Animation
    this.animation.draw(g, x, y);
    
    // Frame Effect
    this.effect.render(g);
    
  }
}
