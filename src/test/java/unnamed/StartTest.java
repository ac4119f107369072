/*
 * Starts with no saved data, passes intro (state 3) and title (state 2) to the main menu, and
 * checks wrapping: UP from item 0 gives 6, two DOWNs give 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughIntroAndTitleToMainMenuAndWrapsItsItems() throws Exception {
		Phone phone = Phone.start();
		phone.waitForState(3);
		phone.press(Phone.FIRE);
		phone.waitForState(2);
		phone.press(Phone.FIRE);
		phone.waitForState(4);
		Object menu = phone.menu();
		phone.press(Phone.UP);
		assertEquals(6, Phone.field(menu, "menuIndex"));
		phone.press(Phone.DOWN, 2);
		assertEquals(1, Phone.field(menu, "menuIndex"));
		phone.quit();
	}
}
