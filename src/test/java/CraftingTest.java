/*
 * Checks the pause menu's crafting list. The class setup starts a new game and opens the list.
 * Each test puts one recipe row under the cursor with select, sets the monk's materials and stock,
 * presses fire, and reads craftResult. All tests share one game, so each sets every field it
 * relies on. The results seen are 1 made, 2 not enough material, 3 recipe not yet reached, and 4
 * stock full.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CraftingTest extends GameTest {

	@BeforeClass
	public static void openCrafting() throws Exception {
		newGame();
		// 57 opens the pause menu, 56 moves down to crafting and -5 confirms; menuScreen 2 is the
		// crafting list.
		press(57, 56, -5);
		assertEquals(2, game.menuScreen);
	}

	/**
	 * Mirrors the list's window: the top index stops at 8, so row 10 gives top 8 and cursor 2.
	 * Clearing craftResult keeps an earlier test's message out.
	 */
	private static void select(int row) {
		game.menuTopIndex = (byte) Math.min(row, 8);
		game.menuCursor = (byte) (row - game.menuTopIndex);
		game.craftResult = 0;
	}

	@Test
	public void firstRecipeTurnsMaterialsIntoAPotion() {
		select(0);
		game.player.materials[0] = 1;
		game.player.materials[1] = 1;
		game.player.hpPotions = 20;
		press(-5);
		assertEquals("made", 1, game.craftResult);
		assertEquals(21, game.player.hpPotions);
		assertEquals(0, game.player.materials[0]);
		assertEquals(0, game.player.materials[1]);
	}

	@Test
	public void windowScrollsThreeRowsOverElevenRecipes() {
		select(0);
		for (int row = 1; row <= 11; row++) {
			press(56);
			// Down stops at row 10, the last of eleven; the window starts to scroll at row 3, so
			// row 5 gives top 3 and cursor 2.
			assertEquals(Math.min(row, 10), game.menuTopIndex + game.menuCursor);
			assertEquals(Math.min(Math.max(row - 2, 0), 8), game.menuTopIndex);
		}
		// A message is set here so the end can check that scrolling clears it.
		game.craftResult = 2;
		// Ten presses climb from row 10 to row 0 and one more stays at 0. Going up, the top index
		// follows the row once it drops below 8.
		for (int row = 9; row >= -1; row--) {
			press(50);
			assertEquals(Math.max(row, 0), game.menuTopIndex + game.menuCursor);
			assertEquals(Math.min(Math.max(row, 0), 8), game.menuTopIndex);
		}
		assertEquals("scrolling clears the message", 0, game.craftResult);
	}

	@Test
	public void missingMaterialAndFullStockAreRefusedAndSpendNothing() {
		select(2); // HP*2: one of materials 1 and 2
		game.player.materials[1] = 0;
		game.player.materials[2] = 1;
		press(-5);
		assertEquals("not enough material", 2, game.craftResult);
		game.player.materials[1] = 1;
		game.player.hpPotions = 98;
		press(-5);
		// Stock 98 plus the two this recipe makes would pass 99, so the craft is refused; from 97
		// it lands exactly on 99.
		assertEquals("stock full", 4, game.craftResult);
		assertEquals(1, game.player.materials[1]);
		game.player.hpPotions = 97;
		press(-5);
		assertEquals(1, game.craftResult);
		assertEquals(99, game.player.hpPotions);
	}

	@Test
	public void jadeRecipesMoveOnlyTheStageBeforeThem() {
		for (int jade = 0; jade < 3; jade++) {
			select(8 + jade);
			game.player.materials[jade] = 10;
			game.player.materials[jade + 1] = 10;
			// Jade recipe j is refused with result 3 at stage 2j and made at 2j + 1, without
			// touching the materials when refused.
			game.stage = 2 * jade;
			int attack = game.player.attack;
			int defense = game.player.defense;
			press(-5);
			assertEquals("needs the recipe", 3, game.craftResult);
			assertEquals(10, game.player.materials[jade]);
			game.stage = 2 * jade + 1;
			press(-5);
			assertEquals(1, game.craftResult);
			// A made jade moves the stage on by one and adds 10 to both attack and defense.
			assertEquals(2 * jade + 2, game.stage);
			assertEquals(attack + 10, game.player.attack);
			assertEquals(defense + 10, game.player.defense);
			assertEquals(0, game.player.materials[jade]);
			assertEquals(0, game.player.materials[jade + 1]);
		}
	}
}
