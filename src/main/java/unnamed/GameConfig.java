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
	public static int startSlot = -1;
	public static int startIndex = -1;

	// 11 rows of 3 flags; column 0 opens the area on the level map
	public static boolean[][] stageUnlocked = new boolean[][]{
			{true, true, true},
			{true, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false},
			{false, true, false}
	};

	public static int startMode = 0;

	// the level being played or chosen on the level map
	public static int levelIndex = 0;

	// story progress in the village
	public static int progress = 0;

	// vertical camera offset of the battle, in pixels
	public static int scrollY = 0;

	public static long playTime = 0;
}
