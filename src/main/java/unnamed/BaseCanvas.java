package unnamed;

import javax.microedition.lcdui.Canvas;

/*
 * Keeps the keys as bits: 1 << getGameAction(keyCode) for the game keys
 * (FIRE is 0x100), and bits of their own for the soft keys and the clear key
 * (key codes -6, -7 and -8 give 0x40000, 0x80000 and 0x100000).
 */
public abstract class BaseCanvas extends Canvas {

	private static final int LEFT_SOFT_KEY = 1 << 18;
	private static final int RIGHT_SOFT_KEY = 1 << 19;
	static final int CLEAR_KEY = 1 << 20;

	private int pressedKeys;
	private int heldKeys;
	private int lastKeyCode;
	private boolean drawn;

	private int keyBit(int keyCode) {
		if (keyCode <= -6 && keyCode >= -8) {
			// For -6 the shift is 12 + 6 = 18. Game actions go no higher than 12, so bits 18 to 20
			// never clash with them. A key with no game action gives action 0, bit 1, which no
			// test below reads.
			return 1 << (12 - keyCode);
		}
		return 1 << getGameAction(keyCode);
	}

	protected synchronized void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		pressedKeys |= bit;
		heldKeys |= bit;
		lastKeyCode = keyCode;
	}

	protected synchronized void keyReleased(int keyCode) {
		// Only the held bit is cleared, so a tap that ends between two polls is still seen once
		// through pressedKeys.
		heldKeys &= ~keyBit(keyCode);
	}

	// Keys pressed since the last read (menus).
	public synchronized int readKeys() {
		int keys = pressedKeys;
		pressedKeys = 0;
		return keys;
	}

	// Game keys held now and keys pressed since the last poll (play): the soft
	// keys and the clear key count once for each press.
	public synchronized int pollKeys() {
		// The soft keys and the clear key are dropped from the held bits, so holding one does not
		// repeat it on every poll.
		int keys = (heldKeys & ~(LEFT_SOFT_KEY | RIGHT_SOFT_KEY | CLEAR_KEY)) | pressedKeys;
		pressedKeys = 0;
		return keys;
	}

	// The last key code pressed, or 0.
	public synchronized int pollInput() {
		int keyCode = lastKeyCode;
		lastKeyCode = 0;
		return keyCode;
	}

	// Draws one frame.
	public void tick() {
		repaint();
		// serviceRepaints waits for paint to finish, so drawn is set only once the frame is on
		// screen.
		serviceRepaints();
		drawn = true;
	}

	// Back on screen: keys pressed or held while hidden are dropped.
	public synchronized void resume() {
		pressedKeys = 0;
		heldKeys = 0;
		lastKeyCode = 0;
	}

	// Before a loading step: the frame last drawn stays on screen a moment
	// (the logo splash).
	public void prepare() {
		// The pause happens only after a tick. Loading steps with no frame between them do not
		// wait again.
		if (drawn) {
			drawn = false;
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
		}
	}

	public boolean isBackPressed(int keys) {
		return (keys & LEFT_SOFT_KEY) != 0;
	}

	public boolean isSelectPressed(int keys) {
		return (keys & RIGHT_SOFT_KEY) != 0;
	}

	public boolean isUpPressed(int keys) {
		return (keys & (1 << UP)) != 0;
	}

	public boolean isDownPressed(int keys) {
		return (keys & (1 << DOWN)) != 0;
	}

	public boolean isLeftPressed(int keys) {
		return (keys & (1 << LEFT)) != 0;
	}

	public boolean isRightPressed(int keys) {
		return (keys & (1 << RIGHT)) != 0;
	}

	public boolean isFirePressed(int keys) {
		return (keys & (1 << FIRE)) != 0;
	}
}
