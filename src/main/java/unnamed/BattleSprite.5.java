/*
 * Drives one battle enemy on top of Actor: two phase counters step attack and dive patterns, steer
 * methods pick an action from the sprite's x against the target x, and spawn methods launch
 * projectiles. The phase methods move on once hitCount reaches a threshold, zero it, and then call
 * setState, scheduleAttack or themselves again. Every spawn method takes free or dead slots from
 * the shared BattleScreen.frontSprites array and centres shots on hitbox 1. Each spawn method
 * returns at once while canAct is false and sets it false after firing, so only one volley goes
 * out until canAct is set true again. The static showHitbox and activeCount are shared by every
 * instance and are written by one branch of spawnAttackSprite.
 */
package unnamed;

public final class BattleSprite extends Actor {
	public int counter = 0;
	public long timer = 0L;
	private boolean waiting = false;
	private boolean finished = false;
	public long lastTime = 0L;
	public int hitCount = 0;
	public boolean canAct = true;
	private boolean awaitingKey = false;
	/**
	 * Static, so every BattleSprite reads and writes the same flag.
	 */
	public static boolean showHitbox=false;
	/**
	 * Static and shared; spawnAttackSprite stores a spawn x here, not a count.
	 */
	public static int activeCount=0;
	private long spawnTime = 0L;
	private boolean extended = false;
	private int burstCount = 0;
	/**
	 * Read by updateAttackSequence; the odd phases 2, 4, 7, 9 and 11 have no case there, so that
	 * method leaves them unchanged.
	 */
	private int attackPhase = 0;
	private boolean fastMode = false;

	// steps the attack pattern; phases not handled here are advanced elsewhere
	private void updateAttackSequence(long time) {
		switch (attackPhase) {
			// Phase 0 only sets state 1 and never advances itself.
			case 0: setState((byte) 1, time); break;
			case 1:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 2;
					setState((byte) 1, time);
				} break;
			case 3:
				setState((byte) 2, time);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 4;
					scheduleAttack();
					setState((byte) 1, time);
				} break;
			case 5:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 6;
					// hitCount was zeroed just before, so this call into case 6 only sets state 3
					// and then waits for 3 more hits, or 5 while hovering.
					updateAttackSequence(time);
				} break;
			case 6:
				setState((byte) 3, time);
				
				// Hovering needs 5 hits before phase 7 instead of 3.
				if (isHovering) {
					if (hitCount >= 5) {
						hitCount = 0;
						attackPhase = 7;
						setState((byte) 1, time);
					}
				} else {
					if (hitCount >= 3) {
						hitCount = 0;
						attackPhase = 7;
						setState((byte) 1, time);
					}
				} break;
			case 8:
				setState((byte) 2, time);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 9;
					scheduleAttack();
					setState((byte) 1, time);
				} break;
			case 10:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					
					// While hovering the pattern wraps straight to phase 0, skipping phases 11 and
					// 12.
					if (isHovering) {
						attackPhase = 0;
						updateAttackSequence(time);
					} else {
						attackPhase = 11;
						setState((byte) 1, time);
					}
				} break;
			case 12:
				setState((byte) 2, time);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 0;
					// Wraps the cycle: the call runs case 0 and sets state 1.
					updateAttackSequence(time);
				} break;
		}
	}
	
	
	/**
	 * Chooses the longer hit threshold in phase 6 and the wrap from phase 10 back to 0.
	 */
	private boolean isHovering = false;
	
	/**
	 * Read by updateDiveSequence; indices 2, 5 and 8 have no case there and stay put.
	 */
	private int actionIndex=0;
	// steps the dive pattern; indices not handled here are advanced elsewhere
	private void updateDiveSequence(long time) {
		switch (actionIndex) {
			case 0:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 1;
					// The call runs case 1 with hitCount at zero, so it sets state 3 again and
					// waits for one more hit before index 2.
					updateDiveSequence(time);
				} break;
			case 1:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 2;
					setState((byte) 1, time);
				} break;
			case 3:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 4;
					updateDiveSequence(time);
				} break;
			case 4:
				setState((byte) 3, time);
				// fastMode doubles the hits needed here, 2 instead of 1.
				if (fastMode) {
					if (hitCount >= 2) {
						hitCount = 0;
						actionIndex = 5;
						scheduleAttack();
						setState((byte) 1, time);
					}
				} else {
					if (hitCount >= 1) {
						hitCount = 0;
						actionIndex = 5;
						scheduleAttack();
						setState((byte) 1, time);
					}
				} break;
			case 6:
				setState((byte) 2, time);
				if (fastMode) {
					if (hitCount >= 2) {
						hitCount = 0;
						actionIndex = 7;
						updateDiveSequence(time);
					}
				} else {
					if (hitCount >= 1) {
						hitCount = 0;
						// Without fastMode the dive loops back to index 0; with it, it goes on to
						// 7 and 8.
						actionIndex = 0;
						updateDiveSequence(time);
					}
				} break;
			case 7:
				setState((byte) 3, time);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 8;
					scheduleAttack();
					setState((byte) 1, time);
				} break;
		}
	}
	
	
	// the steer methods switch action depending on which side of the target x the sprite is
	private void steerDown(long time) {
		// When getX() equals getTargetX() neither branch runs and the action is kept. The action
		// != guard means begin is not called again while the action already matches.
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}
	
	private void steerDownRight(long time) {
		if (getX() < getTargetX() && action != 0) {
			begin(1, true, time);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		}
	}
	
	private void steerDownLeft(long time) {
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}
	
	private void steerStraight(long time) {
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerUp(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerUpRight(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerUpLeft(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerMidpointLeft(long time) {
		if (getX() < getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		}
	}

	private void steerMidpointRight(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerToside(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}

	private void steerFromLeft(long time) {
		if (getX() < getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		}
	}
	
	private void steerFromRight(long time) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, time);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, time);
			return;
		}
	}
	
	private void spawnAttackSprite(long time) {
		// Hitbox 1 gives the spawn point; with no box at this time nothing fires and canAct stays
		// unchanged.
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		// take the first free slot, creating it when empty
		Actor[] frontSprites = BattleScreen.frontSprites;
		Actor spr = null;
		for (int i = 0; i < frontSprites.length; i++) {
			// Live slots are skipped; the first null or dead slot is taken, and a null slot is
			// filled with a new Hero2 built on world. If every slot is live, spr stays null.
			if (frontSprites[i] != null && frontSprites[i].alive) continue;
			if (frontSprites[i] == null) {
				frontSprites[i] = new Hero2(world);
			}
			spr = frontSprites[i];
			break;
		}
		if (spr != null) { 
			// The sprite's own kind picks the projectile's animation, speed and kind. Several
			// kinds map to one projectile kind, e.g. 10 to 13 all fire kind 10 at velX -5.
			switch (kind) {
			case 1:
			case 3:
			case 4:
				spr.renderer = renderer;
				spr.begin(5, true, time);
				spr.start(time, 1);
				spr.kind = 1;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				spr.renderer = renderer;
				spr.begin(5, true, time);
				spr.start(time, 1);
				spr.kind = 10;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 14:
			case 15:
			case 26:
				spr.renderer = renderer;
				spr.begin(3, true, time);
				spr.start(time, 1);
				spr.kind = 14;
				spr.setVelX(-12);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				spr.renderer = renderer;
				spr.begin(6, true, time);
				spr.start(time, 1);
				spr.kind = 16;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 25:
				// Kind 25 fires only during action 5 or 6; in any other action canAct stays true.
				if (action == 5) {
					spr.renderer = renderer;
					spr.begin(8, true, time);
					spr.start(time, 1);
					spr.kind = 25;
					spr.setVelX(-10);
					spr.setVelY(0);
					((Hero2)spr).combo = getAnimFrameD();
					
					canAct = false;
				} else {
					if (action == 6) {
						spr.renderer = renderer;
						spr.begin(7, true, time);
						spr.start(time, 1);
						spr.kind = 25;
						spr.setVelX(-5);
						spr.setVelY(0);
						((Hero2)spr).combo = getAnimFrameE();
						
						// This branch alone also sets awaitingKey, clears the shared showHitbox,
						// records spawnTime and stores the spawn x in activeCount.
						awaitingKey = true;
						showHitbox = false;
						spawnTime = time;
						// hb.width >> 1 is half the box width, so width 20 and hb.x 4 give getX()
						// + 14, the box's horizontal centre.
						activeCount = getX() + hb.x + (hb.width >> 1);
						canAct = false;
					}
				}
				break;
			case 30:
			case 31:
			case 32:
			case 33:
				spr.renderer = renderer;
				spr.begin(6, true, time);
				spr.start(time, 1);
				spr.kind = 30;
				spr.setVelX(-8);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 34:
			case 35:
			case 36:
			case 37:
				spr.renderer = renderer;
				spr.begin(7, true, time);
				spr.start(time, 1);
				spr.kind = 34;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 42:
				spr.renderer = renderer;
				spr.begin(8, true, time);
				spr.start(time, 1);
				spr.kind = 42;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				break;
			case 43:
				spr.renderer = renderer;
				spr.begin(10, true, time);
				spr.start(time, 1);
				spr.kind = 43;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).combo = getAnimFrameD();
				
				canAct = false;
				// Only kind 43 counts bursts.
				burstCount++;
				break;
			}
			
			// Positioning runs for any slot found, after the kind switch. Y adds half the box
			// height, while the multi-shot methods subtract it.
			spr.setX(getX() + hb.x + (hb.width >> 1));
			spr.setY(getY() + hb.y + (hb.height >> 1));
		}
	}
	
	private void spawnFanShot(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		// Each of the 5 shots runs its own slot search; once no slot is free the loop stops and
		// fewer shots go out.
		for (int j=0; j<5; j++) {
			Actor spr = null;
			for (int i = 0; i < frontSprites.length; i++) {
				if (frontSprites[i] != null && frontSprites[i].alive) continue;
				if (frontSprites[i] == null) {
					frontSprites[i] = new Hero2(world);
				}
				spr = frontSprites[i];
				break;
			}
			if (spr == null) break;

			spr.renderer = renderer;
			spr.begin(8, true, time);
			spr.start(time, 1);
			spr.kind = 25;
			spr.setX(getX() + hb.x + (hb.width >> 1));
			spr.setY(getY() + hb.y - (hb.height >> 1));
			((Hero2)spr).combo = getAnimFrameD();
			
			// Shot 0 goes straight up; shots 1 to 4 go up-left, up-right, down-left and down-right
			// at 4 across and 2 vertically.
			switch (j) {
				case 0: spr.setVelX(0); spr.setVelY(-4); break;
				case 1: spr.setVelX(-4); spr.setVelY(-2); break;
				case 2: spr.setVelX(4); spr.setVelY(-2); break;
				case 3: spr.setVelX(-4); spr.setVelY(2); break;
				case 4: spr.setVelX(4); spr.setVelY(2); break;
			}
		}
		
		// Cleared even when no slot was free and no shot went out.
		canAct = false;
	}

	private void spawnAimedShots(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		for (int j=0; j<3; j++) {
			Actor spr = null;
			for (int i = 0; i < frontSprites.length; i++) {
				if (frontSprites[i] != null && frontSprites[i].alive) continue;
				if (frontSprites[i] == null) {
					frontSprites[i] = new Hero2(world);
				}
				spr = frontSprites[i];
				break;
			}
			if (spr == null) break;

			spr.renderer = renderer;
			spr.begin(6, true, time);
			spr.start(time, 1);
			spr.kind = 38;
			((Hero2)spr).combo = getAnimFrameD();
			
			int sx;
			int sy;
			sx = getX() + hb.x + (hb.width >> 1);
			sy = getY() + hb.y - (hb.height >> 1);
			spr.setX(sx);
			spr.setY(sy);
			
			// aim at the player, each further shot a little faster
			int dvelocity;
			// Speed grows by 1 for every 20 pixels of distance, plus 1. The player 60 to the right
			// gives 60 / 20 + 1 = 4, and shot j = 2 gets velX 6.
			dvelocity = (Math.abs(BattleScreen.getActivePlayer().getX() - sx) / 20) + 1;
			if (BattleScreen.getActivePlayer().getX() > sx) {
				spr.setVelX(dvelocity+j);
			} else {
				if (BattleScreen.getActivePlayer().getX() < sx) {
					spr.setVelX(-dvelocity-j);
				} else {
					// When the player is level with the spawn x the shot moves right at the base
					// speed, without the +j.
					spr.setVelX(dvelocity);
				}
			}
			
			// The same rule on y; a player level with sy gets a positive velY of the base speed.
			dvelocity = (Math.abs(BattleScreen.getActivePlayer().getY() - sy) / 20) + 1;
			if (BattleScreen.getActivePlayer().getY() > sy) {
				spr.setVelY(dvelocity+j);
			} else {
				if (BattleScreen.getActivePlayer().getY() < sy) {
					spr.setVelY(-dvelocity-j);
				} else {
					spr.setVelY(dvelocity);
				}
			}
		}
		
		canAct = false;
	}

	private void spawnSpreadShots(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
		
		if (canAct == false) return;
		
		// Five fan directions, plus a sixth straight down at velY 4 when extended.
		int amount = 5;
		if (extended) {
			amount = 6;
		}
		Actor[] frontSprites = BattleScreen.frontSprites;
		for (int j=0; j<amount; j++) {
			Actor spr = null;
			for (int i = 0; i < frontSprites.length; i++) {
				if (frontSprites[i] != null && frontSprites[i].alive) continue;
				if (frontSprites[i] == null) {
					frontSprites[i] = new Hero2(world);
				}
				spr = frontSprites[i];
				break;
			}
			if (spr == null) break;

			spr.renderer = renderer;
			spr.begin(9, true, time);
			spr.start(time, 1);
			// Spread shots use kind 43, the kind whose launch in spawnAttackSprite increments
			// burstCount.
			spr.kind = 43;
			spr.setX(getX() + hb.x + (hb.width >> 1));
			spr.setY(getY() + hb.y - (hb.height >> 1));
			((Hero2)spr).combo = getAnimFrameD();
			
			switch (j) {
				case 0: spr.setVelX(0); spr.setVelY(-4); break;
				case 1: spr.setVelX(-4); spr.setVelY(-2); break;
				case 2: spr.setVelX(4); spr.setVelY(-2); break;
				case 3: spr.setVelX(-4); spr.setVelY(2); break;
				case 4: spr.setVelX(4); spr.setVelY(2); break;
				case 5: spr.setVelX(0); spr.setVelY(4); break;
			}
		}
		
		canAct = false;
	}

	private void spawnAimedShot(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		Actor spr = null;
		for (int i = 0; i < frontSprites.length; i++) {
			if (frontSprites[i] != null && frontSprites[i].alive) continue;
			if (frontSprites[i] == null) {
				frontSprites[i] = new Hero2(world);
			}
			spr = frontSprites[i];
			break;
		}
		if (spr != null) {
			spr.renderer = renderer;
			spr.begin(10, true, time);
			spr.start(time, 1);
			spr.kind = 43;
			((Hero2)spr).combo = getAnimFrameD();
			
			int sx;
			int sy;
			sx = getX() + hb.x + (hb.width >> 1);
			sy = getY() + hb.y - (hb.height >> 1);
			spr.setX(sx);
			spr.setY(sy);
			
			// aim at the player
			int dvelocity;
			dvelocity = (Math.abs(BattleScreen.getActivePlayer().getX() - sx) / 20) + 1;
			// Unlike spawnAimedShots, a level player gets positive velX here through the == test;
			// there is no per-shot increase.
			if (BattleScreen.getActivePlayer().getX() > sx || BattleScreen.getActivePlayer().getX() == sx) {
				spr.setVelX(dvelocity);
			} else {
				if (BattleScreen.getActivePlayer().getX() < sx) {
					spr.setVelX(-dvelocity);
				}
			}
			
			dvelocity = (Math.abs(BattleScreen.getActivePlayer().getY() - sy) / 20) + 1;
			if (BattleScreen.getActivePlayer().getY() > sy) {
				spr.setVelY(dvelocity);
			} else {
				if (BattleScreen.getActivePlayer().getY() < sy) {
					spr.setVelY(-dvelocity);
				} else {
					spr.setVelY(dvelocity);
				}
			}
		}
		
		// Cleared even when no slot was found.
		canAct = false;
	}

	private void spawnStackedShots(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		for (int j=0; j<3; j++) {
			Actor spr = null;
			for (int i = 0; i < frontSprites.length; i++) {
				if (frontSprites[i] != null && frontSprites[i].alive) continue;
				if (frontSprites[i] == null) {
					frontSprites[i] = new Hero2(world);
				}
				spr = frontSprites[i];
				break;
			}
			if (spr == null) break;

			spr.renderer = renderer;
			spr.begin(8, true, time);
			spr.start(time, 1);
			spr.kind = 25;
			spr.setVelX(-10);
			spr.setVelY(0);
			spr.setX(getX() + hb.x + (hb.width >> 1));
			// Each shot sits one box height plus 10 below the last: height 16 gives offsets 0, 26
			// and 52.
			spr.setY(getY() + hb.y - (hb.height >> 1) + (j * (hb.height + 10)));
			((Hero2)spr).combo = getAnimFrameD();
		}
		
		canAct = false;
	}

	private void spawnFixedShot(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		// A one-pass loop, so the break on no free slot just skips the shot.
		for (int j=0; j<1; j++) {
			Actor spr = null;
			for (int i = 0; i < frontSprites.length; i++) {
				if (frontSprites[i] != null && frontSprites[i].alive) continue;
				if (frontSprites[i] == null) {
					frontSprites[i] = new Hero2(world);
				}
				spr = frontSprites[i];
				break;
			}
			if (spr == null) break;

			spr.renderer = renderer;
			spr.begin(9, true, time);
			spr.start(time, 1);
			spr.kind = 44;
			((Hero2)spr).combo = getAnimFrameD();
			
			// drop from a random spot near the top
			spr.setX(RandomUtil.random(10, 156));
			// y is 55 plus RandomUtil.random(0, 10), and the shot falls at velY 5.
			spr.setY(55 + RandomUtil.random(0, 10));
			spr.setVelX(0);
			spr.setVelY(5);
		}
		
		canAct = false;
	}

	private void spawnClampedShot(long time) {
		HitBox hb = getBox(time, 1);
		if (hb == null) return; // must have hitbox
				
		if (canAct == false) return;
		
		Actor[] frontSprites = BattleScreen.frontSprites;
		Actor spr = null;
		for (int i = 0; i < frontSprites.length; i++) {
			if (frontSprites[i] != null && frontSprites[i].alive) continue;
			if (frontSprites[i] == null) {
				frontSprites[i] = new Hero2(world);
			}
			spr = frontSprites[i];
			break;
		}
		if (spr != null) {
			spr.renderer = renderer;
			// Unlike the other spawns, begin is called with false here.
			spr.begin(10, false, time);
			spr.start(time, 1);
			spr.kind = 42;
			((Hero2)spr).combo = getAnimFrameF();
			
			spr.setVelX(0);
			spr.setVelY(0);
			// The shot has zero velocity, so it stays where it is placed.
			spr.setY(BattleScreen.getActivePlayer().getY()); // position at player's y
			// x follows the player but never past 88
			if (BattleScreen.getActivePlayer().getX() <= 88) {
				spr.setX(BattleScreen.getActivePlayer().getX());
			} else {
				// A player at x 120 puts the shot at 88; a player at 60 puts it at 60.
				spr.setX(88);
			}
		}
		
		canAct = false;
	}
}
