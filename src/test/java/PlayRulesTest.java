/*
 * Calls the combat and exit rules directly on a new game kept paused, so the logic thread moves
 * nothing between a set-up and its check. strike re-arms canHit before damageEnemy. playerDamage
 * takes the bat, a point and a number. checkMapTransition reads playerX, playerY and the stage.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules that play rests on, called on a paused game, so the logic thread stays out of them. */
public class PlayRulesTest extends GameTest {

	@BeforeClass
	public static void pauseANewGame() throws Exception {
		newGame();
		pause();
	}

	/**
	 * canHit is set each time because a melee or magic hit clears it.
	 */
	private static void strike(int attackType, AnimatedSprite enemy) {
		game.player.attackType = (byte) attackType;
		game.player.canHit = true;
		game.damageEnemy(enemy);
	}

	@Test
	public void meleeMagicAndShotFormulasAndHowManyEnemiesEachHits() {
		game.player.attack = 10;
		// Stats 140, 10, 6 match the bats of map 1.
		AnimatedSprite bat = new AnimatedSprite(null, 30, 30);
		bat.setStats(140, 10, 6);
		strike(1, bat);
		assertEquals("2 * 10 - 6", 126, bat.hp);
		assertFalse("one enemy per swing", game.player.canHit);
		strike(2, bat);
		assertEquals("(3 * 10 - 6) / 2", 114, bat.hp);
		assertFalse(game.player.canHit);
		game.player.attack = 11;
		strike(2, bat);
		// With attack 11, magic deals (33 - 6) / 2 = 13 in integer division, so 114 - 13 = 101.
		assertEquals("(33 - 6) / 2 rounds down", 101, bat.hp);
		game.player.attack = 10;
		strike(3, bat);
		assertEquals("4 * 10 - 6", 67, bat.hp);
		assertTrue("the shot hits every enemy in range", game.player.canHit);
	}

	@Test
	public void biteInReachCostsTwiceAttackLessDefenseAndAFatalOneKills() {
		AnimatedSprite bat = new AnimatedSprite(null, 30, 30);
		bat.setStats(140, 10, 6);
		game.playerX = 60;
		game.playerY = 100;
		game.player.defense = 10;
		game.player.hp = 50;
		bat.attacking = true;
		// From (100, 100) no bite lands on the monk at (60, 100), and the bat keeps attacking.
		game.playerDamage(bat, 100, 100, 8);
		assertEquals("out of reach", 50, game.player.hp);
		assertTrue(bat.attacking);
		// At (62, 107) the bite lands for 2 * 10 - 10 = 10, so 50 drops to 40, and the bat's
		// attack ends.
		game.playerDamage(bat, 62, 107, 8);
		assertEquals(40, game.player.hp);
		assertFalse(bat.attacking);
		assertFalse(game.playerDead);
		game.player.hp = 10;
		game.playerDamage(bat, 62, 107, 8);
		assertEquals("a hit equal to the hp left kills", 0, game.player.hp);
		assertTrue(game.playerDead);
		assertTrue(game.inputLocked);
		assertTrue(game.player.animating);
	}

	@Test
	public void villageExitsOpenAtStagesTwoFourAndSix() {
		int[][] exits = {{300, 40, 5}, {96, 290, 9}, {8, 40, 13}}; // plain, forest, graveyard
		for (int gate = 0; gate < 3; gate++) {
			// Puts the game back on map 0 for each gate, as the first check of each loop needs.
			game.resetMap();
			game.map.offsetX = 0;
			game.map.offsetY = 0;
			game.playerX = exits[gate][0];
			game.playerY = exits[gate][1];
			// Gate g opens at stage 2g + 2, so at stage 2g + 1 the monk stays in map 0.
			game.stage = 2 * gate + 1;
			game.checkMapTransition();
			assertEquals("closed at stage " + game.stage, 0, mapId());
			game.stage++;
			game.checkMapTransition();
			assertEquals(exits[gate][2], mapId());
		}
	}
}
