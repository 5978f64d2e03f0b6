/*
 * Runs one boss through its encounter: waiting for the player, an optional intro, the fight, and
 * death with drops. update is called once per tick and does three things in order. It advances the
 * phase field, then the mode held in state through a switch for each type, and then applies
 * velocity to position and rebuilds the boxes. setState is the single entry point for mode
 * changes; it clears the shared timing and turn fields that dash, updateTurn and the attack
 * windups read. loadConfig reads a table row for stats, area and drops and should run once the
 * position is set, because the area is centred on it. reset builds the intro shown and started by
 * start, and draw paints the body, intro, drops, bullet pool and effects.
 */
package unnamed;

public final class Enemy extends Actor
{
	static
	{
		int[] durations = new int[] {200, 100, 300, 100, 100, 500};
	}

	private int cooldown;
	/**
	 * Countdown for mode 6, set to 60 when the mode is entered.
	 */
	private int waitTimer;
	/**
	 * Ticks since the last setState, so attack windups are timed from 0. In mode 4 it is cleared
	 * every tick until the death animation finishes, so from then on it counts ticks since the
	 * animation ended.
	 */
	private int frameCount;
	/**
	 * The single missile fired by type 2. While it is set, mode 13 fires no new one, and update
	 * clears it once it goes inactive.
	 */
	private Actor projectile;
	private Prop intro = new Prop();
	/**
	 * Encounter phase. 0 waits for the player, 1 plays the intro, 2 and 3 fight, 4 marks the death
	 * animation nearing its end, and 5 is finished.
	 */
	private int phase = 0;
	private int moveTicks;
	// The area box as loaded, read back when a map places the boss.
	int boundsWidth, boundsHeight, boundsOffsetX, boundsOffsetY;
	/**
	 * Cleared by setPhase and incremented on every active tick.
	 */
	private int stateTicks;
	/**
	 * True during the return leg of a dash or a type 6 hop, after the first reversal.
	 */
	private boolean turning;
	/**
	 * Distance covered on the outward leg, which is the length the return leg has to match.
	 */
	private int outwardDistance;
	/**
	 * Outward limit for a dash, computed when mode 14 is entered on the ground.
	 */
	private int dashLength = 0;
	/**
	 * Sub-step of the type 6 hop. At 0 the boss rises and its upward speed decays; at 1 it falls
	 * until it hits a tile.
	 */
	private int attackPhase;

	/**
	 * Added to vertical velocity while the hop falls through tile -1, acting as gravity of 3 per
	 * tick.
	 */
	private int moveStep = 3;

	/**
	 * Phase 1 makes update poll intro.isFinished on each tick before moving to phase 2.
	 */
	public final void start()
	{
		setPhase(1);
		intro.setEnabled(true);
		intro.begin();
	}

	/**
	 * Stops any running intro and builds a new one chosen by level. It stays hidden until
	 * start() shows and begins it.
	 */
	public final void reset()
	{
		if(Prop.current != null)
		{
			Prop.current.stop();
		}

		if(intro != null)
		{
			intro = null;
		}

		intro = new Prop();
		int introType = 0;

		// Levels not listed keep type 0. For example, level 8 gives type 2, which the second
		// switch moves to x 1860.
		switch(GameScreen.level)
		{
			case 2:
				introType = 5;
				break;
			case 5:
				introType = 1;
				break;
			case 8:
				introType = 2;
				break;
			case 10:
				introType = 3;
				break;
			case 11:
				introType = 4;
				break;
		}

		intro.setType(introType);
		// The intro sits 86 above the enemy's y, so the position should be set before reset is
		// called.
		intro.setPosition(super.x, super.y - 86);
		intro.setEnabled(false);

		switch(introType)
		{
			case 2:
				intro.setPosition(1860, super.y - 86);
				break;
		}
	}

	public final void draw(int cameraX, int cameraY)
	{
		// The draw flag is 0 when facing direction 2 and 2 otherwise, so the sprite is mirrored
		// when the boss faces the other way.
		int flip = super.direction == 2 ? 0 : 2;
		if(this.isActive() && this.getAnimation() != null)
		{

			if(Actor.isVisible(this, -320, -180, 1280, 720))
			{
				this.getAnimation().draw(super.getX() - cameraX, super.getY() - cameraY, -1, 100, flip);
			} else
			{
				// Off screen the animation still advances, so its frames stay in time with logic
				// that checks frame numbers.
				this.getAnimation().advance();
			}
		}

		// The intro, drops, bullet pool and effects are drawn after the body so they appear on top
		// of it.
		if(this.intro != null)
		{
			this.intro.draw(cameraX, cameraY);
		}

		int index;
		if(super.items != null)
		{
			for(index = 0; index < super.items.length; index++)
			{
				super.items[index].draw(cameraX, cameraY);
			}
		}

		if(super.pool != null)
		{
			super.pool.drawAll(cameraX, cameraY);
		}

		if(super.effects != null)
		{
			super.effects.drawAll(cameraX, cameraY);
		}

	}

	/**
	 * Entering a phase always restarts stateTicks. Phases 1 and 3 also play sound 9. A boss waits
	 * in mode 0 until its fight begins: phase 2 (its intro played) or 3 (met with no intro) puts
	 * it in mode 1.
	 */
	private void setPhase(int newPhase)
	{
		this.phase = newPhase;
		stateTicks = 0;
		switch(this.phase)
		{
			case 0:
			default:
				break;
			case 1:
				GameCanvas2.playSound(9);
				break;
			case 2:
				this.setState(1);
				break;
			case 3:
				GameCanvas2.playSound(9);
				this.setState(1);
				break;
			case 5:
				break;
		}
	}

	private boolean isPhase(int checkedPhase)
	{
		return this.phase == checkedPhase;
	}

	/**
	 * Runs once per tick. The intro updates even while this enemy is inactive. Position is
	 * integrated only after all mode logic has set velocities, and the boxes are rebuilt from the
	 * new position.
	 */
	public final void update()
	{
		if(this.intro != null)
		{
			this.intro.update();
		}

		if(this.isActive())
		{
			// Dropping a finished missile lets type 2 fire again in mode 13.
			if(this.projectile != null && !this.projectile.isActive())
			{
				GameScreen.removeEntity(this.projectile);
				this.projectile = null;
			}

			// These counters rise before any mode logic runs, so on the first tick after setState
			// frameCount reads 1, and windups of "frameCount < 12" hold for ticks 1 to 11.
			++this.frameCount;
			++this.stateTicks;
			switch(this.phase)
			{
				case 0:
					switch(this.type)
					{
						case 3:
							// Type 3 uses its own trigger and skips the Scene.active test.
							// Compared with the general check below, its left value is 200 smaller
							// and its third value is 800 larger.
							if(GameScreen.getPlayer().isControllable() && this.isActive() && Collision.intersects(GameScreen.getPlayer().getX(), GameScreen.getPlayer().getY(), super.areaX + GameScreen.getPlayer().bodyWidth - 200, 0, super.areaX + super.areaWidth + 800, GameScreen.camera.getHeight()))
							{
								if(Scene.triggerEvent(super.kind, 2))
								{
									this.setPhase(3);
									GameScreen.boss = this;
									GameScreen.bossFight = true;
								}
							}
							break;
						default:
							break;
					}

					if(GameScreen.getPlayer().isControllable() && !Scene.active && this.isActive() && Collision.intersects(GameScreen.getPlayer().getX(), GameScreen.getPlayer().getY(), super.areaX + GameScreen.getPlayer().bodyWidth, 0, super.areaX + super.areaWidth, GameScreen.camera.getHeight()))
					{
						// Types 1, 2 and 6 start fighting at once (phase 3) through event 2. Type
						// 4 plays its intro (phase 1) through event 0 and becomes the boss only
						// once the intro ends. Type 5 tries event 2 first and falls back to event
						// 0.
						switch(this.type)
						{
							case 1:
							case 2:
							case 6:
								if(Scene.triggerEvent(super.kind, 2))
								{
									this.setPhase(3);
									GameScreen.bossFight = true;
									GameScreen.boss = this;
								}
								break;
							case 4:
								if(Scene.triggerEvent(super.kind, 0))
								{
									this.setPhase(1);
									GameScreen.bossFight = true;
								}
								break;
							case 5:
								if(Scene.triggerEvent(super.kind, 2))
								{
									this.setPhase(3);
									GameScreen.bossFight = true;
									GameScreen.boss = this;
								} else if(Scene.triggerEvent(super.kind, 0))
								{
									this.setPhase(1);
									GameScreen.bossFight = true;
								}
						}
					}
					break;
				case 1:
					// When the intro finishes, this enemy becomes the game target and
					// moves on to state 2.
					if(this.intro.isFinished())
					{
						GameScreen.boss = this;
						switch(this.type)
						{
							case 4:
								Scene.triggerEvent(super.kind, 1);
								break;
							case 5:
								// Type 5 fires event 18 here rather than its own kind.
								Scene.triggerEvent(18, 1);
						}

						this.setPhase(2);
					}
			}

			switch(super.state)
			{
				case 4:
					// While dying the boss is held in place; the type switch further down has no
					// case for mode 4.
					this.setVelocityX(0);
					if(this.getAnimation().isFinished())
					{
						// First tick after the death animation: scatter the drops
						if(this.frameCount == 1)
						{
							int index;
							if(super.items != null)
							{
								for(index = 0; index < super.items.length; ++index)
								{
									if(super.items[index] != null)
									{
										super.items[index].setPosition(super.x, super.y);
										// Each drop gets its own roll. For example, roll 437 gives
										// x velocity -15 + 17 = 2 and y velocity -(15 + 7) = -22,
										// so x falls in -15..4 and y in -24..-15.
										int roll = GameCanvas2.random(0, 999);
										super.items[index].setVelocityX(-15 + roll % 20);
										super.items[index].setVelocityY(-(15 + roll % 10));
										super.items[index].setBusy(false);
										super.items[index].setActive(true);
										super.items[index].setState(1);
									}
								}
							}

							// On level 12, type 5 finishes on the first tick after the animation
							// rather than waiting out the 90-tick delay.
							if(GameScreen.level == 12 && this.isType(5))
							{
								this.setPhase(5);
								Scene.triggerEvent(super.kind, 4);
								super.setActive(false);
							}
						}

						// Ninety ticks after the death animation ends, every type from 1 to 6
						// reaches phase 5, fires event 4 and deactivates. The phase 5 check keeps
						// this from happening twice.
						if(this.frameCount > 90 && !this.isPhase(5))
						{
							switch(this.type)
							{
								case 1:
								case 2:
									this.setPhase(5);
									Scene.triggerEvent(super.kind, 4);
									super.setActive(false);
									break;
								case 3:
									this.setPhase(5);
									super.setActive(false);
									Scene.triggerEvent(super.kind, 4);
									break;
								case 4:
									this.setPhase(5);
									Scene.triggerEvent(super.kind, 4);
									super.setActive(false);
									break;
								case 5:
									this.setPhase(5);
									Scene.triggerEvent(super.kind, 4);
									super.setActive(false);
									break;
								case 6:
									this.setPhase(5);
									Scene.triggerEvent(super.kind, 4);
									super.setActive(false);
							}
						}
						// The break skips the frameCount reset below, so the post-death tick count
						// keeps running.
						break;
					}

					this.frameCount = 0;
					// Three frames before the animation ends, event 3 fires once; setting phase 4
					// stops it from repeating on the following ticks.
					if(this.getAnimation().getFrame() == this.getAnimation().getFrameCount() - 3 && !this.isPhase(4))
					{
						switch(this.type)
						{
							case 1:
							case 2:
								this.setPhase(4);
								Scene.triggerEvent(super.kind, 3);
								break;
							case 3:
								this.setPhase(4);
								Scene.triggerEvent(super.kind, 3);
								break;
							case 4:
								this.setPhase(4);
								Scene.triggerEvent(super.kind, 3);
								break;
							case 5:
								this.setPhase(4);
								Scene.triggerEvent(super.kind, 3);
								break;
							case 6:
								this.setPhase(4);
								Scene.triggerEvent(super.kind, 3);
								break;
						}
					}

					if(Scene.active)
					{
						this.frameCount = 0;
						// While a scene runs, the death animation is pushed to its last frame and
						// the tick count stays at 0.
						this.getAnimation().setFrame(this.getAnimation().getFrameCount() - 1);
					}
			}

			switch(super.state)
			{
				// Modes 3 (hurt) and 6 (wait) behave the same for every type; all other modes go
				// to the switch for each type.
				case 3:
					// After the hurt animation the enemy returns to mode 1.
					if(this.getAnimation().isFinished())
					{
						this.setState(1);
					}
					break;
				case 6:
					this.setVelocityX(0);
					--this.waitTimer;
					// setState(6) sets the timer to 60, so the wait ends after 61 ticks.
					if(this.waitTimer < 0)
					{
						// A roll below 40 picks mode 1 and any other roll picks mode 2. Every
						// attack and wait ends with this same choice.
						this.setState(GameCanvas2.random(0, 100) < 40?1:2);
					}
					break;
				default:
					switch(this.type)
					{
						case 1:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									// Windup: for ticks 1 to 11 the frame is pulled back to 1
									// whenever it passes 2. After that, bullet 41 fires on each
									// tick that shows frame 3.
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 2)
										{
											this.getAnimation().setFrame(1);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 3)
									{
										this.shoot(41);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.airborne)
									{
										this.dash();
									}
									break;
							}
							break;
						case 2:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 1)
										{
											this.getAnimation().setFrame(1);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 4)
									{
										this.shoot(42);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 13:
									// Mode 13 lasts only one tick: the next mode is chosen first,
									// then at most one missile is spawned.
									if(this.projectile != null)
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
										break;
									}

									this.setVelocityX(0);
									this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									Actor missile;
									(missile = new Actor()).loadConfig(40);
									missile.setPosition(super.x, super.y);
									// The missile heads toward the player's side, with speed 10,
									// and stops after 640 plus its own body width.
									missile.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
									missile.setSpeed(10);
									missile.setTravelLimit(640 + missile.bodyWidth);
									missile.setState(2);
									this.projectile = missile;
									GameScreen.addEntity(missile);
									break;
							}
							break;
						case 3:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 0)
										{
											this.getAnimation().setFrame(0);
										}
										break;
									}

									// Type 3's mode 12 fires bullet 43 twice, at frames 3 and 6.
									// Its mode 13 below has a longer windup of 24 ticks.
									if(this.getAnimation().getFrame() == 3)
									{
										this.shoot(43);
									} else if(this.getAnimation().getFrame() == 6)
									{
										this.shoot(43);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 13:
									this.setVelocityX(0);
									if(this.frameCount < 24)
									{
										if(this.getAnimation().getFrame() >= 1)
										{
											this.getAnimation().setFrame(1);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 3)
									{
										this.shoot(44);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								default:
									break;
							}
							break;
						case 4:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									// The three attacks of type 4 share one pattern: hold frame 0
									// for ticks 1 to 11, then fire 46, 47 or 48 at frame 2.
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 0)
										{
											this.getAnimation().setFrame(0);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 2)
									{
										this.shoot(46);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 0)
										{
											this.getAnimation().setFrame(0);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 2)
									{
										this.shoot(47);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 13:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getAnimation().getFrame() > 0)
										{
											this.getAnimation().setFrame(0);
										}
										break;
									}

									if(this.getAnimation().getFrame() == 2)
									{
										this.shoot(48);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.airborne)
									{
										this.dash();
									}
									break;
							}
							break;
						case 5:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									// Type 5's mode 11 is a lunge: after frame 0 it moves 8 per
									// tick in the facing direction, where direction 1 means
									// negative x.
									if(this.getAnimation().getFrame() > 0)
									{
										this.setVelocityX(super.isFacing(1)?-8:8);
									}
									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.airborne)
									{
										this.dash();
									}
									break;
							}
							break;
						case 6:
							switch(super.state)
							{
								case 1:
									this.move();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									// These three aimed shots get an arcing path in shoot.
									if(this.getAnimation().getFrame() == 3)
									{
										this.shoot(51);
									} else if(this.getAnimation().getFrame() == 8)
									{
										this.shoot(52);
									} else if(this.getAnimation().getFrame() == 14)
									{
										this.shoot(53);
									}

									if(this.getAnimation().isFinished())
									{
										this.setState(GameCanvas2.random(0, 100) < 40?1:2);
									}
									break;
								case 13:
									// Hop: hold for ticks 1 to 11, then on tick 12 launch with y
									// velocity -24 and x velocity ±8.
									if(this.frameCount < 12)
									{
										this.setVelocityX(0);
										if(this.getAnimation().getFrame() >= 1)
										{
											this.getAnimation().setFrame(1);
										}
										break;
									}

									if(this.frameCount == 12)
									{
										this.setVelocityY(-24);
										this.setVelocityX(super.isFacing(1)?-8:8);
									}

									if(this.frameCount >= 12)
									{
										phase:
										switch(this.attackPhase)
										{
											case 0:
												this.getAnimation().setFrame(2);
												// Rising speed decays to 80 percent with integer
												// truncation. Because the decay also runs on the
												// launch tick, the values go -24, -19, -15, -12, -9,
												// -7, -5, -4, -3, -2, -1, 0, and at 0 the hop
												// switches to the fall.
												this.setVelocityY(this.getVelocityY() * 80 / 100);
												if(this.getVelocityY() == 0)
												{
													this.updateTurn(1);
												}
												break;
											case 1:
												this.getAnimation().setFrame(5);
												// The scan covers offsets 0 to the fall speed as it
												// was before this tick. Gravity is added only when
												// the tile read changes, so a run of empty offsets
												// adds moveStep just once per tick.
												int fallDistance = super.velocityY;
												int lastTile = -99;

												// Land on the first solid tile below
												for(int dy = 0; dy <= fallDistance; ++dy)
												{
													if(lastTile != GameScreen.tileAtOffset(this, 0, dy))
													{
														switch(lastTile = GameScreen.tileAtOffset(this, 0, dy))
														{
															case -1:
																this.setVelocityY(this.getVelocityY() + this.moveStep);
																break;
															case 4:
															case 8:
															case 9:
															case 6:
															case 10:
															case 11:
															case 1:
															case 2:
															case 31:
															case 32:
																// On one of these tiles the boss snaps down by dy,
																// bounces by flipping its vertical velocity, and
																// updateTurn decides whether the hop turns or ends.
																// Tile 99 bounces without snapping.
																super.setPosition(super.x, super.y + dy);
																this.setVelocityY(-this.getVelocityY());
																this.updateTurn(0);
																break phase;
															case 99:
																this.setVelocityY(-this.getVelocityY());
																this.updateTurn(0);
																break phase;
														}
													}
												}
												break;
										}

										// The horizontal distance of the hop is added to
										// travelled, which is what updateTurn compares against its
										// limits.
										super.travelled += Math.abs(super.velocityX);
									}
									break;
							}
							break;
					}
					break;
			}

			super.x += super.velocityX;
			super.y += super.velocityY;
			this.updateBounds();
			if(super.pool != null)
			{
				// Bullets are stepped after the boss has moved and its boxes are rebuilt.
				super.pool.updateAll();
			}

		}
	}

	/**
	 * Called at each bounce. Once the enemy has gone beyond 640 plus range, or has left its area,
	 * it reverses and remembers the outward distance in outwardDistance. The return leg ends when that
	 * distance is covered again or the area is left. It then stops and picks a new mode.
	 */
	private void updateTurn(int phase)
	{
		this.attackPhase = phase;
		// Only a bounce (phase 0) checks the limits; phase 1 only records the new sub-step.
		switch(phase)
		{
			case 0:
				GameScreen.startShake(1);
				// For example, with range 40 the outward leg turns once travelled exceeds 680. The
				// return leg then starts with travelled at 0.
				if(!this.turning && (super.travelled > 640 + super.range || !Actor.isInside(this.getX(), this.getY(), super.areaX, super.areaY, super.areaWidth, super.areaHeight)))
				{
					this.turning = true;
					this.outwardDistance = super.travelled;
					super.travelled = 0;
					this.setDirection(super.isFacing(1) ? 2 : 1);
					this.setVelocityX(-this.getVelocityX());
					return;
				}

				// This groups as (turning and distance covered) or outside the area. A case
				// outside the area with turning false has already returned above, so only the
				// return leg gets here.
				if(this.turning && super.travelled + super.velocityX >= this.outwardDistance || !Actor.isInside(this.getX(), this.getY(), super.areaX, super.areaY, super.areaWidth, super.areaHeight))
				{
					this.turning = false;
					super.travelled = 0;
					this.outwardDistance = 0;
					this.setDirection(super.isFacing(1) ? 2 : 1);
					this.setVelocityX(0);
					this.setVelocityY(0);
					this.setState(GameCanvas2.random(0, 100) < 40?1:2);
				}
				break;
		}
	}

	/** Each tick of the idle and chase modes: the boss's walk and its choice of attack. */
	public final void move()
	{
		GameScreen.updateEnemy(this);
	}

	/**
	 * A boss roams its area: inside it, it walks on and turns at ledges and walls; once out of it,
	 * it steers back to the area's middle.
	 */
	private boolean isRoaming()
	{
		return Actor.isInside(this.getX(), this.getY(), super.areaX, super.areaY, super.areaWidth, super.areaHeight);
	}

	private int getTargetX()
	{
		// For example, areaX 100 and width 400 give 300.
		return super.areaX + super.areaWidth / 2;
	}

	private int directionTo(int targetX)
	{
		// Returns 1 if the target is to the left, 2 if it is to the right, and 0 if the x values
		// are equal.
		return targetX < this.getX() ? 1 : (targetX > this.getX() ? 2 : 0);
	}

	public final void onAttackEnd()
	{
		// Stepping back from frame 6 to 5 keeps the animation looping on those two frames.
		if(this.getAnimation().getFrame() == 6)
		{
			this.getAnimation().setFrame(5);
		}
	}

	/**
	 * Dash attack. Frames are held for 12 ticks, the dash then runs at 20 per tick. The enemy
	 * reverses after dashLength and stops once it is back where it started.
	 */
	private void dash()
	{
		if(this.frameCount < 12)
		{
			// Windup frame cap is 0 for type 5, 1 for type 4 and 2 for the others. When the cap is
			// passed, the frame is reset to 0 for type 5 and to 1 for the rest.
			if(this.getAnimation().getFrame() > (this.isType(5)?0:(this.isType(4)?1:2)))
			{
				this.getAnimation().setFrame(this.isType(5)?0:1);
			}
			return;
		}

		if(this.frameCount == 12)
		{
			this.setVelocityX(super.isFacing(1)?-20:20);
		}

		if(this.getAnimation().getFrame() == 6)
		{
			this.getAnimation().setFrame(5);
		}

		super.travelled += Math.abs(super.velocityX);
		// For example, with dashLength 240 at speed 20, travelled reaches 260 on the 13th moving
		// tick. That value becomes outwardDistance and the direction flips.
		if(!this.turning && super.travelled > this.dashLength)
		{
			this.turning = true;
			this.outwardDistance = super.travelled;
			super.travelled = 0;
			this.setDirection(super.isFacing(1) ? 2 : 1);
			this.setVelocityX(-this.getVelocityX());
			return;
		}

		// travelled counts absolute steps while velocityX here is signed, so the test depends on
		// which way the return leg is moving.
		if(this.turning && super.travelled + super.velocityX >= this.outwardDistance)
		{
			this.turning = false;
			super.travelled = 0;
			this.outwardDistance = 0;
			this.setDirection(super.isFacing(1) ? 2 : 1);
			this.setVelocityX(0);
			this.setState(GameCanvas2.random(0, 100) < 40?1:2);
		}
	}

	private void chase()
	{
		if(!super.dying)
		{
			// move runs first, so the steering below may replace the velocity it set.
			this.move();
			++this.moveTicks;
			// Outside the area the boss steers back toward its middle and keeps its current speed.
			// With directionTo returning 0, nothing changes.
			if(!this.isRoaming())
			{
				int direction;
				switch(direction = this.directionTo(this.getTargetX()))
				{
					case 1:
						this.setVelocityX(-Math.abs(this.getVelocityX()));
						this.setDirection(direction);
						return;
					case 2:
						this.setVelocityX(Math.abs(this.getVelocityX()));
						this.setDirection(direction);
						break;
				}
			} else
			{
				// Turn around at ledges and walls
				switch(GameScreen.tileAtOffset(this, 0, 0))
				{
					// For tiles 1 and 2 the boss turns only when the tile one stepSize ahead in
					// its facing direction reads -1. For the other listed tiles it turns at once.
					case 1:
					case 2:
						if(GameScreen.tileAtOffset(this, super.direction == 2?super.stepSize:-super.stepSize, 0) == -1)
						{
							this.setDirection(super.direction == 2?1:2);
							this.setVelocityX(-this.getVelocityX());
						}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
						this.setDirection(super.direction == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
						break;
					case 31:
					case 32:
						this.setDirection(super.direction == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
						break;
					case 99:
						this.setDirection(super.direction == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
				}

			}
		}
	}

	/**
	 * Every mode change clears frameCount and the turn and dash bookkeeping, so each mode starts
	 * its windup from tick 0. Every change also ends with StageSetup.applyState.
	 */
	public final void setState(int newMode)
	{
		this.frameCount = 0;
		super.state = newMode;
		this.turning = false;
		super.travelled = 0;
		this.dashLength = 0;
		this.outwardDistance = 0;
		this.attackPhase = 0;
		switch(super.state)
		{
			// Mode 1 stops all motion and clears busy, leaving move to drive the boss.
			case 1:
				this.setVelocityY(0);
				this.setVelocityX(0);
				this.setBusy(false);
				break;
			case 2:
				// Mode 2 turns toward the player only while the boss is inside its area and not
				// dying; outside, chase steers it back instead.
				if(!super.dying && this.isRoaming())
				{
					this.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
				}
				break;
			case 3:
				break;
			case 4:
				// The missile of a dying type 2 is deactivated here, and update removes it on the
				// next tick.
				if(this.type == 2 && this.projectile != null)
				{
					this.projectile.setActive(false);
				}
				this.setVelocityX(0);
				break;
			case 5:
				break;
			case 6:
				// The wait mode zeroes the attack box, and updateBounds applies the empty box
				// right away rather than on the next integration.
				super.hitOffsetX = 0;
				super.hitOffsetY = 0;
				super.hitWidth = 0;
				super.hitHeight = 0;
				this.updateBounds();
				this.waitTimer = 60;
				this.setVelocityY(0);
				this.setVelocityX(0);
				this.setBusy(false);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			default:
				break;
			case 11:
				this.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
				if(this.isType(3))
				{
					this.cooldown = 0;
				}
				this.setBusy(true);
				break;
			case 12:
				this.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
				this.setBusy(true);
				break;
			case 13:
				boolean canAttack = true;
				this.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
				switch(this.type)
				{
					case 1:
					case 5:
						canAttack = false;
						break;
					case 2:
						canAttack = true;
						break;
					case 4:
					case 3:
					case 6:
						canAttack = true;
				}
				// Types 1 and 5 have no mode-13 attack and fall back to mode 1. The nested call
				// also calls loadLevel, so it runs twice on this path.
				if(canAttack == false)
				{
					// The nested call runs the whole mode 1 setup and its own applyState before
					// this call's applyState.
					this.setState(1);
				} else
				{
					if(this.isType(3))
					{
						this.attackPhase = 0;
						this.setBusy(true);
						break;
					}

					if(this.isType(4))
					{
						this.attackPhase = 0;
						this.setBusy(true);
						break;
					}

					if(this.isType(1))
					{
						this.cooldown = 0;
					}

					this.setBusy(true);
				}
				break;
			case 14:
				// If the boss is airborne, dashLength stays 0. The dash then starts only after
				// landing and turns back on its first moving tick, because any travelled value
				// exceeds 0.
				if(!super.airborne)
				{
					if(this.isRoaming())
					{
						this.setDirection(GameScreen.getPlayer().getX() < this.getX()?1:2);
					}

					this.setVelocityX(0);
					this.setBusy(true);
					if(this.isFacing(1))
					{
						// The dash length reaches the view's far edge plus range. For example,
						// with x 500, the view's left edge at 300 and range 40, the limit is
						// 240.
						this.dashLength = Math.abs(super.x - Viewport.getScrollX()) + super.range;
					} else
					{
						// For example, with x 500, the view starting at 300, a view width of 640
						// and range 40, the limit is |940 - 500| + 40 = 480.
						this.dashLength = Math.abs(Viewport.getScrollX() + Viewport.getViewWidth() - super.x) + super.range;
					}
				}
		}

		StageSetup.applyState(this);
	}

	private void shoot(int bulletId)
	{
		// The pool has to exist before the bullet is added at the end.
		super.ensurePool();
		Command bullet;
		(bullet = ActorFactory.create(bulletId, this)).setState(2);
		bullet.setDirection(super.direction);
		bullet.setPosition(super.x, super.y);
		int speed;
		// The bullet's startX value serves as its horizontal speed, with the sign taken from the
		// facing copied from this enemy.
		if(bullet.isFacing(2))
		{
			speed = bullet.startX;
		} else
		{
			speed = -bullet.startX;
		}
		bullet.setVelocityX(speed);

		switch(bulletId)
		{
			case 44:
				// Bullet 44 also takes a vertical speed from its startY value.
				bullet.setVelocityY(bullet.startY);
				break;
			case 51:
			case 52:
			case 53:
				// Aimed shot: arc towards the player
				bullet.setVelocityY(-15);
				int bulletSpeed = bullet.startX;
				int distanceX = Math.abs(bullet.getX() - GameScreen.getPlayer().getX());
				// Downward acceleration grows with the height gap relative to the horizontal gap.
				// For example, speed 12, horizontal gap 300 and height gap 100 give 100 * 12 / 300
				// = 4, lowered to 2; values of 2 or less are used as they are. Math.max keeps a
				// zero horizontal gap from dividing by zero.
				int climb = Math.abs(GameScreen.getPlayer().getY() - super.y) * bulletSpeed / Math.max(distanceX, 1);
				bullet.setAcceleration(0, climb > 2?climb - 2:climb);
				break;
		}

		super.pool.add(bullet);
	}

	public final void updateBounds()
	{
		// Facing direction 1 mirrors both boxes about x. For example, with x 100, bodyOffsetX 20
		// and bodyWidth 60, the body spans 60 to 120 facing left and 80 to 140 otherwise. Any
		// other direction uses the right-facing layout.
		switch(super.direction)
		{
			case 1:
				this.setBodyBox(super.x + super.bodyOffsetX - super.bodyWidth, super.y - super.bodyOffsetY, super.bodyWidth, super.bodyHeight);
				this.setAttackBox(super.x - super.hitOffsetX - super.hitWidth, super.y - super.hitOffsetY, super.hitWidth, super.hitHeight);
				return;
		}

		this.setBodyBox(super.x - super.bodyOffsetX, super.y - super.bodyOffsetY, super.bodyWidth, super.bodyHeight);
		this.setAttackBox(super.x + super.hitOffsetX, super.y - super.hitOffsetY, super.hitWidth, super.hitHeight);
	}

	public final void takeDamage(int amount)
	{
		// Damage arrives as a negative amount and is added to hp. A positive amount heals with no
		// change of mode, and an amount of 0 still counts as a hit.
		super.hp += amount;
		if(amount <= 0)
		{
			if(super.hp <= 0)
			{
				// For example, hp 30 hit by -30 reaches 0 and enters the death mode.
				this.setState(4);
				return;
			}

			// A hit shows the hurt mode unless the boss is already hurt or is in an attack mode
			// (11 to 14), so attacks are not interrupted.
			switch(super.state)
			{
				case 3:
				case 11:
				case 12:
				case 13:
				case 14:
					break;
				default:
					this.setState(3);
			}
		}

	}

	public final void setCooldown(int ticks)
	{
		this.cooldown = ticks;
	}

	public final void loadConfig(int newType)
	{
		this.type = newType;
		// The table is loaded once and kept in a static field shared by later calls.
		if(StageSetup.sharedText == null)
		{
			StageSetup.sharedText = Controller.loadTable(1);
		}

		String[] rows;
		// Looks up the row whose column 0 equals the type. If no row matches, only the type
		// changes.
		if((rows = Controller.query(StageSetup.sharedText, new int[] {0}, new String[] {String.valueOf(this.type)})) != null && rows.length >= 1)
		{
			String row = rows[0];
			this.setMaxHealth(Controller.parseCell(row, 1));
			this.setHealth(this.getMaxHealth());
			this.setAnchorX(Controller.parseCell(row, 3));
			this.setAnchorY(Controller.parseCell(row, 4));
			this.setHitBox(Controller.parseCell(row, 7), Controller.parseCell(row, 8), Controller.parseCell(row, 5), Controller.parseCell(row, 6));
			this.setPower(Controller.parseCell(row, 2));
			this.setScore(Controller.parseCell(row, 13));
			int width = this.boundsWidth = Controller.parseCell(row, 14);
			int height = this.boundsHeight = Controller.parseCell(row, 15);
			int offsetX = Controller.parseCell(row, 16);
			int offsetY = Controller.parseCell(row, 17);
			this.boundsOffsetX = offsetX;
			this.boundsOffsetY = offsetY;
			// The area box is centred on the position and then shifted by the offsets. For example,
			// width 40 with offset 0 at x 100 starts at 80.
			this.setArea(this.getX() - width / 2 + offsetX, this.getY() - height / 2 + offsetY, width, height);
			// Column 9 holds drop ids and column 10 holds their counts, paired by index and
			// bounded by the shorter list. The first pass sizes the array. For example, ids [3, 7]
			// with counts [2, 1] give drops [3, 3, 7].
			int dropCount = 0;

			int index;
			for(index = 0; index < Controller.parseIntArray(Controller.getField(row, 9)).length && index < Controller.parseIntArray(Controller.getField(row, 10)).length; ++index)
			{
				dropCount += Controller.parseIntArray(Controller.getField(row, 10))[index];
			}

			ActionCommand[] drops = new ActionCommand[dropCount];
			int slot = 0;

			for(index = 0; index < Controller.parseIntArray(Controller.getField(row, 9)).length && index < Controller.parseIntArray(Controller.getField(row, 10)).length; ++index)
			{
				for(int copy = 0; copy < Controller.parseIntArray(Controller.getField(row, 10))[index]; ++copy)
				{
					drops[slot] = new ActionCommand(Controller.parseIntArray(Controller.getField(row, 9))[index]);
					++slot;
				}
			}

			this.setItems(drops);
			Controller.parseCell(row, 11);
			Controller.parseCell(row, 12);
		}
	}
}
