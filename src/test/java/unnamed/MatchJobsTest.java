/*
 * Runs end-to-end tests on the running MIDlet. Each test starts a new game through Phone, presses
 * or holds keys, waits for canvas states and reads private fields of the current screen and of
 * Game. As these tests reach them, the states are 4 main menu, 21 level select, 22 loading, 23
 * playing, 24 stage result and 25 in-game menu. The @After method quits the MIDlet, so each test
 * starts a fresh one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MatchJobsTest {

	private Phone phone;

	@After
	public void end() throws Exception {
		if (phone != null) {
			phone.quit();
		}
	}

	private Object puck() throws Exception {
		return ((Object[]) phone.game("pucks"))[0];
	}

	private Object slot() throws Exception {
		return ((Object[]) phone.game("players"))[0];
	}

	// The screen drawn now, as the canvas paints it.
	private void paint() throws Exception {
		// Paints the current screen onto a 240 by 320 offscreen image, so any exception in its
		// drawing fails the test.
		Phone.call(phone.canvas, "paint", Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void levelSelectSkipsLockedPlanetsKeepsWonOnesAndAsksBeforeTheMainMenu() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		// One RIGHT lands on planet 2, and two LEFT presses then end on planet 1, which is also
		// stored as the slot's selectedPlanet.
		phone.press(Phone.RIGHT);
		assertEquals(2, phone.screen("selectedIndex"));
		phone.press(Phone.LEFT, 2);
		assertEquals(1, phone.screen("selectedIndex"));
		assertEquals((byte) 1, Phone.field(slot(), "selectedPlanet"));
		((byte[]) Phone.field(slot(), "planets"))[1] = 2;
		// With planet 1 marked won, FIRE starts no match and the state stays 21.
		phone.press(Phone.FIRE);
		assertEquals(21, phone.state());
		paint();

		// LEFT_SOFT opens the back-to-main-menu question and RIGHT_SOFT closes it; two LEFT_SOFT
		// presses open it and confirm it.
		phone.press(Phone.LEFT_SOFT);
		assertTrue((Boolean) phone.screen("subMenuOpen"));
		phone.press(Phone.RIGHT_SOFT);
		assertFalse((Boolean) phone.screen("subMenuOpen"));
		phone.press(Phone.LEFT_SOFT, 2);
		phone.waitForState(4);
		phone.quit();
		// After a restart both the choice and the won planet read back, so leaving to the main
		// menu saved slot 0.
		phone = Phone.restart().skipToMainMenu();
		assertEquals((byte) 1, Phone.field(slot(), "selectedPlanet"));
		assertEquals((byte) 2, ((byte[]) Phone.field(slot(), "planets"))[1]);
	}

	@Test
	public void aMatchLoadsThenPlaysWithItsMusic() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.press(Phone.FIRE);
		phone.waitForState(22);
		phone.waitForState(23);
		// When loading ends, the round banner shows, the ball image is loaded, the splash
		// background is released and the music plays; the banner then changes to GO!.
		assertEquals(phone.game("roundLabel"), phone.screen("message"));
		assertNotNull(Phone.field(phone.the("ImageBank"), "ballImage"));
		assertNull(Phone.field(phone.the("ImageBank"), "splashBackground"));
		assertEquals(Player.STARTED, ((Player) Phone.field(phone.the("MusicPlayer"), "player")).getState());
		Phone.waitUntil(() -> phone.game("goLabel").equals(phone.screen("message")));
	}

	@Test
	public void yourCannonMovesAndFiresAndPointsAreCounted() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		Object you = phone.game("playerCannon");
		assertTrue((Boolean) Phone.call(you, "isLoaded"));
		phone.press(Phone.FIRE);
		// FIRE empties your cannon and releases puck 0, and holding LEFT for 1.5 s leaves the
		// cannon at x 10.
		assertFalse((Boolean) Phone.call(you, "isLoaded"));
		assertTrue((Boolean) Phone.field(puck(), "released"));
		phone.hold(Phone.LEFT, 1500);
		assertEquals(10, Phone.call(you, "getPosX"));

		phone.point(true);
		Phone.waitUntil(() -> ((Integer) phone.screen("successCount")).intValue() == 1);
		// Your point takes the score from 0 to 100, and the opponent's point then brings it down
		// to 50.
		assertEquals(100, Phone.field(slot(), "score"));
		phone.point(false);
		Phone.waitUntil(() -> ((Integer) phone.screen("failCount")).intValue() == 1);
		assertEquals(50, Phone.field(slot(), "score"));
	}

	@Test
	public void pauseStopsTheGameAndItsMusic() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		phone.press(Phone.LEFT_SOFT);
		// LEFT_SOFT pauses the match: the music player is released and puck 0 keeps its y for 300
		// ms. Holding RIGHT_SOFT resumes play and starts the music again.
		assertTrue((Boolean) phone.screen("paused"));
		assertNull(Phone.field(phone.the("MusicPlayer"), "player"));
		int y = ((Integer) Phone.call(puck(), "getY")).intValue();
		Thread.sleep(300);
		assertEquals(y, Phone.call(puck(), "getY"));
		phone.hold(Phone.RIGHT_SOFT, 150);
		assertFalse((Boolean) phone.screen("paused"));
		assertEquals(23, phone.state());
		assertEquals(Player.STARTED, ((Player) Phone.field(phone.the("MusicPlayer"), "player")).getState());
	}

	@Test
	public void theInGameMenuResumesShowsHelpTogglesAndAsksBeforeLeaving() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		Object settings = phone.the("Settings");
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(25);
		// The menu follows Game.menuItems, so one DOWN reaches HELP, and LEFT inside help shows
		// page 3.
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertTrue((Boolean) phone.screen("helpOpen"));
		phone.press(Phone.LEFT);
		assertEquals(3, phone.screen("helpPage"));
		phone.press(Phone.LEFT_SOFT);
		assertFalse((Boolean) phone.screen("helpOpen"));
		// MUSIC turns off only the music and leaves sound effects on; VIBRATION then turns
		// vibration off.
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.field(settings, "musicOn"));
		assertTrue((Boolean) Phone.field(settings, "sfxOn"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.field(settings, "vibrationOn"));
		// MAIN MENU and EXIT each ask first, and RIGHT_SOFT cancels. Five UP presses return to
		// RESUME, which resumes play with the music still off.
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertTrue((Boolean) phone.screen("subMenuOpen"));
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertTrue((Boolean) phone.screen("subMenuOpen"));
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.UP, 5);
		phone.press(Phone.FIRE);
		phone.waitForState(23);
		assertNull(Phone.field(phone.the("MusicPlayer"), "player"));

		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(25);
		// Confirming MAIN MENU leads to state 4, and from there DOWN and two FIRE presses return
		// to level select; EXIT later ends the game thread.
		phone.press(Phone.DOWN, 4);
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		paint();
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
		paint();
		phone.play();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(25);
		phone.press(Phone.DOWN, 5);
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT_SOFT);
		Thread gameThread = (Thread) Phone.field(phone.canvas, "gameThread");
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
	}

	@Test
	public void aWonStageCarriesTheTrophyAndIsSavedThenOkReturnsToLevelSelect() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		// With one round already won, a seventh point wins the stage and marks planet 0 won. The
		// score is 100 for the point, 1000 for the round and 10 for each second left, for example
		// 100 + 1000 + 1700 = 2800 with 170 s left.
		Phone.set(phone.match(), "stageWins", Integer.valueOf(1));
		Phone.set(phone.match(), "successCount", Integer.valueOf(6));
		phone.point(true);
		phone.waitForState(24);
		assertEquals((byte) 2, ((byte[]) Phone.field(slot(), "planets"))[0]);
		int timeLeft = ((Integer) phone.screen("budget")).intValue();
		assertTrue(timeLeft > 100);
		assertEquals(100 + 1000 + timeLeft * 10, Phone.field(slot(), "score"));
		// FIRE has no effect until the screen timer reaches 40; after that it returns to level
		// select.
		phone.press(Phone.FIRE);
		assertEquals(24, phone.state());
		Phone.waitUntil(() -> ((Integer) phone.screen("timer")).intValue() >= 40);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
		paint();
		phone.press(Phone.LEFT_SOFT, 2);
		phone.waitForState(4);
		paint();

		phone.quit();
		phone = Phone.restart().skipToMainMenu();
		assertEquals((byte) 2, ((byte[]) Phone.field(slot(), "planets"))[0]);
	}

	@Test
	public void aLostStageIsPlayedAgainOrLeftForTheMainMenu() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		// A lost stage leaves planet 0 open. LEFT_SOFT replays it with the opponent's rounds back
		// at 0, and after a second loss RIGHT_SOFT leaves for the main menu.
		Phone.set(phone.match(), "otherWins", Integer.valueOf(1));
		Phone.set(phone.match(), "failCount", Integer.valueOf(6));
		phone.point(false);
		phone.waitForState(24);
		assertEquals((byte) 0, ((byte[]) Phone.field(slot(), "planets"))[0]);
		paint();
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(23);
		assertEquals(0, phone.screen("otherWins"));

		Phone.set(phone.match(), "otherWins", Integer.valueOf(1));
		Phone.set(phone.match(), "failCount", Integer.valueOf(6));
		Phone.waitUntil(() -> phone.screen("message") == null);
		phone.point(false);
		phone.waitForState(24);
		phone.press(Phone.RIGHT_SOFT);
		phone.waitForState(4);
		paint();
	}
}
