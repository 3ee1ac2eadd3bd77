/*
 * Walks the pause menu's five entries: skill choice, crafting, save, resume and main menu. It
 * checks that up wraps and that saving adds Load to the main menu. It also checks that a new game
 * started after returning undoes the stage and stats changed while paused.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseMenuTest extends GameTest {

	@Test
	public void nineOpensSkillCraftingSaveResumeAndMainMenu() throws Exception {
		newGame();
		press(57);
		assertTrue(paused());
		press(50);
		assertEquals("up wraps to the last of 5 entries", 4, game.selection);
		press(56);
		assertEquals(0, game.selection);
		press(-5);
		assertEquals("skill choice", 1, game.menuScreen);
		press(56);
		assertTrue("the shot", game.shotChosen);
		press(50, 53);
		assertFalse("magic", game.shotChosen);
		press(56, -6);
		assertEquals("crafting", 2, game.menuScreen);
		// -7 leaves crafting, then 56 and 53 pick save.
		press(-7, 56, 53);
		assertEquals(0, game.menuScreen);
		assertTrue("saved: the main menu offers Load", game.extendedMenu);
		press(56, -5);
		assertFalse("resumed", paused());
		press(-7);
		assertTrue(paused());
		game.stage = 3;
		game.player.attack = 40;
		game.player.hpPotions = 5;
		game.player.hp = 30;
		// -2 then fire picks the main menu entry.
		press(-2, -5);
		assertEquals("back to the main menu", 1, game.gameState);
		assertEquals(5, game.menuLabels.length);
		newGame();
		assertFalse("the new game is not paused", paused());
		assertEquals("the new game starts afresh", 0, game.stage);
		assertEquals(10, game.player.attack);
		assertEquals(20, game.player.hpPotions);
		assertEquals(100, game.player.hp);
	}
}
