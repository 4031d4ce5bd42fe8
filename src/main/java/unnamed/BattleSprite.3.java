/*
 * Drives one enemy unit through a numbered state. Each call passes a time value h1 and either
 * advances one movement sub-sequence (climbSteps, attackPhase or actionIndex) or runs a chooser. A
 * sub-sequence step steers, moves towards a point offset from the active player in GameState, or
 * tries an attack, and each finished step calls dispatchState. dispatchState routes the inherited
 * state number to a chooser that rolls Rng.between(0, 100) and picks the next action code for
 * startAction, sometimes after prepareApproach or prepareRetreat. The choosers read and change
 * shared flags (cooldownFlag, active, hitCount, and eventFired with alertTime), so one choice
 * shapes the branches taken on the next call.
 */
package unnamed;

/**
 * Enemy unit driven by a numbered state machine: movement phases step towards
 * the player, and the per-state choosers pick the next action at random.
 */
public final class BattleSprite extends Actor {
    public int baseCooldown = 0x0;

    public long castStartTime = 0x0L;

    /**
     * Starts at -1. Every chooser uses its first table of branches only when this is 0 and its
     * second table for any other value. The only assignments in this class set it to 0 just before
     * a re-dispatch, so once cleared it is never set back to a non-zero value here.
     */
    public byte cooldownFlag = -0x1;

    /**
     * Set to 1 just before an attack (action code 1) that starts without prepareApproach or
     * prepareRetreat; nothing in this class resets it.
     */
    public byte attackMode = 0x0;

    /**
     * Attack x passed to tryAttack by all three movement sequences.
     */
    public int targetX = 0x0;

    /**
     * Attack y passed to tryAttack by the climbSteps and attackPhase sequences; the actionIndex
     * sequence uses a fixed y of 175 instead.
     */
    public int targetY = 0x0;

    /**
     * Passed as the third argument of every moveTo and tryAttack call, after the x and y of the
     * point.
     */
    public int layer = 0x0;

    public boolean hasPendingEvent = false;

    /**
     * When set, most chooser branches that read it clear it before starting a different action.
     * The cooldownFlag == 0 branch of states 5 to 9 is the exception and keeps it set.
     */
    public boolean active = false;

    /**
     * Set together with alertTime on some random rolls before action 3 starts; state 18 clears it.
     */
    public boolean eventFired = false;

    /**
     * Set only in state 26, right before action 8 starts.
     */
    private boolean charged = false;

    private boolean anchored = false;

    /**
     * Holds the h1 at which eventFired was last set.
     */
    public long alertTime = 0x0L;

    /**
     * Every movement step compares h1 against this value. A gap above 1000 ends the wait; a gap of
     * 1000 or less keeps the step waiting unless the player's box is present or tryAttack
     * succeeds.
     */
    private long lastFireTime = 0x0L;

    /**
     * The choosers read it: more than 1 forces an attack in states 1 and 4, 3 or more starts
     * action 8 in states 9 and 18, and reaching maxHits does the same in state 14.
     */
    public int hitCount = 0x0;

    /** Cap for {@link #hitCount}. */
    public int maxHits = 0x0;

    private int chargeLevel = 0x0;

    private int burstCount = 0x0;

    /**
     * Sub-step for states 10 to 13: values 1, 4 and 7 are handled and move on to 2, 5 and 8.
     */
    private int climbSteps = 0x0;

    /**
     * Sub-step for states 30 to 33: values 0, 2, 4, 7, 9 and 11 each advance to the next number.
     */
    private int attackPhase = 0x0;

    /**
     * Sub-step for states 34 to 37: values 2, 5 and 8 advance to 3, 6 and 0.
     */
    private int actionIndex = 0x0;


    // movement phases

    /**
     * Steps the {@link #climbSteps} sequence on once the target is reached or
     * the 1000 ms wait since the last fire has run out.
     */
    private void updateState10To13(long h1) {
        // Only values 1, 4 and 7 do any work; any other value leaves both the step and the state
        // untouched on this call.
        switch (climbSteps) {
            case 0x1:
                // Steering runs on every call in this step, whether or not the step advances.
                steerTowardLowerLeft(h1);
                // Proceeds when more than 1000 has passed since lastFireTime, or when getBox(h1,
                // 0) on the player is non-null. For example, lastFireTime 5000 and h1 6200 give a
                // gap of 1200, so the step moves on; h1 5800 gives 800, so it waits unless the box
                // exists.
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    // Heads for a point 30 to the right of the player at the player's y; a player
                    // at (100, 50) gives (130, 50). A false result means the point was not
                    // reached, so the step stays at 1 and is tried again on the next call.
                    boolean h2 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        h1, true);
                    if (!h2) {
                        return;  // still moving
                    }
                    // Action 2 is begun only if it is not already the current action, so a running
                    // action 2 is not started over.
                    if (2 != action) {
                        begin(2,
                              true,
                              h1);
                    }
                    // The new step is stored before dispatchState, so the chooser for the current
                    // state runs on this same call with the sequence already advanced.
                    climbSteps = 2;
                    dispatchState(h1);
                    return;
                }
                break;
            case 0x4:
                steerTowardLowerLeft(h1);
                // The order of the test matters: tryAttack is called only while the 1000 window is
                // still open. Once the window has run out, the step advances with no attack
                // attempt.
                if (h1 - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      h1,
                                      true)) {
                    break;  // still waiting, no engagement yet
                }
                // Both branches set step 5 and dispatch; the only difference is whether action 2
                // has to be begun first.
                if (action == 0x2) {
                    climbSteps = 5;
                    dispatchState(h1);
                    return;
                }
                begin(2,
                      true,
                      h1);
                climbSteps = 5;
                dispatchState(h1);
                return;
            case 0x7:
                steerTowardLowerLeft(h1);
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    boolean h2 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        h1, true);
                    // Unlike step 1, a failed move here breaks instead of returning; either way
                    // nothing else runs after the switch.
                    if (!h2) {
                        break;
                    }
                    if (2 != action) {
                        begin(2,
                              true,
                              h1);
                    }
                    climbSteps = 8;
                    dispatchState(h1);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps the {@link #attackPhase} sequence on once the target is reached or
     * the 1000 ms wait since the last fire has run out.
     */
    private void updateState30To33(long h1) {
        // Steps 0, 2, 7 and 11 are movement steps and 4 and 9 are attack steps. Each advances by
        // one, and the odd values in between fall to default.
        switch (attackPhase) {
            case 0x0:
                steerTowardMidline(h1);
                // Moves only in y: the x is the sprite's own getX(), so it lines up with the
                // player's height before action 1 begins. Unlike the later steps, this one does
                // not wait on lastFireTime.
                boolean h2 = moveTo(getX(), GameState.getActivePlayer().getY(),
                                    layer, 0x0, 60,
                                    true, h1, true);
                if (h2) {
                    begin(1,
                          true,
                          h1);
                    attackPhase = 1;
                    dispatchState(h1);
                    return;
                }
                break;
            case 0x2:
                steerTowardMidline(h1);
                // Same gate as the other movement steps; if the gate or the move fails, the step
                // returns and is retried on the next call.
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    boolean h3 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        h1, true);
                    if (!h3) {
                        return;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              h1);
                    }
                    attackPhase = 3;
                    dispatchState(h1);
                }
                return;
            case 0x4:
                steerTowardMidline(h1);
                // tryAttack runs only within 1000 of lastFireTime. Once that window has passed,
                // the step moves to 5 without any attack attempt.
                if (h1 - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      h1,
                                      true)) {
                    break;
                }
                if (1 != action) {
                    begin(1,
                          true,
                          h1);
                }
                attackPhase = 5;
                dispatchState(h1);
                return;
            case 0x7:
                steerTowardMidline(h1);
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    boolean h4 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        h1, true);
                    if (!h4) {
                        return;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              h1);
                    }
                    attackPhase = 8;
                    dispatchState(h1);
                }
                return;
            // Same test as step 4, but it advances to 10.
            case 0x9:
                steerTowardMidline(h1);
                if (h1 - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      h1,
                                      true)) {
                    break;
                }
                if (1 != action) {
                    begin(1,
                          true,
                          h1);
                }
                attackPhase = 10;
                dispatchState(h1);
                return;
            // Last movement step of this sequence; a failed move breaks, which ends the call the
            // same way a return would.
            case 0xB:
                steerTowardMidline(h1);
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    boolean h5 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        h1, true);
                    if (!h5) {
                        break;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              h1);
                    }
                    attackPhase = 12;
                    dispatchState(h1);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Steps the {@link #actionIndex} sequence on once the target is reached or
     * the 1000 ms wait since the last fire has run out.
     */
    private void updateState34To37(long h1) {
        // Runs steps 2, 5 and 8 using steerTowardDiagonal; any other value does nothing here.
        switch (actionIndex) {
            case 0x2:
                steerTowardDiagonal(h1);
                if (h1 - lastFireTime > 1000L
                        || (GameState.getActivePlayer().getBox(h1, 0x0)) != null) {
                    // The target is 30 to the right of the player and 80 lower in y; a player at
                    // (100, 250) gives (130, 170).
                    boolean h2 = moveTo(GameState.getActivePlayer().getX() + 30,
                                        GameState.getActivePlayer().getY() - 80, layer,
                                        80, 30, false,
                                        h1, true);
                    if (!h2) {
                        return;
                    }
                    if (2 != action) {
                        begin(2,
                              true,
                              h1);
                    }
                    actionIndex = 3;
                    dispatchState(h1);
                    return;
                }
                break;
            case 0x5:
                steerTowardDiagonal(h1);
                // Attacks at targetX with a fixed y of 175 rather than targetY, and only while the
                // 1000 window since lastFireTime is still open.
                if (h1 - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      175,
                                      layer,
                                      h1,
                                      true)) {
                    break;  // still waiting, not in contact
                }
                if (2 != action) {
                    begin(2,
                          true,
                          h1);
                }
                actionIndex = 6;
                dispatchState(h1);
                return;
            case 0x8:
                steerTowardDiagonal(h1);
                if (h1 - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      175,
                                      layer,
                                      h1,
                                      true)) {
                    break;
                }
                if (2 != action) {
                    begin(2,
                          true,
                          h1);
                }
                // Wrapping to 0 leaves a value this switch does not handle, so later calls do
                // nothing here until actionIndex holds 2, 5 or 8 again.
                actionIndex = 0;
                dispatchState(h1);
                return;
            default:
                break;
        }
    }

    // action choosers

    /** Hands the current state to the chooser for its group. */
    private void dispatchState(long l1) {
        // Groups the inherited state number by range. States that are not listed, such as 20 to 24
        // and 27 to 29, fall to default and no chooser runs. Choosers that reset cooldownFlag call
        // back in here, which re-enters the same state's chooser.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                decideStates1To4(l1);
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                decideStates5To9(l1);
                return;
            case 10:
            case 11:
            case 12:
            case 13:
                decideStates10To13(l1);
                return;
            case 14:
            case 15:
            case 26:
                decideStates14To15And26(l1);
                return;
            case 16:
            case 17:
            case 18:
            case 19:
                decideStates16To19(l1);
                return;
            case 25:
                decideState25(l1);
                return;
            case 30:
            case 31:
            case 32:
            case 33:
                decideStates30To33(l1);
                return;
            case 34:
            case 35:
            case 36:
            case 37:
                decideStates34To37(l1);
                return;
            case 38:
            case 39:
            case 40:
            case 41:
                decideStates38To41(l1);
                return;
            case 42:
                decideState42(l1);
                return;
            case 43:
                decideState43(l1);
                return;
            case 44:
                decideState44(l1);
                return;
            case 45:
                decideState45(l1);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next action for states 1 to 4 from cooldownFlag, active, hitCount and rolls in 0
     * to 100. Branches that break out of the switch reach the final startAction with code 3; the
     * default case returns, so any other state starts nothing.
     */
    private void decideStates1To4(long h1) {
        switch (state) {
            case 1:
                // A cooldownFlag of 0 selects the first table; the initial -1, or any other value,
                // selects the second table further down.
                if (cooldownFlag == 0) {
                    if (active) {
                        // A roll above 50 (say 73) clears active and starts action 2. A lower roll
                        // (say 31) keeps active set and prepares an approach before action 1.
                        if (Rng.between(0, 100) > 50) {
                            active = false;
                            startAction((byte) 2, h1);
                            return;
                        }
                        prepareApproach();
                        startAction((byte) 1, h1);
                        return;
                    }
                    // Two or more recorded hits force an attack. hitCount is cleared after the
                    // action has started, so counting starts again for the next choice.
                    if (hitCount > 1) {
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        hitCount = 0;
                        return;
                    }
                    // A roll above 20 starts action 3, and a second roll above 50 also records
                    // alertTime and sets eventFired. A roll of 20 or less falls through to an
                    // attack with attackMode 1.
                    if (Rng.between(0, 100) > 20) {
                        if (Rng.between(0, 100) > 50) {
                            alertTime = h1;
                            eventFired = true;
                        }
                        startAction((byte) 3, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    hitCount = 0;
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 50) {
                        active = false;
                        startAction((byte) 2, h1);
                        return;
                    }
                    prepareApproach();
                    startAction((byte) 1, h1);
                    return;
                }
                // The second table has a different order. Above 20 followed by above 50 attacks;
                // above 20 otherwise starts action 2; 20 or less goes to action 3 with the same
                // chance of an alert.
                if (Rng.between(0, 100) > 20) {
                    if (Rng.between(0, 100) > 50) {
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        hitCount = 0;
                        return;
                    }
                    startAction((byte) 2, h1);
                    return;
                }
                if (Rng.between(0, 100) > 50) {
                    alertTime = h1;
                    eventFired = true;
                }
                startAction((byte) 3, h1);
                return;
            case 2:
                if (cooldownFlag == 0) {
                    if (active) {
                        if (Rng.between(0, 100) > 50) {
                            active = false;
                            startAction((byte) 2, h1);
                            return;
                        }
                        prepareApproach();
                        startAction((byte) 1, h1);
                        return;
                    }
                    // In state 2 with cooldownFlag 0 and active not set, it attacks without any
                    // roll.
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 50) {
                        active = false;
                        startAction((byte) 2, h1);
                        return;
                    }
                    prepareApproach();
                    startAction((byte) 1, h1);
                    return;
                }
                // A roll below 70 starts action 2; otherwise the unit approaches and attacks.
                if (Rng.between(0, 100) < 70) {
                    startAction((byte) 2, h1);
                    return;
                }
                prepareApproach();
                startAction((byte) 1, h1);
                return;
            case 3:
                if (cooldownFlag == 0) {
                    if (active) {
                        // active is cleared before the roll, so both outcomes leave it false. A
                        // roll above 50 breaks to the final action 3; otherwise the unit retreats
                        // and attacks.
                        active = false;
                        if (Rng.between(0, 100) > 50) {
                            break;
                        }
                        prepareRetreat();
                        startAction((byte) 1, h1);
                        return;
                    }
                    if (Rng.between(0, 100) < 30) {
                        alertTime = h1;
                        eventFired = true;
                    }
                    startAction((byte) 3, h1);
                    return;
                }
                if (active) {
                    active = false;
                    if (Rng.between(0, 100) > 50) {
                        break;
                    }
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                // A roll below 20 sets cooldownFlag to 0 and dispatches again, so the same state
                // then chooses from the first table. Because the flag is now 0, this recursion
                // happens at most once.
                if (Rng.between(0, 100) < 20) {
                    cooldownFlag = 0;
                    dispatchState(h1);
                    return;
                }
                if (Rng.between(0, 100) < 30) {
                    alertTime = h1;
                    eventFired = true;
                }
                startAction((byte) 3, h1);
                return;
            case 4:
                // drops back to state 2 at 70 % health or less
                if (health <= maxHealth * 7 / 10) {
                    // With maxHealth 100 the threshold is 70. Health 70 switches to state 2 and
                    // returns without starting an action, while health 71 goes on to the tables
                    // below.
                    state = 2;
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (Rng.between(0, 100) > 50) {
                            active = false;
                            startAction((byte) 2, h1);
                            return;
                        }
                        prepareApproach();
                        startAction((byte) 1, h1);
                        return;
                    }
                    if (hitCount > 1) {
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        hitCount = 0;
                        return;
                    }
                    if (Rng.between(0, 100) > 20) {
                        if (Rng.between(0, 100) > 50) {
                            alertTime = h1;
                            eventFired = true;
                        }
                        startAction((byte) 3, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    hitCount = 0;
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 50) {
                        active = false;
                        startAction((byte) 2, h1);
                        return;
                    }
                    prepareApproach();
                    startAction((byte) 1, h1);
                    return;
                }
                if (Rng.between(0, 100) > 20) {
                    if (Rng.between(0, 100) > 50) {
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        hitCount = 0;
                        return;
                    }
                    startAction((byte) 2, h1);
                    return;
                }
                if (Rng.between(0, 100) > 50) {
                    alertTime = h1;
                    eventFired = true;
                }
                // After the alert roll this branch breaks and reaches the startAction(3) that
                // follows the switch.
                break;
            default:
                return;
        }
        // Shared end for the branches that break: state 3 after a high roll clears active, and the
        // last branch of state 4.
        startAction((byte) 3, h1);
    }

    /**
     * Picks the next action for states 16 to 19. As in decideStates1To4, branches that break end
     * in startAction(3), and any other state returns before it.
     */
    private void decideStates16To19(long h1) {
        switch (state) {
            case 16:
                if (cooldownFlag == 0) {
                    if (active) {
                        // A roll above 50 clears active and breaks to action 3; otherwise active
                        // stays set and the unit attacks with attackMode 1.
                        if (Rng.between(0, 100) > 50) {
                            active = false;
                            break;
                        }
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        return;
                    }
                    if (Rng.between(0, 100) > 20) {
                        // The alert is rarer here: it needs a second roll above 80.
                        if (Rng.between(0, 100) > 80) {
                            alertTime = h1;
                            eventFired = true;
                        }
                        startAction((byte) 3, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 50) {
                        active = false;
                        startAction((byte) 2, h1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                if (Rng.between(0, 100) > 50) {
                    int roll;
                    // The inner roll is kept in roll so two ranges can be tested against it. Above
                    // 10 starts action 2, 6 to 10 approaches and attacks, and 5 or less attacks
                    // with attackMode 1; a roll of 8 takes the approach branch.
                    if ((roll = Rng.between(0, 100)) > 10) {
                        startAction((byte) 2, h1);
                        return;
                    }
                    if (roll <= 10 && roll > 5) {
                        prepareApproach();
                        startAction((byte) 1, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    return;
                }
                // A first roll of 50 or less makes the unit retreat before attacking.
                prepareRetreat();
                startAction((byte) 1, h1);
                return;
            case 17:
                if (cooldownFlag == 0) {
                    if (active) {
                        // State 17 leaves only on a roll above 70; otherwise it keeps active set
                        // and approaches.
                        if (Rng.between(0, 100) > 70) {
                            active = false;
                            startAction((byte) 2, h1);
                            return;
                        }
                        prepareApproach();
                        startAction((byte) 1, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 70) {
                        active = false;
                        startAction((byte) 2, h1);
                        return;
                    }
                    prepareApproach();
                    startAction((byte) 1, h1);
                    return;
                }
                // A roll below 90 starts action 2, so approaching here needs a roll of 90 or more.
                if (Rng.between(0, 100) < 90) {
                    startAction((byte) 2, h1);
                    return;
                }
                prepareApproach();
                startAction((byte) 1, h1);
                return;
            case 18:
                // State 18 ignores cooldownFlag and makes no rolls. It clears active and
                // eventFired and always starts action 3, then also starts action 8 right after
                // when hitCount is 3 or more.
                active = false;
                eventFired = false;
                startAction((byte) 3, h1);
                if (hitCount >= 3) {
                    startAction((byte) 8, h1);
                    return;
                }
                return;
            case 19:
                if (cooldownFlag == 0) {
                    if (active) {
                        // Any roll above 20 clears active and breaks to action 3; only a roll of
                        // 20 or less keeps active set and attacks.
                        if (Rng.between(0, 100) > 20) {
                            active = false;
                            break;
                        }
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        return;
                    }
                    if (Rng.between(0, 100) < 20) {
                        attackMode = 1;
                        startAction((byte) 1, h1);
                        return;
                    }
                    if (Rng.between(0, 100) < 20) {
                        alertTime = h1;
                        eventFired = true;
                    }
                    startAction((byte) 3, h1);
                    return;
                }
                if (active) {
                    // Without cooldownFlag 0, an active unit always drops active and retreats into
                    // action 1.
                    active = false;
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                // A roll below 80 retreats and attacks; any other roll may record an alert and
                // then breaks to action 3.
                if (Rng.between(0, 100) < 80) {
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                if (Rng.between(0, 100) < 20) {
                    alertTime = h1;
                    eventFired = true;
                }
                break;
            default:
                return;
        }
        startAction((byte) 3, h1);
    }

    /**
     * Picks the next action for states 14, 15 and 26. Every branch starts its own action directly,
     * so nothing follows the switch and any other state does nothing.
     */
    private void decideStates14To15And26(long h1) {
        switch (state) {
            case 14:
                // Checked before anything else: once hitCount reaches maxHits, action 8 starts.
                // With both at their initial 0 the test already passes.
                if (hitCount >= maxHits) {
                    startAction((byte) 8, h1);
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        // active is cleared before the roll. A roll above 50 starts action 3;
                        // otherwise the unit retreats and attacks.
                        active = false;
                        if (Rng.between(0, 100) > 50) {
                            startAction((byte) 3, h1);
                            return;
                        }
                        prepareRetreat();
                        startAction((byte) 1, h1);
                        return;
                    }
                    // Only a roll below 10 records the alert before action 3.
                    if (Rng.between(0, 100) < 10) {
                        alertTime = h1;
                        eventFired = true;
                    }
                    startAction((byte) 3, h1);
                    return;
                }
                if (active) {
                    active = false;
                    if (Rng.between(0, 100) > 50) {
                        startAction((byte) 3, h1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                // A roll below 10 clears cooldownFlag and dispatches again, which re-enters state
                // 14 through the first table; the hitCount check runs again on that pass.
                if (Rng.between(0, 100) < 10) {
                    cooldownFlag = 0;
                    dispatchState(h1);
                    return;
                }
                if (Rng.between(0, 100) < 10) {
                    alertTime = h1;
                    eventFired = true;
                }
                startAction((byte) 3, h1);
                return;
            case 15:
                if (cooldownFlag == 0) {
                    if (active) {
                        active = false;
                        if (Rng.between(0, 100) > 50) {
                            startAction((byte) 3, h1);
                            return;
                        }
                        prepareRetreat();
                        startAction((byte) 1, h1);
                        return;
                    }
                    // A roll below 50 goes to action 3, with a further roll below 20 adding an
                    // alert; a roll of 50 or more attacks with attackMode 1.
                    if (Rng.between(0, 100) < 50) {
                        if (Rng.between(0, 100) < 20) {
                            alertTime = h1;
                            eventFired = true;
                        }
                        startAction((byte) 3, h1);
                        return;
                    }
                    attackMode = 1;
                    startAction((byte) 1, h1);
                    return;
                }
                if (active) {
                    active = false;
                    if (Rng.between(0, 100) > 50) {
                        startAction((byte) 3, h1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, h1);
                    return;
                }
                // Same re-dispatch as in state 14, but it needs a roll below 20 instead of below
                // 10.
                if (Rng.between(0, 100) < 20) {
                    cooldownFlag = 0;
                    dispatchState(h1);
                    return;
                }
                if (Rng.between(0, 100) < 20) {
                    alertTime = h1;
                    eventFired = true;
                }
                startAction((byte) 3, h1);
                return;
            case 26:
                // State 26 makes no roll: it marks charged and starts action 8.
                charged = true;
                startAction((byte) 8, h1);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next action for states 5 to 9. Branches that break end in prepareRetreat followed
     * by startAction(1) after the switch; any other state returns before that.
     */
    private void decideStates5To9(long l1) {
        switch (state) {
            case 5:
            case 6:
            case 7:
                // States 5, 6 and 7 share one table.
                if (cooldownFlag == 0) {
                    if (active) {
                        // With cooldownFlag 0 an active unit keeps active set. Above 80 it
                        // approaches before attacking; otherwise it attacks with attackMode 1.
                        if (Rng.between(0, 100) > 80) {
                            prepareApproach();
                            startAction((byte) 1, l1);
                            return;
                        }
                        attackMode = 1;
                        startAction((byte) 1, l1);
                        return;
                    }
                    // A roll above 50 breaks to the shared retreat-and-attack steps after the
                    // switch; a roll of 50 or less attacks directly.
                    if (Rng.between(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    startAction((byte) 1, l1);
                    return;
                }
                if (active) {
                    // Only a roll above 75 clears active and starts action 2; 75 or less retreats
                    // and attacks with active still set.
                    if (Rng.between(0, 100) > 75) {
                        active = false;
                        startAction((byte) 2, l1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, l1);
                    return;
                }
                // A roll above 20 starts action 2; otherwise the unit retreats and attacks.
                if (Rng.between(0, 100) > 20) {
                    startAction((byte) 2, l1);
                    return;
                }
                prepareRetreat();
                startAction((byte) 1, l1);
                return;
            case 8:
                // drops back to state 7 at half health or less
                if (health <= maxHealth / 2) {
                    // With maxHealth 100, health 50 switches to state 7 and returns with no action
                    // on this call. Health 51 continues with the same table as states 5 to 7.
                    state = 7;
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (Rng.between(0, 100) > 80) {
                            prepareApproach();
                            startAction((byte) 1, l1);
                            return;
                        }
                        attackMode = 1;
                        startAction((byte) 1, l1);
                        return;
                    }
                    if (Rng.between(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    startAction((byte) 1, l1);
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 75) {
                        active = false;
                        startAction((byte) 2, l1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, l1);
                    return;
                }
                if (Rng.between(0, 100) > 20) {
                    startAction((byte) 2, l1);
                    return;
                }
                prepareRetreat();
                startAction((byte) 1, l1);
                return;
            case 9:
                // State 9 checks hits first: three or more start action 8 regardless of
                // cooldownFlag or active.
                if (hitCount >= 3) {
                    startAction((byte) 8, l1);
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (Rng.between(0, 100) > 80) {
                            prepareApproach();
                            startAction((byte) 1, l1);
                            return;
                        }
                        attackMode = 1;
                        startAction((byte) 1, l1);
                        return;
                    }
                    if (Rng.between(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    startAction((byte) 1, l1);
                    return;
                }
                if (active) {
                    if (Rng.between(0, 100) > 75) {
                        active = false;
                        startAction((byte) 2, l1);
                        return;
                    }
                    prepareRetreat();
                    startAction((byte) 1, l1);
                    return;
                }
                if (Rng.between(0, 100) > 20) {
                    startAction((byte) 2, l1);
                    return;
                }
                // A low roll here breaks to the shared steps after the switch, which also retreat
                // and attack, so the result matches states 5 to 8.
                break;
            default:
                return;
        }
        // Shared end for the branches that break: retreat first, then start action 1.
        prepareRetreat();
        startAction((byte) 1, l1);
    }
}
