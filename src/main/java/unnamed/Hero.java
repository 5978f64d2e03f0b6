/*
 * Player character that tracks health, lives, coins used as ammo, experience and level, and drives
 * action states with their animations and hit boxes. setState records the previous action, applies
 * per-action motion and cooldowns, and picks the animation from table 17 by the pair of previous
 * and new action. update moves the hero, carries it along a ridden platform, counts down timers,
 * fires pooled shots on set frames, then updates the one-off effect and the reward sprites. Reward
 * sprites call back onEvent when they finish, which resets menu blinks or adds experience;
 * addExperience spawns such sprites on level-up.
 */
package unnamed;

public final class Hero extends Actor2
{    
    /**
     * Set by setRiding and read by update while riding.
     */
    private Dialog platform;
    public boolean skipTurn;
    public boolean jumping;
    public boolean riding;
    public boolean active;
    public boolean attacking;
    /**
     * The action before the current one; setState matches it against column 0 of table 17.
     */
    private int prevAction = 1;
    /**
     * Chooses the attack kind, 33 for the plain attack and 50 for a thrown balloon; canAct reads
     * it.
     */
    public int attackState = 50;
    /**
     * Updates left before a 33 or 36 attack may repeat; attack actions set it to 15 and update
     * counts it down.
     */
    private int cooldown = 0;
    public int coins;
    public int level = 1;
    public int experience;
    /**
     * Reward sprites from spawnProjectile, updated and drawn by the hero itself.
     */
    private SpriteList sprites;
    private int lives;
    private int hits;
    private boolean controllable = true;
    public boolean stunned;
    /**
     * Single effect sprite, replaced by spawnEffect and cleared once its animation finishes.
     */
    private Missile effect;
   
   
    /**
     * Maps an attack state to its follow-on: 31, 32 and 33 give 34, 35 and 36, 50 gives 51, and
     * anything else gives -1.
     */
    public static int mapState(int p_state)
    {
        switch(p_state)
        {
            case 31:
            case 32:
            case 33:
                return p_state + 3;
            case 50:
                return p_state + 1;
            default:
        return -1;
            
        }
    }
    
    public final void setVisible(final boolean p_active)
    {
        // Cheat mode keeps the hero active and skips the hide notice.
        if (GameCanvas2.cheatMode)
        {
            active = true;
            return;
        }
        active = p_active;
        if (!p_active)
        {
            // Only hiding notifies the game screen, not showing.
            GameScreen.onHeroHidden();
        }
    }
    
    public final void setActive(final boolean p_active)
    {
        if (GameCanvas2.cheatMode)
        {
            active = true;
            return;
        }
        active = p_active;
    }
   
    public final boolean tryAttack()
    {
        if(!canAct())
        {
            return false;
        }
        
    // Only the attack kind is set here; the action state is not changed.
    if(active) 
    {
            setAttackState(33);
            return true;
    }
       
        
    return false;
    }
    
    public Hero()
    { 
        // Starts with a 4-unit health cap, 4 health and 3 lives.
        setMaxUnits(4);
        setHealth(4);
        setLives(3);
        applyActionBox();
        
        if(sprites == null)
        {
            sprites = new SpriteList();
        }else{
           sprites.clear();
        }
    }
    
    /**
     * p_owner becomes the missile's target, so its onEvent is called when the missile finishes;
     * types 10 and 11 then follow the owner at the anchor offset.
     */
    public final void spawnProjectile(final Actor2 p_owner, final int p_type, final int p_offsetX, final int p_offsetY, final int p_targetX, final int p_targetY, final int[] p_data)
    {
        final Missile l_missile = new Missile();
        l_missile.setType(p_type);
        l_missile.target = p_owner;
        l_missile.setAnchorX(0);
        l_missile.setAnchorY(p_offsetY);
        l_missile.setPosition(p_owner.getX(), p_owner.getY() + p_offsetY);
        switch (p_type)
        {
            case 12:
            {
                l_missile.data = p_data;
                // type 12 flies in screen coordinates
                l_missile.setPosition(Viewport.toScreenX(p_owner.getX()), Viewport.toScreenY(p_owner.getY() + p_offsetY));
                // Origin and target feed Missile.update's fixed-speed flight toward this screen
                // point.
                l_missile.originX = Viewport.toScreenX(p_owner.getX());
                l_missile.originY = Viewport.toScreenY(p_owner.getY() + p_offsetY);
                l_missile.targetX = p_targetX;
                l_missile.targetY = p_targetY;
                break;
            }
            default:
                break;
        }
        sprites.add(l_missile);
    }
    
    /**
     * Called by a Missile when its animation ends. data[0] picks the reward: 3 to 5 reset a menu
     * blink and 6 to 8 add data[1] experience; only type 12 handles code 3. The missile is removed
     * in every case.
     */
    public final void onEvent(final Missile p_missile, final int p_event)
    {
        switch (p_missile.type)
        {
            case 12:
            {
                if (p_missile.data != null)
                {
                    switch (p_missile.data[0])
                    {
                        case 3:
                            MenuScreen.resetAmmoBlink();
                            break;
                        case 4:
                            MenuScreen.resetBadgeBlink();
                            break;
                        case 5:
                            MenuScreen.resetIconBlink();
                            break;
                        case 6:
                        case 7:
                        case 8:
                            addExperience(p_missile.data[1]);
                            break;
                        default:
                            break;
                    }
                }
                sprites.remove(p_missile);
                return;
            }
            default:
            {
                if (p_missile.data != null)
                {
                    switch (p_missile.data[0])
                    {
                        case 4:
                            MenuScreen.resetBadgeBlink();
                            break;
                        case 5:
                            MenuScreen.resetIconBlink();
                            break;
                        case 6:
                        case 7:
                        case 8:
                            addExperience(p_missile.data[1]);
                            break;
                        default:
                            break;
                    }
                }
                sprites.remove(p_missile);
                return;
            }
        }
    }
    
    private void setAttackState(final int p_state)
    {
        attackState = p_state;
        switch (attackState)
        {
            case 33:
                // The plain attack hits for 1, doubled in cheat mode; a balloon hits for 5.
                setPower(1 * (GameCanvas2.cheatMode ? 2 : 1));
                return;
            case 50:
                setPower(5);
                break;
            default:
                break;
        }
    }
    
    public final void addCoins(final int p_amount)
    {
        coins += p_amount;
    }

    /** The water balloons left: each one thrown spends a coin (trySpend). */
    public final int getAmmo()
    {
        return coins;
    }
    
 public final boolean hasCoins()
    {
        if(coins > 0) return true;
     return false;
    }
    
    /**
     * Spends one coin per throw and switches to the balloon attack; fails with no coins or while a
     * shot is still live.
     */
    public final boolean trySpend()
    {
        if(!canAct())
        {
            return false;
        }
   if(hasCoins())
            {
            addCoins(-1);
            
        setAttackState(50);
         return true;
        }
        
        
        return false;
    }
    
 /**
  * While riding holds, update carries the hero along with the platform's movement.
  */
 public final void setRiding(final boolean enable,final Dialog actor)
 {
   
    riding = enable;
    platform = actor;
     
 }   
     
  public final void draw(final int scrollX, final int scrollY)
    {
     
        int transform = 0;
   // Direction 1 is drawn mirrored with transform 2.
   if(direction == 1) transform = 2;
     
         // The hero blinks while the timer runs after a hit, except in action 18.
         final boolean blinking = timer > 0 && !isState(18);
            
                    if(getAnimation() != null)
                    {
                final int x = getX() - scrollX;
                final int y = getY() - scrollY;
                        if(!blinking)
                 {   
                    getAnimation().draw(x,y,-1,100, transform);
                 
                 }else{
                          // On even timer values the animation advances without being drawn, so
                          // the sprite flickers every other update.
                          if(timer % 2 == 0)
                          {
                           getAnimation().advance();
                          }else{
                              getAnimation().draw(x,y,-1,100, transform);
                          }
                    
                            }
                        
                    }
                 
                 if(pool != null)
                 {
                 
                 pool.drawAll(scrollX, scrollY);
                 
                 }
                
    }
    
final public void paintChildren(final int scrollX, final int scrollY)
{
   // The effect is drawn first and the reward sprites over it, in list order.
   if(effect != null)
   {
   
       effect.draw(scrollX,scrollY);
       
   }
    
 if(sprites != null)
 {
     for(int j = 0 ; j < sprites.size ; j++)
      { 
             Actor2 actor = sprites.get(j);
  
             if(actor != null)
             {
          actor.draw(scrollX, scrollY);             
             }
      
      }
 
 }
               
}

   /**
    * Velocity is applied before riding, so the platform's dx/dy adds on top of the hero's own
    * motion.
    */
   final public void update()
    {
       x += velocityX;
       y += velocityY;
        
     if(riding && platform != null)
     {
     
         if(!isState(18))
         {
         
           // Inside the platform's area the platform's own step is added.
           if(platform.contains(getX(), getY()))
           {
               x += platform.getDx();
               y += platform.getDy();
           }else
           {
               // Leaving the platform's area ends the ride. The hero switches to action 3 with no
               // vertical speed, unless mode 3 is already set.
               if(getState() != 3)
               {setState(3);
              setVelocityY(0);
               }
                
               
               setRiding(false, null);
           }
         
         }else
         {
          // Action 18 ends any ride at once.
          setRiding(false, null);
         }
         
     
     }
     
     // The blink timer pauses during action 18.
     if(timer > 0 && !isState(18)){timer--;}
     if(cooldown > 0) cooldown--;
     
     switch(state)
     {
         case 3:
         case 4:
             // Frames past 3 loop back to 1 while not busy; if the hero is moving upward, this
             // update's move is taken back and blocked is cleared.
             if(isBusy() == false && anim.getFrame() > 3)
             {
                 anim.setFrame(1);
                 if(velocityY != 0 && velocityY < 0)
                 {
                     x -= velocityX;
                     y -= velocityY;
                     blocked = false;
                 }
             }
             break;
         case 7:
             if(anim.getFrame() == 0)
             {
                 if(velocityY != 0 && velocityY < 0)
                 {
                     x -= velocityX;
                     y -= velocityY;
                     blocked = false;
                 }
                 break;
             }
             // Later frames are held at 4.
             if(anim.getFrame() > 4)
             {anim.setFrame(4);}
             break;
         case 8:
             // Frame 6 wraps back to 1; a finished animation returns the hero to standing, action
             // 1.
             if(anim.getFrame() == 6)
             {
                 anim.setFrame(1);
                 break;
             }
             if(anim.isFinished())
             {
                 setState(1);
             }
             break;
         case 18:
             if(anim.isFinished())
             {
             }
             break;
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
             if(anim.getFrame() == 0)
             {
                 // Attack actions fire shot 3 while their animation is on frame 0.
                 fireShot(3);
             }
             break;
         case 50:
         case 51:
             // canAct checks the attack state, not the action. In state 50/51 a live pooled effect
             // blocks another spawn.
             if(anim.getFrame() == 1 && canAct())
             {
                 fireShot(4);
             }
             break;
         default:
             break;
     }
     
          // The body box follows the new position and facing before the children update.
          updateBounds();
      if(effect != null)
      {
      effect.update();
      }
      
      
     if(sprites != null)
 {
     for(int j = 0 ; j < sprites.size ; j++)
      { 
      
             Actor2 actor = sprites.get(j);
  
             if(actor != null)
             {
          actor.update();
          // onEvent may take the sprite out of the list; the next one then sits at j.
          if(sprites.get(j) != actor) j--;
             }
      
      }
 
 }
      
      // The effect is dropped after its last update, once its animation completes.
      if(effect != null && effect.getAnimation().isFinished())
 {
     effect = null;
 }
        
    }
    
  /**
   * Pooled shots are updated here, apart from update.
   */
  final public void updateShots()
  {
  if(pool != null) 
  {
    
      pool.updateAll();
      
  }
    
  }
    
   final public void setState(final int p_newaction)
    {
        // Each case prepares motion for the new action; cases 34, 35, 51 and 50 return early
        // without changing action when canAct fails.
        switch(p_newaction)
        {
            case 1:
            // Standing is on the ground: a level's start and a respawn stand the hero.
            setGrounded(true);
            // Action 1 falls through to here, so both actions stop all movement and clear
            // attacking.
            case 19:
            {
        setVelocityX(0);
         setVelocityY(0);
        attacking = false;
            break;
            }
            case 3:
            case 10:
            {
              // Airborne actions also clear blocked.
              setGrounded(false);
        blocked = false;
            break;
            }
            case 4:
            { 
            attacking = true;
            // Attacking while still rising clears blocked and sets frame 2 on the current
            // animation instead of flagging a jump.
            if(velocityY < 0)
            {
                blocked = false;
            
                 getAnimation().setFrame(2);
                 break;
            }
            jumping = true;
            break;  
            }
            case 12:
            {
        setStunned(true);
            break;    
            }
            case 17:
            {
            // Hurt knockback gives 45 updates of blinking and a push up by 4 and sideways by 6,
            // leftward when facing 2; skipTurn cancels the sideways push once.
            timer = 45;
            setGrounded(false);
            if(skipTurn)skipTurn = false; else
            setVelocityX(isFacing(2) ? -6 : 6);
            setVelocityY(-4);
            break;
            }
            case 18:
            {
              // A knockout clears input and always pushes sideways.
              GameCanvas2.resetInput();
              setGrounded(false);
            setVelocityX(isFacing(2) ? -6 : 6);
            setVelocityY(-4); 
            break;
            }
        case 31:
        case 32:
        case 33:
            {
            // Cooldown 15 blocks a repeat through canAct, and the hero stops moving.
            cooldown = 15;

        setVelocityX(0);
        setVelocityY(0);
            break;
            }
       case 34:
       case 35:     
       case 51:{
         if(!canAct()) return;
            
        cooldown = 15; 
               break;
       }
        case 36:{
        
        cooldown = 15; 
        
            break;
        }
       case 50: { 
           
        if (!canAct()) {
            return;
        } 
        setVelocityX(0);
        setVelocityY(0);
           break;
       }
       default:
           break;
        }
        
        
        // The previous action is recorded before the state changes, so the table lookup below sees
        // the transition.
        prevAction = this.state;
        this.state = p_newaction;
        // The hit box follows the new state, which applyActionBox reads.
        applyActionBox();
        
  // Table 17 is parsed once into int rows; if loading gives null, data stays null and the load is
  // tried again on the next call.
  if (MenuData.data == null) {
         
   if((MenuData.data = Controller.loadTable(17)) == null) MenuData.rows = null;   
   
    else {
         
         MenuData.rows = new int[MenuData.data.lineCount][];
                    
                    for (int j = 0; j < MenuData.rows.length; j++) {
           // The split only counts columns; each value comes from parseCell.
           final String[] l_values = LevelData2.split(MenuData.data.getRow(j), "|");
                           MenuData.rows[j] = new int[l_values.length];
        for (int l_column = 0; l_column < MenuData.rows[j].length; l_column++)
                                     {
               MenuData.rows[j][l_column] = Controller.parseCell(MenuData.data.getRow(j), l_column);
                            }
           }
         }
     }
         
if (MenuData.rows != null) {
           
         Animation l_anim = null;
          for (int j = 0; j < MenuData.rows.length; j++) {
        // Row layout is from action, to action, first and last frame, a flag passed to Animation
        // when above 0, delay and repeat. The first matching row wins.
        if((MenuData.rows[j][0] == prevAction && MenuData.rows[j][1] == p_newaction)) 
              {
              l_anim = new Animation((MenuData.rows[j][4] > 0)); 
              l_anim.setFrames(MenuData.rows[j][2], MenuData.rows[j][3]);
            l_anim.setDelay(MenuData.rows[j][5]);
                 l_anim.setRepeat(MenuData.rows[j][6]);
                 
             setAnimation(l_anim);
                     return;
               }
                    
           }
                
         }
         
         // With no row for this transition, the hero has no animation.
         setAnimation(null);
        
    }
  
  /**
   * Gates attacks by attackState: 33 and 36 wait for the cooldown, 50 and 51 wait until no pooled
   * shot is live, and other states always pass.
   */
  private  boolean canAct() {
      switch(attackState)
        {
        
        case 33:
        case 36:{
            if(cooldown > 0) return false;
                break;
        }
        case 50:
        case 51:{
            
            if(pool != null && pool.count > 0)
            {
           return false;
            }
                break;
        }
        default:
            break;
        }
       
        
        return true;
        
    }
    
    /**
     * Resets this actor before creating the effect. pool must be non-null here. Horizontal speed
     * takes its sign from isFacing(2), and vertical speed takes the effect's damage value.
     */
    private void fireShot(int p_uid) {
        
        ensurePool();
        
        final Command l_actor = ActorFactory.create(p_uid, this);
        l_actor.setState(2);
        
        l_actor.setDirection(direction);
       l_actor.setPosition(x, y);
       l_actor.setVelocityX(l_actor.isFacing(2) ? l_actor.startX : -l_actor.startX); 
     
       l_actor.setVelocityY(l_actor.startY);
     pool.add(l_actor);
         
    }
    
   final private void applyActionBox() 
    {
       switch(getState())
       {
         // Action 8 uses a wider, shorter box; every other action uses the tall, narrow one.
         case 8:  setHitBox(36,18,48,18);
       return;
         default: 
          setHitBox(12,56,24,56);
          return;
       }
    }
    
  /**
   * Facing 2 mirrors the box about x. With x 100, offset 36 and width 48 (crouching), facing 1
   * spans 64 to 112 and facing 2 spans 88 to 136. Other facings leave the box as it was.
   */
  final public void updateBounds()
    {
       switch(direction)
       {
           case 1:
                setBodyBox(x - bodyOffsetX , y - bodyOffsetY, bodyWidth, bodyHeight);
                return;
           case 2:
               setBodyBox(x + bodyOffsetX - bodyWidth, y - bodyOffsetY, bodyWidth, bodyHeight);
               break;
           default:
               break;
       }
    }
    
   final public void setMaxUnits(final int p_units)
        {
        
            // Capped at 10, so 12 gives 10.
            this.maxHp = p_units;
            
            // don't exceed limit
            if (this.maxHp > 10) {
           this.maxHp = 10;
          }
        
        }
   
// adds or removes health units; a loss hurts or kills the hero
final public void changeUnits(final int p_units)
        {
           
            // Losses are not clamped, and the outcome depends on health and lives rather than
            // units. No health and no lives is game over. No health with lives left plays sound 9
            // and knocks back. Otherwise the hero takes a hurt action.
            this.hp += p_units;
            
    // Example: health 1, lives 2 and a change of -1 give health 0 with lives left, so sound 9
    // plays and action 18 starts; lives are not taken here.
    if (p_units < 0) {
               // Every loss counts toward getHits, whatever its size.
               hits++;
               
                // game over ...
              if (getHealth() <= 0 && getLives() <= 0) {
                 
                 setHealth(0);
                  
                    setLives(0);
                   
                    setVisible(false);
            setState(18);
              } else {
                    
               if (getHealth() <= 0 && getLives() > 0) {
                        
                        GameCanvas2.playSound(9);
              setState(18);
                      }else {
                   
                    setState(17);
                      }
                    
                 } 
            
                 }else{
            
                // Gains are clamped to the cap.
                if (this.hp > this.maxHp) {    
               this.hp = this.maxHp;
           }
               }
                
            }
        
        // experience point system
       public final void addExperience(final int p_exp)
{
    this.experience += p_exp;
    int levelUps = 0;

    if (p_exp > 0)
    {
        // A single gain above the current level's 300 × level threshold asks the game screen for
        // the level-up tip, only in screen state 1 and for a controllable hero.
        if (p_exp > 300 * this.level) {
            if (GameScreen.state == 1)
            { if (GameScreen.getPlayer().canLevelUp())
                   {
                    GameScreen.instance.queueAction(9);
              } 
            }
        }

       if(p_exp > 0)
        {
            int counts = 0;

            // Each level costs 300 × level. Level 1 with 250 plus 400 gives 650, pays 300 to reach
            // level 2, and stops since 350 is under 600, so one level is gained.
            while(this.experience >= 300 * level) {
                ++counts;
                this.experience -= 300 * this.level;
                ++this.level;
            }
            levelUps = counts;
        }

        if(levelUps > 0)
        {
                // Level-up clears the effect and spawns a type 12 sprite bound for screen point
                // 70,44, which resets the ammo blink on arrival, plus a type 10 sprite that
                // follows the hero. It then plays sound 5 and adds one life per level.
                effect = null;
                spawnProjectile(this, 12, 0, -this.bodyHeight / 2, 70, 44, new int[]{3});
                spawnProjectile(this, 10, 0, -this.bodyHeight / 2, 64, 40, new int[]{3});
               GameCanvas2.playSound(5);
               this.addLives(levelUps);
        }
    }
}

    public final int getLives() { return lives; }

    public final void setLives(final int p_lives) { lives = p_lives; }


    /** Times hurt, for the results' hit rank. */
    public final int getHits() { return hits; }

    public final boolean isControllable() { return controllable; }

    public final void setControllable(final boolean p_enable) { controllable = p_enable; }

    public final void setStunned(final boolean p_enable) { stunned = p_enable; }

    /** Only a hero under the player's control gets the level-up tip. */
    public final boolean canLevelUp() { return controllable; }

    /** Each level gained gives a life; the type-12 reward then makes the lives counter blink. */
    public final void addLives(final int p_levels) { lives += p_levels; }

    /** A one-off effect sprite (table 4) at a map point, such as the double-jump puff. */
    public final void spawnEffect(final int p_type, final int p_x, final int p_y)
    {
        // Replaces any effect still playing.
        effect = new Missile();
        effect.setType(p_type);
        effect.setPosition(p_x, p_y);
    }

    public final void spawnProjectile(final Actor2 p_owner, final int p_type, final int p_offsetX, final int p_offsetY)
    {
        // No target point and no data, so onEvent grants nothing for it.
        spawnProjectile(p_owner, p_type, p_offsetX, p_offsetY, 0, 0, null);
    }

}
