package unnamed;

public final class BouncingBullet extends Actor {

    private boolean paused = false;

    public BouncingBullet(GameCanvas canvas) {
        super(canvas);
        this.hostScene = this.gameRef.scene.loadScene;
    }

    public final void onTick(long time, Actor[] actors) {
        if (this.disabled) {
            return;
        }
        if (!this.paused) {
            this.hp = (int) (this.gameRef.scene.loadScene.frameDelta - this.stateTime);
            HitBox box = getHitBox(time, 0);
            this.bodyBox.setFrom(getX(), getY(), getHitBox(time, 0));
            this.targetBox.setFrom(BattleScreen.getActivePlayer().getX(), BattleScreen.getActivePlayer().getY(), BattleScreen.getActivePlayer().getHitBox(time, 0));
            this.targetBox.width >>= 1;
            this.targetBox.height >>= 1;
            this.targetBox.x += this.targetBox.width;
            this.targetBox.y += this.targetBox.height;
            if (!HitBox.intersects(this.bodyBox, this.targetBox) || BattleScreen.getActivePlayer().isGameOver()) {
                if (this.hp > 0) {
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
                if (this.hp <= 0) {
                    if (getX() + (box.width >> 1) < 0) {
                        this.active = false;
                    } else if (getX() - (box.width >> 1) > 176) {
                        this.active = false;
                    }
                    if (getY() + (box.height >> 1) < 55) {
                        this.active = false;
                    } else if (getY() - (box.height >> 1) > 295) {
                        this.active = false;
                    }
                }
                return;
            }
            if (this.type == 0) {
                this.hostScene.slotActive[0] = true;
                this.hostScene.slotOffset[0] = -this.hostScene.screenWidth;
                this.hostScene.slotTimer[0] = 0;
                this.hostScene.slotIcon[0] = 134;
                BattleScreen.getActivePlayer().upgradeSkill(time);
            } else if (this.type == 1) {
                this.hostScene.slotActive[1] = true;
                this.hostScene.slotOffset[1] = -this.hostScene.screenWidth;
                this.hostScene.slotTimer[1] = 0;
                this.hostScene.slotIcon[1] = 135;
                ((Actor) BattleScreen.getActivePlayer()).hits = 100;
            } else if (this.type == 2) {
                this.hostScene.slotActive[1] = true;
                this.hostScene.slotOffset[1] = -this.hostScene.screenWidth;
                this.hostScene.slotTimer[1] = 0;
                this.hostScene.slotIcon[1] = 136;
                switch (GameConfig.selectedLevel) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        Weapon weapon = new Weapon(RandomUtil.randomBetween(0, 5));
                        BattleScreen.getActivePlayer().bulletPool.add(weapon);
                        break;
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        Weapon weapon2 = new Weapon(RandomUtil.randomBetween(11, 14));
                        BattleScreen.getActivePlayer().bulletPool.add(weapon2);
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        Weapon weapon3 = new Weapon(RandomUtil.randomBetween(6, 10));
                        BattleScreen.getActivePlayer().bulletPool.add(weapon3);
                        break;
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        Weapon weapon4 = new Weapon(RandomUtil.randomBetween(15, 16));
                        BattleScreen.getActivePlayer().bulletPool.add(weapon4);
                        break;
                    case 19:
                        Weapon weapon5 = new Weapon(17);
                        BattleScreen.getActivePlayer().bulletPool.add(weapon5);
                        break;
                }
            } else if (this.type == 3) {
                this.hostScene.slotActive[1] = true;
                this.hostScene.slotOffset[1] = -this.hostScene.screenWidth;
                this.hostScene.slotTimer[1] = 0;
                this.hostScene.slotIcon[1] = 137;
            }
            this.active = false;
        }
    }

    public final void init(long time, int i) {
        this.active = true;
        this.hp = 20000;
        this.renderer = Assets.bouncingRenderer;
        this.type = i;
        switch (this.type) {
            case 0:
                setAction(0, true, time);
                break;
            case 1:
                setAction(1, true, time);
                break;
            case 2:
                setAction(2, true, time);
                break;
            case 3:
                setAction(3, true, time);
                break;
        }
        int randomBetween = RandomUtil.randomBetween(-3, 3);
        setVelX(randomBetween > 0 ? randomBetween + 1 : randomBetween - 1);
        int randomBetween2 = RandomUtil.randomBetween(-3, 3);
        setVelY(randomBetween2 > 0 ? randomBetween2 + 1 : randomBetween2 - 1);
    }

    public final void pause(long time, int i) {
        this.paused = true;
    }

    public final void release() {
    }

    public final void onCollision(int i, int i2, HitBox box, long time) {
    }

    public final void resume(long time) {
        this.paused = false;
        this.stateTime = this.gameRef.scene.loadScene.frameDelta;
    }
}
