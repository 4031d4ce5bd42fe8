package unnamed;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnemyTest extends GameTestBase {
	static final int KEY1 = 49;

	/** From the start to battle 0: New Game, its story (Up speeds it), then the battle with its loading screen closed. */
	static BattleScreen battle() {
		if (!(scene() instanceof BattleScreen)) {
			toTitle();
			long end = System.currentTimeMillis() + 60000;
			while (!(scene() instanceof BattleScreen) || !loaded() || overlay()) {
				assertTrue("the battle never started", System.currentTimeMillis() < end);
				if (scene() instanceof VillageScene && loaded() && !overlay()) {
					hold(UP, 5);
				} else {
					press(SELECT);
				}
			}
		}
		return (BattleScreen) scene();
	}

	/** The battle with its game loop frozen, so that a test drives the actors itself. */
	static BattleScreen frozenBattle() {
		BattleScreen b = battle();
		GameView.paused = true;
		ticks(2);
		return b;
	}

	/** An enemy built as EventTrack's spawn path builds it, with the loaded enemy art, not in any pool. */
	static BattleSprite spawn(int kind, int x, int y, long t) {
		BattleSprite s = new BattleSprite(canvas);
		s.kind = kind;
		s.start(t, 1);
		s.setSpriteId((short) 7);
		s.setStats(80, 50, 30, 50, 3);
		s.setVariant((short) kind, (short) 0);
		s.dropFlags = 1;
		s.renderer = BattleSprite.animFrames[0];
		s.begin(0, true, t);
		s.setX(x);
		s.setY(y);
		return s;
	}

	static void clearShots() {
		for (Actor a : BattleScreen.frontSprites) {
			if (a != null) {
				a.alive = false;
			}
		}
	}

	/** Ends the hero's 1 s grace after a hit, which runs only while the battle runs. */
	static void noGrace() {
		try {
			java.lang.reflect.Method m = Hero.class.getDeclaredMethod("setBuffTime", long.class);
			m.setAccessible(true);
			m.invoke(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Tests that drive actors directly freeze the game loop first; this lets it run again. */
	@After
	public void resume() {
		GameView.paused = false;
	}

	@Test
	public void t0_playTimeGrowsByTheTimePlayed() {
		BattleScreen b = battle();
		ticks(3);
		long played = GameConfig.playTime, wall = System.currentTimeMillis();
		ticks(20);
		played = GameConfig.playTime - played;
		wall = System.currentTimeMillis() - wall;
		assertFalse(b.inResultScreen);
		assertTrue("play time " + played + " ms in " + wall + " ms", played > 0 && played <= wall + 300);
	}

	@Test
	public void t1_enemiesSpawnMoveAttackTakeHitsAndDie() {
		BattleScreen b = battle();
		Hero h = BattleScreen.getActivePlayer();
		int hp0 = h.hp;
		Set<Integer> kinds = new HashSet<>();
		Map<Actor, int[]> life = new IdentityHashMap<>();
		int moved = 0, attacked = 0, hurt = 0, dead = 0;
		boolean enemyShot = false, souls = false;
		int held = 0;
		// key 1: the hero's stance without auto-fire, so the enemies get to attack first
		press(KEY1);
		boolean firing = false;
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !(dead >= 2 && h.hp < hp0 && moved > 0 && attacked > 0 && kinds.size() >= 2)) {
			Actor near = null;
			for (int i = 1; i < BattleScreen.actors.length; i++) {
				Actor a = BattleScreen.actors[i];
				if (a == null) {
					continue;
				}
				if (a.alive) {
					kinds.add(a.kind);
				}
				// per life: {start x, start y, moved, attacked, hurt}
				int[] l = life.get(a);
				if (l == null && a.alive && a.stateId != 5 && a.stateId != 7) {
					life.put(a, l = new int[]{a.getX(), a.getY(), 0, 0, 0});
				}
				if (l == null) {
					continue;
				}
				if (l[2] == 0 && Math.abs(a.getX() - l[0]) + Math.abs(a.getY() - l[1]) > 10) {
					l[2] = 1;
					moved++;
				}
				if (l[3] == 0 && (a.stateId == 2 || a.stateId == 3)) {
					l[3] = 1;
					attacked++;
				}
				if (l[4] == 0 && a.hp < a.maxHp) {
					l[4] = 1;
					hurt++;
				}
				if (!a.alive) {
					assertEquals("removed with hp left", 0, a.hp);
					dead++;
					life.remove(a);
				} else if (a.stateId != 5 && a.stateId != 7) {
					near = a;
				}
			}
			Actor shot = null;
			for (Actor s : BattleScreen.frontSprites) {
				if (s instanceof Hero2 && s.alive && s.mode == 1) {
					enemyShot = true;
					shot = s;
				}
			}
			souls |= count(BattleScreen.backSprites, TrailShot.class) > 0;
			if (!firing && h.hp < hp0 && h.stateId == 0) {
				press(KEY1);
				firing = true;
			}
			// the player waits for the enemies to attack, steps into a shot, then to an enemy's height to shoot it
			int goal = h.hp == hp0 ? (shot == null ? -1 : shot.getY() + 20) : (near == null ? -1 : near.getY());
			int key = goal < 0 || Math.abs(goal - h.getY()) < 6 ? 0 : goal > h.getY() ? DOWN : UP;
			if (key != held) {
				if (held != 0) {
					canvas.keyReleased(held);
				}
				if (key != 0) {
					canvas.keyPressed(key);
				}
				held = key;
			}
			ticks(1);
		}
		if (held != 0) {
			canvas.keyReleased(held);
		}
		assertTrue("spawned kinds " + kinds, kinds.contains(1) && kinds.contains(2));
		assertTrue("no enemy moved", moved > 0);
		assertTrue("attacked " + attacked + ", shot " + enemyShot, attacked > 0);
		assertTrue("the hero was never hit: hp " + h.hp, h.hp < hp0);
		assertTrue("killed " + dead + ", hurt " + hurt, dead >= 2 && hurt >= dead);
		assertTrue("no souls released", souls);
		assertTrue(scene() == b);
	}

	@Test
	public void t2_eachFamilyRunsItsOwnHandlers() {
		frozenBattle();
		Hero h = BattleScreen.getActivePlayer();
		int hx = h.getX(), hy = h.getY();
		// kind -> the projectile kind its own state-3 handler fires
		int[][] cases = {{1, 1}, {10, 10}, {16, 16}, {30, 30}, {36, 34}, {38, 38}, {42, 42}, {44, 44}};
		for (int[] c : cases) {
			h.setX(hx);
			h.setY(hy);
			clearShots();
			long t = 200000;
			BattleSprite s = spawn(c[0], 130, hy, t);
			assertEquals(4, s.stateId);
			s.setState((byte) 3, t);
			assertEquals(3, s.stateId);
			if (c[0] == 1 || c[0] == 16) {
				// the event may pick an attack action at random; from action 0 the hold handler picks its own
				s.begin(0, true, t);
			}
			int shot = -1;
			for (int i = 0; i < 20 && shot < 0; i++) {
				t += 100;
				s.update(t, BattleScreen.actors);
				for (Actor a : BattleScreen.frontSprites) {
					if (a != null && a.alive && a.mode == 1) {
						shot = a.kind;
						assertEquals("kind " + c[0] + " fired outside state 3", 3, s.stateId);
					}
				}
				if (i == 0 && c[0] == 1) {
					assertEquals("kinds 1-4 align, then begin action 3", 3, s.action);
				}
				if (i == 0 && c[0] == 16) {
					assertEquals("kinds 16-19 align, then begin action 1", 1, s.action);
				}
			}
			assertEquals("shot of kind " + c[0], c[1], shot);
		}
		// the bosses' move and attack states
		int[][] boss = {{43, 1, 43}, {45, 2, 45}, {42, 1, 42}};
		for (int[] c : boss) {
			h.setX(hx);
			h.setY(hy);
			clearShots();
			long t = 300000;
			BattleSprite s = spawn(c[0], 130, hy, t);
			s.setState((byte) c[1], t);
			Set<Integer> shots = new HashSet<>();
			for (int i = 0; i < 40; i++) {
				t += 100;
				s.update(t, BattleScreen.actors);
			}
			for (Actor a : BattleScreen.frontSprites) {
				if (a != null && a.alive && a.mode == 1) {
					shots.add(a.kind);
				}
			}
			assertEquals("boss " + c[0] + " from state " + c[1], Set.of(c[2]), shots);
		}
		clearShots();
		h.setX(hx);
		h.setY(hy);
	}

	@Test
	public void t3_deathAtZeroHpReleasesSoulsAndPickupThenRemoves() {
		frozenBattle();
		long t = 400000;
		BattleSprite s = spawn(1, 150, 200, t);
		s.setState((byte) 1, t);
		assertEquals(20, s.hp);
		s.onHit(5, 1, null, t);
		assertEquals(15, s.hp);
		assertTrue(s.alive);
		assertTrue("a hit below zero hp is not death", s.stateId != 5 && s.stateId != 7);
		int souls = count(BattleScreen.backSprites, TrailShot.class), pickups = count(BattleScreen.topSprites, BouncingBullet.class);
		s.onHit(15, 1, null, t + 10);
		assertEquals(0, s.hp);
		assertEquals(5, s.stateId);
		s.onHit(5, 1, null, t + 20);
		assertEquals("no hits while dying", 0, s.hp);
		int i = 0;
		while (s.stateId == 5 && i++ < 30) {
			t += 100;
			s.update(t, BattleScreen.actors);
		}
		assertEquals(7, s.stateId);
		assertEquals("four souls", souls + 4, count(BattleScreen.backSprites, TrailShot.class));
		assertEquals("dropFlags 1: one pickup", pickups + 1, count(BattleScreen.topSprites, BouncingBullet.class));
		assertTrue(s.alive);
		while (s.alive && i++ < 60) {
			t += 100;
			s.update(t, BattleScreen.actors);
		}
		assertFalse("removed after the death animation", s.alive);
		// a boss arriving (state 4) takes no hits
		BattleSprite boss = spawn(44, 150, 200, t);
		int bhp = boss.hp;
		boss.onHit(5, 1, null, t);
		assertEquals(bhp, boss.hp);
		// pause then resume (the freeze pair) brings it into the fight, where hits count
		boss.pause(t, 0);
		boss.resume(t + 1);
		assertEquals(0, boss.stateId);
		boss.onHit(5, 1, null, t + 2);
		assertEquals(bhp - 5, boss.hp);
		for (Actor a : BattleScreen.backSprites) {
			if (a != null) {
				a.alive = false;
			}
		}
		for (Actor a : BattleScreen.topSprites) {
			if (a != null) {
				a.alive = false;
			}
		}
	}

	@Test
	public void t4_fixedPointMovementBoxesAndShotsHitTheOtherSide() {
		frozenBattle();
		Hero h = BattleScreen.getActivePlayer();
		clearShots();
		// the hero idle and out of its grace after an earlier hit
		h.stateId = 0;
		noGrace();
		long t = 500000;
		BattleSprite e = spawn(1, 120, 150, t);
		e.setState((byte) 1, t);
		assertEquals(120 << 16, e.posX);
		// moveTo steps by at most the speed even inside the tolerance, and reports arrival within it
		assertTrue(e.moveTo(100, 150, 5, 30, 0, false, t, true));
		assertEquals(115, e.getX());
		assertFalse(e.moveTo(100, 160, 5, 30, 0, false, t, true));
		assertEquals(155, e.getY());
		e.setX(120);
		e.setY(150);
		// 16.16: a speed of 1.5 px per tick moves 3 px in two ticks
		Hero2 shot = new Hero2(canvas);
		shot.renderer = BattleSprite.animFrames[0];
		shot.begin(5, true, t);
		shot.start(t, 0);
		shot.damage = 7;
		shot.setX(20);
		shot.setY(300);
		shot.velX = 3 << 15;
		shot.update(t, BattleScreen.actors);
		shot.update(t, BattleScreen.actors);
		assertEquals(23, shot.getX());
		assertTrue(shot.alive);
		// hit boxes: box 0 of the shot overlaps the enemy's box 0 at the same spot, not 40 px left
		shot.setX(e.getX() - 40);
		shot.setY(e.getY());
		assertFalse(shot.collides(t, e, 0, 0));
		shot.setX(e.getX() + 4);
		assertTrue(shot.collides(t, e, 0, 0));
		// a hero shot hits an enemy in the battle's actors, and only that side
		int slot = 1;
		while (BattleScreen.actors[slot] != null && BattleScreen.actors[slot].alive) {
			slot++;
		}
		Actor old = BattleScreen.actors[slot];
		BattleScreen.actors[slot] = e;
		e.mode = 0;
		shot.update(t, BattleScreen.actors);
		assertTrue("no hit on its own side", shot.alive);
		assertEquals(20, e.hp);
		e.mode = 1;
		shot.setX(e.getX() + 4);
		shot.update(t, BattleScreen.actors);
		assertFalse(shot.alive);
		assertEquals(13, e.hp);
		e.alive = false;
		BattleScreen.actors[slot] = old;
		// an enemy shot hits the hero, unless the hero is invincible
		Hero2 es = new Hero2(canvas);
		es.renderer = BattleSprite.animFrames[0];
		es.begin(5, true, t);
		es.start(t, 1);
		es.damage = 9;
		es.setX(h.getX() + 4);
		es.setY(h.getY());
		Hero.invincible = true;
		es.update(t, BattleScreen.actors);
		Hero.invincible = false;
		assertTrue(es.alive);
		int hhp = h.hp;
		es.update(t, BattleScreen.actors);
		assertFalse(es.alive);
		assertTrue("hero hp " + hhp + " -> " + h.hp, h.hp < hhp);
		// a shot that leaves the field goes
		Hero2 out = new Hero2(canvas);
		out.renderer = BattleSprite.animFrames[0];
		out.begin(5, true, t);
		out.start(t, 0);
		out.setX(210);
		out.setY(20);
		out.setVelX(8);
		out.update(t, BattleScreen.actors);
		assertFalse(out.alive);
	}

	@Test
	public void t5_kind16TurnsToActionOneOnceWhileLeftOfItsTarget() {
		frozenBattle();
		long t = 600000;
		BattleSprite s = spawn(16, 10, 200, t);
		s.setState((byte) 1, t);
		// the first step heads for x 170, the target that the next steps steer by
		s.targetX = 170;
		s.update(t + 100, BattleScreen.actors);
		s.begin(0, true, t + 100);
		s.update(t + 200, BattleScreen.actors);
		assertEquals(1, s.action);
		assertEquals(t + 200, s.stateTime);
		s.update(t + 300, BattleScreen.actors);
		assertEquals("action 1 is not restarted", t + 200, s.stateTime);
	}

	@Test
	public void t6_pickupLeftAloneExpiresAfterTwentySeconds() {
		BattleScreen b = frozenBattle();
		BouncingBullet p = new BouncingBullet(canvas);
		p.start(b.frameDelta - 19000, 3);
		p.setX(-200);
		p.setY(200);
		p.update(b.frameDelta, BattleScreen.actors);
		assertTrue("still bouncing at 19 s", p.alive);
		p.start(b.frameDelta - 21000, 3);
		p.setX(-200);
		p.update(b.frameDelta, BattleScreen.actors);
		assertFalse("gone once its 20 s are up", p.alive);
	}

	@Test
	public void t91_boxesOfTheSecondListKeepTheirSize() {
		frozenBattle();
		long t = 600000;
		// a 2x2 .aej whose one group holds box 0 (16x16 at 0,0) in its second list
		FrameAnimation anim = new FrameAnimation(new byte[]{0, 0, 1, 2, 2, 1, 1, 0, -1, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 16, 0, 16, 0}, 0, true);
		BattleSprite a = spawn(1, 40, 150, t), b = spawn(1, 80, 150, t);
		a.renderer = anim;
		b.renderer = anim;
		assertFalse("boxes 40 px apart", a.collides(t, b, 0, 0));
		assertEquals(16, a.collisionBox(t, b, 0, 0).width);
		b.setX(50);
		assertTrue(a.collides(t, b, 0, 0));
	}
}
