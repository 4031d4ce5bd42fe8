package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends GameTestBase {
	@Test
	public void logosThenSplashThenTitle() {
		assertTrue(scene() instanceof LogoScreen);
		toTitle();
	}
}
