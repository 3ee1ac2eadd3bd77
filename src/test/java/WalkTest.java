/*
 * Checks walking on held keys. From the start the monk walks down while the map stays at its
 * bottom edge. The map then scrolls left to offset 0 and back to -144 as the monk walks on past x
 * 100, then up to offset 0. Releasing a key shows the idle frame of that direction.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WalkTest extends GameTest {

	@Test
	public void monkWalksAndTheMapScrollsToItsEdgesOnly() throws Exception {
		newGame(); // the village's bottom-right corner: offset (-144, -112), monk at (75, 120)
		game.keyPressed(56);
		await("the monk to walk down", () -> game.player.getY() >= 140);
		assertEquals("the map is at its bottom edge", -112, game.map.offsetY);
		game.keyReleased(56);
		assertEquals("idle frame facing down", 0, game.player.frame);

		game.keyPressed(-3);
		await("the map's left edge", () -> game.map.offsetX == 0 && game.player.getX() < 60);
		game.keyReleased(-3);
		// Held 54 walks right: the map scrolls back to its right edge, then the monk himself moves
		// on.
		game.keyPressed(54);
		await("the monk to walk on past x 100", () -> game.player.getX() >= 100);
		assertEquals("the map stopped at its right edge", -144, game.map.offsetX);
		game.keyReleased(54);

		game.keyPressed(50);
		await("the map's top edge", () -> game.map.offsetY == 0 && game.player.getY() < 80);
		game.keyReleased(50);
		assertEquals("idle frame facing up", 6, game.player.frame);
	}
}
