/*
 * Drives one enemy or boss actor in the battle screen. Its stats come from a row of the static
 * spawnTable picked by two keys, and its speed also sets hp and mp. Attack helpers write helper
 * actors into shared pools: Hero2 in BattleScreen.collisionTarget, and TrailShot in
 * BattleScreen.backSprites. When it is killed it can also release BouncingBullets. The update
 * methods scroll it left with the stage and hit the active player on contact. stop and onTick
 * reset the per-kind counters. The static globalTime throttles power-meter updates across all
 * instances, and three rotating slots draw floating hit numbers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleSprite extends Actor
{

  /**
   * Rows are matched on columns 0 and 1 by loadStatsFor, and applyStats reads columns 2-7, 9-11,
   * 13 and 14. The table must be assigned before loadStatsFor runs, because the loop dereferences
   * it.
   */
  public static short[][] spawnTable = (short[][])null;
  public int animIndex = 0;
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
  /**
   * These bits are tested against deathTimer in spawnEffects, and each set bit releases one
   * BouncingBullet started in mode 0, 1, 2 or 3.
   */
  public static int FLAG_FIRE = 1;
  public static int FLAG_AIR = 2;
  public static int FLAG_AIRBORNE = 4;
  public static int FLAG_CEILING = 8;
  /**
   * Indexed in parallel with GameConfig.levelEnemyIds for the current level, so the entry for an
   * enemy type is at the same position as that type in the id list.
   */
  public static FrameAnimation[] animFrames = null;
  public FrameAnimation bodyAnim = null;
  private int hpBonus = 0;
  public FrameAnimation bodyAnim2 = null;
  public FrameAnimation backAnim = null;
  public int offsetX = 0;
  public int offsetY = 0;
  public int anchorX = 0;
  public int anchorY = 0;
  public long backAnimTime = 0L;
  public FrameAnimation animSet = null;
  public int bounceCount = 0;
  public int burstIndex = 0;
  public int burstDelay = 0;
  public long castStartTime = 0L;
  public byte cooldownFlag = -1;
  public byte attackMode = 0;
  public int targetX = 0;
  public int targetY = 0;
  public int layer = 0;
  public int lineCount = 0;
  public int gravity2 = 0;
  public int spawnRange = 0;
  public int aimX = 0;
  public int hitType = 0;
  public boolean isDashing = false;
  public boolean hasPendingEvent = false;
  public boolean active = false;
  public long lastShotTime = 0L;
  public boolean eventFired = false;
  private boolean charged = false;
  private boolean anchored = false;
  public long alertTime = 0L;
  public int attackId = 0;
  public int hitCount = 0;
  public boolean canAct = true;
  /**
   * Shared by every instance, so the once-per-second throttle in throttleEvent applies to all
   * sprites together, not to each one.
   */
  public static long globalTime = 0L;
  private Image bodyImage = null;
  private Image hitImageB = null;
  /**
   * This array and the four below form three parallel slots for floating hit numbers: the number,
   * x, current y, age in draw calls, and whether the slot is live.
   */
  private int[] effectIds = null;
  private int[] effectX = null;
  private int[] delays = null;
  private int[] angles = null;
  private boolean[] effectActive = null;
  private int effectIndex = 0;
  private boolean awaitingKey = false;
  private long spawnTime = 0L;
  private boolean done = false;
  private int phase = 0;
  private boolean extended = false;
  private int chargeLevel = 0;
  private int climbSteps = 0;
  private int attackPhase = 0;
  private int actionIndex = 0;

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
        Actor[] pool = BattleScreen.collisionTarget;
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
          ((Hero2)pool[index]).combo = getAnimFrameE();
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
            pool[index].setVelX(stepY);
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
   * from getAnimFrameD, and its animation sequence is 5.
   */
  private void spawnFallingFrom(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        Actor[] pool = BattleScreen.collisionTarget;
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
          ((Hero2)pool[index]).combo = getAnimFrameD();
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
        Actor[] pool = BattleScreen.collisionTarget;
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
          ((Hero2)pool[index]).combo = getAnimFrameE();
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
   * getAnimFrameF.
   */
  private void spawnStrike(long now)
  {
    HitBox hitBox;
    if ((hitBox = getBox(now, 1)) != null)
    {
      if (this.canAct)
      {
        Actor[] pool = BattleScreen.collisionTarget;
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
          ((Hero2)pool[index]).combo = getAnimFrameF();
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
  private void updateRanged(long now)
  {
    if (!this.world.stage.scroller.paused)
    {
      super.posX = super.posX - MathUtil.nextInt(this.world.stage.scroller.getScrollSpeed());
      if (collides(now, BattleScreen.getActivePlayer(), 3, 0) && !Hero.invincible)
      {
        this.attackId = this.getAnimFrameA();
        BattleScreen.getActivePlayer().onHit(this.attackId, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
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
   * Same scroll and off-screen removal as updateRanged, plus vertical drift per kind. Kinds 23 and
   * 24 stop at a bound set by aimX as a percentage of 240. For example, aimX 50 makes kind 23 rise
   * while y > 88 and kind 24 fall while y < 175. Kinds 27 and 28 drift without a bound.
   */
  private void updateMelee(long now)
  {
    if (!this.world.stage.scroller.paused)
    {
      super.posX = super.posX - MathUtil.nextInt(this.world.stage.scroller.getScrollSpeed());
      switch (super.kind)
      {
      default:
        break;
      case 23:
        if (this.getY() > 208 - this.aimX * 240 / 100)
        {
          super.posY = super.posY - MathUtil.nextInt(this.layer);
        }
        break;
      case 24:
        if (this.getY() < 55 + this.aimX * 240 / 100)
        {
          super.posY = super.posY + MathUtil.nextInt(this.layer);
        }
        break;
      case 27:
        super.posY = super.posY - MathUtil.nextInt(this.layer);
        break;
      case 28:
        super.posY = super.posY + MathUtil.nextInt(this.layer);
        break;
      }
      if (collides(now, BattleScreen.getActivePlayer(), 0, 0))
      {
        this.attackId = this.getAnimFrameA();
        BattleScreen.getActivePlayer().onHit(this.attackId, 7, collisionBox(now, BattleScreen.getActivePlayer(), 3, 0), now);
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
  private boolean tryAttack(int dx, int dy, int dz, long now, boolean flag)
  {
    if (this.moveTo(dx, dy, dz, 0, 0, true, now, flag))
    {
      return true;
    }
    return false;
  }

  /**
   * Ignored in states 5 and 7, which isAlive2 counts as not alive. Each special kind clears its
   * own step counter before returning to state 0. Kind 25 is reset fully only in phase 5; in any
   * other phase it falls to the generic reset. Kind 20 keeps its current state.
   */
  public final void stop(long now, int id)
  {
    if (this.stateId != 5 && this.stateId != 7)
    {
      this.hasPendingEvent = true;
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
   * hasPendingEvent.
   */
  public final void onTick(long now)
  {
    this.hasPendingEvent = false;
    if (this.kind == 43 && this.stateId != 7 && this.stateId != 5)
    {
      this.chargeLevel = 0;
      this.setState((byte)1, now);
    }
  }

  /**
   * A value of -1 is not 0, so the first-call shortcut in throttleEvent is skipped. The next
   * update waits until now minus -1 reaches 1000.
   */
  public static void resetAllTimers()
  {
    globalTime = -1L;
  }

  /**
   * Copies hp and mp into the power meter at most once per 1000 ms, and only for the listed boss
   * kinds. For example, with globalTime 5000, a call at now 5600 does nothing and a call at now
   * 6000 updates. The timestamp advances even when the kind check fails.
   */
  private void throttleEvent(long now)
  {
    if (now - globalTime >= 1000L || globalTime == 0L)
    {
      if (BattleScreen.powerMeterActive && (this.kind == 43 || this.kind == 44 || this.kind == 42 || this.kind == 25 || this.kind == 45))
      {
        BattleScreen.powerMeterValue = this.hp;
        BattleScreen.powerMeterMax = this.mp;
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
      this.targetX = 0 + MathUtil.nextInt(70, 80) * 176 / 100;
    }
    else
    {
      this.targetX = 0 + MathUtil.nextInt(70, 90) * 176 / 100;
    }
    this.targetY = 55 + MathUtil.nextInt(1, 3) * 240 / 4;
  }

  /**
   * Mode 1 targets a point a small random distance to the right of the current x, from
   * MathUtil.nextInt(10, 20).
   */
  private void scheduleRetreat()
  {
    this.attackMode = 1;
    this.targetX = this.getX() + MathUtil.nextInt(10, 20);
  }

  // Positions are given as percentages of the 176x240 play area.
  public final void setStats(int width, int height, int range, int aim, int lay)
  {
    // For example, width 50 gives x = 88, and height 25 gives y = 55 + 60 = 115. The 55 is a top
    // margin added before the percentage.
    this.lineCount = width * 176 / 100;
    this.gravity2 = 55 + height * 240 / 100;
    this.spawnRange = range;
    this.aimX = aim;
    this.layer = lay;
    this.setX(this.lineCount);
    this.setY(this.gravity2);
  }

  /**
   * Enters state 8 and sets charged, after replacing range and aim.
   */
  public final void activate(long now, int range, int aim)
  {
    this.setState((byte)8, now);
    this.spawnRange = range;
    this.aimX = aim;
    this.charged = true;
  }

  /**
   * Every matching row is applied in order, so a later duplicate wins. With no match the current
   * stats stay as they are.
   */
  public final void loadStatsFor(short typeA, short typeB)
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
   * Columns 8 and 12 are not read. Column 14 goes through setBaseSpeed, which writes it to both hp
   * and mp.
   */
  private void applyStats(short[] ss)
  {
    this.setSpriteId(ss[0]);
    this.animIndex = ss[2];
    this.baseRange = ss[3];
    this.baseCooldown = ss[4];
    this.animFrameA = ss[5];
    this.animFrameB = ss[6];
    this.animFrameC = ss[7];
    this.animFrameD = ss[9];
    this.animFrameE = ss[10];
    this.animFrameF = ss[11];
    this.animFrameG = ss[13];
    this.setBaseSpeed(ss[14]);
  }

  /**
   * A zero or negative value keeps the existing hp and mp, so the table can leave them unset.
   */
  private void setBaseSpeed(short value)
  {
    if (value > 0)
    {
      super.mp = value;
      super.hp = value;
    }
  }

  /**
   * Each getter below treats a value of zero or less as unset. This one falls back to layer, and
   * the rest fall back to 4.
   */
  private int getAnimFrameG()
  {
    if (this.animFrameG > 0)
    {
      return this.animFrameG;
    }
    return this.layer;
  }

  private int getAnimFrameA()
  {
    if (this.animFrameA > 0)
    {
      return this.animFrameA;
    }
    return 4;
  }

  private int getAnimFrameB()
  {
    if (this.animFrameB > 0)
    {
      return this.animFrameB;
    }
    return 4;
  }

  private int getAnimFrameC()
  {
    if (this.animFrameC > 0)
    {
      return this.animFrameC;
    }
    return 4;
  }

  private int getAnimFrameD()
  {
    if (this.animFrameD > 0)
    {
      return this.animFrameD;
    }
    return 4;
  }

  private int getAnimFrameE()
  {
    if (this.animFrameE > 0)
    {
      return this.animFrameE;
    }
    return 4;
  }

  private int getAnimFrameF()
  {
    if (this.animFrameF > 0)
    {
      return this.animFrameF;
    }
    return 4;
  }

  /**
   * Returns 0 when animIndex is not positive. A level requirement of -1 means no requirement. When
   * Hero stat 8 exceeds the level requirement the result drops to 1, and otherwise it is
   * animIndex. The result becomes the hp of mode-2 projectiles.
   */
  private int getAttackLevel()
  {
    if (this.animIndex > 0)
    {
      int levelIndex = GameConfig.currentLevel;
      if (GameConfig.levelRequirements[levelIndex] == -1)
      {
        return this.animIndex;
      }
      if (Hero.getStats()[8] > GameConfig.levelRequirements[levelIndex])
      {
        return 1;
      }
      return this.animIndex;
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
    super.clear();
    this.bodyAnim = null;
    this.bodyAnim2 = null;
    this.backAnim = null;
    this.animSet = null;
    this.bodyImage = null;
    this.hitImageB = null;
    this.effectIds = null;
    this.effectX = null;
    this.delays = null;
    this.angles = null;
    this.effectActive = null;
  }

  private void applyDrift(long now)
  {
    // Elapsed time is divided by 4 before it enters the wave. The later divisions truncate step by
    // step, so a wave value under 100 in magnitude adds nothing.
    int wave = MathUtil.wave((int)(now - this.alertTime >> 2));
    super.posY = super.posY + MathUtil.nextInt(1) * (wave / 100) / 100;
  }

  private boolean isMoveAnimDone(long now)
  {
    // bounceCount selects the animSet sequence, timed from castStartTime.
    return this.animSet.isFinished(this.bounceCount, (int)(now - this.castStartTime));
  }

  private boolean canFireAgain(long now)
  {
    // -1 marks that nothing has been fired yet. A gap of exactly 1000 ms still returns false.
    if (now - this.lastShotTime > 1000L || this.lastShotTime == -1L)
    {
      return true;
    }
    return false;
  }

  private boolean isAlive2()
  {
    if (this.stateId != 5 && this.stateId != 7)
    {
      return true;
    }
    return false;
  }

  private void drawBody(Graphics graphics, long now, boolean flag)
  {
    // The clip is reset first so that clipping left by earlier drawing does not crop the body.
    ScreenDraw.resetClip(graphics);
    if (this.kind == 45)
    {
      // Kind 45 is drawn 80 px lower. burstIndex and burstDelay shift the frame, and screenOffsetY
      // applies the vertical scroll.
      this.animSet.drawAtTime(graphics, 0, now - this.castStartTime, this.getX() - this.burstIndex, this.getY() - this.burstDelay + 80 - GameConfig.screenOffsetY, flag);
    }
    else
    {
      this.animSet.drawAtTime(graphics, 0, now - this.castStartTime, this.getX() - this.burstIndex, this.getY() - this.burstDelay - GameConfig.screenOffsetY, flag);
    }
  }

  private void drawAnims(Graphics graphics, long now)
  {
    // Both animations are timed from backAnimTime, using sequence offsetY and sequence offsetX.
    // Each stops drawing once its sequence finishes, and neither has the scroll offset applied.
    if (!this.backAnim.isFinished(this.offsetY, (int)(now - this.backAnimTime)))
    {
      this.backAnim.drawAtTime(graphics, this.offsetY, now - this.backAnimTime, this.anchorX, this.anchorY, false);
    }
    if (!this.bodyAnim2.isFinished(this.offsetX, (int)(now - this.backAnimTime)))
    {
      this.bodyAnim2.drawAtTime(graphics, this.offsetX, now - this.backAnimTime, this.anchorX, this.anchorY, false);
    }
  }

  /**
   * Does nothing when every slot in backSprites is live. The mode sets both the start mode and the
   * hp source: 0 for base range, 1 for cooldown, anything else for attack level.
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
        shot.hp = this.getAttackLevel();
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
    // becomes -7. gravity always takes the opposite sign of the horizontal velocity.
    if ((dirX = MathUtil.nextInt(-3, 1)) > 0)
    {
      dirX++;
    }
    else
    {
      dirX -= 4;
    }
    shot.setVelX(dirX);
    shot.gravity = dirX > 0 ? -8192 : 8192;
    int dirY;
    // A positive roll gives 6, 0 gives -5, and -1 gives -6, so the vertical velocity is never
    // zero. speed takes the opposite sign.
    if ((dirY = MathUtil.nextInt(-1, 1)) > 0)
    {
      dirY += 5;
    }
    else
    {
      dirY -= 5;
    }
    shot.setVelY(dirY);
    shot.speed = dirY > 0 ? -16384 : 16384;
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

  private void spawnEffects(long now, HitBox hitBox)
  {
    // A deathTimer of -1 means no bullets at all.
    if (this.deathTimer == -1)
    {
      return;
    }
    // The bits are independent. For example, a deathTimer of 5 releases bullets in modes 0 and 2,
    // each centred on box 0 when it exists.
    if ((this.deathTimer & FLAG_FIRE) != 0)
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
    if ((this.deathTimer & FLAG_AIR) != 0)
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
    if ((this.deathTimer & FLAG_AIRBORNE) != 0)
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
    if ((this.deathTimer & FLAG_CEILING) != 0)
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
   * followed by the bullets selected by deathTimer.
   */
  private void playSequence(long now, HitBox hitBox)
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

  private void startMoveState(long now)
  {
    // Box 0 must exist here, because its height is read without a check. The sprite is lifted by
    // half that height before switching its renderer to animSet.
    HitBox hitBox = this.getBox(now, 0);
    this.setY(this.getY() - (hitBox.height >> 1));
    this.renderer = this.animSet;
    this.begin(0, false, now);
  }

  // Cycles through three slots of floating hit numbers.
  private void addHitEffect(long now, int id)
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
    this.angles[this.effectIndex] = 0;
    this.effectIds[this.effectIndex] = id;
    // Box 0 must exist. The number starts one box height above the sprite's y.
    HitBox hitBox = this.getBox(now, 0);
    this.effectX[this.effectIndex] = this.getX();
    this.delays[this.effectIndex] = this.getY() - hitBox.height;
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
        this.angles[i]++;
        if (this.angles[i] >= 10)
        {
          this.effectActive[i] = false;
        }
        this.delays[i] -= 8;
        if (this.angles[i] <= 5)
        {
          TextRenderer.drawNumber(graphics, this.bodyImage, 10, false, this.effectIds[i], this.effectX[i], this.delays[i] - GameConfig.screenOffsetY);
        }
        else
        {
          TextRenderer.drawNumber(graphics, this.hitImageB, 10, false, this.effectIds[i], this.effectX[i], this.delays[i] - GameConfig.screenOffsetY);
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
    for (int idx = 0; idx < GameConfig.levelEnemyIds[GameConfig.currentLevel].length; idx++)
    {
      if (type == GameConfig.levelEnemyIds[GameConfig.currentLevel][idx])
      {
        found = idx;
      }
    }
    if (found > -1 && found < GameConfig.levelEnemyIds[GameConfig.currentLevel].length)
    {
      return animFrames[found];
    }
    GameCanvas.log("\u6570\u636e\u7c7b\u578b\u51fa\u9519\uff0c\u654c\u4eba\u6570\u636e\u5e93\u5f53\u524d\u6ca1\u6709\u8be5\u654c\u4eba\u52a8\u753b\u6587\u4ef6!");
    return null;
  }
}
