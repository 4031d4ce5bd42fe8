/*
 * Runs one battle sprite on top of Actor: its state changes, its drawing and its reaction to hits.
 * The private handleEvent methods each map a byte state to an animation action for a family of
 * sprites. They call super.setState first, then begin, and record the timestamps and counters that
 * later steps read. render picks a draw routine by kind; each routine plays the renderer at the
 * time elapsed since stateTime and subtracts Viewport.offsetY to turn world y into screen y. onHit
 * lowers hp, enters state 5 at zero hp or starts this kind's reaction, and always ends with
 * throttleEvent. The static BattleFlags fields (deathFlag, markerEnabled, markerShowing) are
 * shared with the rest of the battle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleSprite extends Actor {
    
    public int spriteValue = 0;
    /**
     * Frames 0 to 3 are drawn as the four corners of the target marker in drawWithFrame, so this
     * must be set whenever that marker can show.
     */
    public FrameAnimation bodyAnim = null;
    /**
     * Direction of the marker pulse: true while hpBonus grows, false while it shrinks.
     */
    private boolean canAct2 = true;
    /**
     * Current marker corner offset in pixels; drawWithFrame steps it by 2 per draw and keeps it
     * within 0 to 30.
     */
    private int hpBonus = 0;
    /**
     * For kinds 20 to 28, a hit with mask 1 to 6 or 10 sets this from RandomUtil.range(3, 5), and
     * offsetY from RandomUtil.range(0, 2).
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Screen position at the moment of such a hit; anchorY already has Viewport.offsetY taken off.
     */
    public int anchorX = 0;
    public int anchorY = 0;
    /**
     * Set when state 9 is entered and when kinds 21 and 22 take a hit with mask 1 to 6 or 10.
     */
    public long backAnimTime = 0L;
    public int burstIndex = 0;
    /**
     * Set on entering state 5 to half of the extent of frame 0 of the current action; burstIndex
     * and frameTick are zeroed at the same moment.
     */
    public int burstDelay = 0;
    public long castStartTime = 0L;
    private int frameTick = 0;
    /**
     * Damage mask of the hit that brought hp to zero; it is stored before state 5 is requested.
     */
    public int hitType = 0;
    public boolean marked = false;
    public long lastShotTime = 0L;
    public boolean locked = false;
    private boolean paused = false;
    private boolean queued = false;
    
    /**
     * Set whenever kinds 20 to 28 start their hit reaction by entering state 9.
     */
    public long alertTime = 0L;
    
    /**
     * Set to the timestamp each time state 1 is entered.
     */
    private long lastFireTime = 0L;
    /**
     * Set on entering state 2, from getAnimFrameA, getAnimFrameB or getAnimFrameC depending on the
     * handler and its phase.
     */
    public int attackId = 0;
    public int hitCount = 0;
    public static long sharedTime = 0L;
    /**
     * While true, drawWithFrame holds the body at the fixed animation time spawnTime, and kind 25
     * takes damage without starting beginStep.
     */
    private boolean awaitingKey = false;
    private long spawnTime = 0L;
    private boolean triggered = false;
    /**
     * Chooses the state 3 action in handleEventA: 1 gives action 5, 5 gives action 6, and any
     * other value starts none.
     */
    private int actionPhase = 0;
    private boolean charging = false;
    /**
     * Chooses the state 3 action in handleEventB; attackStep is reset to 0 for patterns 4, 5 and
     * 7, and patternStartTime is set for pattern 11.
     */
    private int attackPattern = 0;
    private int attackStep = 0;
    private long patternStartTime = 0L;
    
    /**
     * Plays the kind 44 effect in drawWithFrame and is read there without a null check.
     */
    public FrameAnimation auraSprite = null;
    
    /**
     * effectTime restarts on every draw in which kind 44 with action 5 has box 1; once
     * effectActive is set, nothing in this class clears it.
     */
    private long effectTime = 0L;
    private boolean effectActive = false;
    private boolean finished = false;
    /**
     * Chooses the actions for states 2 and 3 in handleEventC, as attackPhase does in handleEventD.
     */
    private int climbSteps = 0;
    private int attackPhase = 0;
    
    /**
     * State handler in which state 3 picks its action from actionPhase. States 5 and 9 change only
     * while isAlive2 is true, and state 6 only while hp is above 0; otherwise the call leaves the
     * state as it was. States 8 and above 9 do nothing.
     */
    private void handleEventA(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 1 -> {
            super.setState(newState, timestamp);
            // State 1 starts no new action; it only records when it began.
            lastFireTime = timestamp;
        }
        case 2 -> {
            super.setState(newState, timestamp);
            attackId = getAnimFrameA();
            begin(4, false, timestamp);
        }
        case 3 -> {
            super.setState(newState, timestamp);
            switch (actionPhase) {
            case 1 -> begin(5, false, timestamp);
            case 5 -> begin(6, false, timestamp);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(1, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, timestamp);
                }
                // Either mask path starts action 3, so the death action does not depend on hitType
                // here.
                default -> begin(3, false, timestamp);
                }
                castStartTime = timestamp;
                burstIndex = 0;
                // Example: if frame 0 of the death action has extent 40, burstDelay becomes 20.
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(3, false, timestamp);
            }
        }
        case 7 -> {
            super.setState(newState, timestamp);
            // The move state sets up its own action through startMoveState instead of calling
            // begin.
            startMoveState(timestamp);
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                backAnimTime = timestamp;
                begin(3, false, timestamp);
            }
        }
        default -> {
        }
        }
    }
    
    /**
     * Same layout as handleEventA, except that state 2 loops action 4, state 4 loops action 2 and
     * state 3 follows attackPattern.
     */
    private void handleEventB(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 1 -> {
            super.setState(newState, timestamp);
            lastFireTime = timestamp;
        }
        case 2 -> {
            super.setState(newState, timestamp);
            attackId = getAnimFrameA();
            begin(4, true, timestamp);
        }
        case 3 -> {
            super.setState(newState, timestamp);
            switch (attackPattern) {
            case 4, 5, 7 -> {
                attackStep = 0;
                begin(5, false, timestamp);
            }
            // Pattern 6 goes straight to action 7 and leaves attackStep as it was.
            case 6 -> begin(7, false, timestamp);
            case 11 -> {
                patternStartTime = timestamp;
                // Pattern 11 is the only state 3 choice that loops its action, timed from
                // patternStartTime.
                begin(13, true, timestamp);
            }
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(2, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, timestamp);
                }
                default -> begin(3, false, timestamp);
                }
                castStartTime = timestamp;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(3, false, timestamp);
            }
        }
        case 7 -> {
            super.setState(newState, timestamp);
            startMoveState(timestamp);
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                backAnimTime = timestamp;
                begin(3, false, timestamp);
            }
        }
        default -> {
        }
        }
    }
    
    /**
     * Handler driven by climbSteps. State 2 starts an attack only at steps 2, 5 and 8, and state 3
     * starts action 6 only at steps 0, 3 and 6; at any other step the state still changes but no
     * new action begins.
     */
    private void handleEventC(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 1 -> {
            super.setState(newState, timestamp);
            lastFireTime = timestamp;
        }
        case 2 -> {
            super.setState(newState, timestamp);
            switch (climbSteps) {
            case 2 -> {
                attackId = getAnimFrameA();
                // Step 2 is the only attack start here that loops its action.
                begin(4, true, timestamp);
            }
            case 5 -> {
                attackId = getAnimFrameB();
                begin(5, false, timestamp);
            }
            case 8 -> {
                attackId = getAnimFrameC();
                begin(7, false, timestamp);
            }
            default -> {
            }
            }
        }
        case 3 -> {
            super.setState(newState, timestamp);
            switch (climbSteps) {
            case 0, 3, 6 -> begin(6, false, timestamp);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(2, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, timestamp);
                }
                default -> begin(3, false, timestamp);
                }
                castStartTime = timestamp;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(3, false, timestamp);
            }
        }
        case 7 -> {
            super.setState(newState, timestamp);
            startMoveState(timestamp);
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                backAnimTime = timestamp;
                begin(3, false, timestamp);
            }
        }
        }
    }
    
    /**
     * Handler driven by attackPhase: state 2 attacks at phases 3, 8 and 12, and state 3 starts
     * action 5, 7 or 6 at phases 1, 5 or 10, and 6. Other phases change the state without starting
     * an action.
     */
    private void handleEventD(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 1 -> {
            super.setState(newState, timestamp);
            lastFireTime = timestamp;
        }
        case 2 -> {
            super.setState(newState, timestamp);
            switch (attackPhase) {
            case 3, 8, 12 -> {
                attackId = getAnimFrameA();
                begin(4, false, timestamp);
            }
            default -> {
            }
            }
        }
        case 3 -> {
            super.setState(newState, timestamp);
            switch (attackPhase) {
            case 1 -> begin(5, false, timestamp);
            case 5, 10 -> begin(7, false, timestamp);
            case 6 -> begin(6, false, timestamp);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(1, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, timestamp);
                }
                default -> begin(3, false, timestamp);
                }
                castStartTime = timestamp;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(3, false, timestamp);
            }
        }
        case 7 -> {
            super.setState(newState, timestamp);
            startMoveState(timestamp);
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                backAnimTime = timestamp;
                begin(3, false, timestamp);
            }
        }
        }
    }
    
    /**
     * Fixed mapping with no phase field: state 2 starts action 8 and state 3 starts action 4, both
     * played once.
     */
    private void handleEventE(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 1 -> {
            super.setState(newState, timestamp);
            lastFireTime = timestamp;
        }
        case 2 -> {
            super.setState(newState, timestamp);
            begin(8, false, timestamp);
        }
        case 3 -> {
            super.setState(newState, timestamp);
            begin(4, false, timestamp);
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(2, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, timestamp);
                }
                default -> begin(3, false, timestamp);
                }
                castStartTime = timestamp;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(3, false, timestamp);
            }
        }
        case 7 -> {
            super.setState(newState, timestamp);
            startMoveState(timestamp);
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                backAnimTime = timestamp;
                begin(3, false, timestamp);
            }
        }
        }
    }
    
    /**
     * Small set of actions: states 0 and 4 and every unlisted state (1, 2, 3, 7 and so on) change
     * the state and loop action 0; death plays action 2, and both state 6 and state 9 play action
     * 1.
     */
    private void handleEventF(byte newState, long timestamp) {
        switch (newState) {
        case 0 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        case 4 -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
            hitCount = 0;
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(2, false, timestamp);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(1, false, timestamp);
            }
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(1, false, timestamp);
            }
        }
        default -> {
            super.setState(newState, timestamp);
            begin(0, true, timestamp);
        }
        }
    }
    
    /**
     * Each kind uses the action block at an offset of kind minus 21. Example: for kind 22, states
     * 0 and 4 loop action 1, state 5 plays action 5, and states 6 and 9 play action 3.
     */
    private void handleEventG(byte newState, long timestamp) {
        switch (newState) {
        case 0, 4 -> {
            super.setState(newState, timestamp);
            begin(0 + (kind - 21), true, timestamp);
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(4 + (kind - 21), false, timestamp);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(2 + (kind - 21), false, timestamp);
            }
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(2 + (kind - 21), false, timestamp);
            }
        }
        }
    }
    
    /**
     * Like handleEventG, but the offset is only 0 for kinds 23 and 27, or 1 for every other kind.
     * Example: kind 24 in state 6 plays action 3.
     */
    private void handleEventH(byte newState, long timestamp) {
        int auraOffset = 0;
        int kindOffset = 0;
        if (kind == 23 || kind == 27) {
            kindOffset = 0;
        } else {
            kindOffset = 1;
        }
        switch (newState) {
        case 0, 4 -> {
            super.setState(newState, timestamp);
            begin(0 + kindOffset, true, timestamp);
        }
        case 5 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(4 + kindOffset, false, timestamp);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(newState, timestamp);
                begin(2 + kindOffset, false, timestamp);
            }
        }
        case 9 -> {
            if (isAlive2()) {
                super.setState(newState, timestamp);
                begin(2 + kindOffset, false, timestamp);
            }
        }
        }
    }
    
    // Picks the drawing routine for this sprite kind.
    public final void render(Graphics graphics, long timestamp) {
        // The clip is reset before any kind is drawn; kinds outside 1 to 45 fall through the
        // switch and draw nothing.
        GraphicsUtil.resetClip(graphics);
        switch (kind) {
        case 1, 2, 3, 4 -> {
            drawBlinking(graphics, timestamp);
        }
        case 5, 6, 7, 8, 9 -> {
            drawBlinking(graphics, timestamp);
        }
        case 10, 11, 12, 13 -> {
            drawBlinking(graphics, timestamp);
        }
        case 14, 15, 26 -> {
            drawBlinking(graphics, timestamp);
        }
        case 16, 17, 18, 19 -> {
            drawBlinking(graphics, timestamp);
        }
        case 20, 21, 22, 23 -> {
            drawWithAura(graphics, timestamp);
        }
        case 24 -> {
            drawWithAura(graphics, timestamp);
        }
        case 25 -> {
            drawWithFrame(graphics, timestamp);
        }
        case 27, 28 -> {
            drawWithAura(graphics, timestamp);
        }
        case 29 -> {
            drawPlain(graphics, timestamp);
        }
        case 30, 31, 32, 33 -> {
            drawBlinking(graphics, timestamp);
        }
        case 34, 35, 36, 37 -> {
            drawBlinking(graphics, timestamp);
        }
        case 38, 39, 40, 41 -> {
            drawBlinking(graphics, timestamp);
        }
        case 42 -> {
            drawWithFrame(graphics, timestamp);
        }
        case 43 -> {
            drawWithFrame(graphics, timestamp);
        }
        case 44 -> {
            drawWithFrame(graphics, timestamp);
        }
        case 45 -> {
            drawWithFrame(graphics, timestamp);
        }
        }
    }
    
    // Kind 29: body only, without blinking or overlays.
    private void drawPlain(Graphics graphics, long timestamp) {
        // Time since the state began chooses the frame, so each new state plays its action from
        // the start.
        long elapsed = timestamp - stateTime;
        int x = getX();
        int y = getY() - Viewport.offsetY;
        renderer.drawAtTime(graphics, action, elapsed, x, y, flipped);
    }
    
    // Draws the body, blinking while canFireAgain is false, then the overlays.
    private void drawBlinking(Graphics graphics, long timestamp) {
        // State 7 always shows action 0, with no blinking, whatever action is set.
        if (stateId != 7) {
            if (canFireAgain(timestamp)) {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
            } else if (timestamp % 1000L > 50L) {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
            }
        } else {
            renderer.drawAtTime(graphics, 0, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
        }
        drawAnims(graphics, timestamp);
        // drawBody runs after the overlays only in state 5, with false here and true in
        // drawWithFrame.
        if (stateId == 5) {
            drawBody(graphics, timestamp, false);
        }
        // Hit effects are drawn last, above everything else.
        drawHitEffects(graphics);
    }
    
    // Kinds 20-24, 27 and 28; in state 5 kind 20 is drawn 100 pixels lower.
    private void drawWithAura(Graphics graphics, long timestamp) {
        // In state 5 there is no blinking, and kind 28 draws no body at all.
        if (stateId == 5) {
            switch (kind) {
            case 20 -> {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() + 100 - Viewport.offsetY,
                        flipped);
            }
            case 21, 22, 23, 24, 27 -> {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
            }
            default -> {
            }
            }
        } else // Otherwise blinks like drawBlinking.
        {
            if (canFireAgain(timestamp)) {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
            } else if (timestamp % 1000L > 50L) {
                renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
            }
        }
        // Kind 20 draws only its body and hit effects, never the drawAnims overlays.
        if (kind != 20) {
            drawAnims(graphics, timestamp);
        }
        drawHitEffects(graphics);
    }
    
    // Kinds 25 and 42-45: the body, the kind 44 effect and the pulsing target marker.
    private void drawWithFrame(Graphics graphics, long timestamp) {
        if (stateId != 7) {
            if (canFireAgain(timestamp)) {
                if (awaitingKey) {
                    // Held at the fixed animation time spawnTime.
                    renderer.drawAtTime(graphics, action, spawnTime, getX(), getY() - Viewport.offsetY, flipped);
                } else {
                    renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY,
                            flipped);
                }
            } else if (timestamp % 1000L > 50L) {
                if (awaitingKey) {
                    renderer.drawAtTime(graphics, action, spawnTime, getX(), getY() - Viewport.offsetY, flipped);
                } else {
                    renderer.drawAtTime(graphics, action, timestamp - stateTime, getX(), getY() - Viewport.offsetY,
                            flipped);
                }
            }
        } else {
            renderer.drawAtTime(graphics, 0, timestamp - stateTime, getX(), getY() - Viewport.offsetY, flipped);
        }
        // The effect appears only for kind 44 while action 5 plays.
        if (kind == 44 && action == 5) {
            HitBox so = getBox(timestamp, 1);
            // Each draw that finds box 1 restarts the effect clock, so the effect plays from frame
            // 0 after the last draw that had the box.
            if (so != null) {
                effectActive = true;
                effectTime = timestamp;
            }
            if (effectActive) {
                // Drawn 97 pixels left of and 32 above the sprite, always flipped.
                auraSprite.drawAtTime(graphics, 0, timestamp - effectTime, getX() - 97, getY() - 32 - Viewport.offsetY,
                        true);
            }
        }
        // The marker shows only outside menus, while both flags are set; getBox(timestamp, 0) must
        // return a box here because its fields are read directly.
        if (!scene.inMenu && BattleFlags.markerEnabled && BattleFlags.markerShowing) {
            HitBox barrier = getBox(timestamp, 0);
            int markerX = getX() + barrier.x;
            int markerY = getY() + barrier.y;
            int barrierWidth = barrier.width;
            int barrierHeight = barrier.height;
            // The marker corners move out to 30 pixels and back, then the marker ends.
            if (canAct2) {
                // Starting from 0 the offset goes 2, 4 ... 30, the next draw clamps 32 to 30 and
                // turns back, then 28 ... 0, and the next clamps -2 to 0 and ends the marker: 32
                // draws in all.
                hpBonus += 2;
                if (hpBonus > 30) {
                    hpBonus = 30;
                    canAct2 = false;
                }
            } else {
                hpBonus -= 2;
                if (hpBonus < 0) {
                    hpBonus = 0;
                    canAct2 = true;
                    BattleFlags.markerShowing = false;
                    // Every kind that reaches drawWithFrame is in this list, so the end of the
                    // marker always sends the sprite to state 1 and dispatches it at once.
                    switch (kind) {
                    case 25, 42, 43, 44, 45 -> {
                        setState((byte) 1, timestamp);
                        dispatchState(timestamp);
                    }
                    default -> {
                    }
                    }
                }
            }
            // The left corners, frames 0 and 2, move out by the full offset with no clamping.
            bodyAnim.drawAtTime(graphics, 0, timestamp, markerX - hpBonus, markerY - hpBonus - Viewport.offsetY, true);
            bodyAnim.drawAtTime(graphics, 2, timestamp, markerX - hpBonus, markerY + barrierHeight + hpBonus - Viewport.offsetY,
                    true);
            // Right corners stay left of x 176, top ones below y 55, bottom ones above y 295.
            int top = hpBonus;
            int bottom = hpBonus;
            int right = hpBonus;
            // Example: markerX 120, width 40 and offset 30 give 190, which is past 176, so right
            // becomes 16; markerY 70 with offset 30 gives 40, below 55, so top becomes 15.
            if (markerX + barrierWidth + hpBonus > 176) {
                right = 176 - (markerX + barrierWidth);
            }
            if (markerY - hpBonus < 55) {
                top = markerY - 55;
            }
            if (markerY + barrierHeight + hpBonus > 295) {
                bottom = 295 - (markerY + barrierHeight);
            }
            // The clamps compare world y before Viewport.offsetY is subtracted here.
            bodyAnim.drawAtTime(graphics, 1, timestamp, markerX + barrierWidth + right, markerY - top - Viewport.offsetY, true);
            bodyAnim.drawAtTime(graphics, 3, timestamp, markerX + barrierWidth + right, markerY + barrierHeight + bottom
                    - Viewport.offsetY, true);
        }
        // Overlays and hit effects are drawn whether or not the marker is showing.
        drawAnims(graphics, timestamp);
        if (stateId == 5) {
            drawBody(graphics, timestamp, true);
        }
        drawHitEffects(graphics);
    }
    
    // Applies damage and starts the hit reaction of this kind.
    public final void onHit(int dmg, int dmgMask, HitBox source, long timestamp) {
        // && binds before ||, so kind 29 always ignores hits, while kinds 25 and 42 to 45 ignore
        // them only in state 4.
        if (kind == 29 || stateId == 4 && (kind == 25 || kind == 43 || kind == 44 || kind == 42 || kind == 45)) {
            return;
        }
        // Hits are also ignored while dying (state 5) or in state 7, with no hit effect and no
        // throttleEvent.
        if (stateId == 5 || stateId == 7) {
            return;
        }
        // The hit effect takes the damage before hp changes.
        addHitEffect(timestamp, dmg);
        hp -= dmg;
        // Example: hp 5 and dmg 7 leave hp at 0 and start state 5 with hitType set to dmgMask.
        if (hp <= 0) {
            hp = 0;
            hitType = dmgMask;
            setState((byte) 5, timestamp);
        } else {
            // On a hit that is not fatal, the kind picks the reaction; kinds 42 to 45 have no case
            // and only lose hp.
            lastShotTime = timestamp;
            switch (kind) {
            case 1 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 2 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 3 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 4 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 5 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 6 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 7 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 8 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 9 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 10 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 11 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 12 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 13 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 14 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 15 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 26 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 16 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 17 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 18 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 19 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 20 -> {
                // Kind 20 always enters state 9, but only masks 1 to 6 and 10 set the shake
                // offsets and anchor.
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    offsetX = RandomUtil.range(3, 5);
                    offsetY = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - Viewport.offsetY;
                }
                default -> {
                }
                }
                alertTime = timestamp;
                setState((byte) 9, timestamp);
            }
            case 21, 22 -> {
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    offsetX = RandomUtil.range(3, 5);
                    offsetY = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - Viewport.offsetY;
                    // Kinds 21 and 22 also restart backAnimTime, which state 9 will set again when
                    // it is entered.
                    backAnimTime = timestamp;
                }
                default -> {
                }
                }
                alertTime = timestamp;
                setState((byte) 9, timestamp);
            }
            case 23, 24, 27, 28 -> {
                // For these kinds, hits with any other mask lower hp but start no reaction and
                // leave alertTime as it was.
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    offsetX = RandomUtil.range(3, 5);
                    offsetY = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - Viewport.offsetY;
                    alertTime = timestamp;
                    setState((byte) 9, timestamp);
                }
                default -> {
                }
                }
            }
            case 25 -> {
                // While kind 25 is awaiting a key, hits still cost hp but start no step.
                if (!awaitingKey) {
                    beginStep(timestamp, dmgMask, source);
                }
            }
            case 30 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 31 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 32 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 33 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 34 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 35 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 36 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 37 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 38 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 39 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 40 -> {
                beginStep(timestamp, dmgMask, source);
            }
            case 41 -> {
                beginStep(timestamp, dmgMask, source);
            }
            default -> {
            }
            }
        }
        // Runs after every hit that gets past the early returns, fatal or not.
        throttleEvent(timestamp);
    }
}
