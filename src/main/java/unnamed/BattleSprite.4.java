/*
 * Picks an enemy's next action each time one of its private methods runs. Four methods branch on
 * kind, and three scripted methods step through a sequence counter. The kind-based methods read
 * cooldownFlag, active, hp and mp, plus fresh RandomUtil.randomInt(0, 100) rolls. They usually end
 * in one setState call, often preceded by attackMode = 1, scheduleAttack or scheduleRetreat. The
 * scripted methods advance phase, chargeLevel or climbSteps only once hitCount reaches a
 * threshold, and reset hitCount to 0 whenever they advance. The now argument is only passed on to
 * setState or dispatchState, or stamped into alertTime.
 */
package unnamed;

// =============================================================================
// unnamed.BattleSprite  –  Enemy AI: picks the next action from the enemy kind, its HP and random rolls.
// =============================================================================
public final class BattleSprite extends Actor {
    public int           baseCooldown       = 0;
    public long          castStartTime       = 0;
    /**
     * Starts at -1, so every chooser takes its non-zero branches until it becomes 0. The only
     * writes here are in kinds 32, 36 and 37, which set it to 0 right before dispatchState and do
     * not restore the old value afterward.
     */
    public byte          cooldownFlag       = -1;
    /**
     * Set to 1 as one of the three ways of entering state 1, the others being scheduleAttack and
     * scheduleRetreat; no method here ever sets it back to 0.
     */
    public byte          attackMode         = 0;
    public boolean       hasPendingEvent      = false;
    /**
     * Some branches clear this before rolling and others only on certain outcomes. Where a roll
     * picks state 1 without clearing it, active stays true, so the next call takes the same active
     * branch again.
     */
    public boolean       active         = false;
    /**
     * Every alert path sets this to true together with alertTime = now. No method here sets it
     * back to false, so once any alert roll succeeds it stays true.
     */
    public boolean       eventFired         = false;              private boolean      anchored            = false;
    /**
     * Holds the now of the most recent successful alert roll; it is written only alongside
     * eventFired = true.
     */
    public long          alertTime          = 0;
    /**
     * The scripted methods only compare this and reset it to 0 when a step advances. A step
     * needing 3 therefore waits until the count reaches 3, and every advance leaves the next step
     * counting from 0.
     */
    public int           hitCount           = 0;
    /**
     * phase selects the step in updateSequenceA; done raises the hit threshold of phase 3 from 1
     * to 2.
     */
    private boolean      done               = false;              private int          phase              = 0;
    /**
     * Raises the hit threshold of chargeLevel 1 in updateSequenceB from 1 to 2, the same role done
     * plays in updateSequenceA.
     */
    private boolean      extended           = false;
    /**
     * Step selector for updateSequenceB; only level 1 moves it (to 2), while levels 4, 6, 7, 9, 11
     * and 12 leave it unchanged.
     */
    private int          chargeLevel        = 0;
    /**
     * Zeroed by updateCycle when step 5 advances.
     */
    private long         elapsedTime        = 0;
    /**
     * Cleared together with elapsedTime when updateCycle leaves step 5.
     */
    private boolean      effectActive2       = false;
    /**
     * flagged decides where updateCycle step 5 goes (true to step 6, false back to 0); climbSteps
     * is the current updateCycle step.
     */
    private boolean      flagged            = false;              private int          climbSteps         = 0;
    private int          attackPhase        = 0;

    // Next action for enemy kinds 10 to 13.
    private void updateState10To13(long now) {
        // Each case has the same three-branch shape: the cooldownFlag == 0 test comes first, then
        // active, then an idle roll. Every leaf here calls setState exactly once, and kinds
        // outside 10 to 13 return without choosing a state.
        switch (this.kind) {
            case 10:
                // With cooldownFlag 0 and not active, a first roll above 30 leads to state 3, and
                // an independent second roll above 80 also raises the alert. For example, rolls 45
                // then 85 give state 3 with eventFired; 45 then 60 give plain state 3; a first
                // roll of 20 gives attackMode 1 with state 1.
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        // A roll above 50 clears active and picks state 3; otherwise active stays
                        // set and attackMode 1 goes with state 1.
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 30) {
                        if (RandomUtil.randomInt(0, 100) > 80) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    // Outside cooldown 0, an active kind 10 clears active and picks state 2 on a
                    // roll above 50; otherwise it keeps active and schedules an attack.
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    // One roll splits three ways: below 65 gives state 2, 65 to 89 gives state 3,
                    // and 90 or more gives scheduleAttack with state 1. A roll of 70 lands in the
                    // middle band, where a second roll above 75 also raises the alert.
                    int aiRandB = RandomUtil.randomInt(0, 100);
                    if (aiRandB < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRandB >= 65 && aiRandB < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            // Kind 11 leans toward state 3. With cooldownFlag 0 and idle, a roll below 70 picks
            // it, with a second roll below 20 adding the alert. The active path retreats instead
            // of setting attackMode.
            case 11:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) < 70) {
                        if (RandomUtil.randomInt(0, 100) < 20) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    // Active is cleared before the roll, so whichever action follows, the next
                    // call starts from the idle branch.
                    this.active = false;
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else if (RandomUtil.randomInt(0, 100) < 20) {
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    if (RandomUtil.randomInt(0, 100) < 20) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                }
            // Kind 12 never picks state 3; every leaf ends in state 1 or 2. With cooldownFlag 0 it
            // always enters state 1, varying only between retreat, attackMode and scheduleAttack,
            // and it leaves active set.
            case 12:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                        return;
                    } else if (RandomUtil.randomInt(0, 100) > 70) {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                } else if (this.active) {
                    // Active is cleared only on a roll above 80, so this branch usually attacks
                    // and stays active.
                    if (RandomUtil.randomInt(0, 100) > 80) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else if (RandomUtil.randomInt(0, 100) > 10) {
                    setState((byte) 2, now);
                    return;
                } else {
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
            case 13:
                // This cutoff overrides every roll. With mp 200 the limit is 200 * 13 / 20 = 130,
                // so hp 130 or less always gives state 8. Integer division rounds down, so mp 7
                // gives 91 / 20 = 4. Above the limit, kind 13 uses exactly the same rolls and
                // thresholds as kind 10.
                if (this.hp <= this.mp * 13 / 20) {
                    setState((byte) 8, now);
                    return;
                }
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 30) {
                        if (RandomUtil.randomInt(0, 100) > 80) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    // The same three-band split as kind 10's idle roll: below 65, 65 to 89, and 90
                    // or more.
                    int aiRandA = RandomUtil.randomInt(0, 100);
                    if (aiRandA < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRandA >= 65 && aiRandA < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            default:
                return;
        }
    }

    // Next action for enemy kinds 30 to 33.
    private void updateState30To33(long now) {
        // Same three-branch shape as the kinds 10 to 13 method. In kind 32 one idle outcome hands
        // off to dispatchState instead of calling setState.
        switch (this.kind) {
            // Matches kind 10 except for the active branch outside cooldown 0, where a roll above
            // 30 rather than 50 clears active and picks state 2.
            case 30:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                        return;
                    } else if (RandomUtil.randomInt(0, 100) > 30) {
                        if (RandomUtil.randomInt(0, 100) > 80) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    // The first two bands end with break, which leaves the switch rather than the
                    // if. Control then reaches the method end, so it never falls into case 31.
                    int aiRand = RandomUtil.randomInt(0, 100);
                    if (aiRand < 65) {
                        setState((byte) 2, now);
                        break;
                    } else if (aiRand >= 65 && aiRand < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        break;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            // Kind 31 never picks state 3 and never calls scheduleAttack. Its state 1 entries come
            // only from scheduleRetreat or attackMode.
            case 31:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 2, now);
                        } else {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        }
                        return;
                    }
                    // Idle with cooldownFlag 0 uses no roll: it always sets attackMode 1 and state
                    // 1.
                    this.attackMode = 1;
                    setState((byte) 1, now);
                    return;
                } else if (this.active) {
                    // Active: a roll above 50 clears active and picks state 2; otherwise active
                    // stays set and it retreats.
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 70) {
                    setState((byte) 2, now);
                    return;
                } else {
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
            // Kind 32 always clears active before rolling in its active branches. Its idle path
            // with cooldownFlag 0 always ends in state 3, and the if just above only decides
            // whether the alert is raised first.
            case 32:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        this.active = false;
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.randomInt(0, 100) < 30) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                } else if (this.active) {
                    this.active = false;
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 20) {
                    this.cooldownFlag = 0;
                    dispatchState(now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 30) {
                    this.alertTime = now;
                    this.eventFired = true;
                    setState((byte) 3, now);
                    return;
                } else {
                    setState((byte) 3, now);
                    return;
                }
            case 33:
                // Same cutoff as kind 13 (hp at most mp * 13 / 20 gives state 8). Above it, kind
                // 33 uses the same rolls as kind 13.
                if (this.hp <= this.mp * 13 / 20) {
                    setState((byte) 8, now);
                    return;
                }
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 30) {
                        if (RandomUtil.randomInt(0, 100) > 80) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    int aiRand2 = RandomUtil.randomInt(0, 100);
                    if (aiRand2 < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRand2 >= 65 && aiRand2 < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            default:
                return;
        }
    }

    // Next action for enemy kinds 34 to 37.
    private void updateState34To37(long now) {
        // Kind 35 repeats kind 31, kind 36 repeats kind 32, and kind 37 switches between kind 36
        // and kind 34 behaviour depending on hp.
        switch (this.kind) {
            // Compared with kind 30, an active kind 34 with cooldownFlag 0 clears active only on a
            // roll above 70. When idle, almost any roll above 10 picks state 3, with a rarer alert
            // on a second roll above 90.
            case 34:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 70) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 10) {
                        if (RandomUtil.randomInt(0, 100) > 90) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    // A roll above 30 clears active and picks state 2; only the remaining low
                    // rolls attack.
                    if (RandomUtil.randomInt(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    // As in kind 30, the break in the first two bands ends the method rather than
                    // falling into case 35.
                    int aiRand3 = RandomUtil.randomInt(0, 100);
                    if (aiRand3 < 65) {
                        setState((byte) 2, now);
                        break;
                    } else if (aiRand3 >= 65 && aiRand3 < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        break;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            // Same branches and thresholds as kind 31.
            case 35:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 2, now);
                        } else {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        }
                        return;
                    }
                    this.attackMode = 1;
                    setState((byte) 1, now);
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 70) {
                    setState((byte) 2, now);
                    return;
                } else {
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
            // Same as kind 32, including the dispatchState hand-off on an idle first roll below
            // 20.
            case 36:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        this.active = false;
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.randomInt(0, 100) < 30) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                } else if (this.active) {
                    this.active = false;
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 20) {
                    this.cooldownFlag = 0;
                    dispatchState(now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 30) {
                    this.alertTime = now;
                    this.eventFired = true;
                    setState((byte) 3, now);
                    return;
                } else {
                    setState((byte) 3, now);
                    return;
                }
            case 37:
                // At half HP or less this kind behaves like kind 36.
                if (this.hp <= this.mp >> 1) {
                    if (this.cooldownFlag == 0) {
                        if (this.active) {
                            this.active = false;
                            if (RandomUtil.randomInt(0, 100) > 50) {
                                setState((byte) 3, now);
                                return;
                            }
                            scheduleAttack();
                            setState((byte) 1, now);
                            return;
                        } else if (RandomUtil.randomInt(0, 100) < 30) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else if (this.active) {
                        this.active = false;
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.randomInt(0, 100) < 20) {
                        // Same hand-off as kind 36: cooldownFlag becomes 0 and dispatchState makes
                        // the choice instead.
                        this.cooldownFlag = 0;
                        dispatchState(now);
                        return;
                    } else if (RandomUtil.randomInt(0, 100) < 30) {
                        this.alertTime = now;
                        this.eventFired = true;
                        setState((byte) 3, now);
                        return;
                    } else {
                        setState((byte) 3, now);
                        return;
                    }
                } else if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 70) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 10) {
                        if (RandomUtil.randomInt(0, 100) > 90) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int aiRand4 = RandomUtil.randomInt(0, 100);
                    if (aiRand4 < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRand4 >= 65 && aiRand4 < 90) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            default:
                return;
        }
    }

    // Next action for enemy kinds 38 to 41.
    private void updateState38To41(long now) {
        switch (this.kind) {
            // Like kind 34, except that an active kind 38 with cooldownFlag 0 clears active on a
            // roll above 60 instead of 70. Its idle split outside cooldown 0 is also more passive:
            // below 80 gives state 2, 80 to 94 gives state 3, and 95 or more attacks.
            case 38:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 60) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 10) {
                        if (RandomUtil.randomInt(0, 100) > 90) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int aiRand5 = RandomUtil.randomInt(0, 100);
                    // A roll of 90 falls in the state 3 band, where a second roll above 75 also
                    // raises the alert.
                    if (aiRand5 < 80) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRand5 >= 80 && aiRand5 < 95) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            // Same as kind 31 except for the idle roll: below 85 picks state 2, so retreats are
            // rarer.
            case 39:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 2, now);
                        } else {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        }
                        return;
                    }
                    this.attackMode = 1;
                    setState((byte) 1, now);
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 85) {
                    setState((byte) 2, now);
                    return;
                } else {
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
            // Kind 40 uses no roll when active: it always clears active and attacks. Every other
            // path ends in state 3, with a roll below 10 adding the alert.
            case 40:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        this.active = false;
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.randomInt(0, 100) < 10) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                } else if (this.active) {
                    this.active = false;
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.randomInt(0, 100) < 10) {
                    this.alertTime = now;
                    this.eventFired = true;
                    setState((byte) 3, now);
                    return;
                } else {
                    setState((byte) 3, now);
                    return;
                }
            case 41:
                // Below 70% HP this enemy turns into kind 39.
                if (this.hp <= this.mp * 7 / 10) {
                    this.kind = 39;
                    return;
                }
                // Above the limit, kind 41 follows kind 38's thresholds exactly.
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.randomInt(0, 100) > 60) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.randomInt(0, 100) > 10) {
                        if (RandomUtil.randomInt(0, 100) > 90) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                    } else {
                        this.attackMode = 1;
                        setState((byte) 1, now);
                    }
                    return;
                } else if (this.active) {
                    if (RandomUtil.randomInt(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int aiRand6 = RandomUtil.randomInt(0, 100);
                    if (aiRand6 < 80) {
                        setState((byte) 2, now);
                        return;
                    } else if (aiRand6 >= 80 && aiRand6 < 95) {
                        if (RandomUtil.randomInt(0, 100) > 75) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                }
            default:
                return;
        }
    }

    // Scripted action sequence driven by phase and hitCount.
    private void updateSequenceA(long now) {
        // Only phases 1, 3 and 5 act. The phases this method moves to (2, 4 and 0) fall to default
        // and do nothing, so the sequence holds there until phase changes again. Each acting step
        // sets its waiting state first, then calls setState a second time with 1 once the
        // threshold is reached.
        switch (this.phase) {
            case 1:
                setState((byte) 3, now);
                // Phase 1 waits in state 3 for three hits. At hitCount 3 it resets the count to 0,
                // moves to phase 2 and sets state 1.
                if (this.hitCount >= 3) {
                    this.hitCount = 0;
                    this.phase = 2;
                    setState((byte) 1, now);
                    return;
                }
                return;
            case 3:
                setState((byte) 2, now);
                // Phase 3 needs one hit when done is false and two when it is true; both paths
                // advance the same way, to phase 4 with scheduleAttack.
                if (!this.done) {
                    if (this.hitCount >= 1) {
                        this.hitCount = 0;
                        this.phase = 4;
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    return;
                } else if (this.hitCount >= 2) {
                    this.hitCount = 0;
                    this.phase = 4;
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    return;
                }
            case 5:
                setState((byte) 3, now);
                // One hit in phase 5 returns the sequence to phase 0.
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.phase = 0;
                    setState((byte) 1, now);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Scripted action sequence driven by chargeLevel and hitCount.
    private void updateSequenceB(long now) {
        // Only level 1 advances. The other listed levels reset hitCount on every call without
        // changing chargeLevel, so they repeat the same state. Level 2, reached from level 1, and
        // any unlisted level do nothing.
        switch (this.chargeLevel) {
            case 1:
                setState((byte) 2, now);
                // With extended true, a single hit keeps level 1 waiting in state 2, and a second
                // hit is needed to advance.
                if (this.extended) {
                    if (this.hitCount >= 2) {
                        this.hitCount = 0;
                        this.chargeLevel = 2;
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    return;
                } else if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.chargeLevel = 2;
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    return;
                }
            case 4:
            case 6:
            case 7:
            case 11:
                // These levels discard any hits and hold state 3.
                this.hitCount = 0;
                setState((byte) 3, now);
                return;
            case 9:
            case 12:
                // These levels discard any hits and pick state 1.
                this.hitCount = 0;
                setState((byte) 1, now);
                return;
            default:
                return;
        }
    }

    // Scripted action cycle driven by climbSteps and hitCount.
    private void updateCycle(long now) {
        // Steps 0, 3 and 6 wait in state 3 and, after one hit, move to steps 1, 4 and 7 with state
        // 1; step 3 also schedules an attack. Steps 1, 4 and 7 fall to default. Steps 2, 5 and 8
        // wait in state 2 and advance through a recursive call. That recursion stays one level
        // deep because hitCount is reset to 0 first, so the target step can only set state 3 and
        // return.
        switch (this.climbSteps) {
            case 0:
                setState((byte) 3, now);
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.climbSteps = 1;
                    setState((byte) 1, now);
                    return;
                }
                return;
            case 2:
                setState((byte) 2, now);
                // Trace: at climbSteps 2 with hitCount 1, state 2 is set, the count becomes 0 and
                // the step becomes 3. The nested call then sets state 3, sees a count of 0 and
                // stops, so the call ends at step 3 in state 3.
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.climbSteps = 3;
                    updateCycle(now);
                    return;
                }
                return;
            case 3:
                setState((byte) 3, now);
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.climbSteps = 4;
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
                return;
            case 5:
                setState((byte) 2, now);
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    // Both exits from step 5 clear effectActive2 and elapsedTime; flagged then
                    // chooses step 6 or step 0.
                    this.effectActive2 = false;
                    this.elapsedTime = 0;
                    if (this.flagged) {
                        this.climbSteps = 6;
                    } else {
                        this.climbSteps = 0;
                    }
                    updateCycle(now);
                    return;
                }
                return;
            case 6:
                setState((byte) 3, now);
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    this.climbSteps = 7;
                    setState((byte) 1, now);
                    return;
                }
                return;
            case 8:
                setState((byte) 2, now);
                if (this.hitCount >= 1) {
                    this.hitCount = 0;
                    // Step 8 closes the cycle by returning to step 0, whose nested call sets state
                    // 3.
                    this.climbSteps = 0;
                    updateCycle(now);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
