package unnamed;

public final class GameScreen
 { 
  public static int stage;
  private static int lastColumn=-1;
  public static GameScreen2 display;
  public static GameScreen instance;
  private static int frameTick=0;
  private static int frameCount=0;
  private byte phase2;
  private boolean dirty2;
  private int scrollY;
  private int anchorZ;
  private int anchorW;
  private int anchorV;
  private static int cursorX;
  public static boolean paused;
  private static int facing;
  private static int targetX;
  private static int targetY;
  private static int currentX;
  private static int currentY;
  private static int targetX2;
  private static int targetY2;
  private static int[] outerRect;
  public static boolean soundOn;
  public static boolean cancelled;
  public static Viewport camera;
  public Controller hero;
  public static boolean fastMode;
  public static int aiMode;
  public static Hero player;
  public static Actor3[] sprites;
  public static SpriteList entities;
  private Decor[]    props;
  private static SpriteList effectList;
  private LevelData2 dialogLines;
  private byte[]     mapData;
  private int lastSlot=-1;
  private int lineIndex;
  private int endIndex;
  private int mapType;
  private boolean pathReady;
  private int savedX;
  private int savedY;
  private static int cameraTargetX;
  private static boolean grabbing;
  public boolean dirty = false;

  // Moves the actor along the slope of the tile it stands on.
  private static void steerSprite(Actor2 actor,int amount)
   { 
    int moveDirection=-1;

    // Tile codes not listed here leave moveDirection at -1, so the second switch sets neither dx
    // nor dy and the actor keeps its current velocity.
    switch(tileAtOffset(actor,0,0))
     { case 4:
        if(actor.testFlag(1))
         { moveDirection=2;
          }
        else
         { moveDirection=1;
          }
        break;
       case 8:
        if(actor.testFlag(1))
         { moveDirection=6;
          }
        else
         { moveDirection=1;
          }
        break;
       case 6:
        if(actor.testFlag(1))
         { moveDirection=4;
          }
        else
         { moveDirection=3;
          }
        break;
       case 11:
        if(actor.testFlag(1))
         { moveDirection=4;
          }
        else
         { moveDirection=6;
          }
        break;
       case 10:
        if(actor.testFlag(1))
         { moveDirection=5;
          }
        else
         { moveDirection=3;
          }
        break;
       case 9:
        if(actor.testFlag(1))
         { moveDirection=2;
          }
        else
         { moveDirection=5;
          }
        break;
      }

    // Tile-aligned origin of the actor's cell. getTileCols() and getTileRows() must be non-zero or
    // these divisions throw.
    int originColumn=actor.getX()/camera.getTileCols();
    int originRow=actor.getY()/camera.getTileRows();
    int originX=originColumn*camera.getTileCols();
    int originY=originRow*camera.getTileRows();
    int speed=amount;

    switch(moveDirection)
     { case 1:
        int baseY=originY+camera.getTileRows();
        if(Math.abs(actor.getX()-originX)==Math.abs(actor.getY()-baseY))
         { actor.setDx(speed);
           actor.setDy(-speed);
          }
        else if(Math.abs(actor.getX()-originX)>Math.abs(actor.getY()-baseY))
         { actor.setDx(speed-(Math.abs(actor.getX()-originX)-Math.abs(actor.getY()-baseY)));
           actor.setDy(-speed);
          }
        else
         { actor.setDx(speed);
           // Far behind in x, y holds still until x catches up. Otherwise dy covers only the gap
           // that remains.
           if(Math.abs(actor.getX()-originX)+speed<Math.abs(actor.getY()-baseY))
            { actor.setDy(0);
             }
            else
            { actor.setDy(Math.abs(actor.getY()-baseY)-Math.abs(actor.getX()-originX)-speed);
             }
          }

        // A step that would land exactly on a tile corner is pushed one more pixel along the
        // slope, so the actor never stops on a corner.
        if(((actor.getX()+actor.getDx())%(camera.getTileCols())==0)&&((actor.getY()+actor.getDy())%(camera.getTileRows())==0))
         { actor.setDx(actor.getDx()+1);
           actor.setDy(actor.getDy()-1);
          }

        break;
       case 2:
        // Direction 2 mirrors direction 1: the diagonal runs from the top-right corner, with x
        // falling and y rising.
        int referenceX=originX+camera.getTileCols();
        if(Math.abs(actor.getX()-referenceX)==Math.abs(actor.getY()-originY))
         { actor.setDx(-speed);
           actor.setDy(speed);
          }
         else if(Math.abs(actor.getX()-referenceX)>Math.abs(actor.getY()-originY))
         { actor.setDx(Math.abs(actor.getX()-referenceX)-Math.abs(actor.getY()-originY)-speed);
           actor.setDy(speed);
          }
         else
         { actor.setDx(-speed);
           if(Math.abs(actor.getX()-referenceX)+speed<Math.abs(actor.getY()-originY))
            { actor.setDy(0);
             }
            else
            { actor.setDy(speed-(Math.abs(actor.getY()-originY)-Math.abs(actor.getX()-referenceX)));
             }
          }

        // Same corner nudge as direction 1, but with the signs mirrored.
        if(((actor.getX()+actor.getDx())%(camera.getTileCols())==0)&&((actor.getY()+actor.getDy())%(camera.getTileRows())==0))
         { actor.setDx(actor.getDx()-1);
           actor.setDy(actor.getDy()+1);
          }
        break;
       case 3:
        // Direction 3 follows the diagonal from the top-left corner, with x and y both rising.
        // There is no corner nudge here.
        if(Math.abs(actor.getX()-originX)==Math.abs(actor.getY()-originY))
         { actor.setDx(speed);
           actor.setDy(speed);
          }
        else if(Math.abs(actor.getX()-originX)>Math.abs(actor.getY()-originY))
         { actor.setDx(speed-(Math.abs(actor.getX()-originX)-Math.abs(actor.getY()-originY)));
           actor.setDy(speed);
          }
         else
         { actor.setDx(speed);
           if(Math.abs(actor.getX()-originX)+speed<Math.abs(actor.getY()-originY))
            { actor.setDy(0);
             }
            else
            { actor.setDy(speed-(Math.abs(actor.getY()-originY)-Math.abs(actor.getX()-originX)));
             }
          }
        break;
       case 4:
        // Direction 4 runs back toward the origin from the far corner of the cell, with x and y
        // both falling.
        int nextColumn=originX+camera.getTileCols();
        int nextRow=originY+camera.getTileRows();
        if(Math.abs(actor.getX()-nextColumn)==Math.abs(actor.getY()-nextRow))
         { actor.setDx(-speed);
           actor.setDy(-speed);
          }
         else if(Math.abs(actor.getX()-nextColumn)>Math.abs(actor.getY()-nextRow))
         { actor.setDx(Math.abs(actor.getX()-nextColumn)-Math.abs(actor.getY()-nextRow)-speed);
           actor.setDy(-speed);
          }
         else
         { actor.setDx(-speed);
           if(Math.abs(actor.getX()-nextColumn)+speed<Math.abs(actor.getY()-nextRow))
            { actor.setDy(0);
             }
            else
            { actor.setDy(Math.abs(actor.getY()-nextRow)-Math.abs(actor.getX()-nextColumn)-speed);
             }
          }
        break;
       case 5:
        int bottomEdge=originY+camera.getTileRows();
        // Directions 5 and 6 move x at full speed and clamp only y. The band limit comes from
        // camera.getTag().
        if(actor.testFlag(1))
         { actor.setDx(-speed);
          }
        else
         { actor.setDx(speed);
          }

        // Clamp so the rise above the bottom edge stops at getTag(). With tag 8, offset 6 and
        // speed 4, 10 is not below 8, so dy is 6-8=-2.
        if(Math.abs(actor.getY()-bottomEdge)+speed<camera.getTag())
         { actor.setDy(-speed);
          }
        else
         { actor.setDy(Math.abs(actor.getY()-bottomEdge)-camera.getTag());
          }

        break;
       case 6:
        if(actor.testFlag(1))
         { actor.setDx(-speed);
          }
        else
         { actor.setDx(speed);
          }

        // Clamp so the drop below originY stops at tileRows-tag. With 16 rows, tag 8, offset 6 and
        // speed 4, dy is 8-6=2.
        if(Math.abs(actor.getY()-originY)+speed<camera.getTileRows()-camera.getTag())
         { actor.setDy(speed);
          }
        else
         { actor.setDy(camera.getTileRows()-camera.getTag()-Math.abs(actor.getY()-originY));
          }
      }

   return;
  }

  public final void refreshView()
   { GameScreen2.inputLocked=false;
    // Triggers are rebuilt before the player is placed back at the saved position.
    buildTriggers();
    player.setLocked(true);
    // The player is locked on both sides of the move, so it stays locked after setPosition.
    player.setPosition(savedX, savedY);
    player.setLocked(true);
    // The player is selected only while its state and view rectangles are recomputed, then
    // deselected.
    selectActor(player,true);
    updateState(player);
    computeViewRects(player.getX(),player.getY());
    // Scrolling by the difference lands the view exactly on targetX2/targetY2, wherever it was
    // before.
    camera.scrollBy(targetX2-Viewport.getScrollX(),targetY2-Viewport.getScrollY());
    selectActor(player,false);
    return;
   }

  public final void updateObjects(SpriteList objects,boolean slowMode)
   { if(objects==null)
     {
      return;
     }

    // A null list is a no-op. Null entries are skipped one by one.
    for(int iterator=0;iterator<objects.size;iterator++)
     { Actor currentObject;
 
      if((currentObject=(Actor)objects.get(iterator))!=null)
       { if(currentObject.dying)
         {
          // A dying object walks back toward homeX. Once it is within 10 px it snaps there,
          // returns to state 1 and resumes the scene.
          adjustMove((Actor2)currentObject);

          if(Math.abs(currentObject.getX()-currentObject.homeX)<10)
           { currentObject.setX(currentObject.homeX);

            currentObject.dying=false;
            currentObject.setState(1);
            display.showScene();
            display.setOverlay(0);
            }

          currentObject.update();
          }
         else
          { switch(currentObject.getMode())
            { case 1:
               if(currentObject.isOnSide(0)||currentObject.isOnTop(0))
                 {
                 // aiMode 0 turns off the player collision check for grounded objects.
                 switch(aiMode)
                  {
                    case 0:
                    break;
                    default:
                    currentObject.checkCollision(player);
                    break;
                  }
                 }
              break;
              case 2:
               // Direction 1 moves left and 2 moves right. Other values leave dx unchanged.
               switch(currentObject.getDirection())
                { case 1:
                   currentObject.setDx(-currentObject.getSpeed());
                  break;
                  case 2:
                   currentObject.setDx(currentObject.getSpeed());
              }

              if(currentObject.isOnSide(0)||currentObject.isOnTop(0))
              {
                 switch(aiMode)
                  {
                    case 0:
                    break;
                    default: currentObject.checkCollision(player);
                    break;
                  }
                 }
              break;
             }

           currentObject.update();

          Actor[] children;

           if((children=currentObject.getChildren())!=null)
            { for(int index=0;index<children.length;index++)
               { if(children[index]!=null)
                  { children[index].step();

                    // Each child that is not done gains 4 in dy every frame before it is moved and
                    // collided. Children already done are stepped but not moved.
                    if(!children[index].isDone())
                     { children[index].setDy(children[index].getDy()+4);
                       moveAndCollide(children[index]);
                       children[index].update();
                      }
                   }
                 }
             }
           }
         }
       }

     return;
   }

  public static void updateEnemy(Enemy enemy)
   { switch(enemy.getType())
     { case 1:
        switch(enemy.getMode())
         { case 1:
            if(!enemy.isBusy())
             { enemy.setDx(0);
              // Enemies pick an attack only when grounded and idle, and the player must be within
              // the sight box built from the camera map size and the enemy's sightY/sightH.
              if(enemy.isOnSide(0)||enemy.isOnTop(0))
               { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   // This test comes first, so digits 0-1 always give mode 14. That leaves close
                   // range with 11 on digits 2-5 and far range with 12 on digits 2-3.
                   if(whichAttack%10<2)
                    { enemy.setMode(14);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setMode(12);
                      }
                   }
                 }
              }
            break;
           case 2:
            switch(enemy.getDirection())
             { case 1:
                enemy.setDx(-enemy.getSpeed());
               break;
               case 2:
                enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
                { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   // In walking mode the order differs: close range takes 11 on digits 0-5, and
                   // far range takes 12 on digits 0-3.
                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setMode(12);
                      }
                    else if(whichAttack%10<2)
                     { enemy.setMode(14);
                      }
                   }
                 }
           break;
          }
         break;
        case 2:
         switch(enemy.getMode())
          { case 1:
             if(!enemy.isBusy())
              { enemy.setDx(0);
              if((enemy.isOnSide(0)||enemy.isOnTop(0)))
                { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                 { int whichAttack=Display2.randomInt(0,999);

                    // Far range: digits 7-9 give mode 13 and 0-3 give mode 12. Digits 4-6 change
                    // nothing.
                    if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setMode(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setMode(12);
                      }
                   }
                 }
               }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setDx(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
              { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setMode(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<8)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                    { enemy.setMode(12);
                     }
                   }
                 }
            break;
           }
          break;
         case 3:
          switch(enemy.getMode())
           { case 1:
              if(!enemy.isBusy())
               { if((enemy.isOnSide(0)||enemy.isOnTop(0)))
                {
                 if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   // Type 3 widens far-range mode 12 to digits 0-6. Because mode 13 is tested
                   // first, 12 still needs digits 0-3 or 4-6 to fall outside 13.
                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setMode(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<7)
                     { enemy.setMode(12);
                      }
                   }
                 }
               }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setDx(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
              { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10>6)
                    { enemy.setMode(13);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<7)
                    { enemy.setMode(12);
                     }
                   }
                 }
           break;
          }
         break;
        case 4:
         switch(enemy.getMode())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnSide(0)||enemy.isOnTop(0)))
                { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11+Display2.randomInt(0,2));
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<6)
                     { enemy.setMode(14);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setDx(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
                  { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                 { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11+Display2.randomInt(0,2));
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<6)
                    { enemy.setMode(14);
                     }
                   }
                 }
           break;
          }
         break;
        case 5:
         switch(enemy.getMode())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnSide(0)||enemy.isOnTop(0)))
                 { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setMode(14);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setDx(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
                  { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                 { int whichAttack=Display2.randomInt(0,999);

                   if(Math.abs(player.getX()-enemy.getX())<=80&&whichAttack%10<6)
                    { enemy.setMode(11);
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>80&&whichAttack%10<4)
                     { enemy.setMode(14);
                      }
                   }
                 }
           break;
          }
         break;
        case 6:
         switch(enemy.getMode())
          { case 1:
             if(!enemy.isBusy())
              { if((enemy.isOnSide(0)||enemy.isOnTop(0)))
                { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                  { int whichAttack=Display2.randomInt(0,999);

                   // Health percentage uses integer division, so 39 of 100 gives 39 and passes the
                   // test. getMaxHp() must be non-zero. Type 6 measures range at 120 px instead of
                   // 80.
                   if(enemy.getHp()*100/enemy.getMaxHp()<40&&Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10>6)
                    { enemy.setMode(13);
                      // This return acts like break, because nothing follows the outer switch.
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=120&&whichAttack%10<7)
                    { enemy.setMode(11);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10<6)
                     { enemy.setMode(12);
                      }
                   }
                 }
              }
             break;
            case 2:
             switch(enemy.getDirection())
              { case 1:
                 enemy.setDx(-enemy.getSpeed());
                break;
                case 2:
                 enemy.setDx(enemy.getSpeed());
               break;
              }

            if(!enemy.dying && (enemy.isOnSide(0)||enemy.isOnTop(0)) && !enemy.isBusy())
              { if(enemy.inRange(player.getX(),player.getY(),camera.getMapWidth(),enemy.sightY,camera.getMapHeight()-camera.getMapWidth(),enemy.sightH))
                 { int whichAttack=Display2.randomInt(0,999);

                    if(enemy.getHp()*100/enemy.getMaxHp()<40&&Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10>6)
                    { enemy.setMode(13);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())<=120&&whichAttack%10<6)
                    { enemy.setMode(11);
                      return;
                     }
                    else if(Math.abs(player.getX()-enemy.getX())>120&&whichAttack%10<7)
                     { enemy.setMode(12);
                       return;
                      }
                   }
                 }
           break;
          }
         break;
       }
     }

  // A destination of -1 keeps the current view centre on that axis.
  public final void scrollViewTo(int destX,int destY,int duration)
   { currentX=targetX2+320;
    currentY=targetY2+180;
    targetX=destX;
    targetY=destY;

    if(destX==-1)
     { targetX=targetX2+320;
      }

    if(destY==-1)
     { targetY=targetY2+180;
      }

    // The duration is stored in facing, and state 2 runs the scroll.
    facing=duration;
    setState(2);
    return;
   }

  public static void panCameraTo(int targetPosition,int horizontalBias)
   { cameraTargetX=targetPosition;
    player.setMoveTarget(targetPosition,horizontalBias);
    
    // No move starts when the player is already at the target, or when the matching flag is set.
    // The action is set either way.
    if(player.getX()<targetPosition&&!player.hasFlag(2))
     { player.startMove(2);
      }
     else if(player.getX()>targetPosition&&!player.hasFlag(1))
     { player.startMove(1);
      }

    player.setAction(2);
    return;
   }

  public static void lockCameraTo(int targetPosition,int horizontalTarget)
{
    cameraTargetX=targetPosition;
    player.setMoveTarget(targetPosition,horizontalTarget);
// Same as panCameraTo, but this also sets grabbing and uses action 62.
grabbing=true;
    
    if(player.getX()<targetPosition&&!player.hasFlag(2))
     { player.startMove(2);
      }
     else if(player.getX()>targetPosition&&!player.hasFlag(1))
     { player.startMove(1);
      }

    player.setAction(62);
    
    return;
   }

  public final void setPath(int pathStartIndex,int pathCount,int pathMapType)
   { lineIndex=pathStartIndex-1;
    endIndex=(lineIndex+pathCount)-1;
    mapType=pathMapType;
    // The entry is cast to byte, so only its low 8 bits select the state.
    enterState((byte)((dialogLines).getEntry(lineIndex)));
    display.pauseScene();
    display.setOverlay(1);
    return;
   }

  public final void queueAction(int slotIndex)
   { if(lastSlot>0)
     {
      return;
      }

    // Slots that are already unlocked are not queued.
    if(isSlotUnlocked(slotIndex))
     {
      return;
      }

    this.lastSlot=slotIndex;
    return;
   }

   public static void reset()
    { startTrack();
    }

  public static void setPlayerState(int newState)
   { player.setAction(newState);
    return;
   }

  public static void setPlayerDirection(int newDirection)
   { player.setDirection(newDirection);
    return;
   }

  public static void setPlayerFrame(int frameIndex)
   { player.setFrame(frameIndex);
    return;
   }

  public final void startPathFollow(int pathStartIndex,int pathCount,int pathMapType)
   { lineIndex=pathStartIndex-1;
    endIndex=(lineIndex+pathCount)-1;
    pathReady=true;
    // The pathMapType argument is ignored here: mapType is always 1. Unlike setPath, this also
    // sets pathReady and leaves the scene and overlay as they are.
    mapType=1;
    this.enterState((byte)(dialogLines.getEntry(lineIndex)));
    return;
   }
}
