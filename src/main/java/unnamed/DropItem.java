/*
 * Moves a pickup dropped in battle until the current player touches it, then applies the item's
 * effect. On each move it checks for overlap with a reduced copy of the player's box. A hit fills
 * one of the scene's item slots and restores health, sets powerUpTime or adds a Core, depending on
 * type, and then marks the item dead. Otherwise, while timer is positive the item bounces inside x
 * 0–240 and y 55–295. Once timer is zero or less, leaving that area removes it. pause() and
 * resume() freeze the item and restart its start time.
 */
package unnamed;

public final class DropItem extends Actor {

    /**
     * While set, moveAndCollide does nothing: no pickup, movement or removal.
     */
    private boolean suspended = false;

    public DropItem(GameCanvas gc) {
        super(gc);
        // Kept so the pickup code can write the slot arrays of the battle scene.
        scene = canvas.game.gameScene;
    }

    @Override
    public void moveAndCollide(long currTime, Actor[] actors) {
        if (disabled) {
            return;
        }
        if (!suspended) {


            // Recomputed on every move from elapsed scene time: the 20000 set in spawn, less the
            // time since startTime.
            timer = 20000 - (int) (canvas.game.gameScene.elapsedTime - startTime);
            CollisionBox box = getBox(currTime, 0);

            hitBox.set(getX(), getY(), getBox(currTime, 0));
            heroBox.set(BattleScreen.currentPlayer().getX(), BattleScreen.currentPlayer().getY(), BattleScreen.currentPlayer().getBox(currTime, 0));
            // use a smaller box for the hero
            heroBox.width >>= 1;
            heroBox.height >>= 1;
            // Halves the player box and moves its origin by the new size. Example: 40×60 at
            // (100,200) becomes 20×30 at (120,230).
            heroBox.x += heroBox.width;
            heroBox.y += heroBox.height;
            if (CollisionBox.intersects(hitBox, heroBox) && !BattleScreen.currentPlayer().isDead()) {
                // picked up by the hero
                if (type == 0) {
                    // Type 0 uses slot 0. Types 1 to 3 all share slot 1, so a later pickup
                    // replaces the earlier slot-1 item. Each pickup restarts its slot at
                    // -slotWidth with timer 0.
                    scene.slotActive[0] = true;
                    scene.slotOffset[0] = -scene.slotWidth;
                    scene.slotTimer[0] = 0;
                    scene.slotItem[0] = 134;
                    BattleScreen.currentPlayer().restoreHealth(currTime);
                } else if (type == 1) {
                    scene.slotActive[1] = true;
                    scene.slotOffset[1] = -scene.slotWidth;
                    scene.slotTimer[1] = 0;
                    scene.slotItem[1] = 135;
                    ((Actor)BattleScreen.currentPlayer()).powerUpTime = 100;
                } else if (type == 2) {
                    scene.slotActive[1] = true;
                    scene.slotOffset[1] = -scene.slotWidth;
                    scene.slotTimer[1] = 0;
                    scene.slotItem[1] = 136;

                    // Chooses the Core id range from GameState.currentArea. Example: area 7 falls
                    // in the 5–9 group, giving RandomUtil.range(6, 10). Area 19 always gives Core
                    // 17.
                    Core core = null;
                    switch (GameState.currentArea) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            core = new Core(RandomUtil.range(0, 5));
                            BattleScreen.currentPlayer().cores.add(core);
                            break;
                        case 2:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            core = new Core(RandomUtil.range(11, 14));
                            BattleScreen.currentPlayer().cores.add(core);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            core = new Core(RandomUtil.range(6, 10));
                            BattleScreen.currentPlayer().cores.add(core);
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            core = new Core(RandomUtil.range(15, 16));
                            BattleScreen.currentPlayer().cores.add(core);
                            break;
                        case 19:
                            core = new Core(17);
                            BattleScreen.currentPlayer().cores.add(core);
                            break;
                        // Any area not listed adds no Core, though the slot is still filled.
                        default:
                    }
                } else if(type == 3) {
                    scene.slotActive[1] = true;
                    scene.slotOffset[1] = -scene.slotWidth;
                    scene.slotTimer[1] = 0;
                    scene.slotItem[1] = 137;
                }
                // The return skips movement, so a collected item never moves again.
                this.alive = false;

                return;
            }
            // Flips the matching speed and pulls the item back in, using its own box half-sizes.
            // The speed change is applied from the next move.
            if (timer > 0) {
                if(getX() - (box.width >>1) < 0) {
                    setX(0 + (box.width >> 1));
                    setSpeedX(-getSpeedX());
                } else if(getX() + (box.width >> 1) > 240) {
                    setX(240 - (box.width >> 1));
                    setSpeedX(-getSpeedX());
                }
                if(getY() - (box.height >> 1) < 55) {
                    setY(55 + (box.height >> 1));
                    setSpeedY(-getSpeedY());
                } else if(getY() + (box.height >> 1) > 295) {
                    setY(295 - (box.height >> 1));
                    setSpeedY(-getSpeedY());
                }
            }

            // Acceleration builds up in the speed here. The position itself is not changed in this
            // method.
            speedX += accelX;
            speedY += accelY;
            if (timer <= 0) {   // once the timer has run out, leaving the screen removes the item
                if (getX() + (box.width >> 1) < 0 || getX() - (box.width >> 1) > 240) {
                    alive = false;
                }
                if (getY() + (box.height >> 1) < 55 || getY() - (box.height >> 1) > 295) {
                    alive = false;
                }
            }
        }
    }

    /**
     * Only types 0 to 3 set an animation. Another type is stored, but no animation is chosen for
     * it.
     */
    public void spawn(long currTime, int type) {
        alive = true;
        timer = 20000;
        state = ActorState.MOVING;

        this.type = type;
        switch (this.type) {
            case 0:
                this.setAnimation(0, true, currTime);
                break;
            case 1:
                this.setAnimation(1, true, currTime);
                break;
            case 2:
                this.setAnimation(2, true, currTime);
                break;
            case 3:
                this.setAnimation(3, true, currTime);
                break;
            default:
                break;
        }

        int vX = RandomUtil.range(-3, 3);
        // Pushes the random value away from zero, so the speed is never 0: 2 becomes 3, 0 becomes
        // -1 and -3 becomes -4. Zero always goes negative.
        if (vX > 0) {
            vX += 1;
        } else {
            vX -= 1;
        }
        setSpeedX(vX);
        int vY = RandomUtil.range(-3, 3);
        if (vY > 0) {
            vY += 1;
        } else {
            vY -= 1;
        }
        setSpeedY(vY);
    }

    @Override
    public void pause(long stopTime, int cause) {
        suspended = true;
    }

    @Override
    public void resume(long stopTime) {
        suspended = false;
        // Restarting from the current elapsed time makes the next move count timer down from
        // 20000 again.
        startTime = canvas.game.gameScene.elapsedTime;
    }

    @Override
    public void onEvent(int eventID, int offset, CollisionBox box, long currTime) {
    }

    @Override
    public void onStop() {
    }
}
