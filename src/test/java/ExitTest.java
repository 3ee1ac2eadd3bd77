/*
 * Checks that the main menu's fourth entry, reached with three downs and fire, ends the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		press(56, 56, 56, -5);
		await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
