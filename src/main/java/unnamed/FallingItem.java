/*
 * Runs one playfield cell that starts as a block and can turn into a moving pickup. After
 * setDifficulty and reset, update counts down a cooldown, then places the block in a random column
 * if no enemy overlaps it. bounceBall reflects a ball off an active block and turns the block into
 * an item of type nextRandom(9) + 1, which moves 2 px per update up or down depending on how the
 * ball was launched. isCaughtBy tests a cannon against the item. Once the item leaves y 42..282,
 * update resets it to an inactive block and the cooldown starts again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FallingItem
{
    private int cellWidth;          // Width of one image cell
    private int cellHeight;         // Height of one image cell

    /**
     * Updates to wait before spawning; set by setDifficulty and left alone by reset.
     */
    private int waitLimit;

    /**
     * 0 is the block; other values are items, each with its own cell size, frame count and artwork
     * in draw.
     */
    public int type;

    /**
     * Counts up to waitLimit while inactive; reset clears it.
     */
    private int spawnCounter;
    private int posY;
    private boolean active;

    /**
     * Vertical pixels per update: 0 for a block, 2 or -2 once converted.
     */
    private int speedY;

    private int posX;                // Position X
    private int frameCount;            // Total number of image frames
    private int frame;                // Current image frame index

    public FallingItem()
    {
    }


    /**
     * Deactivates and reverts to a block. Difficulties 0-2, 3-6 and 7-9 wait 214, 171 and 142
     * updates; other values keep the previous limit.
     */
    public void setDifficulty(int difficulty)
    {
        active = false;
        type = 0;

        switch (difficulty)
        {
            case 0:
            case 1:
            case 2:
                waitLimit = 214;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                waitLimit = 171;
                break;

            case 7:
            case 8:
            case 9:
                waitLimit = 142;
                break;

        }
    }


    /**
     * Back to an inactive, stationary block with a fresh cooldown; waitLimit keeps its value.
     */
    public void reset()
    {
        frameCount = 6;
        frame = 0;
        spawnCounter = 0;
        active = false;
        type = 0;
        cellWidth = 18;
        cellHeight = 8;
        speedY = 0;
    }


    /**
     * Types 3, 4, 6, 7 and 9 get frameCount 0, which pins the frame at 0 in update. Unknown types
     * keep the previous cell size and frame count.
     */
    public void setType(int type)
    {
        this.type = type;

        switch (type)
        {
            case 0:
                frameCount = 6;
                cellWidth = 18;
                cellHeight = 8;
                break;

            case 1:
                frameCount = 4;
                cellHeight = 20;
                cellWidth = 20;
                break;

            case 2:
                frameCount = 3;
                cellHeight = 20;
                cellWidth = 20;
                break;

            case 3:
                frameCount = 0;
                cellWidth = 14;
                cellHeight = 14;
                break;

            case 4:
                frameCount = 0;
                cellWidth = 14;
                cellHeight = 14;
                break;

            case 5:
            case 8:
                frameCount = 2;
                cellWidth = 18;
                cellHeight = 11;
                break;

            case 6:
            case 7:
            case 9:
                frameCount = 0;
                cellWidth = 19;
                cellHeight = 18;
                break;
        }

        frame = 0;
    }


    public boolean isActive()
    {
        return active;
    }


    public void update()
    {
        if (type == 0)
        {
            // Spawn cooldown
            if (active == false)
            {
                // The counter stops at waitLimit, so once due the spawn is retried every update in
                // a new random column until no enemy overlaps. Example: draw 3 gives x = 20 + 3 *
                // 18 = 74, and y = 42 + 14 * 8 = 154 with the block's height of 8.
                if (spawnCounter == waitLimit)
                {
                    posX = 20 + (nextRandom(11) * cellWidth);
                    posY = 42 + (14 * cellHeight);

                    if (Game.getInstance().enemies.intersectsAny(posX, posY, cellWidth, cellHeight) == false)
                        active = true;
                }
                else
                {
                    spawnCounter++;
                }
            }
        }
        else
        {
            // An item leaving the 42..282 band returns to block state, which clears speedY and
            // restarts the cooldown.
            if (posY < 42)
            {
                reset();
            }
            else if (posY + cellHeight > 282)
            {
                reset();
            }
        }

        // Play animation
        if (frame < frameCount - 1)
            frame += 1;
        else
            frame = 0;

        // Also applied to blocks, where speedY is 0.
        posY += speedY;
    }


    // Check for collisions with players
    public boolean isCaughtBy(CannonBot cannon)
    {
        // Cannon bounds
        int xCannon = cannon.getPosX();
        int yCannon = cannon.getPosY();
        // Right and bottom edges rather than sizes, as overlaps expects.
        int width = xCannon + cannon.getWidth();
        int height = yCannon + cannon.getHeight();

        // Item bounds
        int xItem = posX;
        int yItem = posY;

        // Check intersection
        if (overlaps(xCannon, yCannon, width, height, xItem, yItem, xItem + cellWidth, yItem + cellHeight))
            return true;

        return false;
    }


    // Draw item
    public void draw(Graphics graphics)
    {
        if (active)
        {
            switch (type)
            {
                case 0:
                    // Block artwork starts at column 7 and advances every second frame: frames
                    // 0..5 map to columns 7, 7, 8, 8, 9, 9, each 18 px wide.
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().blocksImage, (7 + frame / 2) * cellWidth, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 1:
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().multiBall2Image, frame * cellWidth, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 2:
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().multiBall3Image, frame * cellWidth, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 3:
                    graphics.drawImage(ImageBank.getInstance().goldCoinImage, posX, posY, 0);
                    break;

                case 4:
                    graphics.drawImage(ImageBank.getInstance().silverCoinImage, posX, posY, 0);
                    break;

                case 5:
                    // Types 5 and 8 share one sheet in columns 0 and 1, with frame choosing the
                    // row.
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().sizeImage, 0, frame * cellHeight, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 6:
                    // Types 6, 7 and 9 use columns 0, 1 and 2 of itemImage.
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().itemImage, 0, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 7:
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().itemImage, cellWidth, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 8:
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().sizeImage, cellWidth, frame * cellHeight, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;

                case 9:
                    GameCanvas.drawClipped(graphics, ImageBank.getInstance().itemImage, cellWidth * 2, 0, cellWidth, cellHeight, 0, posX, posY, 0);
                    break;
            }
        }
    }

    public boolean bounceBall(Puck ball)
    {
        // Only an active block reacts; a converted item never bounces the ball.
        if ((type == 0) && (active == true))
        {
            // Ball bounds
            int xBall = ball.getX() + ball.offsetX;
            int yBall = ball.getY() + ball.offsetY;
            int width = xBall + ball.hitWidth;
            int height = yBall + ball.hitHeight;

            // Item bounds
            int xItem = posX;
            int yItem = posY;
            // Shrinking the block by 1 px means a ball that only touches an edge does not count.
            int itemWidth = cellWidth - 1;
            int itemHeight = cellHeight - 1;

            // Collision flags
            boolean below = false;
            boolean above = false;
            boolean right = false;
            boolean left = false;

            // Check if ball hits an item
            if (overlaps(xBall, yBall, width, height, xItem, yItem, xItem + itemWidth, yItem + itemHeight))
            {
                // Check for side collision
                if (ball.movingRight)
                {
                    if (overlaps(xBall, yBall, width, height, xItem - cellWidth, yItem + 1 /*Padding*/, xItem - cellWidth + itemWidth, yItem + itemHeight - 1 /*Padding*/))
                        left = true;
                }
                else
                {
                    if (overlaps(xBall, yBall, width, height, xItem + cellWidth, yItem + 1 /*Padding*/, xItem + cellWidth + itemWidth, yItem + itemHeight - 1 /*Padding*/))
                        right = true;
                }

                // Check for top/bottom collision
                if (ball.movingDown)
                {
                    if (overlaps(xBall, yBall, width, height, xItem + 1 /*Padding*/, yItem - cellHeight, xItem + 1 /*Padding*/ + itemWidth - 2 /*Padding*/, yItem - cellHeight + itemHeight))
                        above = true;
                }
                else
                {
                    if (overlaps(xBall, yBall, width, height, xItem + 1 /*Padding*/, yItem + cellHeight, xItem + 1 /*Padding*/ + itemWidth - 2 /*Padding*/, yItem + cellHeight + itemHeight))
                        below = true;
                }
            }

            // A ball in frame 5 does not bounce
            if (ball.getFrame() != 5)
            {
                // Top collision
                if (above)
                {
                    ball.movingDown = false;
                    ball.setPosition(ball.getX(), ball.getY() - 1);
                }

                // Bottom collision
                if (below)
                {
                    ball.movingDown = true;
                    ball.setPosition(ball.getX(), ball.getY() + 1);
                }

                // Right collision
                if (right)
                {
                    ball.movingRight = true;
                    ball.setPosition(ball.getX() + 1, ball.getY());
                }

                // Left collision
                if (left)
                {
                    ball.movingRight = false;
                    ball.setPosition(ball.getX() - 1, ball.getY());
                }
            }

            // Set a random item type on the block
            if (above | below | right | left)
            {
                type = nextRandom(9);
                type += 1;

                setType(type);

                if (ball.released)
                    speedY = 2;
                else
                    speedY = -2;

                return true;
            }
        }

        return false;
    }


    // Returns true if intersection is detected
    private boolean overlaps(int xActor, int yActor, int width1, int height1, int xItem, int yItem, int width2, int height2)
    {
        // Edges are exclusive: an actor spanning 0..10 and an item starting at 10 do not overlap,
        // because 10 < 10 fails.
        if ((xItem < width1) && (yItem < height1) && (width2 > xActor) && (height2 > yActor))
            return true;
        else
            return false;
    }


    // Random number generator
    public int nextRandom(int bound)
    {
        // Same rejection loop as CannonBot.nextRandom, drawing from the shared Game random.
        if (bound <= 0)
            throw new IllegalArgumentException ("n must be positive");

        int bits, val;

        do
        {
            bits = Game.getInstance().random.nextInt();
            val = bits % bound;

        }
        while (bits - val + (bound - 1) < 0);

        return val;
    }


}
