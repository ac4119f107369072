/*
 * Holds one slot's saved state: reset empties it and opens planets 0 to 2 while locking 3 to 9,
 * and create marks it used with class, name and portrait but leaves score and planets as they are.
 */
package unnamed;

public class SaveSlot {

	public boolean empty;
	public String name;
	public int score;
	public byte classIndex;
	public byte portrait;
	// One byte per planet: 0 open, 1 locked, 2 won.
	public byte[] planets = new byte[10];
	public byte selectedPlanet;

	public void reset() {
		empty = true;
		name = "";
		score = 0;
		classIndex = 0;
		portrait = 0;
		selectedPlanet = 0;
		for (int i = 0; i < planets.length; i++) {
			planets[i] = (byte) (i < 3 ? 0 : 1);
		}
	}

	public void create(byte classIndex, String name, byte portrait) {
		empty = false;
		this.name = name;
		this.classIndex = classIndex;
		this.portrait = portrait;
	}
}
