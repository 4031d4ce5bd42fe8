/*
 * Runs the per-frame behaviour of one actor that can attack the active player. `update` calls
 * `onTick` at most once every 5000 time units, then picks a family handler from `kind`, and that
 * handler picks a step from `stateId`. Every family shares the same layout: idle (0), movement
 * (1), attack (2), hold/drop (3), key action (4), move (5), removal (7), seeking (8) and turning
 * (9). The steps share timing through `alertTime` and `recoverTime`. Attack steps hit the player
 * with `collides` and `onHit`, and they go back to state 1 once `isActive` reports true.
 * `beginStep` and `placeOnPlatform` fill in the target, anchor and `endX` fields, then enter
 * turning state 9.
 */
package unnamed;

public final class Sprite extends Actor {
    public int baseRange = 0;
    public int baseCooldown = 0;

    public int animFrameA = 0;
    public int animFrameB = 0;
    public int animFrameC = 0;
    public int animFrameD = 0;
    public int animFrameE = 0;
    public int animFrameF = 0;
    public int animFrameG = 0;
    public int deathTimer = 0;
    public static int FLAG_FIRE = 1;
    public static int FLAG_AIR     = 2;
    public static int FLAG_AIRBORNE = 4;
    public static int FLAG_CEILING = 8;
    private int hpBonus = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int anchorX = 0;
    public int anchorY = 0;
    public int bounceCount = 0;
    public int burstIndex = 0;
    public int burstDelay = 0;
    private int frameTick = 0;
    public byte attackMode = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int layer = 0;
    public int lineCount = 0;
    public int gravity2 = 0;
    public int attackDelay = 0;
    public int subMode = 0;
    public int hitType = 0;
    /**
     * Every family handler from `updateWalking` to `updateAlarm` returns at once while this is
     * set. The ranged, melee and idle steps instead just refresh `alertTime` and keep running.
     */
    public boolean hasPendingEvent = false;
    public boolean active = false;
    public int endX = 0;
    /**
     * Passed to `RandomUtil.step` in `updateTurning` to get the horizontal jitter. `beginStep`
     * always leaves it at 1.
     */
    public int dropSteps = 0;
    public boolean eventFired = false;
    /**
     * When set, `updateIdle` goes straight to seeking state 8 instead of calling `dispatchState`.
     * Removing a kind-45 sprite sets this on other live mode-1 sprites.
     */
    private boolean charged = false;
    /**
     * `anchored`, `anchorX2` and `anchorY2` hold the seeking destination. `updateSeeking` chooses
     * it once and reuses it until `tryAttack` reports success, then clears all three.
     */
    private boolean anchored = false;
    private int anchorX2 = 0;
    private int anchorY2 = 0;
    /**
     * `updateIdle` waits until more than this many time units have passed since `alertTime` before
     * choosing the next state.
     */
    public long recoverTime = 10L;
    /**
     * Reset whenever a step starts or ends and while an event is pending, so the idle wait
     * restarts from that moment.
     */
    public long alertTime = 0L;
    public int attackId = 0;
    /**
     * Incremented each time an attack state (2) finishes through `isActive`.
     */
    public int hitCount = 0;
    public int maxHits = 0;
    public static long globalTime = 0L;
    public static int activeCount = 0;
    /**
     * `done`, `extended`, `flagged`, `isHovering` and `fastMode` are each set once `hp` drops to
     * half of `mp`, for kinds 25, 43, 44, 42 and 45 in that order. Nothing in this class clears
     * them.
     */
    private boolean done = false;
    private int phase = 0;
    private boolean extended = false;
    private int chargeLevel = 0;
    private int burstCount = 0;
    /**
     * Set to null when a kind-44 sprite is removed in state 7.
     */
    public Platform auraSprite = null;
    private boolean flagged = false;
    private int climbSteps = 0;
    private int attackPhase = 0;
    private boolean isHovering = false;
    private boolean fastMode = false;

    /**
     * Prepares a turning step. It sets `offsetX`/`offsetY` from `RandomUtil.range`, places the
     * sprite with `placeOnPlatform` or keeps its current position, stamps `alertTime` and enters
     * state 9. Any `stepType` other than 1–6 or 10 changes only `dropSteps`.
     */
    private void beginStep(long time, final int stepType, final Hitbox target) {
        int steps = 0;
        int lateral = 0;
        // Set before the switch so that `stepType` 10, which no case of the first switch handles,
        // also ends up with 1.
        this.dropSteps = 1;
        switch (stepType) {
            case 1: {
                steps = 3;
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
            case 2: {
                steps = 3;
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
            case 3: {
                steps = 3;
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
            case 4: {
                steps = 3;
                // The extra offset from `RandomUtil.range(-20, 20)` is only drawn for types 4–6.
                // Types 1–3 keep `lateral` at 0, so their `endX` equals `getY()`.
                lateral = RandomUtil.range(-20, 20);
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
            case 5: {
                steps = 3;
                lateral = RandomUtil.range(-20, 20);
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
            case 6: {
                steps = 3;
                lateral = RandomUtil.range(-20, 20);
                this.dropSteps = 1;
                this.offsetX = RandomUtil.range(3, 5);
                this.offsetY = RandomUtil.range(0, 2);
                break;
            }
        }
        // The first switch only picked parameters; this one applies them. Types 1–6 share one
        // path, and type 10 keeps the sprite where it is.
        switch (stepType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // `placeOnPlatform` receives `lateral` as its y offset, which becomes `endX`
                // relative to the current y.
                this.placeOnPlatform(time, target, steps, lateral);
                this.alertTime = time;
                this.setState((byte)9, time);
                break;
            }
            // Targets and anchors come from the current position, with the anchor lifted by
            // `Config.headOffset`. For example, at y=100 `anchorY` is 100 minus `headOffset`.
            case 10: {
                this.active = true;
                this.targetX = this.getX();
                this.endX = this.getY() + lateral;
                this.anchorX = this.getX();
                this.anchorY = this.getY() - Config.headOffset;
                this.alertTime = time;
                this.setState((byte)9, time);
                break;
            }
        }
    }

    /**
     * Computes the turning destination against an optional box. `targetX` lies one to three box
     * widths to the right, `anchorY` sits half a box height plus `Config.headOffset` above the
     * sprite, and `targetY` moves the sprite so the two box centres line up vertically.
     */
    private void placeOnPlatform(final long now, final Hitbox hb, final int gapSize, final int yOffset) {
        this.active = true;
        if (hb != null) {
            // Example: at x=50 with a box 16 wide, if `range` returns 2 then `targetX` becomes 50
            // + 32 = 82.
            this.targetX = this.getX() + hb.width * RandomUtil.range(1, 3);
            this.anchorX = this.getX();
            this.anchorY = this.getY() - hb.height / 2 - Config.headOffset;
        }
        else {
            this.targetX = this.getX();
            // With no box given, the sprite's own box from `getBox` supplies the height used for
            // the anchor.
            final Hitbox ownBox = this.getBox(now, 0);
            this.anchorX = this.getX();
            this.anchorY = this.getY() - ownBox.height / 2 - Config.headOffset;
        }
        this.endX = this.getY() + yOffset;
        final Hitbox ownBox2;
        if ((ownBox2 = this.getBox(now, 0)) != null && hb != null) {
            // The sprite's own box offsets are added to `getY()`, while `hb.y` is used as given.
            // Example: y=100 with own box y=-20 and height 40 puts the own centre at 100. A box at
            // y=80 with height 20 has its centre at 90. The difference is 10, so `targetY` becomes
            // 110.
            this.targetY = this.getY() + (this.getY() + ownBox2.y + (ownBox2.height >> 1) - (hb.y + (hb.height >> 1)));
        }
        else {
            // With either box missing, `targetY` stays at the current y.
            this.targetY = this.getY();
        }
    }


    /**
     * Runs once per frame. The `entities` argument is not read here.
     */
    public final void update(final long now, final Actor[] entities) {
        // `onTick` runs only after more than 5000 time units since `stateTime`, and `stateTime` is
        // reset right after. For example, `stateTime`=1000 triggers at `now`=6001 but not at
        // `now`=6000.
        if (now - this.stateTime > 5000L) {
            this.onTick(now);
            this.stateTime = now;
        }
        // Kinds with no case here, such as 0 or 46, get no behaviour at all.
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
            case 4: {
                this.updateWalking(now);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                this.updateJumping(now);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13: {
                this.updateClimbing(now);
                break;
            }
            case 14:
            case 15:
            case 26: {
                this.updateFalling(now);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19: {
                this.updateRunning(now);
                break;
            }
            case 20: {
                this.updateLeaping(now);
                break;
            }
            case 21:
            case 22: {
                this.updateAttacking(now);
                break;
            }
            case 23:
            case 24:
            case 27:
            case 28: {
                this.updateSpinning(now);
                break;
            }
            case 25: {
                this.updateLanding(now);
                break;
            }
            case 29: {
                this.updateDropping(now);
                break;
            }
            case 30:
            case 31:
            case 32:
            case 33: {
                this.updateSwimming(now);
                break;
            }
            case 34:
            case 35:
            case 36:
            case 37: {
                this.updateHanging(now);
                break;
            }
            case 38:
            case 39:
            case 40:
            case 41: {
                this.updateFloating(now);
                break;
            }
            case 42: {
                this.updateSliding(now);
                break;
            }
            case 43: {
                this.updateCrouching(now);
                break;
            }
            case 44: {
                this.updateShooting(now);
                break;
            }
            case 45: {
                this.updateAlarm(now);
                break;
            }
        }
    }

    /**
     * Ground family for kinds 1–4, steering toward the centre. State 6 and values not listed do
     * nothing.
     */
    private void updateWalking(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardCenter(now);
                this.updateLeftSwipe(now);
                return;
            }
            case 2: {
                this.updateBiting(now);
                return;
            }
            case 3: {
                this.updateRightHold(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            // Removal waits for `isActive` to report true, then clears `alive`. Until then the
            // sprite stays in place with no other updates.
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardCenter(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Same layout as `updateWalking` for kinds 16–19, but it steers right and uses the right-side
     * swipe, striking and the left hold.
     */
    private void updateRunning(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardRight(now);
                this.updateRightSwipe(now);
                return;
            }
            case 2: {
                this.updateStriking(now);
                return;
            }
            case 3: {
                this.updateLeftHold(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardRight(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 5–9 steer toward the left edge. There is no state 3 here, so a sprite in that state
     * stands still.
     */
    private void updateJumping(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardLeftEdge(now);
                this.updateJumpMove(now);
                return;
            }
            case 2: {
                this.updateLunging(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardLeftEdge(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 14, 15 and 26 do no steering, neither while moving nor while seeking.
     */
    private void updateFalling(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateFallMove(now);
                return;
            }
            case 3: {
                this.updateHardDrop(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 10–13 steer toward the right edge, and the hold state 3 uses `updateFall`.
     */
    private void updateClimbing(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardRightEdge(now);
                this.updateTapLeft(now);
                return;
            }
            case 2: {
                this.updateCharging(now);
                return;
            }
            case 3: {
                this.updateFall(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardRightEdge(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 30–33 steer toward the bottom.
     */
    private void updateSwimming(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardBottom(now);
                this.updateTapRight(now);
                return;
            }
            case 2: {
                this.updatePouncing(now);
                return;
            }
            case 3: {
                this.updateMove(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardBottom(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 34–37 steer toward the top.
     */
    private void updateHanging(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardTop(now);
                this.updateTapUp(now);
                return;
            }
            case 2: {
                this.updateSwatting(now);
                return;
            }
            case 3: {
                this.updateDrop(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardTop(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kinds 38–41 steer toward the upper right.
     */
    private void updateFloating(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardUpperRight(now);
                this.updateTapDown(now);
                return;
            }
            case 2: {
                this.updateCalling(now);
                return;
            }
            case 3: {
                this.updateSoftDrop(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateLeftMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steerTowardUpperRight(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 25, which has phases in `updateTurning`. Its removal also clears the power meter flags
     * in `GameState`.
     */
    private void updateLanding(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        // `mp >> 1` is half of `mp` rounded down. For example, `mp`=101 gives 50, so `hp`=50 sets
        // the flag.
        if (this.hp <= this.mp >> 1) {
            this.done = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardUpperLeft(now);
                this.updateLandingMove(now);
                return;
            }
            case 2: {
                this.updateRetreating(now);
                return;
            }
            case 3: {
                this.updateSlide(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                // This family and the ones after it use `updateRightMove` for state 5, where the
                // earlier families use `updateLeftMove`.
                this.updateRightMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    GameState.powerMeterActive = false;
                    GameState.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steerTowardUpperLeft(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 43. Its movement state uses `updateStageB` with no steering call, while seeking steers
     * toward the lower right.
     */
    private void updateCrouching(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        if (this.hp <= this.mp >> 1) {
            this.extended = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateStageB(now);
                return;
            }
            case 2: {
                this.updateCrouchAttack(now);
                return;
            }
            case 3: {
                this.updateSpin(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateRightMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    GameState.powerMeterActive = false;
                    GameState.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steerTowardLowerRight(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 44. Its removal also drops `auraSprite` along with the power meter flags.
     */
    private void updateShooting(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        if (this.hp <= this.mp >> 1) {
            this.flagged = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateShootMove(now);
                return;
            }
            case 2: {
                this.updateShootAttack(now);
                return;
            }
            case 3: {
                this.updateHold(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateRightMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    GameState.powerMeterActive = false;
                    GameState.powerMeterLocked = false;
                    this.auraSprite = null;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steerTowardLowerLeft(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 42. Its movement state 1 only steers; no other movement step is called.
     */
    private void updateSliding(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        if (this.hp <= this.mp >> 1) {
            this.isHovering = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steerTowardMidline(now);
                return;
            }
            case 2: {
                this.updateSlideAttack(now);
                return;
            }
            case 3: {
                this.updateSlideHold(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateRightMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    GameState.powerMeterActive = false;
                    GameState.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steerTowardDiagonal(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 45. Its removal also wakes up other sprites.
     */
    private void updateAlarm(final long now) {
        if (this.hasPendingEvent) {
            return;
        }
        if (this.hp <= this.mp >> 1) {
            this.fastMode = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateGravity(now);
                return;
            }
            case 2: {
                this.updateAlarmAttack(now);
                return;
            }
            case 3: {
                this.updateByActionIndex(now);
                return;
            }
            case 4: {
                this.updateKeyAction(now);
                return;
            }
            case 5: {
                this.updateRightMove(now);
                return;
            }
            case 7: {
                if (this.isActive(now)) {
                    GameState.powerMeterActive = false;
                    GameState.powerMeterLocked = false;
                    // `alive` is cleared before the loop, so the alive check keeps this sprite
                    // from updating itself.
                    this.alive = false;
                    // Switch every other live mode-1 sprite into state 8
                    for (int i = 0; i < GameState.actors.length; i++) {
                        if (GameState.actors[i] != null && GameState.actors[i].alive && GameState.actors[i].mode == 1
                                && GameState.actors[i].stateId != 7 && GameState.actors[i].stateId != 5) {
                            final Sprite sprite;
                            (sprite = (Sprite)GameState.actors[i]).charged = true;
                            sprite.setState((byte)8, now);
                        }
                    }
                }
                return;
            }
            case 8: {
                this.steerTowardAntiDiagonal(now);
                this.updateSeeking(now);
                return;
            }
            case 9: {
                this.updateTurning(now);
                return;
            }
        }
    }

    /**
     * Kind 29. Touching the active player reports the hit to the scene for this `layer` and
     * removes the sprite. The ranged update still runs on that same frame.
     */
    private void updateDropping(final long now) {
        if (this.hasPendingEvent) {
            this.alertTime = now;
        }
        // Unlike the family handlers, a pending event here only refreshes `alertTime` and does not
        // stop the update.
        if (this.collides(now, GameState.getActivePlayer(), 0, 0)) {
            this.scene.notifyHit(this.layer);
            this.alive = false;
        }
        this.updateRanged(now);
        final Hitbox hb;
        if ((hb = this.getBox(now, 0)) != null) {
            // Removal happens once the right edge of the box passes x=0. For example, x=-10 with
            // box x=-8 and width 16 gives -2, which is below 0.
            if (this.getX() + hb.x + hb.width < 0) {
                this.alive = false;
                return;
            }
        }
        else if (this.getX() < 0) {
            this.alive = false;
        }
    }

    /**
     * Kind 20 runs `updateRanged` every frame and is removed once it leaves past the left edge.
     * State 5 ends in a death sequence and state 9 returns to idle.
     */
    private void updateLeaping(final long now) {
        if (this.hasPendingEvent) {
            this.alertTime = now;
        }
        this.updateRanged(now);
        final Hitbox hb;
        if ((hb = this.getBox(now, 0)) != null) {
            if (this.getX() + hb.x + hb.width < 0) {
                this.alive = false;
            }
        }
        else if (this.getX() < 0) {
            this.alive = false;
        }
        switch (this.stateId) {
            case 5: {
                if (this.isActive(now)) {
                    // The box is taken before `alive` is cleared and then passed to
                    // `playSequence`. The player gains experience equal to `getAttackLevel()`.
                    final Hitbox other = this.getBox(now, 0);
                    this.alive = false;
                    this.playSequence(now, other);
                    GameState.getActivePlayer().addExp(this.getAttackLevel());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActive(now)) {
                    this.alertTime = now;
                    // Turning is over: `alertTime` is reset and the sprite returns to idle, so
                    // `updateIdle` waits the full `recoverTime` again.
                    this.setState((byte)0, now);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Same flow as `updateLeaping` for kinds 23, 24, 27 and 28, but driven by `updateMelee`.
     */
    private void updateSpinning(final long now) {
        if (this.hasPendingEvent) {
            this.alertTime = now;
        }
        this.updateMelee(now);
        final Hitbox hb;
        if ((hb = this.getBox(now, 0)) != null) {
            if (this.getX() + hb.x + hb.width < 0) {
                this.alive = false;
            }
        }
        else if (this.getX() < 0) {
            this.alive = false;
        }
        switch (this.stateId) {
            case 5: {
                if (this.isActive(now)) {
                    final Hitbox other = this.getBox(now, 0);
                    this.alive = false;
                    this.playSequence(now, other);
                    GameState.getActivePlayer().addExp(this.getAttackLevel());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActive(now)) {
                    this.alertTime = now;
                    this.setState((byte)0, now);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Kinds 21 and 22 move themselves left each frame by `RandomUtil.step(layer)` and hit the
     * player on contact with hit type 8. A pending event stops the whole update here.
     */
    private void updateAttacking(final long now) {
        if (this.hasPendingEvent) {
            this.alertTime = now;
            return;
        }
        this.posX -= RandomUtil.step(this.layer);
        if (this.collides(now, GameState.getActivePlayer(), 0, 0) && !Flags.invincible) {
            // The attack id comes from `getAnimFrameA()` at the moment of contact and is kept for
            // later hits.
            this.attackId = this.getAnimFrameA();
            GameState.getActivePlayer().onHit(this.attackId, 8, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
        final Hitbox hb;
        if ((hb = this.getBox(now, 0)) != null) {
            if (this.getX() + hb.x + hb.width < 0) {
                this.alive = false;
            }
        }
        else if (this.getX() < 0) {
            this.alive = false;
        }
        switch (this.stateId) {
            case 5: {
                if (this.isActive(now)) {
                    final Hitbox other = this.getBox(now, 0);
                    this.alive = false;
                    this.playSequence(now, other);
                    GameState.getActivePlayer().addExp(this.getAttackLevel());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActive(now)) {
                    this.alertTime = now;
                    this.setState((byte)0, now);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Idle waits longer than `recoverTime` after `alertTime`, then leaves through seeking (if
     * `charged`) or `dispatchState`. `applyDrift` runs on every call, including the call that
     * leaves idle.
     */
    private void updateIdle(final long now) {
        if (this.hasPendingEvent) {
            // A pending event keeps pushing `alertTime` forward, so idle cannot end while it stays
            // set.
            this.alertTime = now;
        }
        if (now - this.alertTime > this.recoverTime) {
            if (this.charged) {
                this.setState((byte)8, now);
            }
            else {
                this.dispatchState(now);
            }
        }
        this.applyDrift(now);
    }

    /**
     * Each frame it nudges the sprite right by a random step and attempts an attack at (x,
     * `endX`). It then picks the next state once `isActive` reports true.
     */
    private void updateTurning(final long now) {
        int jitter;
        // Negative steps, and any step while an event is pending, skip both the move and the
        // attack attempt.
        if ((jitter = RandomUtil.step(this.dropSteps)) >= 0 && !this.hasPendingEvent) {
            this.posX += jitter;
            final Hitbox ownBox = this.getBox(now, 0);
            // Keeps the box centre left of x=176. For example, width 20 at x=170 gives 180, which
            // clamps x to 166.
            if (this.getX() + (ownBox.width >> 1) >= 176) {
                this.setX(176 - (ownBox.width >> 1));
            }
            this.tryAttack(this.getX(), this.endX, this.layer, now, true);
        }
        if (this.isActive(now)) {
            this.alertTime = now;
            kindSwitch:
            switch (this.kind) {
                // Phases outside 0–5 change nothing, and the turning state repeats on the next
                // `isActive`.
                case 25: {
                    // Even phases re-enter state 1, odd phases pick a new state
                    switch (this.phase) {
                        case 0:
                        case 2:
                        case 4: {
                            this.setState((byte)1, now);
                            break;
                        }
                        case 1:
                        case 3:
                        case 5: {
                            this.dispatchState(now);
                            break kindSwitch;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                default: {
                    this.dispatchState(now);
                    break;
                }
            }
        }
    }

    /**
     * Heads for a side edge at the current y. The sprite is removed once `tryAttack` reports that
     * the point was reached.
     */
    private void updateSeeking(final long now) {
        // Kind 26 always resets the target to the left edge x=0 at the current y, on every call.
        if (this.kind == 26) {
            this.anchorX2 = 0;
            this.anchorY2 = this.getY();
            this.anchored = true;
        }
        if (!this.anchored) {
            // Other kinds pick the left edge (0) or the right edge (176) once, and keep that
            // choice while `anchored` is set.
            switch (RandomUtil.range(0, 1)) {
                case 0: {
                    this.anchorX2 = 0;
                    this.anchorY2 = this.getY();
                    this.anchored = true;
                    break;
                }
                case 1: {
                    this.anchorX2 = 176;
                    this.anchorY2 = this.getY();
                    this.anchored = true;
                    break;
                }
            }
        }
        if (this.tryAttack(this.anchorX2, this.anchorY2, this.layer, now, false)) {
            this.anchorX2 = 0;
            this.anchorY2 = 0;
            this.anchored = false;
            this.alive = false;
        }
    }

    /**
     * Attack step: on contact the player takes hit type 7 with the `attackId` stored earlier. When
     * `isActive` reports true it sets `attackMode` to 1, counts the hit and returns to movement
     * state 1.
     */
    private void updateBiting(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same as `updateBiting`. It also ignores `Flags.invincible`.
     */
    private void updateStriking(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Contact is skipped while `Flags.invincible` is set. With `action` 4, the player is also
     * pushed into state 11 unless it is in state 13.
     */
    private void updateLunging(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0) && !Flags.invincible) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
            if (this.action == 4 && GameState.getActivePlayer().stateId != 13) {
                GameState.getActivePlayer().setState((byte)11, now);
            }
        }
    }

    /**
     * Contact is skipped while `Flags.invincible` is set. With `action` 4, the player's
     * `confuseTime` is set to 3000.
     */
    private void updateCharging(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0) && !Flags.invincible) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
            if (this.action == 4) {
                GameState.getActivePlayer().confuseTime = 3000L;
            }
        }
    }

    /**
     * Same hit pattern as `updateBiting`, used by the swimming family.
     */
    private void updatePouncing(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same hit pattern as `updateBiting`, used by the hanging family.
     */
    private void updateSwatting(final long now) {
        if (this.isActive(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(this.attackId, 7, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * On contact the player is held in state 7 and moved 21 units right while `Flags.menuOpen` is
     * set. When the step ends, a held player is released and takes hit type 8.
     */
    private void updateCalling(final long now) {
        if (this.isActive(now)) {
            // `menuOpen` is cleared before the hit, so the release and the hit happen once, even
            // if another `updateCalling` runs in the same frame.
            if (Flags.menuOpen) {
                Flags.menuOpen = false;
                GameState.getActivePlayer().onHit(this.attackId, 8, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
            }
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0) && !Flags.invincible) {
            Flags.menuOpen = true;
            GameState.getActivePlayer().setState((byte)7, now);
            GameState.getActivePlayer().setX(GameState.getActivePlayer().getX() + 14 + 7);
        }
    }

    /**
     * When this ends it counts the hit and goes to `dispatchState` rather than state 1, and it
     * leaves `attackMode` unchanged. Contact deals hit type 8 and ignores `Flags.invincible`.
     */
    private void updateRetreating(final long now) {
        if (this.isActive(now)) {
            ++this.hitCount;
            this.dispatchState(now);
            return;
        }
        if (this.collides(now, GameState.getActivePlayer(), 3, 0)) {
            GameState.getActivePlayer().onHit(this.attackId, 8, this.collisionBox(now, GameState.getActivePlayer(), 3, 0), now);
        }
    }
}
