/*
 * Plays one fight on map 1. Bats 1 and 2 are sent far off, so only bat 0 stands in reach and
 * bites. Then melee (53), magic (55), and the shot (55, once the pause menu picks it) each take a
 * checked amount of the bat's hp. Bat 3, kept away from the monk, must wander.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FightTest extends GameTest {

	@Test
	public void meleeMagicAndShotHurtABatThatBitesBack() throws Exception {
		enterMapOne();
		final AnimatedSprite bat = game.enemies[0];
		besideTheMonk(bat);
		game.enemies[1].setPosition(400, 400);
		game.enemies[2].setPosition(400, 400);
		final AnimatedSprite far = game.enemies[3];
		// Bat 3 is set at screen (150, 20), away from the monk.
		far.setPosition(150 - game.map.offsetX, 20 - game.map.offsetY);
		game.facing = 2;
		press(-7);
		await("the bat's bite", () -> game.player.hp < 100);
		assertEquals("2 * 10 - 10", 90, game.player.hp);

		press(53);
		await("the melee hit", () -> bat.hp == 126); // 2 * 10 - 6
		await("the swing to end", () -> !game.player.animating);
		press(55);
		await("the magic hit", () -> bat.hp == 114); // (3 * 10 - 6) / 2
		assertEquals(10, game.player.mp);
		await("the cast to end", () -> !game.player.animating);

		press(57, -5, 56, -5, -7); // the pause menu's skill choice: the shot
		press(55);
		await("the shot's hit", () -> bat.hp == 80); // 4 * 10 - 6
		assertEquals(0, game.player.mp);
		await("the far bat to wander", () -> far.wanderX != 0 || far.wanderY != 0);
	}
}
