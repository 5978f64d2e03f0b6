package unnamed;

public final class Enemy extends Actor
{
	static
	{
		int[] durations = new int[] {200, 100, 300, 100, 100, 500};
	}

	private int type;
	private int cooldown;
	private int waitTimer;
	private int frameCount;
	private Missile projectile;
	private Behavior behavior;
	private int state = 0;
	private int stateTicks;
	private boolean turning;
	private int savedSpeed;
	private int patrolLimit = 0;
	private int attackPhase;

	private int moveStep = 3;

	public final void start()
	{
		setState(1);
		behavior.setVisible(true);
		behavior.begin();
	}

	/**
	 * Stops any running behavior and builds a new one chosen by level. It stays hidden until
	 * start() shows and begins it.
	 */
	public final void reset()
	{
		if(Behavior.current != null)
		{
			Behavior.current.stop();
		}

		if(behavior != null)
		{
			behavior = null;
		}

		behavior = new Behavior();
		int behaviorType = 0;

		switch(Game.level)
		{
			case 2:
				behaviorType = 5;
				break;
			case 5:
				behaviorType = 1;
				break;
			case 8:
				behaviorType = 2;
				break;
			case 10:
				behaviorType = 3;
				break;
			case 11:
				behaviorType = 4;
				break;
		}

		behavior.setType(behaviorType);
		behavior.setPosition(super.posX, super.posY - 86);
		behavior.setVisible(false);

		switch(behaviorType)
		{
			case 2:
				behavior.setPosition(1860, super.posY - 86);
				break;
		}
	}

	public final void render(int cameraX, int cameraY)
	{
		// Flip mode 2 is used for every facing except 2.
		int flip = super.facing == 2 ? 0 : 2;
		if(this.isActive() && this.getSprite() != null)
		{

			// Off screen the sprite still advances, so animation-driven checks such as isFinished
			// keep the same timing whether or not it is drawn.
			if(Actor.isVisible(this, -320, -180, 1280, 720))
			{
				this.getSprite().draw(super.getX() - cameraX, super.getY() - cameraY, -1, 100, flip);
			} else
			{
				this.getSprite().advance();
			}
		}

		if(this.behavior != null)
		{
			this.behavior.render(cameraX, cameraY);
		}

		int index;
		if(super.bullets != null)
		{
			for(index = 0; index < super.bullets.length; index++)
			{
				super.bullets[index].render(cameraX, cameraY);
			}
		}

		if(super.entities != null)
		{
			super.entities.render(cameraX, cameraY);
		}

		if(super.effects != null)
		{
			super.effects.render(cameraX, cameraY);
		}

	}

	/**
	 * Entering a state always restarts stateTicks. States 1 and 3 also open screen 9.
	 */
	private void setState(int newState)
	{
		this.state = newState;
		stateTicks = 0;
		switch(this.state)
		{
			case 0:
			default:
				break;
			case 1:
				Screen.open(9);
				break;
			case 3:
				Screen.open(9);
				break;
			case 5:
				break;
		}
	}

	private boolean isState(int checkedState)
	{
		return this.state == checkedState;
	}

	/**
	 * Runs once per tick. The behavior updates even while this enemy is inactive. Position is
	 * integrated only after all mode logic has set velocities, and the boxes are rebuilt from the
	 * new position.
	 */
	public final void update()
	{
		if(this.behavior != null)
		{
			this.behavior.update();
		}

		if(this.isActive())
		{
			if(this.projectile != null && !this.projectile.isActive())
			{
				Game.remove(this.projectile);
				this.projectile = null;
			}

			++this.frameCount;
			++this.stateTicks;
			switch(this.state)
			{
				case 0:
					switch(this.type)
					{
						case 3:
							// Type 3 triggers from a wider zone than the general check below, and
							// does not wait for skipping to end.
							if(Game.getPlayer().isControllable() && this.isActive() && Collision.intersects(Game.getPlayer().getX(), Game.getPlayer().getY(), super.areaX + Game.getPlayer().bodyWidth - 200, 0, super.areaX + super.areaWidth + 800, Game.sound.getHeight()))
							{
								if(Game.triggerEvent(super.TileMap, 2))
								{
									this.setState(3);
									Game.target = this;
									Game.hasSlingshot = true;
								}
							}
							break;
						default:
							break;
					}

					if(Game.getPlayer().isControllable() && !Screen.skipping && this.isActive() && Collision.intersects(Game.getPlayer().getX(), Game.getPlayer().getY(), super.areaX + Game.getPlayer().bodyWidth, 0, super.areaX + super.areaWidth, Game.sound.getHeight()))
					{
						switch(this.type)
						{
							case 1:
							case 2:
							case 6:
								if(Game.triggerEvent(super.TileMap, 2))
								{
									this.setState(3);
									Game.hasSlingshot = true;
									Game.target = this;
								}
								break;
							case 4:
								if(Game.triggerEvent(super.TileMap, 0))
								{
									this.setState(1);
									Game.hasSlingshot = true;
								}
								break;
							case 5:
								if(Game.triggerEvent(super.TileMap, 2))
								{
									this.setState(3);
									Game.hasSlingshot = true;
									Game.target = this;
								} else if(Game.triggerEvent(super.TileMap, 0))
								{
									this.setState(1);
									Game.hasSlingshot = true;
								}
						}
					}
					break;
				case 1:
					// When the intro behavior finishes, this enemy becomes the game target and
					// moves on to state 2.
					if(this.behavior.isFinished())
					{
						Game.target = this;
						switch(this.type)
						{
							case 4:
								Game.triggerEvent(super.TileMap, 1);
								break;
							case 5:
								Game.triggerEvent(18, 1);
						}

						this.setState(2);
					}
			}

			switch(super.mode)
			{
				case 4:
					this.setVelocityX(0);
					if(this.getSprite().isFinished())
					{
						// First tick after the death animation: scatter the drops
						if(this.frameCount == 1)
						{
							int index;
							if(super.bullets != null)
							{
								for(index = 0; index < super.bullets.length; ++index)
								{
									if(super.bullets[index] != null)
									{
										super.bullets[index].setPosition(super.posX, super.posY);
										// One roll drives both axes. roll % 20 gives X velocities
										// from -15 to 4, and roll % 10 gives upward Y velocities
										// from -15 to -24. For example, roll 537 gives X 2 and Y
										// -22.
										int roll = Display2.randomInt(999);
										super.bullets[index].setVelocityX(-15 + roll % 20);
										super.bullets[index].setVelocityY(-(15 + roll % 10));
										super.bullets[index].setLocked(false);
										super.bullets[index].setEnabled(true);
										super.bullets[index].setMode(1);
									}
								}
							}

							// On level 12, type 5 skips the 90-tick delay and ends as soon as the
							// drops are scattered.
							if(Game.level == 12 && this.isType(5))
							{
								this.setState(5);
								Game.triggerEvent(super.TileMap, 4);
								super.setEnabled(false);
							}
						}

						// About 90 ticks after the animation ends, every listed type is disabled
						// and fires event 4. The state 5 guard keeps this from repeating.
						if(this.frameCount > 90 && !this.isState(5))
						{
							switch(this.type)
							{
								case 1:
								case 2:
									this.setState(5);
									Game.triggerEvent(super.TileMap, 4);
									super.setEnabled(false);
									break;
								case 3:
									this.setState(5);
									super.setEnabled(false);
									Game.triggerEvent(super.TileMap, 4);
									break;
								case 4:
									this.setState(5);
									Game.triggerEvent(super.TileMap, 4);
									super.setEnabled(false);
									break;
								case 5:
									this.setState(5);
									Game.triggerEvent(super.TileMap, 4);
									super.setEnabled(false);
									break;
								case 6:
									this.setState(5);
									Game.triggerEvent(super.TileMap, 4);
									super.setEnabled(false);
							}
						}
						// Leaves the mode switch, so the frame-3 and skipping checks below run
						// only while the animation is still playing.
						break;
					}

					this.frameCount = 0;
					// Event 3 fires once, three frames before the end of the death animation. The
					// state 4 guard prevents a second firing on the same frame.
					if(this.getSprite().getCurrentFrame() == this.getSprite().getFrameCount() - 3 && !this.isState(4))
					{
						switch(this.type)
						{
							case 1:
							case 2:
								this.setState(4);
								Game.triggerEvent(super.TileMap, 3);
								break;
							case 3:
								this.setState(4);
								Game.triggerEvent(super.TileMap, 3);
								break;
							case 4:
								this.setState(4);
								Game.triggerEvent(super.TileMap, 3);
								break;
							case 5:
								this.setState(4);
								Game.triggerEvent(super.TileMap, 3);
								break;
							case 6:
								this.setState(4);
								Game.triggerEvent(super.TileMap, 3);
								break;
						}
					}

					// While skipping, the animation jumps to its last frame so the finished branch
					// above runs on the next tick.
					if(Screen.skipping)
					{
						this.frameCount = 0;
						this.getSprite().setFrame(this.getSprite().getFrameCount() - 1);
					}
			}

			switch(super.mode)
			{
				case 3:
					// After the hurt animation the enemy returns to mode 1 and reports the hit.
					if(this.getSprite().isFinished())
					{
						this.setMode(1);
						Game.onHurt(this);
					}
					break;
				case 6:
					this.setVelocityX(0);
					--this.waitTimer;
					// setMode(6) sets the timer to 60, so the wait ends after 61 ticks.
					if(this.waitTimer < 0)
					{
						// Roughly 40 in 100 picks mode 1 and the rest pick mode 2. The same choice
						// ends every attack and turn below.
						this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
					}
					break;
				default:
					switch(this.type)
					{
						case 1:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									// For the first 12 ticks the wind-up frames are held. The shot
									// then fires once the sprite reaches frame 3.
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 2)
										{
											this.getSprite().setFrame(1);
										}
										break;
									}

									if(this.getSprite().getFrame() == 3)
									{
										this.shoot(41);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.paused)
									{
										this.patrol();
									}
									break;
							}
							break;
						case 2:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 1)
										{
											this.getSprite().setFrame(1);
										}
										break;
									}

									if(this.getSprite().getFrame() == 4)
									{
										this.shoot(42);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 13:
									// Only one missile exists at a time. While one is still alive
									// the attack is skipped, and it is released at the top of
									// update() once inactive.
									if(this.projectile != null)
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
										break;
									}

									this.setVelocityX(0);
									this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									Missile missile;
									(missile = new Missile()).setKind(40);
									missile.setPosition(super.posX, super.posY);
									missile.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
									missile.setSpeed(10);
									// The missile travels 640 plus its own width before its range
									// runs out.
									missile.setRange(640 + missile.width);
									missile.setMode(2);
									this.projectile = missile;
									Game.spawn(missile);
									break;
							}
							break;
						case 3:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 0)
										{
											this.getSprite().setFrame(0);
										}
										break;
									}

									if(this.getSprite().getFrame() == 3)
									{
										this.shoot(43);
									} else if(this.getSprite().getFrame() == 6)
									{
										this.shoot(43);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 13:
									this.setVelocityX(0);
									// The windup for this attack lasts 24 ticks, twice that of the
									// others.
									if(this.frameCount < 24)
									{
										if(this.getSprite().getFrame() >= 1)
										{
											this.getSprite().setFrame(1);
										}
										break;
									}

									if(this.getSprite().getFrame() == 3)
									{
										this.shoot(44);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								default:
									break;
							}
							break;
						case 4:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 0)
										{
											this.getSprite().setFrame(0);
										}
										break;
									}

									if(this.getSprite().getFrame() == 2)
									{
										this.shoot(46);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 0)
										{
											this.getSprite().setFrame(0);
										}
										break;
									}

									if(this.getSprite().getFrame() == 2)
									{
										this.shoot(47);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 13:
									this.setVelocityX(0);
									if(this.frameCount < 12)
									{
										if(this.getSprite().getFrame() > 0)
										{
											this.getSprite().setFrame(0);
										}
										break;
									}

									if(this.getSprite().getFrame() == 2)
									{
										this.shoot(48);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.paused)
									{
										this.patrol();
									}
									break;
							}
							break;
						case 5:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									// This attack lunges at 8 per tick once the sprite leaves
									// frame 0.
									if(this.getSprite().getFrame() > 0)
									{
										this.setVelocityX(super.isFacing(1)?-8:8);
									}
									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 14:
									if(!super.paused)
									{
										this.patrol();
									}
									break;
							}
							break;
						case 6:
							switch(super.mode)
							{
								case 1:
									super.updateMovement();
									break;
								case 2:
									this.chase();
									break;
								case 11:
									this.setVelocityX(0);
									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 12:
									this.setVelocityX(0);
									if(this.getSprite().getFrame() == 3)
									{
										this.shoot(51);
									} else if(this.getSprite().getFrame() == 8)
									{
										this.shoot(52);
									} else if(this.getSprite().getFrame() == 14)
									{
										this.shoot(53);
									}

									if(this.getSprite().isFinished())
									{
										this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
									}
									break;
								case 13:
									if(this.frameCount < 12)
									{
										this.setVelocityX(0);
										if(this.getSprite().getFrame() >= 1)
										{
											this.getSprite().setFrame(1);
										}
										break;
									}

									// Jump attack: launch at -24 on tick 12. Phase 0 then scales
									// the upward speed to 80% each tick. With integer division the
									// sequence is -24, -19, -15, -12, -9, -7, -5, -4, -3, -2, -1,
									// 0, and at 0 the attack switches to falling.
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
												this.getSprite().setFrame(2);
												this.setVelocityY(this.getVelocityY() * 80 / 100);
												if(this.getVelocityY() == 0)
												{
													this.updateTurn(1);
												}
												break;
											case 1:
												this.getSprite().setFrame(5);
												int fallDistance = super.velocityY;
												int lastTile = -99;

												// Land on the first solid tile below
												for(int dy = 0; dy <= fallDistance; ++dy)
												{
													if(lastTile != Game.tileAt(this, 0, dy))
													{
														switch(lastTile = Game.tileAt(this, 0, dy))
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
																super.setPosY(super.posY + dy);
																this.setVelocityY(-this.getVelocityY());
																this.updateTurn(0);
																// The labelled break leaves the phase switch so the
																// travelled distance below is still counted.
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

										super.travelled += Math.abs(super.velocityX);
									}
									break;
							}
							break;
					}
					break;
			}

			super.posX += super.velocityX;
			super.posY += super.velocityY;
			this.updateBounds();
			if(super.entities != null)
			{
				super.entities.update();
			}

		}
	}

	/**
	 * Called at each bounce. Once the enemy has gone beyond 640 plus range, or has left its area,
	 * it reverses and remembers the outward distance in savedSpeed. The return leg ends when that
	 * distance is covered again or the area is left. It then stops and picks a new mode.
	 */
	private void updateTurn(int phase)
	{
		this.attackPhase = phase;
		switch(phase)
		{
			case 0:
				Game.signal(1);
				if(!this.turning && (super.travelled > 640 + super.range || !Actor.isInside(this.getX(), this.getY(), super.areaX, super.areaY, super.areaWidth, super.areaHeight)))
				{
					this.turning = true;
					this.savedSpeed = super.travelled;
					super.travelled = 0;
					this.setFacing(super.isFacing(1) ? 2 : 1);
					this.setVelocityX(-this.getVelocityX());
					return;
				}

				if(this.turning && super.travelled + super.velocityX >= this.savedSpeed || !Actor.isInside(this.getX(), this.getY(), super.areaX, super.areaY, super.areaWidth, super.areaHeight))
				{
					this.turning = false;
					super.travelled = 0;
					this.savedSpeed = 0;
					this.setFacing(super.isFacing(1) ? 2 : 1);
					this.setVelocityX(0);
					this.setVelocityY(0);
					this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
				}
				break;
		}
	}

	public final void onAttackEnd()
	{
		if(this.getSprite().getFrame() == 6)
		{
			this.getSprite().setFrame(5);
		}
	}

	/**
	 * Dash attack. Frames are held for 12 ticks, the dash then runs at 20 per tick. The enemy
	 * reverses after patrolLimit and stops once it is back where it started.
	 */
	private void patrol()
	{
		if(this.frameCount < 12)
		{
			// The highest wind-up frame allowed depends on type: 0 for type 5, 1 for type 4 and 2
			// for the rest.
			if(this.getSprite().getCurrentFrame() > (this.isType(5)?0:(this.isType(4)?1:2)))
			{
				this.getSprite().setFrame(1);
			}
			return;
		}

		if(this.frameCount == 12)
		{
			this.setVelocityX(super.isFacing(1)?-20:20);
		}

		// Looping frame 6 back to 5 keeps the dash pose for as long as the dash lasts.
		if(this.getSprite().getFrame() == 6)
		{
			this.getSprite().setFrame(5);
		}

		super.travelled += Math.abs(super.velocityX);
		if(!this.turning && super.travelled > this.patrolLimit)
		{
			this.turning = true;
			this.savedSpeed = super.travelled;
			super.travelled = 0;
			this.setFacing(super.isFacing(1) ? 2 : 1);
			this.setVelocityX(-this.getVelocityX());
			return;
		}

		if(this.turning && super.travelled + super.velocityX >= this.savedSpeed)
		{
			this.turning = false;
			super.travelled = 0;
			this.savedSpeed = 0;
			this.setFacing(super.isFacing(1) ? 2 : 1);
			this.setVelocityX(0);
			this.setMode(Display2.randomBetween(0, 100) < 40?1:2);
		}
	}

	private void chase()
	{
		if(!super.dead)
		{
			super.updateMovement();
			++super.moveTicks;
			// Non-roaming enemies steer towards the target and mirror their speed to match.
			if(!this.isRoaming())
			{
				int direction;
				switch(direction = this.directionTo(this.getTargetX()))
				{
					case 1:
						this.setVelocityX(-Math.abs(this.getVelocityX()));
						this.setFacing(direction);
						return;
					case 2:
						this.setVelocityX(Math.abs(this.getVelocityX()));
						this.setFacing(direction);
						break;
				}
			} else
			{
				// Turn around at ledges and walls
				switch(Game.tileAt(this, 0, 0))
				{
					case 1:
					case 2:
						// Standing on tile 1 or 2 with air lookAhead pixels ahead is a ledge, so
						// the enemy turns. The other listed tiles always turn it.
						if(Game.tileAt(this, super.facing == 2?super.lookAhead:-super.lookAhead, 0) == -1)
						{
							this.setFacing(super.facing == 2?1:2);
							this.setVelocityX(-this.getVelocityX());
						}
						break;
					case 4:
					case 6:
					case 8:
					case 9:
					case 10:
					case 11:
						this.setFacing(super.facing == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
						break;
					case 31:
					case 32:
						this.setFacing(super.facing == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
						break;
					case 99:
						this.setFacing(super.facing == 2?1:2);
						this.setVelocityX(-this.getVelocityX());
				}

			}
		}
	}

	/**
	 * Every mode change clears frameCount and the turn and patrol bookkeeping, so each mode starts
	 * its windup from tick 0. Every change also ends with EnemyRegistry.refresh.
	 */
	public final void setMode(int newMode)
	{
		this.frameCount = 0;
		super.mode = newMode;
		this.turning = false;
		super.travelled = 0;
		this.patrolLimit = 0;
		this.savedSpeed = 0;
		this.attackPhase = 0;
		switch(super.mode)
		{
			case 1:
				this.setVelocityY(0);
				this.setVelocityX(0);
				this.setBusy(false);
				break;
			case 2:
				if(!super.dead && this.isRoaming())
				{
					this.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
				}
				break;
			case 3:
				break;
			case 4:
				if(this.type == 2 && this.projectile != null)
				{
					this.projectile.setEnabled(false);
				}
				this.setVelocityX(0);
				break;
			case 5:
				break;
			case 6:
				super.forceX = 0;
				super.forceY = 0;
				super.accelX = 0;
				super.accelY = 0;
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
				this.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
				if(this.isType(3))
				{
					this.cooldown = 0;
				}
				this.setBusy(true);
				break;
			case 12:
				this.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
				this.setBusy(true);
				break;
			case 13:
				boolean canAttack = true;
				this.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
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
				// also calls refresh, so refresh runs twice on this path.
				if(canAttack == false)
				{
					this.setMode(1);
				} else
				{
					if(this.isType(3))
					{
						this.setComboStep(0);
						this.setBusy(true);
						break;
					}

					if(this.isType(4))
					{
						this.setComboStep(0);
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
				if(!super.paused)
				{
					if(this.isRoaming())
					{
						this.setFacing(Game.getPlayer().getX() < this.getX()?1:2);
					}

					this.setVelocityX(0);
					this.setBusy(true);
					if(this.isFacing(1))
					{
						// The dash length reaches the player's far edge plus range. For example,
						// with posX 500, the player's left edge at 300 and range 40, the limit is
						// 240.
						this.patrolLimit = Math.abs(super.posX - Player.getLeft()) + super.range;
					} else
					{
						this.patrolLimit = Math.abs(Player.getLeft() + Player.getWidth() - super.posX) + super.range;
					}
				}
		}

		EnemyRegistry.refresh(this);
	}

	private void shoot(int bulletId)
	{
		super.fire();
		Bullet bullet;
		(bullet = BulletFactory.create(bulletId, this)).setMode(2);
		bullet.setFacing(super.facing);
		bullet.setPosition(super.posX, super.posY);
		int speed;
		// Horizontal speed takes its sign from facing: positive for facing 2 and negative
		// otherwise.
		if(bullet.isFacing(2))
		{
			speed = bullet.speed;
		} else
		{
			speed = -bullet.speed;
		}
		bullet.setVelocityX(speed);

		switch(bulletId)
		{
			case 44:
				bullet.setVelocityY(bullet.lift);
				break;
			case 51:
			case 52:
			case 53:
				// Aimed shot: arc towards the player
				bullet.setVelocityY(-15);
				int bulletSpeed = bullet.speed;
				Trig.angle(Math.abs(super.posY - Game.getPlayer().getY()), Math.abs(super.posX - Game.getPlayer().getX()));
				int distanceX = Math.abs(bullet.getX() - Game.getPlayer().getX());
				int distanceY;
				// The downward pull grows with the height gap relative to horizontal distance. For
				// example, a gap of 60, speed 8 and distance 120 give 4, reduced to 2. Values of 2
				// or less are used as they are.
				int climb = (distanceY = Math.abs(bullet.getY() - super.posY)) * bulletSpeed / distanceX;
				bullet.setAcceleration(0, climb > 2?climb - 2:climb);
				break;
		}

		super.entities.add(bullet);
	}

	/**
	 * Facing 1 mirrors both boxes to the left of posX. Every other facing places them to the
	 * right.
	 */
	public final void updateBounds()
	{
		switch(super.facing)
		{
			case 1:
				this.setBodyBox(super.posX + super.bodyOffsetX - super.bodyWidth, super.posY - super.bodyOffsetY, super.bodyWidth, super.bodyHeight);
				this.setAttackBox(super.posX - super.attackOffsetX - super.attackWidth, super.posY - super.attackOffsetY, super.attackWidth, super.attackHeight);
				return;
		}

		this.setBodyBox(super.posX - super.bodyOffsetX, super.posY - super.bodyOffsetY, super.bodyWidth, super.bodyHeight);
		this.setAttackBox(super.posX + super.attackOffsetX, super.posY - super.attackOffsetY, super.attackWidth, super.attackHeight);
	}

	public final void takeDamage(int amount)
	{
		// Health is changed by adding the amount, so damage arrives as a negative (or zero) value.
		// A positive amount heals and never triggers the hurt or death modes.
		super.health += amount;
		if(amount <= 0)
		{
			// Zero or less switches to mode 4, whose tick logic scatters the drops and later
			// disables the enemy.
			if(super.health <= 0)
			{
				this.setMode(4);
				return;
			}

			// Modes 3 and 11–14 are not interrupted by a hit, so an attack or dash in progress
			// finishes. Any other mode switches to the hurt mode 3.
			switch(super.mode)
			{
				case 3:
				case 11:
				case 12:
				case 13:
				case 14:
					break;
				default:
					this.setMode(3);
			}
		}

	}

    public final boolean isType(int checkedType)
    {
        return this.type == checkedType;
    }

    public final void onEvent(Event event, int value)
	{
	}

	public final int getType()
	{
		return this.type;
	}

	public final void loadType(int newType)
	{
		this.type = newType;
		// The enemy table is loaded once and shared by every enemy.
		if(EnemyRegistry.table == null)
		{
			EnemyRegistry.table = Controller.source.load(1);
		}

		GameData table = EnemyRegistry.table;
		int[] columns = new int[] {0};
		String[] keys = new String[] {String.valueOf(this.type)};
		String[] rows;
		// When no row matches the type, only the type is stored and every stat keeps its current
		// value.
		if((rows = Controller.query(table, columns, keys)) != null && rows.length >= 1)
		{
			String row = rows[0];
			this.setMaxHealth(Controller.getInt(row, 1));
			this.setHealth(this.getMaxHealth());
			this.setImage(Controller.getValue(row, 3));
			this.setAnimation(Controller.getValue(row, 4));
			this.setAttributes(Controller.getInt(row, 7), Controller.getInt(row, 8), Controller.getInt(row, 5), Controller.getInt(row, 6));
			this.setDefense(Controller.getInt(row, 2));
			this.setDamage(Controller.getInt(row, 13));
			int hitWidth = Controller.getInt(row, 14);
			int hitHeight = Controller.getInt(row, 15);
			int offsetX = Controller.getInt(row, 16);
			int offsetY = Controller.getInt(row, 17);
			this.hitOffsetX = offsetX;
			this.hitOffsetY = offsetY;
			// The hit box is centred on the position and then shifted by the offsets. For example,
			// width 40 with offset 0 at x 100 starts at 80.
			this.setHitBox(this.getX() - hitWidth / 2 + offsetX, this.getY() - hitHeight / 2 + offsetY, hitWidth, hitHeight);
			int dropCount = 0;

			int index;
			// Column 9 lists item ids and column 10 lists how many of each. Pairs beyond the
			// shorter list are ignored. For example, ids 7, 9 with counts 2, 1 give three drops:
			// 7, 7, 9.
			for(index = 0; index < Controller.parseInts(Controller.getField(row, 9)).length && index < Controller.parseInts(Controller.getField(row, 10)).length; ++index)
			{
				dropCount += Controller.parseInts(Controller.getField(row, 10))[index];
			}

			Item[] drops = new Item[dropCount];
			int slot = 0;

			for(index = 0; index < Controller.parseInts(Controller.getField(row, 9)).length && index < Controller.parseInts(Controller.getField(row, 10)).length; ++index)
			{
				for(int copy = 0; copy < Controller.parseInts(Controller.getField(row, 10))[index]; ++copy)
				{
					drops[slot] = new Item(Controller.parseInts(Controller.getField(row, 9))[index]);
					++slot;
				}
			}

			this.setDrops(drops);
			Controller.getInt(row, 11);
			Controller.getInt(row, 12);
		}
	}
}
