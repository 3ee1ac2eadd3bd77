/*
 * Checks the village's top exit to map 1, where the monk stands at x 32 with offset -112 and every
 * bat has stats 140, 10 and 6. Holding 56 then leads back to the village, with offset 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TravelTest extends GameTest {

	@Test
	public void villageTopStripLeadsToMapOneAndItsBottomStripBack() throws Exception {
		enterMapOne();
		assertEquals(32, game.player.getX());
		assertEquals(-112, game.map.offsetY);
		for (AnimatedSprite bat : game.enemies) {
			assertEquals(140, bat.hp);
			assertEquals(10, bat.attack);
			assertEquals(6, bat.defense);
		}
		game.keyPressed(56);
		await("the village", () -> mapId() == 0 && game.gameState == 2);
		game.keyReleased(56);
		assertEquals(32, game.player.getX());
		assertEquals(0, game.map.offsetY);
	}
}
