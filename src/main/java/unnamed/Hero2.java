package unnamed;

/*
 * The projectile that the hero (mode 0) and the enemies (mode 1) fire, pooled in
 * BattleScreen.frontSprites. It moves by its velocity, hits one actor of the other side with
 * its box 0, and goes once it has hit, left the field, or played its one-shot action through.
 */
public final class Hero2 extends Actor {

	// damage dealt on a hit
	public int damage = 0;

	public Hero2(GameCanvas canvas) {
		super(canvas);
	}

	// Hero shots: the shot kind picks the action of bullet.trans.
	public final void setState(byte s, long t) {
		super.setState(s, t);
		begin(kind, true, t);
	}

	public final void update(long t, Actor[] all) {
		posX += velX;
		posY += velY;
		if (mode == 0) {
			Actor[] actors = BattleScreen.actors;
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null && actors[i].alive && actors[i].mode == 1 && collides(t, actors[i], 0, 0)) {
					actors[i].onHit(damage, 1, collisionBox(t, actors[i], 0, 0), t);
					alive = false;
					return;
				}
			}
		} else if (!Hero.invincible && collides(t, BattleScreen.getActivePlayer(), 0, 0)) {
			BattleScreen.getActivePlayer().onHit(damage, 1, collisionBox(t, BattleScreen.getActivePlayer(), 0, 0), t);
			alive = false;
			return;
		}
		if (!loop && isActionDone(t) || getX() < -40 || getX() > 216 || getY() < 15 || getY() > 335) {
			alive = false;
		}
	}
}
