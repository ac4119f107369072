/*
 * Models one cannon at the bottom or top of the playfield. It is controlled either by the player
 * through the move methods, or by the computer after configure is called. Each frame the owner
 * calls update, which moves or launches a held ball, runs the grab timing and the blink cycle, and
 * clamps x to 10..230-width; paint then draws the current state. A ball is attached with load and
 * sent off with releaseBall, or for the computer straight from update. In both cases steerBall
 * picks its direction from where the ball's centre lies across the cannon's width. Collisions go
 * through Game.getInstance().enemies and random draws through Game.getInstance().random.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CannonBot
{
	/**
	 * Top-left corner in screen pixels; update and the horizontal move loops keep posX within
	 * 10..230-width.
	 */
	private int posX, posY;
	/**
	 * Width follows the level (23, 40 or 55 via setLevel); height stays 15 and is also the sprite
	 * row step used in paint.
	 */
	private int width, height;
	private int index;
	/**
	 * Size level kept in 0..2 by grow and shrink; setLevel and paint pick width and sprites from
	 * it.
	 */
	private int level;
	/**
	 * Pixels moved per move call, taken one pixel at a time; speedUp and slowDown keep it within
	 * 2..15, while configure adds its bonus without that clamp.
	 */
	private int speed;
	public int imageX;
	public int imageY;
	public int imageSize;
	public int frameCount;
	
	/**
	 * Ball attached by load; while non-null the cannon cannot move vertically and update handles
	 * its launch.
	 */
	private Puck heldBall;
	/**
	 * Ball the computer follows horizontally in update; set by setTrackedBall and cleared by
	 * resetPosition.
	 */
	private Puck trackedBall;
	
	private boolean isBottom;
	private boolean isComputer;
	private boolean visible;
	
	public static int CHANCE_COLUMN = 0;
	public static int SPEED_COLUMN = 1;
	public static int EXTRA_COLUMN = 2;
	/**
	 * Computer tuning rows chosen by configure's row: CHANCE_COLUMN is compared with
	 * nextRandom(25) each update to trigger releaseBall, so higher rows try more often;
	 * SPEED_COLUMN is the base speed.
	 */
	public static int[][] LEVEL_TABLE = 
	{
		{1, 5, 1},
		{2, 5, 1},
		{2, 6, 2},
		{3, 7, 2},
		{3, 8, 3},
		{4, 8, 3},
		{5, 9, 4},
		{6, 9, 4},
		{7, 10, 5},
		{8, 11, 6}
	};
	
	public boolean blinking;
	private int blinkTimer;
	
	private int tableRow;
	
	/**
	 * holding covers the short window after a grab starts; grabPending is set by releaseBall when
	 * no ball is held, is consumed by the next updateGrab, and shifts the sprite row in paint.
	 */
	public boolean holding;
	public boolean grabPending;
	
	/**
	 * grabTimer counts updates since a grab started; launchTimer counts updates since load for the
	 * player's auto-launch.
	 */
	private int grabTimer;
	private int launchTimer;
	
	public CannonBot()
	{
	}
	
	
	/**
	 * Must run before use: sets the side and makes the cannon player-controlled at level 1 with
	 * speed 5. resetPosition then centres it.
	 */
	public void init(int index, boolean isBottom)
	{
		this.index = index;
		this.isBottom = isBottom;
		isComputer = false;
		level = 1;
		width = 40;
		height = 15;
		visible = true;
		blinking = false;
		
		if (isBottom)
		{
			imageX = 0;
			imageY = 0;
			imageSize = 40;
			frameCount = 3;
		}
		else
		{
			imageX = 0;
			imageY = 8;
			imageSize = 40;
			frameCount = 3;
		}
		
		speed = 5;
		
		resetPosition();
	}
	
	
	public void resetPosition()
	{
		heldBall = null;
		trackedBall = null;
		// Centres horizontally on x 120, so with width 40 posX = 100. The bottom cannon sits flush
		// with y 282 (282 - 15 = 267), the top one at 42.
		posX = 120 - width / 2;
		
		if (isBottom)
			posY = 282 - height;
		else
			posY = 42;
		
		holding = false;
		grabPending = false;
	}
	
	
	/**
	 * Restarts the blink cycle from step 0; the flag stays set until stopBlink, and update drives
	 * visibility from blinkTimer.
	 */
	public void freeze()
	{
		blinking = true;
		blinkTimer = 0;
	}
	
	
	public void stopBlink()
	{
		blinking = false;
	}
	
	
	/**
	 * Raises the level by one, up to 2, and reapplies width and sprite data through setLevel.
	 */
	public void grow()
	{
		if (level < 2)
			level++;
		
		setLevel(level);
	}
	
	
	public void shrink()
	{
		if (level > 0)
			level--;
		
		setLevel(level);
	}
	
	
	/**
	 * Values other than 0, 1 or 2 are stored, but width and the image fields stay unchanged.
	 */
	public void setLevel(int level)
	{
		this.level = level;
		
		switch (level)
		{
			case 0:
				width = 23;
				
				if (isBottom)
				{
					imageX = 0;
					imageY = 0;
					imageSize = 16;
					frameCount = 3;
				}
				else
				{
					imageX = 0;
					imageY = 8;
					imageSize = 16;
					frameCount = 3;
				}
				
				break;
				
			case 1:
				width = 40;
				
				if (isBottom)
				{
					imageX = 0;
					imageY = 0;
					imageSize = 40;
					frameCount = 3;
				}
				else
				{
					imageX = 0;
					imageY = 8;
					imageSize = 40;
					frameCount = 3;
				}
				
				break;
				
			case 2:
				width = 55;
				
				if (isBottom)
				{
					imageX = 0;
					imageY = 0;
					imageSize = 55;
					frameCount = 3;
				}
				else
				{
					imageX = 0;
					imageY = 8;
					imageSize = 55;
					frameCount = 3;
				}
				
				break;
		}
	}
	
	
	public void speedUp()
	{
		speed += 3;
		
		if (speed > 15)
			speed = 15;
    }
    
    
	public void slowDown()
	{
		speed -= 3;
		
		if (speed < 2)
			speed = 2;
	}
    
    
	/**
	 * Switches to computer control. The row also fixes the grab chance read in update, so it must
	 * be 0..9. Example: row 3 with bonus 2 gives speed 7 + 2 = 9.
	 */
	public void configure(int bonus, int row)
	{
		isComputer = true;
		tableRow = row;
		speed = LEVEL_TABLE[row][SPEED_COLUMN];
		speed += bonus;
	}
	
	
	public void update()
	{
        if (isComputer)
		{
			// The computer launches a held ball at once, downward and with released false;
			// FallingItem.bounceBall reads released to choose which way a struck block's item
			// moves.
			if (this.heldBall != null)
			{
				steerBall(this.heldBall);
				
				this.heldBall.released = false;
				this.heldBall.idle = false;
                this.heldBall.movingDown = true;
                
				this.heldBall = null;
            }
			else
			{
				// Track the ball
				if ((trackedBall != null) && (!trackedBall.movingDown))
				{
					// Follows the ball only while it heads up. The dead band runs from a quarter
					// to three quarters of the width: for width 40 at posX 100, the cannon stays
					// put while the ball's centre is within 110..130.
					int ballCenter = trackedBall.getX() + (trackedBall.getWidth() >> 1);
					int target = posX + (width >> 2);
					
					if (ballCenter < target)
						moveLeft();
					else if (ballCenter > target + (width >> 1))
						moveRight();
				}
				
				// With no grab queued, updateGrab ages the current grab, and a draw at or below
				// the row's chance queues a new one through releaseBall, which queues only when
				// not holding. The updateGrab in the else branch turns the queued grab into
				// holding on the next update.
				if (!grabPending)
				{
					updateGrab();
					
					if (nextRandom(25) <= LEVEL_TABLE[tableRow][CHANCE_COLUMN])
						releaseBall();
				}
				else
				{
					updateGrab();
				}
            }
        }
        else
        {
			// Hold on to ball
			if (this.heldBall != null)
			{
				// The player's held ball slides 3 px per update toward the cannon's middle, first
				// snapping to the edge if its centre is past it. The 4 px dead zone lies right of
				// middle for the bottom cannon and left of it for the top one.
				if (isBottom)
				{
					int ballCenter = this.heldBall.getX() + (this.heldBall.getWidth() >> 1);
					int mid = posX + (width >> 1);
					int left = posX;
					int right = posX + width;
					
					if (ballCenter < mid)
					{
						if (ballCenter < left)
							this.heldBall.setPosition(left - (this.heldBall.getWidth() >> 1), this.heldBall.getY());
						
						this.heldBall.setPosition(this.heldBall.getX() + 3, this.heldBall.getY());
					}
					else if (ballCenter > mid + 4)
					{
						if (ballCenter > right)
							this.heldBall.setPosition(right - (this.heldBall.getWidth() >> 1), this.heldBall.getY());
						
						this.heldBall.setPosition(this.heldBall.getX() - 3, this.heldBall.getY());
					}
				}
				else
				{
					int ballCenter = this.heldBall.getX() + (this.heldBall.getWidth() >> 1);
					int mid = posX + (width >> 1);
					int left = posX;
					int right = posX + width;
					
					if (ballCenter < mid - 4)
					{
						if (ballCenter < left)
							this.heldBall.setPosition(left - (this.heldBall.getWidth() >> 1), this.heldBall.getY());
						
						this.heldBall.setPosition(this.heldBall.getX() + 3, this.heldBall.getY());
					}
					else if (ballCenter > mid)
					{
						if (ballCenter > right)
							this.heldBall.setPosition(right - (this.heldBall.getWidth() >> 1), this.heldBall.getY());
						
						this.heldBall.setPosition(this.heldBall.getX() - 3, this.heldBall.getY());
					}
				}
				
				// Automatically release held ball
				if (launchTimer == 71)
					releaseBall();
				else
					launchTimer++;
			}
        }
        
        // Blinking
        if (blinking == true)
		{
			// Visible on steps 0-2, 5-6, 9-10, 41-42, 45-46 and 49-78, hidden on the others. At 79
			// the timer is set to 0 and the increment below makes it 1, so later cycles skip step
			// 0.
			if (blinkTimer <= 2)
				visible = true;
			else if (blinkTimer <= 4)
				visible = false;
			else if (blinkTimer <= 6)
				visible = true;
			else if (blinkTimer <= 8)
				visible = false;
			else if (blinkTimer <= 10)
				visible = true;
			else if (blinkTimer <= 40)
				visible = false;
			else if (blinkTimer <= 42)
				visible = true;
			else if (blinkTimer <= 44)
				visible = false;
			else if (blinkTimer <= 46)
				visible = true;
			else if (blinkTimer <= 48)
				visible = false;
			else if (blinkTimer <= 78)
				visible = true;
			else
				blinkTimer = 0;
			
			blinkTimer++;
        }
        else
        {
            visible = true;
        }
        
        // Limit position
        if (posX < 10)
        {
            posX = 10;
        }
        else if (posX + width > 230)
        {
            posX = 230 - width;
        }
	}
	
	
	/**
	 * Retries nextInt while bits - val + (bound - 1) is negative; this rejects draws in the top
	 * partial block, where that sum overflows, and most negative draws.
	 */
	public int nextRandom(int bound)
	{
		if (bound <= 0)
			throw new IllegalArgumentException ("n must be positive");

		int bits, val;
		
		do
		{
			bits = Game.getInstance().random.nextInt();    
			val = bits % bound;
			
		}
		while (bits - val + (bound-1) < 0);
		
		return val;
	}
	
	
	// Move left
	public void moveLeft()
	{
		// Moves one pixel per step so the cannon stops right beside the first enemy it would
		// touch, or at the left wall at x 10, instead of jumping into it.
		for (int step = 0; step < speed; step++)
		{
			posX--;
			
			if (Game.getInstance().enemies.collidesAny(this))
			{
                posX++;
                break;
			}
			
			if (posX < 10)
			{
				posX++;
				break;
			}
		}
	}
	
	
	// Move right
	public void moveRight()
	{
		for (int step = 0; step < speed; step++)
		{
            posX++;
            
            if (Game.getInstance().enemies.collidesAny(this))
            {
                posX--;
                break;
			}
			
			if (posX + width > 230)
			{
				posX--;
				break;
			}
		}
	}


	// Move up
	public void moveUp()
	{
		// Cannonbots cannot move while holding a ball
		if (heldBall != null)
			return;
		
		// The bottom cannon ranges from y 190 down to the floor, the top cannon from y 42 to 140 -
		// height. A collision undoes the last pixel, while crossing a limit snaps to it.
		for (int step = 0; step < speed; step++)
		{
			posY--;
			
			if (isBottom)
			{
				// Check for collisions
				if (Game.getInstance().enemies.collidesAny(this))
				{
					posY++;
					break;
				}

				// Top of the bottom half
				if (posY < 190)
				{
					posY = 190;
					break;
				}
			}
			else
			{
				// Check for collisions
				if (Game.getInstance().enemies.collidesAny(this))
				{
					posY++;
					break;
				}

				// Top of the map
				if (posY < 42)
				{
					posY = 42;
					break;
				}
			}
		}
	}


	// Move down
	public void moveDown()
	{
		// Cannonbots cannot move while holding a ball
		if (heldBall != null)
			return;
		
		for (int step = 0; step < speed; step++)
		{
			posY++;
			
			if (isBottom)
			{
				// Check for collisions
				if (Game.getInstance().enemies.collidesAny(this))
				{
					posY--;
					break;
				}

				// Bottom of the map
				if (posY + height > 282)
				{
					posY = 282 - height;
					break;
				}
			}
			else
			{
				// Check for collisions
				if (Game.getInstance().enemies.collidesAny(this))
				{
					posY--;
					break;
				}

				// Bottom of the top half
				if (posY + height > 140)
				{
					posY = 140 - height;
					break;
				}
			}
		}
	}
	
	
	public void setTrackedBall(Puck ball)
	{
		this.trackedBall = ball;
	}
	
	
	public boolean isLoaded()
	{
		if (this.heldBall != null)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Pins the ball centred on the cannon face: above it for the bottom cannon, below it for the
	 * top one, shifted 2 px right or left. Example: posX 100, width 40, ball width 10 gives x =
	 * 100 + 20 - 5 + 2 = 117.
	 */
	public void load(Puck ball)
	{
		this.heldBall = ball;
		
		int x;
		int y;
		
		if (isBottom)
		{
			x = posX + (width >> 1) - (this.heldBall.getWidth() >> 1) + 2;
			y = posY - this.heldBall.getHeight();
		}
		else
		{
			x = posX + (width >> 1) - (this.heldBall.getWidth() >> 1) - 2;
			y = posY + height;
		}
		
		this.heldBall.idle = true;
		this.heldBall.setPosition(x, y);
		
		launchTimer = 0;
	}
	
	
	/**
	 * With a ball: steer it and send it upward with released true. Without a ball: queue a grab
	 * unless one is already holding.
	 */
	public void releaseBall()
	{
		if (heldBall != null)
		{
			steerBall(heldBall);
			
			heldBall.released = true;
			heldBall.idle = false;
			heldBall.movingDown = false;
			
			heldBall = null;
		}
		else
		{
			if (!holding)
				grabPending = true;
		}
	}
	
	
	/**
	 * Pending grab becomes holding with grabTimer 0; the next two calls count to 2, and the third
	 * clears holding.
	 */
	public void updateGrab()
	{
		if (grabPending)
		{
            grabPending = false;
			holding = true;
			grabTimer = 0;
		}
		else
		{
			if (grabTimer > 1)
				holding = false;
			else
				grabTimer++;
		}
	}
	
	
	/**
	 * Splits the width into ten zones of width/10 mirrored around the middle: direction 3 outside
	 * the left edge, 4..8 across the left half, 8..4 across the right half with movingRight set,
	 * and 3 past the right edge. Example: width 40 gives zones of 4, so a centre at posX + 10
	 * lands in zone 2 and yields direction 6 moving left. For width 55 the last zone spans
	 * posX+45..54.
	 */
	public void steerBall(Puck ball)
	{
		int zone = width / 10;
		int ballCenter = ball.getX() + (ball.getWidth() / 2);
		
		if (ballCenter < posX)
		{
			ball.setDirection(3);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX) && (ballCenter < posX + zone))
		{
			ball.setDirection(4);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX + zone) && (ballCenter < posX + (zone * 2)))
		{
			ball.setDirection(5);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX + (zone * 2)) && (ballCenter < posX + (zone * 3)))
		{
			ball.setDirection(6);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX + (zone * 3)) && (ballCenter < posX + (zone * 4)))
		{
			ball.setDirection(7);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX + (zone * 4)) && (ballCenter < posX + (zone * 5)))
		{
			ball.setDirection(8);
			ball.movingRight = false;
		}
		else if ((ballCenter >= posX + (zone * 5)) && (ballCenter < posX + (zone * 6)))
		{
			ball.setDirection(8);
			ball.movingRight = true;
		}
		else if ((ballCenter >= posX + (zone * 6)) && (ballCenter < posX + (zone * 7)))
		{
			ball.setDirection(7);
			ball.movingRight = true;
		}
		else if ((ballCenter >= posX + (zone * 7)) && (ballCenter < posX + (zone * 8)))
		{
			ball.setDirection(6);
			ball.movingRight = true;
		}
		else if ((ballCenter >= posX + (zone * 8)) && (ballCenter < posX + (zone * 9)))
		{
			ball.setDirection(5);
			ball.movingRight = true;
		}
		else if ((ballCenter >= posX + (zone * 9)) && (ballCenter < posX + width))
		{
			ball.setDirection(4);
			ball.movingRight = true;
		}
		else if (ballCenter >= posX + width)
		{
			ball.setDirection(3);
			ball.movingRight = true;
		}
	}
	
	
	public int getPosX()
	{
		return posX;
	}
	
	
	public int getPosY()
	{
		return posY;
	}
	
	
	public int getWidth()
	{
		return width;
	}
	
	
	public int getHeight()
	{
		return height;
	}
	
	
	/**
	 * Sets the corner with no clamping; update clamps x on its next run.
	 */
	public void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
	
	/**
	 * Picks the sprite row from level: 90, 0 or 45 on the back sheet used by the bottom cannon,
	 * and 15, 105 or 60 on the front sheet used by the top one. A queued grab shifts the row by
	 * one 15 px step, down on the back sheet and up on the front one. Nothing is drawn while the
	 * blink keeps the cannon hidden.
	 */
	public void paint(Graphics graphics)
	{
		if (isBottom)
		{
			int row = 0;
			
			switch (level)
			{
				case 0:
					row = 90;
					break;
					
				case 1:
					row = 0;
					break;
					
				case 2:
					row = 45;
					break;
			}
			
            if (grabPending)
                row += 15;
                
			if (visible)
				GameCanvas.drawClipped(graphics, ImageBank.getInstance().cannonBotBackImage, 0, row, width, height, 0, posX, posY, 0);
		}
		else
		{
			int row = 0;
			
			switch (level)
			{
				case 0:
					row = 15;
					break;
					
				case 1:
					row = 105;
					break;
					
				case 2:
					row = 60;
					break;
			}
			
            if (grabPending)
                row -= 15;
                
			if (visible)
				GameCanvas.drawClipped(graphics, ImageBank.getInstance().cannonBotFrontImage, 0, row, width, height, 0, posX, posY, 0);
		}
	}
}
