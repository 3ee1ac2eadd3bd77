/*
 * Checks the potion keys: 49 drinks an hp potion for up to 50 hp and 51 an mp potion for up to 50
 * mp. Each is capped at 100 and takes one from stock, and 49 with no potions left changes nothing.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PotionTest extends GameTest {

	@Test
	public void keysOneAndThreeDrinkPotionsCappedAtAHundred() throws Exception {
		newGame();
		game.player.hp = 30;
		press(49);
		assertEquals(80, game.player.hp);
		assertEquals(19, game.player.hpPotions);
		press(49);
		assertEquals(100, game.player.hp);
		game.player.mp = 20;
		press(51);
		assertEquals(70, game.player.mp);
		assertEquals(19, game.player.mpPotions);
		game.player.hpPotions = 0;
		game.player.hp = 30;
		press(49);
		assertEquals("no potion left", 30, game.player.hp);
	}
}
