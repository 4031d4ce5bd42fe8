package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * Base of every battle object (Hero, BattleSprite, BouncingBullet, TrailShot, Hero2).
 * Positions, velocities and accelerations are 16.16 fixed point; getX/getY give pixels.
 */
public abstract class Actor {

	public GameCanvas world;
	public BattleScreen scene;
	public boolean alive = false;
	// 0 = player side, 1 = enemy side
	public int mode = 0;
	public int kind = 0;
	public short spriteId = 0;
	public byte stateId = 0;
	public FrameAnimation renderer = null;
	public int action = 0;
	public boolean loop = false;
	public long stateTime = 0L;
	public int hp = 0;
	// maximum hp
	public int maxHp = 0;
	public int shield = 0;
	public int posX = 0;
	public int posY = 0;
	public int prevPosX = 0;
	public int prevPosY = 0;
	public int velX = 0;
	public int velY = 0;
	public int accelX = 0;
	public int accelY = 0;
	public HitBox boxA;
	public HitBox boxB;
	public Actor target = null;
	public int power = 0;
	public boolean busy = false;
	public long lastHitTime = 0L;
	public static int lastHitStep = 0;
	public boolean disabled = false;
	public boolean visible = true;
	public boolean hurtFlag = false;
	public int stepCount = 0;
	public int facing = 0;
	private int targetX = 0;

	public Actor(GameCanvas c) {
		world = c;
		boxA = new HitBox();
		boxB = new HitBox();
		if (c.scene != null) {
			scene = c.scene.battleScene;
		}
	}

	public int getX() {
		return posX >> 16;
	}

	public int getY() {
		return posY >> 16;
	}

	public void setX(int x) {
		prevPosX = posX;
		posX = x << 16;
	}

	public void setY(int y) {
		prevPosY = posY;
		posY = y << 16;
	}

	public int getVelX() {
		return velX >> 16;
	}

	public int getVelY() {
		return velY >> 16;
	}

	public void setVelX(int v) {
		velX = v << 16;
	}

	public void setVelY(int v) {
		velY = v << 16;
	}

	// Starts action actionId of renderer at time t; renderer may still be unset.
	public void begin(int actionId, boolean loop, long t) {
		action = actionId;
		this.loop = loop;
		stateTime = t;
	}

	// true once the current one-shot action has played through
	public boolean isActionDone(long t) {
		return renderer.isFinished(action, (int) (t - stateTime));
	}

	// box id of the current frame, relative to the actor's position, or null
	public HitBox getBox(long t, int id) {
		return renderer.findEntry(action, t - stateTime, loop, id);
	}

	public void setState(byte s, long t) {
		stateId = s;
		stateTime = t;
	}

	public void start(long t, int side) {
		alive = true;
		mode = side;
	}

	public void update(long t, Actor[] all) {
	}

	public void draw(Graphics g, long t) {
		if (visible && renderer != null) {
			renderer.drawAtTime(g, action, t - stateTime, getX(), getY() - GameConfig.scrollY, loop);
		}
	}

	public void pause(long t, int cause) {
	}

	public void resume(long t) {
	}

	public void onHit(int dmg, int hitType, HitBox box, long t) {
	}

	public void release() {
		renderer = null;
	}

	public void setBusy(boolean b, long t) {
		busy = b;
		if (b) {
			lastHitTime = t;
		}
	}

	public boolean collides(long t, Actor o, int mine, int theirs) {
		boxA.setOffsetFrom(getX(), getY(), getBox(t, mine));
		boxB.setOffsetFrom(o.getX(), o.getY(), o.getBox(t, theirs));
		return HitBox.overlaps(boxA, boxB);
	}

	// my box `mine` in world coordinates, handed to the other actor's onHit
	public HitBox collisionBox(long t, Actor o, int mine, int theirs) {
		collides(t, o, mine, theirs);
		return boxA;
	}

	// Steps toward (x, y) by at most speed px per axis, even inside the tolerance; true once within (tolX, tolY).
	public boolean moveTo(int x, int y, int speed, int tolX, int tolY, boolean a, long t, boolean b) {
		targetX = x;
		int dx = x - getX();
		int dy = y - getY();
		if (dx != 0) {
			posX += (dx > 0 ? Math.min(speed, dx) : -Math.min(speed, -dx)) << 16;
		}
		if (dy != 0) {
			posY += (dy > 0 ? Math.min(speed, dy) : -Math.min(speed, -dy)) << 16;
		}
		return Math.abs(x - getX()) <= tolX && Math.abs(y - getY()) <= tolY;
	}

	public int getTargetX() {
		return targetX;
	}

	public void setSpriteId(short id) {
		spriteId = id;
	}

	public void setFacing(int f) {
		facing = f;
	}

	public void setPower(int p) {
		power = p;
	}
}
