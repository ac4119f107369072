/*
 * Persists the options and the Game save slots in the record store "cannonball". openStore must
 * run before any load or save. A new, empty store gets three blank records, so that ids 1 to 3
 * exist for setRecord, and is then filled with the current values. Each load reads a record back
 * field by field, in the order its save wrote it. Any exception is printed and stops the read, so
 * the fields read before it keep their new values and the rest keep their old ones.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
 * Options and save slots, kept in a record store: record 1 holds the options,
 * record 2 the progress of the three slots, record 3 their names and scores.
 */
public class Settings {

	private static final int OPTIONS = 1;
	private static final int PROGRESS = 2;
	private static final int RECORDS = 3;

	// The time limit options in minutes; the last one is no limit.
	public static final int[] timeLimits = { 1, 2, 3, 4, 5, 0 };
	// The time limit of each option in seconds; -1 is no limit.
	public static final int[] startBudgets = { 60, 120, 180, 240, 300, -1 };

	public static String onLabel = "ON";
	public static String offLabel = "OFF";
	public static String minutesSuffix = " MIN";
	public static String noLimitLabel = "NO LIMIT";

	private static Settings instance;

	public boolean musicOn = true;
	public boolean sfxOn = true;
	public boolean vibrationOn = true;
	/**
	 * Index into timeLimits and startBudgets: the default 2 means 3 minutes, or 180 seconds, and 5
	 * means no limit.
	 */
	public int timeLimitIndex = 2;

	private RecordStore store;

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public void openStore() {
		try {
			store = RecordStore.openRecordStore("cannonball", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				store.addRecord(null, 0, 0);
				// Writes the defaults at once, so a later load finds data instead of reading past
				// the end of an empty record.
				save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadOptions() {
		try {
			DataInputStream in = read(OPTIONS);
			musicOn = in.readBoolean();
			sfxOn = in.readBoolean();
			vibrationOn = in.readBoolean();
			timeLimitIndex = in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadProgress() {
		try {
			DataInputStream in = read(PROGRESS);
			// Each slot takes 14 bytes: the empty flag, class, portrait, 10 planet bytes filled by
			// readFully, and the selected planet, which makes 42 bytes for three slots.
			for (int i = 0; i < Game.getInstance().players.length; i++) {
				SaveSlot slot = Game.getInstance().players[i];
				slot.empty = in.readBoolean();
				slot.classIndex = in.readByte();
				slot.portrait = in.readByte();
				in.readFully(slot.planets);
				slot.selectedPlanet = in.readByte();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadRecords() {
		try {
			DataInputStream in = read(RECORDS);
			for (int i = 0; i < Game.getInstance().players.length; i++) {
				// Each name is read the way writeUTF wrote it, a two-byte length and then the
				// characters, and is followed by its four-byte score.
				Game.getInstance().players[i].name = in.readUTF();
				Game.getInstance().players[i].score = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveOptions() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(musicOn);
			out.writeBoolean(sfxOn);
			out.writeBoolean(vibrationOn);
			out.writeByte(timeLimitIndex);
			write(OPTIONS, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveSlots() {
		try {
			ByteArrayOutputStream progress = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(progress);
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			DataOutputStream recordsOut = new DataOutputStream(records);
			// Both buffers are filled in one loop, so slot i sits at the same position in records
			// 2 and 3. Progress is written first, and a failure there leaves record 3 as it was.
			for (int i = 0; i < Game.getInstance().players.length; i++) {
				SaveSlot slot = Game.getInstance().players[i];
				out.writeBoolean(slot.empty);
				out.writeByte(slot.classIndex);
				out.writeByte(slot.portrait);
				out.write(slot.planets);
				out.writeByte(slot.selectedPlanet);
				recordsOut.writeUTF(slot.name);
				recordsOut.writeInt(slot.score);
			}
			write(PROGRESS, progress);
			write(RECORDS, records);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		saveOptions();
		saveSlots();
	}

	private DataInputStream read(int recordId) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
	}

	private void write(int recordId, ByteArrayOutputStream bytes) throws Exception {
		byte[] data = bytes.toByteArray();
		store.setRecord(recordId, data, 0, data.length);
	}
}
