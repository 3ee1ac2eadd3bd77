/*
 * Checks the state after startup: the canvas is current and the splash logo is released. With no
 * save, the main menu has four loaded labels, and the monk and track 5 exist.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class StartTest extends GameTest {

	@Test
	public void splashGivesWayToTheLoadedMainMenu() {
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		assertNull("the splash logo is dropped after its 80 frames", game.splashLogo);
		assertEquals("no save yet: no Load entry", 4, game.menuLabels.length);
		for (Image label : game.menuLabels) assertNotNull(label);
		assertNotNull(game.player);
		assertNotNull(game.track5);
	}
}
