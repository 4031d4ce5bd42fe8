/*
 * Plays a timed script of battle events. loadCommands reads rows of shorts, and each update
 * compares the whole seconds since the track was anchored with each pending row's time. Due rows
 * run by their type in column 1: spawning or triggering actors, setting scroll speeds or map
 * layers, opening a menu or the result screen. Column 16 holds a row's status, with 1 meaning
 * done, and a handler result of 3 halts the scan for that frame.
 */
package unnamed;

public final class EventTrack {

	public EventTrack(GameCanvas canvas) {
		parent = null;
		scene = null;
		commands = null;
		commandIndex = 0;
		elapsed = 0L;
		startTime = -1L;
		firstPass = true;
		parent = canvas;
		scene = parent.scene.battleScene;
	}

	public final void loadCommands(String file) {
		elapsed = 0L;
		commandIndex = 0;
		commands = GameCanvas.textLoader.readShortMatrix16(file);
	}

	public final void unloadCommands() {
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				commands[i] = null;
			}

			commands = null;
		}
	}

	/**
	 * Reuses the first slot that is null or dead, filling a null slot with a new BattleSprite;
	 * returns null when every slot is alive.
	 */
	private Actor findFreeActor(Actor actors[]) {
		for (int i = 0; i < actors.length;) {
			if (actors[i] == null || !actors[i].alive) {
				if (actors[i] == null) {
					actors[i] = new BattleSprite(parent);
				}
				return actors[i];
			}
			i++;
		}

		return null;
	}

	public final void update(long time, Actor actors[]) {
		// The first update after construction or reset anchors the clock.
		if (startTime == -1L) {
			startTime = time;
		}

		elapsed = time - startTime;
		if (commands == null) {
			return;
		}
		for (int i = commandIndex; i < commands.length; i++) {

			long elapsedSecs = elapsed / 1000L;

			// commandIndex advances only over finished rows at the front, so a pending earlier row
			// keeps later finished rows in the scan.
			if (commands[i][16] == 1) {
				if (commandIndex == i) {
					commandIndex++;
				}
				continue;
			}

			// In any of these player states the clock restarts every frame, so pending times count
			// again from when the state ends.
			if (BattleScreen.getActivePlayer().stateId == 9 || BattleScreen.getActivePlayer().stateId == 2
					|| BattleScreen.getActivePlayer().stateId == 4 || BattleScreen.getActivePlayer().stateId == 3
					|| BattleScreen.getActivePlayer().stateId == 5 || BattleScreen.getActivePlayer().stateId == 6) {
				reset();
				return;
			}

			// Type 1 rows run at any time, because checkDelay makes its own time test.
			if (commands[i][0] <= elapsedSecs || commands[i][1] == 1) {
				int result = 0;
				switch (commands[i][1]) {

				case 0:
					result = spawnActor(time, actors, i);
					break;

				case 1:
					result = checkDelay(actors, i);
					break;

				case 2:
					result = setScrollSpeeds(actors, i);
					break;

				case 3:
					result = triggerActors(time, actors, i);
					break;

				case 4:
					if (isBlocked(actors, i) == 2) {
						result = 2;
						break;
					}
					scene.loadMapLayers(commands[i][6], commands[i][7], commands[i][8]);
					commands[i][16] = 1;
					result = 1;
					break;

				case 5:
					if (isBlocked(actors, i) == 2) {
						result = 2;
						break;
					}
					scene.shakeScreen = false;
					scene.inResultScreen = true;
					scene.startResultScreen();
					commands[i][16] = 1;
					result = 1;
					break;

				case 6:
					// The menu opens only in player state 0; the row then returns 3 each frame,
					// halting the track, until scene.inMenu turns false.
					if (BattleScreen.getActivePlayer().stateId == 0) {
						result = 3;
						if (firstPass) {
							scene.openMenu(commands[i][2]);
							firstPass = false;
							break;
						}
						if (!scene.inMenu) {
							firstPass = true;
							commands[i][16] = 1;
							result = 1;
						}
						break;
					}
					result = 2;
					break;

				default:
					// The row stays pending, so it is reached again on every update.
					System.out.println("unknown command!!!!!!!!!!!!!!!!!!");
					break;
				}
				// Other results, including 2 for a blocked row, let later rows still fire in this
				// frame.
				if (result == 3) {
					return;
				}
			}
		}
	}

	/**
	 * Columns 2 to 9 and 15 fill the sprite; returning 2 when blocked or 0 with no free slot
	 * leaves the row to retry.
	 */
	private int spawnActor(long time, Actor actors[], int index) {
		if (isBlocked(actors, index) == 2)
			return 2;
		BattleSprite battleSprite;
		if ((battleSprite = (BattleSprite) findFreeActor(actors)) == null) {
			return 0;
		}
		battleSprite.kind = commands[index][3];
		battleSprite.start(time, 1);
		battleSprite.setSpriteId(commands[index][2]);
		battleSprite.setStats(commands[index][6], commands[index][7], commands[index][8], commands[index][9],
				commands[index][5]);
		battleSprite.setVariant(commands[index][3], commands[index][4]);
		battleSprite.dropFlags = commands[index][15];

		// Each group uses the animation of its lowest kind, e.g. kind 7 uses type 5. Kinds 25 and
		// 42 to 45 also switch on the power meter.
		switch (commands[index][3]) {
		case 1:
		case 2:
		case 3:
		case 4:
			battleSprite.renderer = BattleSprite.findAnimByType(1);
			battleSprite.begin(0, true, time);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			battleSprite.renderer = BattleSprite.findAnimByType(5);
			battleSprite.begin(0, true, time);
			break;
		case 10:
		case 11:
		case 12:
		case 13:
			battleSprite.renderer = BattleSprite.findAnimByType(10);
			battleSprite.begin(0, true, time);
			break;
		case 14:
		case 15:
		case 26:
			battleSprite.renderer = BattleSprite.findAnimByType(14);
			battleSprite.begin(0, true, time);
			break;
		case 16:
		case 17:
		case 18:
		case 19:
			battleSprite.renderer = BattleSprite.findAnimByType(16);
			battleSprite.begin(0, true, time);
			break;
		case 20:
			battleSprite.renderer = BattleSprite.findAnimByType(20);
			battleSprite.begin(0, true, time);
			break;
		case 21:
			battleSprite.renderer = BattleSprite.findAnimByType(21);
			battleSprite.begin(0, true, time);
			break;
		case 22:
			battleSprite.renderer = BattleSprite.findAnimByType(21);
			battleSprite.begin(1, true, time);
			break;
		case 23:
		case 27:
			battleSprite.renderer = BattleSprite.findAnimByType(23);
			battleSprite.begin(0, true, time);
			break;
		case 24:
		case 28:
			battleSprite.renderer = BattleSprite.findAnimByType(23);
			battleSprite.begin(1, true, time);
			break;
		case 25:
			BattleScreen.powerMeterActive = true;
			battleSprite.renderer = BattleSprite.findAnimByType(25);
			battleSprite.begin(1, true, time);
			break;
		case 29:
			battleSprite.renderer = BattleSprite.findAnimByType(29);
			battleSprite.begin(0, true, time);
			break;
		case 30:
		case 31:
		case 32:
		case 33:
			battleSprite.renderer = BattleSprite.findAnimByType(30);
			battleSprite.begin(2, true, time);
			break;
		case 34:
		case 35:
		case 36:
		case 37:
			battleSprite.renderer = BattleSprite.findAnimByType(34);
			battleSprite.begin(2, true, time);
			break;
		case 38:
		case 39:
		case 40:
		case 41:
			battleSprite.renderer = BattleSprite.findAnimByType(38);
			battleSprite.begin(2, true, time);
			break;
		case 42:
			BattleScreen.powerMeterActive = true;
			battleSprite.renderer = BattleSprite.findAnimByType(42);
			battleSprite.begin(1, true, time);
			break;
		case 43:
			BattleScreen.powerMeterActive = true;
			battleSprite.renderer = BattleSprite.findAnimByType(43);
			battleSprite.begin(2, true, time);
			break;
		case 44:
			BattleScreen.powerMeterActive = true;
			battleSprite.renderer = BattleSprite.findAnimByType(44);
			battleSprite.begin(2, true, time);
			break;

		case 45:
			BattleScreen.powerMeterActive = true;
			battleSprite.renderer = BattleSprite.findAnimByType(45);
			battleSprite.begin(2, true, time);
			break;
		}
		commands[index][16] = 1;
		return 1;
	}

	/**
	 * With column 0 at 5, elapsed 5999 ms gives 5 and waits, 6000 gives 6 and passes once no live
	 * actor is in mode 1. reset then makes later rows' times count from here.
	 */
	private int checkDelay(Actor actors[], int index) {
		if (commands[index][0] >= elapsed / 1000L) {
			return 3;
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].alive && actors[i].mode == 1) {
				return 3;
			}
		}

		reset();
		commands[index][16] = 1;
		return 1;
	}

	private int setScrollSpeeds(Actor actors[], int index) {
		if (isBlocked(actors, index) == 2) {
			return 2;
		}

		scene.mapScrollSpeed = commands[index][6];
		scene.backScrollSpeed = commands[index][7];
		scene.frontScrollSpeed = commands[index][8];
		commands[index][16] = 1;
		return 1;
	}

	/**
	 * Matches live mode-1 actors against columns 10 to 14; column 8 at 50 gives x 88, column 9 at
	 * 50 gives y 55 + 120 = 175. The row is marked done even with no match.
	 */
	private int triggerActors(long time, Actor actors[], int index) {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] == null || actors[i].alive != true) {
				continue;
			}
			if (actors[i].mode == 1 && actors[i].spriteId != -1
					&& (actors[i].spriteId == commands[index][10] || actors[i].spriteId == commands[index][11]
							|| actors[i].spriteId == commands[index][12] || actors[i].spriteId == commands[index][13]
							|| actors[i].spriteId == commands[index][14])) {
				((BattleSprite) actors[i]).activate(time, (commands[index][8] * 176) / 100,
						55 + (commands[index][9] * 240) / 100);
			}
		}
		commands[index][16] = 1;
		return 1;
	}

	/**
	 * Status 2 differs from done, so a blocked row is retried; -1 entries in columns 10 to 14
	 * never match.
	 */
	private int isBlocked(Actor actors[], int index) {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].alive && actors[i].mode == 1) {
				for (int j = 10; j <= 14; j++) {
					if (actors[i].spriteId == commands[index][j] && commands[index][j] != -1) {
						commands[index][16] = 2;
						return 2;
					}
				}

			}
		}

		return 0;
	}

	/**
	 * Row statuses and commandIndex are kept.
	 */
	public final void reset() {
		elapsed = 0L;
		startTime = -1L;
	}

	private GameCanvas parent;
	private BattleScreen scene;
	/**
	 * Null means no script; update then only tracks time.
	 */
	public short commands[][];
	public int commandIndex;
	private long elapsed;
	private long startTime;
	/**
	 * Cleared when a menu row opens its menu, set again once it closes.
	 */
	private boolean firstPass;
}
