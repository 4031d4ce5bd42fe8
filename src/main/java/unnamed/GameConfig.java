package unnamed;

/*
 * The game's globals: the save slot, the unlock table, the current level, the story progress,
 * the battle camera and the per-level tables. Static fields only.
 */
public final class GameConfig {

	// a save exists in the record store; set at start-up by SaveManager.hasSavedGame
	public static boolean hasSave = false;

	// the five ints that SaveManager saves, in this order
	public static int savedLevel = 0;
	public static int startLevel = 1;
	public static int startStage = 0;
	public static int lastWonLevel = -1;
	public static int lastUnlockedLevel = -1;

	// 11 rows of 3 flags; column 0 opens the area on the level map;
	// TitleScene.resetGameState and SaveManager.loadGame fill it
	public static boolean[][] stageUnlocked = new boolean[11][3];

	public static int startMode = 0;

	// the level being played or chosen on the level map
	public static int levelIndex = 0;

	// story progress in the village
	public static int progress = 0;

	// vertical camera offset of the battle, in pixels
	public static int scrollY = 0;

	public static long playTime = 0;

	// Hero.start reloads the save and the base stats when set; nothing sets it
	public static boolean reloadSaveOnStart = false;

	// per level: map image id (/map/map_<id>.png), back layer id (/map/level<id>), front layer id (-1 none)
	public static int[][] levelSetup = new int[][]{
			{0, 0, -1}, {1, 1, -1}, {2, 2, -1}, {3, 3, -1}, {4, 4, -1},
			{5, 5, -1}, {6, 6, -1}, {7, 7, -1}, {8, 8, -1}, {9, 9, -1}
	};

	// per level: the enemy families whose animations are loaded (the keys of BattleSprite.findAnimByType)
	public static int[][] levelEnemyIds = new int[][]{
			{1}, {1, 5}, {5, 10}, {10, 14}, {14, 16},
			{16, 21, 25}, {21, 23}, {23, 30}, {30, 34}, {34, 38}
	};

	// per level: above this hero level a kill gives 1 exp; -1 = no limit
	public static int[] levelRequirements = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
}
