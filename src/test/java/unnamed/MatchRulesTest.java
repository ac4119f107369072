/*
 * Each test starts a new game in slot 0 in the running MIDlet and sets match counters by
 * reflection to reach a case quickly, then follows the rounds by waiting on the banner message.
 * State 24 is the stage result, 21 level select, 14 the ending story and 4 the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// The rules a match rests on, in the running MIDlet: rounds, time limit, items, unlocking, the tenth planet.
public class MatchRulesTest {

	private Phone phone;

	@After
	public void end() throws Exception {
		if (phone != null) {
			phone.quit();
		}
	}

	private byte[] planets() throws Exception {
		// This is slot 0's live planets array: writing to it steers level select, and reading it
		// shows what the match stores.
		return (byte[]) Phone.field(((Object[]) phone.game("players"))[0], "planets");
	}

	private void waitForMessage(String label) throws Exception {
		// With null it waits until no banner shows; otherwise it waits until the banner equals the
		// Game label field of that name.
		Phone.waitUntil(() -> label == null ? phone.screen("message") == null
				: phone.game(label).equals(phone.screen("message")));
	}

	// Wins the stage being played: one point with six points and all rounds but one already won.
	private void winStage() throws Exception {
		Phone.set(phone.match(), "stageWins", Integer.valueOf(((Integer) phone.screen("targetWins")).intValue() - 1));
		Phone.set(phone.match(), "successCount", Integer.valueOf(6));
		phone.point(true);
		phone.waitForState(24);
	}

	@Test
	public void sevenPointsWinARoundAndTheNextRoundHasTheNextBricks() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		Phone.set(phone.match(), "successCount", Integer.valueOf(6));
		// Six points plus this one make seven and win the round: one stage win, phase 1, points
		// back to 0, a score of 100 + 1000 = 1100, and a new layout of 5 bricks.
		phone.point(true);
		waitForMessage("winLabel");
		waitForMessage("roundLabel");
		assertEquals(1, phone.screen("stageWins"));
		assertEquals(1, phone.screen("phase"));
		assertEquals(0, phone.screen("successCount"));
		assertEquals(1100, Phone.field(((Object[]) phone.game("players"))[0], "score"));
		assertEquals(5, ((int[][]) Phone.field(phone.game("enemies"), "enemies")).length);

		waitForMessage(null);
		Phone.set(phone.match(), "failCount", Integer.valueOf(6));
		// Seven points for the opponent win it the round and move the match to phase 2.
		phone.point(false);
		waitForMessage("loseLabel");
		waitForMessage("roundLabel");
		assertEquals(1, phone.screen("otherWins"));
		assertEquals(2, phone.screen("phase"));
	}

	@Test
	public void whenTimeRunsOutATieGoesToSuddenDeath() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		// With one second left the clock runs out to TIME UP, and at 0 to 0 the round goes to
		// sudden death, with the budget held at 0 and no further banner.
		Phone.set(phone.match(), "budget", Integer.valueOf(1));
		waitForMessage("timeUpLabel");
		waitForMessage("suddenDeathLabel");
		assertTrue((Boolean) phone.screen("tieFlag"));
		waitForMessage(null);
		Thread.sleep(2000);
		assertEquals(0, phone.screen("budget"));
		assertNull(phone.screen("message"));
		phone.point(true);
		waitForMessage("winLabel");
		waitForMessage("roundLabel");
		assertFalse((Boolean) phone.screen("tieFlag"));
		assertEquals(1, phone.screen("stageWins"));

		waitForMessage(null);
		// Leading 2 to 0 when time runs out wins the round with no sudden death.
		Phone.set(phone.match(), "successCount", Integer.valueOf(2));
		Phone.set(phone.match(), "budget", Integer.valueOf(1));
		waitForMessage("timeUpLabel");
		waitForMessage("winLabel");
	}

	@Test
	public void withNoTimeLimitAWonStageAddsNoTimeBonus() throws Exception {
		phone = Phone.toMainMenu();
		// Index 5 is no limit, so the won stage scores only 100 + 1000 = 1100, with no seconds to
		// add.
		Phone.set(phone.the("Settings"), "timeLimitIndex", Integer.valueOf(5));
		phone.newGameToLevelSelect().play();
		winStage();
		assertEquals(1100, Phone.field(((Object[]) phone.game("players"))[0], "score"));
	}

	// Drops an item of the type on the cannon at (x, y) for a few frames.
	private void catchItem(int type, int x, int y) throws Exception {
		// Pausing and waiting 150 ms stops the match before its objects change. Then only puck 0
		// stays, held idle, both cannons are reset, the score is set to 0, and the item is placed
		// still at (x, y).
		Phone.set(phone.match(), "paused", Boolean.TRUE);
		Thread.sleep(150);
		Object[] pucks = (Object[]) phone.game("pucks");
		for (int i = 1; i < pucks.length; i++) {
			Phone.call(pucks[i], "reset");
		}
		Phone.set(pucks[0], "idle", Boolean.TRUE);
		Phone.set(phone.match(), "activeShots", Integer.valueOf(1));
		Phone.call(phone.game("playerCannon"), "init", 0, Boolean.TRUE);
		Phone.call(phone.game("computerCannon"), "init", 0, Boolean.FALSE);
		Phone.set(((Object[]) phone.game("players"))[0], "score", Integer.valueOf(0));
		Object item = phone.game("fallingItem");
		Phone.call(item, "setType", type);
		Phone.set(item, "active", Boolean.TRUE);
		Phone.set(item, "speedY", Integer.valueOf(0));
		Phone.set(item, "posX", Integer.valueOf(x));
		Phone.set(item, "posY", Integer.valueOf(y));
		Phone.set(phone.match(), "paused", Boolean.FALSE);
		Phone.waitUntil(() -> !((Boolean) Phone.call(item, "isActive")).booleanValue());
		Phone.set(phone.match(), "paused", Boolean.TRUE);
		Thread.sleep(150);
	}

	@Test
	public void theCannonThatCatchesAnItemGetsItsEffect() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		phone.play();
		Object you = phone.game("playerCannon");
		Object score = ((Object[]) phone.game("players"))[0];
		// At y 262 the item lands on your cannon. Types 1 and 2 each add a shot. Starting from 0,
		// types 3 and 4 leave the score at 50 and 20. Types 5 and 6 set the width to 55 and 23,
		// types 7 and 8 set the speed to 8 and 2, and type 9 makes the cannon blink.
		catchItem(1, 110, 262);
		assertEquals(2, phone.screen("activeShots"));
		assertTrue((Boolean) Phone.call(((Object[]) phone.game("pucks"))[1], "isActive"));
		catchItem(2, 110, 262);
		assertEquals(3, phone.screen("activeShots"));
		catchItem(3, 110, 262);
		assertEquals(50, Phone.field(score, "score"));
		catchItem(4, 110, 262);
		assertEquals(20, Phone.field(score, "score"));
		catchItem(5, 110, 262);
		assertEquals(55, Phone.call(you, "getWidth"));
		catchItem(6, 110, 262);
		assertEquals(23, Phone.call(you, "getWidth"));
		catchItem(7, 110, 262);
		assertEquals(8, Phone.field(you, "speed"));
		catchItem(8, 110, 262);
		assertEquals(2, Phone.field(you, "speed"));
		catchItem(9, 110, 262);
		assertTrue((Boolean) Phone.field(you, "blinking"));
		// At y 45 the item reaches the computer's cannon instead, which widens while yours is back
		// to 40 after its reset.
		catchItem(5, 110, 45);
		assertEquals(55, Phone.call(phone.game("computerCannon"), "getWidth"));
		assertEquals(40, Phone.call(you, "getWidth"));
	}

	@Test
	public void aWonRowOpensTheNextAndTheThirdRowOpensTheTenthPlanet() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		byte[] planets = planets();
		// With planets 0 and 1 won, RIGHT selects 2. Winning it completes the first row, which
		// opens 3 to 5 while 6 stays locked.
		planets[0] = 2;
		planets[1] = 2;
		phone.press(Phone.RIGHT);
		phone.play();
		winStage();
		assertEquals(2, planets[2]);
		assertEquals(0, planets[3]);
		assertEquals(0, planets[5]);
		assertEquals(1, planets[6]);

		Phone.waitUntil(() -> ((Integer) phone.screen("timer")).intValue() >= 40);
		phone.press(Phone.FIRE);
		phone.waitForState(21);
		// With 3, 4, 6 and 7 won and 8 open, three RIGHT presses select 8, and winning it opens
		// planet 9.
		planets[3] = 2;
		planets[4] = 2;
		planets[6] = 2;
		planets[7] = 2;
		planets[8] = 0;
		phone.press(Phone.RIGHT, 3);
		assertEquals(8, phone.screen("selectedIndex"));
		phone.play();
		winStage();
		assertEquals(0, planets[9]);
	}

	@Test
	public void theTenthPlanetTakesThreeRoundsWithHurdlesLastThenTheEndingStory() throws Exception {
		phone = Phone.toMainMenu().newGameToLevelSelect();
		planets()[9] = 0;
		phone.press(Phone.RIGHT);
		phone.play();
		assertEquals(3, phone.screen("targetWins"));
		// From phase 2 a lost round moves the match to phase 3, which has no bricks and a hurdle
		// in mode 0.
		Phone.set(phone.match(), "phase", Integer.valueOf(2));
		Phone.set(phone.match(), "otherWins", Integer.valueOf(1));
		Phone.set(phone.match(), "failCount", Integer.valueOf(6));
		phone.point(false);
		waitForMessage("roundLabel");
		assertEquals(3, phone.screen("phase"));
		assertEquals(0, Phone.field(phone.game("hurdle"), "mode"));
		assertEquals(0, ((int[][]) Phone.field(phone.game("enemies"), "enemies")).length);

		// The catcher holds a puck that flies into it, then throws it out again.
		waitForMessage(null);
		Phone.set(phone.match(), "paused", Boolean.TRUE);
		Thread.sleep(150);
		Object puck = ((Object[]) phone.game("pucks"))[0];
		Object hurdle = phone.game("hurdle");
		// A puck at (114, 154) is caught when it flies into the hurdle: the hurdle keeps it as its
		// target and the puck stays idle until play resumes and it is thrown out.
		Phone.call(phone.game("playerCannon"), "resetPosition");
		Phone.call(puck, "setPosition", 114, 154);
		Phone.set(puck, "idle", Boolean.FALSE);
		assertTrue((Boolean) Phone.call(puck, "collide", hurdle));
		assertSame(puck, Phone.field(hurdle, "target"));
		assertTrue((Boolean) Phone.field(puck, "idle"));
		Phone.set(phone.match(), "paused", Boolean.FALSE);
		Phone.waitUntil(() -> !((Boolean) Phone.field(puck, "idle")).booleanValue());

		// Another lost round brings phase 4, where the hurdle is in mode 1 and moves along x.
		Phone.set(phone.match(), "otherWins", Integer.valueOf(1));
		Phone.set(phone.match(), "failCount", Integer.valueOf(6));
		phone.point(false);
		waitForMessage("roundLabel");
		assertEquals(4, phone.screen("phase"));
		assertEquals(1, Phone.field(hurdle, "mode"));
		int x = ((Integer) Phone.call(hurdle, "getX")).intValue();
		waitForMessage(null);
		Phone.waitUntil(() -> ((Integer) Phone.call(hurdle, "getX")).intValue() != x);

		// Winning the tenth planet leads from the result screen to state 14, and FIRE then goes to
		// the main menu.
		winStage();
		Phone.waitUntil(() -> ((Integer) phone.screen("timer")).intValue() >= 40);
		phone.press(Phone.FIRE);
		phone.waitForState(14);
		phone.press(Phone.FIRE);
		phone.waitForState(4);
	}
}
