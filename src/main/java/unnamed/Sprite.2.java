/*
 * Per-frame behaviour handlers for one actor, each driven by the current time now and reading the
 * player through GameState.getActivePlayer(). Most attack handlers share one cycle: run the
 * current action and its spawn call, and when isActive(now) holds, set eventFired and alertTime.
 * After that, drift with applyDrift until holdDelay has passed, then clear eventFired and call
 * dispatchState. The tap and swipe handlers instead end by setting cooldownFlag (0 after a
 * successful tryAttack, 1 after a one-second timeout) and then calling dispatchState. The stage
 * handlers step through numbered stages held in phase or chargeLevel. The fields hitCount, canAct
 * and chargeLevel are shared by many handlers, so counts made in one handler carry into the
 * others.
 */
package unnamed;

/**
 * Uses action, kind, scene, alive, boxA and boxB, along with helpers such as moveTo, tryAttack,
 * begin, isActive and getBox, none of which is declared in this class, so they come from Actor or
 * its supertypes.
 */
public final class Sprite extends Actor {

    public int baseCooldown = 0;
    public static int FLAG_AIRBORNE   = 0x04;
    public static int FLAG_CEILING    = 0x08;
    private int   hpBonus      = 0;

    public int   offsetX      = 0;
    public int   offsetY      = 0;

    public int   anchorX      = 0;
    public int   anchorY      = 0;

    public int bounceCount = 0;
    public int burstIndex = 0;
    public int burstDelay = 0;
    public long castStartTime   = 0;

    private int   frameTick   = 0;
    /**
     * Starts at -1. The handlers set it just before dispatchState: 0 when tryAttack succeeded, 1
     * when the one-second timeout on alertTime fired.
     */
    public byte  cooldownFlag  = -1;
    /**
     * The value 1 selects the approach-then-attack path in the tap and swipe handlers. Any other
     * value makes them call tryAttack directly on every call.
     */
    public byte  attackMode    = 0;
    public int   targetX     = 0;
    public int   targetY      = 0;
    /**
     * Passed as the layer argument to moveTo and tryAttack, except in the swipe handlers, which
     * pass getAnimFrameG() instead.
     */
    public int   layer         = 0;

    public int   lineCount        = 0;
    public int   gravity2      = 0;
    /**
     * Read as a percentage together with aimX and scaled into a screen point in updateKeyAction.
     */
    public int   percentX        = 0;
    public int   aimX      = 0;
    public int  hitType   = 0;
    /**
     * In the move handlers, true ends the sprite through alive = false instead of calling
     * playSequence, and it also skips the player's setLevel call.
     */
    public boolean  isDashing    = false;
    /**
     * In attackMode 1, true means tryAttack is tried at once. It is cleared after the first
     * success, and from then on the handler approaches the player instead.
     */
    public boolean  active    = false;
    public int   endX    = 0;
    public int   dropSteps       = 0;
    /**
     * The length of the hold, in the same units as now: the hold ends on the first call where now
     * - alertTime >= holdDelay.
     */
    public long  holdDelay       = 0;
    /**
     * True while a completed action is being held. Every hold handler checks it first and returns
     * early while it is set.
     */
    public boolean  eventFired          = false;
    private boolean  anchored         = false;
    /**
     * The moment the current hold or wait began. The tap and swipe handlers also compare it
     * against a fixed 1000 for their timeout.
     */
    public long  alertTime       = 0;
    /**
     * Each stage in updateStageA and updateStageB advances unconditionally once now exceeds this
     * value by more than 1000, even if the stage's goal was not reached.
     */
    private long  lastFireTime       = 0;
    public int   attackId      = 0;
    /**
     * Incremented at most once per completed action, guarded by canAct. It is also incremented
     * every frame that isActive holds in updateFall, updateMove, updateRotate and updateDrop.
     * updateClearRow compares it against 5.
     */
    public int   hitCount    = 0;
    public int   maxHits      = 0;
    /**
     * When false, the next completion increments hitCount once and sets this back to true, so a
     * completion is counted only once until something clears it again.
     */
    public boolean  canAct      = true;

    /**
     * While true, updateSlide spawns nothing and accepts a completion only when showHitbox is also
     * true.
     */
    private boolean  awaitingKey  = false;
    /**
     * Static, so its value is shared by every Sprite and gates the awaitingKey completion in
     * updateSlide for all of them at once.
     */
    public static boolean  showHitbox    = false;
    public static int   activeCount    = 0;

    private long  spawnTime      = 0;
    /**
     * Together with action 5, makes updateSlide call spawnStackedShots instead of
     * spawnAttackSprite.
     */
    private boolean  done         = false;
    /**
     * The stage index for updateStageA. Only the even stages 0, 2 and 4 are acted on there; each
     * one moves to the next odd value and then calls dispatchState.
     */
    private int   phase          = 0;
    /**
     * Checked in stage 9 of updateStageB: when true, that stage jumps to stage 10 instead of
     * playing action 11.
     */
    private boolean  extended      = false;

    /**
     * Used two ways: as a completion counter in updateClearRow, and as the stage index in
     * updateStageB. Both handlers therefore read and write the same value.
     */
    private int   chargeLevel       = 0;
    /**
     * In updateClearRow, the value 1 (when getBox(now, 1) is null) pre-sets canAct so that
     * completion goes uncounted. It is reset to 0 when action 5 restarts.
     */
    private int   burstCount        = 0;
    /**
     * The time of the last counted action-13 hit in updateClearRow. It enforces the gap of more
     * than 1000 between counted hits.
     */
    private long  chargeStart     = 0;

    /**
     * Dereferenced without a null check in updateMove, so it must be set whenever action is 5 and
     * effectActive2 is true.
     */
    public Platform   auraSprite   = null;

    /**
     * Subtracted from now to give the time offset into the aura animation passed to findEntry.
     */
    private long  elapsedTime = 0;
    private boolean  effectActive2   = false;
    private int   attackPhase     = 0;

    /**
     * Chooses the spawn call in updateByActionIndex. Values 2, 5, 6 and any other unlisted value
     * spawn nothing, but the completion check still runs.
     */
    private int   actionIndex     = 0;

    /**
     * While isActive holds, it counts and dispatches every frame. Otherwise it deals contact
     * damage: when collides(now, player, 3, 0) reports contact, the player's onHit receives
     * attackId, 7 and the overlap box from collisionBox with the same arguments.
     */
    private void updateFall(long now) {
        if (isActive(now)) {
            hitCount++;
            dispatchState(now);
        } else if (collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(attackId, 7, collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    private void updateMove(long now) {
        if (isActive(now)) {
            hitCount++;
            dispatchState(now);
            return;
        }

        // Action 5 replaces body contact with an aura test. The return below means the sprite's
        // own box never damages the player during that action, and when effectActive2 is false
        // nothing damages at all.
        if (action == 5) {
            if (effectActive2) {
                // The aura box is placed 97 left of and 32 above the sprite. For example, a sprite
                // at (200, 150) puts it at (103, 118), using the aura frame found at now -
                // elapsedTime. The player's box sits at the player's position using its frame-0
                // box.
                boxA.setOffsetFrom(getX() - 97, getY() - 32,
                        auraSprite.findEntry(0, now - elapsedTime, true, 0));
                boxB.setOffsetFrom(GameState.getActivePlayer().getX(), GameState.getActivePlayer().getY(),
                        GameState.getActivePlayer().getBox(now, 0));
                if (Hitbox.overlaps(boxA, boxB)) {
                    GameState.getActivePlayer().onHit(attackId, 7, collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
                }
            }
            return;
        }

        if (collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(attackId, 7, collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same flow as updateFall: count and dispatch while isActive holds, otherwise apply contact
     * damage.
     */
    private void updateRotate(long now) {
        if (isActive(now)) {
            hitCount++;
            dispatchState(now);
        } else if (collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(attackId, 7, collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Like updateFall but with no contact damage: it only counts and dispatches while isActive
     * holds.
     */
    private void updateDrop(long now) {
        if (isActive(now)) {
            hitCount++;
            dispatchState(now);
        }
    }

    private void updateLeftHold(long now) {
        // The hold step shared by the hold handlers. For example, with alertTime 1000 and
        // holdDelay 500, the sprite drifts through now 1499 and dispatches at now 1500. eventFired
        // is cleared first so the next call does not treat the hold as still running.
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // Action 0 is an alignment step: moveTo targets the sprite's own X and the player's Y.
        // Only when it reports arrival does action 3 begin, and spawning waits for a later call.
        if (action == 0) {
            if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                begin(3, true, now);
            }
            return;
        }
        // The attack step: drift, spawn, and once the action completes, count it at most once,
        // start the hold and begin action 0.
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    /**
     * Same cycle as updateLeftHold, except that alignment begins action 1 instead of 3.
     */
    private void updateRightHold(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        if (action == 0) {
            if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                begin(1, true, now);
            }
            return;
        }
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    /**
     * The hold cycle without an alignment step: it drifts and spawns on every call, whatever the
     * action.
     */
    private void updateSoftDrop(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    private void updateHardDrop(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // Unlike updateLeftHold, arriving at the player's Y begins action 3 and runs the drift,
        // spawn and completion check in the same call, with no one-frame gap.
        if (action == 0) {
            if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 3) begin(3, true, now);
                applyDrift(now);
                spawnAttackSprite(now);
                if (isActive(now)) {
                    if (!canAct) {
                        hitCount++;
                        canAct = true;
                    }
                    eventFired = true;
                    alertTime = now;
                    begin(0, true, now);
                }
            }
            return;
        }
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    /**
     * Alignment leads into action 5. The guards skip begin when action already holds the target
     * value, so a running action is not started again.
     */
    private void updateLock(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        if (action == 0) {
            if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 5) begin(5, true, now);
                applyDrift(now);
                spawnAttackSprite(now);
                if (isActive(now)) {
                    if (!canAct) {
                        hitCount++;
                        canAct = true;
                    }
                    eventFired = true;
                    alertTime = now;
                    if (action != 0) begin(0, true, now);
                }
            }
            return;
        }
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            if (action != 0) begin(0, true, now);
        }
    }

    private void updateSpin(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // moveTo is evaluated first on every call, so the sprite keeps following the player's Y
        // even while actions 5 and 6 run. When moveTo arrives with any other action, nothing
        // spawns but the completion check still runs.
        if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)
                || action == 5 || action == 6) {
            applyDrift(now);
            if (action == 5) spawnAttackSprite(now);
            else if (action == 6) spawnFanShot(now);
            if (isActive(now)) {
                if (!canAct) {
                    hitCount++;
                    canAct = true;
                }
                eventFired = true;
                alertTime = now;
                if (action != 0) begin(0, true, now);
            }
        }
    }

    private void updateWallKick(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                // The sprite keeps drifting during the hold. At Y 295 or below it stops waiting:
                // scheduleAttack and setState((byte)1) run, and eventFired is left set.
                applyDrift(now);
                // reached the bottom edge while holding
                if (getY() >= 295) {
                    scheduleAttack();
                    setState((byte)1, now);
                }
            }
            return;
        }
        // There is no drift outside the hold here. After alignment, action 5 fires spawnAimedShots
        // in the same call.
        if (action == 0) {
            if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 5) begin(5, true, now);
                spawnAimedShots(now);
                if (isActive(now)) {
                    if (!canAct) {
                        hitCount++;
                        canAct = true;
                    }
                    eventFired = true;
                    alertTime = now;
                    if (action != 0) begin(0, true, now);
                }
            }
            return;
        }
        spawnAimedShots(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            if (action != 0) begin(0, true, now);
        }
    }

    private void updateSlide(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        applyDrift(now);
        // The awaiting path never spawns. It returns every frame until a completion coincides with
        // the static showHitbox, then resets spawnTime and starts the usual hold.
        if (awaitingKey) {
            if (isActive(now) && showHitbox) {
                awaitingKey = false;
                spawnTime = 0;
                if (!canAct) {
                    hitCount++;
                    canAct = true;
                }
                eventFired = true;
                alertTime = now;
                begin(0, true, now);
            }
            return;
        }
        if (done && action == 5) spawnStackedShots(now);
        else spawnAttackSprite(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    private void updateClearRow(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // Action 5 counts completions into chargeLevel as well as hitCount. At 5 or 8 there is no
        // hold: burstCount is zeroed and action 5 begins again. For example, chargeLevel 4 becomes
        // 5 on a counted completion and restarts at once.
        if (action == 5) {
            spawnAttackSprite(now);
            // Setting canAct here, before isActive is checked, makes that completion skip both
            // increments below.
            if (getBox(now, 1) == null && burstCount == 1) {
                canAct = true;
            }
            if (isActive(now)) {
                if (!canAct) {
                    hitCount++;
                    canAct = true;
                    chargeLevel++;
                }
                if (chargeLevel != 5 && chargeLevel != 8) {
                    eventFired = true;
                    alertTime = now;
                } else {
                    burstCount = 0;
                    begin(5, false, now);
                }
            }
            return;
        }
        // Action 7 fires spread shots, then holds and begins action 12 once it completes.
        if (action == 7) {
            spawnSpreadShots(now);
            if (isActive(now)) {
                if (!canAct) {
                    hitCount++;
                    canAct = true;
                    chargeLevel++;
                }
                eventFired = true;
                alertTime = now;
                begin(12, false, now);
            }
            return;
        }
        // Action 13 repeats itself until hitCount reaches 5. Because hitCount is shared, counts
        // from other handlers also move toward that threshold.
        if (action == 13) {
            spawnAimedShot(now);
            if (isActive(now)) {
                // count at most one hit per second
                if (!canAct && now - chargeStart > 1000L) {
                    hitCount++;
                    canAct = true;
                    chargeStart = now;
                }
                if (hitCount >= 5) {
                    chargeLevel++;
                    eventFired = true;
                    alertTime = now;
                    begin(12, false, now);
                } else {
                    begin(13, false, now);
                }
            }
        }
    }

    /**
     * The hold cycle around spawnFixedShot, with begin called with false.
     */
    private void updateGravity(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        spawnFixedShot(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateByPhase(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // The spawn call is chosen from action 5, 6 or 7. Any other action spawns nothing but can
        // still complete and start the hold.
        if (action == 5) spawnAttackSprite(now);
        else if (action == 6) spawnTowardPlayer(now);
        else if (action == 7) spawnClampedShot(now);
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateByActionIndex(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // Shares the hold cycle. Only the spawn call depends on actionIndex, and unlisted values
        // fall through to the default case.
        switch (actionIndex) {
            case 0:
                spawnFallingFrom(now);
                break;
            case 1: case 4:
                spawnSlash(now);
                break;
            case 3: case 7:
                spawnStrike(now);
                break;
            default:
                break;
        }
        if (isActive(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateKeyAction(long now) {
        // percentages scaled to screen coordinates
        int dartX = percentX * 176 / 100;
        // X spans 0..176 and Y spans 55..295 for inputs 0..100, with integer division truncating.
        // For example, percentX 33 gives 5808/100 = 58, and aimX 50 gives 55 + 120 = 175.
        int dartY = 55 + aimX * 240 / 100;
        // After a successful tryAttack, each listed kind opens a menu only while the global
        // GameState.powerMeterDone is false, so only the first such success anywhere opens one.
        // These kinds never set cooldownFlag or dispatch; only unlisted kinds do.
        if (tryAttack(dartX, dartY, layer, now, false)) {
            if (kind == 0x19) {
                // Kind 0x19 also requires that the scene is not already in a menu. If it is,
                // nothing happens, and the next successful call checks again.
                if (!scene.inMenu && !GameState.powerMeterDone) {
                    GameState.powerMeterDone = true;
                    scene.openMenu(3);
                    return;
                }
            }
            else if (kind == 0x2B) {
                if (!GameState.powerMeterDone) {
                    // The flag is set before the level switch, so a level not listed in the switch
                    // uses up the flag without opening anything.
                    GameState.powerMeterDone = true;
                    switch(Config.levelIndex) {
                        case 0xB: scene.openMenu(18); return;
                        case 0xF: scene.openMenu(20); return;
                        default: return;
                    }
                }
            }
            else if (kind == 0x2C) {
                if (!GameState.powerMeterDone) {
                    GameState.powerMeterDone = true;
                    scene.openMenu(22);
                    return;
                }
            }
            else if (kind == 0x2A) {
                if (!GameState.powerMeterDone) {
                    GameState.powerMeterDone = true;
                    switch(Config.levelIndex) {
                        case 0x7: scene.openMenu(0xD); return;
                        case 0x9: scene.openMenu(0x10); return;
                        case 0x12: scene.openMenu(0x19); return;
                        default: return;
                    }
                }
            }
            else if (kind == 0x2D) {
                if (!GameState.powerMeterDone) {
                    GameState.powerMeterDone = true;
                    scene.openMenu(27);
                    return;
                }
            }
            else {
                cooldownFlag = 0;
                dispatchState(now);
            }
        }
    }

    private void updateLeftMove(long now) {
        // Runs only on a call where both isActive and isMoveAnimDone hold. A dashing sprite is
        // removed; otherwise the sequence plays with the frame-0 box and the player's level is
        // set.
        if (isActive(now) && isMoveAnimDone(now)) {
            Hitbox hit = getBox(now, 0);
            if (isDashing) {
                alive = false;
            } else {
                playSequence(now, hit);
            }
            if (!isDashing) GameState.getActivePlayer().setLevel(getAttackLevel());
        }
    }

    private void updateRightMove(long now) {
        if (isActive(now) && isMoveAnimDone(now)) {
            // castStartTime and frameTick update on every qualifying call. With frameTick starting
            // at 0, call 1 sets the player's level, calls 2 and 3 do nothing further, and calls 4
            // onward play the sequence.
            castStartTime = now;
            frameTick++;
            Hitbox hit = getBox(now, 0);
            if (isDashing) {
                alive = false;
            } else if (frameTick > 3) {
                playSequence(now, hit);
            }
            if (!isDashing && frameTick <= 1) GameState.getActivePlayer().setLevel(getAttackLevel());
        }
    }

    private void updateLeftSwipe(long now) {
        // In attackMode 1 only kinds 1, 2 and 4 act. Other kinds do nothing here and wait for the
        // timeout below.
        if (attackMode == 1) {
            if (kind == 1 || kind == 2 || kind == 4) {
                if (active) {
                    if (tryAttack(targetX, targetY, getAnimFrameG(), now, true)) {
                        active = false;
                        cooldownFlag = 0;
                        dispatchState(now);
                    }
                } else if (GameState.getActivePlayer().getBox(now, 0) != null) {
                    // The approach moves to 30 right of the player at the player's Y, and begins
                    // action 0 once arrived. It runs only while the player has a frame-0 box.
                    if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), getAnimFrameG(), 80, 60, false, now, true)
                            && action != 0) {
                        begin(0, true, now);
                    }
                }
            }
        } else if (tryAttack(targetX, targetY, getAnimFrameG(), now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        // Checked on every call after the branch above. Once more than 1000 has passed since
        // alertTime, cooldownFlag becomes 1 and dispatchState runs, even in a call that already
        // dispatched on success.
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same as updateLeftSwipe for kinds 16 to 19, with 50 instead of 80 as moveTo's fourth
     * argument.
     */
    private void updateRightSwipe(long now) {
        if (attackMode == 1) {
            if (kind == 16 || kind == 17 || kind == 18 || kind == 19) {
                if (active) {
                    if (tryAttack(targetX, targetY, getAnimFrameG(), now, true)) {
                        active = false;
                        cooldownFlag = 0;
                        dispatchState(now);
                    }
                } else if (GameState.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), getAnimFrameG(), 50, 60, false, now, true)
                            && action != 0) {
                        begin(0, true, now);
                    }
                }
            }
        } else if (tryAttack(targetX, targetY, getAnimFrameG(), now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same flow as the swipes with no kind filter, passing layer instead of getAnimFrameG().
     */
    private void updateTapStart(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null) {
                if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 50, 30, false, now, true)
                        && action != 0) {
                    begin(0, true, now);
                }
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateTapEnd(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    // Returning here keeps this call from going any further after a successful
                    // attack.
                    return;
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null) {
                // Here begin(0) comes before the move, and the move keeps the sprite's own X. The
                // timeout is checked only on a call where that move has arrived; outside
                // attackMode 1 there is no timeout.
                if (action != 0) begin(0, true, now);
                if (moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 30, false, now, true)
                        && now - alertTime > 1000) {
                    cooldownFlag = 1;
                    dispatchState(now);
                }
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
    }

    /**
     * Same as updateTapStart apart from moveTo's 40 and 30 arguments.
     */
    private void updateTapLeft(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null) {
                if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                        && action != 0) {
                    begin(0, true, now);
                }
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateTapRight(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null
                    && moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 0) {
                begin(0, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateTapUp(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null
                    && moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 2) {
                begin(2, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same flow as updateTapUp.
     */
    private void updateTapDown(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                }
            } else if (GameState.getActivePlayer().getBox(now, 0) != null
                    && moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 2) {
                begin(2, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateStageA(long now) {
        switch (phase) {
            case 0:
                // With the short-circuit ||, once the 1000 timeout has passed moveTo is not called
                // at all, and the stage advances at once.
                if (now - lastFireTime > 1000 || moveTo(getX(), GameState.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                    if (action != 0) begin(0, true, now);
                    phase = 1;
                    dispatchState(now);
                }
                break;
            case 2:
                // The approach happens only after the timeout or once the player has a frame-0
                // box, and the stage advances only when moveTo arrives.
                if (now - lastFireTime > 1000 || GameState.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 80, 30, false, now, true)) {
                        if (action != 0) begin(0, true, now);
                        phase = 3;
                        dispatchState(now);
                    }
                }
                break;
            case 4:
                // The timeout skips tryAttack entirely, so stage 5 can be reached without any
                // attack being made.
                if (now - lastFireTime > 1000 || tryAttack(targetX, targetY, layer, now, true)) {
                    if (action != 0) begin(0, true, now);
                    phase = 5;
                    dispatchState(now);
                }
                break;
            default:
                break;
        }
    }

    private void updateStageB(long now) {
        // Stages run 0 to 1 (approach), 2 to 3 (attack), 3 to 4 (action 8), 9 to 0 or 10, 10 to 11
        // (action 6), and 12 to 0 (action 11). Any other value is left to dispatchState and does
        // nothing here.
        switch (chargeLevel) {
            case 0:
                // Runs on every call while stages 0 and 2 wait, not only when they advance.
                steerTowardLowerRight(now);
                if (now - lastFireTime > 1000 || GameState.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(GameState.getActivePlayer().getX() + 30, GameState.getActivePlayer().getY(), layer, 80, 30, false, now, true)) {
                        if (action != 2) begin(2, true, now);
                        chargeLevel = 1;
                        dispatchState(now);
                    }
                }
                break;
            case 2:
                steerTowardLowerRight(now);
                if (now - lastFireTime > 1000 || tryAttack(targetX, targetY, layer, now, true)) {
                    if (action != 2) begin(2, true, now);
                    // Unlike the other stages there is no dispatchState here, so the next call
                    // enters stage 3 directly and begins action 8.
                    chargeLevel = 3;
                }
                break;
            case 3:
                // Each action stage first begins its action, then advances on a later call once
                // isActive reports that action complete.
                if (action != 8) {
                    begin(8, false, now);
                } else if (action == 8 && isActive(now)) {
                    chargeLevel = 4;
                    dispatchState(now);
                }
                break;
            case 9:
                // When extended is set, it moves to stage 10 and calls setState((byte)1) without
                // playing action 11.
                if (extended) {
                    chargeLevel = 10;
                    setState((byte)1, now);
                } else if (action != 11) {
                    begin(11, false, now);
                } else if (action == 11 && isActive(now)) {
                    chargeLevel = 0;
                    setState((byte)1, now);
                }
                break;
            case 10:
                if (action != 6) {
                    begin(6, false, now);
                } else if (action == 6 && isActive(now)) {
                    chargeLevel = 11;
                    dispatchState(now);
                }
                break;
            case 12:
                if (action != 11) {
                    begin(11, false, now);
                } else if (action == 11 && isActive(now)) {
                    chargeLevel = 0;
                    setState((byte)1, now);
                }
                break;
            default:
                break;
        }
    }

}
