/*
 * Checks saving. The pause menu's save and the main menu's Load restore materials, stage and both
 * potion stocks. RecordStorage's nine records round-trip through the record store, and with no
 * store a read gives new-game values.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SaveLoadTest extends GameTest {

	@Test
	public void pauseMenuSavesAndTheMainMenusLoadRestores() throws Exception {
		newGame();
		game.player.materials = new int[] {1, 2, 3, 4, 5, 6};
		game.stage = 3;
		game.player.hpPotions = 7;
		game.player.mpPotions = 8;
		press(57, 56, 56, -5); // save
		press(56, 56, -5); // back to the main menu
		// With a save present, the main menu holds five labels, Load among them.
		assertEquals(5, game.menuLabels.length);
		press(50);
		assertEquals("up wraps over 5 entries", 4, game.selection);
		press(-2);

		game.player.materials = new int[6];
		game.stage = 0;
		game.player.hpPotions = 20;
		game.player.mpPotions = 20;
		press(56, -5); // Load
		assertEquals(2, game.gameState);
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, game.player.materials);
		assertEquals(3, game.stage);
		assertEquals(7, game.player.hpPotions);
		assertEquals(8, game.player.mpPotions);
		// Attack follows the stage: 10 + 3 * 6 = 28.
		assertEquals("10 + 6 per stage", 28, game.player.attack);
		press(57, 56, 56, 56, -5); // back to the main menu
		assertEquals(1, game.gameState);
		press(56, -5); // Load again
		assertEquals("a second load adds nothing more", 28, game.player.attack);
	}

	@Test
	public void recordsRoundTripAndASecondSaveReplacesTheFirst() throws Exception {
		RecordStorage storage = new RecordStorage();
		// Records are numbered from 1, so nine values fill records 1 to 9.
		storage.write(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9});
		storage.write(new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1});
		for (int record = 1; record <= 9; record++) assertEquals(10 - record, storage.read(record));
		// Opens the same store by name without creating it, only to count its records.
		RecordStore store = RecordStore.openRecordStore("stry", false);
		assertEquals("the second save adds no records", 9, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void withoutAStoreReadGivesTheNewGameValuesInOrder() throws Exception {
		// Deletes any store left by an earlier save in this JVM, so the reads below find none.
		try {
			RecordStore.deleteRecordStore("stry");
		} catch (Exception e) {
			// no save yet
		}
		RecordStorage storage = new RecordStorage();
		// Records 1 to 7 read 0, and 8 and 9 read 20, the new game's stock of each potion.
		for (int record = 1; record <= 7; record++) assertEquals(0, storage.read(record));
		assertEquals(20, storage.read(8));
		assertEquals(20, storage.read(9));
	}
}
