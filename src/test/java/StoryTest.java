import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoryTest extends GameTest {

	/** Walks the exits given as map x, map y and the map they lead to. */
	private static void walk(int[][] exits) throws InterruptedException {
		for (int[] exit : exits) walkInto(exit[0], exit[1], exit[2]);
	}

	/** The leader of this map falls beside the monk; its death effect moves the stage on. */
	private static void beatLeader(final int stage) throws InterruptedException {
		// The leader of each map is enemies[0].
		assertTrue("the leader wears its marker", game.enemies[0].boss);
		besideTheMonk(game.enemies[0]);
		game.enemies[0].hp = 0;
		press(-7);
		// The stage changes only when the death effect ends, so the test waits for it.
		await("stage " + stage, () -> game.stage == stage);
	}

	@Test
	public void leadersMoveTheStoryOnAndTheLastEndsTheRun() throws Exception {
		newGame();
		walk(new int[][] {{30, 8, 1}, {300, 40, 2}, {300, 260, 3}, {260, 290, 4}});
		beatLeader(1);
		// The stage is set by hand in place of crafting the jade, which CraftingTest covers.
		game.stage = 2; // the first jade recipe
		walk(new int[][] {{8, 60, 5}, {70, 290, 6}, {240, 290, 7}, {8, 220, 8}});
		beatLeader(3);
		game.stage = 4;
		walk(new int[][] {{80, 8, 9}, {8, 80, 10}, {8, 220, 11}, {70, 8, 12}});
		beatLeader(5);
		game.stage = 6;
		walk(new int[][] {{300, 50, 13}, {120, 8, 14}, {80, 8, 15}, {300, 50, 16}});
		assertTrue(game.enemies[0].boss);
		// On the last map every enemy must die, not only the leader.
		for (AnimatedSprite enemy : game.enemies) enemy.hp = 0;
		await("the ending", () -> game.gameState == 4);
		// The ending leads back to the main menu with new-game values.
		await("the main menu", () -> game.gameState == 1);
		assertEquals(0, game.stage);
		assertArrayEquals(new int[6], game.player.materials);
		assertEquals(20, game.player.hpPotions);
		assertEquals(10, game.player.attack);
		assertEquals(0, mapId());
	}
}
