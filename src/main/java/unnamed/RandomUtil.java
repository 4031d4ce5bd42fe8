package unnamed;

import java.util.Random;

/*
 * Random numbers and 16.16 fixed-point helpers.
 */
public final class RandomUtil {

	private static Random random = new Random();

	// uniform in [lo, hi], both inclusive
	public static int range(int lo, int hi) {
		return lo + random.nextInt(hi - lo + 1);
	}

	// pixels to fixed point
	public static int toFixed(int x) {
		return x << 16;
	}

	public static int fromFixed(int x) {
		return x >> 16;
	}

	// sine of a degrees, times 10000
	public static int wave(int a) {
		return (int) (Math.sin(Math.toRadians(a)) * 10000);
	}
}
