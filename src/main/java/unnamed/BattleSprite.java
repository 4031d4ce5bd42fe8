/*
 * Drives one enemy or boss sprite in battle. start resets its per-fight fields, picks animation
 * assets by kind and enters event 4. After that, setState sends every event to the one handler
 * chosen by kind. Each handler passes the event to Actor's setState, then starts an action through
 * begin with a loop flag, and records timing or counters such as alertTime, attackDamage,
 * castStartTime, burstDelay and charged. The kind field must be set before start, because both the
 * asset choice and the first event routing read it.
 */
/*
 * Runs one battle sprite on top of Actor: its state changes, its drawing and its reaction to hits.
 * The private onEvent methods each map a byte state to an animation action for a family of
 * sprites. They call super.setState first, then begin, and record the timestamps and counters that
 * later steps read. draw picks a draw routine by kind; each routine plays the renderer at the
 * time elapsed since stateTime and subtracts GameConfig.scrollY to turn world y into screen y. onHit
 * lowers hp, enters state 5 at zero hp or starts this kind's reaction, and always ends with
 * updatePowerMeter. The static BattleFlags fields (deathFlag, markerEnabled, markerShowing) are
 * shared with the rest of the battle.
 */
/*
 * Runs the per-frame behaviour of one actor that can attack the active player. `update` calls
 * `resume` at most once every 5000 time units, then picks a family handler from `kind`, and that
 * handler picks a step from `stateId`. Every family shares the same layout: idle (0), movement
 * (1), attack (2), hold/drop (3), entry (4), dying (5), removal (7), seeking (8) and turning
 * (9). The steps share timing through `alertTime` and `recoverTime`. Attack steps hit the player
 * with `collides` and `onHit`, and they go back to state 1 once `isActionDone` reports true.
 * `beginTurn` and `setTurnTarget` fill in the target, anchor and `turnEndY` fields, then enter
 * turning state 9.
 */
/*
 * Per-frame behaviour handlers for one actor, each driven by the current time now and reading the
 * player through BattleScreen.getActivePlayer(). Most attack handlers share one cycle: run the
 * current action and its spawn call, and when isActionDone(now) holds, set eventFired and alertTime.
 * After that, drift with applyDrift until holdDelay has passed, then clear eventFired and call
 * dispatchState. The movement handlers instead end by setting cooldownFlag (0 after a
 * successful tryAttack, 1 after a one-second timeout) and then calling dispatchState.
 * updateMove25 and updateMove43 step through numbered stages held in phase or chargeLevel. The
 * fields hitCount, canAct and chargeLevel are shared by many handlers, so counts made in one
 * handler carry into the others.
 */
/*
 * Drives one enemy unit through a numbered state. Each call passes the current time now and either
 * advances one movement sub-sequence (climbSteps, attackPhase or actionIndex) or runs a chooser. A
 * sub-sequence step steers, moves towards a point offset from the active player, or
 * tries an attack, and each finished step calls dispatchState. dispatchState routes the kind
 * to a chooser that rolls RandomUtil.range(0, 100) and picks the next action code for
 * setState, sometimes after scheduleAttack or scheduleRetreat. The choosers read and change
 * shared flags (cooldownFlag, active, hitCount, and eventFired with alertTime), so one choice
 * shapes the branches taken on the next call.
 */
/*
 * Picks an enemy's next action each time one of its chooser methods runs. The choosers for kinds
 * 10 to 13 and 30 to 41 branch on kind, and those for kinds 25, 43 and 44 step through a sequence
 * counter. The kind-based methods read cooldownFlag, active, hp and maxHp, plus fresh
 * RandomUtil.range(0, 100) rolls. They usually end in one setState call, often preceded by
 * attackMode = 1, scheduleAttack or scheduleRetreat. The scripted methods advance phase,
 * chargeLevel or climbSteps only once hitCount reaches a threshold, and reset hitCount to 0
 * whenever they advance. The now argument is only passed on to setState or dispatchState, or
 * stamped into alertTime.
 */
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
/*
 * Drives one enemy or boss actor in the battle screen. Its stats come from a row of the static
 * spawnTable picked by two keys, and column 14 of that row sets hp and maxHp. Attack helpers write helper
 * actors into shared pools: Hero2 in BattleScreen.frontSprites, and TrailShot in
 * BattleScreen.backSprites. When it is killed it can also release BouncingBullets. The update
 * methods scroll it left with the stage and hit the active player on contact. pause and resume
 * reset the per-kind counters. The static globalTime throttles power-meter updates across all
 * instances, and three rotating slots draw floating hit numbers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleSprite extends Actor {
    /**
     * Static, so one table is shared by every instance.
     */
    public static short[][] frameTable = null;
    public int expReward = 0;
    public int baseRange = 0;
    public int baseCooldown = 0;
    public int dropFlags = 0;
    public int moveSpeed = 0;
    public int jumpPower = 0;
    public int patrolMin = 0;
    public int patrolMax = 0;
    public int aggroRange = 0;
    public int attackRange = 0;
    public int stepCounter = 0;
    /**
     * The values 1, 2, 4 and 8 each take a separate bit, so they can be OR-ed into one mask and
     * each one tested with AND.
     */
    public static int FLAG_FIRE = 1;
    public static int FLAG_AIR = 2;
    public static int FLAG_AIRBORNE = 4;
    public static int FLAG_CEILING = 8;
    /**
     * Static, so every instance sees the same array.
     */
    public static FrameAnimation[] animFrames = null;
    /**
     * Set by start only for the boss kinds 25 and 42 to 45; for other kinds it keeps its previous
     * value.
     */
    public FrameAnimation markerAnim = null;
    private boolean movable = true;
    private int frameStep = 0;
    public FrameAnimation hitAnimA = null;
    public FrameAnimation hitAnimB = null;
    public int hitSeqA = 0;
    public int hitSeqB = 0;
    public int anchorX = 0;
    public int anchorY = 0;
    /**
     * Stamped with the event time whenever a handler accepts event 9.
     */
    public long hitAnimTime = 0L;
    /**
     * Chosen in start from kind: bosses 25 and 42 to 45 get Assets.bossDieAnim, and the other
     * kinds listed there get Assets.enemyDeadAnim. Kinds that start does not list keep whatever was stored
     * before.
     */
    public FrameAnimation deathAnim = null;
    public int bounceCount = 0;
    /**
     * burstIndex, burstDelay and castStartTime are reset together on event 5. castStartTime takes
     * the event time, burstIndex goes back to 0, and burstDelay becomes half the frame count of
     * the current action.
     */
    public int burstIndex = 0;
    public int burstDelay = 0;
    public long castStartTime = 0L;
    private int frameTick = 0;
    /**
     * start sets this field and attackMode to -1, so after start the value is -1, not the field
     * default.
     */
    public byte cooldownFlag = -1;
    public byte attackMode = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int layer = 0;
    public int startX = 0;
    public int startY = 0;
    public int rotation = 0;
    public int entryY = 0;
    /**
     * Set to -1 by start and read by the event 5 switches of the event handlers.
     */
    public int hitType = 0;
    public boolean isDashing = false;
    public boolean frozen = false;
    public boolean active = false;
    /**
     * start sets this to -1, so a sprite that has just been initialised holds -1 here, never 0.
     */
    public long hurtTime = 0L;
    public int turnEndY = 0;
    public int turnStep = 0;
    /**
     * start sets this to 1000 on every call.
     */
    public long holdDelay = 0L;
    /**
     * While this is true, event 3 skips its attack choice and goes back to looping action 0.
     */
    public boolean eventFired = false;
    /**
     * Cleared by start and set by event 8 when isLiving allows it.
     */
    private boolean charged = false;
    private boolean locked = false;
    private int exitX = 0;
    private int exitY = 0;
    /**
     * Starts at 10, but start always overwrites it with 200.
     */
    public long recoverTime = 10L;
    /**
     * Stamped with the event time when a handler accepts event 1.
     */
    public long alertTime = 0L;
    private long lastFireTime = 0L;
    /**
     * Filled on event 2 from getHitDamageA or, for some of kinds 5 to 9, from getHitDamageB, and
     * always before begin starts the attack action.
     */
    public int attackDamage = 0;
    /**
     * Reset to 0 on events 0 and 4 by the event handlers of kinds 1 to 19, 26 and 30 to 41.
     */
    public int hitCount = 0;
    /**
     * Is 0 after start except for kind 14, which draws it from RandomUtil.range(3, 5).
     */
    public int maxHits = 0;
    public boolean canAct = true;
    public static long globalTime = 0L;
    private Image bodyImage = null;
    private Image hitImageB = null;
    /**
     * The five effect arrays each get a fresh three-slot array on every start call, so ints start
     * at 0 and booleans at false.
     */
    private int[] effectValues = null;
    private int[] effectX = null;
    private int[] effectY = null;
    private int[] effectAges = null;
    private boolean[] effectActive = null;
    private int effectIndex = 0;
    private boolean awaitingKey = false;
    public static boolean showHitbox = false;
    public static int activeCount = 0;
    private long spawnTime = 0L;
    private boolean done = false;
    private int phase = 0;
    private boolean extended = false;
    private int chargeLevel = 0;
    private int burstCount = 0;
    private long chargeStart = 0L;
    public FrameAnimation auraSprite = null;
    private long auraStartTime = 0L;
    private boolean auraActive = false;
    private boolean flagged = false;
    private int climbSteps = 0;
    private int attackPhase = 0;
    private boolean isHovering = false;
    private int actionIndex = 0;
    private boolean fastMode = false;

    /**
     * Passes the game to Actor; the per-fight state is set later by start.
     */
    public BattleSprite(GameCanvas game) {
        super(game);
    }

    /**
     * Resets per-fight state for the current kind, then enters event 4 at the given time. Boss
     * kinds build a new line animation from /Animation/bossline.aej on every call, and kind 44
     * also builds an aura animation, so calling start again replaces those objects. The last
     * setState call goes through kind: kinds 1 to 19 and 26 start looping action 0, while kinds 30
     * to 41 start looping action 2.
     */
    public final void start(long now, int mode) {
        scene = world.scene.battleScene;
        // hitType and hurtTime are reset to -1 here rather than to 0.
        hitType = -1;
        setFacing(-1);
        alive = true;
        this.mode = mode;
        stepCounter = 0;
        target = null;
        hurtFlag = false;
        hurtTime = -1L;
        recoverTime = 200L;
        holdDelay = 1000L;
        eventFired = false;
        canAct = true;
        maxHits = 0;
        bounceCount = 0;
        // Each boss case resets only its own counter (phase and done, attackPhase, chargeLevel,
        // climbSteps or actionIndex). The counters that belong to other bosses keep their old
        // values.
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 14:
                // Only kind 14 gets a random hit limit; every other kind keeps the 0 set a few
                // lines above.
                maxHits = RandomUtil.range(3, 5);
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 15:
            case 26:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 25:
                // A new FrameAnimation is built from the resource bytes on each start, so each boss
                // sprite gets its own object.
                markerAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bossline.aej"), 0, true);
                deathAnim = Assets.bossDieAnim;
                phase = 0;
                done = false;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 34:
            case 35:
            case 36:
            case 37:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 38:
            case 39:
            case 40:
            case 41:
                deathAnim = Assets.enemyDeadAnim;
                break;
            case 42:
                markerAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bossline.aej"), 0, true);
                deathAnim = Assets.bossDieAnim;
                attackPhase = 0;
                break;
            case 43:
                markerAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bossline.aej"), 0, true);
                deathAnim = Assets.bossDieAnim;
                chargeLevel = 0;
                break;
            case 44:
                // Kind 44 alone gets the aura animation, which is loaded before its line
                // animation.
                auraSprite = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bullKingFire.aej"), 0, true);
                markerAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bossline.aej"), 0, true);
                deathAnim = Assets.bossDieAnim;
                climbSteps = 0;
                break;
            case 45:
                markerAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bossline.aej"), 0, true);
                deathAnim = Assets.bossDieAnim;
                actionIndex = 0;
                break;
            default:
                break;
        }
        // Both fields point at the same Assets.defaultEffectAnim object, so a change made through
        // one is visible through the other.
        hitAnimA = Assets.defaultEffectAnim;
        hitAnimB = Assets.defaultEffectAnim;
        hitSeqA = 0;
        hitSeqB = 0;
        bodyImage = Assets.hitEndImage;
        hitImageB = Assets.hitEndSource;
        // These allocations happen on every start call, so any effect data from an earlier fight is
        // dropped.
        effectValues = new int[3];
        effectX = new int[3];
        effectY = new int[3];
        effectAges = new int[3];
        effectActive = new boolean[3];
        isDashing = false;
        frozen = false;
        charged = false;
        cooldownFlag = -1;
        attackMode = -1;
        active = false;
        visible = true;
        // Event 4 comes last so that every field above is already reset when the kind's handler
        // calls begin.
        setState((byte) 4, now);
    }

    // Routes an event to the handler for this enemy kind.
    public final void setState(byte event, long now) {
        // Kinds with no case here, such as 0 or 29, fall to default. The event is then dropped
        // entirely and never reaches Actor's setState, because each handler makes that super call
        // itself.
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
                onEvent1To4(event, now);
                return;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                onEvent5To9(event, now);
                return;

            case 10:
            case 11:
            case 12:
            case 13:
                onEvent10To13(event, now);
                return;

            // Kinds 14 and 15 share onEvent14To15And26 with 26; start gives kind 14 alone a random
            // maxHits.
            case 14:
            case 15:
            case 26:
                onEvent14To15And26(event, now);
                return;

            case 16:
            case 17:
            case 18:
            case 19:
                onEvent16To19(event, now);
                return;

            // start has no case for kinds 20 to 24, 27 and 28, so their deathAnim is not assigned
            // there before these handlers run.
            case 20:
                onEvent20(event, now);
                return;

            case 21:
            case 22:
                onEvent21To22(event, now);
                return;

            case 23:
            case 24:
            case 27:
            case 28:
                onEvent23To24And27To28(event, now);
                return;

            case 25:
                onEvent25(event, now);
                return;

            case 30:
            case 31:
            case 32:
            case 33:
                onEvent30To33(event, now);
                return;

            case 34:
            case 35:
            case 36:
            case 37:
                onEvent34To37(event, now);
                return;

            case 38:
            case 39:
            case 40:
            case 41:
                onEvent38To41(event, now);
                return;

            case 42:
                onEvent42(event, now);
                return;

            case 43:
                onEvent43(event, now);
                return;

            case 44:
                onEvent44(event, now);
                return;

            // Kind 45 ends with break rather than return; nothing follows the switch, so the
            // result is the same.
            case 45:
                onEvent45(event, now);
                break;

            default:
                break;
        }
    }

    /**
     * Handles kinds 1 to 4. An accepted event is first passed to Actor's setState and then starts
     * one action: action 0 loops, and the attack and hit actions play once. Any event number
     * without a case, including negatives and values of 10 or more, falls to the shared tail. That
     * tail forwards the event and loops action 0.
     */
    private void onEvent1To4(byte event, long now) {
        switch (event) {
        
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 1:
            super.setState(event, now);
            alertTime = now;
            return;

        case 2: 
            super.setState(event, now);
            // attackDamage is read before begin, so the attack action starts with the new damage
            // already in place.
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            // When eventFired is set, the enemy goes idle instead of rolling for an attack.
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // Rolls above 5 keep the enemy in looping action 0; all other rolls play action 3
            // once.
            if (RandomUtil.range(0, 10) > 5) {
                begin(0, true, now);
            } else {
                begin(3, false, now);
            }
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            // If isLiving fails, the event is not applied at all: Actor's setState is not called
            // and no action starts.
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(2, false, now);
                    break;

                default:
                    begin(2, false, now);
                    break;
                }
                // castStartTime and burstIndex restart here, so each accepted event 5 begins a new
                // timing window.
                castStartTime = now;
                burstIndex = 0;
                // A right shift halves the frame count of sequence 0 of the current action and
                // drops any fraction: 9 frames give 4, and 1 frame gives 0.
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            // Event 6 uses a plain hp > 0 test instead of isLiving, so at hp 0 or below the event
            // is ignored.
            if (hp > 0) {
                super.setState(event, now);
                begin(2, false, now);
            }
            return;

        case 7: 
            super.setState(event, now);
            // Event 7 leaves the choice of action to startDeathAnim instead of calling begin.
            startDeathAnim(now);
            return;
        
        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                // charged is set only after begin, and only when isLiving held.
                charged = true;
            }
            return;
        
        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                // Event 9 records its start in hitAnimTime and then plays the same one-shot
                // action as event 5.
                hitAnimTime = now;
                begin(2, false, now);
            }
            return;

        default: 
            break;
        }
        // Shared tail for event numbers with no case: the event is forwarded, and the enemy loops
        // action 0.
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 16 to 19. It works like onEvent1To4 except that the attack and hit actions
     * are 5 and 3, and event 3 checks the height relative to the player before attacking.
     */
    private void onEvent16To19(byte event, long now) {
        switch (event) {
        
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 1: 
            super.setState(event, now);
            alertTime = now;
            return;

        case 2:
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // On rolls above 3, the enemy attacks only when its Y lies strictly within 30 of the
            // active player's Y. With the player at 100, an enemy at 120 or 80 plays action 5,
            // while one at 100 or 130 stays idle. Rolls of 3 or less attack whatever the height.
            if (RandomUtil.range(0, 10) > 3) {
                if (getY() > BattleScreen.getActivePlayer().getY() && getY() < BattleScreen.getActivePlayer().getY() + 30
                        || getY() < BattleScreen.getActivePlayer().getY() && getY() > BattleScreen.getActivePlayer().getY() - 30)
                    begin(5, false, now);
                else
                    begin(0, true, now);
            } else {
                begin(5, false, now);
            }
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
            return;
     
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
            return;

        default: 
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 14, 15 and 26. Unlike the other handlers, event 1 also restarts looping action
     * 0, and event 3 always attacks with action 2 unless eventFired is set. There is no event 2
     * case, so event 2 takes the shared tail and loops action 0 without changing attackDamage.
     */
    private void onEvent14To15And26(byte event, long now) {
        switch (event) {
       
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 1:
            super.setState(event, now);
            alertTime = now;
            begin(0, true, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            begin(2, false, now);
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    // Kinds in this handler use action 1 for hits, where the other handlers use
                    // action 2 or 3.
                    begin(1, false, now);
                    break;

                default:
                    begin(1, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(1, false, now);
            }
            return;
        
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
        
        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(1, false, now);
            }
            return;
        
        default: 
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 5 to 9. Event 2 chooses between two attack frames by kind. There is no event 3
     * case, so event 3 takes the shared tail and idles in looping action 0.
     */
    private void onEvent5To9(byte event, long now) {
        switch (event) {
           
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;
 
        case 1:
            super.setState(event, now);
            alertTime = now;
            return;
            
        case 2: 
            super.setState(event, now);
            // Kinds 5 and 9 roll: above 50 breaks to the shared path that uses getHitDamageA and
            // action 3, otherwise they take getHitDamageB and action 4. Kinds 6 and 8 always take
            // B and action 4, and kind 7 always takes A and action 3. Any other kind returns after
            // Actor's setState without starting an action.
            switch (kind) {
            case 5: 
            case 9: 
                if (RandomUtil.range(0, 100) > 50) {
                    break;
                }
                attackDamage = getHitDamageB();
                begin(4, false, now);
                return;

            case 6: 
            case 8: 
                attackDamage = getHitDamageB();
                begin(4, false, now);
                return;

            case 7: 
                break;

            default:
                return;
            }
            attackDamage = getHitDamageA();
            begin(3, false, now);
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(2, false, now);
                    break;

                default:
                    begin(2, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(2, false, now);
            }
            return;
      
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;
            
        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(2, false, now);
            }
            return;
            
        default: 
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 10 to 13. Event 3 uses the same 30-unit height band as onEvent16To19, but the
     * attack here plays action 3. Hits use action 2.
     */
    private void onEvent10To13(byte event, long now) {
        switch (event) {
           
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 1: 
            super.setState(event, now);
            alertTime = now;
            return;

        case 2: 
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // Rolls above 3 check the height band: an enemy at 115 with the player at 100 plays
            // action 3, and one at 140 idles. Rolls of 3 or less reach action 3 directly.
            if (RandomUtil.range(0, 10) > 3) {
                if (getY() > BattleScreen.getActivePlayer().getY() && getY() < BattleScreen.getActivePlayer().getY() + 30
                        || getY() < BattleScreen.getActivePlayer().getY() && getY() > BattleScreen.getActivePlayer().getY() - 30)
                    begin(3, false, now);
                else
                    begin(0, true, now);
                return;
            }
            begin(3, false, now);
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(2, false, now);
                    break;

                default:
                    begin(2, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(2, false, now);
            }
            return;
       
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
        
        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(2, false, now);
            }
            return;
        
        default:
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 30 to 33. Event 4 loops action 2 instead of action 0, event 3 attacks with
     * action 5, and hits use action 3.
     */
    private void onEvent30To33(byte event, long now) {
        switch (event) {
        
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;
           
        case 1: 
            super.setState(event, now);
            alertTime = now;
            return;
        
        case 2: 
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // Rolls above 5 idle in looping action 0; the rest play action 5 once.
            if (RandomUtil.range(0, 10) > 5) {
                begin(0, true, now);
                return;
            }
            begin(5, false, now);
            return;

        case 4: 
            super.setState(event, now);
            // Because start ends with event 4, these kinds start in looping action 2 rather than
            // action 0.
            begin(2, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
            return;
       
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
     
        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
            return;
     
        default:
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 34 to 37. Event 3 chooses between actions 5 and 6 by kind, event 4 loops
     * action 2, and hits use action 3.
     */
    private void onEvent34To37(byte event, long now) {
        switch (event) {
        
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 1: 
            super.setState(event, now);
            alertTime = now;
            return;

        case 2:
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // Kinds 34 and 35 break to action 5 on rolls above 7 and otherwise play action 6, and
            // kind 36 always plays 5. Kind 37 picks 6 when hp is at most maxHp halved: with maxHp 80 the
            // limit is 40, so hp 40 gives action 6 and hp 41 falls through to action 5.
            switch (kind) {
            case 34: 
            case 35: 
                if (RandomUtil.range(0, 10) > 7) {
                    break;
                }
                begin(6, false, now);
                return;

            case 36: 
                begin(5, false, now);
                return;

            case 37: 
                // Low health switches to the alternate attack
                if (hp <= maxHp >> 1) {
                    begin(6, false, now);
                    return;
                }
                break;

            default:
                return;
            }
            begin(5, false, now);
            return;

        case 4: 
            super.setState(event, now);
            // Like kinds 30 to 33, these kinds idle in looping action 2 after event 4.
            begin(2, true, now);
            hitCount = 0;
            return;

        case 5:
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
            return;
         
        case 7:
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
            return;
        
        default:
            break;
        }
        super.setState(event, now);
        begin(0, true, now);
    }

    /**
     * Handles kinds 38 to 41. Event 4 loops action 2, hits use action 3, and event 3 never rolls:
     * it plays action 5 unless eventFired is set.
     */
    private void onEvent38To41(byte event, long now) {
        switch (event) {
        
        case 0: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;
 
        case 1: 
            super.setState(event, now);
            alertTime = now;
            return;

        case 2: 
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // With no random roll, every event 3 that is not blocked by eventFired starts action
            // 5.
            begin(5, false, now);
            return;

        case 4: 
            super.setState(event, now);
            begin(2, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
            }
            return;

        case 6: 
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
            return;
       
        case 7: 
            super.setState(event, now);
            startDeathAnim(now);
            return;

        case 8: 
            if (isLiving()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9:
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
            return;
        
        default:
            break;
        }
        // Any event without a case is forwarded to Actor's setState, and the enemy loops action 0,
        // even though event 4 puts these kinds in action 2.
        super.setState(event, now);
        begin(0, true, now);

    }

    public int spriteValue = 0;
    /**
     * Direction of the marker pulse: true while markerOffset grows, false while it shrinks.
     */
    private boolean markerGrowing = true;
    /**
     * Current marker corner offset in pixels; drawWithFrame steps it by 2 per draw and keeps it
     * within 0 to 30.
     */
    private int markerOffset = 0;
    public boolean marked = false;
    private boolean paused = false;
    private boolean queued = false;
    
    
    public static long sharedTime = 0L;
    private boolean triggered = false;
    private boolean charging = false;
    
    
    private boolean finished = false;
    
    /**
     * State handler in which state 3 picks its action from phase. States 5 and 9 change only
     * while isLiving is true, and state 6 only while hp is above 0; otherwise the call leaves the
     * state as it was. States 8 and above 9 do nothing.
     */
    private void onEvent25(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 1 -> {
            super.setState(event, now);
            // State 1 starts no new action; it only records when it began.
            lastFireTime = now;
        }
        case 2 -> {
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, false, now);
        }
        case 3 -> {
            super.setState(event, now);
            switch (phase) {
            case 1 -> begin(5, false, now);
            case 5 -> begin(6, false, now);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(event, now);
            begin(1, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, now);
                }
                // Either mask path starts action 3, so the death action does not depend on hitType
                // here.
                default -> begin(3, false, now);
                }
                castStartTime = now;
                burstIndex = 0;
                // Example: if frame 0 of the death action has extent 40, burstDelay becomes 20.
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
        }
        case 7 -> {
            super.setState(event, now);
            // State 7 sets up its own action through startDeathAnim instead of calling
            // begin.
            startDeathAnim(now);
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
        }
        default -> {
        }
        }
    }
    
    /**
     * Same layout as onEvent25, except that state 2 loops action 4, state 4 loops action 2 and
     * state 3 follows chargeLevel.
     */
    private void onEvent43(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 1 -> {
            super.setState(event, now);
            lastFireTime = now;
        }
        case 2 -> {
            super.setState(event, now);
            attackDamage = getHitDamageA();
            begin(4, true, now);
        }
        case 3 -> {
            super.setState(event, now);
            switch (chargeLevel) {
            case 4, 5, 7 -> {
                burstCount = 0;
                begin(5, false, now);
            }
            // Pattern 6 goes straight to action 7 and leaves burstCount as it was.
            case 6 -> begin(7, false, now);
            case 11 -> {
                chargeStart = now;
                // Pattern 11 is the only state 3 choice that loops its action, timed from
                // chargeStart.
                begin(13, true, now);
            }
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(event, now);
            begin(2, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, now);
                }
                default -> begin(3, false, now);
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
        }
        case 7 -> {
            super.setState(event, now);
            startDeathAnim(now);
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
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
    private void onEvent44(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 1 -> {
            super.setState(event, now);
            lastFireTime = now;
        }
        case 2 -> {
            super.setState(event, now);
            switch (climbSteps) {
            case 2 -> {
                attackDamage = getHitDamageA();
                // Step 2 is the only attack start here that loops its action.
                begin(4, true, now);
            }
            case 5 -> {
                attackDamage = getHitDamageB();
                begin(5, false, now);
            }
            case 8 -> {
                attackDamage = getHitDamageC();
                begin(7, false, now);
            }
            default -> {
            }
            }
        }
        case 3 -> {
            super.setState(event, now);
            switch (climbSteps) {
            case 0, 3, 6 -> begin(6, false, now);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(event, now);
            begin(2, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, now);
                }
                default -> begin(3, false, now);
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
        }
        case 7 -> {
            super.setState(event, now);
            startDeathAnim(now);
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
        }
        }
    }
    
    /**
     * Handler driven by attackPhase: state 2 attacks at phases 3, 8 and 12, and state 3 starts
     * action 5, 7 or 6 at phases 1, 5 or 10, and 6. Other phases change the state without starting
     * an action.
     */
    private void onEvent42(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 1 -> {
            super.setState(event, now);
            lastFireTime = now;
        }
        case 2 -> {
            super.setState(event, now);
            switch (attackPhase) {
            case 3, 8, 12 -> {
                attackDamage = getHitDamageA();
                begin(4, false, now);
            }
            default -> {
            }
            }
        }
        case 3 -> {
            super.setState(event, now);
            switch (attackPhase) {
            case 1 -> begin(5, false, now);
            case 5, 10 -> begin(7, false, now);
            case 6 -> begin(6, false, now);
            default -> {
            }
            }
        }
        case 4 -> {
            super.setState(event, now);
            begin(1, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, now);
                }
                default -> begin(3, false, now);
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
        }
        case 7 -> {
            super.setState(event, now);
            startDeathAnim(now);
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
        }
        }
    }
    
    /**
     * Fixed mapping with no phase field: state 2 starts action 8 and state 3 starts action 4, both
     * played once.
     */
    private void onEvent45(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 1 -> {
            super.setState(event, now);
            lastFireTime = now;
        }
        case 2 -> {
            super.setState(event, now);
            begin(8, false, now);
        }
        case 3 -> {
            super.setState(event, now);
            begin(4, false, now);
        }
        case 4 -> {
            super.setState(event, now);
            begin(2, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                switch (hitType) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    begin(3, false, now);
                }
                default -> begin(3, false, now);
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameExtent(action, 0) >> 1;
                frameTick = 0;
                BattleFlags.deathFlag = true;
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(3, false, now);
            }
        }
        case 7 -> {
            super.setState(event, now);
            startDeathAnim(now);
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                hitAnimTime = now;
                begin(3, false, now);
            }
        }
        }
    }
    
    /**
     * Small set of actions: states 0 and 4 and every unlisted state (1, 2, 3, 7 and so on) change
     * the state and loop action 0; death plays action 2, and both state 6 and state 9 play action
     * 1.
     */
    private void onEvent20(byte event, long now) {
        switch (event) {
        case 0 -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        case 4 -> {
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(2, false, now);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(1, false, now);
            }
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(1, false, now);
            }
        }
        default -> {
            super.setState(event, now);
            begin(0, true, now);
        }
        }
    }
    
    /**
     * Each kind uses the action block at an offset of kind minus 21. Example: for kind 22, states
     * 0 and 4 loop action 1, state 5 plays action 5, and states 6 and 9 play action 3.
     */
    private void onEvent21To22(byte event, long now) {
        switch (event) {
        case 0, 4 -> {
            super.setState(event, now);
            begin(0 + (kind - 21), true, now);
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(4 + (kind - 21), false, now);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(2 + (kind - 21), false, now);
            }
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(2 + (kind - 21), false, now);
            }
        }
        }
    }
    
    /**
     * Like onEvent21To22, but the offset is only 0 for kinds 23 and 27, or 1 for every other kind.
     * Example: kind 24 in state 6 plays action 3.
     */
    private void onEvent23To24And27To28(byte event, long now) {
        int kindOffset = 0;
        if (kind == 23 || kind == 27) {
            kindOffset = 0;
        } else {
            kindOffset = 1;
        }
        switch (event) {
        case 0, 4 -> {
            super.setState(event, now);
            begin(0 + kindOffset, true, now);
        }
        case 5 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(4 + kindOffset, false, now);
            }
        }
        case 6 -> {
            if (hp > 0) {
                super.setState(event, now);
                begin(2 + kindOffset, false, now);
            }
        }
        case 9 -> {
            if (isLiving()) {
                super.setState(event, now);
                begin(2 + kindOffset, false, now);
            }
        }
        }
    }
    
    // Picks the drawing routine for this sprite kind.
    public final void draw(Graphics graphics, long now) {
        // The clip is reset before any kind is drawn; kinds outside 1 to 45 fall through the
        // switch and draw nothing.
        ScreenDraw.resetClip(graphics);
        switch (kind) {
        case 1, 2, 3, 4 -> {
            drawBlinking(graphics, now);
        }
        case 5, 6, 7, 8, 9 -> {
            drawBlinking(graphics, now);
        }
        case 10, 11, 12, 13 -> {
            drawBlinking(graphics, now);
        }
        case 14, 15, 26 -> {
            drawBlinking(graphics, now);
        }
        case 16, 17, 18, 19 -> {
            drawBlinking(graphics, now);
        }
        case 20, 21, 22, 23 -> {
            drawWithAura(graphics, now);
        }
        case 24 -> {
            drawWithAura(graphics, now);
        }
        case 25 -> {
            drawWithFrame(graphics, now);
        }
        case 27, 28 -> {
            drawWithAura(graphics, now);
        }
        case 29 -> {
            drawPlain(graphics, now);
        }
        case 30, 31, 32, 33 -> {
            drawBlinking(graphics, now);
        }
        case 34, 35, 36, 37 -> {
            drawBlinking(graphics, now);
        }
        case 38, 39, 40, 41 -> {
            drawBlinking(graphics, now);
        }
        case 42 -> {
            drawWithFrame(graphics, now);
        }
        case 43 -> {
            drawWithFrame(graphics, now);
        }
        case 44 -> {
            drawWithFrame(graphics, now);
        }
        case 45 -> {
            drawWithFrame(graphics, now);
        }
        }
    }
    
    // Kind 29: body only, without blinking or overlays.
    private void drawPlain(Graphics graphics, long now) {
        // Time since the state began chooses the frame, so each new state plays its action from
        // the start.
        renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
    }
    
    // Draws the body, blinking while isHurtBlinkOver is false, then the overlays.
    private void drawBlinking(Graphics graphics, long now) {
        // State 7 always shows action 0, with no blinking, whatever action is set.
        if (stateId != 7) {
            if (isHurtBlinkOver(now)) {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
            } else if (now % 1000L > 50L) {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
            }
        } else {
            renderer.drawAtTime(graphics, 0, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
        }
        drawHitAnims(graphics, now);
        // drawBody runs after the overlays only in state 5, with false here and true in
        // drawWithFrame.
        if (stateId == 5) {
            drawBody(graphics, now, false);
        }
        // Hit effects are drawn last, above everything else.
        drawHitEffects(graphics);
    }
    
    // Kinds 20-24, 27 and 28; in state 5 kind 20 is drawn 100 pixels lower.
    private void drawWithAura(Graphics graphics, long now) {
        // In state 5 there is no blinking, and kind 28 draws no body at all.
        if (stateId == 5) {
            switch (kind) {
            case 20 -> {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() + 100 - GameConfig.scrollY,
                        loop);
            }
            case 21, 22, 23, 24, 27 -> {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
            }
            default -> {
            }
            }
        } else // Otherwise blinks like drawBlinking.
        {
            if (isHurtBlinkOver(now)) {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
            } else if (now % 1000L > 50L) {
                renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
            }
        }
        // Kind 20 draws only its body and hit effects, never the drawHitAnims overlays.
        if (kind != 20) {
            drawHitAnims(graphics, now);
        }
        drawHitEffects(graphics);
    }
    
    // Kinds 25 and 42-45: the body, the kind 44 effect and the pulsing target marker.
    private void drawWithFrame(Graphics graphics, long now) {
        if (stateId != 7) {
            if (isHurtBlinkOver(now)) {
                if (awaitingKey) {
                    // Held at the fixed animation time spawnTime.
                    renderer.drawAtTime(graphics, action, spawnTime, getX(), getY() - GameConfig.scrollY, loop);
                } else {
                    renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY,
                            loop);
                }
            } else if (now % 1000L > 50L) {
                if (awaitingKey) {
                    renderer.drawAtTime(graphics, action, spawnTime, getX(), getY() - GameConfig.scrollY, loop);
                } else {
                    renderer.drawAtTime(graphics, action, now - stateTime, getX(), getY() - GameConfig.scrollY,
                            loop);
                }
            }
        } else {
            renderer.drawAtTime(graphics, 0, now - stateTime, getX(), getY() - GameConfig.scrollY, loop);
        }
        // The effect appears only for kind 44 while action 5 plays.
        if (kind == 44 && action == 5) {
            HitBox launchBox = getBox(now, 1);
            // Each draw that finds box 1 restarts the effect clock, so the effect plays from frame
            // 0 after the last draw that had the box.
            if (launchBox != null) {
                auraActive = true;
                auraStartTime = now;
            }
            if (auraActive) {
                // Drawn 97 pixels left of and 32 above the sprite, always loop.
                auraSprite.drawAtTime(graphics, 0, now - auraStartTime, getX() - 97, getY() - 32 - GameConfig.scrollY,
                        true);
            }
        }
        // The marker shows only outside menus, while both flags are set; getBox(now, 0) must
        // return a box here because its fields are read directly.
        if (!scene.inMenu && BattleFlags.markerEnabled && BattleFlags.markerShowing) {
            HitBox bodyBox = getBox(now, 0);
            int markerX = getX() + bodyBox.x;
            int markerY = getY() + bodyBox.y;
            int bodyWidth = bodyBox.width;
            int bodyHeight = bodyBox.height;
            // The marker corners move out to 30 pixels and back, then the marker ends.
            if (markerGrowing) {
                // Starting from 0 the offset goes 2, 4 ... 30, the next draw clamps 32 to 30 and
                // turns back, then 28 ... 0, and the next clamps -2 to 0 and ends the marker: 32
                // draws in all.
                markerOffset += 2;
                if (markerOffset > 30) {
                    markerOffset = 30;
                    markerGrowing = false;
                }
            } else {
                markerOffset -= 2;
                if (markerOffset < 0) {
                    markerOffset = 0;
                    markerGrowing = true;
                    BattleFlags.markerShowing = false;
                    // Every kind that reaches drawWithFrame is in this list, so the end of the
                    // marker always sends the sprite to state 1 and dispatches it at once.
                    switch (kind) {
                    case 25, 42, 43, 44, 45 -> {
                        setState((byte) 1, now);
                        dispatchState(now);
                    }
                    default -> {
                    }
                    }
                }
            }
            // The left corners, frames 0 and 2, move out by the full offset with no clamping.
            markerAnim.drawAtTime(graphics, 0, now, markerX - markerOffset, markerY - markerOffset - GameConfig.scrollY, true);
            markerAnim.drawAtTime(graphics, 2, now, markerX - markerOffset, markerY + bodyHeight + markerOffset - GameConfig.scrollY,
                    true);
            // Right corners stay left of x 176, top ones below y 55, bottom ones above y 295.
            int top = markerOffset;
            int bottom = markerOffset;
            int right = markerOffset;
            // Example: markerX 120, width 40 and offset 30 give 190, which is past 176, so right
            // becomes 16; markerY 70 with offset 30 gives 40, below 55, so top becomes 15.
            if (markerX + bodyWidth + markerOffset > 176) {
                right = 176 - (markerX + bodyWidth);
            }
            if (markerY - markerOffset < 55) {
                top = markerY - 55;
            }
            if (markerY + bodyHeight + markerOffset > 295) {
                bottom = 295 - (markerY + bodyHeight);
            }
            // The clamps compare world y before GameConfig.scrollY is subtracted here.
            markerAnim.drawAtTime(graphics, 1, now, markerX + bodyWidth + right, markerY - top - GameConfig.scrollY, true);
            markerAnim.drawAtTime(graphics, 3, now, markerX + bodyWidth + right, markerY + bodyHeight + bottom
                    - GameConfig.scrollY, true);
        }
        // Overlays and hit effects are drawn whether or not the marker is showing.
        drawHitAnims(graphics, now);
        if (stateId == 5) {
            drawBody(graphics, now, true);
        }
        drawHitEffects(graphics);
    }
    
    // Applies damage and starts the hit reaction of this kind.
    public final void onHit(int dmg, int dmgMask, HitBox source, long now) {
        // && binds before ||, so kind 29 always ignores hits, while kinds 25 and 42 to 45 ignore
        // them only in state 4.
        if (kind == 29 || stateId == 4 && (kind == 25 || kind == 43 || kind == 44 || kind == 42 || kind == 45)) {
            return;
        }
        // Hits are also ignored while dying (state 5) or in state 7, with no hit effect and no
        // updatePowerMeter.
        if (stateId == 5 || stateId == 7) {
            return;
        }
        // The hit effect takes the damage before hp changes.
        addHitEffect(now, dmg);
        hp -= dmg;
        // Example: hp 5 and dmg 7 leave hp at 0 and start state 5 with hitType set to dmgMask.
        if (hp <= 0) {
            hp = 0;
            hitType = dmgMask;
            setState((byte) 5, now);
        } else {
            // On a hit that is not fatal, the kind picks the reaction; kinds 42 to 45 have no case
            // and only lose hp.
            hurtTime = now;
            switch (kind) {
            case 1 -> {
                beginTurn(now, dmgMask, source);
            }
            case 2 -> {
                beginTurn(now, dmgMask, source);
            }
            case 3 -> {
                beginTurn(now, dmgMask, source);
            }
            case 4 -> {
                beginTurn(now, dmgMask, source);
            }
            case 5 -> {
                beginTurn(now, dmgMask, source);
            }
            case 6 -> {
                beginTurn(now, dmgMask, source);
            }
            case 7 -> {
                beginTurn(now, dmgMask, source);
            }
            case 8 -> {
                beginTurn(now, dmgMask, source);
            }
            case 9 -> {
                beginTurn(now, dmgMask, source);
            }
            case 10 -> {
                beginTurn(now, dmgMask, source);
            }
            case 11 -> {
                beginTurn(now, dmgMask, source);
            }
            case 12 -> {
                beginTurn(now, dmgMask, source);
            }
            case 13 -> {
                beginTurn(now, dmgMask, source);
            }
            case 14 -> {
                beginTurn(now, dmgMask, source);
            }
            case 15 -> {
                beginTurn(now, dmgMask, source);
            }
            case 26 -> {
                beginTurn(now, dmgMask, source);
            }
            case 16 -> {
                beginTurn(now, dmgMask, source);
            }
            case 17 -> {
                beginTurn(now, dmgMask, source);
            }
            case 18 -> {
                beginTurn(now, dmgMask, source);
            }
            case 19 -> {
                beginTurn(now, dmgMask, source);
            }
            case 20 -> {
                // Kind 20 always enters state 9, but only masks 1 to 6 and 10 set the hit
                // animation sequences and anchor.
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    hitSeqA = RandomUtil.range(3, 5);
                    hitSeqB = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - GameConfig.scrollY;
                }
                default -> {
                }
                }
                alertTime = now;
                setState((byte) 9, now);
            }
            case 21, 22 -> {
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    hitSeqA = RandomUtil.range(3, 5);
                    hitSeqB = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - GameConfig.scrollY;
                    // Kinds 21 and 22 also restart hitAnimTime, which state 9 will set again when
                    // it is entered.
                    hitAnimTime = now;
                }
                default -> {
                }
                }
                alertTime = now;
                setState((byte) 9, now);
            }
            case 23, 24, 27, 28 -> {
                // For these kinds, hits with any other mask lower hp but start no reaction and
                // leave alertTime as it was.
                switch (dmgMask) {
                case 1, 2, 3, 4, 5, 6, 10 -> {
                    hitSeqA = RandomUtil.range(3, 5);
                    hitSeqB = RandomUtil.range(0, 2);
                    anchorX = getX();
                    anchorY = getY() - GameConfig.scrollY;
                    alertTime = now;
                    setState((byte) 9, now);
                }
                default -> {
                }
                }
            }
            case 25 -> {
                // While kind 25 is awaiting a key, hits still cost hp but start no step.
                if (!awaitingKey) {
                    beginTurn(now, dmgMask, source);
                }
            }
            case 30 -> {
                beginTurn(now, dmgMask, source);
            }
            case 31 -> {
                beginTurn(now, dmgMask, source);
            }
            case 32 -> {
                beginTurn(now, dmgMask, source);
            }
            case 33 -> {
                beginTurn(now, dmgMask, source);
            }
            case 34 -> {
                beginTurn(now, dmgMask, source);
            }
            case 35 -> {
                beginTurn(now, dmgMask, source);
            }
            case 36 -> {
                beginTurn(now, dmgMask, source);
            }
            case 37 -> {
                beginTurn(now, dmgMask, source);
            }
            case 38 -> {
                beginTurn(now, dmgMask, source);
            }
            case 39 -> {
                beginTurn(now, dmgMask, source);
            }
            case 40 -> {
                beginTurn(now, dmgMask, source);
            }
            case 41 -> {
                beginTurn(now, dmgMask, source);
            }
            default -> {
            }
            }
        }
        // Runs after every hit that gets past the early returns, fatal or not.
        updatePowerMeter(now);
    }

    public int hitDamageA = 0;
    public int hitDamageB = 0;
    public int hitDamageC = 0;
    public int shotDamageA = 0;
    public int shotDamageB = 0;
    public int shotDamageC = 0;
    public int approachSpeed = 0;
    public int attackDelay = 0;
    public int subMode = 0;
    /**
     * `exitChosen`, `exitX` and `exitY` hold the seeking destination. `updateSeeking` chooses
     * it once and reuses it until `tryAttack` reports success, then clears all three.
     */
    private boolean exitChosen = false;

    /**
     * Prepares a turning step. It sets `hitSeqA`/`hitSeqB` from `RandomUtil.range`, places the
     * sprite with `setTurnTarget` or keeps its current position, stamps `alertTime` and enters
     * state 9. Any `stepType` other than 1–6 or 10 changes only `turnStep`.
     */
    private void beginTurn(long now, final int stepType, final HitBox source) {
        int steps = 0;
        int lateral = 0;
        // Set before the switch so that `stepType` 10, which no case of the first switch handles,
        // also ends up with 1.
        this.turnStep = 1;
        switch (stepType) {
            case 1: {
                steps = 3;
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
                break;
            }
            case 2: {
                steps = 3;
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
                break;
            }
            case 3: {
                steps = 3;
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
                break;
            }
            case 4: {
                steps = 3;
                // The extra offset from `RandomUtil.range(-20, 20)` is only drawn for types 4–6.
                // Types 1–3 keep `lateral` at 0, so their `turnEndY` equals `getY()`.
                lateral = RandomUtil.range(-20, 20);
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
                break;
            }
            case 5: {
                steps = 3;
                lateral = RandomUtil.range(-20, 20);
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
                break;
            }
            case 6: {
                steps = 3;
                lateral = RandomUtil.range(-20, 20);
                this.turnStep = 1;
                this.hitSeqA = RandomUtil.range(3, 5);
                this.hitSeqB = RandomUtil.range(0, 2);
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
                // `setTurnTarget` receives `lateral` as its y offset, which becomes `turnEndY`
                // relative to the current y.
                this.setTurnTarget(now, source, steps, lateral);
                this.alertTime = now;
                this.setState((byte)9, now);
                break;
            }
            // Targets and anchors come from the current position, with the anchor lifted by
            // `GameConfig.scrollY`. For example, at y=100 `anchorY` is 100 minus `scrollY`.
            case 10: {
                this.active = true;
                this.targetX = this.getX();
                this.turnEndY = this.getY() + lateral;
                this.anchorX = this.getX();
                this.anchorY = this.getY() - GameConfig.scrollY;
                this.alertTime = now;
                this.setState((byte)9, now);
                break;
            }
        }
    }

    /**
     * Computes the turning destination against an optional box. `targetX` lies one to three box
     * widths to the right, `anchorY` sits half a box height plus `GameConfig.scrollY` above the
     * sprite, and `targetY` moves the sprite so the two box centres line up vertically.
     */
    private void setTurnTarget(final long now, final HitBox hb, final int gapSize, final int yOffset) {
        this.active = true;
        if (hb != null) {
            // Example: at x=50 with a box 16 wide, if `range` returns 2 then `targetX` becomes 50
            // + 32 = 82.
            this.targetX = this.getX() + hb.width * RandomUtil.range(1, 3);
            this.anchorX = this.getX();
            this.anchorY = this.getY() - hb.height / 2 - GameConfig.scrollY;
        }
        else {
            this.targetX = this.getX();
            // With no box given, the sprite's own box from `getBox` supplies the height used for
            // the anchor.
            final HitBox ownBox = this.getBox(now, 0);
            this.anchorX = this.getX();
            this.anchorY = this.getY() - ownBox.height / 2 - GameConfig.scrollY;
        }
        this.turnEndY = this.getY() + yOffset;
        final HitBox ownBox;
        if ((ownBox = this.getBox(now, 0)) != null && hb != null) {
            // The sprite's own box offsets are added to `getY()`, while `hb.y` is used as given.
            // Example: y=100 with own box y=-20 and height 40 puts the own centre at 100. A box at
            // y=80 with height 20 has its centre at 90. The difference is -10, so `targetY` becomes
            // 90.
            this.targetY = this.getY() + (hb.y + (hb.height >> 1) - (this.getY() + ownBox.y + (ownBox.height >> 1)));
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
        // `resume` runs only after more than 5000 time units since `stateTime`, and `stateTime` is
        // reset right after. For example, `stateTime`=1000 triggers at `now`=6001 but not at
        // `now`=6000.
        if (now - this.stateTime > 5000L) {
            this.resume(now);
            this.stateTime = now;
        }
        // Kinds with no case here, such as 0 or 46, get no behaviour at all.
        switch (this.kind) {
            case 1:
            case 2:
            case 3:
            case 4: {
                this.updateKinds1To4(now);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                this.updateKinds5To9(now);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13: {
                this.updateKinds10To13(now);
                break;
            }
            case 14:
            case 15:
            case 26: {
                this.updateKinds14To15And26(now);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19: {
                this.updateKinds16To19(now);
                break;
            }
            case 20: {
                this.updateKind20(now);
                break;
            }
            case 21:
            case 22: {
                this.updateKinds21To22(now);
                break;
            }
            case 23:
            case 24:
            case 27:
            case 28: {
                this.updateKinds23To24And27To28(now);
                break;
            }
            case 25: {
                this.updateKind25(now);
                break;
            }
            case 29: {
                this.updateKind29(now);
                break;
            }
            case 30:
            case 31:
            case 32:
            case 33: {
                this.updateKinds30To33(now);
                break;
            }
            case 34:
            case 35:
            case 36:
            case 37: {
                this.updateKinds34To37(now);
                break;
            }
            case 38:
            case 39:
            case 40:
            case 41: {
                this.updateKinds38To41(now);
                break;
            }
            case 42: {
                this.updateKind42(now);
                break;
            }
            case 43: {
                this.updateKind43(now);
                break;
            }
            case 44: {
                this.updateKind44(now);
                break;
            }
            case 45: {
                this.updateKind45(now);
                break;
            }
        }
    }

    /**
     * Family for kinds 1–4, steering with `steer1To4`. State 6 and values not listed do nothing.
     */
    private void updateKinds1To4(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer1To4(now);
                this.updateMove1To4(now);
                return;
            }
            case 2: {
                this.updateAttack1To4(now);
                return;
            }
            case 3: {
                this.updateShoot1To4(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            // Removal waits for `isActionDone` to report true, then clears `alive`. Until then the
            // sprite stays in place with no other updates.
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer1To4(now);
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
     * Same layout as `updateKinds1To4` for kinds 16–19, but it uses `steer16To19`,
     * `updateMove16To19`, `updateAttack16To19` and `updateShoot16To19`.
     */
    private void updateKinds16To19(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer16To19(now);
                this.updateMove16To19(now);
                return;
            }
            case 2: {
                this.updateAttack16To19(now);
                return;
            }
            case 3: {
                this.updateShoot16To19(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer16To19(now);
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
     * Kinds 5–9 steer with `steer5To9`. There is no state 3 here, so a sprite in that state
     * stands still.
     */
    private void updateKinds5To9(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer5To9(now);
                this.updateMove5To9(now);
                return;
            }
            case 2: {
                this.updateAttack5To9(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer5To9(now);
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
    private void updateKinds14To15And26(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateMove14To15And26(now);
                return;
            }
            case 3: {
                this.updateShoot14To15And26(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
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
     * Kinds 10–13 steer with `steer10To13`, and the hold state 3 uses `updateShoot10To13`.
     */
    private void updateKinds10To13(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer10To13(now);
                this.updateMove10To13(now);
                return;
            }
            case 2: {
                this.updateAttack10To13(now);
                return;
            }
            case 3: {
                this.updateShoot10To13(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer10To13(now);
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
     * Kinds 30–33 steer with `steer30To33`.
     */
    private void updateKinds30To33(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer30To33(now);
                this.updateMove30To33(now);
                return;
            }
            case 2: {
                this.updateAttack30To33(now);
                return;
            }
            case 3: {
                this.updateShoot30To33(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer30To33(now);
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
     * Kinds 34–37 steer with `steer34To37`.
     */
    private void updateKinds34To37(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer34To37(now);
                this.updateMove34To37(now);
                return;
            }
            case 2: {
                this.updateAttack34To37(now);
                return;
            }
            case 3: {
                this.updateShoot34To37(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer34To37(now);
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
     * Kinds 38–41 steer with `steer38To41`.
     */
    private void updateKinds38To41(final long now) {
        if (this.frozen) {
            return;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer38To41(now);
                this.updateMove38To41(now);
                return;
            }
            case 2: {
                this.updateAttack38To41(now);
                return;
            }
            case 3: {
                this.updateShoot38To41(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    this.alive = false;
                    return;
                }
                return;
            }
            case 8: {
                this.steer38To41(now);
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
     * in `BattleScreen`.
     */
    private void updateKind25(final long now) {
        if (this.frozen) {
            return;
        }
        // `maxHp >> 1` is half of `maxHp` rounded down. For example, `maxHp`=101 gives 50, so `hp`=50 sets
        // the flag.
        if (this.hp <= this.maxHp >> 1) {
            this.done = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.steer25(now);
                this.updateMove25(now);
                return;
            }
            case 2: {
                this.updateAttack25(now);
                return;
            }
            case 3: {
                this.updateShoot25(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                // This family and the ones after it use `updateBossDying` for state 5, where the
                // earlier families use `updateDying`.
                this.updateBossDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    BattleScreen.powerMeterActive = false;
                    BattleScreen.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steer25(now);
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
     * Kind 43. Its movement state uses `updateMove43` with no steering call, while seeking steers
     * with `steer43`.
     */
    private void updateKind43(final long now) {
        if (this.frozen) {
            return;
        }
        if (this.hp <= this.maxHp >> 1) {
            this.extended = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateMove43(now);
                return;
            }
            case 2: {
                this.updateAttack43(now);
                return;
            }
            case 3: {
                this.updateShoot43(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateBossDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    BattleScreen.powerMeterActive = false;
                    BattleScreen.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steer43(now);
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
    private void updateKind44(final long now) {
        if (this.frozen) {
            return;
        }
        if (this.hp <= this.maxHp >> 1) {
            this.flagged = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateMove44(now);
                return;
            }
            case 2: {
                this.updateAttack44(now);
                return;
            }
            case 3: {
                this.updateShoot44(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateBossDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    BattleScreen.powerMeterActive = false;
                    BattleScreen.powerMeterLocked = false;
                    this.auraSprite = null;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steer44(now);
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
     * Kind 42. Its movement state 1 is `updateMove42`.
     */
    private void updateKind42(final long now) {
        if (this.frozen) {
            return;
        }
        if (this.hp <= this.maxHp >> 1) {
            this.isHovering = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateMove42(now);
                return;
            }
            case 2: {
                this.updateAttack42(now);
                return;
            }
            case 3: {
                this.updateShoot42(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateBossDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    BattleScreen.powerMeterActive = false;
                    BattleScreen.powerMeterLocked = false;
                    this.alive = false;
                }
                return;
            }
            case 8: {
                this.steer42(now);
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
    private void updateKind45(final long now) {
        if (this.frozen) {
            return;
        }
        if (this.hp <= this.maxHp >> 1) {
            this.fastMode = true;
        }
        switch (this.stateId) {
            case 0: {
                this.updateIdle(now);
                return;
            }
            case 1: {
                this.updateMove45(now);
                return;
            }
            case 2: {
                this.updateAttack45(now);
                return;
            }
            case 3: {
                this.updateShoot45(now);
                return;
            }
            case 4: {
                this.updateEntry(now);
                return;
            }
            case 5: {
                this.updateBossDying(now);
                return;
            }
            case 7: {
                if (this.isActionDone(now)) {
                    BattleScreen.powerMeterActive = false;
                    BattleScreen.powerMeterLocked = false;
                    // `alive` is cleared before the loop, so the alive check keeps this sprite
                    // from updating itself.
                    this.alive = false;
                    // Switch every other live mode-1 sprite into state 8
                    for (int i = 0; i < BattleScreen.actors.length; i++) {
                        if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive && BattleScreen.actors[i].mode == 1
                                && BattleScreen.actors[i].stateId != 7 && BattleScreen.actors[i].stateId != 5) {
                            final BattleSprite sprite;
                            (sprite = (BattleSprite)BattleScreen.actors[i]).charged = true;
                            sprite.setState((byte)8, now);
                        }
                    }
                }
                return;
            }
            case 8: {
                this.steer45(now);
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
     * removes the sprite. `updateScrolling` still runs on that same frame.
     */
    private void updateKind29(final long now) {
        if (this.frozen) {
            this.alertTime = now;
        }
        // Unlike the family handlers, a pending event here only refreshes `alertTime` and does not
        // stop the update.
        if (this.collides(now, BattleScreen.getActivePlayer(), 0, 0)) {
            this.scene.notifyHit(this.layer);
            this.alive = false;
        }
        this.updateScrolling(now);
        final HitBox hb;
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
     * Kind 20 runs `updateScrolling` every frame and is removed once it leaves past the left edge.
     * State 5 ends in a death sequence and state 9 returns to idle.
     */
    private void updateKind20(final long now) {
        if (this.frozen) {
            this.alertTime = now;
        }
        this.updateScrolling(now);
        final HitBox hb;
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
                if (this.isActionDone(now)) {
                    // The box is taken before `alive` is cleared and then passed to
                    // `releaseDrops`. The player gains experience equal to `getExpReward()`.
                    final HitBox bodyBox = this.getBox(now, 0);
                    this.alive = false;
                    this.releaseDrops(now, bodyBox);
                    BattleScreen.getActivePlayer().addExp(this.getExpReward());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActionDone(now)) {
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
     * Same flow as `updateKind20` for kinds 23, 24, 27 and 28, but driven by
     * `updateScrollingDrift`.
     */
    private void updateKinds23To24And27To28(final long now) {
        if (this.frozen) {
            this.alertTime = now;
        }
        this.updateScrollingDrift(now);
        final HitBox hb;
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
                if (this.isActionDone(now)) {
                    final HitBox bodyBox = this.getBox(now, 0);
                    this.alive = false;
                    this.releaseDrops(now, bodyBox);
                    BattleScreen.getActivePlayer().addExp(this.getExpReward());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActionDone(now)) {
                    this.alertTime = now;
                    this.setState((byte)0, now);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Kinds 21 and 22 move themselves left each frame by `RandomUtil.toFixed(layer)` and hit the
     * player on contact with hit type 8. A pending event stops the whole update here.
     */
    private void updateKinds21To22(final long now) {
        if (this.frozen) {
            this.alertTime = now;
            return;
        }
        this.posX -= RandomUtil.toFixed(this.layer);
        if (this.collides(now, BattleScreen.getActivePlayer(), 0, 0) && !Hero.invincible) {
            // The attack damage comes from `getHitDamageA()` at the moment of contact and is kept
            // for later hits.
            this.attackDamage = this.getHitDamageA();
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 8, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
        final HitBox hb;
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
                if (this.isActionDone(now)) {
                    final HitBox bodyBox = this.getBox(now, 0);
                    this.alive = false;
                    this.releaseDrops(now, bodyBox);
                    BattleScreen.getActivePlayer().addExp(this.getExpReward());
                    return;
                }
                return;
            }
            case 9: {
                if (this.isActionDone(now)) {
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
        if (this.frozen) {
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
     * Each frame it nudges the sprite right by `turnStep` px and attempts an attack at (x,
     * `turnEndY`). It then picks the next state once `isActionDone` reports true.
     */
    private void updateTurning(final long now) {
        int push;
        // Negative steps, and any step while an event is pending, skip both the move and the
        // attack attempt.
        if ((push = RandomUtil.toFixed(this.turnStep)) >= 0 && !this.frozen) {
            this.posX += push;
            final HitBox ownBox = this.getBox(now, 0);
            // Keeps the box centre left of x=176. For example, width 20 at x=170 gives 180, which
            // clamps x to 166.
            if (this.getX() + (ownBox.width >> 1) >= 176) {
                this.setX(176 - (ownBox.width >> 1));
            }
            this.tryAttack(this.getX(), this.turnEndY, this.layer, now, true);
        }
        if (this.isActionDone(now)) {
            this.alertTime = now;
            kindSwitch:
            switch (this.kind) {
                // Phases outside 0–5 change nothing, and the turning state repeats on the next
                // `isActionDone`.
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
            this.exitX = 0;
            this.exitY = this.getY();
            this.exitChosen = true;
        }
        if (!this.exitChosen) {
            // Other kinds pick the left edge (0) or the right edge (176) once, and keep that
            // choice while `exitChosen` is set.
            switch (RandomUtil.range(0, 1)) {
                case 0: {
                    this.exitX = 0;
                    this.exitY = this.getY();
                    this.exitChosen = true;
                    break;
                }
                case 1: {
                    this.exitX = 176;
                    this.exitY = this.getY();
                    this.exitChosen = true;
                    break;
                }
            }
        }
        if (this.tryAttack(this.exitX, this.exitY, this.layer, now, false)) {
            this.exitX = 0;
            this.exitY = 0;
            this.exitChosen = false;
            this.alive = false;
        }
    }

    /**
     * Attack step: on contact the player takes hit type 7 with the `attackDamage` stored earlier.
     * When `isActionDone` reports true it sets `attackMode` to 1, counts the hit and returns to
     * movement state 1.
     */
    private void updateAttack1To4(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same as `updateAttack1To4`. It also ignores `Hero.invincible`.
     */
    private void updateAttack16To19(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Contact is skipped while `Hero.invincible` is set. With `action` 4, the player is also
     * pushed into state 11 unless it is in state 13.
     */
    private void updateAttack5To9(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0) && !Hero.invincible) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
            if (this.action == 4 && BattleScreen.getActivePlayer().stateId != 13) {
                BattleScreen.getActivePlayer().setState((byte)11, now);
            }
        }
    }

    /**
     * Contact is skipped while `Hero.invincible` is set. With `action` 4, the player's
     * `confuseTime` is set to 3000.
     */
    private void updateAttack10To13(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0) && !Hero.invincible) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
            if (this.action == 4) {
                BattleScreen.getActivePlayer().confuseTime = 3000L;
            }
        }
    }

    /**
     * Same hit pattern as `updateAttack1To4`, used by kinds 30–33.
     */
    private void updateAttack30To33(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same hit pattern as `updateAttack1To4`, used by kinds 34–37.
     */
    private void updateAttack34To37(final long now) {
        if (this.isActionDone(now)) {
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * On contact the player is held in state 7 and moved 21 units right while `Hero.menuOpen` is
     * set. When the step ends, a held player is released and takes hit type 8.
     */
    private void updateAttack38To41(final long now) {
        if (this.isActionDone(now)) {
            // `menuOpen` is cleared before the hit, so the release and the hit happen once, even
            // if another `updateAttack38To41` runs in the same frame.
            if (Hero.menuOpen) {
                Hero.menuOpen = false;
                BattleScreen.getActivePlayer().onHit(this.attackDamage, 8, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
            }
            this.attackMode = 1;
            this.setState((byte)1, now);
            ++this.hitCount;
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0) && !Hero.invincible) {
            Hero.menuOpen = true;
            BattleScreen.getActivePlayer().setState((byte)7, now);
            BattleScreen.getActivePlayer().setX(BattleScreen.getActivePlayer().getX() + 14 + 7);
        }
    }

    /**
     * When this ends it counts the hit and goes to `dispatchState` rather than state 1, and it
     * leaves `attackMode` unchanged. Contact deals hit type 8 and ignores `Hero.invincible`.
     */
    private void updateAttack25(final long now) {
        if (this.isActionDone(now)) {
            ++this.hitCount;
            this.dispatchState(now);
            return;
        }
        if (this.collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(this.attackDamage, 8, this.collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Read as a percentage together with entryY and scaled into a screen point in updateEntry.
     */
    public int   entryX        = 0;







    /**
     * While isActionDone holds, it counts and dispatches every frame. Otherwise it deals contact
     * damage: when collides(now, player, 3, 0) reports contact, the player's onHit receives
     * attackDamage, 7 and the overlap box from collisionBox with the same arguments.
     */
    private void updateAttack43(long now) {
        if (isActionDone(now)) {
            hitCount++;
            dispatchState(now);
        } else if (collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(attackDamage, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    private void updateAttack44(long now) {
        if (isActionDone(now)) {
            hitCount++;
            dispatchState(now);
            return;
        }

        // Action 5 replaces body contact with an aura test. The return below means the sprite's
        // own box never damages the player during that action, and when auraActive is false
        // nothing damages at all.
        if (action == 5) {
            if (auraActive) {
                // The aura box is placed 97 left of and 32 above the sprite. For example, a sprite
                // at (200, 150) puts it at (103, 118), using the aura frame found at now -
                // auraStartTime. The player's box sits at the player's position using its frame-0
                // box.
                boxA.setOffsetFrom(getX() - 97, getY() - 32,
                        auraSprite.findEntry(0, now - auraStartTime, true, 0));
                boxB.setOffsetFrom(BattleScreen.getActivePlayer().getX(), BattleScreen.getActivePlayer().getY(),
                        BattleScreen.getActivePlayer().getBox(now, 0));
                if (HitBox.overlaps(boxA, boxB)) {
                    BattleScreen.getActivePlayer().onHit(attackDamage, 7, boxA, now);
                }
            }
            return;
        }

        if (collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(attackDamage, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Same flow as updateAttack43: count and dispatch while isActionDone holds, otherwise apply contact
     * damage.
     */
    private void updateAttack42(long now) {
        if (isActionDone(now)) {
            hitCount++;
            dispatchState(now);
        } else if (collides(now, BattleScreen.getActivePlayer(), 3, 0)) {
            BattleScreen.getActivePlayer().onHit(attackDamage, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        }
    }

    /**
     * Like updateAttack43 but with no contact damage: it only counts and dispatches while isActionDone
     * holds.
     */
    private void updateAttack45(long now) {
        if (isActionDone(now)) {
            hitCount++;
            dispatchState(now);
        }
    }

    private void updateShoot1To4(long now) {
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
            if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                begin(3, true, now);
            }
            return;
        }
        // The attack step: drift, spawn, and once the action completes, count it at most once,
        // start the hold and begin action 0.
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActionDone(now)) {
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
     * Same cycle as updateShoot1To4, except that alignment begins action 1 instead of 3.
     */
    private void updateShoot16To19(long now) {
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
            if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                begin(1, true, now);
            }
            return;
        }
        applyDrift(now);
        spawnAttackSprite(now);
        if (isActionDone(now)) {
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
    private void updateShoot14To15And26(long now) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    private void updateShoot10To13(long now) {
        if (eventFired) {
            if (now - alertTime >= holdDelay) {
                eventFired = false;
                dispatchState(now);
            } else {
                applyDrift(now);
            }
            return;
        }
        // Unlike updateShoot1To4, arriving at the player's Y begins action 3 and runs the drift,
        // spawn and completion check in the same call, with no one-frame gap.
        if (action == 0) {
            if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 3) begin(3, true, now);
                applyDrift(now);
                spawnAttackSprite(now);
                if (isActionDone(now)) {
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
        if (isActionDone(now)) {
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
    private void updateShoot30To33(long now) {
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
            if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 5) begin(5, true, now);
                applyDrift(now);
                spawnAttackSprite(now);
                if (isActionDone(now)) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            if (action != 0) begin(0, true, now);
        }
    }

    private void updateShoot34To37(long now) {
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
        if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)
                || action == 5 || action == 6) {
            applyDrift(now);
            if (action == 5) spawnAttackSprite(now);
            else if (action == 6) spawnFanShot(now);
            if (isActionDone(now)) {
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

    private void updateShoot38To41(long now) {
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
            if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                if (action != 5) begin(5, true, now);
                spawnAimedShots(now);
                if (isActionDone(now)) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            if (action != 0) begin(0, true, now);
        }
    }

    private void updateShoot25(long now) {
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
            if (isActionDone(now) && showHitbox) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, true, now);
        }
    }

    private void updateShoot43(long now) {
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
            // Setting canAct here, before isActionDone is checked, makes that completion skip both
            // increments below.
            if (getBox(now, 1) == null && burstCount == 1) {
                canAct = true;
            }
            if (isActionDone(now)) {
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
            if (isActionDone(now)) {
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
            if (isActionDone(now)) {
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
    private void updateShoot44(long now) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateShoot42(long now) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateShoot45(long now) {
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
        if (isActionDone(now)) {
            if (!canAct) {
                hitCount++;
                canAct = true;
            }
            eventFired = true;
            alertTime = now;
            begin(0, false, now);
        }
    }

    private void updateEntry(long now) {
        // percentages scaled to screen coordinates
        int destX = entryX * 176 / 100;
        // X spans 0..176 and Y spans 55..295 for inputs 0..100, with integer division truncating.
        // For example, entryX 33 gives 5808/100 = 58, and entryY 50 gives 55 + 120 = 175.
        int destY = 55 + entryY * 240 / 100;
        // After a successful tryAttack, each listed kind opens a menu only while the global
        // BattleScreen.powerMeterDone is false, so only the first such success anywhere opens one.
        // These kinds never set cooldownFlag or dispatch; only unlisted kinds do.
        if (tryAttack(destX, destY, layer, now, false)) {
            if (kind == 0x19) {
                // Kind 0x19 also requires that the scene is not already in a menu. If it is,
                // nothing happens, and the next successful call checks again.
                if (!scene.inMenu && !BattleScreen.powerMeterDone) {
                    BattleScreen.powerMeterDone = true;
                    scene.openMenu(3);
                    return;
                }
            }
            else if (kind == 0x2B) {
                if (!BattleScreen.powerMeterDone) {
                    // The flag is set before the level switch, so a level not listed in the switch
                    // uses up the flag without opening anything.
                    BattleScreen.powerMeterDone = true;
                    switch(GameConfig.levelIndex) {
                        case 0xB: scene.openMenu(18); return;
                        case 0xF: scene.openMenu(20); return;
                        default: return;
                    }
                }
            }
            else if (kind == 0x2C) {
                if (!BattleScreen.powerMeterDone) {
                    BattleScreen.powerMeterDone = true;
                    scene.openMenu(22);
                    return;
                }
            }
            else if (kind == 0x2A) {
                if (!BattleScreen.powerMeterDone) {
                    BattleScreen.powerMeterDone = true;
                    switch(GameConfig.levelIndex) {
                        case 0x7: scene.openMenu(0xD); return;
                        case 0x9: scene.openMenu(0x10); return;
                        case 0x12: scene.openMenu(0x19); return;
                        default: return;
                    }
                }
            }
            else if (kind == 0x2D) {
                if (!BattleScreen.powerMeterDone) {
                    BattleScreen.powerMeterDone = true;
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

    private void updateDying(long now) {
        // Runs only on a call where both isActionDone and isDeathAnimDone hold. A dashing sprite is
        // removed; otherwise the sequence plays with the frame-0 box and the player's level is
        // set.
        if (isActionDone(now) && isDeathAnimDone(now)) {
            HitBox bodyBox = getBox(now, 0);
            if (isDashing) {
                alive = false;
            } else {
                releaseDrops(now, bodyBox);
            }
            if (!isDashing) BattleScreen.getActivePlayer().addExp(getExpReward());
        }
    }

    private void updateBossDying(long now) {
        if (isActionDone(now) && isDeathAnimDone(now)) {
            // castStartTime and frameTick update on every qualifying call. With frameTick starting
            // at 0, call 1 sets the player's level, calls 2 and 3 do nothing further, and calls 4
            // onward play the sequence.
            castStartTime = now;
            frameTick++;
            HitBox bodyBox = getBox(now, 0);
            if (isDashing) {
                alive = false;
            } else if (frameTick > 3) {
                releaseDrops(now, bodyBox);
            }
            if (!isDashing && frameTick <= 1) BattleScreen.getActivePlayer().addExp(getExpReward());
        }
    }

    private void updateMove1To4(long now) {
        // In attackMode 1 only kinds 1, 2 and 4 act. Other kinds do nothing here and wait for the
        // timeout below.
        if (attackMode == 1) {
            if (kind == 1 || kind == 2 || kind == 4) {
                if (active) {
                    if (tryAttack(targetX, targetY, getApproachSpeed(), now, true)) {
                        active = false;
                        cooldownFlag = 0;
                        dispatchState(now);
                        return;
                    }
                } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                    // The approach moves to 30 right of the player at the player's Y, and begins
                    // action 0 once arrived. It runs only while the player has a frame-0 box.
                    if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), getApproachSpeed(), 80, 60, false, now, true)
                            && action != 0) {
                        begin(0, true, now);
                    }
                }
            }
        } else if (tryAttack(targetX, targetY, getApproachSpeed(), now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        // Checked on every call that did not dispatch on success above. Once more than 1000 has
        // passed since alertTime, cooldownFlag becomes 1 and dispatchState runs.
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same as updateMove1To4 for kinds 16 to 19, with 50 instead of 80 as moveTo's fourth
     * argument.
     */
    private void updateMove16To19(long now) {
        if (attackMode == 1) {
            if (kind == 16 || kind == 17 || kind == 18 || kind == 19) {
                if (active) {
                    if (tryAttack(targetX, targetY, getApproachSpeed(), now, true)) {
                        active = false;
                        cooldownFlag = 0;
                        dispatchState(now);
                        return;
                    }
                } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), getApproachSpeed(), 50, 60, false, now, true)
                            && action != 0) {
                        begin(0, true, now);
                    }
                }
            }
        } else if (tryAttack(targetX, targetY, getApproachSpeed(), now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same flow as updateMove1To4 and updateMove16To19 with no kind filter, passing layer instead
     * of getApproachSpeed().
     */
    private void updateMove5To9(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 50, 30, false, now, true)
                        && action != 0) {
                    begin(0, true, now);
                }
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateMove14To15And26(long now) {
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
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                // Here begin(0) comes before the move, and the move keeps the sprite's own X. The
                // timeout is checked only on a call where that move has arrived; outside
                // attackMode 1 there is no timeout.
                if (action != 0) begin(0, true, now);
                if (moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 30, false, now, true)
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
     * Same as updateMove5To9 apart from moveTo's 40 and 30 arguments.
     */
    private void updateMove10To13(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                        && action != 0) {
                    begin(0, true, now);
                }
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateMove30To33(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null
                    && moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 0) {
                begin(0, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateMove34To37(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null
                    && moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 2) {
                begin(2, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    /**
     * Same flow as updateMove34To37.
     */
    private void updateMove38To41(long now) {
        if (attackMode == 1) {
            if (active) {
                if (tryAttack(targetX, targetY, layer, now, true)) {
                    active = false;
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
            } else if (BattleScreen.getActivePlayer().getBox(now, 0) != null
                    && moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 40, 30, false, now, true)
                    && action != 2) {
                begin(2, true, now);
            }
        } else if (tryAttack(targetX, targetY, layer, now, true)) {
            cooldownFlag = 0;
            dispatchState(now);
            return;
        }
        if (now - alertTime > 1000) {
            cooldownFlag = 1;
            dispatchState(now);
        }
    }

    private void updateMove25(long now) {
        switch (phase) {
            case 0:
                // With the short-circuit ||, once the 1000 timeout has passed moveTo is not called
                // at all, and the stage advances at once.
                if (now - lastFireTime > 1000 || moveTo(getX(), BattleScreen.getActivePlayer().getY(), layer, 0, 60, true, now, true)) {
                    if (action != 0) begin(0, true, now);
                    phase = 1;
                    dispatchState(now);
                }
                break;
            case 2:
                // The approach happens only after the timeout or once the player has a frame-0
                // box, and the stage advances only when moveTo arrives.
                if (now - lastFireTime > 1000 || BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 80, 30, false, now, true)) {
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

    private void updateMove43(long now) {
        // Stages run 0 to 1 (approach), 2 to 3 (attack), 3 to 4 (action 8), 9 to 0 or 10, 10 to 11
        // (action 6), and 12 to 0 (action 11). Any other value is left to dispatchState and does
        // nothing here.
        switch (chargeLevel) {
            case 0:
                // Runs on every call while stages 0 and 2 wait, not only when they advance.
                steer43(now);
                if (now - lastFireTime > 1000 || BattleScreen.getActivePlayer().getBox(now, 0) != null) {
                    if (moveTo(BattleScreen.getActivePlayer().getX() + 30, BattleScreen.getActivePlayer().getY(), layer, 80, 30, false, now, true)) {
                        if (action != 2) begin(2, true, now);
                        chargeLevel = 1;
                        dispatchState(now);
                    }
                }
                break;
            case 2:
                steer43(now);
                if (now - lastFireTime > 1000 || tryAttack(targetX, targetY, layer, now, true)) {
                    if (action != 2) begin(2, true, now);
                    // Unlike the other stages there is no dispatchState here, so the next call
                    // enters stage 3 directly and begins action 8.
                    chargeLevel = 3;
                }
                break;
            case 3:
                // Each action stage first begins its action, then advances on a later call once
                // isActionDone reports that action complete.
                if (action != 8) {
                    begin(8, false, now);
                } else if (action == 8 && isActionDone(now)) {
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
                } else if (action == 11 && isActionDone(now)) {
                    chargeLevel = 0;
                    setState((byte)1, now);
                }
                break;
            case 10:
                if (action != 6) {
                    begin(6, false, now);
                } else if (action == 6 && isActionDone(now)) {
                    chargeLevel = 11;
                    dispatchState(now);
                }
                break;
            case 12:
                if (action != 11) {
                    begin(11, false, now);
                } else if (action == 11 && isActionDone(now)) {
                    chargeLevel = 0;
                    setState((byte)1, now);
                }
                break;
            default:
                break;
        }
    }

    // movement phases

    /**
     * Steps the {@link #climbSteps} sequence on once the target is reached or
     * the 1000 ms wait since the last fire has run out.
     */
    private void updateMove44(long now) {
        // Only values 1, 4 and 7 do any work; any other value leaves both the step and the state
        // untouched on this call.
        switch (climbSteps) {
            case 0x1:
                // Steering runs on every call in this step, whether or not the step advances.
                steer44(now);
                // Proceeds when more than 1000 has passed since lastFireTime, or when getBox(now,
                // 0) on the player is non-null. For example, lastFireTime 5000 and now 6200 give a
                // gap of 1200, so the step moves on; now 5800 gives 800, so it waits unless the box
                // exists.
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    // Heads for a point 30 to the right of the player at the player's y; a player
                    // at (100, 50) gives (130, 50). A false result means the point was not
                    // reached, so the step stays at 1 and is tried again on the next call.
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        now, true);
                    if (!arrived) {
                        return;  // still moving
                    }
                    // Action 2 is begun only if it is not already the current action, so a running
                    // action 2 is not started over.
                    if (2 != action) {
                        begin(2,
                              true,
                              now);
                    }
                    // The new step is stored before dispatchState, so the chooser for the current
                    // state runs on this same call with the sequence already advanced.
                    climbSteps = 2;
                    dispatchState(now);
                    return;
                }
                break;
            case 0x4:
                steer44(now);
                // The order of the test matters: tryAttack is called only while the 1000 window is
                // still open. Once the window has run out, the step advances with no attack
                // attempt.
                if (now - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      now,
                                      true)) {
                    break;  // still waiting, no engagement yet
                }
                // Both branches set step 5 and dispatch; the only difference is whether action 2
                // has to be begun first.
                if (action == 0x2) {
                    climbSteps = 5;
                    dispatchState(now);
                    return;
                }
                begin(2,
                      true,
                      now);
                climbSteps = 5;
                dispatchState(now);
                return;
            case 0x7:
                steer44(now);
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        now, true);
                    // Unlike step 1, a failed move here breaks instead of returning; either way
                    // nothing else runs after the switch.
                    if (!arrived) {
                        break;
                    }
                    if (2 != action) {
                        begin(2,
                              true,
                              now);
                    }
                    climbSteps = 8;
                    dispatchState(now);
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
    private void updateMove42(long now) {
        // Steps 0, 2, 7 and 11 are movement steps and 4 and 9 are attack steps. Each advances by
        // one, and the odd values in between fall to default.
        switch (attackPhase) {
            case 0x0:
                steer42(now);
                // Moves only in y: the x is the sprite's own getX(), so it lines up with the
                // player's height before action 1 begins. Unlike the later steps, this one does
                // not wait on lastFireTime.
                boolean aligned = moveTo(getX(), BattleScreen.getActivePlayer().getY(),
                                    layer, 0x0, 60,
                                    true, now, true);
                if (aligned) {
                    begin(1,
                          true,
                          now);
                    attackPhase = 1;
                    dispatchState(now);
                    return;
                }
                break;
            case 0x2:
                steer42(now);
                // Same gate as the other movement steps; if the gate or the move fails, the step
                // returns and is retried on the next call.
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        now, true);
                    if (!arrived) {
                        return;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              now);
                    }
                    attackPhase = 3;
                    dispatchState(now);
                }
                return;
            case 0x4:
                steer42(now);
                // tryAttack runs only within 1000 of lastFireTime. Once that window has passed,
                // the step moves to 5 without any attack attempt.
                if (now - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      now,
                                      true)) {
                    break;
                }
                if (1 != action) {
                    begin(1,
                          true,
                          now);
                }
                attackPhase = 5;
                dispatchState(now);
                return;
            case 0x7:
                steer42(now);
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        now, true);
                    if (!arrived) {
                        return;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              now);
                    }
                    attackPhase = 8;
                    dispatchState(now);
                }
                return;
            // Same test as step 4, but it advances to 10.
            case 0x9:
                steer42(now);
                if (now - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      targetY,
                                      layer,
                                      now,
                                      true)) {
                    break;
                }
                if (1 != action) {
                    begin(1,
                          true,
                          now);
                }
                attackPhase = 10;
                dispatchState(now);
                return;
            // Last movement step of this sequence; a failed move breaks, which ends the call the
            // same way a return would.
            case 0xB:
                steer42(now);
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY(), layer,
                                        80, 30, false,
                                        now, true);
                    if (!arrived) {
                        break;
                    }
                    if (1 != action) {
                        begin(1,
                              true,
                              now);
                    }
                    attackPhase = 12;
                    dispatchState(now);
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
    private void updateMove45(long now) {
        // Runs steps 2, 5 and 8 using steer45; any other value does nothing here.
        switch (actionIndex) {
            case 0x2:
                steer45(now);
                if (now - lastFireTime > 1000L
                        || (BattleScreen.getActivePlayer().getBox(now, 0x0)) != null) {
                    // The target is 30 to the right of the player and 80 lower in y; a player at
                    // (100, 250) gives (130, 170).
                    boolean arrived = moveTo(BattleScreen.getActivePlayer().getX() + 30,
                                        BattleScreen.getActivePlayer().getY() - 80, layer,
                                        80, 30, false,
                                        now, true);
                    if (!arrived) {
                        return;
                    }
                    if (2 != action) {
                        begin(2,
                              true,
                              now);
                    }
                    actionIndex = 3;
                    dispatchState(now);
                    return;
                }
                break;
            case 0x5:
                steer45(now);
                // Attacks at targetX with a fixed y of 175 rather than targetY, and only while the
                // 1000 window since lastFireTime is still open.
                if (now - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      175,
                                      layer,
                                      now,
                                      true)) {
                    break;  // still waiting, not in contact
                }
                if (2 != action) {
                    begin(2,
                          true,
                          now);
                }
                actionIndex = 6;
                dispatchState(now);
                return;
            case 0x8:
                steer45(now);
                if (now - lastFireTime <= 1000L
                        && !tryAttack(targetX,
                                      175,
                                      layer,
                                      now,
                                      true)) {
                    break;
                }
                if (2 != action) {
                    begin(2,
                          true,
                          now);
                }
                // Wrapping to 0 leaves a value this switch does not handle, so later calls do
                // nothing here until actionIndex holds 2, 5 or 8 again.
                actionIndex = 0;
                dispatchState(now);
                return;
            default:
                break;
        }
    }

    // action choosers

    /** Hands the kind to the chooser for its group. */
    private void dispatchState(long now) {
        // Groups the kind by range. Kinds that are not listed, such as 20 to 24
        // and 27 to 29, fall to default and no chooser runs. Choosers that reset cooldownFlag call
        // back in here, which re-enters the same kind's chooser.
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
                decideStates1To4(now);
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                decideStates5To9(now);
                return;
            case 10:
            case 11:
            case 12:
            case 13:
                decideStates10To13(now);
                return;
            case 14:
            case 15:
            case 26:
                decideStates14To15And26(now);
                return;
            case 16:
            case 17:
            case 18:
            case 19:
                decideStates16To19(now);
                return;
            case 25:
                decideStates25(now);
                return;
            case 30:
            case 31:
            case 32:
            case 33:
                decideStates30To33(now);
                return;
            case 34:
            case 35:
            case 36:
            case 37:
                decideStates34To37(now);
                return;
            case 38:
            case 39:
            case 40:
            case 41:
                decideStates38To41(now);
                return;
            case 42:
                decideStates42(now);
                return;
            case 43:
                decideStates43(now);
                return;
            case 44:
                decideStates44(now);
                return;
            case 45:
                decideStates45(now);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next action for kinds 1 to 4 from cooldownFlag, active, hitCount and rolls in 0
     * to 100. Branches that break out of the switch reach the final setState with code 3; the
     * default case returns, so any other state starts nothing.
     */
    private void decideStates1To4(long now) {
        switch (kind) {
            case 1:
                // A cooldownFlag of 0 selects the first table; the initial -1, or any other value,
                // selects the second table further down.
                if (cooldownFlag == 0) {
                    if (active) {
                        // A roll above 50 (say 73) clears active and starts action 2. A lower roll
                        // (say 31) keeps active set and prepares an approach before action 1.
                        if (RandomUtil.range(0, 100) > 50) {
                            active = false;
                            setState((byte) 2, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    // Two or more recorded hits force an attack. hitCount is cleared after the
                    // action has started, so counting starts again for the next choice.
                    if (hitCount > 1) {
                        attackMode = 1;
                        setState((byte) 1, now);
                        hitCount = 0;
                        return;
                    }
                    // A roll above 20 starts action 3, and a second roll above 50 also records
                    // alertTime and sets eventFired. A roll of 20 or less falls through to an
                    // attack with attackMode 1.
                    if (RandomUtil.range(0, 100) > 20) {
                        if (RandomUtil.range(0, 100) > 50) {
                            alertTime = now;
                            eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    hitCount = 0;
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 50) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
                // The second table has a different order. Above 20 followed by above 50 attacks;
                // above 20 otherwise starts action 2; 20 or less goes to action 3 with the same
                // chance of an alert.
                if (RandomUtil.range(0, 100) > 20) {
                    if (RandomUtil.range(0, 100) > 50) {
                        attackMode = 1;
                        setState((byte) 1, now);
                        hitCount = 0;
                        return;
                    }
                    setState((byte) 2, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 50) {
                    alertTime = now;
                    eventFired = true;
                }
                setState((byte) 3, now);
                return;
            case 2:
                if (cooldownFlag == 0) {
                    if (active) {
                        if (RandomUtil.range(0, 100) > 50) {
                            active = false;
                            setState((byte) 2, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    // In kind 2 with cooldownFlag 0 and active not set, it attacks without any
                    // roll.
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 50) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
                // A roll below 70 starts action 2; otherwise the unit approaches and attacks.
                if (RandomUtil.range(0, 100) < 70) {
                    setState((byte) 2, now);
                    return;
                }
                scheduleAttack();
                setState((byte) 1, now);
                return;
            case 3:
                if (cooldownFlag == 0) {
                    if (active) {
                        // active is cleared before the roll, so both outcomes leave it false. A
                        // roll above 50 breaks to the final action 3; otherwise the unit retreats
                        // and attacks.
                        active = false;
                        if (RandomUtil.range(0, 100) > 50) {
                            break;
                        }
                        scheduleRetreat();
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) < 30) {
                        alertTime = now;
                        eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                }
                if (active) {
                    active = false;
                    if (RandomUtil.range(0, 100) > 50) {
                        break;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                // A roll below 20 sets cooldownFlag to 0 and dispatches again, so the same state
                // then chooses from the first table. Because the flag is now 0, this recursion
                // happens at most once.
                if (RandomUtil.range(0, 100) < 20) {
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
                if (RandomUtil.range(0, 100) < 30) {
                    alertTime = now;
                    eventFired = true;
                }
                setState((byte) 3, now);
                return;
            case 4:
                // drops back to kind 2 at 70 % hp or less
                if (hp <= maxHp * 7 / 10) {
                    // With maxHp 100 the threshold is 70. hp 70 switches to kind 2 and
                    // returns without starting an action, while hp 71 goes on to the tables
                    // below.
                    kind = 2;
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (RandomUtil.range(0, 100) > 50) {
                            active = false;
                            setState((byte) 2, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    if (hitCount > 1) {
                        attackMode = 1;
                        setState((byte) 1, now);
                        hitCount = 0;
                        return;
                    }
                    if (RandomUtil.range(0, 100) > 20) {
                        if (RandomUtil.range(0, 100) > 50) {
                            alertTime = now;
                            eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    hitCount = 0;
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 50) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 20) {
                    if (RandomUtil.range(0, 100) > 50) {
                        attackMode = 1;
                        setState((byte) 1, now);
                        hitCount = 0;
                        return;
                    }
                    setState((byte) 2, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 50) {
                    alertTime = now;
                    eventFired = true;
                }
                // After the alert roll this branch breaks and reaches the setState(3) that
                // follows the switch.
                break;
            default:
                return;
        }
        // Shared end for the branches that break: kind 3 after a high roll clears active, and the
        // last branch of kind 4.
        setState((byte) 3, now);
    }

    /**
     * Picks the next action for kinds 16 to 19. As in decideStates1To4, branches that break end
     * in setState(3), and any other state returns before it.
     */
    private void decideStates16To19(long now) {
        switch (kind) {
            case 16:
                if (cooldownFlag == 0) {
                    if (active) {
                        // A roll above 50 clears active and breaks to action 3; otherwise active
                        // stays set and the unit attacks with attackMode 1.
                        if (RandomUtil.range(0, 100) > 50) {
                            active = false;
                            break;
                        }
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) > 20) {
                        // The alert is rarer here: it needs a second roll above 80.
                        if (RandomUtil.range(0, 100) > 80) {
                            alertTime = now;
                            eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 50) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 50) {
                    int roll;
                    // The inner roll is kept in roll so two ranges can be tested against it. Above
                    // 10 starts action 2, 6 to 10 approaches and attacks, and 5 or less attacks
                    // with attackMode 1; a roll of 8 takes the approach branch.
                    if ((roll = RandomUtil.range(0, 100)) > 10) {
                        setState((byte) 2, now);
                        return;
                    }
                    if (roll <= 10 && roll > 5) {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                // A first roll of 50 or less makes the unit retreat before attacking.
                scheduleRetreat();
                setState((byte) 1, now);
                return;
            case 17:
                if (cooldownFlag == 0) {
                    if (active) {
                        // Kind 17 leaves only on a roll above 70; otherwise it keeps active set
                        // and approaches.
                        if (RandomUtil.range(0, 100) > 70) {
                            active = false;
                            setState((byte) 2, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 70) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
                // A roll below 90 starts action 2, so approaching here needs a roll of 90 or more.
                if (RandomUtil.range(0, 100) < 90) {
                    setState((byte) 2, now);
                    return;
                }
                scheduleAttack();
                setState((byte) 1, now);
                return;
            case 18:
                // Kind 18 ignores cooldownFlag and makes no rolls. It clears active and
                // eventFired and always starts action 3, then also starts action 8 right after
                // when hitCount is 3 or more.
                active = false;
                eventFired = false;
                setState((byte) 3, now);
                if (hitCount >= 3) {
                    setState((byte) 8, now);
                    return;
                }
                return;
            case 19:
                if (cooldownFlag == 0) {
                    if (active) {
                        // Any roll above 20 clears active and breaks to action 3; only a roll of
                        // 20 or less keeps active set and attacks.
                        if (RandomUtil.range(0, 100) > 20) {
                            active = false;
                            break;
                        }
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) < 20) {
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) < 20) {
                        alertTime = now;
                        eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                }
                if (active) {
                    // Without cooldownFlag 0, an active unit always drops active and retreats into
                    // action 1.
                    active = false;
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                // A roll below 80 retreats and attacks; any other roll may record an alert and
                // then breaks to action 3.
                if (RandomUtil.range(0, 100) < 80) {
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                if (RandomUtil.range(0, 100) < 20) {
                    alertTime = now;
                    eventFired = true;
                }
                break;
            default:
                return;
        }
        setState((byte) 3, now);
    }

    /**
     * Picks the next action for kinds 14, 15 and 26. Every branch starts its own action directly,
     * so nothing follows the switch and any other state does nothing.
     */
    private void decideStates14To15And26(long now) {
        switch (kind) {
            case 14:
                // Checked before anything else: once hitCount reaches maxHits, action 8 starts.
                // With both at their initial 0 the test already passes.
                if (hitCount >= maxHits) {
                    setState((byte) 8, now);
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        // active is cleared before the roll. A roll above 50 starts action 3;
                        // otherwise the unit retreats and attacks.
                        active = false;
                        if (RandomUtil.range(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleRetreat();
                        setState((byte) 1, now);
                        return;
                    }
                    // Only a roll below 10 records the alert before action 3.
                    if (RandomUtil.range(0, 100) < 10) {
                        alertTime = now;
                        eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                }
                if (active) {
                    active = false;
                    if (RandomUtil.range(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                // A roll below 10 clears cooldownFlag and dispatches again, which re-enters state
                // 14 through the first table; the hitCount check runs again on that pass.
                if (RandomUtil.range(0, 100) < 10) {
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
                if (RandomUtil.range(0, 100) < 10) {
                    alertTime = now;
                    eventFired = true;
                }
                setState((byte) 3, now);
                return;
            case 15:
                if (cooldownFlag == 0) {
                    if (active) {
                        active = false;
                        if (RandomUtil.range(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleRetreat();
                        setState((byte) 1, now);
                        return;
                    }
                    // A roll below 50 goes to action 3, with a further roll below 20 adding an
                    // alert; a roll of 50 or more attacks with attackMode 1.
                    if (RandomUtil.range(0, 100) < 50) {
                        if (RandomUtil.range(0, 100) < 20) {
                            alertTime = now;
                            eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    active = false;
                    if (RandomUtil.range(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                // Same re-dispatch as in kind 14, but it needs a roll below 20 instead of below
                // 10.
                if (RandomUtil.range(0, 100) < 20) {
                    cooldownFlag = 0;
                    dispatchState(now);
                    return;
                }
                if (RandomUtil.range(0, 100) < 20) {
                    alertTime = now;
                    eventFired = true;
                }
                setState((byte) 3, now);
                return;
            case 26:
                // Kind 26 makes no roll: it marks charged and starts action 8.
                charged = true;
                setState((byte) 8, now);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next action for kinds 5 to 9. Branches that break end in scheduleRetreat followed
     * by setState(1) after the switch; any other state returns before that.
     */
    private void decideStates5To9(long now) {
        switch (kind) {
            case 5:
            case 6:
            case 7:
                // Kinds 5, 6 and 7 share one table.
                if (cooldownFlag == 0) {
                    if (active) {
                        // With cooldownFlag 0 an active unit keeps active set. Above 80 it
                        // approaches before attacking; otherwise it attacks with attackMode 1.
                        if (RandomUtil.range(0, 100) > 80) {
                            scheduleAttack();
                            setState((byte) 1, now);
                            return;
                        }
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    // A roll above 50 breaks to the shared retreat-and-attack steps after the
                    // switch; a roll of 50 or less attacks directly.
                    if (RandomUtil.range(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    // Only a roll above 75 clears active and starts action 2; 75 or less retreats
                    // and attacks with active still set.
                    if (RandomUtil.range(0, 100) > 75) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                // A roll above 20 starts action 2; otherwise the unit retreats and attacks.
                if (RandomUtil.range(0, 100) > 20) {
                    setState((byte) 2, now);
                    return;
                }
                scheduleRetreat();
                setState((byte) 1, now);
                return;
            case 8:
                // drops back to kind 7 at half hp or less
                if (hp <= maxHp / 2) {
                    // With maxHp 100, hp 50 switches to kind 7 and returns with no action
                    // on this call. hp 51 continues with the same table as kinds 5 to 7.
                    kind = 7;
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (RandomUtil.range(0, 100) > 80) {
                            scheduleAttack();
                            setState((byte) 1, now);
                            return;
                        }
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 75) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 20) {
                    setState((byte) 2, now);
                    return;
                }
                scheduleRetreat();
                setState((byte) 1, now);
                return;
            case 9:
                // Kind 9 checks hits first: three or more start action 8 regardless of
                // cooldownFlag or active.
                if (hitCount >= 3) {
                    setState((byte) 8, now);
                    return;
                }
                if (cooldownFlag == 0) {
                    if (active) {
                        if (RandomUtil.range(0, 100) > 80) {
                            scheduleAttack();
                            setState((byte) 1, now);
                            return;
                        }
                        attackMode = 1;
                        setState((byte) 1, now);
                        return;
                    }
                    if (RandomUtil.range(0, 100) > 50) {
                        break;
                    }
                    attackMode = 1;
                    setState((byte) 1, now);
                    return;
                }
                if (active) {
                    if (RandomUtil.range(0, 100) > 75) {
                        active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                }
                if (RandomUtil.range(0, 100) > 20) {
                    setState((byte) 2, now);
                    return;
                }
                // A low roll here breaks to the shared steps after the switch, which also retreat
                // and attack, so the result matches kinds 5 to 8.
                break;
            default:
                return;
        }
        // Shared end for the branches that break: retreat first, then start action 1.
        scheduleRetreat();
        setState((byte) 1, now);
    }

    // Next action for enemy kinds 10 to 13.
    private void decideStates10To13(long now) {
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
                        if (RandomUtil.range(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 30) {
                        if (RandomUtil.range(0, 100) > 80) {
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
                    if (RandomUtil.range(0, 100) > 50) {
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
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
                        if (RandomUtil.range(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) < 70) {
                        if (RandomUtil.range(0, 100) < 20) {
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
                    if (RandomUtil.range(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else if (RandomUtil.range(0, 100) < 20) {
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    if (RandomUtil.range(0, 100) < 20) {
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
                        if (RandomUtil.range(0, 100) > 50) {
                            scheduleRetreat();
                            setState((byte) 1, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                        return;
                    } else if (RandomUtil.range(0, 100) > 70) {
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
                    if (RandomUtil.range(0, 100) > 80) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else if (RandomUtil.range(0, 100) > 10) {
                    setState((byte) 2, now);
                    return;
                } else {
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                }
            case 13:
                // This cutoff overrides every roll. With maxHp 200 the limit is 200 * 13 / 20 = 130,
                // so hp 130 or less always gives state 8. Integer division rounds down, so maxHp 7
                // gives 91 / 20 = 4. Above the limit, kind 13 uses exactly the same rolls and
                // thresholds as kind 10.
                if (this.hp <= this.maxHp * 13 / 20) {
                    setState((byte) 8, now);
                    return;
                }
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 30) {
                        if (RandomUtil.range(0, 100) > 80) {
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
                    if (RandomUtil.range(0, 100) > 50) {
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
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
    private void decideStates30To33(long now) {
        // Same three-branch shape as the kinds 10 to 13 method. In kind 32 one idle outcome hands
        // off to dispatchState instead of calling setState.
        switch (this.kind) {
            // Matches kind 10 except for the active branch outside cooldown 0, where a roll above
            // 30 rather than 50 clears active and picks state 2.
            case 30:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                        return;
                    } else if (RandomUtil.range(0, 100) > 30) {
                        if (RandomUtil.range(0, 100) > 80) {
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
                    if (RandomUtil.range(0, 100) > 30) {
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
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        break;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
                        if (RandomUtil.range(0, 100) > 50) {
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
                    if (RandomUtil.range(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.range(0, 100) < 70) {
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
                        if (RandomUtil.range(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.range(0, 100) < 30) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                } else if (this.active) {
                    this.active = false;
                    if (RandomUtil.range(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.range(0, 100) < 20) {
                    this.cooldownFlag = 0;
                    dispatchState(now);
                    return;
                } else if (RandomUtil.range(0, 100) < 30) {
                    this.alertTime = now;
                    this.eventFired = true;
                    setState((byte) 3, now);
                    return;
                } else {
                    setState((byte) 3, now);
                    return;
                }
            case 33:
                // Same cutoff as kind 13 (hp at most maxHp * 13 / 20 gives state 8). Above it, kind
                // 33 uses the same rolls as kind 13.
                if (this.hp <= this.maxHp * 13 / 20) {
                    setState((byte) 8, now);
                    return;
                }
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 50) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 30) {
                        if (RandomUtil.range(0, 100) > 80) {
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
                    if (RandomUtil.range(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else {
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
    private void decideStates34To37(long now) {
        // Kind 35 repeats kind 31, kind 36 repeats kind 32, and kind 37 switches between kind 36
        // and kind 34 behaviour depending on hp.
        switch (this.kind) {
            // Compared with kind 30, an active kind 34 with cooldownFlag 0 clears active only on a
            // roll above 70. When idle, almost any roll above 10 picks state 3, with a rarer alert
            // on a second roll above 90.
            case 34:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 70) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 10) {
                        if (RandomUtil.range(0, 100) > 90) {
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
                    if (RandomUtil.range(0, 100) > 30) {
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
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        break;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
                        if (RandomUtil.range(0, 100) > 50) {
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
                    if (RandomUtil.range(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.range(0, 100) < 70) {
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
                        if (RandomUtil.range(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.range(0, 100) < 30) {
                        this.alertTime = now;
                        this.eventFired = true;
                    }
                    setState((byte) 3, now);
                    return;
                } else if (this.active) {
                    this.active = false;
                    if (RandomUtil.range(0, 100) > 50) {
                        setState((byte) 3, now);
                        return;
                    }
                    scheduleAttack();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.range(0, 100) < 20) {
                    this.cooldownFlag = 0;
                    dispatchState(now);
                    return;
                } else if (RandomUtil.range(0, 100) < 30) {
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
                if (this.hp <= this.maxHp >> 1) {
                    if (this.cooldownFlag == 0) {
                        if (this.active) {
                            this.active = false;
                            if (RandomUtil.range(0, 100) > 50) {
                                setState((byte) 3, now);
                                return;
                            }
                            scheduleAttack();
                            setState((byte) 1, now);
                            return;
                        } else if (RandomUtil.range(0, 100) < 30) {
                            this.alertTime = now;
                            this.eventFired = true;
                        }
                        setState((byte) 3, now);
                        return;
                    } else if (this.active) {
                        this.active = false;
                        if (RandomUtil.range(0, 100) > 50) {
                            setState((byte) 3, now);
                            return;
                        }
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    } else if (RandomUtil.range(0, 100) < 20) {
                        // Same hand-off as kind 36: cooldownFlag becomes 0 and dispatchState makes
                        // the choice instead.
                        this.cooldownFlag = 0;
                        dispatchState(now);
                        return;
                    } else if (RandomUtil.range(0, 100) < 30) {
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
                        if (RandomUtil.range(0, 100) > 70) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 10) {
                        if (RandomUtil.range(0, 100) > 90) {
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
                    if (RandomUtil.range(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 65) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 65 && roll < 90) {
                        if (RandomUtil.range(0, 100) > 75) {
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
    private void decideStates38To41(long now) {
        switch (this.kind) {
            // Like kind 34, except that an active kind 38 with cooldownFlag 0 clears active on a
            // roll above 60 instead of 70. Its idle split outside cooldown 0 is also more passive:
            // below 80 gives state 2, 80 to 94 gives state 3, and 95 or more attacks.
            case 38:
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 60) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 10) {
                        if (RandomUtil.range(0, 100) > 90) {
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
                    if (RandomUtil.range(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int roll = RandomUtil.range(0, 100);
                    // A roll of 90 falls in the state 3 band, where a second roll above 75 also
                    // raises the alert.
                    if (roll < 80) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 80 && roll < 95) {
                        if (RandomUtil.range(0, 100) > 75) {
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
                        if (RandomUtil.range(0, 100) > 50) {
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
                    if (RandomUtil.range(0, 100) > 50) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    }
                    scheduleRetreat();
                    setState((byte) 1, now);
                    return;
                } else if (RandomUtil.range(0, 100) < 85) {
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
                    } else if (RandomUtil.range(0, 100) < 10) {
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
                } else if (RandomUtil.range(0, 100) < 10) {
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
                if (this.hp <= this.maxHp * 7 / 10) {
                    this.kind = 39;
                    return;
                }
                // Above the limit, kind 41 follows kind 38's thresholds exactly.
                if (this.cooldownFlag == 0) {
                    if (this.active) {
                        if (RandomUtil.range(0, 100) > 60) {
                            this.active = false;
                            setState((byte) 3, now);
                        } else {
                            this.attackMode = 1;
                            setState((byte) 1, now);
                        }
                    } else if (RandomUtil.range(0, 100) > 10) {
                        if (RandomUtil.range(0, 100) > 90) {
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
                    if (RandomUtil.range(0, 100) > 30) {
                        this.active = false;
                        setState((byte) 2, now);
                        return;
                    } else {
                        scheduleAttack();
                        setState((byte) 1, now);
                        return;
                    }
                } else {
                    int roll = RandomUtil.range(0, 100);
                    if (roll < 80) {
                        setState((byte) 2, now);
                        return;
                    } else if (roll >= 80 && roll < 95) {
                        if (RandomUtil.range(0, 100) > 75) {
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
    private void decideStates25(long now) {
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
    private void decideStates43(long now) {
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
    private void decideStates44(long now) {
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
                    decideStates44(now);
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
                    // Both exits from step 5 clear auraActive and auraStartTime; flagged then
                    // chooses step 6 or step 0.
                    this.auraActive = false;
                    this.auraStartTime = 0;
                    if (this.flagged) {
                        this.climbSteps = 6;
                    } else {
                        this.climbSteps = 0;
                    }
                    decideStates44(now);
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
                    decideStates44(now);
                    return;
                }
                return;
            default:
                return;
        }
    }

	public int counter = 0;
	public long timer = 0L;
	private boolean waiting = false;
	public long lastTime = 0L;

	// steps the attack pattern; phases not handled here are advanced elsewhere
	private void decideStates42(long now) {
		switch (attackPhase) {
			// Phase 0 only sets state 1 and never advances itself.
			case 0: setState((byte) 1, now); break;
			case 1:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 2;
					setState((byte) 1, now);
				} break;
			case 3:
				setState((byte) 2, now);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 4;
					scheduleAttack();
					setState((byte) 1, now);
				} break;
			case 5:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 6;
					// hitCount was zeroed just before, so this call into case 6 only sets state 3
					// and then waits for 3 more hits, or 5 while hovering.
					decideStates42(now);
				} break;
			case 6:
				setState((byte) 3, now);
				
				// Hovering needs 5 hits before phase 7 instead of 3.
				if (isHovering) {
					if (hitCount >= 5) {
						hitCount = 0;
						attackPhase = 7;
						setState((byte) 1, now);
					}
				} else {
					if (hitCount >= 3) {
						hitCount = 0;
						attackPhase = 7;
						setState((byte) 1, now);
					}
				} break;
			case 8:
				setState((byte) 2, now);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 9;
					scheduleAttack();
					setState((byte) 1, now);
				} break;
			case 10:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					
					// While hovering the pattern wraps straight to phase 0, skipping phases 11 and
					// 12.
					if (isHovering) {
						attackPhase = 0;
						decideStates42(now);
					} else {
						attackPhase = 11;
						setState((byte) 1, now);
					}
				} break;
			case 12:
				setState((byte) 2, now);
				if (hitCount >= 1) {
					hitCount = 0;
					attackPhase = 0;
					// Wraps the cycle: the call runs case 0 and sets state 1.
					decideStates42(now);
				} break;
		}
	}
	
	
	
	// steps the dive pattern; indices not handled here are advanced elsewhere
	private void decideStates45(long now) {
		switch (actionIndex) {
			case 0:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 1;
					// The call runs case 1 with hitCount at zero, so it sets state 3 again and
					// waits for one more hit before index 2.
					decideStates45(now);
				} break;
			case 1:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 2;
					setState((byte) 1, now);
				} break;
			case 3:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 4;
					decideStates45(now);
				} break;
			case 4:
				setState((byte) 3, now);
				// fastMode doubles the hits needed here, 2 instead of 1.
				if (fastMode) {
					if (hitCount >= 2) {
						hitCount = 0;
						actionIndex = 5;
						scheduleAttack();
						setState((byte) 1, now);
					}
				} else {
					if (hitCount >= 1) {
						hitCount = 0;
						actionIndex = 5;
						scheduleAttack();
						setState((byte) 1, now);
					}
				} break;
			case 6:
				setState((byte) 2, now);
				if (fastMode) {
					if (hitCount >= 2) {
						hitCount = 0;
						actionIndex = 7;
						decideStates45(now);
					}
				} else {
					if (hitCount >= 1) {
						hitCount = 0;
						// Without fastMode the dive loops back to index 0; with it, it goes on to
						// 7 and 8.
						actionIndex = 0;
						decideStates45(now);
					}
				} break;
			case 7:
				setState((byte) 3, now);
				if (hitCount >= 1) {
					hitCount = 0;
					actionIndex = 8;
					scheduleAttack();
					setState((byte) 1, now);
				} break;
		}
	}
	
	
	// the steer methods switch action depending on which side of the target x the sprite is
	private void steer1To4(long now) {
		// When getX() equals getTargetX() neither branch runs and the action is kept. The action
		// != guard means begin is not called again while the action already matches.
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}
	
	private void steer16To19(long now) {
		if (getX() < getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		}
	}
	
	private void steer5To9(long now) {
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}
	
	private void steer10To13(long now) {
		if (getX() < getTargetX() && action != 0) {
			begin(0, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer30To33(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer34To37(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer38To41(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer25(long now) {
		if (getX() < getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		}
	}

	private void steer43(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer44(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}

	private void steer42(long now) {
		if (getX() < getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		} else if (getX() > getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		}
	}
	
	private void steer45(long now) {
		if (getX() < getTargetX() && action != 2) {
			begin(2, true, now);
			return;
		} else if (getX() > getTargetX() && action != 1) {
			begin(1, true, now);
			return;
		}
	}
	
	private void spawnAttackSprite(long now) {
		// Hitbox 1 gives the spawn point; with no box at this time nothing fires and canAct stays
		// unchanged.
		HitBox hb = getBox(now, 1);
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
				spr.begin(5, true, now);
				spr.start(now, 1);
				spr.kind = 1;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				spr.renderer = renderer;
				spr.begin(5, true, now);
				spr.start(now, 1);
				spr.kind = 10;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 14:
			case 15:
			case 26:
				spr.renderer = renderer;
				spr.begin(3, true, now);
				spr.start(now, 1);
				spr.kind = 14;
				spr.setVelX(-12);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 16:
			case 17:
			case 18:
			case 19:
				spr.renderer = renderer;
				spr.begin(6, true, now);
				spr.start(now, 1);
				spr.kind = 16;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 25:
				// Kind 25 fires only during action 5 or 6; in any other action canAct stays true.
				if (action == 5) {
					spr.renderer = renderer;
					spr.begin(8, true, now);
					spr.start(now, 1);
					spr.kind = 25;
					spr.setVelX(-10);
					spr.setVelY(0);
					((Hero2)spr).damage = getShotDamageA();
					
					canAct = false;
				} else {
					if (action == 6) {
						spr.renderer = renderer;
						spr.begin(7, true, now);
						spr.start(now, 1);
						spr.kind = 25;
						spr.setVelX(-5);
						spr.setVelY(0);
						((Hero2)spr).damage = getShotDamageB();
						
						// This branch alone also sets awaitingKey, clears the shared showHitbox,
						// records spawnTime and stores the spawn x in activeCount.
						awaitingKey = true;
						showHitbox = false;
						spawnTime = now;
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
				spr.begin(6, true, now);
				spr.start(now, 1);
				spr.kind = 30;
				spr.setVelX(-8);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 34:
			case 35:
			case 36:
			case 37:
				spr.renderer = renderer;
				spr.begin(7, true, now);
				spr.start(now, 1);
				spr.kind = 34;
				spr.setVelX(-5);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 42:
				spr.renderer = renderer;
				spr.begin(8, true, now);
				spr.start(now, 1);
				spr.kind = 42;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
				canAct = false;
				break;
			case 43:
				spr.renderer = renderer;
				spr.begin(10, true, now);
				spr.start(now, 1);
				spr.kind = 43;
				spr.setVelX(-10);
				spr.setVelY(0);
				((Hero2)spr).damage = getShotDamageA();
				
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
	
	private void spawnFanShot(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(8, true, now);
			spr.start(now, 1);
			spr.kind = 25;
			spr.setX(getX() + hb.x + (hb.width >> 1));
			spr.setY(getY() + hb.y - (hb.height >> 1));
			((Hero2)spr).damage = getShotDamageA();
			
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

	private void spawnAimedShots(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(6, true, now);
			spr.start(now, 1);
			spr.kind = 38;
			((Hero2)spr).damage = getShotDamageA();
			
			int sx;
			int sy;
			sx = getX() + hb.x + (hb.width >> 1);
			sy = getY() + hb.y - (hb.height >> 1);
			spr.setX(sx);
			spr.setY(sy);
			
			// aim at the player, each further shot a little faster
			int speed;
			// Speed grows by 1 for every 20 pixels of distance, plus 1. The player 60 to the right
			// gives 60 / 20 + 1 = 4, and shot j = 2 gets velX 6.
			speed = (Math.abs(BattleScreen.getActivePlayer().getX() - sx) / 20) + 1;
			if (BattleScreen.getActivePlayer().getX() > sx) {
				spr.setVelX(speed+j);
			} else {
				if (BattleScreen.getActivePlayer().getX() < sx) {
					spr.setVelX(-speed-j);
				} else {
					// When the player is level with the spawn x the shot moves right at the base
					// speed, without the +j.
					spr.setVelX(speed);
				}
			}
			
			// The same rule on y; a player level with sy gets a positive velY of the base speed.
			speed = (Math.abs(BattleScreen.getActivePlayer().getY() - sy) / 20) + 1;
			if (BattleScreen.getActivePlayer().getY() > sy) {
				spr.setVelY(speed+j);
			} else {
				if (BattleScreen.getActivePlayer().getY() < sy) {
					spr.setVelY(-speed-j);
				} else {
					spr.setVelY(speed);
				}
			}
		}
		
		canAct = false;
	}

	private void spawnSpreadShots(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(9, true, now);
			spr.start(now, 1);
			// Spread shots use kind 43, the kind whose launch in spawnAttackSprite increments
			// burstCount.
			spr.kind = 43;
			spr.setX(getX() + hb.x + (hb.width >> 1));
			spr.setY(getY() + hb.y - (hb.height >> 1));
			((Hero2)spr).damage = getShotDamageA();
			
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

	private void spawnAimedShot(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(10, true, now);
			spr.start(now, 1);
			spr.kind = 43;
			((Hero2)spr).damage = getShotDamageA();
			
			int sx;
			int sy;
			sx = getX() + hb.x + (hb.width >> 1);
			sy = getY() + hb.y - (hb.height >> 1);
			spr.setX(sx);
			spr.setY(sy);
			
			// aim at the player
			int speed;
			speed = (Math.abs(BattleScreen.getActivePlayer().getX() - sx) / 20) + 1;
			// Unlike spawnAimedShots, a level player gets positive velX here through the == test;
			// there is no per-shot increase.
			if (BattleScreen.getActivePlayer().getX() > sx || BattleScreen.getActivePlayer().getX() == sx) {
				spr.setVelX(speed);
			} else {
				if (BattleScreen.getActivePlayer().getX() < sx) {
					spr.setVelX(-speed);
				}
			}
			
			speed = (Math.abs(BattleScreen.getActivePlayer().getY() - sy) / 20) + 1;
			if (BattleScreen.getActivePlayer().getY() > sy) {
				spr.setVelY(speed);
			} else {
				if (BattleScreen.getActivePlayer().getY() < sy) {
					spr.setVelY(-speed);
				} else {
					spr.setVelY(speed);
				}
			}
		}
		
		// Cleared even when no slot was found.
		canAct = false;
	}

	private void spawnStackedShots(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(8, true, now);
			spr.start(now, 1);
			spr.kind = 25;
			spr.setVelX(-10);
			spr.setVelY(0);
			spr.setX(getX() + hb.x + (hb.width >> 1));
			// Each shot sits one box height plus 10 below the last: height 16 gives offsets 0, 26
			// and 52.
			spr.setY(getY() + hb.y - (hb.height >> 1) + (j * (hb.height + 10)));
			((Hero2)spr).damage = getShotDamageA();
		}
		
		canAct = false;
	}

	private void spawnFixedShot(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(9, true, now);
			spr.start(now, 1);
			spr.kind = 44;
			((Hero2)spr).damage = getShotDamageA();
			
			// drop from a random spot near the top
			spr.setX(RandomUtil.range(10, 156));
			// y is 55 plus RandomUtil.range(0, 10), and the shot falls at velY 5.
			spr.setY(55 + RandomUtil.range(0, 10));
			spr.setVelX(0);
			spr.setVelY(5);
		}
		
		canAct = false;
	}

	private void spawnClampedShot(long now) {
		HitBox hb = getBox(now, 1);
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
			spr.begin(10, false, now);
			spr.start(now, 1);
			spr.kind = 42;
			((Hero2)spr).damage = getShotDamageC();
			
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

  /**
   * Rows are matched on columns 0 and 1 by setVariant, and applyStats reads columns 2-7, 9-11,
   * 13 and 14. The table must be assigned before setVariant runs, because the loop dereferences
   * it.
   */
  public static short[][] spawnTable = null;

  /**
   * Fires at most once until canAct is set true again, and only while hit box 1 exists at this
   * time. Velocity per axis is the distance to the player divided by 20, plus 1. For example, a
   * player 100 px away horizontally gives a step of 6.
   */
  private void spawnTowardPlayer(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        // The scan takes the first empty or dead slot, so live helpers are never overwritten. A
        // null slot gets a new Hero2 and a dead one is reused, which is why every field is set
        // again below.
        Actor[] pool = BattleScreen.frontSprites;
        int index = 0;
        while (index < pool.length)
        {
          if (pool[index] != null && pool[index].alive)
          {
            index++;
            continue;
          }
          if (pool[index] == null)
          {
            pool[index] = new Hero2(world);
          }
          pool[index].renderer = renderer;
          pool[index].begin(9, true, now);
          pool[index].start(now, 1);
          pool[index].kind = 42;
          ((Hero2)pool[index]).damage = getShotDamageB();
          int targetPosX = getX() + hitBox.x + (hitBox.width >> 1);
          int targetPosY = getY() + hitBox.y - (hitBox.height >> 1);
          pool[index].setX(targetPosX);
          pool[index].setY(targetPosY);
          int stepX = Math.abs(BattleScreen.getActivePlayer().getX() - targetPosX) / 20 + 1;
          if (BattleScreen.getActivePlayer().getX() > targetPosX || BattleScreen.getActivePlayer().getX() >= targetPosX)
          {
            pool[index].setVelX(stepX);
          }
          else
          {
            pool[index].setVelX(-stepX);
          }
          int stepY = Math.abs(BattleScreen.getActivePlayer().getY() - targetPosY) / 20 + 1;
          if (BattleScreen.getActivePlayer().getY() > targetPosY)
          {
            pool[index].setVelY(stepY);
          }
          else if (BattleScreen.getActivePlayer().getY() < targetPosY)
          {
            pool[index].setVelY(-stepY);
          }
          else
          {
            pool[index].setVelY(stepY);
          }
          break;
        }
        // Cleared even when every slot was live and nothing spawned, so a full pool uses up this
        // attack.
        this.canAct = false;
      }
    }
  }

  /**
   * Places a still helper of kind 45 30 px to the right of the active player. Its damage comes
   * from getShotDamageA, and its animation sequence is 5.
   */
  private void spawnFallingFrom(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        Actor[] pool = BattleScreen.frontSprites;
        int index = 0;
        while (index < pool.length)
        {
          if (pool[index] != null && pool[index].alive)
          {
            index++;
            continue;
          }
          if (pool[index] == null)
          {
            pool[index] = new Hero2(world);
          }
          pool[index].renderer = renderer;
          pool[index].begin(5, false, now);
          pool[index].start(now, 1);
          pool[index].kind = 45;
          ((Hero2)pool[index]).damage = getShotDamageA();
          pool[index].setVelX(0);
          pool[index].setVelY(0);
          pool[index].setX(BattleScreen.getActivePlayer().getX() + 30);
          pool[index].setY(BattleScreen.getActivePlayer().getY());
          break;
        }
        this.canAct = false;
      }
    }
  }

  /**
   * Places a still helper of kind 45 at y 104. Its x depends on actionIndex: 88 for 1, or 80 px
   * left of this sprite for 4. Any other index leaves x as the recycled actor had it.
   */
  private void spawnSlash(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        Actor[] pool = BattleScreen.frontSprites;
        int index = 0;
        while (index < pool.length)
        {
          if (pool[index] != null && pool[index].alive)
          {
            index++;
            continue;
          }
          if (pool[index] == null)
          {
            pool[index] = new Hero2(world);
          }
          pool[index].renderer = renderer;
          pool[index].begin(6, false, now);
          pool[index].start(now, 1);
          pool[index].kind = 45;
          ((Hero2)pool[index]).damage = getShotDamageB();
          pool[index].setVelX(0);
          pool[index].setVelY(0);
          pool[index].setY(104);
          switch (this.actionIndex)
          {
          case 1:
            pool[index].setX(88);
            break;
          case 4:
            pool[index].setX(getX() - 80);
            break;
          default:
            break;
          }
          break;
        }
        this.canAct = false;
      }
    }
  }

  /**
   * Places a still helper of kind 45, animation 7, directly on the active player, with damage from
   * getShotDamageC.
   */
  private void spawnStrike(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        Actor[] pool = BattleScreen.frontSprites;
        int index = 0;
        while (index < pool.length)
        {
          if (pool[index] != null && pool[index].alive)
          {
            index++;
            continue;
          }
          if (pool[index] == null)
          {
            pool[index] = new Hero2(world);
          }
          pool[index].renderer = renderer;
          pool[index].begin(7, false, now);
          pool[index].start(now, 1);
          pool[index].kind = 45;
          ((Hero2)pool[index]).damage = getShotDamageC();
          pool[index].setVelX(0);
          pool[index].setVelY(0);
          pool[index].setX(BattleScreen.getActivePlayer().getX());
          pool[index].setY(BattleScreen.getActivePlayer().getY());
          break;
        }
        this.canAct = false;
      }
    }
  }

  /**
   * Scrolls the sprite left only while the scroller is not paused. Contact uses collision mode 3
   * and is ignored while Hero.invincible is set. A hit moves the player to state 12 unless it is
   * already in state 13.
   */
  private void updateScrolling(long now)
  {
    if (!this.scene.paused)
    {
      super.posX = super.posX - RandomUtil.toFixed(this.scene.getScrollSpeed());
      if (collides(now, BattleScreen.getActivePlayer(), 3, 0) && !Hero.invincible)
      {
        this.attackDamage = this.getHitDamageA();
        BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
        if (BattleScreen.getActivePlayer().stateId != 13)
        {
          BattleScreen.getActivePlayer().setState((byte)12, now);
        }
      }
    }
    // The sprite is removed once its right edge, x plus box width, passes the left screen edge.
    // Without a box it is removed once x goes below 0.
    HitBox hitBox;
    if ((hitBox = this.getBox(now, 0)) != null)
    {
      if (this.getX() + hitBox.width < 0)
      {
        super.alive = false;
      }
    }
    else if (this.getX() < 0)
    {
      super.alive = false;
    }
  }

  /**
   * Same scroll and off-screen removal as updateScrolling, plus vertical drift per kind. Kinds 23
   * and 24 stop at a bound set by entryY as a percentage of 240. For example, entryY 50 makes kind
   * 23 rise while y > 88 and kind 24 fall while y < 175. Kinds 27 and 28 drift without a bound.
   */
  private void updateScrollingDrift(long now)
  {
    if (!this.scene.paused)
    {
      super.posX = super.posX - RandomUtil.toFixed(this.scene.getScrollSpeed());
      switch (super.kind)
      {
      default:
        break;
      case 23:
        if (this.getY() > 208 - this.entryY * 240 / 100)
        {
          super.posY = super.posY - RandomUtil.toFixed(this.layer);
        }
        break;
      case 24:
        if (this.getY() < 55 + this.entryY * 240 / 100)
        {
          super.posY = super.posY + RandomUtil.toFixed(this.layer);
        }
        break;
      case 27:
        super.posY = super.posY - RandomUtil.toFixed(this.layer);
        break;
      case 28:
        super.posY = super.posY + RandomUtil.toFixed(this.layer);
        break;
      }
      if (collides(now, BattleScreen.getActivePlayer(), 0, 0))
      {
        this.attackDamage = this.getHitDamageA();
        BattleScreen.getActivePlayer().onHit(this.attackDamage, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
      }
    }
    HitBox hitBox;
    if ((hitBox = this.getBox(now, 0)) != null)
    {
      if (this.getX() + hitBox.width < 0)
      {
        super.alive = false;
      }
    }
    else if (this.getX() < 0)
    {
      super.alive = false;
    }
  }

  /**
   * Delegates to moveTo with the two extra arguments fixed at 0 and the flag argument true.
   */
  private boolean tryAttack(int x, int y, int speed, long now, boolean flag)
  {
    if (this.moveTo(x, y, speed, 0, 0, true, now, flag))
    {
      return true;
    }
    return false;
  }

  /**
   * Ignored in states 5 and 7, which isLiving counts as not alive. Each special kind clears its
   * own step counter before returning to state 0. Kind 25 is reset fully only in phase 5; in any
   * other phase it falls to the generic reset. Kind 20 keeps its current state.
   */
  public final void pause(long now, int id)
  {
    if (this.stateId != 5 && this.stateId != 7)
    {
      this.frozen = true;
      if (this.kind == 25 && this.phase == 5)
      {
        this.setState((byte)0, now);
        this.awaitingKey = false;
        this.spawnTime = 0L;
        this.canAct = true;
        this.hitCount = 0;
        this.phase = 0;
        return;
      }
      if (this.kind == 43)
      {
        this.setState((byte)0, now);
        return;
      }
      if (this.kind == 44)
      {
        this.climbSteps = 0;
        this.setState((byte)0, now);
        return;
      }
      if (this.kind == 45)
      {
        this.actionIndex = 0;
        this.setState((byte)0, now);
        return;
      }
      if (this.kind == 42)
      {
        this.attackPhase = 0;
        this.setState((byte)0, now);
        return;
      }
      if (this.kind != 20)
      {
        this.setState((byte)0, now);
      }
      return;
    }
  }

  /**
   * Kind 43 loses its charge and enters state 1 unless it is in state 5 or 7. Every kind clears
   * frozen.
   */
  public final void resume(long now)
  {
    this.frozen = false;
    if (this.kind == 43 && this.stateId != 7 && this.stateId != 5)
    {
      this.chargeLevel = 0;
      this.setState((byte)1, now);
    }
  }

  /**
   * A value of -1 is not 0, so the first-call shortcut in updatePowerMeter is skipped. The next
   * update waits until now minus -1 reaches 1000.
   */
  public static void resetPowerMeterTimer()
  {
    globalTime = -1L;
  }

  /**
   * Copies hp and maxHp into the power meter at most once per 1000 ms, and only for the listed boss
   * kinds. For example, with globalTime 5000, a call at now 5600 does nothing and a call at now
   * 6000 updates. The timestamp advances even when the kind check fails.
   */
  private void updatePowerMeter(long now)
  {
    if (now - globalTime >= 1000L || globalTime == 0L)
    {
      if (BattleScreen.powerMeterActive && (this.kind == 43 || this.kind == 44 || this.kind == 42 || this.kind == 25 || this.kind == 45))
      {
        BattleScreen.powerMeterValue = this.hp;
        BattleScreen.powerMeterMax = this.maxHp;
      }
      globalTime = now;
    }
  }

  /**
   * The x target is a percentage of the 176 px width: 70-80% (123 to 140 px) for kind 45 and
   * 70-90% (up to 158 px) for the others. The y target is 55 plus 60 px for each step of the
   * random value.
   */
  private void scheduleAttack()
  {
    this.attackMode = 0;
    if (this.kind == 45)
    {
      this.targetX = 0 + RandomUtil.range(70, 80) * 176 / 100;
    }
    else
    {
      this.targetX = 0 + RandomUtil.range(70, 90) * 176 / 100;
    }
    this.targetY = 55 + RandomUtil.range(1, 3) * 240 / 4;
  }

  /**
   * Mode 1 targets a point a small random distance to the right of the current x, from
   * RandomUtil.range(10, 20).
   */
  private void scheduleRetreat()
  {
    this.attackMode = 1;
    this.targetX = this.getX() + RandomUtil.range(10, 20);
  }

  // Positions are given as percentages of the 176x240 play area.
  public final void setStats(int xPercent, int yPercent, int entryX, int entryY, int lay)
  {
    // For example, xPercent 50 gives x = 88, and yPercent 25 gives y = 55 + 60 = 115. The 55 is
    // a top margin added before the percentage.
    this.startX = xPercent * 176 / 100;
    this.startY = 55 + yPercent * 240 / 100;
    this.entryX = entryX;
    this.entryY = entryY;
    this.layer = lay;
    this.setX(this.startX);
    this.setY(this.startY);
  }

  /**
   * Enters state 8 and sets charged, after replacing entryX and entryY.
   */
  public final void activate(long now, int entryX, int entryY)
  {
    this.setState((byte)8, now);
    this.entryX = entryX;
    this.entryY = entryY;
    this.charged = true;
  }

  /**
   * Every matching row is applied in order, so a later duplicate wins. With no match the current
   * stats stay as they are.
   */
  public final void setVariant(short typeA, short typeB)
  {
    for (int i = 0; i < spawnTable.length; i++)
    {
      if (spawnTable[i][0] == typeA && spawnTable[i][1] == typeB)
      {
        this.applyStats(spawnTable[i]);
      }
    }
  }

  /**
   * Columns 8 and 12 are not read. Column 14 goes through setHealth, which writes it to both hp
   * and maxHp.
   */
  private void applyStats(short[] row)
  {
    this.setSpriteId(row[0]);
    this.expReward = row[2];
    this.baseRange = row[3];
    this.baseCooldown = row[4];
    this.hitDamageA = row[5];
    this.hitDamageB = row[6];
    this.hitDamageC = row[7];
    this.shotDamageA = row[9];
    this.shotDamageB = row[10];
    this.shotDamageC = row[11];
    this.approachSpeed = row[13];
    this.setHealth(row[14]);
  }

  /**
   * A zero or negative value keeps the existing hp and maxHp, so the table can leave them unset.
   */
  private void setHealth(short value)
  {
    if (value > 0)
    {
      super.maxHp = value;
      super.hp = value;
    }
  }

  /**
   * Each getter below treats a value of zero or less as unset. This one falls back to layer, and
   * the rest fall back to 4.
   */
  private int getApproachSpeed()
  {
    if (this.approachSpeed > 0)
    {
      return this.approachSpeed;
    }
    return this.layer;
  }

  private int getHitDamageA()
  {
    if (this.hitDamageA > 0)
    {
      return this.hitDamageA;
    }
    return 4;
  }

  private int getHitDamageB()
  {
    if (this.hitDamageB > 0)
    {
      return this.hitDamageB;
    }
    return 4;
  }

  private int getHitDamageC()
  {
    if (this.hitDamageC > 0)
    {
      return this.hitDamageC;
    }
    return 4;
  }

  private int getShotDamageA()
  {
    if (this.shotDamageA > 0)
    {
      return this.shotDamageA;
    }
    return 4;
  }

  private int getShotDamageB()
  {
    if (this.shotDamageB > 0)
    {
      return this.shotDamageB;
    }
    return 4;
  }

  private int getShotDamageC()
  {
    if (this.shotDamageC > 0)
    {
      return this.shotDamageC;
    }
    return 4;
  }

  /**
   * Returns 0 when expReward is not positive. A level requirement of -1 means no requirement. When
   * Hero stat 8 exceeds the level requirement the result drops to 1, and otherwise it is
   * expReward. The result becomes the hp of mode-2 projectiles.
   */
  private int getExpReward()
  {
    if (this.expReward > 0)
    {
      int levelIndex = GameConfig.levelIndex;
      if (GameConfig.levelRequirements[levelIndex] == -1)
      {
        return this.expReward;
      }
      if (Hero.getStats()[8] > GameConfig.levelRequirements[levelIndex])
      {
        return 1;
      }
      return this.expReward;
    }
    return 0;
  }

  /**
   * Negative table values are clamped to 0, and the result becomes the hp of mode-0 projectiles.
   */
  private int getBaseRange()
  {
    if (this.baseRange > 0)
    {
      return this.baseRange;
    }
    return 0;
  }

  /**
   * Clamped the same way, and used as the hp of mode-1 projectiles.
   */
  private int getBaseCooldown()
  {
    if (this.baseCooldown > 0)
    {
      return this.baseCooldown;
    }
    return 0;
  }

  /**
   * The draw and hit-number helpers dereference these fields, so they must not run after release.
   */
  public final void release()
  {
    super.release();
    this.markerAnim = null;
    this.hitAnimA = null;
    this.hitAnimB = null;
    this.deathAnim = null;
    this.bodyImage = null;
    this.hitImageB = null;
    this.effectValues = null;
    this.effectX = null;
    this.effectY = null;
    this.effectAges = null;
    this.effectActive = null;
  }

  private void applyDrift(long now)
  {
    // Elapsed time is divided by 4 before it enters the wave. The later divisions truncate step by
    // step, so a wave value under 100 in magnitude adds nothing.
    int wave = RandomUtil.wave((int)(now - this.alertTime >> 2));
    super.posY = super.posY + RandomUtil.toFixed(1) * (wave / 100) / 100;
  }

  private boolean isDeathAnimDone(long now)
  {
    // bounceCount selects the deathAnim sequence, timed from castStartTime.
    return this.deathAnim.isFinished(this.bounceCount, (int)(now - this.castStartTime));
  }

  private boolean isHurtBlinkOver(long now)
  {
    // -1 marks that nothing has hurt it yet. A gap of exactly 1000 ms still returns false.
    if (now - this.hurtTime > 1000L || this.hurtTime == -1L)
    {
      return true;
    }
    return false;
  }

  private boolean isLiving()
  {
    if (this.stateId != 5 && this.stateId != 7)
    {
      return true;
    }
    return false;
  }

  private void drawBody(Graphics graphics, long now, boolean looping)
  {
    // The clip is reset first so that clipping left by earlier drawing does not crop the body.
    ScreenDraw.resetClip(graphics);
    if (this.kind == 45)
    {
      // Kind 45 is drawn 80 px lower. burstIndex and burstDelay shift the frame, and GameConfig.scrollY
      // applies the vertical scroll.
      this.deathAnim.drawAtTime(graphics, 0, now - this.castStartTime, this.getX() - this.burstIndex, this.getY() - this.burstDelay + 80 - GameConfig.scrollY, looping);
    }
    else
    {
      this.deathAnim.drawAtTime(graphics, 0, now - this.castStartTime, this.getX() - this.burstIndex, this.getY() - this.burstDelay - GameConfig.scrollY, looping);
    }
  }

  private void drawHitAnims(Graphics graphics, long now)
  {
    // Both animations are timed from hitAnimTime, using sequence hitSeqB and sequence hitSeqA.
    // Each stops drawing once its sequence finishes, and neither has the scroll offset applied.
    if (!this.hitAnimB.isFinished(this.hitSeqB, (int)(now - this.hitAnimTime)))
    {
      this.hitAnimB.drawAtTime(graphics, this.hitSeqB, now - this.hitAnimTime, this.anchorX, this.anchorY, false);
    }
    if (!this.hitAnimA.isFinished(this.hitSeqA, (int)(now - this.hitAnimTime)))
    {
      this.hitAnimA.drawAtTime(graphics, this.hitSeqA, now - this.hitAnimTime, this.anchorX, this.anchorY, false);
    }
  }

  /**
   * Does nothing when every slot in backSprites is live. The mode sets both the start mode and the
   * hp source: 0 for base range, 1 for cooldown, anything else for the experience reward.
   */
  private void spawnProjectile(long now, HitBox hitBox, int mode)
  {
    TrailShot shot;
    if ((shot = (TrailShot)this.findFreeProjectile()) != null)
    {
      shot.start(now, mode);
      if (mode == 0)
      {
        shot.hp = this.getBaseRange();
      }
      else if (mode == 1)
      {
        shot.hp = this.getBaseCooldown();
      }
      else
      {
        shot.hp = this.getExpReward();
      }
      this.aimProjectile(hitBox, shot);
    }
  }

  /**
   * Spawns at the centre of box 0, or at the sprite position when there is no box.
   */
  private void aimProjectile(HitBox hitBox, TrailShot shot)
  {
    if (hitBox == null)
    {
      shot.setX(this.getX());
      shot.setY(this.getY());
    }
    else
    {
      shot.setX(this.getX() + (hitBox.width >> 1));
      shot.setY(this.getY() - (hitBox.height >> 1));
    }
    int dirX;
    // A positive roll is shifted by +1 and any other by -4, so 1 becomes 2, 0 becomes -4, and -3
    // becomes -7. accelX always takes the opposite sign of the horizontal velocity.
    if ((dirX = RandomUtil.range(-3, 1)) > 0)
    {
      dirX++;
    }
    else
    {
      dirX -= 4;
    }
    shot.setVelX(dirX);
    shot.accelX = dirX > 0 ? -8192 : 8192;
    int dirY;
    // A positive roll gives 6, 0 gives -5, and -1 gives -6, so the vertical velocity is never
    // zero. accelY takes the opposite sign.
    if ((dirY = RandomUtil.range(-1, 1)) > 0)
    {
      dirY += 5;
    }
    else
    {
      dirY -= 5;
    }
    shot.setVelY(dirY);
    shot.accelY = dirY > 0 ? -16384 : 16384;
  }

  /**
   * Returns the first null or dead slot, filling a null slot with a new TrailShot. Returns null
   * only when every slot is alive. Callers cast the result to TrailShot.
   */
  private Actor findFreeProjectile()
  {
    Actor[] pool = BattleScreen.backSprites;
    int index = 0;
    while (index < pool.length)
    {
      if (pool[index] == null || !pool[index].alive)
      {
        if (pool[index] == null)
        {
          pool[index] = new TrailShot(this.world);
        }
        return pool[index];
      }
      index++;
    }
    return null;
  }

  /**
   * Same as findFreeProjectile for the BouncingBullets that spawnEffects releases, which have a
   * pool of their own, BattleScreen.topSprites. Callers cast the result to BouncingBullet.
   */
  private Actor findFreeActor()
  {
    Actor[] pool = BattleScreen.topSprites;
    int index = 0;
    while (index < pool.length)
    {
      if (pool[index] == null || !pool[index].alive)
      {
        if (pool[index] == null)
        {
          pool[index] = new BouncingBullet(this.world);
        }
        return pool[index];
      }
      index++;
    }
    return null;
  }

  private void spawnEffects(long now, HitBox hitBox)
  {
    // A dropFlags of -1 means no bullets at all.
    if (this.dropFlags == -1)
    {
      return;
    }
    // The bits are independent. For example, a dropFlags of 5 releases bullets in modes 0 and 2,
    // each centred on box 0 when it exists.
    if ((this.dropFlags & FLAG_FIRE) != 0)
    {
      BouncingBullet bullet;
      (bullet = (BouncingBullet)this.findFreeActor()).start(now, 0);
      if (hitBox == null)
      {
        bullet.setX(this.getX());
        bullet.setY(this.getY());
      }
      else
      {
        bullet.setX(this.getX() + (hitBox.width >> 1));
        bullet.setY(this.getY() - (hitBox.height >> 1));
      }
    }
    if ((this.dropFlags & FLAG_AIR) != 0)
    {
      BouncingBullet bullet;
      (bullet = (BouncingBullet)this.findFreeActor()).start(now, 1);
      if (hitBox == null)
      {
        bullet.setX(this.getX());
        bullet.setY(this.getY());
      }
      else
      {
        bullet.setX(this.getX() + (hitBox.width >> 1));
        bullet.setY(this.getY() - (hitBox.height >> 1));
      }
    }
    if ((this.dropFlags & FLAG_AIRBORNE) != 0)
    {
      BouncingBullet bullet;
      (bullet = (BouncingBullet)this.findFreeActor()).start(now, 2);
      if (hitBox == null)
      {
        bullet.setX(this.getX());
        bullet.setY(this.getY());
      }
      else
      {
        bullet.setX(this.getX() + (hitBox.width >> 1));
        bullet.setY(this.getY() - (hitBox.height >> 1));
      }
    }
    if ((this.dropFlags & FLAG_CEILING) != 0)
    {
      BouncingBullet bullet;
      (bullet = (BouncingBullet)this.findFreeActor()).start(now, 3);
      if (hitBox == null)
      {
        bullet.setX(this.getX());
        bullet.setY(this.getY());
        return;
      }
      bullet.setX(this.getX() + (hitBox.width >> 1));
      bullet.setY(this.getY() - (hitBox.height >> 1));
    }
  }

  /**
   * Moves to state 7 and releases four TrailShots, two of mode 2 then one each of modes 1 and 0,
   * followed by the bullets selected by dropFlags.
   */
  private void releaseDrops(long now, HitBox hitBox)
  {
    if (this.hitType == 0)
    {
      ;
    }
    this.setState((byte)7, now);
    this.spawnProjectile(now, hitBox, 2);
    this.spawnProjectile(now, hitBox, 2);
    this.spawnProjectile(now, hitBox, 1);
    this.spawnProjectile(now, hitBox, 0);
    this.spawnEffects(now, hitBox);
  }

  private void startDeathAnim(long now)
  {
    // Box 0 must exist here, because its height is read without a check. The sprite is lifted by
    // half that height before switching its renderer to deathAnim.
    HitBox hitBox = this.getBox(now, 0);
    this.setY(this.getY() - (hitBox.height >> 1));
    this.renderer = this.deathAnim;
    this.begin(0, false, now);
  }

  // Cycles through three slots of floating hit numbers.
  private void addHitEffect(long now, int damage)
  {
    int nextIndex;
    // Slots are used in the order 1, 2, 0, 1, and so on, so a fourth hit overwrites the oldest
    // slot.
    if (this.effectIndex >= 2)
    {
      nextIndex = 0;
    }
    else
    {
      this.effectIndex = nextIndex = this.effectIndex + 1;
    }
    this.effectIndex = nextIndex;
    this.effectActive[this.effectIndex] = true;
    this.effectAges[this.effectIndex] = 0;
    this.effectValues[this.effectIndex] = damage;
    // Box 0 must exist. The number starts one box height above the sprite's y.
    HitBox hitBox = this.getBox(now, 0);
    this.effectX[this.effectIndex] = this.getX();
    this.effectY[this.effectIndex] = this.getY() - hitBox.height;
  }

  /**
   * Ages are counted in calls to this method rather than in time, and each call lifts a number by
   * 8 px. The first five calls use bodyImage and later calls use hitImageB. A slot reaching age 10
   * is drawn once more, so it rises 80 px in total.
   */
  private void drawHitEffects(Graphics graphics)
  {
    for (int i = 0; i < 3; i++)
    {
      if (this.effectActive[i])
      {
        this.effectAges[i]++;
        if (this.effectAges[i] >= 10)
        {
          this.effectActive[i] = false;
        }
        this.effectY[i] -= 8;
        if (this.effectAges[i] <= 5)
        {
          TextRenderer.drawNumber(graphics, this.bodyImage, 10, false, this.effectValues[i], this.effectX[i], this.effectY[i] - GameConfig.scrollY);
        }
        else
        {
          TextRenderer.drawNumber(graphics, this.hitImageB, 10, false, this.effectValues[i], this.effectX[i], this.effectY[i] - GameConfig.scrollY);
        }
      }
    }
  }

  /**
   * The last matching index wins. When the type is missing from the current level's id list, a
   * fixed message is logged and null is returned, so callers must handle null.
   */
  public static FrameAnimation findAnimByType(int type)
  {
    int found = -1;
    for (int idx = 0; idx < GameConfig.levelEnemyIds[GameConfig.levelIndex].length; idx++)
    {
      if (type == GameConfig.levelEnemyIds[GameConfig.levelIndex][idx])
      {
        found = idx;
      }
    }
    if (found > -1 && found < GameConfig.levelEnemyIds[GameConfig.levelIndex].length)
    {
      return animFrames[found];
    }
    GameCanvas.log("\u6570\u636e\u7c7b\u578b\u51fa\u9519\uff0c\u654c\u4eba\u6570\u636e\u5e93\u5f53\u524d\u6ca1\u6709\u8be5\u654c\u4eba\u52a8\u753b\u6587\u4ef6!");
    return null;
  }
}
