/*
 * Moves a short-lived sprite according to its type and reports back when done. Types 10 and 11
 * stick to their target at an anchor offset, and type 12 flies at fixed speed toward a screen
 * point. When the animation finishes, the missile calls target.onEvent and deactivates itself.
 * setType parses table 4 once into ConfigTables and picks the animation row for the type.
 */
package unnamed;

/**
 * Short-lived actor spawned by Hero, reporting back to target through onEvent.
 */
public final class Missile extends Actor2
{

    public int type;
    /**
     * Receives onEvent, and for types 10 and 11 is also the actor followed.
     */
    Actor2 target;
    /**
     * Horizontal step per update for type 12.
     */
    private int speed = 20;
    /**
     * Reward codes read by the target's onEvent; may be null.
     */
    int[] data;
    /**
     * Screen points for type 12: the flight starts at origin and ends at target.
     */
    int originX;
    int originY;
    int targetX;
    int targetY;

    public final void setState(final int state) {

    }

    public final void update() {
        
        
        switch (type) {
            case 10:
            case 11:
                
                if(this.target != null)
                {
                    // Re-anchored on every update, so it moves with its target.
                    this.setPosition(target.getX() + anchorX, target.getY() + anchorY);
                }
                
                if (getAnimation().isFinished()) {
                    // Event 1 marks completion; the hero's onEvent then removes the missile.
                    target.onEvent(this, 1);
                    this.setActive(false);
                }
                
                break;
            case 12:            
                // Keeps flying until hits, given the current step sizes, reports the target
                // reached, or until the missile leaves the box that starts at -32,-32 and measures
                // 704 by 424.
                if (!hits(x, y, targetX, targetY, Math.abs(velocityX), Math.abs(velocityY)) && isInside(x, y, -32, -32, 640 + 64, 360 + 64)) {
                    this.velocityX = targetX - originX > 0 ? speed : -speed;
                    // Horizontal speed is fixed at 20 and vertical speed follows the slope from
                    // origin. From 100,200 to 70,44, velocityX is -20 and velocityY is 20 × -156 / 30 =
                    // -104. Straight up or down moves 20.
                    this.velocityY = targetX - originX == 0 ? targetY - originY > 0 ? speed : -speed : speed * (targetY - originY) / Math.abs(targetX - originX);
                    this.x += this.velocityX;
                    this.y += this.velocityY;
                    // Frame 0 is held during flight, so the animation plays only after arrival.
                    this.getAnimation().setFrame(0);
                } else if (getAnimation().isFinished()) {
                    target.onEvent(this, 1);
                    this.setActive(false);
                }
                break;
            default:
                break;
        }
        
        
    }

 public final void onEvent(Missile missile, int event) {
        
    }
 
public final void updateBounds() {


    }
 
    /**
     * Types 12 and 51 are in screen coordinates, so no scroll offset is applied.
     */
    public final void draw(int scrollX, int scrollY) {
        if (getAnimation() != null) {
            switch (this.type) {
                case 12:
                    this.getAnimation().draw(this.getX(), this.getY(), -1, 100, 0);
                    break;
                case 51:
                    this.getAnimation().draw(this.getX(), this.getY(), -1, 100, 0);
                    break;
                default:
                    this.getAnimation().draw(this.getX() - scrollX, this.getY() - scrollY, -1, 100, 0);
            }
        }

    }
   
   public final void setType(int p_type) {
        this.type = p_type;

       // Table 4 is parsed once into int rows; a failed load leaves the data null, so the next
       // call tries again.
       if (ConfigTables.animationData == null) {
            
            if ((ConfigTables.animationData = Controller.loadTable(4)) == null) {
                
                ConfigTables.animationIndex = null;
                
            } else {
                ConfigTables.animationIndex = new int[(ConfigTables.animationData).lineCount][];
                for (int j = 0; j < ConfigTables.animationIndex.length; j++) {
                    final String[] l_values = LevelData2.split(ConfigTables.animationData.getRow(j), "|");
                    ConfigTables.animationIndex[j] = new int[l_values.length];
                    for (int l_column = 0; l_column < ConfigTables.animationIndex[j].length; l_column++) {
                        ConfigTables.animationIndex[j][l_column] = Controller.parseCell(ConfigTables.animationData.getRow(j), l_column);
                    }
                }
            }
        }

        if (ConfigTables.animationIndex != null) {
           
            for (int j = 0; j < ConfigTables.animationIndex.length; j++) 
            {
                // Row layout is type, first and last frame, a flag passed to Animation when above
                // 0, delay and repeat. The first match wins, and no match leaves no animation.
                if ((ConfigTables.animationIndex[j][0] == p_type)) {
                    
                    final Animation l_anim = new Animation((ConfigTables.animationIndex[j][3] > 0));
                    l_anim.setFrames(ConfigTables.animationIndex[j][1], ConfigTables.animationIndex[j][2]);
                    l_anim.setDelay(ConfigTables.animationIndex[j][4]);
                    l_anim.setRepeat(ConfigTables.animationIndex[j][5]);
                    this.setAnimation(l_anim);
                    return;
                }
            }
        } 
        
        this.setAnimation(null);
      
    }

}
