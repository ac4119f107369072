/*
 * Runs one player's level on a planet map. It covers picking a planet, loading the level over
 * several updates, timed rounds where pucks pass between the player's cannon and a computer
 * cannon, the result screen, and an in-game pause menu with help pages. The owning canvas's state
 * value picks the mode, and update and render each dispatch on it to a matching pair of private
 * methods, so both switches must change together. Round, score, banner and menu-animation state
 * lives in this object's fields. Pucks, cannons, enemies, items and player records are read and
 * changed through the shared Game, Settings, ImageBank and MusicPlayer singletons. A level runs
 * enterLevel, level select, the loading steps (which call resetLevel, startRound and launchShot),
 * gameplay, and then checkRoundEnd into the result screen.
 */
package unnamed;

import com.bluette.midp.cannonball.Cannonball;

import javax.microedition.lcdui.Graphics;

public class GameScreen {
    /**
     * Owner whose state, switching, paused and key helpers this screen reads and sets to move
     * between modes.
     */
    private final GameCanvas canvas;
    /**
     * Set by render on every frame; all private drawing helpers use it, so they are only valid
     * inside a render call.
     */
    private Graphics graphics;
    /**
     * Refreshed from canvas.tickIdle in level select, help and the pause menu; shifts the planet
     * arrow by one pixel and widens the arrows in drawLabel.
     */
    private boolean blink;
    /**
     * Index into Game.players for the player whose score, planets, portrait and class this screen
     * uses.
     */
    private int playerIndex;
    /**
     * Pucks that left through the top edge this round; 7 ends the round as a win, and the HUD
     * shows seven pips per side.
     */
    private int successCount;
    /**
     * Pucks lost through the bottom edge this round; 7 ends the round as a loss.
     */
    private int failCount;
    /**
     * Rounds the player has won in the current level, compared against targetWins.
     */
    private int stageWins;
    private int otherWins;
    /**
     * Rebuilt on every level win in checkRoundEnd and read by renderEndRound, which advances the
     * last entry of each row as it draws.
     */
    private int[][] bonusSlots;
    /**
     * Screen-level pause set by the back key during play. It is separate from canvas.paused, which
     * stops update altogether. While this flag is true, gameplay and the result screen only listen
     * for select to resume.
     */
    public boolean paused;
    /**
     * Number of pucks, counted from index 0, that updateShots moves; launchShot resets it to 1 and
     * multi-ball items raise it.
     */
    private int activeShots;
    /**
     * Round wins that finish the level: 3 on planet 9, otherwise 2, set by resetLevel.
     */
    private int targetWins;
    /**
     * Banner text shown over play. It is compared by equals against the Game labels to pick the
     * next step, and null means free play.
     */
    private String message;
    /**
     * Planet in use, 0 to 9. It is written back to the player's selectedPlanet and chooses the
     * opponent, enemies, images and item difficulty.
     */
    private int selectedIndex;
    private int fadeTimer;
    private int fadeStart;
    /**
     * Loading step for updateCountdown; callers reset it to 0 before switching to state 22.
     */
    private int stepCounter;
    /**
     * Serve side for the next launchShot: true means the computer cannon serves. resetLevel clears
     * it, so each level opens with the player serving.
     */
    private boolean toggle;
    /**
     * Set when time runs out with goals level. It switches play to sudden death, where the clock
     * is ignored and the next goal decides.
     */
    private boolean tieFlag;
    /**
     * Updates a banner has been shown for; each banner advances after 17 updates.
     */
    private int frameCounter;
    /**
     * Round number within the level, from 0. It selects the enemy stage, and at 3 or 4 it selects
     * the hurdle instead of the falling item.
     */
    private int phase;
    /**
     * When true, the pause menu shows help pages instead of its option rows.
     */
    private boolean helpOpen;
    private int helpPage;
    /**
     * Result-screen frame count; input there is ignored until it reaches 40.
     */
    private int timer;
    /**
     * Highlighted pause-menu row.
     */
    private int menuIndex;
    /**
     * Half height in pixels of the pause panel, moved by slideSpeed and kept between 0 and 60.
     */
    private int menuSlide;
    private int slideSpeed;
    /**
     * A yes/no confirmation is open, in level select or in the pause menu.
     */
    private boolean subMenuOpen;
    private int subMode;
    /**
     * Time a round begins with, read from Settings.startBudgets by enterLevel. A negative value
     * disables the clock, and zero makes every round end at once as time up.
     */
    private int startBudget;
    /**
     * Time left in the round. The HUD draws it as three digits, and a level win turns it into
     * bonus points.
     */
    private int budget;
    /**
     * Sub-tick counter so that budget drops once every 15 gameplay updates.
     */
    private int budgetTick;
    /**
     * While true, drawGauge slides the highlight from markerPos and markerWidth to the new row
     * over three renders.
     */
    private boolean animating;
    private int animStep;
    /**
     * Last settled highlight y and width, used as the start of the next slide.
     */
    private int markerPos;
    private int markerWidth;
    /**
     * Cycles from 0 to 5 in drawGauge to alternate the two pairs of end-cap images.
     */
    private int flickerFrame;

    public GameScreen(GameCanvas owner) {
        canvas = owner;
    }

    /**
     * Prepares a level-select visit: it clears the local pause, closes any confirmation and
     * restores the player's last chosen planet. startBudget is fixed here, so a changed time-limit
     * setting takes effect at the next enterLevel.
     */
    public void enterLevel(int index) {
        paused = false;
        playerIndex = index;
        startBudget = Settings.startBudgets[Settings.getInstance().timeLimitIndex];
        selectedIndex = Game.getInstance().players[playerIndex].selectedPlanet;
        subMenuOpen = false;
    }

    /**
     * Saves, then leaves for canvas state 4. Sprite images are released and garbage collection is
     * requested, with a 100 ms sleep, before the playfield images load again. Any exception from
     * these calls, including an interrupted sleep, is ignored.
     */
    public void returnToMenu() {
        if (Settings.getInstance().musicOn)
            MusicPlayer.getInstance().playIntro();

        Settings.getInstance().save();

        try {
            ImageBank.getInstance().releaseSprites();
            System.gc();
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        ImageBank.getInstance().loadPlayfieldImages();
        canvas.state = 4;
        canvas.switching = true;
    }

    /**
     * Runs the same release-and-reload sequence as returnToMenu, without saving or music, and ends
     * in level select (state 21). Some callers overwrite that state straight afterwards.
     */
    public void goToLevelSelect() {
        try {
            ImageBank.getInstance().releaseSprites();
            System.gc();
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        ImageBank.getInstance().loadPlayfieldImages();
        canvas.state = 21;
        canvas.switching = true;
    }

    /**
     * Advances one frame of the current mode. Nothing runs while canvas.paused is set, but
     * canvas.initialized is still set to true on every call. States outside 21 to 25 are ignored.
     */
    public void update() {
        if (!canvas.paused)
            switch (canvas.state) {
                case 21:
                    updateLevelSelect();
                    break;
                case 22:
                    updateCountdown();
                    break;
                case 23:
                    updateGameplay();
                    break;
                case 24:
                    updateEndRound();
                    break;
                case 25:
                    updatePauseMenu();
                    break;
            }

        canvas.initialized = true;
    }

    /**
     * Stores g for the helpers, then draws the current mode. Unlike update, it does not check
     * canvas.paused.
     */
    public void render(Graphics g) {
        graphics = g;

        switch (canvas.state) {
            case 21:
                renderLevelSelect();
                break;
            case 22:
                renderCountdown();
                break;
            case 23:
                renderGame();
                break;
            case 24:
                renderEndRound();
                break;
            case 25:
                renderPauseMenu();
                break;
        }
    }

    /**
     * Moves to the next round, capped at the last round a level can reach. Planet 9 needs 3 wins,
     * so at most 5 rounds (phases 0 to 4) are played; other planets need 2, so at most 3 rounds
     * (phases 0 to 2).
     */
    private void advancePhase() {
        phase++;

        if (selectedIndex == 9) {
            if (phase > 4)
                phase = 4;

        } else if (phase > 2)
            phase = 2;
    }

    /**
     * Moves each active puck in small steps until its speed is covered, testing collisions after
     * every step, then scores goals. A goal at either edge calls launchShot and returns at once,
     * so later pucks skip this update. Of the pucks still checked, the highest one above y 208 is
     * handed to the computer cannon to follow.
     */
    private void updateShots() {
        // Only pucks above this y become the tracked ball, and a later puck replaces it only when
        // strictly higher.
        int furthestY = 208;

        for (int i = 0; i < activeShots; i++)
            if (Game.getInstance().pucks[i].isActive()) {
                // Clears the previous frame's hit marker before new collisions are tested.
                Game.getInstance().pucks[i].setHit(false, 0);

                if (!Game.getInstance().pucks[i].idle) {
                    int stepsWalked = 0;

                    // stepMove returns the distance covered. For example, with a speed of 6 and
                    // steps of 2, three passes run. Each test below ends the loop early with its
                    // own hit code.
                    while (stepsWalked < Game.getInstance().pucks[i].getSpeed()) {
                        stepsWalked += Game.getInstance().pucks[i].stepMove();

                        // Hit code 1 is used for the side clamp and for falling-item bounces, 2
                        // after an enemy contact (with the hit sound) and 3 after a moveByScan
                        // contact (with the select sound).
                        if (Game.getInstance().pucks[i].clampX()) {
                            Game.getInstance().pucks[i].setHit(true, 1);
                            break;
                        }

                        if (Game.getInstance().enemies.resolveActorMove(Game.getInstance().pucks[i], playerIndex)) {
                            if (Settings.getInstance().sfxOn)
                                MusicPlayer.getInstance().playHit();

                            Game.getInstance().pucks[i].setHit(true, 2);
                            break;
                        }

                        if (Game.getInstance().pucks[i].moveByScan()) {
                            if (Settings.getInstance().sfxOn)
                                MusicPlayer.getInstance().playSelect();

                            Game.getInstance().pucks[i].setHit(true, 3);
                            break;
                        }

                        // From phase 3 the hurdle deflects pucks without ending the step loop;
                        // before that, the falling item can bounce a puck and end its steps.
                        if (phase >= 3)
                            Game.getInstance().pucks[i].collide(Game.getInstance().hurdle);
                        else if (Game.getInstance().fallingItem.bounceBall(Game.getInstance().pucks[i])) {
                            Game.getInstance().pucks[i].setHit(true, 1);
                            break;
                        }
                    }

                    // Puck passed the top edge: point for the player
                    if (Game.getInstance().pucks[i].getY() < 42) {
                        // Worth +100. launchShot then resets every puck, so extra balls from items
                        // are lost on any goal.
                        Game.getInstance().players[playerIndex].score += 100;
                        successCount++;
                        launchShot();
                        return;
                    }

                    // Puck passed the bottom edge: point lost
                    if (Game.getInstance().pucks[i].getY() + Game.getInstance().pucks[i].getHeight() > 282) {
                        // Costs 50 points, floored at 0: a score of 30 becomes 0, not -20.
                        Game.getInstance().players[playerIndex].score -= 50;

                        if (Game.getInstance().players[playerIndex].score < 0)
                            Game.getInstance().players[playerIndex].score = 0;

                        failCount++;
                        launchShot();

                        if (Settings.getInstance().vibrationOn)
                            Cannonball.instance.vibrate();

                        return;
                    }
                }

                // Idle pucks, which skip movement above, still count for tracking.
                if (Game.getInstance().pucks[i].getY() < furthestY) {
                    furthestY = Game.getInstance().pucks[i].getY();
                    Game.getInstance().computerCannon.setTrackedBall(Game.getInstance().pucks[i]);
                }
            }
    }

    /**
     * Handles a caught falling item. Types 1 and 2 add pucks cloned from puck 0, types 3 and 4 add
     * score and only act for the player, and types 5 to 9 change the catching cannon. The item is
     * reset after any catch, including types the switch does not handle.
     */
    private void applyPowerups() {
        if (Game.getInstance().fallingItem.isActive()) {
            if (Game.getInstance().fallingItem.isCaughtBy(Game.getInstance().playerCannon)) {
                if (Settings.getInstance().sfxOn)
                    MusicPlayer.getInstance().playPickup();

                switch (Game.getInstance().fallingItem.type) {
                    case 1:
                        // Type 1 clones puck 0 into the next slot only while at least two slots
                        // stay above activeShots; with 5 pucks, activeShots must be below 3. The
                        // clone gets puck 0's speed, position and frame, with both direction
                        // values raised by its slot index, so clones spread apart.
                        if (activeShots < Game.getInstance().pucks.length - 2) {
                            for (int i = activeShots; i < activeShots + 1; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots++;
                        }

                        // Extra balls are not held: the catching side's loaded cannon fires first,
                        // and otherwise the other cannon fires.
                        if (Game.getInstance().playerCannon.isLoaded())
                            Game.getInstance().playerCannon.releaseBall();
                        else if (Game.getInstance().computerCannon.isLoaded())
                            Game.getInstance().computerCannon.releaseBall();

                        break;

                    case 2:
                        // Type 2 adds two clones when there is room (with 5 pucks, activeShots
                        // goes from 1 to 3). It falls back to one clone when only one fits, and
                        // otherwise adds none.
                        if (activeShots < Game.getInstance().pucks.length - 3) {
                            for (int i = activeShots; i < activeShots + 2; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots += 2;
                        } else if (activeShots < Game.getInstance().pucks.length - 2) {
                            for (int i = activeShots; i < activeShots + 1; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots++;
                        }

                        if (Game.getInstance().playerCannon.isLoaded())
                            Game.getInstance().playerCannon.releaseBall();
                        else if (Game.getInstance().computerCannon.isLoaded())
                            Game.getInstance().computerCannon.releaseBall();

                        break;

                    // Score items give the player 50 or 20 points.
                    case 3:
                        Game.getInstance().players[playerIndex].score += 50;
                        break;

                    case 4:
                        Game.getInstance().players[playerIndex].score += 20;
                        break;

                    // Types 5 to 9 act on the player's own cannon through grow, shrink, speedUp,
                    // slowDown and freeze.
                    case 5:
                        Game.getInstance().playerCannon.grow();
                        break;

                    case 6:
                        Game.getInstance().playerCannon.shrink();
                        break;

                    case 7:
                        Game.getInstance().playerCannon.speedUp();
                        break;

                    case 8:
                        Game.getInstance().playerCannon.slowDown();
                        break;

                    case 9:
                        Game.getInstance().playerCannon.freeze();
                        break;
                }

                Game.getInstance().fallingItem.reset();
            }

            // A computer catch runs the same checks, except that release order prefers the
            // computer cannon and types 3 and 4 have no case.
            if (Game.getInstance().fallingItem.isCaughtBy(Game.getInstance().computerCannon)) {
                if (Settings.getInstance().sfxOn)
                    MusicPlayer.getInstance().playPickup();

                switch (Game.getInstance().fallingItem.type) {
                    case 1:
                        if (activeShots < Game.getInstance().pucks.length - 2) {
                            for (int i = activeShots; i < activeShots + 1; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots++;
                        }

                        if (Game.getInstance().computerCannon.isLoaded())
                            Game.getInstance().computerCannon.releaseBall();
                        else if (Game.getInstance().playerCannon.isLoaded())
                            Game.getInstance().playerCannon.releaseBall();

                        break;

                    case 2:
                        if (activeShots < Game.getInstance().pucks.length - 3) {
                            for (int i = activeShots; i < activeShots + 2; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots += 2;
                        } else if (activeShots < Game.getInstance().pucks.length - 2) {
                            for (int i = activeShots; i < activeShots + 1; i++) {
                                Game.getInstance().pucks[i].launch(Game.getInstance().players[playerIndex].classIndex,
                                        selectedIndex, Game.getInstance().pucks[0].getSpeed(),
                                        Game.getInstance().pucks[0].getX(), Game.getInstance().pucks[0].getY(),
                                        Game.getInstance().pucks[0].getDirX() + i,
                                        Game.getInstance().pucks[0].getDirY() + i, Game.getInstance().pucks[0].getFrame());

                                Game.getInstance().pucks[i].movingRight = Game.getInstance().pucks[0].movingRight;
                                Game.getInstance().pucks[i].movingDown = Game.getInstance().pucks[0].movingDown;
                            }

                            activeShots++;
                        }

                        if (Game.getInstance().computerCannon.isLoaded())
                            Game.getInstance().computerCannon.releaseBall();
                        else if (Game.getInstance().playerCannon.isLoaded())
                            Game.getInstance().playerCannon.releaseBall();

                        break;

                    // Effects 5 to 9 apply to the computer cannon that caught the item.
                    case 5:
                        Game.getInstance().computerCannon.grow();
                        break;

                    case 6:
                        Game.getInstance().computerCannon.shrink();
                        break;

                    case 7:
                        Game.getInstance().computerCannon.speedUp();
                        break;

                    case 8:
                        Game.getInstance().computerCannon.slowDown();
                        break;

                    case 9:
                        Game.getInstance().computerCannon.freeze();
                        break;
                }

                Game.getInstance().fallingItem.reset();
            }
        }
    }

    /**
     * Level-wide reset, run once per level by the loading sequence. It reinitialises both cannons
     * from the player's portrait and the planet, and sets the item difficulty. It clears the serve
     * side, sudden death, round wins and phase, and fixes targetWins. It must run before
     * startRound so that the phase 0 stage is the one loaded.
     */
    private void resetLevel() {
        Game.getInstance().playerCannon.init(Game.getInstance().players[playerIndex].portrait, true);
        Game.getInstance().computerCannon.init(selectedIndex, false);
        Game.getInstance().computerCannon.configure(Game.getInstance().players[playerIndex].classIndex, selectedIndex);
        Game.getInstance().fallingItem.setDifficulty(selectedIndex);
        toggle = false;
        tieFlag = false;
        message = null;
        phase = 0;
        otherWins = 0;
        stageWins = 0;

        if (selectedIndex == 9)
            targetWins = 3;
        else
            targetWins = 2;
    }

    /**
     * Per-round setup. It reinitialises the cannons, loads the enemy stage for the current phase,
     * zeroes both goal counts, refills the clock and queues the round banner. Phases 3 and 4 set
     * up hurdle variant 0 or 1; earlier phases reset the falling item instead. Callers follow it
     * with launchShot to put a puck in play.
     */
    private void startRound() {
        Game.getInstance().playerCannon.init(Game.getInstance().players[playerIndex].portrait, true);
        Game.getInstance().computerCannon.init(selectedIndex, false);
        Game.getInstance().computerCannon.configure(Game.getInstance().players[playerIndex].classIndex, selectedIndex);
        Game.getInstance().enemies.loadStage(selectedIndex, phase);
        failCount = 0;
        successCount = 0;
        budget = startBudget;
        message = Game.getInstance().roundLabel;
        frameCounter = 0;

        if (phase == 3)
            Game.getInstance().hurdle.init(0);
        else if (phase == 4)
            Game.getInstance().hurdle.init(1);
        else
            Game.getInstance().fallingItem.reset();
    }

    /**
     * Level-select input. With the confirmation open, back saves and leaves for state 4, and
     * select closes the confirmation. Otherwise left and right step through the planets, and fire
     * or select starts loading the chosen one.
     */
    private void updateLevelSelect() {
        if (subMenuOpen) {
            int keys = canvas.readKeys();

            if (canvas.isBackPressed(keys)) {
                if (Settings.getInstance().sfxOn)
                    MusicPlayer.getInstance().playSelect();

                Settings.getInstance().save();
                canvas.state = 4;
                canvas.switching = true;
                subMenuOpen = false;
            }

            if (canvas.isSelectPressed(keys))
                subMenuOpen = false;
        } else {
            int keys = canvas.readKeys();

            if (canvas.isLeftPressed(keys)) {
                // Left steps to the next higher index with wraparound, skipping entries equal to
                // 1. With 4 and 5 marked 1, moving from 3 lands on 6. The skip loop needs at least
                // one entry not equal to 1, or it never ends.
                selectedIndex++;

                if (selectedIndex > Game.getInstance().players[playerIndex].planets.length - 1)
                    selectedIndex = 0;

                while (Game.getInstance().players[playerIndex].planets[selectedIndex] == 1) {
                    selectedIndex++;

                    if (selectedIndex > Game.getInstance().players[playerIndex].planets.length - 1)
                        selectedIndex = 0;
                }

                Game.getInstance().players[playerIndex].selectedPlanet = (byte) selectedIndex;
            }

            if (canvas.isRightPressed(keys)) {
                // Right steps downward with the same skipping, wrapping from 0 to the last index.
                selectedIndex--;

                if (selectedIndex < 0)
                    selectedIndex = Game.getInstance().players[playerIndex].planets.length - 1;

                while (Game.getInstance().players[playerIndex].planets[selectedIndex] == 1) {
                    selectedIndex--;

                    if (selectedIndex < 0)
                        selectedIndex = Game.getInstance().players[playerIndex].planets.length - 1;
                }

                Game.getInstance().players[playerIndex].selectedPlanet = (byte) selectedIndex;
            }

            // A planet marked 2 cannot be started. Starting resets the loading step and enters
            // state 22, whose updates run updateCountdown.
            if ((canvas.isFirePressed(keys) || canvas.isSelectPressed(keys))
                    && Game.getInstance().players[playerIndex].planets[selectedIndex] != 2) {
                if (Settings.getInstance().sfxOn)
                    MusicPlayer.getInstance().playSelect();

                fadeTimer = 0;
                fadeStart = 176;
                stepCounter = 0;
                canvas.state = 22;
                canvas.switching = true;
            }

            // Back opens the quit confirmation, which the branch above handles on later updates.
            if (canvas.isBackPressed(keys))
                subMenuOpen = true;

            blink = canvas.tickIdle();
        }
    }

    /**
     * Draws the planet map: the background and title, the chosen opponent's portrait frame with
     * speed and power bars from CannonBot.LEVEL_TABLE, nested ellipses, the ten planets at fixed
     * spots, and then either the confirmation or the normal banners.
     */
    private void renderLevelSelect() {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(ImageBank.getInstance().splashBackground, 0, 0, 0);

        OutlinedText.getInstance().setMode(1);
        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().titleText, 120, 5, 17);

        // The portrait image is a strip of 10 equal frames, one per planet index, and
        // selectedIndex picks the source x. A 500-pixel strip gives 50-pixel frames, so planet 3
        // starts at x 150.
        int spriteFrameW = ImageBank.getInstance().cannonBotImage.getWidth() / 10;
        int spriteFrameH = ImageBank.getInstance().cannonBotImage.getHeight();

        GameCanvas.drawClipped(graphics, ImageBank.getInstance().cannonBotImage, selectedIndex * spriteFrameW, 0,
                spriteFrameW, spriteFrameH, 0, 120, 67, 0);

        OutlinedText.getInstance().setMode(0);
        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().opponentNames[selectedIndex], 170, 47, 0);
        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().speedLabel, 170, 70, 0);

        int speedValue = CannonBot.LEVEL_TABLE[selectedIndex][CannonBot.SPEED_COLUMN];

        int speedBarY = 85;
        graphics.setColor(0xc70000);
        // Bar length is the table value times 3, drawn as three one-pixel rows with a brighter
        // middle row; a value of 10 gives 30 pixels.
        graphics.drawLine(170, speedBarY, 170 + speedValue * 3, speedBarY);
        graphics.drawLine(170, speedBarY + 2, 170 + speedValue * 3, speedBarY + 2);
        graphics.setColor(0xff0000);
        graphics.drawLine(170, speedBarY + 1, 170 + speedValue * 3, speedBarY + 1);

        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().powerLabel, 170, 88, 0);

        int powerValue = CannonBot.LEVEL_TABLE[selectedIndex][CannonBot.EXTRA_COLUMN];

        int powerBarY = 104;
        graphics.setColor(0x6459ff);
        // The power bar uses a factor of 2, so a value of 10 gives 20 pixels.
        graphics.drawLine(170, powerBarY, 170 + powerValue * 2, powerBarY);
        graphics.drawLine(170, powerBarY + 2, 170 + powerValue * 2, powerBarY + 2);
        graphics.setColor(0x0000ff);
        graphics.drawLine(170, powerBarY + 1, 170 + powerValue * 2, powerBarY + 1);

        graphics.setColor(0x574257);
        // Nine ellipses, each centred horizontally on x 0, shrinking in size and lightening in
        // colour towards the middle.
        graphics.drawArc(-230, 110, 460, 246, 0, 360);
        graphics.drawArc(-195, 116, 390, 207, 0, 360);
        graphics.setColor(0x70596d);
        graphics.drawArc(-166, 121, 332, 170, 0, 360);
        graphics.drawArc(-140, 127, 280, 141, 0, 360);
        graphics.setColor(0xa38799);
        graphics.drawArc(-122, 133, 244, 114, 0, 360);
        graphics.drawArc(-100, 139, 200, 92, 0, 360);
        graphics.setColor(0xbd9fb0);
        graphics.drawArc(-80, 145, 160, 70, 0, 360);
        graphics.drawArc(-65, 150, 130, 48, 0, 360);
        graphics.setColor(0xf0d1dc);
        graphics.drawArc(-47, 155, 94, 32, 0, 360);

        int planetX = 0;
        int planetY = 0;

        // Positions are fixed for indices 0 to 9, so planets and planetImages need at least 10
        // entries.
        for (int planet = 0; planet < 10; planet++) {
            switch (planet) {
                case 0:
                    planetX = 171;
                    planetY = 150;
                    break;

                case 1:
                    planetX = 182;
                    planetY = 184;
                    break;

                case 2:
                    planetX = 161;
                    planetY = 227;
                    break;

                case 3:
                    planetX = 90;
                    planetY = 252;
                    break;

                case 4:
                    planetX = 114;
                    planetY = 168;
                    break;

                case 5:
                    planetX = 55;
                    planetY = 223;
                    break;

                case 6:
                    planetX = 79;
                    planetY = 176;
                    break;

                case 7:
                    planetX = 48;
                    planetY = 158;
                    break;

                case 8:
                    planetX = 11;
                    planetY = 150;
                    break;

                case 9:
                    planetX = 16;
                    planetY = 173;
                    break;
            }

            int blinkOff = blink ? 1 : 0;

            // Anchor 33 is BOTTOM|HCENTER, which puts the arrow's bottom edge half a planet height
            // above the planet's centre, one pixel lower while blink is set.
            if (selectedIndex == planet)
                graphics.drawImage(ImageBank.getInstance().arrowImage4, planetX,
                        planetY - (ImageBank.getInstance().planetImages[planet][1].getHeight() >> 1) + blinkOff, 33);

            // Entries equal to 1 use the second planet image and the others use the first. Entries
            // equal to 2 also get the trophy, centred on the planet by anchor 3 (HCENTER|VCENTER).
            if (Game.getInstance().players[playerIndex].planets[planet] == 1)
                graphics.drawImage(ImageBank.getInstance().planetImages[planet][1], planetX, planetY, 3);
            else
                graphics.drawImage(ImageBank.getInstance().planetImages[planet][0], planetX, planetY, 3);

            if (Game.getInstance().players[playerIndex].planets[planet] == 2)
                graphics.drawImage(ImageBank.getInstance().trophyImage, planetX, planetY, 3);
        }

        // Confirmation over the map: a framed box from y 120 to 200, with two prompt lines meeting
        // at y 160 (the first bottom-anchored, the second top-anchored) and yes/no banners.
        if (subMenuOpen) {
            graphics.setColor(0);
            graphics.drawRect(0, 120, 240, 80);
            graphics.setColor(0xffffff);
            graphics.drawRect(1, 121, 238, 78);
            graphics.setColor(0x655e77);
            graphics.fillRect(2, 122, 237, 77);

            OutlinedText.getInstance().setMode(0);
            OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuPromptTop, 120, 160, 33);
            OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuPromptBottom, 120, 160, 17);
            graphics.setClip(0, 0, 240, 320);

            canvas.drawBanners(graphics, ImageBank.INDEX_YES, ImageBank.INDEX_NO);
        } else {
            graphics.setClip(0, 0, 240, 320);

            canvas.drawBanners(graphics, ImageBank.INDEX_MENU, ImageBank.INDEX_OK);
        }
    }

    /**
     * Puts a single fresh puck in play. It launches puck 0 with zero speed, position, direction
     * and frame, resets every other puck, resets both cannon positions and loads puck 0 into the
     * serving cannon. It runs after every goal, at each round start and when a level ends.
     */
    private void launchShot() {
        activeShots = 1;
        Game.getInstance().pucks[0].launch(Game.getInstance().players[playerIndex].classIndex, selectedIndex, 0, 0, 0, 0,
                0, 0);

        for (int i = activeShots; i < Game.getInstance().pucks.length; i++) {
            Game.getInstance().pucks[i].reset();
        }

        Game.getInstance().playerCannon.resetPosition();
        Game.getInstance().computerCannon.resetPosition();

        // Serve alternates between the two cannons
        if (toggle) {
            Game.getInstance().computerCannon.load(Game.getInstance().pucks[0]);
            Game.getInstance().pucks[0].movingDown = true;
            toggle = false;
        } else {
            Game.getInstance().playerCannon.load(Game.getInstance().pucks[0]);
            Game.getInstance().pucks[0].movingDown = false;
            toggle = true;
        }
    }

    /**
     * Loads a level across several updates, one step per call, and renderCountdown shows the
     * progress. Step 0 only stops music and polls keys. Step 1 frees the playfield images and
     * requests collection, steps 2 to 4 load the level images, step 5 resets the level and serves,
     * and step 6 starts music and enters gameplay (state 23).
     */
    private void updateCountdown() {
        MusicPlayer.getInstance().stopAndRelease();
        canvas.pollKeys();

        switch (stepCounter) {
            case 1:
                ImageBank.getInstance().releasePlayfieldImages();
                try {
                    System.gc();
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                break;

            case 2:
                ImageBank.getInstance().loadBackground(selectedIndex);
                ImageBank.getInstance().loadCannonBot(Game.getInstance().players[playerIndex].portrait, selectedIndex);
                break;

            case 3:
                ImageBank.getInstance().loadStadiumImages();
                ImageBank.getInstance().loadBallImages();
                break;

            case 4:
                ImageBank.getInstance().loadItemImages();
                break;

            case 5:
                // Order matters: resetLevel sets phase 0 and targetWins before startRound loads
                // that phase's stage, and launchShot uses the freshly initialised cannons.
                resetLevel();
                startRound();
                launchShot();
                break;

            case 6:
                if (Settings.getInstance().musicOn)
                    MusicPlayer.getInstance().playGameMusic();

                canvas.state = 23;
                canvas.switching = true;
                break;
        }

        stepCounter++;
    }

    /**
     * Loading screen: the text, plus a bar whose filled width is stepCounter * 220 / 7 pixels. At
     * step 3 that is 94 pixels (660 / 7, rounded down). The bar never fills completely, because
     * step 6 leaves the state.
     */
    private void renderCountdown() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        graphics.setColor(0xffffff);
        graphics.drawString(SoundEffects.loadingText, 120, 155, 33);

        int barX = 10;
        int barY = 165;
        int barW = 220;
        int barH = 8;

        int filled = stepCounter * barW / 7;

        graphics.setColor(0);
        graphics.fillRect(barX, barY, barW, barH);
        graphics.setColor(0xffffff);
        graphics.fillRect(barX + 1, barY + 1, barW - 2, barH - 2);
        graphics.setColor(0xd48c6e);
        graphics.fillRect(barX + 2, barY + 2, filled, barH - 4);
    }

    /**
     * One gameplay update. Select opens the pause menu and back sets the local pause. Otherwise
     * either a banner is being timed or play runs. While paused, only select is read, to resume
     * and restart music.
     */
    private void updateGameplay() {
        if (!paused) {
            int keys = canvas.pollKeys();

            if (canvas.isSelectPressed(keys)) {
                helpOpen = false;
                subMenuOpen = false;
                menuIndex = 0;
                // The pause panel opens from half height 1, growing by 20 per update (see
                // updatePauseMenu).
                menuSlide = 1;
                slideSpeed = 20;
                canvas.state = 25;
                canvas.switching = true;
                MusicPlayer.getInstance().stopAndRelease();
            } else if (canvas.isBackPressed(keys)) {
                paused = true;
                MusicPlayer.getInstance().stopAndRelease();
            } else if (message != null) {
                if (message.equals(Game.getInstance().roundLabel)) {
                    if (frameCounter > 15) {
                        frameCounter = 0;
                        message = Game.getInstance().goLabel;
                    } else {
                        frameCounter++;
                    }
                } else if (message.equals(Game.getInstance().goLabel)) {
                    if (frameCounter > 15) {
                        frameCounter = 0;
                        message = null;
                    } else {
                        frameCounter++;
                    }
                } else if (message.equals(Game.getInstance().winLabel)) {
                    if (frameCounter > 15) {
                        stageWins++;
                        // Each round won is worth +1000. When the level continues, startRound
                        // installs the next round banner and resets frameCounter.
                        Game.getInstance().players[playerIndex].score += 1000;
                        tieFlag = false;

                        if (!checkRoundEnd()) {
                            advancePhase();
                            startRound();
                            launchShot();
                        }
                    } else {
                        frameCounter++;
                    }
                } else if (message.equals(Game.getInstance().loseLabel)) {
                    if (frameCounter > 15) {
                        otherWins++;
                        tieFlag = false;

                        if (!checkRoundEnd()) {
                            advancePhase();
                            startRound();
                            launchShot();
                        }
                    } else {
                        frameCounter++;
                    }
                } else if (message.equals(Game.getInstance().timeUpLabel)) {
                    if (frameCounter > 15) {
                        // For example, 5 goals to 3 at time up is a win, and 4 to 4 enters sudden
                        // death.
                        if (successCount > failCount) {
                            message = Game.getInstance().winLabel;
                            frameCounter = 0;
                        } else if (successCount < failCount) {
                            message = Game.getInstance().loseLabel;
                            frameCounter = 0;
                        } else {
                            message = Game.getInstance().suddenDeathLabel;
                            frameCounter = 0;
                            tieFlag = true;
                        }
                    } else {
                        frameCounter++;
                    }
                } else if (message.equals(Game.getInstance().suddenDeathLabel)) {
                    if (frameCounter > 15) {
                        message = null;
                    } else {
                        frameCounter++;
                    }
                }
            } else {
                // scored stays true only when no result banner starts in this update. When one
                // does, movement and collisions are skipped for this frame.
                boolean scored = true;

                // In sudden death the clock is not ticked. Goals were equal when it began, so the
                // first goal makes them unequal and decides the round.
                if (tieFlag) {
                    if (successCount > failCount) {
                        message = Game.getInstance().winLabel;
                        frameCounter = 0;
                        scored = false;
                    } else if (successCount < failCount) {
                        message = Game.getInstance().loseLabel;
                        frameCounter = 0;
                        scored = false;
                    }
                } else {
                    // Time up is checked before the 7-goal limits, so a clock reaching 0 on the
                    // same update wins out.
                    tickBudget();

                    if (isBudgetEmpty()) {
                        message = Game.getInstance().timeUpLabel;
                        frameCounter = 0;
                        scored = false;
                    } else if (successCount >= 7) {
                        message = Game.getInstance().winLabel;
                        frameCounter = 0;
                        scored = false;
                    } else if (failCount >= 7) {
                        message = Game.getInstance().loseLabel;
                        frameCounter = 0;
                        scored = false;
                    }
                }

                if (scored) {
                    // Each direction key is checked separately, so two pressed together move the
                    // cannon on both axes.
                    if (canvas.isLeftPressed(keys))
                        Game.getInstance().playerCannon.moveLeft();

                    if (canvas.isRightPressed(keys))
                        Game.getInstance().playerCannon.moveRight();

                    if (canvas.isUpPressed(keys))
                        Game.getInstance().playerCannon.moveUp();

                    if (canvas.isDownPressed(keys))
                        Game.getInstance().playerCannon.moveDown();

                    // Fire releases the cannon's puck; otherwise updateGrab runs.
                    if (canvas.isFirePressed(keys))
                        Game.getInstance().playerCannon.releaseBall();
                    else
                        Game.getInstance().playerCannon.updateGrab();

                    // Update order: the cannons, then the hurdle or the falling item and its
                    // pickups, then the pucks, then the enemies. updateShots therefore tests
                    // against this frame's hurdle and item positions.
                    Game.getInstance().playerCannon.update();
                    Game.getInstance().computerCannon.update();

                    if (phase >= 3)
                        Game.getInstance().hurdle.update();
                    else {
                        Game.getInstance().fallingItem.update();
                        applyPowerups();
                    }

                    updateShots();
                    Game.getInstance().enemies.update();
                }
            }
        } else {
            int keys = canvas.readKeys();

            if (canvas.isSelectPressed(keys)) {
                paused = false;

                if (Settings.getInstance().musicOn)
                    MusicPlayer.getInstance().playGameMusic();
            }
        }
    }

    /**
     * Draws text centred on x 120 at posY between angle marks. The blink flag adds a space on each
     * side, so the marks pulse outward.
     */
    public void drawLabel(Graphics g, String text, int posY) {
        if (blink)
            OutlinedText.getInstance().drawOutlined(g, "<  " + text + "  >", 120, posY, 17);
        else
            OutlinedText.getInstance().drawOutlined(g, "< " + text + " >", 120, posY, 17);
    }

    /**
     * Help navigation: left and right cycle through SoundEffects.helpTitles with wraparound (from
     * page 0, left goes to the last page), and back returns to the option rows.
     */
    private void updateHelp() {
        int keys = canvas.readKeys();

        if (canvas.isBackPressed(keys))
            helpOpen = false;

        if (canvas.isLeftPressed(keys)) {
            helpPage--;

            if (helpPage < 0)
                helpPage = SoundEffects.helpTitles.length - 1;
        }

        if (canvas.isRightPressed(keys)) {
            helpPage++;

            if (helpPage > SoundEffects.helpTitles.length - 1)
                helpPage = 0;
        }

        blink = canvas.tickIdle();
    }

    private void renderHelp() {
        graphics.setClip(0, 0, 240, 320);

        int panelTop = 2;
        int panelH = 316;

        graphics.setColor(0xd39400);
        graphics.drawLine(0, panelTop - 2, 240, panelTop - 2);
        graphics.drawLine(0, panelTop - 1, 240, panelTop - 1);
        graphics.drawLine(0, panelTop + panelH + 1, 240, panelTop + panelH + 1);
        graphics.drawLine(0, panelTop + panelH + 2, 240, panelTop + panelH + 2);
        graphics.drawRect(0, panelTop, 239, panelH);

        graphics.setColor(0x655e77);
        graphics.fillRect(1, panelTop + 1, 238, panelH - 1);

        OutlinedText.getInstance().setMode(1);
        OutlinedText.getInstance().drawOutlined(graphics, SoundEffects.menuItems[2], 120, 20, 17);
        OutlinedText.getInstance().setMode(0);

        int curY = 80;

        drawLabel(graphics,
                SoundEffects.helpTitles[helpPage] + "(" + (helpPage + 1) + "/" + SoundEffects.helpTitles.length
                        + ")", curY);

        curY += 30;

        for (int i = 0; i < SoundEffects.helpPages[helpPage].length; i++) {
            OutlinedText.getInstance().drawOutlined(graphics, SoundEffects.helpPages[helpPage][i], 120, curY, 17);
            curY += 19;
        }

        canvas.drawBanners(graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_NONE);
    }

    /**
     * Draws gameplay back to front: the field, the HUD, the enemies, every puck slot, the hurdle
     * or falling item, both cannons, any banner, then the pause overlay or banners. In state 25
     * the banners are left to renderPauseMenu.
     */
    private void renderGame() {
        graphics.setClip(0, 0, 240, 320);
        drawBackground();
        drawHud();

        Game.getInstance().enemies.render(graphics);

        for (int i = 0; i < Game.getInstance().pucks.length; i++) {
            Game.getInstance().pucks[i].draw(graphics);
        }

        if (phase >= 3)
            Game.getInstance().hurdle.draw(graphics);
        else
            Game.getInstance().fallingItem.draw(graphics);

        Game.getInstance().playerCannon.paint(graphics);
        Game.getInstance().computerCannon.paint(graphics);

        if (message != null) {
            OutlinedText.getInstance().setMode(1);

            // The round banner adds the separator and a round number counted from 1: phase 2 shows
            // 3.
            if (message.equals(Game.getInstance().roundLabel)) {
                OutlinedText.getInstance().drawOutlined(graphics,
                        Game.getInstance().roundLabel + SoundEffects.labelSeparator + (phase + 1), 120,
                        160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);
            } else {
                // Top-anchored at 160 minus half the large font's height, which centres the text
                // vertically on the 320-pixel screen.
                OutlinedText.getInstance().drawOutlined(graphics, message, 120,
                        160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);
            }
        }

        // The local pause draws a black band with PAUSE and only a resume banner.
        if (canvas.state != 25) {
            if (paused) {
                int boxH = OutlinedText.getInstance().largeFont.getHeight() + 10;
                graphics.setColor(0);
                graphics.fillRect(0, 160 - (boxH >> 1), 240, boxH);
                graphics.setFont(OutlinedText.getInstance().largeFont);
                graphics.setColor(0xffffff);
                graphics.drawString("PAUSE", 120, 160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);
                canvas.drawBanners(graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_RESUME);
            } else {
                canvas.drawBanners(graphics, ImageBank.INDEX_PAUSE, ImageBank.INDEX_OPTIONS);
            }
        }
    }

    /**
     * Result-screen input. A win starts timer at 0 and waits until 40; then fire or select leaves,
     * to state 14 after planet 9 and to level select otherwise. A loss sets timer to 40, so back
     * restarts the level through loading and select returns to the menu straight away. While
     * paused, only select is read, to resume.
     */
    private void updateEndRound() {
        if (!paused) {
            int keys = canvas.readKeys();

            // During the win animation renderEndRound also advances timer, so the wait takes fewer
            // than 40 updates when both run each frame.
            if (timer < 40) {
                timer++;
            } else if (stageWins >= targetWins) {
                if (canvas.isFirePressed(keys) || canvas.isSelectPressed(keys)) {
                    if (Settings.getInstance().sfxOn)
                        MusicPlayer.getInstance().playSelect();

                    if (selectedIndex == 9) {
                        if (Settings.getInstance().musicOn)
                            MusicPlayer.getInstance().playIntro();

                        // goToLevelSelect reloads images and sets state 21; the line after it
                        // replaces that with 14.
                        goToLevelSelect();
                        canvas.state = 14;
                        canvas.switching = true;
                    } else {
                        if (Settings.getInstance().musicOn)
                            MusicPlayer.getInstance().playIntro();

                        goToLevelSelect();
                        canvas.state = 21;
                        canvas.switching = true;
                    }
                }
            } else {
                if (canvas.isBackPressed(keys)) {
                    if (Settings.getInstance().sfxOn)
                        MusicPlayer.getInstance().playSelect();

                    // Restart: resetting stepCounter makes updateCountdown run its full load from
                    // step 0, and state 22 replaces the 21 set by goToLevelSelect.
                    fadeTimer = 0;
                    fadeStart = 176;
                    stepCounter = 0;
                    goToLevelSelect();
                    canvas.state = 22;
                    canvas.switching = true;
                    MusicPlayer.getInstance().stopAndRelease();
                    Settings.getInstance().save();
                }

                if (canvas.isSelectPressed(keys)) {
                    returnToMenu();
                    Settings.getInstance().save();
                }
            }
        } else {
            int keys = canvas.readKeys();

            if (canvas.isSelectPressed(keys)) {
                paused = false;

                if (Settings.getInstance().musicOn)
                    MusicPlayer.getInstance().playGameMusic();
            }
        }
    }

    /**
     * Draws the result screen: the field, cannons and HUD, then during a win the firework frames
     * and stage label. Afterwards it shows the stage or game-over label with the pause overlay or
     * banners. Restart and menu banners appear only after a loss.
     */
    private void renderEndRound() {
        graphics.setClip(0, 0, 240, 320);
        drawBackground();
        Game.getInstance().playerCannon.paint(graphics);
        Game.getInstance().computerCannon.paint(graphics);
        drawHud();

        if (timer < 40) {
            if (stageWins >= targetWins) {
                // Each burst appears once timer passes its start frame and shows animation frames
                // 0 to 3, one per render, then stops drawing.
                for (int i = 0; i < bonusSlots.length; i++) {
                    if (timer > bonusSlots[i][0] && bonusSlots[i][3] <= 3) {
                        graphics.drawImage(ImageBank.getInstance().firecrackerImages[bonusSlots[i][3]], bonusSlots[i][1],
                                bonusSlots[i][2], 3);
                        bonusSlots[i][3]++;
                    }
                }

                timer++;

                OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().stageLabel, 120,
                        160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);

                // Returning here skips the labels and banners below for the length of the
                // animation.
                return;
            }
        } else if (stageWins >= targetWins) {
            OutlinedText.getInstance().setMode(1);
            OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().stageLabel, 120,
                    160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);

            if (paused) {
                int boxH = OutlinedText.getInstance().largeFont.getHeight() + 10;
                graphics.setColor(0);
                graphics.fillRect(0, 160 - (boxH >> 1), 240, boxH);
                graphics.setFont(OutlinedText.getInstance().largeFont);
                graphics.setColor(0xffffff);
                graphics.drawString("PAUSE", 120, 160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);
                canvas.drawBanners(graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_RESUME);
            } else {
                canvas.drawBanners(graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_OK);
            }
        } else {
            OutlinedText.getInstance().setMode(1);
            OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().gameOverLabel, 120,
                    160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);

            if (paused) {
                int boxH = OutlinedText.getInstance().largeFont.getHeight() + 10;
                graphics.setColor(0);
                graphics.fillRect(0, 160 - (boxH >> 1), 240, boxH);
                graphics.setFont(OutlinedText.getInstance().largeFont);
                graphics.setColor(0xffffff);
                graphics.drawString("PAUSE", 120, 160 - (OutlinedText.getInstance().largeFont.getHeight() >> 1), 17);
                canvas.drawBanners(graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_RESUME);
            } else {
                canvas.drawBanners(graphics, ImageBank.INDEX_RESTART, ImageBank.INDEX_MENU);
            }
        }
    }

    /**
     * Clears to black, then frames the field with the four stadium edges (anchors TOP|LEFT,
     * TOP|RIGHT at x 240, TOP|LEFT, and BOTTOM|LEFT at y 297). The planet background goes inside
     * them, offset by the left edge's width and the top edge's height.
     */
    private void drawBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        graphics.drawImage(ImageBank.getInstance().stadiumLeftImage, 0, 22, 20);
        graphics.drawImage(ImageBank.getInstance().stadiumRightImage, 240, 22, 24);
        graphics.drawImage(ImageBank.getInstance().stadiumTopImage, 0, 0, 20);
        graphics.drawImage(ImageBank.getInstance().stadiumBottomImage, 0, 297, 36);
        graphics.drawImage(ImageBank.getInstance().backgroundImage, ImageBank.getInstance().stadiumLeftImage.getWidth(),
                ImageBank.getInstance().stadiumTopImage.getHeight(), 0);
    }

    /**
     * HUD: a three-digit clock, seven goal pips for each side, and round-win markers for each side
     * up to targetWins.
     */
    private void drawHud() {
        int baseY;

        // A negative startBudget means no clock, so one fixed cell is drawn three times in place
        // of digits.
        if (startBudget < 0) {
            baseY = 94;
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, 144, 0, 16, 21, 0, baseY, 7, 0);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, 144, 0, 16, 21, 0, baseY + 16, 7, 0);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, 144, 0, 16, 21, 0, baseY + 32, 7, 0);
        } else {
            // Splits budget into hundreds, tens and units: 237 gives 2, 3 and 7, and each picks a
            // 16-pixel cell in timeImage. Only values from 0 to 999 give single digits.
            int h = budget / 100;
            int t = (budget - h * 100) / 10;
            int u = budget - h * 100 - t * 10;

            baseY = 94;
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, h * 16, 0, 16, 21, 0, baseY, 7, 0);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, t * 16, 0, 16, 21, 0, baseY + 16, 7, 0);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().timeImage, u * 16, 0, 16, 21, 0, baseY + 32, 7, 0);
        }

        int drawY = 30;

        // Empty pips first, then filled ones, 7 pixels apart. 3 goals give 4 empty and 3 filled, 7
        // in all while successCount is at most 7.
        for (int i = 0; i < 7 - successCount; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().scoreImage, 0, 0, 10, 18, 0, drawY, 7, 0);
            drawY += 7;
        }

        for (int i = 0; i < successCount; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().scoreImage, 40, 0, 10, 18, 0, drawY, 7, 0);
            drawY += 7;
        }

        drawY = 210;

        // The loss pips run the other way, from 210 towards smaller values.
        for (int i = 0; i < 7 - failCount; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().scoreImage, 10, 0, 10, 18, 0, drawY, 7, 24);
            drawY -= 7;
        }

        for (int i = 0; i < failCount; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().scoreImage, 50, 0, 10, 18, 0, drawY, 7, 24);
            drawY -= 7;
        }

        drawY = 24;

        // Round markers: filled ones for wins, then empty ones up to targetWins, 6 pixels apart.
        // With a target of 3 and 1 win, one is filled and two are empty.
        for (int i = 0; i < stageWins; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().roundWinImage, 0, 0, 9, 6, 0, 8, drawY, 36);
            drawY -= 6;
        }

        for (int i = stageWins; i < targetWins; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().roundWinImage, 0, 6, 9, 6, 0, 8, drawY, 36);
            drawY -= 6;
        }

        drawY = 24;

        for (int i = 0; i < otherWins; i++) {
            // The computer side's markers use the same layout at x 232.
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().roundWinImage, 0, 0, 9, 6, 0, 232, drawY, 40);
            drawY -= 6;
        }

        for (int i = otherWins; i < targetWins; i++) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().roundWinImage, 0, 6, 9, 6, 0, 232, drawY, 40);
            drawY -= 6;
        }
    }

    /**
     * Pause-menu update. Help takes priority. Otherwise the panel slides open and only takes input
     * once menuSlide passes 59. Resume sets it to 59 with speed -20, so it shrinks 59, 39, 19,
     * then clamps to 0, and the next update returns to gameplay.
     */
    private void updatePauseMenu() {
        if (helpOpen) {
            updateHelp();
        } else {
            int keys = canvas.readKeys();

            // Opening from 1 at +20 runs 21, 41, then 61 clamped to 60, after which input is read.
            if (menuSlide > 59) {
                if (subMenuOpen) {
                    // Back confirms: row 4 returns to the menu, and any other confirming row stops
                    // the canvas. Select cancels.
                    if (canvas.isBackPressed(keys)) {
                        if (Settings.getInstance().sfxOn)
                            MusicPlayer.getInstance().playSelect();

                        if (menuIndex == 4) {
                            returnToMenu();
                        } else {
                            canvas.stop();
                        }

                        subMenuOpen = false;
                    }

                    if (canvas.isSelectPressed(keys))
                        subMenuOpen = false;
                } else {
                    // Up and down move within the rows without wraparound and restart the
                    // highlight slide in drawGauge.
                    if (canvas.isUpPressed(keys) && menuIndex > 0) {
                        menuIndex--;
                        startAnimation();
                    }

                    if (canvas.isDownPressed(keys)
                            && menuIndex < Game.getInstance().menuItems.length - 1) {
                        menuIndex++;
                        startAnimation();
                    }

                    if (canvas.isSelectPressed(keys) || canvas.isFirePressed(keys)) {
                        if (Settings.getInstance().sfxOn)
                            MusicPlayer.getInstance().playSelect();

                        switch (menuIndex) {
                            case 0:
                                menuSlide = 59;
                                slideSpeed = -20;

                                if (Settings.getInstance().musicOn)
                                    MusicPlayer.getInstance().playGameMusic();

                                break;

                            // Help always opens on its first page.
                            case 1:
                                helpPage = 0;
                                helpOpen = true;
                                break;

                            case 2:
                                // After this toggle, music and sound effects are always opposite:
                                // turning music on turns effects off.
                                Settings.getInstance().musicOn = !Settings.getInstance().musicOn;
                                Settings.getInstance().sfxOn = !Settings.getInstance().musicOn;
                                Settings.getInstance().saveOptions();
                                break;

                            case 3:
                                Settings.getInstance().vibrationOn = !Settings.getInstance().vibrationOn;
                                Settings.getInstance().saveOptions();
                                break;

                            // Rows 4 and 5 both ask for confirmation; the action taken depends on
                            // menuIndex when it is confirmed.
                            case 4:
                                subMenuOpen = true;
                                subMode = 1;
                                break;

                            case 5:
                                subMenuOpen = true;
                                subMode = 1;
                                break;
                        }
                    }
                }
            } else if (menuSlide == 0) {
                // Panel fully closed, so control returns to gameplay.
                canvas.state = 23;
                canvas.switching = true;
            } else {
                menuSlide += slideSpeed;

                if (menuSlide > 60)
                    menuSlide = 60;
                else if (menuSlide < 0)
                    menuSlide = 0;
            }

            blink = canvas.tickIdle();
        }
    }

    /**
     * Draws gameplay under a panel centred on y 160, spanning 160 - menuSlide to 160 + menuSlide
     * (100 to 220 when fully open). Rows are clipped to its inside while it opens or closes. Help
     * replaces the panel entirely.
     */
    private void renderPauseMenu() {
        if (!helpOpen) {
            // While closing, the whole game is repainted so the area the shrinking panel uncovers
            // is redrawn. Otherwise the game redraw is clipped to a 7-pixel band from y 201.
            if (slideSpeed < 0)
                graphics.setClip(0, 0, 240, 320);
            else
                graphics.setClip(0, 201, 240, 7);

            renderGame();

            int panelTopY = 160 - menuSlide;
            int panelH = menuSlide << 1;

            OutlinedText.getInstance().setMode(0);
            graphics.setColor(0xd39400);
            graphics.drawLine(0, panelTopY - 2, 240, panelTopY - 2);
            graphics.drawLine(0, panelTopY - 1, 240, panelTopY - 1);
            graphics.drawLine(0, panelTopY + panelH + 1, 240, panelTopY + panelH + 1);
            graphics.drawLine(0, panelTopY + panelH + 2, 240, panelTopY + panelH + 2);
            graphics.drawRect(0, panelTopY, 239, panelH);

            graphics.setColor(0x655e77);
            graphics.fillRect(1, panelTopY + 1, 238, panelH - 1);
            graphics.setClip(0, panelTopY + 2, 240, panelH - 4);

            // Rows start at y 105 and are 18 pixels apart. The first pass draws only the highlight
            // behind the selected row, and the second draws every row's text on top of it.
            int curY = 105;

            for (int i = 0; i < Game.getInstance().menuItems.length; i++) {
                String optionVal = null;

                switch (i) {
                    case 2:
                        if (Settings.getInstance().musicOn)
                            optionVal = Settings.onLabel;
                        else
                            optionVal = Settings.offLabel;

                        break;

                    case 3:
                        if (Settings.getInstance().vibrationOn)
                            optionVal = Settings.onLabel;
                        else
                            optionVal = Settings.offLabel;

                        break;
                }

                if (i == menuIndex) {
                    // Rows 2 and 3 are measured with their on/off suffix, so the highlight fits
                    // the full text.
                    if (i < 2 || i > 3) {
                        if (i == Game.getInstance().menuItems.length - 1)
                            drawGauge(120, curY, OutlinedText.getInstance().stringWidth(Game.getInstance().menuItems[i]));
                        else
                            drawGauge(120, curY, OutlinedText.getInstance().stringWidth(Game.getInstance().menuItems[i]));
                    } else {
                        drawGauge(120, curY,
                                OutlinedText.getInstance().stringWidth(Game.getInstance().menuItems[i]
                                        + SoundEffects.labelSeparator + optionVal));
                    }
                }

                curY += 18;
            }

            curY = 105;

            for (int i = 0; i < Game.getInstance().menuItems.length; i++) {
                String optionVal = null;

                switch (i) {
                    case 2:
                        if (Settings.getInstance().musicOn)
                            optionVal = Settings.onLabel;
                        else
                            optionVal = Settings.offLabel;

                        break;

                    case 3:
                        if (Settings.getInstance().vibrationOn)
                            optionVal = Settings.onLabel;
                        else
                            optionVal = Settings.offLabel;

                        break;
                }

                if (i < 2 || i > 3) {
                    if (i == Game.getInstance().menuItems.length - 1)
                        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuItems[i], 120, curY,
                                17);
                    else
                        OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuItems[i], 120, curY,
                                17);
                } else {
                    OutlinedText.getInstance().drawOutlined(graphics,
                            Game.getInstance().menuItems[i] + SoundEffects.labelSeparator + optionVal, 120, curY, 17);
                }

                curY += 18;
            }

            // Confirmation dialog: the menu prompt for row 4 and the exit prompt for other rows.
            // The clip is reset so the banners outside the panel can draw.
            if (subMenuOpen) {
                graphics.setColor(0);
                graphics.drawRect(0, 120, 240, 80);
                graphics.setColor(0xffffff);
                graphics.drawRect(1, 121, 238, 78);
                graphics.setColor(0x655e77);
                graphics.fillRect(2, 122, 237, 77);

                if (menuIndex == 4) {
                    OutlinedText.getInstance().setMode(0);
                    OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuPromptTop, 120, 160, 33);
                    OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().menuPromptBottom, 120, 160, 17);
                } else {
                    OutlinedText.getInstance().setMode(0);
                    OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().exitPromptTop, 120, 160, 33);
                    OutlinedText.getInstance().drawOutlined(graphics, Game.getInstance().exitPromptBottom, 120, 160, 17);
                }

                graphics.setClip(0, 0, 240, 320);
                canvas.drawBanners(graphics, ImageBank.INDEX_YES, ImageBank.INDEX_NO);
            } else {
                graphics.setClip(0, 0, 240, 320);
                canvas.drawBanners(graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_OK);
            }
        } else {
            renderHelp();
        }
    }

    /**
     * Takes 15 calls per tick: budgetTick runs from 0 to 14, then budget drops by one and
     * budgetTick resets. budget never goes below 0, and nothing happens when startBudget is 0 or
     * less.
     */
    private void tickBudget() {
        if (startBudget > 0) {
            if (budgetTick == 14) {
                if (budget > 0)
                    budget--;

                budgetTick = 0;
            } else {
                budgetTick++;
            }
        }
    }

    /**
     * Ends the level when either side reaches targetWins, checking the player first. A win adds
     * budget times 10 points (37 left gives 370), serves a fresh puck, starts the fireworks at
     * timer 0, claims the planet and plays the win sound. A loss sets timer to 40, which skips the
     * animation. Both switch to state 24 and return true, so the caller starts no further round.
     */
    private boolean checkRoundEnd() {
        if (stageWins >= targetWins) {
            if (budget > 0)
                Game.getInstance().players[playerIndex].score += budget * 10;

            launchShot();
            timer = 0;
            // claimPlanet may set state 21, but the assignment below replaces it with 24.
            claimPlanet();

            // Firework bursts: start frame, x, y, animation frame
            bonusSlots = new int[][]{{3, 68, 167, 0}, {5, 156, 79, 0}, {8, 82, 222, 0}, {9, 150, 194, 0},
                    {16, 41, 64, 0}, {18, 119, 126, 0}};

            if (Settings.getInstance().sfxOn)
                MusicPlayer.getInstance().playWin();

            canvas.state = 24;
            canvas.switching = true;

            return true;
        }

        if (otherWins >= targetWins) {
            launchShot();
            timer = 40;

            if (Settings.getInstance().sfxOn)
                MusicPlayer.getInstance().playLose();

            canvas.state = 24;
            canvas.switching = true;

            return true;
        }

        return false;
    }

    /**
     * Tests for exactly 0. When startBudget is negative, budget is never 0, so rounds have no time
     * limit.
     */
    private boolean isBudgetEmpty() {
        if (budget == 0)
            return true;

        return false;
    }

    /**
     * Marks the planet as won (2) and saves. Completing a group of three unlocks the next group by
     * setting its entries to 0: 0 to 2 opens 3 to 5, 3 to 5 opens 6 to 8, and 6 to 8 opens 9. A
     * planet already at 2 is left alone, so winning it again changes nothing.
     */
    private void claimPlanet() {
        if (Game.getInstance().players[playerIndex].planets[selectedIndex] != 2) {
            Game.getInstance().players[playerIndex].planets[selectedIndex] = 2;

            if (selectedIndex <= 2) {
                int count = 0;

                for (int i = 0; i <= 2; i++) {
                    if (Game.getInstance().players[playerIndex].planets[i] == 2)
                        count++;

                    // The count can only reach 3 on the last pass, once all three entries are 2.
                    if (count == 3) {
                        for (int j = 3; j <= 5; j++) {
                            Game.getInstance().players[playerIndex].planets[j] = 0;
                        }
                    }
                }
            } else if (selectedIndex <= 5) {
                int count = 0;

                for (int i = 3; i <= 5; i++) {
                    if (Game.getInstance().players[playerIndex].planets[i] == 2)
                        count++;

                    if (count == 3) {
                        for (int j = 6; j <= 8; j++) {
                            Game.getInstance().players[playerIndex].planets[j] = 0;
                        }
                    }
                }

                canvas.state = 21;
                canvas.switching = true;
            } else if (selectedIndex <= 8) {
                int count = 0;

                for (int i = 6; i <= 8; i++) {
                    if (Game.getInstance().players[playerIndex].planets[i] == 2)
                        count++;

                    if (count == 3) {
                        Game.getInstance().players[playerIndex].planets[9] = 0;
                    }
                }
            }

            Settings.getInstance().save();
        }
    }

    /**
     * Restarts the highlight slide at step 0 from the stored marker position and width.
     */
    private void startAnimation() {
        animating = true;
        animStep = 0;
    }

    /**
     * Draws the highlight for one menu row: a band of coloured lines centred on centerX, wider
     * than the text by fixed margins, with flickering end caps. While animating, three calls move
     * it from the stored marker to the target.
     */
    private void drawGauge(int centerX, int targetPos, int targetWidth) {
        int posY;
        int width;

        // Moves the highlight halfway towards the new item on each step
        if (animating) {
            int startPos = markerPos;
            int startWidth = markerWidth;
            // Each step adds half the difference, so steps 0, 1 and 2 cover none, half and about
            // all of it; moving from y 105 to 123 gives 105, 114, 123. The shift rounds down, so a
            // width change from 60 to 75 stops at 74, and the next call without animation snaps to
            // 75.
            int posStep = targetPos - startPos >> 1;
            int widthStep = targetWidth - startWidth >> 1;

            posY = startPos + posStep * animStep;
            width = startWidth + widthStep * animStep;

            if (animStep == 2) {
                animating = false;
                markerPos = posY;
                markerWidth = width;
            }

            animStep++;
        } else {
            posY = targetPos;
            width = targetWidth;
            markerPos = targetPos;
            markerWidth = targetWidth;
        }

        // The band runs from barL - 8 to barR + 7 over rows barY - 3 to barY + 10, lightest in the
        // middle and darkest at the bottom.
        int barY = posY + 5;
        int barL = centerX - (width >> 1);
        int barR = barL + width;

        graphics.setColor(0xffdd00);
        graphics.drawLine(barL - 8, barY + 6, barR + 7, barY + 6);
        graphics.drawLine(barL - 8, barY + 7, barR + 7, barY + 7);
        graphics.drawLine(barL - 8, barY + 8, barR + 7, barY + 8);
        graphics.drawLine(barL - 8, barY + 9, barR + 7, barY + 9);

        graphics.setColor(0xffee41);
        graphics.drawLine(barL - 8, barY - 3, barR + 7, barY - 3);
        graphics.drawLine(barL - 8, barY + 3, barR + 7, barY + 3);
        graphics.drawLine(barL - 8, barY + 4, barR + 7, barY + 4);
        graphics.drawLine(barL - 8, barY + 5, barR + 7, barY + 5);

        graphics.setColor(0xffff81);
        graphics.drawLine(barL - 8, barY - 2, barR + 7, barY - 2);
        graphics.drawLine(barL - 8, barY - 1, barR + 7, barY - 1);
        graphics.drawLine(barL - 8, barY, barR + 7, barY);
        graphics.drawLine(barL - 8, barY + 1, barR + 7, barY + 1);
        graphics.drawLine(barL - 8, barY + 2, barR + 7, barY + 2);

        graphics.setColor(0xe9b900);
        graphics.drawLine(barL - 8, barY + 10, barR + 7, barY + 10);

        // Six-step cycle: while flickerFrame is 0 to 2, one pair of 11-pixel cap cells is drawn,
        // and while it is 3 to 5, the other pair. At 5 it wraps back to 0.
        if (flickerFrame <= 2) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 0, 0, 11, 22, 0, barL - 8,
                    barY - 7, 24);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 33, 0, 11, 22, 0, barR + 8,
                    barY - 7, 20);

            flickerFrame++;
        } else if (flickerFrame < 5) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 11, 0, 11, 22, 0, barL - 8,
                    barY - 7, 24);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 22, 0, 11, 22, 0, barR + 8,
                    barY - 7, 20);

            flickerFrame++;
        } else if (flickerFrame >= 5) {
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 11, 0, 11, 22, 0, barL - 8,
                    barY - 7, 24);
            GameCanvas.drawClipped(graphics, ImageBank.getInstance().selectBarImage, 22, 0, 11, 22, 0, barR + 8,
                    barY - 7, 20);

            flickerFrame = 0;
        }
    }
}
