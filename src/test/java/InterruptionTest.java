/*
 * Checks that showing another screen over the canvas pauses the game. It also checks that the
 * host's pauseApp and startApp keep the same canvas, map and monk position, put the canvas back on
 * screen, and leave -7 resuming play.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class InterruptionTest extends GameTest {

	@Test
	public void hidingPausesAndAMidletResumeKeepsTheGame() throws Exception {
		enterMapOne();
		Display.getDisplay(midlet).setCurrent(new Form("Call"));
		await("the pause on hiding", GameTest::paused);
		int x = game.player.getX();

		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		// Drives the MIDlet lifecycle through MicroEmulator's access to it.
		host.pauseApp();
		host.startApp();
		assertSame(game, midlet.canvas);
		await("the canvas back on screen", () -> Display.getDisplay(midlet).getCurrent() == game);
		assertEquals(1, mapId());
		assertEquals(x, game.player.getX());
		press(-7);
		assertFalse("the pause menu resumes play", paused());
	}
}
