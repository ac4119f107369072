/*
 * A central obstacle with two behaviours set by init: mode 0 is a four-frame spinner that catches
 * one Puck, pulls it toward (83, 100) and then flings it off on a random slope, and mode 1 is a
 * three-frame block sliding between x 10 and 230 at 4 pixels per update. Puck.collide calls attach
 * for mode 0 and bounces itself off mode 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Hurdle {
	public int mode, hitOffsetX, hitOffsetY, hitWidth, hitHeight, speed;
	private int frame;
	
	private int targetCount;
	private Puck target;
	private int counter;
	
	private int phase;

	private int x, y, frameWidth, frameHeight;
	
	public void init(int m) {
		mode = m;
		frame = 0;
		target = null;
		phase = 0;
		// Both modes centre the frame on (120, 160); the hit box is inset 11 pixels per side in
		// mode 0 and 1 pixel in mode 1.
		switch (m) {
		case 0:
			frameWidth = ImageBank.getInstance().specialType1Image.getWidth() / 4;
			frameHeight = ImageBank.getInstance().specialType1Image.getHeight();
			x = 120 - (frameWidth >> 1);
			y = 160 - (frameHeight >> 1);
			
			hitOffsetX = 11;
			hitOffsetY = 11;
			hitWidth = frameWidth - 22;
			hitHeight = frameHeight - 22;
			break;
		case 1:
			frameWidth = ImageBank.getInstance().specialType2Image.getWidth() / 3;
			frameHeight = ImageBank.getInstance().specialType2Image.getHeight();
			x = 120 - (frameWidth >> 1);
			y = 160 - (frameHeight >> 1);
			
			hitOffsetX = 1;
			hitOffsetY = 1;
			hitWidth = frameWidth - 2;
			hitHeight = frameHeight - 2;
			speed = -4;
			break;
		}
	}
	
	public void update() {
		if (mode == 0) {
			frame++;
			if (frame >= 4) {
				frame = 0;
			}
			if (target == null)
				return;
			
			// attach sets targetCount to 10 to 19: until counter reaches it the puck creeps one
			// pixel per axis toward (83, 100); on reaching it the puck gets random signs and slope
			// 3 to 8; after it the puck is let go once its box clears the hurdle, and every third
			// release advances its frame.
			if (counter == targetCount) {
				if (randomInt(2) == 0) {
					target.movingRight = true;
				} else {
					target.movingRight = false;
				}
				if (randomInt(2) == 0) {
					target.movingDown = true;
				} else {
					target.movingDown = false;
				}
				int dir = randomInt(6);
				dir += 3;
				target.setDirection(dir);
				target.idle = false;
				counter++;
			} else if (counter > targetCount) {
				if (!collidesWithTarget()) {
					if (phase == 2) {
						target.advanceFrame();
						phase = 0;
					} else {
						phase++;
					}
					target = null;
				}
			} else {
				if (target.getX() > 83) {
					target.setPosition(target.getX() - 1, target.getY());
				} else if (target.getX() < 83) {
					target.setPosition(target.getX() + 1, target.getY());
				}
				if (target.getY() > 100) {
					target.setPosition(target.getX(), target.getY() - 1);
				} else if (target.getY() < 100) {
					target.setPosition(target.getX(), target.getY() + 1);
				}
				counter++;
			}
		} else {
			frame++;
			if (frame >= 3) {
				frame = 0;
			}
			x += speed;
			if (x < 10) {
				speed = 4;
				x = 10;
			} else if (x + frameWidth > 230) {
				speed = -4;
				x = 230 - frameWidth;
			}
		}
	}
	
	/**
	 * Comparisons are strict, so boxes that only share an edge do not overlap.
	 */
	private boolean overlaps(int ax, int ay, int ax2, int ay2, int bx, int by, int bx2, int by2) {
		if (bx < ax2 && by < ay2 && bx2 > ax && by2 > ay) {
			return true;
		}
		return false;
	}
	
	public boolean collidesWithTarget() {
		int tx = target.getX() + target.offsetX;
		int ty = target.getY() + target.offsetY;
		int tx2 = tx + target.hitWidth;
		int ty2 = ty + target.hitHeight;
		
		int bx = x + hitOffsetX;
		int by = y + hitOffsetY;
		int bx2 = bx + hitWidth;
		int by2 = by + hitHeight;
		
		if (overlaps(tx, ty, tx2, ty2, bx, by, bx2, by2))
			return true;
		return false;
	}
	
	/**
	 * Takes the remainder of a random int by n and redraws while bits - val + (n - 1) is negative.
	 * Example: n = 6, bits = 20 gives val = 2, and 23 is not negative, so 2 is returned.
	 */
	public int randomInt(int n) {
		if (n <= 0) {
			throw new IllegalArgumentException("n must be positive");
		}
		int bits, val;
		do {
			bits = Game.getInstance().random.nextInt();
			val = bits % n;
		} while (bits - val + (n - 1) < 0);
		return val;
	}
	
	public void draw(Graphics g) {
		if (mode == 0) {
			GameCanvas.drawClipped(g, ImageBank.getInstance().specialType1Image, frame * frameWidth, 0, 
					frameWidth, frameHeight, 0,
					x, y, 0);
		} else {
			GameCanvas.drawClipped(g, ImageBank.getInstance().specialType2Image, frame * frameWidth, 0, 
					frameWidth, frameHeight, 0,
					x, y, 0);
		}
	}
	
	public void attach(Puck p) {
		if (target == null) {
			target = p;
			target.idle = true;
			counter = 0;
			targetCount = randomInt(10);
			targetCount += 10;
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
