/*
 * Drives one enemy or boss sprite in battle. init resets its per-fight fields, picks animation
 * assets by kind and enters event 4. After that, setState sends every event to the one handler
 * chosen by kind. Each handler passes the event to Actor's setState, then starts an action through
 * begin with a loop flag, and records timing or counters such as alertTime, attackId,
 * castStartTime, burstDelay and charged. The kind field must be set before init, because both the
 * asset choice and the first event routing read it.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class BattleSprite extends Actor {
    /**
     * Static, so one table is shared by every instance.
     */
    public static short[][] frameTable = null;
    public int animIndex = 0;
    public int baseRange = 0;
    public int baseCooldown = 0;
    public int deathTimer = 0;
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
     * Set by init only for the boss kinds 25 and 42 to 45; for other kinds it keeps its previous
     * value.
     */
    public FrameAnimation backAnim = null;
    private boolean movable = true;
    private int frameStep = 0;
    public FrameAnimation shadowAnim = null;
    public FrameAnimation hitEffectAnim = null;
    public int offsetX = 0;
    public int offsetY = 0;
    public int anchorX = 0;
    public int anchorY = 0;
    /**
     * Stamped with the event time whenever a handler accepts event 9.
     */
    public long backAnimTime = 0L;
    /**
     * Chosen in init from kind: bosses 25 and 42 to 45 get SpriteAssets.bossAnim, and the other
     * kinds listed there get enemyAnim. Kinds that init does not list keep whatever was stored
     * before.
     */
    public FrameAnimation animSet = null;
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
     * init sets this field and attackMode to -1, so after init the value is -1, not the field
     * default.
     */
    public byte cooldownFlag = -1;
    public byte attackMode = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int layer = 0;
    public int lineCount = 0;
    public int gravity2 = 0;
    public int rotation = 0;
    public int aimX = 0;
    /**
     * Set to -1 by init and read by the event 5 switch in each shown handler.
     */
    public int hitType = 0;
    public boolean isDashing = false;
    public boolean hasPendingEvent = false;
    public boolean active = false;
    /**
     * init sets this to -1, so a sprite that has just been initialised holds -1 here, never 0.
     */
    public long lastShotTime = 0L;
    public int endX = 0;
    public int dropSteps = 0;
    /**
     * init sets this to 1000 on every call.
     */
    public long holdDelay = 0L;
    /**
     * While this is true, event 3 in every shown handler skips its attack choice and goes back to
     * looping action 0.
     */
    public boolean eventFired = false;
    /**
     * Cleared by init and set by event 8 when isAlive2 allows it; no other shown code changes it.
     */
    private boolean charged = false;
    private boolean locked = false;
    private int anchorX2 = 0;
    private int anchorY2 = 0;
    /**
     * Starts at 10, but init always overwrites it with 200.
     */
    public long recoverTime = 10L;
    /**
     * Stamped with the event time when a handler accepts event 1.
     */
    public long alertTime = 0L;
    private long lastFireTime = 0L;
    /**
     * Filled on event 2 from getAnimFrameA or, for some spread kinds, from getAnimFrameB, and
     * always before begin starts the attack action.
     */
    public int attackId = 0;
    /**
     * Reset to 0 on events 0 and 4 in every shown handler.
     */
    public int hitCount = 0;
    /**
     * Is 0 after init except for kind 14, which draws it from RandomUtil.range(3, 5).
     */
    public int maxHits = 0;
    public boolean canAct = true;
    public static long globalTime = 0L;
    private Image bodyImage = null;
    private Image hitImageB = null;
    /**
     * The five effect arrays each get a fresh three-slot array on every init call, so ints start
     * at 0 and booleans at false.
     */
    private int[] effectIds = null;
    private int[] effectX = null;
    private int[] delays = null;
    private int[] angles = null;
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
    private long elapsedTime = 0L;
    private boolean effectActive2 = false;
    private boolean flagged = false;
    private int climbSteps = 0;
    private int attackPhase = 0;
    private boolean isHovering = false;
    private int actionIndex = 0;
    private boolean fastMode = false;

    /**
     * Passes the game to Actor; the per-fight state is set later by init.
     */
    public BattleSprite(Game game) {
        super(game);
    }

    /**
     * Resets per-fight state for the current kind, then enters event 4 at the given time. Boss
     * kinds build a new line animation from /Animation/bossline.aej on every call, and kind 44
     * also builds an aura animation, so calling init again replaces those objects. The last
     * setState call goes through kind: kinds 1 to 19 and 26 start looping action 0, while kinds 30
     * to 41 start looping action 2.
     */
    public final void init(long time, int level) {
        // GameState.current must be non-null here, or init throws before any field below is reset.
        stage = GameState.current.stage;
        // hitType and lastShotTime are reset to -1 here rather than to 0.
        hitType = -1;
        setFacing(-1);
        this.level = level;
        stepCounter = 0;
        target = null;
        hurtFlag = false;
        lastShotTime = -1L;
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
                animSet = SpriteAssets.enemyAnim;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 14:
                // Only kind 14 gets a random hit limit; every other kind keeps the 0 set a few
                // lines above.
                maxHits = RandomUtil.range(3, 5);
                animSet = SpriteAssets.enemyAnim;
                break;
            case 15:
            case 26:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 25:
                // A new FrameAnimation is built from the resource bytes on each init, so each boss
                // sprite gets its own object.
                backAnim = new FrameAnimation(Game.instance.readResource("/Animation/bossline.aej"), 0, true);
                animSet = SpriteAssets.bossAnim;
                phase = 0;
                done = false;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 34:
            case 35:
            case 36:
            case 37:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 38:
            case 39:
            case 40:
            case 41:
                animSet = SpriteAssets.enemyAnim;
                break;
            case 42:
                backAnim = new FrameAnimation(Game.instance.readResource("/Animation/bossline.aej"), 0, true);
                animSet = SpriteAssets.bossAnim;
                attackPhase = 0;
                break;
            case 43:
                backAnim = new FrameAnimation(Game.instance.readResource("/Animation/bossline.aej"), 0, true);
                animSet = SpriteAssets.bossAnim;
                chargeLevel = 0;
                break;
            case 44:
                // Kind 44 alone gets the aura animation, which is loaded before its line
                // animation.
                auraSprite = new FrameAnimation(Game.instance.readResource("/Animation/bullKingFire.aej"), 0, true);
                backAnim = new FrameAnimation(Game.instance.readResource("/Animation/bossline.aej"), 0, true);
                animSet = SpriteAssets.bossAnim;
                climbSteps = 0;
                break;
            case 45:
                backAnim = new FrameAnimation(Game.instance.readResource("/Animation/bossline.aej"), 0, true);
                animSet = SpriteAssets.bossAnim;
                actionIndex = 0;
                break;
            default:
                break;
        }
        // Both fields point at the same SpriteAssets.shadowAnim object, so a change made through
        // one is visible through the other.
        shadowAnim = SpriteAssets.shadowAnim;
        hitEffectAnim = SpriteAssets.shadowAnim;
        offsetX = 0;
        offsetY = 0;
        bodyImage = SpriteAssets.bodyImage;
        hitImageB = SpriteAssets.hitImage;
        // These allocations happen on every init call, so any effect data from an earlier fight is
        // dropped.
        effectIds = new int[3];
        effectX = new int[3];
        delays = new int[3];
        angles = new int[3];
        effectActive = new boolean[3];
        isDashing = false;
        hasPendingEvent = false;
        charged = false;
        cooldownFlag = -1;
        attackMode = -1;
        active = false;
        visible = true;
        // Event 4 comes last so that every field above is already reset when the kind's handler
        // calls begin.
        setState((byte) 4, time);
    }

    // Routes an event to the handler for this enemy kind.
    public final void setState(byte byte0, long l) {
        // Kinds with no case here, such as 0 or 29, fall to default. The event is then dropped
        // entirely and never reaches Actor's setState, because each handler makes that super call
        // itself.
        switch (kind) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                onEventBasic(byte0, l);
                return;

            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                onEventSpread(byte0, l);
                return;

            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
                onEventShoot(byte0, l);
                return;

            // Kinds 14 and 15 share onEventCharge with 26; init gives kind 14 alone a random
            // maxHits.
            case 14: // '\016'
            case 15: // '\017'
            case 26: // '\032'
                onEventCharge(byte0, l);
                return;

            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
                onEventAimed(byte0, l);
                return;

            // init has no case for kinds 20 to 24, 27 and 28, so their animSet is not assigned
            // there before these handlers run.
            case 20: // '\024'
                handleEventF(byte0, l);
                return;

            case 21: // '\025'
            case 22: // '\026'
                handleEventG(byte0, l);
                return;

            case 23: // '\027'
            case 24: // '\030'
            case 27: // '\033'
            case 28: // '\034'
                handleEventH(byte0, l);
                return;

            case 25: // '\031'
                handleEventA(byte0, l);
                return;

            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
                onEventDash(byte0, l);
                return;

            case 34: // '"'
            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
                onEventSummon(byte0, l);
                return;

            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
                onEventBurst(byte0, l);
                return;

            case 42: // '*'
                handleEventD(byte0, l);
                return;

            case 43: // '+'
                handleEventB(byte0, l);
                return;

            case 44: // ','
                handleEventC(byte0, l);
                return;

            // Kind 45 ends with break rather than return; nothing follows the switch, so the
            // result is the same.
            case 45: // '-'
                handleEventE(byte0, l);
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
    private void onEventBasic(byte event, long now) {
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
            // attackId is read before begin, so the attack action starts with the new id already
            // in place.
            attackId = getAnimFrameA();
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
            // If isAlive2 fails, the event is not applied at all: Actor's setState is not called
            // and no action starts.
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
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
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
            }
            return;

        case 6: 
            // Event 6 uses a plain hp > 0 test instead of isAlive2, so at hp 0 or below the event
            // is ignored.
            if (hp > 0) {
                super.setState(event, now);
                begin(2, false, now);
            }
            return;

        case 7: 
            super.setState(event, now);
            // Event 7 leaves the choice of action to startMoveState instead of calling begin.
            startMoveState(now);
            return;
        
        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                // charged is set only after begin, and only when isAlive2 held.
                charged = true;
            }
            return;
        
        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                // Event 9 records its start in backAnimTime and then plays the same one-shot
                // action as event 5.
                backAnimTime = now;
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
     * Handles kinds 16 to 19. It works like onEventBasic except that the attack and hit actions
     * are 5 and 3, and event 3 checks the height relative to the player before attacking.
     */
    private void onEventAimed(byte event, long now) {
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
            attackId = getAnimFrameA();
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
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
     * case, so event 2 takes the shared tail and loops action 0 without changing attackId.
     */
    private void onEventCharge(byte event, long now) {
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
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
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
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
        
        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
    private void onEventSpread(byte event, long now) {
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
            // Kinds 5 and 9 roll: above 50 breaks to the shared path that uses getAnimFrameA and
            // action 3, otherwise they take getAnimFrameB and action 4. Kinds 6 and 8 always take
            // B and action 4, and kind 7 always takes A and action 3. Any other kind returns after
            // Actor's setState without starting an action.
            switch (kind) {
            case 5: 
            case 9: 
                if (RandomUtil.range(0, 100) > 50) {
                    break;
                }
                attackId = getAnimFrameB();
                begin(4, false, now);
                return;

            case 6: 
            case 8: 
                attackId = getAnimFrameB();
                begin(4, false, now);
                return;

            case 7: 
                break;

            default:
                return;
            }
            attackId = getAnimFrameA();
            begin(3, false, now);
            return;

        case 4: 
            super.setState(event, now);
            begin(0, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(2, false, now);
                    break;

                default:
                    begin(2, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;
            
        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
     * Handles kinds 10 to 13. Event 3 uses the same 30-unit height band as onEventAimed, but the
     * attack here plays action 3. Hits use action 2.
     */
    private void onEventShoot(byte event, long now) {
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
            attackId = getAnimFrameA();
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
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(2, false, now);
                    break;

                default:
                    begin(2, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
        
        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
    private void onEventDash(byte event, long now) {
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
            attackId = getAnimFrameA();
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
            // Because init ends with event 4, these kinds start in looping action 2 rather than
            // action 0.
            begin(2, true, now);
            hitCount = 0;
            return;

        case 5: 
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;
     
        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
    private void onEventSummon(byte event, long now) {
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
            attackId = getAnimFrameA();
            begin(4, false, now);
            return;

        case 3: 
            super.setState(event, now);
            if (eventFired) {
                begin(0, true, now);
                return;
            }
            // Kinds 34 and 35 break to action 5 on rolls above 7 and otherwise play action 6, and
            // kind 36 always plays 5. Kind 37 picks 6 when hp is at most mp halved: with mp 80 the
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
                if (hp <= mp >> 1) {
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
            // Like the dash kinds, these kinds idle in looping action 2 after event 4.
            begin(2, true, now);
            hitCount = 0;
            return;

        case 5:
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9: 
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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
    private void onEventBurst(byte event, long now) {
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
            attackId = getAnimFrameA();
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
            if (isAlive2()) {
                super.setState(event, now);
                switch (hitType) {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 10: // '\n'
                    begin(3, false, now);
                    break;

                default:
                    begin(3, false, now);
                    break;
                }
                castStartTime = now;
                burstIndex = 0;
                burstDelay = renderer.getFrameCount(action, 0) >> 1;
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
            startMoveState(now);
            return;

        case 8: 
            if (isAlive2()) {
                super.setState(event, now);
                begin(0, true, now);
                charged = true;
            }
            return;

        case 9:
            if (isAlive2()) {
                super.setState(event, now);
                backAnimTime = now;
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

}
