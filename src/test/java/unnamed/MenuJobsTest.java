/*
 * Drives the Cannonball MIDlet through Phone's simulated key presses, starting each test from the
 * main menu (state 4), and checks the job behind each menu item by reading the MIDlet's fields:
 * new and loaded games in save slots, the name keyboard, records, help, options, about and exit.
 * Each job is reached by counting DOWN presses from the first item and confirmed by the canvas
 * state it switches to. Saving is checked with restart, which, unlike start, keeps the emulator's
 * record files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MenuJobsTest {

	/**
	 * Stays null when a test fails before its start returns, which end checks before quitting.
	 */
	private Phone phone;

	@After
	public void end() throws Exception {
		if (phone != null) {
			phone.quit();
		}
	}

	/**
	 * Reads one save slot from the players array of the MIDlet's Game singleton; these tests use
	 * slots 0 to 2.
	 */
	private Object slot(int index) throws Exception {
		return ((Object[]) Phone.field(phone.the("Game"), "players"))[index];
	}

	// From the main menu: new game on the selected slot, class 1, portrait 4, name "AB".
	private void newGame(int slotIndex) throws Exception {
		phone.press(Phone.FIRE);
		// States 10, 11, 12 and 13 follow in turn: slot, class, portrait and name keyboard; each
		// wait lets the new screen take keys.
		phone.waitForState(10);
		phone.press(Phone.DOWN, slotIndex);
		phone.press(Phone.FIRE);
		phone.waitForState(11);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForState(12);
		phone.press(Phone.RIGHT);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForState(13);
		// On the keyboard FIRE types A, RIGHT and FIRE type B, and UP with two RIGHTs reaches the
		// key that confirms and opens level select (state 21).
		phone.press(Phone.FIRE);
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP);
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
	}

	@Test
	public void newGameSavesTheSlotAndOpensLevelSelect() throws Exception {
		phone = Phone.toMainMenu();
		newGame(1);
		// One DOWN picked the second slot, index 1, which the match's playerIndex must name as
		// well.
		Object slot = slot(1);
		assertFalse((Boolean) Phone.field(slot, "empty"));
		assertEquals("AB", Phone.field(slot, "name"));
		assertEquals((byte) 1, Phone.field(slot, "classIndex"));
		assertEquals((byte) 4, Phone.field(slot, "portrait"));
		assertEquals(1, Phone.field(phone.match(), "playerIndex"));

		// The slot is saved: a new start reads it back.
		phone.quit();
		// restart keeps the emulator's record files, which start would delete.
		phone = Phone.restart().skipToMainMenu();
		assertEquals("AB", Phone.field(slot(1), "name"));
		assertEquals((byte) 4, Phone.field(slot(1), "portrait"));
	}

	@Test
	public void aUsedSlotAsksBeforeItIsOverwritten() throws Exception {
		phone = Phone.toMainMenu();
		newGame(0);
		// Two LEFT_SOFT presses back out of level select to the main menu.
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		phone.press(Phone.FIRE);
		phone.waitForState(10);
		// FIRE on the used slot 0 asks first (editing true); RIGHT_SOFT declines and stays on the
		// slot list, LEFT_SOFT accepts and goes on to class choice.
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.field(phone.menu(), "editing"));
		phone.press(Phone.RIGHT_SOFT);
		assertFalse((Boolean) Phone.field(phone.menu(), "editing"));
		assertEquals(10, phone.state());
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(11);
	}

	@Test
	public void theKeyboardTakesEightLettersShiftsDeletesAndClears() throws Exception {
		phone = Phone.toMainMenu();
		// Four FIREs take the defaults: new game, slot 0, first class, first portrait.
		phone.press(Phone.FIRE, 4);
		phone.waitForState(13);
		Object menu = phone.menu();
		phone.press(Phone.FIRE, 8);
		assertEquals("AAAAAAAA", Phone.field(menu, "nameBuffer").toString());
		assertEquals(4, Phone.field(menu, "rowIndex"));
		assertEquals(2, Phone.field(menu, "buttonIndex"));
		// The cursor sat on row 4, button 2 after the eighth letter; UP from there is on Y, and
		// with the buffer full it replaces the last letter.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals("AAAAAAAY", Phone.field(menu, "nameBuffer").toString());
		// CLEAR, then LEFT and FIRE, each take one letter away; unused places show as underscores.
		phone.press(Phone.CLEAR);
		phone.press(Phone.LEFT);
		phone.press(Phone.FIRE);
		assertEquals("AAAAAA__", Phone.field(menu, "nameBuffer").toString());
		// The next LEFT and FIRE switch case, so the same UP and FIRE now type a lower-case y.
		phone.press(Phone.LEFT);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals("AAAAAAy_", Phone.field(menu, "nameBuffer").toString());
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
		// The saved name leaves out the underscore.
		assertEquals("AAAAAAy", Phone.field(slot(0), "name"));
	}

	@Test
	public void loadGameOpensAUsedSlotAtItsPlanetAndOffersANewGameOnAnEmptyOne() throws Exception {
		phone = Phone.toMainMenu();
		newGame(0);
		// One RIGHT on level select is written to the slot at once as planet 2.
		phone.press(Phone.RIGHT);
		assertEquals((byte) 2, Phone.field(slot(0), "selectedPlanet"));
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.waitForState(10);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
		assertEquals(2, Phone.field(phone.match(), "selectedIndex"));

		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		// The main menu still points at the load item, so FIRE, DOWN, FIRE opens the empty second
		// slot, whose question offers a new game.
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.field(phone.menu(), "editing"));
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(11);
	}

	@Test
	public void recordsShowTheUsedSlotsOrTheEmptyText() throws Exception {
		phone = Phone.toMainMenu();
		// Three DOWNs open records (state 7); with no used slot, white text is drawn only in the
		// area at 90,145.
		phone.press(Phone.DOWN, 3);
		phone.press(Phone.FIRE);
		phone.waitForState(7);
		Image screen = Image.createImage(240, 320);
		Phone.call(phone.menu(), "paint", screen.getGraphics());
		assertTrue(textIn(screen, 90, 145, 60, 16));
		assertFalse(textIn(screen, 130, 205, 60, 30));
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		// The menu keeps its place, so three UPs return to the first item before a game in slot 2.
		phone.press(Phone.UP, 3);
		newGame(2);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
		phone.press(Phone.DOWN, 3);
		phone.press(Phone.FIRE);
		phone.waitForState(7);
		Phone.call(phone.menu(), "paint", screen.getGraphics());
		assertFalse(textIn(screen, 90, 145, 60, 16));
		assertTrue(textIn(screen, 130, 205, 60, 30));
	}

	// Whether white text was drawn in the area (smoothed, so nearly white).
	private static boolean textIn(Image screen, int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		screen.getRGB(rgb, 0, width, x, y, width, height);
		for (int i = 0; i < rgb.length; i++) {
			// The mask keeps the top three bits of red, green and blue, so each channel must be at
			// least 0xE0: 0xF0F0F0 passes, 0xE0E0DF fails on blue, and alpha is ignored.
			if ((rgb[i] & 0xE0E0E0) == 0xE0E0E0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void helpPagesWrapAtBothEnds() throws Exception {
		phone = Phone.toMainMenu();
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		phone.waitForState(6);
		int pages = ((String[]) phone.staticField("SoundEffects", "helpTitles")).length;
		// LEFT on page 0 wraps to the last page; two RIGHTs then go to 0 and 1.
		phone.press(Phone.LEFT);
		assertEquals(pages - 1, Phone.field(phone.menu(), "pageIndex"));
		phone.press(Phone.RIGHT, 2);
		assertEquals(1, Phone.field(phone.menu(), "pageIndex"));
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
	}

	@Test
	public void optionsToggleStepAndAreSaved() throws Exception {
		phone = Phone.toMainMenu();
		phone.press(Phone.DOWN, 4);
		phone.press(Phone.FIRE);
		phone.waitForState(8);
		Object settings = phone.the("Settings");
		Object music = phone.the("MusicPlayer");
		assertEquals(Player.STARTED, ((Player) Phone.field(music, "player")).getState());
		// FIRE on the music row drops the player and a second FIRE makes a new one; the third
		// leaves music off for the restart.
		phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.field(settings, "musicOn"));
		assertNull(Phone.field(music, "player"));
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.field(settings, "musicOn"));
		assertEquals(Player.STARTED, ((Player) Phone.field(music, "player")).getState());
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.field(settings, "sfxOn"));
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.field(settings, "vibrationOn"));
		phone.press(Phone.DOWN);
		// Three steps take the time limit from 2 to 5, the fourth wraps to 0, and three more leave
		// 3 for the restart.
		phone.press(Phone.FIRE, 3);
		assertEquals(5, Phone.field(settings, "timeLimitIndex"));
		phone.press(Phone.FIRE);
		assertEquals(0, Phone.field(settings, "timeLimitIndex"));
		phone.press(Phone.FIRE, 3);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);

		phone.quit();
		phone = Phone.restart().skipToMainMenu();
		settings = phone.the("Settings");
		assertFalse((Boolean) Phone.field(settings, "musicOn"));
		assertFalse((Boolean) Phone.field(settings, "vibrationOn"));
		assertEquals(3, Phone.field(settings, "timeLimitIndex"));
		assertNull(Phone.field(phone.the("MusicPlayer"), "player"));
	}

	@Test
	public void aboutAndCreditsTakeTurns() throws Exception {
		phone = Phone.toMainMenu();
		phone.press(Phone.DOWN, 5);
		phone.press(Phone.FIRE);
		phone.waitForState(9);
		// The timer is pushed to 138 and must get back below 5 by itself within waitUntil's limit.
		Phone.set(phone.menu(), "timer", Integer.valueOf(138));
		Phone.waitUntil(() -> ((Integer) Phone.field(phone.menu(), "timer")).intValue() < 5);
		phone.press(Phone.LEFT_SOFT);
		phone.waitForState(4);
	}

	@Test
	public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
		phone = Phone.toMainMenu();
		// UP from the first item wraps to exit.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.field(phone.menu(), "editing"));
		phone.press(Phone.RIGHT_SOFT);
		assertFalse((Boolean) Phone.field(phone.menu(), "editing"));
		// Vibration is switched off directly so the restart shows whether exiting saved the
		// settings.
		Phone.set(phone.the("Settings"), "vibrationOn", Boolean.FALSE);
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT_SOFT);
		Thread gameThread = (Thread) Phone.field(phone.canvas, "gameThread");
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
		phone = Phone.restart().skipToMainMenu();
		assertFalse((Boolean) Phone.field(phone.the("Settings"), "vibrationOn"));
	}
}
