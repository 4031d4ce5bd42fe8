/*
 * Runs the player character in a 176-pixel-wide battle field, driven each frame by update() for
 * timers, input and state logic and by draw() for rendering, which also advances skill animations.
 * update() first applies death, hit-stop and the timed effects (magic regeneration, grace or
 * invincibility buff, dizziness, confusion, poison), then dispatches on stateId to the input
 * handlers and skill updaters. setState picks an animation action as an offset plus weaponId * 13,
 * and for skill and level-up states it pauses the scene and the other actors through pauseActors;
 * draw() usually finishes those states by returning to state 0 and calling resumeActors. Much
 * state is static and shared: the stats array, magic, score, buff duration, skill slots and action
 * phase. start() reads getStats() through applyStats, so stats must be filled by backupBaseStats
 * before start() runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player character with state transitions, skill input, weapon logic,
 * collision handling and a large set of battle sub-states.
 */
public final class Hero extends Actor {
    /**
     * Player level, loaded from stats[8] by applyStats and raised by addExp.
     */
    private static int playerLevel = 0;
    /**
     * Increased by 6 on each level-up in addExp.
     */
    private static int maxHpStat = 0;
    /**
     * Copied into stats[12] by saveStats; each level-up adds 2.
     */
    private static int energy = 0;
    /**
     * Clamped to at most 9999 by setScore.
     */
    private static int score = 0;
    /**
     * Shared magic pool: skill keys spend it, the regeneration tick in update refills it, and
     * level-up restores it to maxMagic.
     */
    private static int magic = 0;
    /**
     * Cap used by regeneration; recomputed from stats[1] plus the weapon bonus in applyStats and
     * raised by 3 per level-up.
     */
    private static int maxMagic = 0;

    /**
     * Zero means the regeneration timer is not running; update stores scene.frameDelta here and
     * adds regenAmount magic once more than 1000 ms have passed, then resets it to zero so the
     * next frame restarts the count.
     */
    private long lastTickTime = 0L;
    private int baseHp = 99;
    /**
     * Subtracted from incoming damage in onHit for every hit type except 0.
     */
    private int armorRanged = 12;
    /**
     * Subtracted from incoming damage in onHit when the hit type is 0.
     */
    private int armorMelee = 6;
    /**
     * Magic added per regeneration tick; applyStats sets it to 1 + (stats[7] + weapon bonus) / 10.
     */
    private int regenAmount = 3;
    /**
     * Base damage for slash stages, homing hits and bullets; getDamageForLevel scales it by stage.
     */
    private int baseAttack = 0;

    /**
     * Recomputed in applyStats from stats[3] plus the weapon's reloadTime.
     */
    public int moveSpeed = 6;
    /**
     * Pixels moved per key step. applyStats sets it to 7 + (stats[6] + weapon bonus) / 10, so with
     * the default stat of 7 and no bonus it stays 7.
     */
    public int moveStep = 7;

    /**
     * Working stat array shared by every static getter. Indexes read here: 0 max hp, 1 base magic,
     * 2 attack, 3 speed, 4 ranged armor, 5 melee armor, 6 step, 7 regeneration, 8 level, 9
     * experience still needed for the next level, 10 score, 12 energy, 13 to 17 per-skill counters
     * compared against levelTable, 18 fire level.
     */
    private static int[] stats = null;

    /**
     * Defaults that backupBaseStats copies into stats. At level 1 (index 8) the experience still
     * needed (index 9) is 72, which equals expTable[1] - expTable[0].
     */
    public int[] baseStats = {
        232, 59, 10, 4, 5, 5, 7,
        6, 1, 72, 0, 0, 0, 0, 0,
        0, 0, 0, 0
    };
    /**
     * Incremented on each addExp call; setKills clamps to 9999.
     */
    private static int kills = 0;
    private static int maxCombo = 0;
    /**
     * Bullet pattern selector from 0 to 4, raised one step by upgradeFireLevel and saved to
     * stats[18].
     */
    private static int fireLevel = 0;
    /**
     * Time of the last counted combo hit; update starts the popup fade once more than 3000 ms pass
     * without another, and onHit zeroes it to end the combo.
     */
    private long lastComboTime = 0L;

    /**
     * Remaining poison length in ms; onHit sets 3000 for hit type 13, and update deals 4 hp per
     * elapsed second while it is positive.
     */
    public long poisonTime = 0L;
    /**
     * Frame time when the current poison started; zero means not started yet.
     */
    private long poisonStart = 0L;
    /**
     * Number of poison ticks already dealt; a tick fires when elapsed / 1000 equals this count.
     */
    private long poisonTicks = 0L;
    /**
     * Dizzy length in ms, set to 3000 by state 11; update returns to idle (or death) when it runs
     * out.
     */
    private long dizzyTime = 0L;
    private long dizzyStart = 0L;
    /**
     * Shared timer in ms: 1000 after a hit as a grace period, 3000 after re-entering the field, or
     * the invincibility skill length. While positive, onHit takes no damage and draw makes the
     * hero blink.
     */
    private static long buffDuration = 0L;
    /**
     * Start of the current buff countdown; zero means not started.
     */
    private long buffStart = 0L;
    /**
     * Remaining confusion in ms; while positive, handleKeys mirrors movement, handleIdleInput
     * swaps animations and skill keys are ignored.
     */
    public long confuseTime = 0L;
    private long confuseStart = 0L;
    /**
     * Hits in the current combo, drawn by the popup and cleared when the popup slides off screen.
     */
    private int comboHits = 0;

    /**
     * Next slash action queued by handleSlashInput; the combo only advances when this is above the
     * current action.
     */
    private int pendingAction = 0;
    /**
     * Renderer shared by every bullet that spawnBullet prepares.
     */
    private FrameAnimation bulletAnim = null;
    /**
     * Latch so one volley fires per appearance of the fire box; handleIdleInput clears it after
     * firing and sets it again on a frame with no fire box.
     */
    private boolean canFire = true;
    /**
     * Toggled by input 32 in handleKeys; when set, firing is skipped and idle animations use
     * offsets 1 and 13.
     */
    private boolean sideMode = false;
    private FrameAnimation levelUpAnim = null;
    /**
     * Star loop drawn above the head in the dizzy state.
     */
    private AnimatedSprite dizzyEffect = null;
    /**
     * Effect drawn above the head while confuseTime is positive.
     */
    private AnimatedSprite confuseEffect = null;

    // Cumulative experience needed to reach each level.
    public static int[] expTable = {
        0, 72, 185, 347, 572, 880, 1297, 1855, 2592, 3552,
        4785, 6347, 8300, 10712, 13657, 17215, 21472, 26520, 32457, 39387,
        47420, 56672, 67265, 79327, 92992, 108400, 125697, 145035, 166572, 190472,
        216905, 246047, 278080, 313192, 351577, 393435, 438972, 488400, 541937, 599807,
        662240, 729472, 801745, 879307, 962412, 1051320, 1146297, 1247615, 1355552, 1470392,
        1592425, 1721947, 1859260, 2004672, 2158497, 2321055, 2492672, 2673680, 2864417, 3065227,
        3276460, 3498472, 3731625, 3976287, 4232832, 4501640, 4783097, 5077595, 5385532, 5707312,
        6043345, 6394047, 6759840, 7141152, 7538417, 7952075, 8382572, 8830360, 9295897, 9779647,
        10282080, 10803672, 11344905, 11906267, 12488252, 13091360, 13716097, 14362975, 15032512, 15725232,
        16441665, 17182347, 17947820, 18738632, 19555337, 20398495, 21268672, 22166440, 23092377, 24047067,
        1999999999
    };
    /**
     * Icon image loaded in start and cleared by release.
     */
    public Image menuIcon = null;

    // Skill equipped in each slot; -1 means the slot is empty.
    public static byte skillSlotA = 0;
    /**
     * Values 0 to 4 index skillCosts and skillDamages; skill n enters state 2 + n.
     */
    public static byte skillSlotB = -1;
    public static byte skillSlotC = -1;

    /**
     * Magic cost per skill index; handleKeys only casts when getMagic() is at least this value.
     */
    public static short[] skillCosts = {60, 95, 120, 100, 150};
    /**
     * One row per skill, one column per star level from getStarLevel. Row 3 is used as an
     * invincibility length in ms (star 0 gives 5000 ms); the other rows are damage passed to
     * onHit.
     */
    public static short[][] skillDamages = {
        {30, 40, 50, 60, 70},
        {50, 60, 70, 80, 100},
        {10, 15, 20, 25, 30},
        {5000, 6000, 7000, 8000, 9000},
        {130, 150, 200, 270, 320}
    };
    /**
     * Column 0 is the player level a skill needs (isSkillLocked); columns 2 to 5 are the
     * thresholds for stars 1 to 4 against stats[13 + skill].
     */
    private static short[][] levelTable = {
        {0, 0, 450, 1200, 2300, 3800},
        {5, 0, 1000, 2500, 3300, 5300},
        {8, 0, 1500, 3400, 6700, 9000},
        {12, 0, 2000, 4500, 7000, 9500},
        {17, 0, 3000, 5000, 8000, 9999}
    };
    /**
     * Level-up animation cycled through animations 0, 1 and 2 while stateId is 9.
     */
    private AnimatedSprite levelUpEffect = null;
    /**
     * Selects a block of 13 animation actions; every action number used here is an offset plus
     * weaponId * 13.
     */
    public static int weaponId = 0;
    public Weapon equipment = null;
    public WeaponList weaponList = null;
    /**
     * Set from the inventory result when an item key is pressed; cleared once the eat animation
     * stops.
     */
    private boolean showEatEffect = false;
    public Inventory inventory = null;
    /**
     * Item slot last used; also chooses the eat animation.
     */
    private int usedItem = 0;
    private AnimatedSprite eatEffect = null;
    /**
     * Seven entries, all false after construction.
     */
    public static boolean[] skillUnlocked = null;
    /**
     * Shared action phase: handlers set 1 for hit reactions, 2 while casting, 3 at or below 30
     * percent hp, 4 for level-up, and 0 to return to normal.
     */
    public static byte actionPhase = 0;

    /**
     * In start this is set to the same image as comboNumEndImage, so both popup phases draw
     * identical digits.
     */
    private Image comboNumImage = null;
    private Image comboNumEndImage = null;
    private Image comboNameImage = null;
    private Image comboNameEndImage = null;
    /**
     * Popup position; popupX moves right 10 px per frame while fading out.
     */
    private int popupX = 0;
    private int popupY = 0;
    /**
     * Frames since the popup appeared; the first 10 use the "start" images.
     */
    private int popupTimer = 0;
    private boolean showPopup = false;
    private boolean popupFadeOut = false;
    /**
     * Milliseconds slept per death frame; starts at 500 and drops 50 each update.
     */
    private int deathDelay = 0;
    public int bonusCount = 0;

    /**
     * Buffer created from ScreenDraw.createColorBuffer when the death state begins.
     */
    public int[] clipBuffer = null;
    /**
     * Intro animation shared by every skill state; each skill resets it with start(1, 1) before
     * leaving its intro phase.
     */
    private AnimatedSprite skillIntro = null;
    private Image skillNameImage = null;

    /**
     * Set to 50 in each skill intro and used as the vertical offset of the intro drawing.
     */
    private int phaseTimer = 0;
    /**
     * 50 homing projectiles, each [action, start time, x, y, target index], where a target index
     * of -1 means unused.
     */
    private int[][] shots = null;
    /**
     * Per projectile, 10 past [frame, x, y] entries; index 0 is newest and -1 marks an empty
     * entry.
     */
    private int[][][] trails = null;
    /**
     * Chain skill animation, loaded only when skill 1 is in a slot.
     */
    private FrameAnimation chainAnim = null;
    /**
     * Number of completed chain animation loops; the skill ends after the ninth.
     */
    private int chainFrame = 0;
    private long chainStart = 0L;
    private FrameAnimation eyesAnim = null;
    private int eyesFrame = 0;
    /**
     * Eye skill phase: 0 opening, 1 holding for at least 5000 ms, 2 closing.
     */
    private int eyesPhase = 0;
    private long eyesStart = 0L;
    /**
     * Counts 0 to 4 so updateStrikeB deals damage only when it wraps to 0.
     */
    private int strikeTick = 0;
    private FrameAnimation invincibleAnim = null;
    private FrameAnimation kingAnim = null;
    /**
     * Time the king skill animation began, used as its time origin.
     */
    private long kingStart = 0L;

    /**
     * Set by the invincibility skill and cleared when the buff timer expires; draw shows the
     * overlay instead of blinking.
     */
    public static boolean invincible = false;
    /**
     * While this or dialogOpen is set, idle and stagger states skip movement and skill input.
     */
    public static boolean menuOpen = false;
    public static boolean dialogOpen = false;

    /**
     * Builds the weapon list (capacity 18), inventory and starting weapon 0, and equips it; images
     * and animations are only loaded later by start().
     */
    public Hero(GameCanvas canvas) {
        super(canvas);
        weaponList = new WeaponList(18);
        inventory = new Inventory();
        equipment = new Weapon(0);
        setWeaponId(equipment.typeId);
        weaponList.addWeapon(equipment);
        skillUnlocked = new boolean[]{false, false, false, false, false, false, false};
    }

    /**
     * Every call first clears scene.paused and shakeScreen, so only the skill, level-up and death
     * branches leave the scene paused. Branches that break instead of returning keep the current
     * state unchanged.
     */
    public final void setState(byte stateId, long frameTime) {
        scene.paused = false;
        scene.shakeScreen = false;
        switch (stateId) {
            case 0:
                super.setState(stateId, frameTime);
                begin(10 + weaponId * 13, true, frameTime);
                return;

            case 1:
                // Ignores the request while already inside the slash actions, offsets 4 to 9, so a
                // press mid-combo does not restart the chain; handleSlashInput queues the next
                // stage instead.
                if (action >= 4 + weaponId * 13 && action <= 9 + weaponId * 13) {
                    break;
                } else {
                    pendingAction = 4 + weaponId * 13;
                    super.setState(stateId, frameTime);
                    begin(pendingAction, false, frameTime);
                    return;
                }

            // Homing skill (skill 0). Trails are cleared because draw renders stored history and
            // would otherwise show positions from the previous cast.
            case 2:
                scene.paused = true;
                BattleScreen.clearEffects();
                clearTrails();
                super.setState(stateId, frameTime);
                // Kind 9 marks the intro phase that draw advances to 10 once setup is done.
                kind = 9;
                pauseActors(frameTime, 0);
                begin(11 + weaponId * 13, false, frameTime);
                return;

            // Chain skill (skill 1); the loop counter and its time origin restart here.
            case 3:
                scene.paused = true;
                BattleScreen.clearEffects();
                super.setState(stateId, frameTime);
                kind = 9;
                pauseActors(frameTime, 2);
                begin(11 + weaponId * 13, false, frameTime);
                chainFrame = 0;
                chainStart = frameTime;
                return;

            // Eye skill (skill 2); the phase restarts from the opening animation.
            case 4:
                scene.paused = true;
                BattleScreen.clearEffects();
                super.setState(stateId, frameTime);
                kind = 9;
                pauseActors(frameTime, 1);
                begin(11 + weaponId * 13, false, frameTime);
                eyesPhase = 0;
                return;

            // Invincibility skill (skill 3); draw ends the state right after the intro.
            case 5:
                scene.paused = true;
                BattleScreen.clearEffects();
                super.setState(stateId, frameTime);
                kind = 9;
                pauseActors(frameTime, 3);
                begin(11 + weaponId * 13, false, frameTime);
                return;

            // King skill (skill 4); draw hits every enemy when its animation ends.
            case 6:
                scene.paused = true;
                BattleScreen.clearEffects();
                super.setState(stateId, frameTime);
                kind = 9;
                pauseActors(frameTime, 4);
                begin(11 + weaponId * 13, false, frameTime);
                return;

            // Stagger after a hit: steps back 7 px now, and update steps back 14 more when the
            // animation ends.
            case 7:
                super.setState(stateId, frameTime);
                begin(3 + weaponId * 13, false, frameTime);
                setX(getX() - 7);
                return;

            // Knock-back; onHit sets kind to 2 or 4 right after this call to choose the direction.
            case 8:
                super.setState(stateId, frameTime);
                actionPhase = 1;
                begin(3 + weaponId * 13, true, frameTime);
                return;

            // Level-up; a repeat request while levelling or after game over is ignored.
            case 9:
                if (this.stateId == 9 || isGameOver()) {
                    break;
                } else {
                    scene.paused = true;
                    BattleScreen.clearEffects();
                    pauseActors(frameTime, 5);
                    actionPhase = 4;
                    // Kind 6 is the first of the three level-up animation phases in draw.
                    kind = 6;
                    super.setState(stateId, frameTime);
                    begin(11 + weaponId * 13, false, frameTime);
                    return;
                }

            // While in this state, update lowers target.power by 10 for each press of input
            // 262144.
            case 10:
                super.setState(stateId, frameTime);
                actionPhase = 1;
                begin(3 + weaponId * 13, true, frameTime);
                return;

            // Dizzy for 3000 ms; the star effect restarts from its first animation.
            case 11:
                super.setState(stateId, frameTime);
                actionPhase = 1;
                begin(3 + weaponId * 13, true, frameTime);
                dizzyTime = 3000L;
                dizzyEffect.setAnimation(0);
                dizzyEffect.loopFrame = -1;
                return;

            // Raises the hero 50 px with screen shake; update lowers it by 25 px twice before
            // returning to idle.
            case 12:
                super.setState(stateId, frameTime);
                actionPhase = 1;
                begin(0, true, frameTime);
                scene.shakeScreen = true;
                setY(getY() - 50);
                return;

            case 13:
                // Death begins only once; game-over states (13 and above) ignore it.
                if (isGameOver()) {
                    break;
                } else {
                    target = null;
                    pauseActors(frameTime, 6);
                    scene.scrollFrozen = true;
                    super.setState(stateId, frameTime);
                    begin(3 + weaponId * 13, false, frameTime);
                    // Launch speed comes from the last frame's movement: a quarter of the
                    // horizontal change, and a vertical speed capped so the body always starts
                    // upward by at least half of RandomUtil.toFixed(1).
                    velX = posX - prevPosX >> 2;
                    velY = posY - prevPosY;
                    if (velY > -RandomUtil.toFixed(1) >> 1) {
                        velY = -RandomUtil.toFixed(1) >> 1;
                    }

                    accelX = 0;
                    // Constant downward pull that update adds to velY each death frame.
                    accelY = RandomUtil.toFixed(1) >> 1;
                    deathDelay = 500;
                    clipBuffer = ScreenDraw.createColorBuffer(0, 0, 176, 208);
                    return;
                }

            case 14:
                // start() reloads resources and stats and itself enters state 0, so the box is
                // read afterwards and the state is then overridden with 14.
                start(frameTime, 0);
                HitBox box = getBox(frameTime, 0);
                super.setState(stateId, frameTime);
                // Places the hero fully off the left edge; update walks it right 3 px per frame
                // and constrainPosition ends the entry once any part is on the field.
                setX(-box.width);
                setY(235);
                return;

            default:
                super.setState(stateId, frameTime);
                begin(10 + weaponId * 13, true, frameTime);
        }
    }

    /**
     * One-time initialisation of hero resources and state.
     */
    public final void start(long now, int side) {
        // Loads every resource and resets the per-battle state; any exception is logged and the
        // method returns with the hero partly initialised and alive unchanged.
        try {
            scene = world.scene.battleScene;
            if (GameConfig.reloadSaveOnStart) {
                SaveManager.loadGame();
                // backupBaseStats copies baseStats into the static stats array that applyStats
                // reads below.
                backupBaseStats();
            }
            menuIcon = ScreenDraw.loadImage("/menu/UI_03_icon.png");
            comboNumEndImage = ScreenDraw.loadImage("/game/comboNumEnd.png");
            comboNameEndImage = ScreenDraw.loadImage("/game/comboNameEnd.png");
            // Both "start" popup images alias the end images.
            comboNumImage = comboNumEndImage;
            comboNameImage = comboNameEndImage;
            bulletAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/bullet.trans"));
            levelUpAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/LevelUp.aej"), 0, true);
            // Loads only the skill animations for skills in a slot, so it must run again when
            // slots change.
            loadAnimations();
            // Eat effect set to the last used item and played once per use.
            eatEffect = new AnimatedSprite(
                AnimLoader.loadAnimation("/menu/effect_EatItem.anu", false, scene), 0, 0
            );
            eatEffect.setAnimation(usedItem);
            eatEffect.loopFrame = -1;
            levelUpEffect = new AnimatedSprite(
                AnimLoader.loadAnimation("/menu/Levelup.anu", false, scene), 0, 0
            );
            levelUpEffect.setAnimation(0);
            levelUpEffect.loopFrame = -1;

            // One image bundle backs both the cutscene UI and the skill intro sprite.
            String[] images = {"/game/magic_bg.png"};
            ImageBundle animRef;
            (animRef = new ImageBundle("/game/superAtkBg.anu", images)).loadImages();
            scene.cutsceneUi = new AnimatedSprite(animRef);
            scene.cutsceneUi.start(0, -1);
            skillIntro = new AnimatedSprite(animRef);
            skillIntro.start(1, 1);
            skillNameImage = ScreenDraw.loadImage("/menu/magicName.png");
            // Up to 50 simultaneous homing shots, with trail storage sized to match.
            shots = new int[50][5];
            trails = new int[shots.length][10][3];
            dizzyEffect = new AnimatedSprite(
                AnimLoader.loadAnimation("/game/Dizzy.anu", false, scene), 0, 0
            );
            dizzyEffect.setAnimation(0);
            dizzyEffect.loopFrame = -1;
            confuseEffect = new AnimatedSprite(
                AnimLoader.loadAnimation("/game/Confuse.anu", false, scene), 0, 0
            );
            confuseEffect.setAnimation(0);
            confuseEffect.loopFrame = -1;
            // Recomputes derived stats and, with true, restores hp, magic, level, score and energy
            // from stats.
            applyStats(true);
            setKills(0);
            setMaxCombo(0);
            stepCount = 0;
            setFireLevel(0);
            busy = false;
            invincible = false;
            kingStart = 0L;
            lastHitTime = 0L;
            lastHitStep = 0;
            lastTickTime = 0L;
            poisonTime = 0L;
            // Clears any leftover grace or invincibility time from a previous battle.
            setBuffTime(0L);
            setX(44);
            setY(104);
            target = null;
            kind = 0;
            // Enters idle, which chooses the idle animation for the current weapon block.
            setState((byte) 0, now);
            alive = true;
            return;
        } catch (Exception exception) {
            GameCanvas.log("加载主角资源出错");
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Main draw pass for all current skill states and popup effects.
     */
    @Override
    public final void draw(Graphics graphics, long frameTime) {
        // Nothing is drawn while target is set.
        if (target != null) {
            return;
        }
        // Level-up runs three phases: kind 6 plays animation 0, kind 7 loops animation 1 until
        // 1500 ms after stateTime, kind 8 plays animation 2 and then returns to idle and resumes
        // actors paused with cause 5.
        if (stateId == 9) {
            if (kind == 6) {
                ScreenDraw.resetClip(graphics);
                levelUpEffect.draw(graphics, getX(), 104);
                levelUpEffect.nextFrame();
                if (!levelUpEffect.playing) {
                    levelUpEffect.setAnimation(1);
                    levelUpEffect.loopFrame = -1;
                    kind = 7;
                }
            } else if (kind == 7) {
                ScreenDraw.resetClip(graphics);
                levelUpEffect.draw(graphics, getX(), 104);
                levelUpEffect.nextFrame();
                if (!levelUpEffect.playing) {
                    levelUpEffect.setAnimation(1);
                    levelUpEffect.loopFrame = -1;
                }

                if (scene.frameDelta - stateTime > 1500L) {
                    levelUpEffect.setAnimation(2);
                    levelUpEffect.loopFrame = -1;
                    kind = 8;
                }
            } else {
                ScreenDraw.resetClip(graphics);
                levelUpEffect.draw(graphics, getX(), 104);
                levelUpEffect.nextFrame();
                if (!levelUpEffect.playing) {
                    levelUpEffect.setAnimation(0);
                    levelUpEffect.loopFrame = -1;
                    scene.paused = false;
                    setState((byte) 0, frameTime);
                    resumeActors(frameTime, 5);
                    actionPhase = 0;
                }
            }

            // The LevelUp overlay plays once from the start of the state and is hidden in the
            // closing phase.
            if (!levelUpAnim.isFinished(0, (int) (frameTime - stateTime)) && kind != 8) {
                levelUpAnim.drawAtTime(graphics, 0, (int) (frameTime - stateTime), getX(), getY() - GameConfig.scrollY, false);
            }
        }

        if (stateId == 2) {
            // Shots are set up on the first drawn frame of the skill, then kind 10 lets
            // updateHoming run.
            if (kind == 9) {
                phaseTimer = 50;
                ScreenDraw.resetClip(graphics);
                initShots(frameTime, BattleScreen.actors);
                kind++;
                pauseActors(frameTime, 0);
            } else if (kind == 10) {
                ScreenDraw.resetClip(graphics);
                // Afterimages come from the 10th and 6th history entries, the positions recorded 9
                // and 5 frames earlier.
                for (int index = 0; index < trails.length; index++) {
                    if (trails[index][9][0] != -1) {
                        renderer.drawSet(graphics, renderer.steps[trails[index][9][0]] & 0xFF, trails[index][9][1], trails[index][9][2] - GameConfig.scrollY, (byte) 0, 50);
                    }

                    if (trails[index][5][0] != -1) {
                        renderer.drawSet(graphics, renderer.steps[trails[index][5][0]] & 0xFF, trails[index][5][1], trails[index][5][2] - GameConfig.scrollY, (byte) 0, 50);
                    }
                }

                ScreenDraw.resetClip(graphics);

                for (int i = 0; i < shots.length; i++) {
                    // Only shots with a target whose action has not passed offset 9 are drawn;
                    // each drawn frame is pushed into that shot's trail.
                    if (shots[i][4] != -1 && shots[i][0] <= 9 + weaponId * 13) {
                        renderer.drawAtTime(graphics, shots[i][0], frameTime - shots[i][1], shots[i][2], shots[i][3] - GameConfig.scrollY, true);
                        recordTrail(i, renderer.pickFrame(shots[i][0], frameTime - shots[i][1], true), shots[i][2], shots[i][3]);
                    }
                }
            }
        } else if (stateId == 3) {
            if (kind == 9) {
                phaseTimer = 50;
                ScreenDraw.resetClip(graphics);
                skillIntro.draw(graphics, 88, 104 + phaseTimer);
                skillIntro.nextFrame();

                if (!skillIntro.playing) {
                    skillIntro.start(1, 1);
                    kind++;
                    pauseActors(frameTime, 2);
                    begin(1 + weaponId * 13, true, frameTime);
                }

                // The clip shows one fifth of the name strip at y = 55 + h/5; with the image drawn
                // at y = 55, the second fifth of the image is visible.
                graphics.setClip(176 - skillNameImage.getWidth(), 55 + skillNameImage.getHeight() / 5, skillNameImage.getWidth(), skillNameImage.getHeight() / 5);
                graphics.drawImage(skillNameImage, 176 - skillNameImage.getWidth(), 55, Graphics.TOP | Graphics.LEFT);
            } else if (kind == 10) {
                HitBox box = getBox(frameTime, 0);
                ScreenDraw.resetClip(graphics);
                // A -1 result marks a finished loop; the loop restarts until nine loops have
                // completed, then the skill ends and paused actors resume.
                if (chainAnim.drawAtTime(graphics, 0, frameTime - chainStart, getX() + (box.width >> 2), getY() - box.height - GameConfig.scrollY, false) == -1) {
                    chainFrame++;
                    chainStart = frameTime;
                    if (chainFrame > 8) {
                        chainFrame = 0;
                        chainStart = 0L;
                        actionPhase = 0;
                        setState((byte) 0, frameTime);
                        resumeActors(frameTime, 2);
                        scene.paused = false;
                    }
                }

                // Shakes while the chain animation has an entry of type 3 at the current time, the
                // same entry updateStrikeA uses as its hit box.
                if (chainAnim.findEntry(0, frameTime - chainStart, true, 3) != null && actionPhase != 0) {
                    scene.shakeScreen = true;
                } else {
                    scene.shakeScreen = false;
                }
            }
        } else if (stateId == 4) {
            if (kind == 9) {
                phaseTimer = 50;
                ScreenDraw.resetClip(graphics);
                skillIntro.draw(graphics, 88, 104 + phaseTimer);
                skillIntro.nextFrame();

                if (!skillIntro.playing) {
                    skillIntro.start(1, 1);
                    kind++;
                    pauseActors(frameTime, 1);
                    begin(1 + weaponId * 13, true, frameTime);
                    eyesStart = frameTime;
                    eyesFrame = 0;
                }

                graphics.setClip(176 - skillNameImage.getWidth(), 55 + skillNameImage.getHeight() / 5, skillNameImage.getWidth(), skillNameImage.getHeight() / 5);
                // Drawing the image h/5 higher under the same clip shows the third fifth of the
                // name strip.
                graphics.drawImage(skillNameImage, 176 - skillNameImage.getWidth(), 55 - skillNameImage.getHeight() / 5, Graphics.TOP | Graphics.LEFT);
            } else if (kind == 10) {
                HitBox box = getBox(frameTime, 0);
                ScreenDraw.resetClip(graphics);
                switch (eyesPhase) {
                    case 0:
                        // The eye animation is drawn 128 px right of a quarter box width, the same
                        // anchor updateStrikeB uses for its hit box.
                        if (eyesAnim.drawAtTime(graphics, eyesFrame, frameTime - eyesStart, getX() + (box.width >> 2) + 128, getY() - box.height + 15 - GameConfig.scrollY, false) == -1) {
                            eyesStart = frameTime;
                            eyesPhase++;
                            eyesFrame = 1;
                        }
                        break;

                    case 1:
                        // Phase 1 ends only when a loop finishes and at least 5000 ms have passed
                        // since the phase began.
                        if (eyesAnim.drawAtTime(graphics, eyesFrame, frameTime - eyesStart, getX() + (box.width >> 2) + 128, getY() - box.height + 15 - GameConfig.scrollY, false) == -1
                            && frameTime - eyesStart >= 5000L) {
                            eyesStart = frameTime;
                            eyesPhase++;
                            eyesFrame = 2;
                        }
                        break;

                    case 2:
                        if (eyesAnim.drawAtTime(graphics, eyesFrame, frameTime - eyesStart, getX() + (box.width >> 2) + 128, getY() - box.height + 15 - GameConfig.scrollY, false) == -1) {
                            eyesStart = 0L;
                            eyesPhase = 0;
                            eyesFrame = 0;
                            scene.paused = false;
                            actionPhase = 0;
                            setState((byte) 0, frameTime);
                            resumeActors(frameTime, 1);
                        }
                }
            }
        } else if (stateId == 5) {
            if (kind == 9) {
                phaseTimer = 50;
                ScreenDraw.resetClip(graphics);
                skillIntro.draw(graphics, 88, 104 + phaseTimer);
                skillIntro.nextFrame();

                if (!skillIntro.playing) {
                    skillIntro.start(1, 1);
                    kind++;
                    pauseActors(frameTime, 3);
                    begin(1 + weaponId * 13, true, frameTime);
                }
            } else if (kind == 10) {
                // The skill has no attack phase: it ends at once and grants invincibility for
                // skillDamages[3][star] ms, cleared by update when the buff timer runs out.
                scene.paused = false;
                actionPhase = 0;
                setState((byte) 0, frameTime);
                resumeActors(frameTime, 3);
                invincible = true;
                setBuffTime(skillDamages[3][getStarLevel(3)]);
            }
        } else if (stateId == 6) {
            if (kind == 9) {
                phaseTimer = 50;
                ScreenDraw.resetClip(graphics);
                skillIntro.draw(graphics, 88, 104 + phaseTimer);
                skillIntro.nextFrame();
                if (!skillIntro.playing) {
                    kingStart = frameTime;
                    skillIntro.start(1, 1);
                    kind++;
                    pauseActors(frameTime, 4);
                    begin(1 + weaponId * 13, true, frameTime);
                }
            } else if (kind == 10) {
                ScreenDraw.resetClip(graphics);
                if (kingAnim.drawAtTime(graphics, eyesFrame, frameTime - kingStart, 88, 104, false) == -1) {
                    // When the animation finishes, each live enemy (mode 1) takes skill 4 damage
                    // once with hit type 10.
                    for (int i = 0; i < BattleScreen.actors.length; i++) {
                        if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive && BattleScreen.actors[i].mode == 1) {
                            boxB.setOffsetFrom(BattleScreen.actors[i].getX(), BattleScreen.actors[i].getY(), BattleScreen.actors[i].getBox(frameTime, 0));
                            if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive && BattleScreen.actors[i].mode == 1) {
                                BattleScreen.actors[i].onHit(skillDamages[4][getStarLevel(4)], 10, boxB, frameTime);
                            }
                        }
                    }
                    scene.paused = false;
                    actionPhase = 0;
                    setState((byte) 0, frameTime);
                    resumeActors(frameTime, 4);
                }
            }
        } else if (stateId == 11) {
            ScreenDraw.resetClip(graphics);
            // The dizzy stars loop above the head for the whole dizzy state.
            dizzyEffect.draw(graphics, getX() - 15, getY() - 48 - GameConfig.scrollY);
            dizzyEffect.nextFrame();
            if (!dizzyEffect.playing) {
                dizzyEffect.setAnimation(0);
                dizzyEffect.loopFrame = -1;
            }
        }

        // The number image holds ten digits side by side, so width / 10 is one digit's width and
        // the name is placed just after it.
        if (showPopup) {
            int nameOffset = 0;
            popupTimer++;
            // Slides right 10 px per frame until past 176 plus twice the offset, then hides the
            // popup and clears the combo count.
            if (popupFadeOut) {
                nameOffset = comboNumEndImage.getWidth() / 10 + 10;
                popupX += 10;
                if (popupX > 176 + nameOffset * 2) {
                    popupFadeOut = false;
                    showPopup = false;
                    comboHits = 0;
                }

                TextRenderer.drawNumber(graphics, comboNumEndImage, 10, false, comboHits, popupX, popupY);
                ScreenDraw.resetClip(graphics);
                graphics.drawImage(comboNameEndImage, popupX + nameOffset, popupY + (comboNumEndImage.getHeight() - comboNameEndImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else if (popupTimer <= 10) {
                nameOffset = comboNumImage.getWidth() / 10;
                TextRenderer.drawNumber(graphics, comboNumImage, 10, false, comboHits, popupX, popupY);
                ScreenDraw.resetClip(graphics);
                graphics.drawImage(comboNameImage, popupX + nameOffset, popupY + (comboNumImage.getHeight() - comboNameImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                nameOffset = comboNumEndImage.getWidth() / 10;
                TextRenderer.drawNumber(graphics, comboNumEndImage, 10, false, comboHits, popupX, popupY);
                ScreenDraw.resetClip(graphics);
                graphics.drawImage(comboNameEndImage, popupX + nameOffset, popupY + (comboNumEndImage.getHeight() - comboNameEndImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (invincible) {
            ScreenDraw.resetClip(graphics);
            invincibleAnim.drawAtTime(graphics, 0, frameTime, getX(), getY() - 10 - GameConfig.scrollY, true);
        } else if (getBuffTime() > 0L && frameTime % 3L > 1L && stateId != 12 && stateId != 13) {
            return;
        }

        super.draw(graphics, frameTime);
        if (poisonTime > 0L) {
            HitBox box = getBox(frameTime, 0);
            // The "-4" label rises with (1000 - poisonTime % 1000) >> 5, from 0 to 31 px; with the
            // 3000 ms set by a poison hit it sits 31 px up.
            int rise = (int) (1000L - poisonTime % 1000L) >> 5;
            TextRenderer.drawOutlinedString(graphics, "-4", -1, 16711680, getX() + (box.width >> 1), getY() - box.height - rise - GameConfig.scrollY, 33);
        }

        if (showEatEffect) {
            HitBox box = getBox(frameTime, 0);
            // The eat effect plays once at a quarter box width right of the hero, then stops being
            // drawn.
            eatEffect.draw(graphics, getX() + (box.width >> 2), getY() - GameConfig.scrollY);
            eatEffect.nextFrame();
            if (!eatEffect.playing) {
                showEatEffect = false;
            }
        }

        // The confusion effect loops above the head until confuseTime reaches zero.
        if (confuseTime > 0L) {
            confuseEffect.draw(graphics, getX() - 6, getY() - 50 - GameConfig.scrollY);
            confuseEffect.nextFrame();
            if (!confuseEffect.playing) {
                confuseEffect.setAnimation(0);
                confuseEffect.loopFrame = -1;
            }
        }
    }

    /**
     * Primary hero update loop including timed effects and state-specific updates.
     */
    @Override
    public final void update(long frameTime, Actor[] actors) {
        // Zero hp forces the death state before any other logic, unless already dying.
        if (hp <= 0 && stateId != 13) {
            hp = 0;
            setState((byte) 13, frameTime);
        }

        if (busy) {
            // Hit-stop: while busy, timers, input and state logic are skipped. It ends once more
            // than 5 * lastHitStep has passed since the hit, so later slash stages hold longer
            // (step 7 gives 35).
            if (frameTime - lastHitTime > 5 * Actor.lastHitStep) {
                setAllBusy(false, frameTime);
                scene.shakeScreen = false;
            }
        } else {
            if (lastTickTime == 0L) {
                lastTickTime = scene.frameDelta;
            } else if (scene.frameDelta - lastTickTime > 1000L) {
                // Magic regeneration is capped at maxMagic.
                setMagic(getMagic() + regenAmount);
                if (getMagic() > maxMagic) {
                    setMagic(maxMagic);
                }
                lastTickTime = 0L;
            }

            if (getBuffTime() > 0L) {
                if (buffStart == 0L) {
                    buffStart = scene.frameDelta;
                } else if (scene.frameDelta - buffStart >= getBuffTime()) {
                    setBuffTime(0L);
                    buffStart = 0L;
                    invincible = false;
                }
            }

            if (dizzyTime > 0L) {
                if (dizzyStart == 0L) {
                    dizzyStart = scene.frameDelta;
                } else if (dizzyTime - (scene.frameDelta - dizzyStart) <= 0L) {
                    dizzyTime = 0L;
                    dizzyStart = 0L;
                    if (hp <= 0) {
                        hp = 0;
                        setState((byte) 13, frameTime);
                    } else {
                        actionPhase = 0;
                        setState((byte) 0, frameTime);
                    }
                }
            }

            if (confuseTime > 0L) {
                if (confuseStart == 0L) {
                    confuseStart = scene.frameDelta;
                } else if (confuseTime - (scene.frameDelta - confuseStart) <= 0L) {
                    confuseTime = 0L;
                    confuseStart = 0L;
                }
            }

            // With 3000 ms of poison, ticks fire at elapsed 0, 1000 and 2000 ms, 12 hp in total.
            // Expiry is checked before the tick, so none fires at 3000.
            if (poisonTime > 0L) {
                if (poisonStart == 0L) {
                    poisonStart = scene.frameDelta;
                    poisonTicks = 0L;
                } else {
                    long elapsed = scene.frameDelta - poisonStart;
                    if (poisonTime - elapsed <= 0L) {
                        poisonTime = 0L;
                        poisonTicks = 0L;
                        poisonStart = 0L;
                    }

                    if (elapsed / 1000L == poisonTicks) {
                        poisonTicks++;
                        if (poisonTime > 0L) {
                            hp -= 4;
                        }

                        if (hp <= 0) {
                            hp = 0;
                            setState((byte) 13, frameTime);
                        }
                    }
                }
            }

            switch (stateId) {
                case 0:
                    // Idle input is suspended while a menu or dialog is open.
                    if (!menuOpen && !dialogOpen) {
                        handleIdleInput(frameTime);
                    }
                    break;

                case 1:
                    handleSlashInput(frameTime, actors);
                    break;

                case 2:
                    if (kind == 10) {
                        updateHoming(frameTime, actors);
                    }
                    break;

                case 3:
                    if (kind == 10) {
                        updateStrikeA(frameTime, actors);
                    }
                    break;

                case 4:
                    if (kind == 10) {
                        updateStrikeB(frameTime, actors);
                    }
                    break;

                case 7:
                    if (!menuOpen && !dialogOpen) {
                        handleKeys(frameTime);
                    }

                    // The stagger ends with a further 14 px step back, 21 px in all with the 7 px
                    // from setState.
                    if (isActionDone(frameTime)) {
                        setX(getX() - 14);
                        actionPhase = 0;
                        setState((byte) 0, frameTime);
                    }
                    break;

                case 8:
                    // Kind 2 slides 28 px left per frame until blocked, then kind 3 shakes and
                    // nudges 7 px right if x is below 28. Kind 4 and 5 do the same downward with
                    // the bound at 267.
                    if (kind == 2) {
                        if (canMoveTo(frameTime, -28, 0)) {
                            setX(getX() - 28);
                        } else {
                            scene.shakeScreen = true;
                            kind = 3;
                        }
                    } else if (kind == 4) {
                        if (canMoveTo(frameTime, 0, 28)) {
                            setY(getY() + 28);
                        } else {
                            scene.shakeScreen = true;
                            kind = 5;
                        }
                    } else if (kind == 3) {
                        if (getX() < 28) {
                            if (canMoveTo(frameTime, 7, 0)) {
                                setX(getX() + 7);
                                actionPhase = 0;
                                setState((byte) 0, frameTime);
                            } else {
                                scene.shakeScreen = false;
                            }
                        } else {
                            scene.shakeScreen = false;
                            setState((byte) 0, frameTime);
                        }
                    } else if (kind == 5) {
                        if (getY() > 267) {
                            scene.shakeScreen = true;
                            if (canMoveTo(frameTime, 0, -7)) {
                                setY(getY() - 7);
                                actionPhase = 0;
                                setState((byte) 0, frameTime);
                            } else {
                                scene.shakeScreen = false;
                            }
                        } else {
                            scene.shakeScreen = false;
                            setState((byte) 0, frameTime);
                        }
                    }
                    break;

                case 10:
                    if (InputHandler.isJustPressed(262144) && target != null) {
                        target.setPower(target.power - 10);
                    }
                    break;

                case 12:
                    // Undoes the 50 px raise in two 25 px drops: one when switching to the fall
                    // action after 800 ms, one when that action has run over 200 ms.
                    long elapsed = scene.frameDelta - stateTime;
                    if (action == 3 + weaponId * 13 && elapsed > 200L) {
                        setY(getY() + 25);
                        stateTime = 0L;
                        actionPhase = 0;
                        setState((byte) 0, frameTime);
                    } else if (elapsed > 800L) {
                        scene.shakeScreen = false;
                        if (action != 3 + weaponId * 13) {
                            setY(getY() + 25);
                            begin(3 + weaponId * 13, true, frameTime);
                        }
                    }
                    break;

                case 13:
                    // Death fall: position integrates velocity, then gravity; the sleep slows the
                    // first frames (450, 400, ... down to 0 ms).
                    posX += velX;
                    posY += velY;
                    velY += accelY;
                    deathDelay = deathDelay <= 0 ? 0 : deathDelay - 50;
                    GameCanvas.sleep(deathDelay);
                    break;

                case 14:
                    // The entry walk moves 3 px per frame until constrainPosition ends state 14.
                    setX(getX() + 3);

                default:
            }

            // A combo with no new hit for 3000 ms starts sliding the popup off screen.
            if (comboHits > 0 && frameTime - lastComboTime > 3000L) {
                lastComboTime = 0L;
                popupFadeOut = true;
            }

            // Low-hp phase 3 starts at or below 30 percent of maxHp (69 for 232) and only replaces
            // phase 0.
            if (hp <= maxHp * 3 / 10 && actionPhase == 0) {
                actionPhase = 3;
            } else if (hp > maxHp * 3 / 10 && actionPhase == 3) {
                actionPhase = 0;
            }
        }
    }

    /**
     * Idle animation depends on whether input 4 is down, sideMode and confusion: normally 10 (not
     * down) or 2 (down), in sideMode 1 or 13. Confusion swaps each pair to match the mirrored
     * movement.
     */
    private void handleIdleInput(long frameTime) {
        if (!InputHandler.isJustPressed(4) && !InputHandler.isHeld(4)) {
            if (sideMode) {
                if (confuseTime > 0L) {
                    if (action != 13 + weaponId * 13) {
                        begin(13 + weaponId * 13, true, frameTime);
                    }
                } else if (action != 1 + weaponId * 13) {
                    begin(1 + weaponId * 13, true, frameTime);
                }
            } else if (confuseTime > 0L) {
                if (action != 2 + weaponId * 13) {
                    begin(2 + weaponId * 13, true, frameTime);
                }
            } else if (action != 10 + weaponId * 13) {
                begin(10 + weaponId * 13, true, frameTime);
            }
        } else if (sideMode) {
            if (confuseTime > 0L) {
                if (action != 1 + weaponId * 13) {
                    begin(1 + weaponId * 13, true, frameTime);
                }
            } else if (action != 13 + weaponId * 13) {
                begin(13 + weaponId * 13, true, frameTime);
            }
        } else if (confuseTime > 0L) {
            if (action != 10 + weaponId * 13) {
                begin(10 + weaponId * 13, true, frameTime);
            }
        } else if (action != 2 + weaponId * 13) {
            begin(2 + weaponId * 13, true, frameTime);
        }

        // handleKeys may switch to a skill or slash state before firing is checked.
        handleKeys(frameTime);
        // A volley fires when the current frame has a fire box (type 1) and the latch is set; the
        // latch reopens on a frame without the box.
        if (!sideMode) {
            HitBox fireBox;
            if ((fireBox = getBox(frameTime, 1)) != null) {
                if (canFire) {
                    if (getFireLevel() == 0) {
                        spawnBullet(frameTime, fireBox, obtainBullet(), 0);
                    } else if (getFireLevel() == 1) {
                        spawnBullet(frameTime, fireBox, obtainBullet(), 1);
                    }

                    // Higher fire modes shoot a three-way spread.
                    if (getFireLevel() == 2) {
                        // Each spread sends three bullets: the outer two fly at 8 px across and 4
                        // px up or down, and the middle keeps spawnBullet's speed of 10 across.
                        for (int iter = 0; iter < 3; iter++) {
                            Actor bullet = obtainBullet();
                            spawnBullet(frameTime, fireBox, bullet, 2 + iter);
                            if (iter == 0) {
                                bullet.setVelX(8);
                                bullet.setVelY(-4);
                            } else if (iter == 2) {
                                bullet.setVelX(8);
                                bullet.setVelY(4);
                            }
                        }
                    } else if (getFireLevel() == 3) {
                        for (int iter = 0; iter < 3; iter++) {
                            Actor bullet = obtainBullet();
                            spawnBullet(frameTime, fireBox, bullet, 5 + iter);
                            if (iter == 0) {
                                bullet.setVelX(8);
                                bullet.setVelY(-4);
                            } else if (iter == 2) {
                                bullet.setVelX(8);
                                bullet.setVelY(4);
                            }
                        }
                    } else if (getFireLevel() == 4) {
                        for (int iter = 0; iter < 3; iter++) {
                            Actor bullet = obtainBullet();
                            spawnBullet(frameTime, fireBox, bullet, 8 + iter);
                            if (iter == 0) {
                                bullet.setVelX(8);
                                bullet.setVelY(-4);
                            } else if (iter == 2) {
                                bullet.setVelX(8);
                                bullet.setVelY(4);
                            }
                        }
                    }

                    canFire = false;
                }
            } else {
                canFire = true;
            }
        }
    }

    /* ============================================================
       Slash attack / hit resolution
       ============================================================ */
    private void handleSlashInput(long frameTime, Actor[] targets) {
        // When an action finishes, the combo advances to the queued stage or returns to idle; the
        // last stage (offset 9) pauses the scene.
        if (isActionDone(frameTime)) {
            if (pendingAction > action) {
                if (pendingAction == 9 + weaponId * 13) {
                    scene.paused = true;
                }

                begin(pendingAction, false, frameTime);
            } else {
                scene.paused = false;
                setState((byte) 0, frameTime);
            }
        } else if (InputHandler.isJustPressed(262144) && pendingAction < 9 + weaponId * 13) {
            // Each press during an action queues the next stage, up to offset 9, giving six stages
            // (offsets 4 to 9).
            pendingAction = action + 1;
        }

        boolean comboConnected = false;

        for (int index = 0; index < targets.length; index++) {
            // Every enemy whose box overlaps the hero's attack box (type 3) is hit each frame, but
            // kind 29 does not count toward the combo.
            if (targets[index] != null && targets[index].alive && targets[index].mode == 1 && collides(frameTime, targets[index], 3, 0)) {
                comboConnected = true;
                if (targets[index].kind == 29) {
                    comboConnected = false;
                }

                // Stage index 0 to 5 picks the damage multiplier and hit type 1 + level; stage 5
                // is then treated as 6, so its step becomes 7 and its hit-stop is longer.
                int level = action - 4 - weaponId * 13;
                targets[index].onHit(getDamageForLevel(level), 1 + level, collisionBox(frameTime, targets[index], 3, 0), frameTime);
                if (level == 5) {
                    level = 6;
                }

                // Hit-stop starts at most once per stage: again only after 500 ms or when the
                // stage changes.
                if (frameTime - lastHitTime > 500L || Actor.lastHitStep != level + 1) {
                    targets[index].setBusy(true, frameTime);
                    setBusy(true, frameTime);
                    scene.shakeScreen = true;
                    Actor.lastHitStep = level + 1;
                }
            }
        }

        // One combo hit is counted per 200 ms at most, and none while the power meter is done or a
        // menu is open.
        if (comboConnected && frameTime - lastComboTime > 200L && !BattleScreen.powerMeterDone && !scene.inMenu) {
            lastComboTime = frameTime;
            onComboHit();
            showPopup = true;
            popupFadeOut = false;
            popupTimer = 0;
            popupX = 176 - comboNameImage.getWidth() - comboNumImage.getWidth() / 10;
            popupY = 65;
        }

        // The hero drifts 2 px forward on frames that have an attack box.
        if (getBox(frameTime, 3) != null && canMoveTo(frameTime, 2, 0)) {
            setX(getX() + 2);
        }

        // Moving during a slash cancels it back to idle.
        if (handleKeys(frameTime)) {
            setState((byte) 0, frameTime);
        }
    }

    public final void onHit(int damage, int hitType, HitBox box, long frameTime) {
        // Hits are ignored when dead, after game over, and during level-up, stagger and all skill
        // states.
        if (hp > 0 && !isGameOver() && stateId != 9 && stateId != 7 && stateId != 2 && stateId != 3 && stateId != 4 && stateId != 5 && stateId != 6) {
            lastComboTime = 0L;
            popupFadeOut = true;
            // Damage above 1 is reduced by armor but never below 1: 20 ranged against 5 armor
            // gives 15, and 5 melee against 6 armor gives 1.
            if (damage > 1) {
                if (hitType == 0) {
                    damage -= armorMelee;
                } else {
                    damage -= armorRanged;
                }
                if (damage < 1) {
                    damage = 1;
                }
            }

            // No damage while the post-hit grace period runs.
            if (getBuffTime() <= 0L) {
                // A shield soaks the hit without starting the grace period; any excess is not
                // carried over to hp.
                if (isShielded()) {
                    absorbHit(damage);
                } else {
                    hp -= damage;
                    setBuffTime(1000L);
                }

                if (hp <= 0) {
                    hp = 0;
                    setState((byte) 13, frameTime);
                    return;
                }

                // Hit types 8 and 9 cause knock-back only when target is null; otherwise type 11
                // knocks down, type 13 poisons, and the rest stagger.
                if (hitType != 8 && hitType != 9 || target != null) {
                    if (hitType == 11) {
                        if (stateId != 8) {
                            setState((byte) 8, frameTime);
                        }
                        kind = 4;
                        return;
                    }
                    if (hitType == 13) {
                        poisonTime = 3000L;
                        return;
                    }
                    if (stateId != 7) {
                        actionPhase = 1;
                        setState((byte) 7, frameTime);
                    }
                    return;
                }

                // Knock-back: kind 2 pushes left, kind 4 pushes down.
                if (stateId != 8) {
                    // Re-entering state 8 is skipped so a running knock-back continues; the kind
                    // is still set to the new direction.
                    setState((byte) 8, frameTime);
                    kind = 2;
                }
                if (hitType == 9) {
                    kind = 4;
                    return;
                }
                kind = 2;
            }
        }
    }

    public final void pause(long frameTime, int cause) {
        // Causes 3 and 4 leave scrolling running. A running combo has its timer restarted so the
        // popup does not fade during the pause.
        if (cause == 2 || cause == 6 || cause == 1 || cause == 5 || cause == 0) {
            scene.scrollFrozen = true;
            if (comboHits > 0) {
                lastComboTime = frameTime;
            }
        }
    }

    // Releases the scroll freeze set in pause().
    public final void resume(long frameTime) {
        // Every cause's pause is undone.
        scene.scrollFrozen = false;
    }

    /**
     * Moves one axis per frame in the fixed order left, right, up, down (inputs 4, 8, 1, 2)
     * without mirroring; used by the chain and eye skills.
     */
    private void moveByKeys(long frameTime) {
        if (!InputHandler.isJustPressed(4) && !InputHandler.isHeld(4)) {
            if (!InputHandler.isJustPressed(8) && !InputHandler.isHeld(8)) {
                if (!InputHandler.isJustPressed(1) && !InputHandler.isHeld(1)) {
                    if (InputHandler.isJustPressed(2) || InputHandler.isHeld(2)) {
                        if (canMoveTo(frameTime, 0, moveStep)) {
                            setY(getY() + moveStep);
                        }
                    }
                } else if (canMoveTo(frameTime, 0, -moveStep)) {
                    setY(getY() - moveStep);
                }
            } else if (canMoveTo(frameTime, moveStep, 0)) {
                setX(getX() + moveStep);
            }
        } else if (canMoveTo(frameTime, -moveStep, 0)) {
            setX(getX() - moveStep);
        }
    }

    /**
     * Handles at most one direction per frame; only when none is pressed is an item, skill or mode
     * key checked. Returns true only when the hero actually moved.
     */
    private boolean handleKeys(long frameTime) {
        // Directions are mirrored while confused.
        boolean moved = false;
        if (stateId == 9) {
            return false;
        } else {
            if (!InputHandler.isJustPressed(4) && !InputHandler.isHeld(4)) {
                if (!InputHandler.isJustPressed(8) && !InputHandler.isHeld(8)) {
                    if (!InputHandler.isJustPressed(1) && !InputHandler.isHeld(1)) {
                        if (!InputHandler.isJustPressed(2) && !InputHandler.isHeld(2)) {
                            // The eat effect is reset even when the item could not be used;
                            // showEatEffect takes the inventory result.
                            if (InputHandler.isJustPressed(2048)) {
                                showEatEffect = inventory.useItem(0);
                                usedItem = 0;
                                eatEffect.setAnimation(usedItem);
                                eatEffect.loopFrame = -1;
                                moved = false;
                            } else if (InputHandler.isJustPressed(8192)) {
                                showEatEffect = inventory.useItem(1);
                                usedItem = 1;
                                eatEffect.setAnimation(usedItem);
                                eatEffect.loopFrame = -1;
                                moved = false;
                            } else if (InputHandler.isJustPressed(16) && confuseTime <= 0L) {
                                // A skill needs an equipped slot, enough magic and no confusion;
                                // the cost is deducted after the state change.
                                if (skillSlotA != -1 && getMagic() >= skillCosts[skillSlotA]) {
                                    actionPhase = 2;
                                    setState((byte) (2 + skillSlotA), frameTime);
                                    setMagic(getMagic() - skillCosts[skillSlotA]);
                                }
                                moved = false;
                            } else if (InputHandler.isJustPressed(16384) && confuseTime <= 0L) {
                                if (skillSlotB != -1 && getMagic() >= skillCosts[skillSlotB]) {
                                    actionPhase = 2;
                                    setState((byte) (2 + skillSlotB), frameTime);
                                    setMagic(getMagic() - skillCosts[skillSlotB]);
                                }
                                moved = false;
                            } else if (InputHandler.isJustPressed(32768) && confuseTime <= 0L) {
                                if (skillSlotC != -1 && getMagic() >= skillCosts[skillSlotC]) {
                                    actionPhase = 2;
                                    setState((byte) (2 + skillSlotC), frameTime);
                                    setMagic(getMagic() - skillCosts[skillSlotC]);
                                }
                                moved = false;
                            } else if (InputHandler.isJustPressed(32)) {
                                sideMode = !sideMode;
                                moved = false;
                            }
                        } else if (confuseTime > 0L) {
                            if (canMoveTo(frameTime, 0, -moveStep)) {
                                setY(getY() - moveStep);
                                moved = true;
                            }
                        } else if (canMoveTo(frameTime, 0, moveStep)) {
                            setY(getY() + moveStep);
                            moved = true;
                        }
                    } else if (confuseTime > 0L) {
                        if (canMoveTo(frameTime, 0, moveStep)) {
                            setY(getY() + moveStep);
                            moved = true;
                        }
                    } else if (canMoveTo(frameTime, 0, -moveStep)) {
                        setY(getY() - moveStep);
                        moved = true;
                    }
                } else if (confuseTime > 0L) {
                    if (canMoveTo(frameTime, -moveStep, 0)) {
                        setX(getX() - moveStep);
                        moved = true;
                    }
                } else if (canMoveTo(frameTime, moveStep, 0)) {
                    setX(getX() + moveStep);
                    moved = true;
                }
            } else if (confuseTime > 0L) {
                if (canMoveTo(frameTime, moveStep, 0)) {
                    setX(getX() + moveStep);
                    moved = true;
                }
            } else if (canMoveTo(frameTime, -moveStep, 0)) {
                setX(getX() - moveStep);
                moved = true;
            }

            // A slash press starts the combo from any state except stagger and slash, and reports
            // no movement.
            if (InputHandler.isJustPressed(262144) && stateId != 7 && stateId != 1) {
                setState((byte) 1, frameTime);
                moved = false;
            }

            return moved;
        }
    }

    /**
     * Blocks a move only if the hero already touches the bound in that direction; a step that
     * crosses it is allowed and constrainPosition clamps afterwards. The bounds are x 0 to 176 by
     * half box width, box top 55, feet 295.
     */
    private boolean canMoveTo(long frameTime, int dx, int dy) {
        boolean allowed = true;
        HitBox box = getBox(frameTime, 0);
        if ((getX() - (box.width >> 1) <= 0 && dx < 0) || (getX() + (box.width >> 1) >= 176 && dx > 0) || (getY() - box.height <= 55 && dy < 0) || (getY() >= 295 && dy > 0)) {
            allowed = false;
        }

        return allowed;
    }

    /**
     * In normal states it pushes the hero back moveStep per overlapping enemy (not in the chain
     * skill or against staggered enemies) and clamps it to the field.
     */
    public final void constrainPosition(long frameTime, Actor[] actors) {
        HitBox box = getBox(frameTime, 0);
        if (!isGameOver() && stateId != 10 && stateId != 12) {
            for (int i = 0; i < actors.length; i++) {
                // Multiple overlapping enemies each push once, so two overlaps move the hero back
                // two steps.
                if (actors[i] != null && actors[i].alive && actors[i] != this && actors[i].mode == 1 && actors[i].stateId != 7 && collides(frameTime, actors[i], 0, 0) && stateId != 3) {
                    setX(getX() - moveStep);
                }
            }

            if (getX() - (box.width >> 1) < 0) {
                setX(0 + (box.width >> 1));
            } else if (getX() + (box.width >> 1) > 176) {
                setX(176 - (box.width >> 1));
            }

            if (getY() - box.height < 55) {
                setY(55 + box.height);
            } else if (getY() > 295) {
                setY(295);
            }
        } else {
            boolean offScreen;
            // Death ends the battle once the body has left the field on any side.
            if (stateId == 13) {
                offScreen = false;
                if (getX() + (box.width >> 1) < 0) {
                    offScreen = true;
                } else if (getX() - (box.width >> 1) > 176) {
                    offScreen = true;
                }

                if (getY() < 55) {
                    offScreen = true;
                } else if (getY() - box.height > 295) {
                    offScreen = true;
                }

                if (offScreen) {
                    scene.loseScreen = true;
                }
            } else if (stateId == 14) {
                offScreen = false;
                if (getX() + (box.width >> 1) < 0) {
                    offScreen = true;
                } else if (getX() - (box.width >> 1) > 176) {
                    offScreen = true;
                }

                if (getY() < 55) {
                    offScreen = true;
                } else if (getY() - box.height > 295) {
                    offScreen = true;
                }

                if (!offScreen) {
                    resumeActors(frameTime, 6);
                    scene.scrollFrozen = false;
                    setState((byte) 0, frameTime);
                    setBuffTime(3000L);
                }
            }
        }
    }

    /**
     * Reuses the first empty or dead slot of the shared front sprite pool, creating a Hero2 there
     * when empty; returns null when every slot is alive.
     */
    private Actor obtainBullet() {
        Actor[] pool = BattleScreen.frontSprites;

        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null || !pool[i].alive) {
                if (pool[i] == null) {
                    pool[i] = new Hero2(world);
                }

                return pool[i];
            }
        }

        return null;
    }

    /**
     * The bullet starts at the centre of the fire box, offset from the hero's position, carries
     * baseAttack as damage and flies 10 px right per update.
     */
    private void spawnBullet(long frameTime, HitBox fireBox, Actor bullet, int bulletKind) {
        bullet.renderer = bulletAnim;
        bullet.start(frameTime, 0);
        bullet.kind = bulletKind;
        ((Hero2) bullet).damage = baseAttack;
        bullet.setState((byte) 0, frameTime);
        bullet.setX(getX() + fireBox.x + (fireBox.width >> 1));
        bullet.setY(getY() + fireBox.y + (fireBox.height >> 1));
        bullet.setVelX(10);
        bullet.setVelY(0);
    }

    /**
     * Stage multipliers: 1.1, 1.2, 1.3, 1.4 and 1.5 for stages 1 to 5, using integer division;
     * baseAttack 10 at stage 3 gives 13. Stage 0 and anything else uses baseAttack unchanged.
     */
    private int getDamageForLevel(int level) {
        switch (level) {
            case 1:
                return baseAttack * 11 / 10;

            case 2:
                return baseAttack * 6 / 5;

            case 3:
                return baseAttack * 13 / 10;

            case 4:
                return baseAttack * 7 / 5;

            case 5:
                return baseAttack * 3 / 2;

            default:
                return baseAttack;
        }
    }

    private static void setFireLevel(int level) {
        fireLevel = level;
    }

    public final void upgradeFireLevel(long frameTime) {
        // Capped at 4, the highest pattern handleIdleInput fires.
        if (fireLevel < 4) {
            fireLevel++;
        }
    }

    private static int getFireLevel() {
        return fireLevel;
    }

    /**
     * Locked while the saved level (stats[8]) is below the skill's required level in levelTable
     * column 0.
     */
    public static boolean isSkillLocked(int skill) {
        return getStats()[8] < levelTable[skill][0];
    }

    /**
     * Each threshold checked in turn raises the star: skill 0 with a counter of 1300 passes 450
     * and 1200 but not 2300, so it is star 2.
     */
    public static int getStarLevel(int skill) {
        int star = 0;
        if ((short) getStats()[13 + skill] >= getLevelTable()[skill][2]) {
            star = 1;
        }

        if ((short) getStats()[13 + skill] >= getLevelTable()[skill][3]) {
            star = 2;
        }

        if ((short) getStats()[13 + skill] >= getLevelTable()[skill][4]) {
            star = 3;
        }

        if ((short) getStats()[13 + skill] >= getLevelTable()[skill][5]) {
            star = 4;
        }

        return star;
    }

    /**
     * Sets busy on every live battle actor, used to end hit-stop for all of them at once.
     */
    private static void setAllBusy(boolean busy, long frameTime) {
        for (int i = 0; i < BattleScreen.actors.length; i++) {
            if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive) {
                BattleScreen.actors[i].setBusy(busy, frameTime);
            }
        }
    }

    /**
     * Each skill animation is loaded only once and only if its skill sits in a slot; skill 0 uses
     * the hero's own actions instead.
     */
    public final void loadAnimations() {
        if (chainAnim == null && (skillSlotA == 1 || skillSlotB == 1 || skillSlotC == 1)) {
            chainAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wk_at11.aej"), 0, true);
        }

        if (eyesAnim == null && (skillSlotA == 2 || skillSlotB == 2 || skillSlotC == 2)) {
            eyesAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/wk_eyes.trans"));
        }

        if (invincibleAnim == null && (skillSlotA == 3 || skillSlotB == 3 || skillSlotC == 3)) {
            invincibleAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/invincible.aej"), 0, true);
        }

        if (kingAnim == null && (skillSlotA == 4 || skillSlotB == 4 || skillSlotC == 4)) {
            kingAnim = new FrameAnimation(GameCanvas.textLoader.readResourceBytes("/Animation/kingAdvent.aej"), 0, true);
        }
    }

    /**
     * Copies score, energy and fire level back into stats.
     */
    public static void saveStats() {
        getStats()[10] = score;
        getStats()[12] = energy;
        getStats()[18] = fireLevel;
    }

    /**
     * Replaces stats with a fresh copy, so later changes to stats leave baseStats untouched.
     */
    public final void backupBaseStats() {
        stats = new int[baseStats.length];

        for (int i = 0; i < stats.length; i++) {
            stats[i] = baseStats[i];
        }
    }

    public final void applyStats(boolean resetValues) {
        // Stats are the saved base values plus the equipped weapon's bonuses.
        baseHp = getStats()[0] + equipment.power;
        // With stats[7] of 6 and no weapon bonus, the regeneration line below gives 1 magic per
        // tick.
        maxHp = baseHp;
        maxMagic = getStats()[1] + equipment.price;
        baseAttack = getStats()[2] + equipment.range + equipment.durability;
        moveSpeed = getStats()[3] + equipment.reloadTime;
        armorRanged = getStats()[4] + equipment.attackSpeed;
        armorMelee = getStats()[5] + equipment.ammoCapacity;
        moveStep = 7 + (getStats()[6] + equipment.burnDamage) / 10;
        regenAmount = 1 + (getStats()[7] + equipment.stunChance) / 10;
        // Without the flag only derived values change, so an equipment swap keeps current hp and
        // magic.
        if (resetValues) {
            setScore(getStats()[10]);
            setLevel(getStats()[8]);
            setMaxHpStat(getStats()[0]);
            setEnergy(getStats()[12]);
            hp = baseHp;
            setMagic(maxMagic);
        }
    }

    public final boolean isGameOver() {
        // States 13 (death) and 14 (re-entry) both count as game over.
        return stateId >= 13;
    }

    public final boolean isShielded() {
        return shield > 0;
    }

    public final void absorbHit(int damage) {
        // The shield is reduced by the damage but never below zero.
        shield = shield > damage ? shield - damage : 0;
    }

    public static final short[][] getLevelTable() {
        return levelTable;
    }

    public static final int[] getStats() {
        return stats;
    }

    public static final void setLevel(int value) {
        playerLevel = value;
    }

    public static final int getLevel() {
        return playerLevel;
    }

    private static void setMaxHpStat(int value) {
        maxHpStat = value;
    }

    private static int getMaxHpStat() {
        return maxHpStat;
    }

    public static void setMagic(int value) {
        magic = value;
    }

    public static int getMagic() {
        return magic;
    }

    public static int getMaxMagic() {
        return maxMagic;
    }

    public static final void setScore(int value) {
        score = value > 9999 ? 9999 : value;
    }

    public static final int getScore() {
        return score;
    }

    public static final int getKills() {
        return kills;
    }

    private static void setKills(int value) {
        kills = value > 9999 ? 9999 : value;
    }

    /**
     * Experience to the next level is kept in stats[9]. From level 1 with 72 needed, 200 exp
     * leaves 128 after the first level; the next step costs 113 (185 - 72), leaving 15; the step
     * after costs 162, so the loop stops at level 3 with 147 still needed.
     */
    public final void addExp(int amount) {
        // Kills are counted even after game over.
        kills++;
        if (!isGameOver()) {
            if (getStats()[9] > amount) {
                getStats()[9] -= amount;
            } else {
                // An amount exactly equal to the need still levels up, with remaining 0.
                int remaining = amount - getStats()[9];
                int gained = 1;
                int next;

                // Count how many levels the overflow covers.
                for (; remaining > 0 && (next = remaining - (expTable[getLevel() + gained] - expTable[getLevel() + gained - 1])) >= 0; remaining = next, gained++) {
                }

                // The cap is checked before the gained levels are added. Stat gains are fixed per
                // call (+6 hp, +3 magic, +2 energy) however many levels were gained.
                if (getLevel() < expTable.length - 1) {
                    setState((byte) 9, scene.frameDelta);
                    setLevel(getLevel() + gained);
                    getStats()[8] = getLevel();
                    getStats()[9] = expTable[getLevel()] - expTable[getLevel() - 1] - remaining;
                    setMaxHpStat(getMaxHpStat() + 6);
                    maxHp += 6;
                    getStats()[0] = maxHp;
                    // A level-up fully restores hp and magic.
                    hp = maxHp;
                    maxMagic += 3;
                    getStats()[1] += 3;
                    setMagic(getMaxMagic());
                    setEnergy(getEnergy() + 2);
                }
            }
        }
    }

    public static final void setEnergy(int value) {
        energy = value;
    }

    public static final int getEnergy() {
        return energy;
    }

    /**
     * Also records the highest combo reached in this battle.
     */
    private void onComboHit() {
        comboHits++;
        if (comboHits > getMaxCombo()) {
            setMaxCombo(comboHits);
        }
    }

    private static void setMaxCombo(int value) {
        maxCombo = value;
    }

    public static final int getMaxCombo() {
        return maxCombo;
    }

    private static void setBuffTime(long value) {
        buffDuration = value;
    }

    private static long getBuffTime() {
        return buffDuration;
    }

    /**
     * Drops the loaded images and animations; start() must run again before the hero is drawn.
     */
    public final void release() {
        menuIcon = null;
        comboNumImage = null;
        comboNumEndImage = null;
        comboNameImage = null;
        comboNameEndImage = null;
        eatEffect = null;
        levelUpEffect = null;
        skillIntro = null;
        skillNameImage = null;
        shots = null;
        trails = null;
        bulletAnim = null;
        levelUpAnim = null;
        confuseEffect = null;
        dizzyEffect = null;
        chainAnim = null;
        eyesAnim = null;
        invincibleAnim = null;
        kingAnim = null;
    }

    public static void setWeaponId(int typeId) {
        switch (typeId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                weaponId = 0;
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                weaponId = 0;
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                weaponId = 0;
                break;

            default:
                System.out.println("根本没有这把武器，ID错误！！！！");
        }
    }

    /**
     * Forwards the pause cause to every live actor and top sprite.
     */
    private static void pauseActors(long frameTime, int cause) {
        for (int i = 0; i < BattleScreen.actors.length; i++) {
            if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive) {
                BattleScreen.actors[i].pause(frameTime, cause);
            }
        }

        for (int j = 0; j < BattleScreen.topSprites.length; j++) {
            if (BattleScreen.topSprites[j] != null && BattleScreen.topSprites[j].alive) {
                BattleScreen.topSprites[j].pause(frameTime, cause);
            }
        }
    }

    /**
     * Calls resume with the time only on every live actor and top sprite.
     */
    private static void resumeActors(long frameTime, int cause) {
        for (int i = 0; i < BattleScreen.actors.length; i++) {
            if (BattleScreen.actors[i] != null && BattleScreen.actors[i].alive) {
                BattleScreen.actors[i].resume(frameTime);
            }
        }

        for (int j = 0; j < BattleScreen.topSprites.length; j++) {
            if (BattleScreen.topSprites[j] != null && BattleScreen.topSprites[j].alive) {
                BattleScreen.topSprites[j].resume(frameTime);
            }
        }
    }

    /**
     * Fills every trail entry with -1 so draw skips empty history.
     */
    private void clearTrails() {
        for (int row = 0; row < trails.length; row++) {
            for (int col = 0; col < trails[row].length; col++) {
                for (int ptr = 0; ptr < trails[row][col].length; ptr++) {
                    trails[row][col][ptr] = -1;
                }
            }
        }
    }

    private void recordTrail(int index, int frame, int x, int y) {
        // Shift history down
        for (int i = trails[index].length - 1; i > 0; i--) {
            // Each entry moves one slot older, so after the shift entry k holds the position from
            // k frames earlier.
            for (int j = 0; j < trails[index][i].length; j++) {
                trails[index][i][j] = trails[index][i - 1][j];
            }
        }

        // Record current
        trails[index][0][0] = frame;
        // Entry 0 now holds the newest frame, x and y.
        trails[index][0][1] = x;
        trails[index][0][2] = y;
    }

    /**
     * Resets all shots to the flight action at the hero's position with no target, then gives one
     * shot each to live enemies in actor order, skipping kinds 29 and 20.
     */
    private void initShots(long time, Actor[] targets) {
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i][0] = 1 + weaponId * 13;
            this.shots[i][1] = (int) time;
            this.shots[i][2] = getX();
            this.shots[i][3] = getY();
            this.shots[i][4] = -1;
        }

        int count = 0;
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && targets[i].alive && targets[i].mode == 1) {
                if (targets[i].kind != 29 && targets[i].kind != 20) {
                    this.shots[count][4] = i;
                    count++;
                }
            }
        }
    }

    /**
     * During the wind-up action (offset 11) it waits, then re-targets shots at the current enemies
     * and moves to the next action. After that, each frame steers shots, plays their impact stages
     * and ends the skill once no targeted shot remains.
     */
    private void updateHoming(long time, Actor[] targets) {
        if (action == 11 + weaponId * 13) {
            if (isActionDone(time)) {
                initShots(time, targets);
                pauseActors(time, 0);
                scene.shakeScreen = true;
                begin(++action, false, time);
            }
        } else if (isActionDone(time)) {
            boolean allDone = true;
            for (int i = 0; i < this.shots.length; i++) {
                if (this.shots[i][4] != -1 && this.shots[i][0] <= 9 + weaponId * 13) {
                    allDone = false;
                }
            }

            if (allDone) {
                scene.paused = false;
                actionPhase = 0;
                setState((byte) 0, time);
                resumeActors(time, 0);
            } else {
                for (int i = 0; i < this.shots.length; i++) {
                    if (this.shots[i][4] != -1) {
                        if (this.shots[i][0] == 1 + weaponId * 13) {
                            // Projectile still flying: steer it toward its target.
                            boxA.setOffsetFrom(getX(), getY(), renderer.findEntry(this.shots[i][0], time - this.shots[i][1], true, 0));
                            // The aim point is taken from the target's box against the shot's
                            // position and half its width.
                            boxB.setOffsetFrom(targets[this.shots[i][4]].getX(), targets[this.shots[i][4]].getY(), targets[this.shots[i][4]].getBox(time, 0));

                            int dx = boxB.x - (boxB.width >> 1) - this.shots[i][2] - (boxA.width >> 1);
                            int dy = boxB.y + boxB.height - this.shots[i][3];

                            if (dx == 0 && dy == 0) {
                                // On reaching the point the shot switches to the first impact
                                // action (offset 4).
                                this.shots[i][0] = 4 + weaponId * 13;
                                this.shots[i][1] = (int) time;
                            } else {
                                int absDx = Math.abs(dx);
                                int absDy = Math.abs(dy);

                                // Steps at most 10 px along the longer axis and a proportional
                                // amount on the other: dx 30, dy -12 moves 10 across and -4 down.
                                // Within 10 px on both axes it snaps onto the point.
                                if (absDx > 10 || absDy > 10) {
                                    if (absDx > absDy) {
                                        this.shots[i][2] += (dx > 0 ? 10 : -10);
                                        this.shots[i][3] += (dy > 0 ? 10 * absDy / absDx : -10 * absDy / absDx);
                                    } else {
                                        this.shots[i][2] += (dx > 0 ? 10 * absDx / absDy : -10 * absDx / absDy);
                                        this.shots[i][3] += (dy > 0 ? 10 : -10);
                                    }
                                } else {
                                    this.shots[i][2] += dx;
                                    this.shots[i][3] += dy;
                                }
                            }
                        } else {
                            // Each finished impact animation deals stage damage plus the skill 0
                            // bonus and advances the action; past offset 9 the shot stops being
                            // drawn or counted, giving six hits.
                            if (renderer.isFinished(this.shots[i][0], (int) (time - this.shots[i][1]))) {
                                boxB.setOffsetFrom(targets[this.shots[i][4]].getX(), targets[this.shots[i][4]].getY(), targets[this.shots[i][4]].getBox(time, 0));
                                targets[this.shots[i][4]].onHit(getDamageForLevel(this.shots[i][0] - 4 - weaponId * 13) + skillDamages[0][getStarLevel(0)], 1, boxB, time);
                                this.shots[i][0] = this.shots[i][0] + 1;
                                this.shots[i][1] = (int) time;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The hero moves freely while the chain plays. Every live enemy overlapping the chain's type-3
     * box takes skill 1 damage on each update.
     */
    private void updateStrikeA(long time, Actor[] targets) {
        if (!InputHandler.isJustPressed(4) && !InputHandler.isHeld(4)) {
            if (action != 1 + weaponId * 13) {
                begin(1 + weaponId * 13, true, time);
            }
        } else if (action != 13 + weaponId * 13) {
            begin(13 + weaponId * 13, true, time);
        }

        moveByKeys(time);
        boxA.setOffsetFrom(getX(), getY(), chainAnim.findEntry(0, time - chainStart, true, 3));

        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && targets[i].alive && targets[i].mode == 1) {
                boxB.setOffsetFrom(targets[i].getX(), targets[i].getY(), targets[i].getBox(time, 0));
                if (HitBox.overlaps(boxA, boxB)) {
                    targets[i].onHit(skillDamages[1][getStarLevel(1)], 10, boxB, time);
                }
            }
        }
    }

    /**
     * The eye beam's hit box is anchored 128 px right of the hero, matching where draw places the
     * eye animation.
     */
    private void updateStrikeB(long time, Actor[] targets) {
        if (!InputHandler.isJustPressed(4) && !InputHandler.isHeld(4)) {
            if (action != 1 + weaponId * 13) {
                begin(1 + weaponId * 13, true, time);
            }
        } else if (action != 13 + weaponId * 13) {
            begin(13 + weaponId * 13, true, time);
        }

        moveByKeys(time);
        // Damage is dealt only on every fifth tick.
        strikeTick++;
        // Wraps to 0 on every fifth call, the only ticks on which overlapping enemies take damage.
        strikeTick %= 5;

        HitBox myBox = getBox(time, 0);
        boxA.setOffsetFrom(getX() + (myBox.width >> 2) + 128, getY() - myBox.height + 15, eyesAnim.findEntry(eyesFrame, time - eyesStart, true, 0));

        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && targets[i].alive && targets[i].mode == 1) {
                boxB.setOffsetFrom(targets[i].getX(), targets[i].getY(), targets[i].getBox(time, 0));
                if (HitBox.overlaps(boxA, boxB) && strikeTick == 0) {
                    targets[i].onHit(skillDamages[2][getStarLevel(2)], 10, boxB, time);
                }
            }
        }
    }
}
