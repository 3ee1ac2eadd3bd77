/*
 * Checks that with music on, new game, melee, magic, the shot and death start tracks 4, 1, 2, 3
 * and 5 in turn. Before music is turned on, track 4 is still unrealized.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SoundTest extends GameTest {

	private static void assertStarted(Player track) {
		assertNotEquals("started, and closed once played through", Player.UNREALIZED, track.getState());
	}

	@Test
	public void withMusicOnActionsStartTheirMidiPlayers() throws Exception {
		press(56, -5); // Sound, with music still off
		assertEquals(Player.UNREALIZED, game.track4.getState());
		// 50 brings the main menu selection back to New game, which enterMapOne confirms.
		press(52, 53, 50); // 4: music on
		enterMapOne(); // New game clicks
		assertStarted(game.track4);

		besideTheMonk(game.enemies[0]);
		// With bites of 10, 25 hp lets three bites kill the monk during the fight, so track 5
		// plays at its end.
		game.player.hp = 25;
		press(-7, 53);
		assertStarted(game.track1);
		await("the swing to end", () -> !game.player.animating);
		press(55);
		assertStarted(game.track2);
		await("the cast to end", () -> !game.player.animating);
		press(57, -5, 56, -5, -7, 55); // the shot
		assertStarted(game.track3);
		await("the fatal bite", () -> game.playerDead);
		assertStarted(game.track5);
	}
}
