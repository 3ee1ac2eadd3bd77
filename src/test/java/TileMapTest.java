/*
 * Tests TileMap.canMove alone, with no game running. Each test starts from a 20-column map filled
 * with tile 123. It then checks the map edges and one blocking tile for directions 1 left, 2
 * right, 3 up and 4 down, in screen coordinates shifted by the map offset.
 */
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TileMapTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh map.
	 */
	private final TileMap map = new TileMap();

	@Before
	public void floorEverywhere() {
		Arrays.fill(map.tileData, 123);
	}

	@Test
	public void mapEdgesBlockEachDirection() {
		assertFalse("first column, left", map.canMove((byte) 1, 10, 100));
		assertTrue(map.canMove((byte) 1, 20, 100));
		assertFalse("last column, right", map.canMove((byte) 2, 310, 100));
		assertTrue(map.canMove((byte) 2, 300, 100));
		assertFalse("top row, up", map.canMove((byte) 3, 100, 10));
		assertTrue(map.canMove((byte) 3, 100, 20));
		assertFalse("bottom row, down", map.canMove((byte) 4, 100, 310));
		assertTrue(map.canMove((byte) 4, 100, 300));
	}

	@Test
	public void tilesBelowTheLimitBlockWhenNear() {
		// Tile 76 sits under the limit 77, so it blocks.
		map.tileData[5 * 20 + 6] = 76; // column 6, row 5: x 96-111, y 80-95
		assertFalse(map.canMove((byte) 2, 90, 88));
		// At x 82 the probe is 14 px short of the tile's left edge at 96; at x 90 it is 6 px short
		// and blocked.
		assertTrue("not near enough yet", map.canMove((byte) 2, 82, 88));
		assertTrue("other directions are free", map.canMove((byte) 4, 90, 88));
		map.offsetX = -144;
		// With offsetX -144, screen x 90 - 144 maps back to map x 90.
		assertFalse("screen coordinates follow the offset", map.canMove((byte) 2, 90 - 144, 88));
		map.tileData[5 * 20 + 6] = 77;
		assertTrue("the limit itself is floor", map.canMove((byte) 2, 90 - 144, 88));
	}
}
