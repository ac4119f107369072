/*
 * Unit-tests Puck and CannonBot directly on the Game singleton, without the emulator: puck steps,
 * walls, returns and grabs, cannon bounds, items, serving and the computer's tracking.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The rules of the puck and the cannons, on the game objects themselves.
public class PuckAndCannonTest {

	private Game game;
	private CannonBot player;
	private CannonBot computer;
	private Puck puck;

	/**
	 * Game is one shared instance, so stage and both cannons are reset before every test, and each
	 * test gets a fresh puck.
	 */
	@Before
	public void setUp() {
		game = Game.getInstance();
		game.enemies.loadStage(0, 0);
		player = game.playerCannon;
		computer = game.computerCannon;
		player.init(0, true);
		computer.init(0, false);
		puck = new Puck();
	}

	@Test
	public void thePuckStepsAlongItsDirectionAndItsClassSetsItsSpeed() {
		// The launch arguments give speed 11; three steps move the puck from 100,100 to 103,99.
		puck.launch(2, 0, 0, 100, 100, 2, 1, 0);
		puck.movingRight = true;
		assertEquals(11, puck.getSpeed());
		assertEquals(1, puck.stepMove());
		assertEquals(2, puck.stepMove());
		assertEquals(1, puck.stepMove());
		assertEquals(103, puck.getX());
		assertEquals(99, puck.getY());
	}

	@Test
	public void wallsTurnThePuckBack() {
		// The puck's x stays between 10 and 218: below, it is set to 10 and sent right, above, to
		// 218 and sent left, and clampX returns false when nothing changed.
		puck.setPosition(5, 100);
		assertTrue(puck.clampX());
		assertEquals(10, puck.getX());
		assertTrue(puck.movingRight);
		puck.setPosition(225, 100);
		assertTrue(puck.clampX());
		assertEquals(218, puck.getX());
		assertFalse(puck.movingRight);
		puck.setPosition(100, 100);
		assertFalse(puck.clampX());
	}

	@Test
	public void aCannonReturnsThePuckAndAGrabPowersItUp() {
		puck.launch(0, 0, 0, 0, 0, 1, 1, 0);
		puck.movingDown = true;
		// Just above the player's cannon and moving down, the puck is sent back up, released, and
		// with this contact point also goes right.
		puck.setPosition(player.getPosX() + 30, player.getPosY() - 6);
		assertTrue(puck.moveByScan());
		assertFalse(puck.movingDown);
		assertTrue(puck.released);
		assertTrue(puck.movingRight);
		assertEquals(0, puck.getFrame());

		// A holding computer cannon keeps the puck: it goes down unreleased at frame 1, and six
		// advances stop at 5, not 7.
		puck.setPosition(computer.getPosX() + 2, computer.getPosY() + 10);
		computer.holding = true;
		assertTrue(puck.moveByScan());
		assertTrue(puck.movingDown);
		assertFalse(puck.released);
		assertFalse(puck.movingRight);
		assertEquals(1, puck.getFrame());
		assertEquals(11, puck.getSpeed());
		for (int i = 0; i < 6; i++) {
			puck.advanceFrame();
		}
		assertEquals(5, puck.getFrame());

		// In mid-field the puck touches neither cannon.
		puck.setPosition(120, 160);
		assertFalse(puck.moveByScan());
	}

	@Test
	public void eachCannonStaysInItsHalfBetweenTheWalls() {
		// Sixty moves reach every bound: player x 10 and y 190 to 282, computer right edge 230 and
		// y 42 to 140.
		for (int i = 0; i < 60; i++) {
			player.moveUp();
			player.moveLeft();
			computer.moveDown();
			computer.moveRight();
		}
		assertEquals(190, player.getPosY());
		assertEquals(10, player.getPosX());
		assertEquals(140, computer.getPosY() + computer.getHeight());
		assertEquals(230, computer.getPosX() + computer.getWidth());
		for (int i = 0; i < 60; i++) {
			player.moveDown();
			computer.moveUp();
		}
		assertEquals(282, player.getPosY() + player.getHeight());
		assertEquals(42, computer.getPosY());
	}

	@Test
	public void bricksStopTheCannon() {
		// Stage 0, 2 has a brick that stops the player at x 74 when moving left from 80.
		game.enemies.loadStage(0, 2);
		player.setPosition(80, 190);
		for (int i = 0; i < 10; i++) {
			player.moveLeft();
		}
		assertEquals(74, player.getPosX());
	}

	@Test
	public void itemsGrowShrinkSpeedUpAndSlowDownWithinLimits() {
		// Two grows give width 55 and three shrinks 23; after five speed-ups one move covers 15
		// pixels, after five slow-downs 2.
		player.grow();
		player.grow();
		assertEquals(55, player.getWidth());
		for (int i = 0; i < 3; i++) {
			player.shrink();
		}
		assertEquals(23, player.getWidth());
		for (int i = 0; i < 5; i++) {
			player.speedUp();
		}
		player.setPosition(100, 267);
		player.moveRight();
		assertEquals(115, player.getPosX());
		for (int i = 0; i < 5; i++) {
			player.slowDown();
		}
		player.moveRight();
		assertEquals(117, player.getPosX());
	}

	@Test
	public void theComputerServesAtOnceAndThePlayersPuckLeavesByItselfAfterAWhile() {
		// The computer serves on its first update; the player's puck stays idle for 71 updates and
		// leaves upward on the 72nd.
		computer.configure(1, 3);
		computer.load(puck);
		assertTrue(computer.isLoaded());
		computer.update();
		assertFalse(computer.isLoaded());
		assertTrue(puck.movingDown);
		assertFalse(puck.idle);

		player.load(puck);
		assertTrue(puck.idle);
		for (int i = 0; i < 71; i++) {
			player.update();
		}
		assertTrue(player.isLoaded());
		player.update();
		assertFalse(player.isLoaded());
		assertTrue(puck.released);
		assertFalse(puck.movingDown);
	}

	@Test
	public void fireWithoutAPuckGrabsForThreeFrames() {
		// Fire with no puck arms a grab that holds from the first updateGrab through the third and
		// ends on the fourth.
		player.releaseBall();
		assertTrue(player.grabPending);
		player.updateGrab();
		assertTrue(player.holding);
		player.updateGrab();
		player.updateGrab();
		assertTrue(player.holding);
		player.updateGrab();
		assertFalse(player.holding);
	}

	@Test
	public void theComputerFollowsThePuckComingAtIt() {
		// A puck moving up, toward the computer's half, pulls the computer left toward x 20.
		computer.configure(0, 0);
		puck.setPosition(20, 150);
		puck.movingDown = false;
		computer.setTrackedBall(puck);
		int before = computer.getPosX();
		computer.update();
		assertTrue(computer.getPosX() < before);
	}
}
