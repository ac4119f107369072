/*
 * Drives EnemyManager and FallingItem directly on the shared Game object, without the running
 * MIDlet, and reads private state through Phone.field. Game is a single instance for all tests, so
 * setUp resets what earlier tests leave behind and launches a released puck. hitFromBelow then
 * places that puck over a brick's bottom edge, moving up, and returns what resolveActorMove
 * returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

// The rules of the bricks and the falling block, on the game objects themselves.
public class BricksAndItemsTest {

	private Game game;
	private Puck puck;

	@Before
	public void setUp() {
		game = Game.getInstance();
		game.random = new Random(7);
		game.players[0].reset();
		game.playerCannon.init(0, true);
		game.computerCannon.init(0, false);
		puck = new Puck();
		puck.launch(0, 0, 0, 0, 0, 1, 1, 0);
		puck.released = true;
	}

	// The puck comes from below, moving up the screen, and overlaps the brick's bottom.
	private boolean hitFromBelow(int brickX, int brickY) {
		puck.movingDown = false;
		puck.setPosition(brickX + 3, brickY + 6);
		return game.enemies.resolveActorMove(puck, 0);
	}

	private int hitPoints(int brick) throws Exception {
		// Column 4 of a brick's row holds its hit points.
		return ((int[][]) Phone.field(game.enemies, "enemies"))[brick][4];
	}

	@Test
	public void bricksBreakAtOnceAfterThreeHitsOrNeverAndYourHitsScore() throws Exception {
		game.enemies.loadStage(0, 1);
		assertTrue(hitFromBelow(110, 162));
		assertTrue(puck.movingDown);
		assertEquals(0, hitPoints(3));
		assertFalse(hitFromBelow(110, 162));
		// One hit breaks brick 3 of stage 0 and scores 10, and a second hit finds nothing there.
		assertEquals(10, game.players[0].score);

		game.enemies.loadStage(1, 2);
		for (int i = 0; i < 3; i++) {
			assertTrue(hitFromBelow(110, 106));
		}
		assertEquals(0, hitPoints(0));
		assertFalse(hitFromBelow(110, 106));
		// Brick 0 of this layout takes three hits and adds 30, so the score goes from 10 to 40.
		assertEquals(40, game.players[0].score);

		game.enemies.loadStage(1, 0);
		// This brick bounces a puck that is not released and then six released ones, keeps 1 hit
		// point, and adds nothing to the score.
		puck.released = false;
		assertTrue(hitFromBelow(110, 154));
		puck.released = true;
		for (int i = 0; i < 5; i++) {
			assertTrue(hitFromBelow(110, 154));
		}
		assertEquals(1, hitPoints(0));
		assertEquals(40, game.players[0].score);
	}

	@Test
	public void aPoweredPuckBreaksAnyBrickWithoutBouncing() throws Exception {
		game.enemies.loadStage(1, 0);
		for (int i = 0; i < 5; i++) {
			// After five frames the puck goes through the brick without turning and breaks it.
			puck.advanceFrame();
		}
		assertFalse(hitFromBelow(110, 154));
		assertFalse(puck.movingDown);
		assertEquals(0, hitPoints(0));
	}

	@Test
	public void movingBricksTurnAtTheWallsAndBrokenBricksComeBack() throws Exception {
		game.enemies.loadStage(3, 1);
		int[][] bricks = (int[][]) Phone.field(game.enemies, "enemies");
		for (int i = 0; i < 20 && bricks[0][3] < 0; i++) {
			game.enemies.update();
		}
		// The brick turns at x 10, where its column 3 goes from negative to 3.
		assertEquals(10, bricks[0][1]);
		assertEquals(3, bricks[0][3]);

		game.enemies.loadStage(0, 1);
		hitFromBelow(110, 162);
		// A broken brick stays broken for 210 updates and comes back with 1 point on the 211th.
		for (int i = 0; i < 210; i++) {
			game.enemies.update();
		}
		assertEquals(0, hitPoints(3));
		game.enemies.update();
		assertEquals(1, hitPoints(3));
	}

	@Test
	public void theBlockAppearsAfterItsWaitAndAHitTurnsItIntoAnItemFallingToTheHitter() throws Exception {
		game.enemies.loadStage(0, 0);
		FallingItem item = game.fallingItem;
		item.setDifficulty(0);
		item.reset();
		// With difficulty 0 the block is still hidden after 214 updates and appears on the 215th,
		// at y 154.
		for (int i = 0; i < 214; i++) {
			item.update();
		}
		assertFalse(item.isActive());
		item.update();
		assertTrue(item.isActive());
		int x = ((Integer) Phone.field(item, "posX")).intValue();
		assertEquals(154, Phone.field(item, "posY"));

		puck.movingDown = false;
		puck.setPosition(x + 3, 154 + 6);
		assertTrue(item.bounceBall(puck));
		assertTrue(puck.movingDown);
		assertTrue(item.type >= 1 && item.type <= 9);
		// Once hit, it falls 2 per update, from 154 to 156, and no longer bounces a puck.
		item.update();
		assertEquals(156, Phone.field(item, "posY"));
		assertFalse(item.bounceBall(puck));

		game.playerCannon.setPosition(x, 150);
		assertTrue(item.isCaughtBy(game.playerCannon));
		assertFalse(item.isCaughtBy(game.computerCannon));
		for (int i = 0; i < 70; i++) {
			item.update();
		}
		assertFalse(item.isActive());
		assertEquals(0, item.type);
	}

	@Test
	public void theComputersHitSendsTheItemUp() throws Exception {
		game.enemies.loadStage(0, 0);
		FallingItem item = game.fallingItem;
		// With difficulty 9 the block is in play within 143 updates. An unreleased puck coming
		// down from y 144 bounces back up off it and sends the item up, from 154 to 152.
		item.setDifficulty(9);
		item.reset();
		for (int i = 0; i <= 142; i++) {
			item.update();
		}
		int x = ((Integer) Phone.field(item, "posX")).intValue();
		puck.released = false;
		puck.movingDown = true;
		puck.setPosition(x + 3, 154 - 10);
		assertTrue(item.bounceBall(puck));
		assertFalse(puck.movingDown);
		item.update();
		assertEquals(152, Phone.field(item, "posY"));
	}
}
