/*
 * Checks death on map 1: a bite at 5 hp kills the monk and locks input, so potion key 49 does
 * nothing. The game later wakes him in the village with hp and mp at 100 and input unlocked.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeathTest extends GameTest {

	@Test
	public void deathLocksInputFadesAndWakesTheMonkInTheVillage() throws Exception {
		enterMapOne();
		besideTheMonk(game.enemies[0]);
		game.player.hp = 5;
		game.player.mp = 0;
		// -7 resumes from the pause menu so the bat can bite.
		press(-7);
		await("the fatal bite", () -> game.playerDead);
		assertTrue(game.inputLocked);
		assertEquals(0, game.player.hp);
		press(49);
		assertEquals("no potion while dead", 0, game.player.hp);
		await("waking in the village", () -> !game.playerDead && mapId() == 0 && game.gameState == 2);
		assertEquals(100, game.player.hp);
		assertEquals(100, game.player.mp);
		assertFalse(game.inputLocked);
	}
}
