/*
 * A timed bonus pickup that bounces inside the battle area until the active player touches it or
 * its life runs out. update derives the remaining life in hp from the battle scene's frameDelta
 * and stateTime. While hp is positive it reflects off the x 0..176 and y 55..295 edges; after
 * expiry it drifts until wholly outside and then clears alive. Touching the player fills a HUD
 * slot in the battle scene, and kinds 0 to 2 then apply a fire upgrade, a shield or a random
 * weapon chosen by level. start sets kind and a non-zero random velocity, and pause and resume
 * freeze the pickup and restart its life clock.
 */
package unnamed;

public final class BouncingBullet extends Actor {

    /**
     * Set by pause and cleared by resume; while true, update does nothing, so the pickup neither
     * moves, counts down nor can be collected.
     */
    private boolean paused = false;

    public BouncingBullet(GameCanvas canvas) {
        super(canvas);
        // Keeps the battle scene so the collection code can write its slot arrays directly.
        this.scene = this.world.scene.battleScene;
    }

    public final void update(long time, Actor[] actors) {
        if (this.disabled) {
            return;
        }
        if (!this.paused) {
            // hp is not damage here but remaining life: 20000 minus the frameDelta elapsed since
            // stateTime. If 5000 has passed, hp is 15000; once 20000 has passed hp is zero or
            // below and bouncing stops.
            this.hp = 20000 - (int) (this.world.scene.battleScene.frameDelta - this.stateTime);
            HitBox box = getBox(time, 0);
            this.boxA.setOffsetFrom(getX(), getY(), getBox(time, 0));
            this.boxB.setOffsetFrom(BattleScreen.getActivePlayer().getX(), BattleScreen.getActivePlayer().getY(), BattleScreen.getActivePlayer().getBox(time, 0));
            // The player's box is halved on both sides and then moved by the new half-size, so
            // only a smaller area counts as touching; a 40 by 60 box at (100, 200) becomes 20 by
            // 30 at (120, 230).
            this.boxB.width >>= 1;
            this.boxB.height >>= 1;
            this.boxB.x += this.boxB.width;
            this.boxB.y += this.boxB.height;
            // No touch, or the player is in game over: keep moving instead of being collected.
            if (!HitBox.overlaps(this.boxA, this.boxB) || BattleScreen.getActivePlayer().isGameOver()) {
                if (this.hp > 0) {
                    // While alive, the centre is clamped so the box stays inside x 0..176 and y
                    // 55..295, and the matching velocity flips; with a box 16 wide and x at 5, x
                    // becomes 8 and velX changes sign.
                    if (getX() - (box.width >> 1) < 0) {
                        setX((box.width >> 1) + 0);
                        setVelX(-getVelX());
                    } else if (getX() + (box.width >> 1) > 176) {
                        setX(176 - (box.width >> 1));
                        setVelX(-getVelX());
                    }
                    if (getY() - (box.height >> 1) < 55) {
                        setY((box.height >> 1) + 55);
                        setVelY(-getVelY());
                    } else if (getY() + (box.height >> 1) > 295) {
                        setY(295 - (box.height >> 1));
                        setVelY(-getVelY());
                    }
                }
                this.posX += this.velX;
                this.posY += this.velY;
                // Once expired there is no clamping, so the pickup leaves the area and is removed
                // only when its box lies wholly beyond one of the edges.
                if (this.hp <= 0) {
                    if (getX() + (box.width >> 1) < 0) {
                        this.alive = false;
                    } else if (getX() - (box.width >> 1) > 176) {
                        this.alive = false;
                    }
                    if (getY() + (box.height >> 1) < 55) {
                        this.alive = false;
                    } else if (getY() - (box.height >> 1) > 295) {
                        this.alive = false;
                    }
                }
                return;
            }
            // Collected: kind 0 fills HUD slot 0 and kinds 1 to 3 fill slot 1, resetting the
            // slot's timer and starting its offset at minus slotWidth before the kind's effect is
            // applied.
            if (this.kind == 0) {
                this.scene.slotActive[0] = true;
                this.scene.slotOffset[0] = -this.scene.slotWidth;
                this.scene.slotTimer[0] = 0;
                this.scene.slotItem[0] = 134;
                BattleScreen.getActivePlayer().upgradeFireLevel(time);
            } else if (this.kind == 1) {
                this.scene.slotActive[1] = true;
                this.scene.slotOffset[1] = -this.scene.slotWidth;
                this.scene.slotTimer[1] = 0;
                this.scene.slotItem[1] = 135;
                BattleScreen.getActivePlayer().shield = 100;
            } else if (this.kind == 2) {
                this.scene.slotActive[1] = true;
                this.scene.slotOffset[1] = -this.scene.slotWidth;
                this.scene.slotTimer[1] = 0;
                this.scene.slotItem[1] = 136;
                // The random weapon's id range depends on the current level; a levelIndex with no
                // case still shows the slot but adds no weapon.
                switch (GameConfig.levelIndex) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        BattleScreen.getActivePlayer().weaponList.addWeapon(new Weapon(RandomUtil.range(0, 5)));
                        break;
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        BattleScreen.getActivePlayer().weaponList.addWeapon(new Weapon(RandomUtil.range(11, 14)));
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        BattleScreen.getActivePlayer().weaponList.addWeapon(new Weapon(RandomUtil.range(6, 10)));
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        BattleScreen.getActivePlayer().weaponList.addWeapon(new Weapon(RandomUtil.range(15, 16)));
                        break;
                    case 19:
                        BattleScreen.getActivePlayer().weaponList.addWeapon(new Weapon(17));
                        break;
                }
            } else if (this.kind == 3) {
                this.scene.slotActive[1] = true;
                this.scene.slotOffset[1] = -this.scene.slotWidth;
                this.scene.slotTimer[1] = 0;
                this.scene.slotItem[1] = 137;
            }
            // Any touch removes the pickup, including kinds with no branch above.
            this.alive = false;
        }
    }

    public final void start(long time, int bonusKind) {
        this.alive = true;
        // Full lifetime; update recomputes hp each frame from stateTime.
        this.hp = 20000;
        this.renderer = Assets.bonusAnim;
        this.kind = bonusKind;
        // Kinds 0 to 3 play the matching animation; any other kind calls no begin.
        switch (this.kind) {
            case 0:
                begin(0, true, time);
                break;
            case 1:
                begin(1, true, time);
                break;
            case 2:
                begin(2, true, time);
                break;
            case 3:
                begin(3, true, time);
                break;
        }
        // Each velocity is pushed one step away from zero so it is never 0: 0 becomes -1, 2
        // becomes 3, -3 becomes -4.
        int vX = RandomUtil.range(-3, 3);
        setVelX(vX > 0 ? vX + 1 : vX - 1);
        int vY = RandomUtil.range(-3, 3);
        setVelY(vY > 0 ? vY + 1 : vY - 1);
    }

    public final void pause(long time, int cause) {
        this.paused = true;
    }

    public final void release() {
    }

    public final void onHit(int damage, int hitType, HitBox box, long time) {
    }

    public final void resume(long time) {
        this.paused = false;
        // Moving stateTime to the present makes the next update compute hp from this moment, so a
        // resumed pickup starts a fresh lifetime near 20000.
        this.stateTime = this.world.scene.battleScene.frameDelta;
    }
}
