/*
 * Holds one shared set of match objects, the three save slots and the display labels. getInstance
 * builds it on the first call and returns the same object after that, so every caller and every
 * test works on the same state. The constructor resets each slot, which leaves all three empty
 * with planets 0 to 2 open.
 */
package unnamed;

import java.util.Random;

public class Game {

	private static Game instance;

	/**
	 * Public and reassignable, so BricksAndItemsTest can put in a generator seeded with 7 and get
	 * the same draws on each run.
	 */
	public Random random = new Random();

	public EnemyManager enemies = new EnemyManager();
	public Puck[] pucks = { new Puck(), new Puck(), new Puck(), new Puck(), new Puck() };
	// The player's cannon (set up with isBottom = true) and the computer's.
	public CannonBot playerCannon = new CannonBot();
	public CannonBot computerCannon = new CannonBot();
	public FallingItem fallingItem = new FallingItem();
	public Hurdle hurdle = new Hurdle();

	// The three save slots.
	public SaveSlot[] players = new SaveSlot[3];

	public String titleText = "SELECT PLANET";
	public String[] opponentNames = { "MERCURIO", "VENUSIA", "TERRA", "MARTIAN", "JUPITO",
			"SATURNA", "URANOS", "NEPTUN", "PLUTOR", "KING X" };
	public String speedLabel = "SPEED";
	public String powerLabel = "POWER";
	public String menuPromptTop = "Back to the";
	public String menuPromptBottom = "main menu?";
	public String exitPromptTop = "Quit";
	public String exitPromptBottom = "the game?";
	public String[] menuItems = { "RESUME", "HELP", "MUSIC", "VIBRATION", "MAIN MENU", "EXIT" };

	/**
	 * The match shows these as its banner message, and the tests wait for the message to equal one
	 * of these fields.
	 */
	public String roundLabel = "ROUND";
	public String goLabel = "GO!";
	public String winLabel = "YOU WIN";
	public String loseLabel = "YOU LOSE";
	public String timeUpLabel = "TIME UP";
	public String suddenDeathLabel = "SUDDEN DEATH";
	public String stageLabel = "STAGE CLEAR";
	public String gameOverLabel = "GAME OVER";

	private Game() {
		for (int i = 0; i < players.length; i++) {
			players[i] = new SaveSlot();
			players[i].reset();
		}
	}

	public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}
}
