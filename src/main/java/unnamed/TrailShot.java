/*
 * A collectible that flies toward the active player and on arrival pays its hp into the player's
 * health, magic or score, depending on kind. start resets the trail and the shared chase speed and
 * enters state 0. In state 0, update applies a decaying initial drift, then homes in with rising
 * speed while keeping the last three positions, and on arrival setState(1) plays a one-shot
 * action. When that action is done update grants the reward and clears alive, and draw paints the
 * remembered positions behind the shot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrailShot extends Actor {

    /**
     * Homing speed in the fixed-point form read by RandomUtil.fromFixed; it is static, so all
     * TrailShot instances share one value and every start resets it to 0.
     */
    public static int chaseSpeed = 0;

    // last positions, drawn behind the shot as its trail
    private int[][] trail = {new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1, -1}};

    public TrailShot(GameCanvas canvas) {
        super(canvas);
    }

    public final void start(long time, int shotKind) {
        this.alive = true;
        this.kind = shotKind;
        this.renderer = Assets.soulAnim;
        chaseSpeed = 0;
        // Clears trail points left from a previous use; -1 marks an empty entry that draw skips.
        for (int i = 0; i < this.trail.length; i++) {
            this.trail[i][0] = -1;
            this.trail[i][1] = -1;
        }
        setState((byte) 0, time);
    }

    /**
     * Each kind uses its own pair of actions: a looping one while flying (state 0) and a one-shot
     * one on arrival (state 1). Only kind 0 also empties its trail on arrival, so its afterimages
     * stop being drawn.
     */
    public final void setState(byte state, long time) {
        super.setState(state, time);
        if (this.kind == 0) {
            if (this.stateId == 0) {
                begin(4, true, time);
                return;
            } else if (this.stateId == 1) {
                int i = 0;
                while (true) {
                    int[][] positions = this.trail;
                    if (i >= positions.length) {
                        break;
                    }
                    positions[i][0] = -1;
                    positions[i][1] = -1;
                    i++;
                }
                begin(1, false, time);
                return;
            }
        } else if (this.kind == 1) {
            if (this.stateId == 0) {
                begin(8, true, time);
                return;
            } else if (this.stateId == 1) {
                begin(3, false, time);
                return;
            }
        } else if (this.stateId == 0) {
            begin(14, true, time);
            return;
        } else if (this.stateId == 1) {
            begin(13, false, time);
        }
    }

    public final void update(long time, Actor[] actors) {
        if (this.stateId == 0) {
            int x = getX();
            int y = getY();
            // Initial drift: position moves by velX while accelX pulls velX toward zero, and once
            // velX reaches or crosses zero accelX is cleared and the drift stops. With velX 6 and
            // accelX -2 the shot moves 6, 4 and 2, 12 px in all.
            if (this.accelX != 0) {
                this.posX += this.velX;
                int signX = 1;
                if (this.velX <= 0) {
                    signX = -1;
                }
                this.velX += this.accelX;
                if ((this.velX * signX) <= 0) {
                    this.accelX = 0;
                }
            }
            if (this.accelY != 0) {
                this.posY += this.velY;
                int signY = 1;
                if (this.velY <= 0) {
                    signY = -1;
                }
                this.velY += this.accelY;
                if ((this.velY * signY) <= 0) {
                    this.accelY = 0;
                }
            }
            Hero player = BattleScreen.getActivePlayer();
            HitBox box = player.getBox(time, 0);
            // Heads for the middle of the player's box, passing half its size as the arrival
            // window; a true result from moveTo means arrival and switches to state 1. A null box
            // skips moveTo and keeps chasing.
            if (box == null || !moveTo(player.getX(), player.getY() - (box.height >> 1), RandomUtil.fromFixed(chaseSpeed), box.width >> 1, box.height >> 1, true, time, false)) {
                // Each frame without arrival raises the speed by 8192, capped at toFixed(10).
                chaseSpeed += 8192;
                if (chaseSpeed > RandomUtil.toFixed(10)) {
                    chaseSpeed = RandomUtil.toFixed(10);
                }
                // x and y were read before this frame's movement; a new point is pushed only when
                // it differs from the newest entry, shifting older points back and dropping the
                // oldest.
                if (!(this.trail[0][0] == x && this.trail[0][1] == y)) {
                    int i = this.trail.length - 1;
                    while (i > 0) {
                        this.trail[i][0] = this.trail[i - 1][0];
                        this.trail[i][1] = this.trail[i - 1][1];
                        i--;
                    }
                    this.trail[0][0] = x;
                    this.trail[0][1] = y;
                    return;
                }
                return;
            }
            setState((byte) 1, time);
        } else if (this.stateId == 1) {
            Hero player = BattleScreen.getActivePlayer();
            // The reward is paid when the arrival action finishes and the player is not in game
            // over. hp holds the amount: health for kind 0 capped at maxHp, magic for kind 1
            // capped at getMaxMagic, and score for kind 2 with no cap.
            if (isActionDone(time) && !player.isGameOver()) {
                this.alive = false;
                if (this.kind == 0) {
                    player.hp += this.hp;
                    if (player.hp > player.maxHp) {
                        player.hp = player.maxHp;
                    }
                } else if (this.kind == 1) {
                    Hero.setMagic(Hero.getMagic() + this.hp);
                    if (Hero.getMagic() > Hero.getMaxMagic()) {
                        Hero.setMagic(Hero.getMaxMagic());
                    }
                } else if (this.kind == 2) {
                    Hero.setScore(Hero.getScore() + this.hp);
                }
            }
        }
    }

    public final void draw(Graphics graphics, long time) {
        // Oldest point first so newer ones overlap it; point i uses action + i + 1 and is shifted
        // up by GameConfig.scrollY, and the shot itself is drawn last, on top.
        for (int i = this.trail.length - 1; i > -1; i--) {
            if (this.trail[i][0] != -1) {
                this.renderer.drawAtTime(graphics, this.action + i + 1, time - this.stateTime, this.trail[i][0], this.trail[i][1] - GameConfig.scrollY, this.loop);
            }
        }
        super.draw(graphics, time);
    }

    public final void release() {
        this.trail = null;
    }

    public final void onHit(int damage, int hitType, HitBox box, long time) {
    }

    public final void pause(long time, int cause) {
    }

    public final void resume(long time) {
    }
}
