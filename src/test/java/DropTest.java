/*
 * Checks that a bat killed on map 1 shows its drop once its death effect ends, and that walking
 * onto the drop adds one of material 0 and hides it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DropTest extends GameTest {

	@Test
	public void deadBatLeavesItsMaterialForTheMonkToPickUp() throws Exception {
		enterMapOne();
		final AnimatedSprite bat = game.enemies[0];
		besideTheMonk(bat);
		bat.chaseX += 40; // its drop lies 58 px right of the monk
		bat.hp = 0;
		press(-7);
		await("the death effect and the drop", () -> bat.effectDone && bat.dropVisible);
		assertEquals(0, game.player.materials[0]);
		// Held 54 walks the monk right until he reaches the drop.
		game.keyPressed(54);
		await("the pick-up", () -> game.player.materials[0] == 1);
		game.keyReleased(54);
		assertFalse(bat.dropVisible);
	}
}
