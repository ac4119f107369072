package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Test helper: starts the Cannonball MIDlet headless in MicroEmulator and drives it
 * with key presses, the path the emulator's keys take. The MIDlet's classes are
 * loaded by the emulator's MIDlet class loader, so its objects are read by reflection.
 */
public class Phone {

	/**
	 * These are the key codes the canvas reads. press and hold send them straight to the display.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	private final DisplayAccess display;
	public final Object canvas;

	private Phone(DisplayAccess display, Object canvas) {
		this.display = display;
		this.canvas = canvas;
	}

	// Starts the MIDlet with no saved data.
	public static Phone start() throws Exception {
		// Deleting this folder drops the file record stores of earlier runs.
		deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
		return restart();
	}

	// Starts the MIDlet again, with what the runs before saved.
	public static Phone restart() throws Exception {
		// The file-backed record store keeps data from one start to the next, which restart relies
		// on.
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320",
				"com.bluette.midp.cannonball.Cannonball" });
		// This polls up to 200 × 50 ms, 10 s. The canvas is matched by class name because its
		// class comes from the MIDlet loader, not the test's.
		for (int i = 0; i < 200; i++) {
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			Object current = display == null ? null : display.getCurrent();
			if (current != null && current.getClass().getName().equals("unnamed.GameCanvas")) {
				return new Phone(display, current);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet did not show its canvas");
	}

	// Starts the MIDlet and goes through the intro and the title screen to the main menu.
	public static Phone toMainMenu() throws Exception {
		return start().skipToMainMenu();
	}

	public Phone skipToMainMenu() throws Exception {
		// The intro is state 3, the title state 2 and the main menu 4.
		waitForState(3);
		press(FIRE);
		waitForState(2);
		press(FIRE);
		waitForState(4);
		return this;
	}

	// From the main menu: a new game in the first slot (first class and portrait, name "AAAAAAAA").
	public Phone newGameToLevelSelect() throws Exception {
		// Four FIREs take the first slot, class and portrait to the keyboard. Eight FIREs type A,
		// and the ninth presses the button the cursor lands on.
		press(FIRE, 4);
		waitForState(13);
		press(FIRE, 9);
		waitForState(21);
		return this;
	}

	// From level select: starts the planet and waits until the round's messages are gone.
	public void play() throws Exception {
		press(FIRE);
		waitForState(23);
		waitUntil(() -> field(match(), "message") == null);
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	public static void waitUntil(Check check) throws Exception {
		// 400 × 25 ms is about 10 s.
		for (int i = 0; i < 400; i++) {
			if (check.holds()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("waited in vain");
	}

	private static void deleteAll(File file) {
		// Children go first so directories are empty when deleted. A missing path lists null and
		// is skipped.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		file.delete();
	}

	// One press and release, then the frames that read it.
	public void press(int keyCode) throws Exception {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// Waits up to 100 × 10 ms for a frame to clear pressedKeys, then 160 ms more for the
		// frames after it. If it never clears, the press goes on silently.
		for (int i = 0; i < 100 && ((Integer) field(canvas, "pressedKeys")).intValue() != 0; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(160);
	}

	public void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	public void hold(int keyCode, long millis) throws Exception {
		// The key stays down for millis, so every frame in that time sees it.
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
		Thread.sleep(160);
	}

	public int state() throws Exception {
		return ((Number) field(canvas, "state")).intValue();
	}

	public void waitForState(int state) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (state() == state) {
				// Once the state is reached, 100 ms more lets the new screen run before the next
				// key.
				Thread.sleep(100);
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("state " + state() + " instead of " + state);
	}

	// Ends the MIDlet the way its loop ends: saved, then destroyed.
	public void quit() throws Exception {
		call(canvas, "stop");
		Thread.sleep(300);
	}

	public Object menu() throws Exception {
		return field(canvas, "menuScreen");
	}

	public Object match() throws Exception {
		return field(canvas, "gameScreen");
	}

	public Object game(String name) throws Exception {
		return field(the("Game"), name);
	}

	public Object screen(String name) throws Exception {
		return field(match(), name);
	}

	// Sends the puck past the top (a point for you) or past the bottom (a point lost).
	public void point(boolean forYou) throws Exception {
		Object screen = match();
		set(screen, "paused", Boolean.TRUE);
		// The pause and 150 ms let the frame in flight finish before the objects are moved.
		Thread.sleep(150);
		Object game = the("Game");
		Object you = field(game, "playerCannon");
		Object computer = field(game, "computerCannon");
		call(you, "resetPosition");
		call(computer, "resetPosition");
		call(you, "setPosition", 180, 267);
		call(computer, "setPosition", 180, 42);
		Object puck = ((Object[]) field(game, "pucks"))[0];
		set(puck, "idle", Boolean.FALSE);
		call(puck, "setDirection", 8);
		// At y 50 moving up the puck leaves at the top; at y 264 moving down it leaves at the
		// bottom.
		call(puck, "setPosition", 14, forYou ? 50 : 264);
		set(puck, "movingDown", Boolean.valueOf(!forYou));
		set(screen, "paused", Boolean.FALSE);
	}

	// The singleton of one of the MIDlet's classes, e.g. "Game" or "Settings".
	public Object the(String className) throws Exception {
		// Loading through the canvas's class loader gives the running MIDlet's singleton, not a
		// second copy on the test class path.
		Class<?> type = canvas.getClass().getClassLoader().loadClass("unnamed." + className);
		return type.getMethod("getInstance").invoke(null);
	}

	public Object staticField(String className, String name) throws Exception {
		Class<?> type = canvas.getClass().getClassLoader().loadClass("unnamed." + className);
		return fieldOf(type, name).get(null);
	}

	public static Object field(Object target, String name) throws Exception {
		return fieldOf(target.getClass(), name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		fieldOf(target.getClass(), name).set(target, value);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		// Overloads are told apart only by argument count. The first match wins, searching the
		// subclass before its superclasses. Primitive arguments arrive boxed and invoke unboxes
		// them.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field fieldOf(Class<?> type, String name) throws Exception {
		// Walks up the superclasses so inherited private fields are found too.
		for (Class<?> t = type; t != null; t = t.getSuperclass()) {
			try {
				Field field = t.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
