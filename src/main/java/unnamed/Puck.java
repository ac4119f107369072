/*
 * A 12 by 12 ball moved a pixel per call along an integer slope: setDirection picks the step pair,
 * stepMove walks it in the signs given by movingRight and movingDown, and clampX bounces it off
 * walls at x 10 and 230. collide handles a Hurdle, moveByScan hands the ball to the player cannon
 * when moving down and the computer cannon when moving up, and advanceFrame raises sprite frame
 * and speed together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Puck {

	private int x, y;
	private int width = 12;
	private int height = 12;
	private int stepX, stepY;
	private int speed;
	public boolean movingDown, movingRight, released;
	private int remainingX, remainingY;

	public int offsetX = 0;
	public int offsetY = 0;
	public int hitWidth = 12;
	public int hitHeight = 12;

	private boolean active = false;
	public boolean idle;
	public int animFrame;
	public boolean hit;
	private int hitKind;

	/**
	 * A startSpeed of 0 means 9 plus classIndex. The step pair seeds both stepX/stepY and the
	 * first round's remaining counts.
	 */
	public void launch(int classIndex, int unused, int startSpeed, int px, int py, int sx, int sy, int frame) {
		hit = false;
		active = true;
		idle = false;

		if (startSpeed != 0) {
			speed = startSpeed;
		} else {
			speed = 9;
			speed += classIndex;
		}

		x = px;
		y = py;
		remainingX = sx;
		stepX = sx;
		remainingY = sy;
		stepY = sy;
		animFrame = frame;
	}

	public void reset() {
		active = false;
		idle = true;
		speed = 0;
		x = 0;
		y = 0;
	}

	public int getDirX() {
		return stepX;
	}

	public int getDirY() {
		return stepY;
	}

	public boolean isActive() {
		return active;
	}

	public void setHit(boolean f, int index) {
		hit = f;
		hitKind = index;
	}

	public void draw(Graphics g) {
		if (active) {
			// Frames sit 24 pixels apart in ballImage, with the hit variant 12 pixels further
			// right; a frame outside 0 to 5 draws the first cell.
			int srcX = 0;
			switch (animFrame) {
			case 0:
				srcX = 0;
				break;
			case 1:
				srcX = 24;
				break;
			case 2:
				srcX = 48;
				break;
			case 3:
				srcX = 72;
				break;
			case 4:
				srcX = 96;
				break;
			case 5:
				srcX = 120;
				break;
			}
			if (hit) {
				srcX += 12;
			}
			GameCanvas.drawClipped(g, ImageBank.getInstance().ballImage,
					srcX, 0, width, height, 0, x, y, 0);
		}
	}

	public boolean collide(Hurdle geo) {

		int targetLeft = geo.getX() + geo.hitOffsetX;
		int targetTop = geo.getY() + geo.hitOffsetY;
		int targetRight = targetLeft + geo.hitWidth;
		int targetBottom = targetTop + geo.hitHeight;

		int puckLeft = x + offsetX;
		int puckTop = y + offsetY;
		int puckRight = puckLeft + hitWidth;
		int puckBottom = puckTop + hitHeight;

		if (!overlaps(targetLeft, targetTop, targetRight, targetBottom,
				puckLeft, puckTop, puckRight, puckBottom)) {
			return false;
		}

		// Mode 0 hurdles take the puck over through attach, which ignores it if the hurdle already
		// holds one; true is returned either way.
		if (geo.mode == 0) {
			geo.attach(this);
			return true;
		} else {
			boolean hitBottom = false;
			boolean hitTop = false;
			boolean hitRight = false;
			boolean hitLeft = false;

			// For mode 1, the hurdle box is probed shifted by its own width toward the side the
			// puck comes from, and by its height vertically, trimmed 1 pixel on the other axis;
			// overlapping a probe means the puck straddles that edge, so that axis flips and the
			// puck steps 1 pixel back out. A random slope 3 to 8 follows.
			if (movingRight) {
				if (overlaps(targetLeft - geo.hitWidth, targetTop + 1,
						targetRight - geo.hitWidth, targetBottom - 1, puckLeft,
						puckTop, puckRight, puckBottom)) {
					hitLeft = true;
				}
			} else {
				if (overlaps(targetLeft + geo.hitWidth, targetTop + 1,
						targetRight + geo.hitWidth, targetBottom - 1, puckLeft,
						puckTop, puckRight, puckBottom)) {
					hitRight = true;
				}
			}

			if (movingDown) {
				if (overlaps(targetLeft + 1, targetTop - geo.hitHeight,
						targetRight - 1, targetBottom - geo.hitHeight, puckLeft,
						puckTop, puckRight, puckBottom)) {
					hitTop = true;
				}
			} else {
				if (overlaps(targetLeft + 1, targetTop + geo.hitHeight,
						targetRight - 1, targetBottom + geo.hitHeight, puckLeft,
						puckTop, puckRight, puckBottom)) {
					hitBottom = true;
				}
			}

			if (hitLeft) {
				movingRight = false;
				x--;
			}
			if (hitRight) {
				movingRight = true;
				x++;
			}
			if (hitTop) {
				movingDown = false;
				y--;
			}
			if (hitBottom) {
				movingDown = true;
				y++;
			}

			int direction = geo.randomInt(6) + 3;
			setDirection(direction);
			return true;
		}
	}

	/**
	 * Returns true when the puck meets the cannon it is heading toward, after that cannon's
	 * steerBall has run and the vertical direction has flipped; a holding cannon advances the
	 * frame first. released becomes true after the player's cannon and false after the computer's.
	 */
	public boolean moveByScan() {
		if (movingDown) {
			int cannonLeft = Game.getInstance().playerCannon.getPosX();
			int cannonTop = Game.getInstance().playerCannon.getPosY();
			int cannonRight = cannonLeft
					+ Game.getInstance().playerCannon.getWidth();
			int cannonBottom = cannonTop
					+ Game.getInstance().playerCannon.getHeight();

			int puckLeft = x + offsetX;
			int puckTop = y + offsetY;
			int puckRight = puckLeft + hitWidth;
			int puckBottom = puckTop + hitHeight;

			if (overlaps(cannonLeft, cannonTop, cannonRight, cannonBottom,
					puckLeft, puckTop, puckRight, puckBottom)) {
				if(Game.getInstance().playerCannon.holding)
					advanceFrame();
				Game.getInstance().playerCannon.steerBall(this);
				movingDown = false;
				released = true;
				return true;
			}
		} else {
			int cannonLeft = Game.getInstance().computerCannon.getPosX();
			int cannonTop = Game.getInstance().computerCannon.getPosY();
			int cannonRight = cannonLeft
					+ Game.getInstance().computerCannon.getWidth();
			int cannonBottom = cannonTop
					+ Game.getInstance().computerCannon.getHeight();

			int puckLeft = x + offsetX;
			int puckTop = y + offsetY;
			int puckRight = puckLeft + hitWidth;
			int puckBottom = puckTop + hitHeight;

			if (overlaps(cannonLeft, cannonTop, cannonRight, cannonBottom,
					puckLeft, puckTop, puckRight, puckBottom)) {
				if(Game.getInstance().computerCannon.holding)
					advanceFrame();
				Game.getInstance().computerCannon.steerBall(this);
				movingDown = true;
				released = false;
				return true;
			}
		}

		return false;
	}

	/**
	 * With width 12, x stays within 10 to 218; a true result means the puck was moved back and
	 * turned.
	 */
	public boolean clampX() {
		if (x < 10) {
			x = 10;
			movingRight = true;
			return true;
		} else if (x + width > 230) {
			x = 230 - width;
			movingRight = false;
			return true;
		}
		return false;
	}

	private boolean overlaps(int ax, int ay, int ax2, int ay2, int bx, int by,
			int bx2, int by2) {
		if (bx < ax2 && by < ay2 && bx2 > ax && by2 > ay) {
			return true;
		}
		return false;
	}

	/*
	 * Uses modified bresenham algorithm for movement.
	 * 
	 * To move down or left, set the "movingDown" or "movingRight" variables
	 * accorddingly. Uses remainingX and remainingY to track the current round.
	 * 
	 * Returns the number of pixels moved. One to move only X/Y, two to move
	 * both
	 */
	public int stepMove() {
		// Example, slope 3 (stepX 2, stepY 1): remaining 2 and 1 moves x only; remaining 1 and 1
		// moves both and returns 2; both at 0 starts a new round, so x gains 2 for each pixel of
		// y.
		int roundPixels = 1;

		// reset round if necessary
		if (remainingX == 0 && remainingY == 0) {
			remainingX = stepX;
			remainingY = stepY;
		}

		int px = movingRight ? 1 : -1;
		int py = movingDown ? 1 : -1;

		if (remainingX == remainingY) {
			x += px;
			y += py;
			remainingX--;
			remainingY--;
			roundPixels = 2;
		} else if (remainingX > remainingY) {
			x += px;
			remainingX--;
		} else {
			y += py;
			remainingY--;
		}

		return roundPixels;
	}

	/**
	 * Each case is an x:y pixel ratio per round, from 2:1 at 3 to 1:8 at 8; other values keep the
	 * current pair.
	 */
	public void setDirection(int d) {
		switch (d) {
		case 3:
			stepX = 2;
			stepY = 1;
			break;
		case 4:
			stepX = 5;
			stepY = 4;
			break;
		case 5:
			stepX = 4;
			stepY = 5;
			break;
		case 6:
			stepX = 1;
			stepY = 2;
			break;
		case 7:
			stepX = 2;
			stepY = 7;
			break;
		case 8:
			stepX = 1;
			stepY = 8;
			break;
		}
	}

	public void setPosition(int px, int py) {
		x = px;
		y = py;
	}

	/**
	 * Caps at frame 5; each step adds 2 speed, so a ball launched at speed 9 on frame 0 reaches 19
	 * on frame 5.
	 */
	public void advanceFrame() {
		if (animFrame < 5) {
			animFrame++;
			speed += 2;
		}
	}

	public int getFrame() {
		return animFrame;
	}

	public int getSpeed() {
		return speed;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
