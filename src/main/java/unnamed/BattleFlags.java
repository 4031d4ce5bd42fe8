package unnamed;

/*
 * Battle-wide flags that the enemy actor sets and reads: a boss has died, and the boss target
 * marker is enabled / showing.
 */
public final class BattleFlags {

	public static boolean deathFlag = false;

	public static boolean markerEnabled = false;

	public static boolean markerShowing = false;
}
