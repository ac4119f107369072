/*
 * Holds the bricks of one stage, built by loadStage from a layout table indexed by stage and
 * difficulty, and runs them each frame. update slides moving bricks one pixel at a time, stopping
 * at pucks, pushing cannons aside and bouncing off the side bounds. It then revives destroyed
 * bricks through one shared respawn timer and steps each brick's hit effect. resolveActorMove is
 * where pucks damage bricks, award score and get bounced; the collides and intersects methods
 * answer overlap tests, and render draws each brick by type and hit points. Pucks, cannons and
 * players all come from Game.getInstance(), and loadStage must run before any other method because
 * only it creates the enemies array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class EnemyManager {
    // per brick: type, x, y, horizontal speed, hit points, explosion frame (3 = none)
    private int[][] enemies;
    /**
     * Brick width in pixels. It is also the column spacing in loadStage, the width of a sprite
     * column in blocksImage and the brick width in every overlap test.
     */
    private int cellWidth;
    /**
     * Brick height in pixels and the row spacing; it is used with cellWidth both for placement and
     * for the overlap tests.
     */
    private int cellHeight;
    /**
     * One counter shared by all bricks rather than one per brick. update adds 1 per destroyed
     * brick per call and only while it is not 210, so it stops at exactly 210 and goes back to 0
     * when a brick revives.
     */
    private int respawnTimer;
    // per stage and difficulty: {type, column, row, horizontal speed}
    private int[][][][] locs;

    public EnemyManager() {
        // An empty layout, such as locs[0][0], gives loadStage an empty enemies array, so update,
        // render and the looping queries then do nothing. A nonzero speed such as -3 makes a brick
        // start moving left by up to 3 pixels per update.
        this.locs = new int[][][][]{
            new int[][][]{
                new int[0][],
                new int[][]{{0, 4, 14, 0}, {0, 5, 13, 0}, {0, 5, 14, 0}, {0, 5, 15, 0}, {0, 6, 14, 0}},
                new int[][]{{0, 2, 9, 0}, {0, 2, 11, 0}, {0, 2, 13, 0}, {0, 2, 15, 0}, {0, 2, 17, 0}, {0, 2, 19, 0}, {0, 8, 9, 0}, {0, 8, 11, 0}, {0, 8, 13, 0}, {0, 8, 15, 0}, {0, 8, 17, 0}, {0, 8, 19, 0}}},
            new int[][][]{
                new int[][]{{2, 5, 14, 0}},
                new int[][]{{0, 1, 10, 0}, {0, 1, 18, 0}, {0, 2, 11, 0}, {0, 2, 17, 0}, {0, 3, 12, 0}, {0, 3, 16, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {0, 5, 14, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {0, 7, 12, 0}, {0, 7, 16, 0}, {0, 8, 11, 0}, {0, 8, 17, 0}, {0, 9, 10, 0}, {0, 9, 18, 0}},
                new int[][]{{1, 5, 8, 0}, {1, 5, 11, 0}, {1, 5, 14, 0}, {1, 5, 17, 0}, {1, 5, 20, 0}}},
            new int[][][]{
                new int[][]{{0, 4, 14, 0}, {0, 5, 13, 0}, {1, 5, 14, 0}, {0, 5, 15, 0}, {0, 6, 14, 0}},
                new int[][]{{0, 1, 10, 0}, {0, 1, 18, 0}, {0, 3, 10, 0}, {0, 3, 18, 0}, {0, 5, 10, 0}, {0, 5, 18, 0}, {0, 7, 10, 0}, {0, 7, 18, 0}, {0, 9, 10, 0}, {0, 9, 18, 0}},
                new int[][]{{0, 1, 14, 0}, {1, 3, 14, 0}, {0, 5, 8, 0}, {0, 5, 10, 0}, {1, 5, 12, 0}, {1, 5, 14, 0}, {1, 5, 16, 0}, {0, 5, 18, 0}, {0, 5, 20, 0}, {1, 7, 14, 0}, {0, 9, 14, 0}}},
            new int[][][]{
                new int[][]{{0, 3, 14, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {0, 5, 12, 0}, {0, 5, 16, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {0, 7, 14, 0}},
                new int[][]{{2, 2, 11, -3}, {2, 8, 17, 4}},
                new int[][]{{1, 1, 10, 0}, {1, 1, 18, 0}, {0, 3, 10, 0}, {0, 3, 18, 0}, {1, 5, 10, 0}, {1, 5, 18, 0}, {0, 7, 10, 0}, {0, 7, 18, 0}, {1, 9, 10, 0}, {1, 9, 18, 0}}},
            new int[][][]{
                new int[][]{{0, 1, 10, 0}, {0, 1, 18, 0}, {0, 3, 10, 0}, {0, 3, 18, 0}, {0, 5, 10, 0}, {0, 5, 18, 0}, {0, 7, 10, 0}, {0, 7, 18, 0}, {0, 9, 10, 0}, {0, 9, 18, 0}},
                new int[][]{{2, 2, 11, 4}, {2, 5, 14, 0}, {2, 8, 17, 3}},
                new int[][]{{0, 1, 9, 0}, {0, 2, 8, 0}, {0, 2, 10, 0}, {0, 3, 9, 0}, {0, 7, 9, 0}, {0, 8, 8, 0}, {0, 8, 10, 0}, {0, 9, 9, 0}, {0, 1, 19, 0}, {0, 2, 18, 0}, {0, 2, 20, 0}, {0, 3, 19, 0}, {0, 7, 19, 0}, {0, 8, 18, 0}, {0, 8, 20, 0}, {0, 9, 19, 0}}},
            new int[][][]{
                new int[][]{{0, 4, 14, 0}, {0, 5, 13, 0}, {0, 5, 15, 0}, {0, 6, 14, 0}, {0, 1, 14, 0}, {0, 2, 13, 0}, {0, 2, 15, 0}, {0, 3, 12, 0}, {0, 3, 16, 0}, {0, 4, 11, 0}, {0, 4, 17, 0}, {0, 5, 10, 0}, {0, 5, 18, 0}, {0, 6, 11, 0}, {0, 6, 17, 0}, {0, 7, 12, 0}, {0, 7, 16, 0}, {0, 8, 13, 0}, {0, 8, 15, 0}, {0, 9, 14, 0}},
                new int[][]{{0, 0, 13, 0}, {0, 0, 15, 0}, {0, 2, 13, 0}, {0, 2, 15, 0}, {0, 4, 9, 0}, {0, 4, 11, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {0, 4, 17, 0}, {0, 4, 19, 0}, {0, 6, 9, 0}, {0, 6, 11, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {0, 6, 17, 0}, {0, 6, 19, 0}, {0, 8, 13, 0}, {0, 8, 15, 0}, {0, 10, 13, 0}, {0, 10, 15, 0}},
                new int[][]{{0, 2, 8, 0}, {0, 2, 11, 0}, {0, 2, 14, 0}, {0, 2, 17, 0}, {0, 2, 20, 0}, {1, 5, 8, 0}, {1, 5, 11, 0}, {1, 5, 14, 0}, {1, 5, 17, 0}, {1, 5, 20, 0}, {0, 8, 8, 0}, {0, 8, 11, 0}, {0, 8, 14, 0}, {0, 8, 17, 0}, {0, 8, 20, 0}}},
            new int[][][]{
                new int[][]{{1, 4, 14, 0}, {1, 5, 13, 0}, {1, 5, 15, 0}, {1, 6, 14, 0}, {0, 2, 14, 0}, {0, 3, 13, 0}, {0, 3, 15, 0}, {0, 4, 12, 0}, {0, 4, 16, 0}, {0, 5, 11, 0}, {0, 5, 17, 0}, {0, 6, 12, 0}, {0, 6, 16, 0}, {0, 7, 13, 0}, {0, 7, 15, 0}, {0, 8, 14, 0}},
                new int[][]{{0, 0, 9, 0}, {0, 0, 11, 0}, {0, 0, 13, 0}, {0, 0, 15, 0}, {0, 0, 17, 0}, {0, 0, 19, 0}, {0, 2, 9, 0}, {0, 2, 11, 0}, {0, 2, 13, 0}, {0, 2, 15, 0}, {0, 2, 17, 0}, {0, 2, 19, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {0, 8, 9, 0}, {0, 8, 11, 0}, {0, 8, 13, 0}, {0, 8, 15, 0}, {0, 8, 17, 0}, {0, 8, 19, 0}, {0, 10, 9, 0}, {0, 10, 11, 0}, {0, 10, 13, 0}, {0, 10, 15, 0}, {0, 10, 17, 0}, {0, 10, 19, 0}},
                new int[][]{{0, 0, 13, 0}, {0, 0, 15, 0}, {0, 2, 13, 0}, {0, 2, 15, 0}, {0, 4, 9, 0}, {0, 4, 11, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {0, 4, 17, 0}, {0, 4, 19, 0}, {0, 6, 9, 0}, {0, 6, 11, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {0, 6, 17, 0}, {0, 6, 19, 0}, {0, 8, 13, 0}, {0, 8, 15, 0}, {0, 10, 13, 0}, {0, 10, 15, 0}, {1, 5, 12, 0}, {1, 5, 14, 0}, {1, 5, 16, 0}}},
            new int[][][]{
                new int[][]{{1, 2, 8, 0}, {1, 8, 8, 0}, {0, 2, 9, 0}, {0, 8, 9, 0}, {1, 2, 10, 0}, {1, 8, 10, 0}, {0, 2, 11, 0}, {0, 8, 11, 0}, {1, 2, 12, 0}, {1, 8, 12, 0}, {0, 2, 13, 0}, {0, 8, 13, 0}, {1, 2, 14, 0}, {1, 8, 14, 0}, {0, 2, 15, 0}, {0, 8, 15, 0}, {1, 2, 16, 0}, {1, 8, 16, 0}, {0, 2, 17, 0}, {0, 8, 17, 0}, {1, 2, 18, 0}, {1, 8, 18, 0}, {0, 2, 19, 0}, {0, 8, 19, 0}, {1, 2, 20, 0}, {1, 8, 20, 0}},
                new int[][]{{1, 2, 9, 0}, {0, 2, 11, 0}, {1, 2, 13, 0}, {0, 2, 15, 0}, {1, 2, 17, 0}, {0, 2, 19, 0}, {0, 4, 9, 0}, {1, 4, 11, 0}, {0, 4, 13, 0}, {1, 4, 15, 0}, {0, 4, 17, 0}, {1, 4, 19, 0}, {1, 6, 9, 0}, {0, 6, 11, 0}, {1, 6, 13, 0}, {0, 6, 15, 0}, {1, 6, 17, 0}, {0, 6, 19, 0}, {0, 8, 9, 0}, {1, 8, 11, 0}, {0, 8, 13, 0}, {1, 8, 15, 0}, {0, 8, 17, 0}, {1, 8, 19, 0}},
                new int[][]{{2, 2, 8, 0}, {2, 8, 8, 0}, {0, 2, 9, 0}, {0, 8, 9, 0}, {2, 2, 10, 0}, {2, 8, 10, 0}, {0, 2, 11, 0}, {0, 8, 11, 0}, {2, 2, 12, 0}, {2, 8, 12, 0}, {0, 2, 13, 0}, {0, 8, 13, 0}, {2, 2, 14, 0}, {2, 8, 14, 0}, {0, 2, 15, 0}, {0, 8, 15, 0}, {2, 2, 16, 0}, {2, 8, 16, 0}, {0, 2, 17, 0}, {0, 8, 17, 0}, {2, 2, 18, 0}, {2, 8, 18, 0}, {0, 2, 19, 0}, {0, 8, 19, 0}, {2, 2, 20, 0}, {2, 8, 20, 0}}},
            new int[][][]{
                new int[][]{{0, 1, 9, 0}, {0, 2, 8, 0}, {0, 2, 9, 0}, {0, 2, 10, 0}, {0, 3, 9, 0}, {0, 7, 9, 0}, {0, 8, 8, 0}, {0, 8, 9, 0}, {0, 8, 10, 0}, {0, 9, 9, 0}, {0, 1, 19, 0}, {0, 2, 18, 0}, {0, 2, 19, 0}, {0, 2, 20, 0}, {0, 3, 19, 0}, {0, 7, 19, 0}, {0, 8, 18, 0}, {0, 8, 19, 0}, {0, 8, 20, 0}, {0, 9, 19, 0}},
                new int[][]{{2, 2, 12, 3}, {2, 2, 20, 2}, {2, 8, 8, 2}, {2, 8, 16, 3}},
                new int[][]{{1, 1, 10, 0}, {1, 1, 18, 0}, {0, 2, 11, 0}, {0, 2, 17, 0}, {1, 3, 12, 0}, {1, 3, 16, 0}, {0, 4, 13, 0}, {0, 4, 15, 0}, {1, 5, 14, 0}, {0, 6, 13, 0}, {0, 6, 15, 0}, {1, 7, 12, 0}, {1, 7, 16, 0}, {0, 8, 11, 0}, {0, 8, 17, 0}, {1, 9, 10, 0}, {1, 9, 18, 0}}},
            new int[][][]{
                new int[][]{{2, 2, 8, 0}, {2, 2, 10, 0}, {2, 2, 12, 0}, {2, 2, 14, 0}, {2, 2, 16, 0}, {2, 2, 18, 0}, {2, 2, 20, 0}, {2, 8, 8, 0}, {2, 8, 10, 0}, {2, 8, 12, 0}, {2, 8, 14, 0}, {2, 8, 16, 0}, {2, 8, 18, 0}, {2, 8, 20, 0}},
                new int[][]{{2, 2, 12, 3}, {2, 2, 20, 2}, {2, 8, 8, 2}, {2, 8, 16, 3}, {2, 5, 14, 0}},
                new int[][]{{1, 2, 8, 0}, {1, 2, 11, 0}, {1, 2, 14, 0}, {1, 2, 17, 0}, {1, 2, 20, 0}, {1, 5, 8, 0}, {1, 5, 11, 0}, {1, 5, 14, 0}, {1, 5, 17, 0}, {1, 5, 20, 0}, {1, 8, 8, 0}, {1, 8, 11, 0}, {1, 8, 14, 0}, {1, 8, 17, 0}, {1, 8, 20, 0}},
                new int[0][],
                new int[0][]}};
        // render cuts source sprites at x offsets that are multiples of cellWidth, so changing it
        // also moves the source columns in blocksImage.
        this.cellWidth = 18;
        this.cellHeight = 8;
    }

    /**
     * Replaces every previous brick with the chosen layout. If stage or difficulty is outside the
     * table, the array access throws ArrayIndexOutOfBoundsException.
     */
    public void loadStage(final int stage, final int difficulty) {
        this.enemies = new int[this.locs[stage][difficulty].length][6];
        for (int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i][0] = this.locs[stage][difficulty][i][0];
            // Grid to pixels: column 5 becomes 5 * 18 + 20 = 110 and row 14 becomes 14 * 8 + 42 =
            // 154, so rows stack downward from y = 42.
            this.enemies[i][1] = this.locs[stage][difficulty][i][1] * this.cellWidth + 20;
            this.enemies[i][2] = this.locs[stage][difficulty][i][2] * this.cellHeight + 42;
            // The speed is copied as is. update may flip its sign at the side bounds, and only a
            // later loadStage restores the layout direction.
            this.enemies[i][3] = this.locs[stage][difficulty][i][3];
            // Starting hit points are 1 for types 0 and 2 and 3 for type 1, and render picks
            // sprites from these values. Any other type keeps 0 and counts as destroyed.
            switch (this.enemies[i][0]) {
                case 0:
                    this.enemies[i][4] = 1;
                    break;
                case 1:
                    this.enemies[i][4] = 3;
                    break;
                case 2:
                    this.enemies[i][4] = 1;
                    break;
            }
            // Frame 3 means no hit animation is running, so a fresh brick is drawn without an
            // effect.
            this.enemies[i][5] = 3;
        }
    }

    /**
     * Meant to run once per game tick, because movement speed, the respawn delay and the effect
     * animation are all counted in calls.
     */
    public void update() {
        for (int i = 0; i < this.enemies.length; ++i) {
            // Only bricks with hit points left move. Destroyed ones (0 hit points) take part in
            // the respawn countdown instead.
            if (this.enemies[i][4] != 0) {
                if (this.enemies[i][3] != 0) {
                    // Moves in |speed| single-pixel steps so each step can be checked for contact.
                    // A speed of -3 tries three steps of -1 and stops at the first step that is
                    // blocked.
                    for (int total = Math.abs(this.enemies[i][3]), dist = (this.enemies[i][3] > 0) ? 1 : -1, j = 0; j < total; ++j) {
                        boolean blocked = false;
                        this.enemies[i][1] += dist;
                        // An active puck overlapping the brick after this step cancels the step.
                        for (int k = 0; k < Game.getInstance().pucks.length; ++k) {
                            if (Game.getInstance().pucks[k].isActive() && this.collidesWithActor(i, Game.getInstance().pucks[k])) {
                                this.enemies[i][1] -= dist;
                                blocked = true;
                                break;
                            }
                        }
                        // A cannon touching the brick is pushed one pixel the same way if its
                        // right edge is left of 230 (moving right) or its x is above 10 (moving
                        // left). Otherwise the brick's step is undone. Either way, contact ends
                        // this brick's movement for the update.
                        if (this.collidesWith(i, Game.getInstance().playerCannon)) {
                            if (Game.getInstance().playerCannon.getPosX() + Game.getInstance().playerCannon.getWidth() < 230 && dist > 0) {
                                Game.getInstance().playerCannon.setPosition(Game.getInstance().playerCannon.getPosX() + dist, Game.getInstance().playerCannon.getPosY());
                            }
                            else if (Game.getInstance().playerCannon.getPosX() > 10 && dist < 0) {
                                Game.getInstance().playerCannon.setPosition(Game.getInstance().playerCannon.getPosX() + dist, Game.getInstance().playerCannon.getPosY());
                            }
                            else {
                                this.enemies[i][1] -= dist;
                            }
                            blocked = true;
                        }
                        // The computer cannon follows the same rule independently, so a single
                        // step can push both cannons.
                        if (this.collidesWith(i, Game.getInstance().computerCannon)) {
                            if (Game.getInstance().computerCannon.getPosX() + Game.getInstance().computerCannon.getWidth() < 230 && dist > 0) {
                                Game.getInstance().computerCannon.setPosition(Game.getInstance().computerCannon.getPosX() + dist, Game.getInstance().computerCannon.getPosY());
                            }
                            else if (Game.getInstance().computerCannon.getPosX() > 10 && dist < 0) {
                                Game.getInstance().computerCannon.setPosition(Game.getInstance().computerCannon.getPosX() + dist, Game.getInstance().computerCannon.getPosY());
                            }
                            else {
                                this.enemies[i][1] -= dist;
                            }
                            blocked = true;
                        }
                        // Bounce at the sides: x is clamped to 10..212 (230 - cellWidth) and the
                        // speed sign is flipped. From x 211 at speed 3, the first step reaches
                        // 212; the second makes 213 + 18 > 230, so x returns to 212 and speed
                        // becomes -3.
                        if (this.enemies[i][1] < 10) {
                            this.enemies[i][1] = 10;
                            this.enemies[i][3] = -this.enemies[i][3];
                            blocked = true;
                        }
                        else if (this.enemies[i][1] + this.cellWidth > 230) {
                            this.enemies[i][1] = 230 - this.cellWidth;
                            this.enemies[i][3] = -this.enemies[i][3];
                            blocked = true;
                        }
                        // Any contact or bounce ends this brick's steps for the current update.
                        // The unused part of its speed is not carried over.
                        if (blocked) {
                            break;
                        }
                    }
                }
            }
            else if (this.respawnTimer == 210) {
                // respawn only where nothing occupies the brick's cell
                boolean free = true;
                // Reached only when the shared timer is exactly 210 at this brick. Occupancy uses
                // the full cell. If the cell is taken, the timer stays at 210, so the next
                // destroyed brick in index order, in this call or a later one, gets the chance.
                if (this.collidesWith(i, Game.getInstance().playerCannon)) {
                    free = false;
                }
                if (this.collidesWith(i, Game.getInstance().computerCannon)) {
                    free = false;
                }
                for (int l = 0; l < Game.getInstance().pucks.length; ++l) {
                    if (Game.getInstance().pucks[l].isActive() && this.collidesWithActor(i, Game.getInstance().pucks[l])) {
                        free = false;
                        break;
                    }
                }
                // Restores the same starting hit points as loadStage with no effect frame, and
                // restarts the shared countdown from 0.
                if (free) {
                    switch (this.enemies[i][0]) {
                        case 0:
                            this.enemies[i][4] = 1;
                            break;
                        case 1:
                            this.enemies[i][4] = 3;
                            break;
                        case 2:
                            this.enemies[i][4] = 1;
                            break;
                    }
                    this.enemies[i][5] = 3;
                    this.respawnTimer = 0;
                }
            }
            else {
                // With two destroyed bricks the timer rises 2 per call and reaches 210 after 105
                // calls, so the first destroyed brick is checked on call 106. With one destroyed
                // brick this takes 211 calls.
                ++this.respawnTimer;
            }
            // Runs for every brick, live or destroyed. A hit sets the frame to 0, three updates
            // bring it to 3, and render draws no effect at 3.
            if (this.enemies[i][5] < 3) {
                ++this.enemies[i][5];
            }
        }
    }

    /**
     * Tests a cannon against the full cell at index without checking hit points, so destroyed
     * bricks count too; update relies on this when it decides whether a cell is free for a
     * respawn. The overlap is strict, so shared edges do not collide.
     */
    public boolean collidesWith(final int index, final CannonBot bot) {
        final int left = bot.getPosX();
        final int top = bot.getPosY();
        final int right = left + bot.getWidth();
        final int bottom = top + bot.getHeight();
        final int brickX = this.enemies[index][1];
        final int brickY = this.enemies[index][2];
        return this.overlaps(left, top, right, bottom, brickX, brickY, brickX + this.cellWidth, brickY + this.cellHeight);
    }

    /**
     * Unlike collidesWith, skips destroyed bricks and returns at the first live one the cannon
     * overlaps. It returns false on an empty stage.
     */
    public boolean collidesAny(final CannonBot bot) {
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][4] != 0 && this.collidesWith(i, bot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same cell test as collidesWith but for the puck's hit box, which is hitWidth by
     * hitHeight and starts at offsetX, offsetY from the puck's position. Hit points are not
     * checked.
     */
    public boolean collidesWithActor(final int index, final Puck puck) {
        final int left = puck.getX() + puck.offsetX;
        final int top = puck.getY() + puck.offsetY;
        final int right = left + puck.hitWidth;
        final int bottom = top + puck.hitHeight;
        final int brickX = this.enemies[index][1];
        final int brickY = this.enemies[index][2];
        return this.overlaps(left, top, right, bottom, brickX, brickY, brickX + this.cellWidth, brickY + this.cellHeight);
    }

    /**
     * Tests the rectangle against every brick, destroyed ones included. Each cell is shrunk by one
     * pixel on the right and bottom, as in resolveActorMove.
     */
    public boolean intersectsAny(final int x, final int y, final int width, final int height) {
        final int left = x;
        final int top = y;
        final int right = left + width;
        final int bottom = top + height;
        for (int i = 0; i < this.enemies.length; ++i) {
            final int brickX = this.enemies[i][1];
            final int brickY = this.enemies[i][2];
            if (this.overlaps(left, top, right, bottom, brickX, brickY, brickX + this.cellWidth - 1, brickY + this.cellHeight - 1)) {
                return true;
            }
        }
        return false;
    }

    // Damages bricks hit by the puck and bounces it off them; returns true if the puck was deflected.
    public boolean resolveActorMove(final Puck puck, final int playerIndex) {
        // The hit box is fixed from the puck's position on entry, and every live brick is tested
        // before any bounce moves the puck.
        final int left = puck.getX() + puck.offsetX;
        final int top = puck.getY() + puck.offsetY;
        final int right = left + puck.hitWidth;
        final int bottom = top + puck.hitHeight;
        // Any brick sets a flag to 1 and nothing clears it inside the loop, so once one is set,
        // every later live brick the puck overlaps is treated as hit too.
        int hitBelow = 0;
        int hitAbove = 0;
        int hitRight = 0;
        int hitLeft = 0;
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i][4] != 0) {
                final int brickLeft = this.enemies[i][1];
                final int brickTop = this.enemies[i][2];
                final int brickRight = brickLeft + this.cellWidth - 1;
                final int brickBottom = brickTop + this.cellHeight - 1;
                if (this.overlaps(left, top, right, bottom, brickLeft, brickTop, brickRight, brickBottom)) {
                    boolean hit = false;
                    // Also tests the puck against a copy of the brick moved one cell width back
                    // along its horizontal travel and inset one pixel top and bottom. For a brick
                    // at x 110, a right-moving puck must also overlap x 92..109 to set the flag.
                    if (puck.movingRight) {
                        if (this.overlaps(left, top, right, bottom, brickLeft - this.cellWidth, brickTop + 1, brickRight - this.cellWidth, brickBottom - 1)) {
                            hitLeft = 1;
                        }
                    }
                    else if (this.overlaps(left, top, right, bottom, brickLeft + this.cellWidth, brickTop + 1, brickRight + this.cellWidth, brickBottom - 1)) {
                        hitRight = 1;
                    }
                    // The vertical test works the same way, using a copy moved one cell height
                    // above or below, inset one pixel left and right.
                    if (puck.movingDown) {
                        if (this.overlaps(left, top, right, bottom, brickLeft + 1, brickTop - this.cellHeight, brickRight - 1, brickBottom - this.cellHeight)) {
                            hitBelow = 1;
                        }
                    }
                    else if (this.overlaps(left, top, right, bottom, brickLeft + 1, brickTop + this.cellHeight, brickRight - 1, brickBottom + this.cellHeight)) {
                        hitAbove = 1;
                    }
                    // Any set flag restarts this brick's hit effect at frame 0, even for type 2
                    // bricks that lose no hit points.
                    if ((hitLeft | hitRight | hitBelow | hitAbove) != 0x0) {
                        hit = true;
                        this.enemies[i][5] = 0;
                    }
                    if (!hit) {
                        continue;
                    }
                    // A puck on frame 5 destroys any brick type at once. Otherwise types 0 and 1
                    // lose one hit point and type 2 loses none, so a type 1 brick takes three
                    // ordinary hits.
                    if (puck.getFrame() == 5) {
                        this.enemies[i][4] = 0;
                    }
                    else if (this.enemies[i][0] != 2) {
                        --this.enemies[i][4];
                    }
                    // Ten points go to the given player per struck brick, but only when
                    // playerIndex is a valid players index and the puck's released flag is set.
                    // Type 2 never scores, even when a frame-5 puck destroys it.
                    if (playerIndex >= 0 && playerIndex < Game.getInstance().players.length && puck.released && this.enemies[i][0] != 2) {
                        Game.getInstance().players[playerIndex].score += 10;
                    }
                }
            }
        }
        // A frame-5 puck keeps its course through bricks. Otherwise each set flag turns the puck
        // and moves it one pixel. If both horizontal flags are set, hitRight is applied last and
        // the puck ends up moving right; likewise hitAbove wins over hitBelow.
        boolean deflected = false;
        if (puck.getFrame() != 5) {
            if (hitLeft != 0) {
                puck.movingRight = false;
                puck.setPosition(puck.getX() - 1, puck.getY());
                deflected = true;
            }
            if (hitRight != 0) {
                puck.movingRight = true;
                puck.setPosition(puck.getX() + 1, puck.getY());
                deflected = true;
            }
            if (hitBelow != 0) {
                puck.movingDown = false;
                puck.setPosition(puck.getX(), puck.getY() - 1);
                deflected = true;
            }
            if (hitAbove != 0) {
                puck.movingDown = true;
                puck.setPosition(puck.getX(), puck.getY() + 1);
                deflected = true;
            }
        }
        return deflected;
    }

    /**
     * Strict intersection of two boxes given as left, top, right, bottom. Boxes that only share an
     * edge, such as right 100 and otherLeft 100, do not overlap.
     */
    private boolean overlaps(final int left, final int top, final int right, final int bottom, final int otherLeft, final int otherTop, final int otherRight, final int otherBottom) {
        return otherLeft < right && otherTop < bottom && otherRight > left && otherBottom > top;
    }

    /**
     * Draws every brick, live or destroyed, at the pixel position set by loadStage and update.
     */
    public void render(final Graphics g) {
        for (int i = 0; i < this.enemies.length; ++i) {
            switch (this.enemies[i][0]) {
                case 0: {
                    // Type 0 shows sprite column 0 while alive. Once at 0 hit points only the hit
                    // effect is drawn, and nothing at all once it reaches frame 3.
                    if (this.enemies[i][4] == 1) {
                        GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, 0, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                    }
                    else if (this.enemies[i][5] != 3) {
                        // Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so the effect image is
                        // centred on x + 6, y + 3 of the cell.
                        g.drawImage(ImageBank.getInstance().blockEffectImages[this.enemies[i][5]], this.enemies[i][1] + 6, this.enemies[i][2] + 3, 3);
                    }
                    break;
                }
                case 1: {
                    // Type 1 uses sprite columns 1, 2 and 3 (x offsets 18, 36 and 54) for 3, 2 and
                    // 1 hit points.
                    if (this.enemies[i][4] == 3) {
                        GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, this.cellWidth, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                    }
                    else if (this.enemies[i][4] == 2) {
                        GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, this.cellWidth << 1, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                    }
                    else if (this.enemies[i][4] == 1) {
                        GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, this.cellWidth * 3, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                    }
                    else if (this.enemies[i][5] != 3) {
                        g.drawImage(ImageBank.getInstance().blockEffectImages[this.enemies[i][5]], this.enemies[i][1] + 6, this.enemies[i][2] + 3, 3);
                    }
                    break;
                }
                case 2: {
                    if (this.enemies[i][4] != 0) {
                        // Type 2 normally shows column 4 (x offset 72). While the effect frame
                        // runs 0 to 2 after a hit, it steps through columns 4, 5 and 6.
                        if (this.enemies[i][5] == 3) {
                            GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, this.cellWidth << 2, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                        }
                        else {
                            GameCanvas.drawClipped(g, ImageBank.getInstance().blocksImage, (this.cellWidth << 2) + this.enemies[i][5] * this.cellWidth, 0, this.cellWidth, this.cellHeight, 0, this.enemies[i][1], this.enemies[i][2], 0);
                        }
                    }
                    else if (this.enemies[i][5] != 3) {
                        g.drawImage(ImageBank.getInstance().blockEffectImages[this.enemies[i][5]], this.enemies[i][1] + 6, this.enemies[i][2] + 3, 3);
                    }
                    break;
                }
            }
        }
    }
}
