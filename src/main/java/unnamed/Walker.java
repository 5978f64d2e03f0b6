/*
 * Sprite whose state, set by loadLevel, picks both its animation and its behaviour. loadLevel
 * builds the shared AnimationTable from record 4 on first use and attaches the row whose first
 * field equals the id. In states 10 and 11, update keeps the walker on its target until the
 * animation ends. In state 12 it moves toward (x, y). Both then hit the target once and
 * deactivate.
 */
package unnamed;

public final class Walker
  extends CanvasBase
{

  /**
   * Step size for each update in state 12.
   */
  private int speed = 10;
  int x;
  int y;
  int[] frames;
  CanvasBase target;
  int targetX;
  int targetY;
  public int state;

  public final void onKey(int keys) {}

  public final void render(int x, int y)
  {
    // States 51 and 12 draw at their own position; other states subtract the given view offset.
    if (this.getAnimation() != null) switch (this.state) {
    case 51: 
      this.getAnimation().draw(this.getX(), this.getY(), -1, 100, 0);
      return;
    case 12: 
      this.getAnimation().draw(this.getX(), this.getY(), -1, 100, 0);
      return;
    default: 
      this.getAnimation().draw(this.getX() - x, this.getY() - y, -1, 100, 0);
    }
  }

  public final void reset()
  {
  }

  public final void update()
  {
    switch (this.state) {
    case 10: 
    case 11: 
      // While the target exists, it is followed at the stored offset. When the animation ends (at
      // once without one), the target, if any, takes one hit and this walker deactivates.
      if (this.target != null) this.setPosition(this.target.getX() + this.offsetX, this.target.getY() + this.offsetY);
      if (this.getAnimation() != null && !this.getAnimation().isFinished()) return;
      if (this.target != null) this.target.onHit(this, 1);
      this.setActive(false);
      return;
    case 12: 
      // Moves while the position lies outside a box around (x, y) sized by the current velocity,
      // and while it is inside the bounds passed to Collision.inRect.
      if (!CanvasBase.inRect(this.posX, this.posY, this.x - Math.abs(this.velX) / 2, this.y - Math.abs(this.velY) / 2, Math.abs(this.velX), Math.abs(this.velY)) && Collision.inRect(this.posX, this.posY, -32, -32, 304, 384)) {
        this.velX = this.x - this.targetX > 0 ? this.speed : -this.speed;
        // Vertical speed follows the slope, using integer division. For example, x=100,
        // targetX=40, y=50, targetY=20 and speed 10 give velX 10 and velY 10*30/60 = 5. When x
        // equals targetX, velY is plus or minus speed.
        this.velY = this.x - this.targetX != 0 ? this.speed * (this.y - this.targetY) / Math.abs(this.x - this.targetX) : this.y - this.targetY > 0 ? this.speed : -this.speed;
        this.posX += this.velX;
        this.posY += this.velY;
        // Resets to the first frame on every step, so the animation only runs to its end after
        // movement stops.
        if (this.getAnimation() != null) this.getAnimation().setFrame(0);
        return;
      }
      if (this.getAnimation() == null || this.getAnimation().isFinished()) {
        if (this.target != null) this.target.onHit(this, 1);
        this.setActive(false);
        return;
      }
      break;
    }
  }

  public final void loadLevel(int id)
  {
    this.state = id;
    // the animation table is read from record 4 on first use
    if (AnimationTable.records == null) {
      // A missing record leaves values null, so no id gets an animation. Records also stays null,
      // so the read is tried again on the next call.
      if ((AnimationTable.records = RecordDatabase.getRecord(4)) == null) {
        AnimationTable.values = null;
      } else {
        AnimationTable.values = new int[AnimationTable.records.count][];
        for (int i = 0; i < AnimationTable.values.length; i++) {
          String[] fields = Record.split(AnimationTable.records.get(i), "|");
          AnimationTable.values[i] = new int[fields.length];
          for (int j = 0; j < AnimationTable.values[i].length; j++) {
            // Row layout by index: id, two frame arguments, a flag (greater than 0 goes to the
            // constructor), delay and repeat.
            AnimationTable.values[i][j] = RecordDatabase.parseField(AnimationTable.records.get(i), j);
          }
        }
      }
    }
    if (AnimationTable.values != null) {
      for (int i = 0; i < AnimationTable.values.length; i++) {
        // The first row with a matching id wins; with no match, the walker has no animation.
        if (AnimationTable.values[i][0] == id) {
          Animation anim = new Animation(AnimationTable.values[i][3] > 0);
          anim.setFrames(AnimationTable.values[i][1], AnimationTable.values[i][2]);
          anim.setDelay(AnimationTable.values[i][4]);
          anim.setRepeat(AnimationTable.values[i][5]);
          this.setAnimation(anim);
          return;
        }
      }
    }
    this.setAnimation(null);
  }

  public final void onHit(Walker enemy, int damage) {}
}
