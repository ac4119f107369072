package unnamed;

public class SaveSlot {

	public boolean empty;
	public String name;
	public int score;
	// The class picked.
	public byte ballSpeed;
	// The portrait picked.
	public byte cannonSpeed;
	// One byte per planet: 0 open, 1 locked, 2 won.
	public byte[] slots = new byte[10];
	// The planet last chosen.
	public byte selectedSlot;

	public void reset() {
		empty = true;
		name = "";
		score = 0;
		ballSpeed = 0;
		cannonSpeed = 0;
		selectedSlot = 0;
		for (int i = 0; i < slots.length; i++) {
			slots[i] = (byte) (i < 3 ? 0 : 1);
		}
	}

	public void create(byte classIndex, String name, byte portrait) {
		empty = false;
		this.name = name;
		ballSpeed = classIndex;
		cannonSpeed = portrait;
	}
}
