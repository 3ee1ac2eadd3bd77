/*
 * Checks talking to the master in the village. Fire far from him opens nothing, while fire at map
 * (230, 170) opens the dialog. 53 steps through its lines, and fire on the last line closes it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TalkTest extends GameTest {

	@Test
	public void masterTalksThroughTheStagesDialogThenCloses() throws Exception {
		newGame();
		press(-5);
		assertFalse("the master is out of reach", game.dialogOpen);
		game.player.setPosition(230 + game.map.offsetX, 170 + game.map.offsetY);
		press(-5);
		assertTrue(game.dialogOpen);
		assertEquals(0, game.dialogIndex);
		for (int line = 1; line < 18; line++) press(53); // the opening dialog has 18 lines
		assertEquals(17, game.dialogIndex);
		assertTrue(game.dialogOpen);
		press(-5);
		await("the dialog to close", () -> !game.dialogOpen);
	}
}
