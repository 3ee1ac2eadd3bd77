/*
 * Walks the main menu. Selection wraps over four entries and the Sound screen toggles music. The
 * Help screen is paged, and its text is read by painting into a Graphics that records strings. New
 * game puts the monk at the village's start.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainMenuTest extends GameTest {

	@Test
	public void selectionWrapsAndRunsSoundHelpAndNewGame() throws Exception {
		press(50);
		assertEquals("up from New game wraps to Exit", 3, game.selection);
		press(-2);
		assertEquals(0, game.selection);
		press(56, -6);
		assertEquals("Sound", 1, game.menuSubState);
		press(52);
		assertTrue(game.musicOn);
		press(54, 53);
		assertFalse(game.musicOn);
		assertEquals(0, game.menuSubState);

		press(-2, -5);
		assertEquals("Help", 2, game.menuSubState);
		final List<String> lines = new ArrayList<String>();
		// Only drawString records anything; the other overrides do nothing, so painting needs no
		// real screen.
		Graphics screen = new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				lines.add(text);
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void setColor(int rgb) {
			}
		};
		for (int page = 0; page <= 6; page++) {
			assertEquals(page, game.helpPage);
			lines.clear();
			game.paintMainMenu(screen);
			// Pages 0 to 5 draw 9 strings each and page 6 draws 8; 56 turns the page and stops at
			// page 6.
			assertEquals("entries on page " + page, page < 6 ? 9 : 8, lines.size());
			if (page == 1) assertTrue(lines.contains("следующий уро-"));
			press(56);
		}
		assertEquals("the last page stays", 6, game.helpPage);
		press(50);
		assertEquals(5, game.helpPage);
		press(-7);
		assertEquals(0, game.menuSubState);

		// Two presses of -1 move from Help back to New game; 53 confirms as fire does.
		press(-1, -1, 53);
		await("a new game in the village", () -> game.gameState == 2 && mapId() == 0);
		// A new game opens on the village's right edge, offset -144 in x.
		assertEquals(75, game.player.getX());
		assertEquals(-144, game.map.offsetX);
	}
}
