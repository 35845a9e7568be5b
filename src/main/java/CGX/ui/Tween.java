package CGX.ui;

import java.util.Vector;

/** Plays a value through keyframes (Point2: x value, y segment duration in ms, z easing 0 linear, 1 ease out, 2 ease in, 3 ease in-out). */
public final class Tween extends ListBase {
  public int value;
  public int segment;
  public int time;
  /** True while the tween runs. */
  public boolean running;
  public Point2 range;

  public Tween(int wrap) {
    this.items = new Vector();
    // When wrapping, the last keyframe tweens back to the first, which adds one segment: three
    // keyframes give three segments instead of two.
    this.wrapping = wrap != 0;
  }

  public void start() {
    this.segment = 0;
    this.time = 0;
    this.running = true;
    // Sets value to the first keyframe's value at once, before the first frame.
    update(0);
  }

  public void update(int dt) {
    int count = this.items.size() - (this.wrapping ? 0 : 1);
    if (count <= 0) {
      this.running = false;
      return;
    }
    this.time += dt;
    this.range = (Point2) this.items.elementAt(this.segment);
    // A large dt can pass several segments in one call. The leftover time carries into the segment
    // where the loop stops.
    while (this.running && this.time >= this.range.y) {
      if (this.segment + 1 >= count) {
        // finished: hold the end value, time keeps counting in the last segment
        this.running = false;
        // With wrapping, the end value is the first keyframe's.
        this.value = ((Point2) this.items.elementAt((this.segment + 1) % this.items.size())).x;
        return;
      }
      this.time -= this.range.y;
      this.segment++;
      this.range = (Point2) this.items.elementAt(this.segment);
    }
    if (!this.running) {
      return;
    }
    int from = this.range.x;
    int to = ((Point2) this.items.elementAt((this.segment + 1) % this.items.size())).x;
    if (this.range.z == 1) {
      this.value = GameUtils.easeOut(from, to, 0, this.range.y, this.time);
    } else if (this.range.z == 2) {
      this.value = GameUtils.easeIn(from, to, 0, this.range.y, this.time);
    } else if (this.range.z == 3) {
      this.value = GameUtils.easeInOut(from, to, 0, this.range.y, this.time);
    } else {
      this.value = GameUtils.interpolate(from, to, 0, this.range.y, this.time);
    }
  }
}
