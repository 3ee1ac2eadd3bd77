import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game in the test JVM as the phone does: MicroEmulator's Headless host starts
 * R_MIDlet, and the tests drive its canvas through the canvas's own methods. Each test class runs
 * in a JVM of its own (see pom.xml), so each starts from the splash.
 */
public abstract class GameTest {
	protected static R_MIDlet midlet;
	protected static GameCanvas game;

	@BeforeClass
	public static void startGame() throws Exception {
		// With the system class loader, the MIDlet's classes are the ones the tests see, so the
		// casts to R_MIDlet and GameCanvas hold. In-memory record stores keep saves from outliving
		// this JVM.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "R_MIDlet"});
		midlet = (R_MIDlet) MIDletBridge.getCurrentMIDlet();
		// The canvas is created after startup, so the test polls for it.
		await("the canvas", () -> midlet.canvas != null);
		game = midlet.canvas;
		// loadResources runs inside the first paint of state 1 and ends by loading the map.
		await("the main menu", () -> game.gameState == 1 && game.map != null && game.map.image != null);
	}

	/** Polls the condition until it holds; fails after 30 s. */
	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// There is one deadline for the whole wait, polled every 5 ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// fail throws, so the loop always ends by the deadline.
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	/** Presses and releases each key in turn, as a player taps them. */
	protected static void press(int... keys) {
		for (int key : keys) {
			// Each key is released at once. Tests that need a key held call keyPressed and
			// keyReleased themselves.
			game.keyPressed(key);
			game.keyReleased(key);
		}
	}

	/** New game from the main menu: the monk stands in the village and the map ticks. */
	protected static void newGame() throws InterruptedException {
		press(-5);
		// This assumes the main menu with New game selected.
		await("play in the village", () -> game.gameState == 2 && mapId() == 0);
	}

	/** 9: the pause menu. The logic thread stops ticking, so tests may set the game up or call its rules. */
	protected static void pause() throws InterruptedException {
		press(57);
		await("the pause menu", GameTest::paused);
	}

	/** While paused, puts the monk on the map spot (x, y), then resumes: the exit there loads the map. */
	protected static void walkInto(int x, int y, final int map) throws InterruptedException {
		pause();
		// Screen position is map position plus the map offset, which is zero or negative. For
		// example, map x 30 with offset -144 gives screen x -114.
		game.player.setPosition(x + game.map.offsetX, y + game.map.offsetY);
		// -7 leaves the pause menu.
		press(-7);
		await("map " + map, () -> mapId() == map && game.gameState == 2);
	}

	/** New game, then the village's top exit: map 1 and its four bats. */
	protected static void enterMapOne() throws InterruptedException {
		newGame();
		walkInto(30, 8, 1);
	}

	/** Pauses, then sets the monk at screen (60, 100) and the enemy just right of him, at (75, 100). */
	protected static void besideTheMonk(AnimatedSprite enemy) throws InterruptedException {
		pause();
		game.player.setPosition(60, 100);
		// The map offset and the enemy's wander are subtracted so that it shows at screen (75,
		// 100).
		enemy.setPosition(75 - game.map.offsetX - enemy.wanderX, 100 - game.map.offsetY - enemy.wanderY);
	}

	protected static int mapId() {
		// Field.get boxes the field, so this cast needs mapId to be a byte. Another type throws
		// ClassCastException.
		return ((Byte) field("mapId")).intValue();
	}

	protected static boolean paused() {
		return ((Boolean) field("paused")).booleanValue();
	}

	private static Object field(String name) {
		try {
			Field field = GameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test rather than erroring it.
			throw new AssertionError(e);
		}
	}
}
