/*
 * Reads packed resources from the JAR and stores one game save in a MIDP record store named
 * "GoWest". The resource readers parse big-endian DataInputStream data, either string tables or
 * fixed-width short rows, and return null when reading fails. saveGame serialises config, hero and
 * active-player state into a single record with id 1, and loadGame reads the same fields back in
 * exactly the same order. The two methods must therefore stay field-for-field in step.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
	/**
	 * Format: a short count followed by that many modified-UTF strings. On an IOException, a
	 * partly filled array or null is returned.
	 */
	public final String[] readStringArray(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		DataInputStream data = new DataInputStream(in);
		String[] out = null;
		try {
			short count = data.readShort();
			out = new String[count];
			for (int i = 0; i < count; i++) {
				out[i] = data.readUTF();
			}
			data.close();
			in.close();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		return out;
	}

	/**
	 * Format: a short row count, then 15 shorts per row.
	 */
	public final short[][] readShortMatrix15(String path) {
		byte[] bytes = readResourceBytes(path);
		DataInputStream data;
		try {
			data = new DataInputStream(new ByteArrayInputStream(bytes, 0, bytes.length));
			short[][] out = new short[data.readShort()][];
			for (int i = 0; i < out.length; i++) {
				out[i] = new short[15];
				for (int j = 0; j < 15; j++) {
					out[i][j] = data.readShort();
				}
			}
			return out;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public final short[][] readShortMatrix16(String path) {
		byte[] bytes = readResourceBytes(path);
		DataInputStream data;
		try {
			data = new DataInputStream(new ByteArrayInputStream(bytes, 0, bytes.length));
			short[][] out = new short[data.readShort()][];
			for (int i = 0; i < out.length; i++) {
				// Rows get one extra trailing slot beyond the 16 shorts read. It is always 0 here.
				out[i] = new short[17];
				for (int j = 0; j < 16; j++) {
					out[i][j] = data.readShort();
				}
				out[i][16] = 0;
			}
			return out;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public final byte[] readResourceBytes(String path) {
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
			// available() is only a size guess, and 20480 is used when it reports 0. A resource
			// longer than the buffer doubles it.
			int capacity = dis.available();
			capacity = capacity > 0 ? capacity : 20480;
			byte[] out = new byte[capacity];
			int b;
			int offset = 0;
			while ((b = dis.read()) != -1) {
				if (offset == out.length) {
					byte[] grown = new byte[offset << 1];
					System.arraycopy(out, 0, grown, 0, offset);
					out = grown;
				}
				out[offset++] = (byte) (b & 0xFF);
			}
			dis.close();
			byte[] trimmed;
			// Trims the buffer when fewer bytes arrived than were allocated.
			if (capacity != offset) {
				trimmed = new byte[offset];
				System.arraycopy(out, 0, trimmed, 0, offset);
				out = trimmed;
			}
			return out;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void saveGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("GoWest", true);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(buffer);

			// SAVE STATS
			os.writeInt(GameConfig.savedLevel);
			os.writeInt(GameConfig.startLevel);
			os.writeInt(GameConfig.startStage);
			os.writeInt(GameConfig.lastWonLevel);
			os.writeInt(GameConfig.lastUnlockedLevel);

			// Hero.stats can duoc cap nhat truoc khi ghi xuong record store
			Hero.saveStats();

			// SAVE STATS NHAN VAT
			for (int i = 0; i < Hero.getStats().length; i++) {
				os.writeInt(Hero.getStats()[i]);
			}

			// SAVE SLOTS ( 3 byte )
			os.writeByte(Hero.skillSlotA);
			os.writeByte(Hero.skillSlotB);
			os.writeByte(Hero.skillSlotC);

			// SAVE SELECT WEAPON
			os.writeInt(Hero.weaponId);

			// SAVE EQUIP
			os.writeByte(BattleScreen.getActivePlayer().equipment.typeId);

			int weaponCount = BattleScreen.getActivePlayer().weaponList.weapons.size();

			// Each sub-weapon written below is stored as a type byte followed by an int level.
			os.writeInt(weaponCount); // tổng số subweapons

			for (int i = 0; i < weaponCount; i++) {
				os.writeByte(BattleScreen.getActivePlayer().weaponList.getWeapon(i).typeId);
				os.writeInt(BattleScreen.getActivePlayer().weaponList.getWeapon(i).level);
			}

			ItemConfig item = null;

			for (int i = 0; i < BattleScreen.getActivePlayer().inventory.items.length; i++) {
				item = BattleScreen.getActivePlayer().inventory.getItem(i);
				if (item != null) {
					// An empty key slot is stored as 0, which loadGame treats as "no item".
					os.writeInt(item.count);
				} else {
					os.writeInt(0);
				}
			}

			int totalSkill = Hero.skillUnlocked.length;

			os.writeInt(totalSkill);

			for (int i = 0; i < totalSkill; i++) {
				os.writeBoolean(Hero.skillUnlocked[i]);
			}

			// Every row is written with the length of row 0, so the grid is assumed to be
			// rectangular.
			for (int i = 0; i < GameConfig.stageUnlocked.length; i++) {
				for (int j = 0; j < GameConfig.stageUnlocked[0].length; j++) {
					os.writeBoolean(GameConfig.stageUnlocked[i][j]);
				}
			}

			os.writeInt(GameConfig.progress);

			GameConfig.hasSave = true;

			byte[] record = buffer.toByteArray();

			// A fresh store gives its first added record id 1, so later saves overwrite that same
			// record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}

			os.close();
			buffer.close();
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("save score error");
		}
	}

	public static int loadGame() {
		try {
			// Passing false makes opening fail when no save exists. The catch then returns 0, the
			// same as an empty store.
			RecordStore rs = RecordStore.openRecordStore("GoWest", false);

			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				// not saved
				return 0;
			}

			byte[] record = rs.getRecord(1);

			ByteArrayInputStream buffer = new ByteArrayInputStream(record);
			DataInputStream in = new DataInputStream(buffer);

			// LOAD STATS
			GameConfig.savedLevel = in.readInt();
			GameConfig.startLevel = in.readInt();
			GameConfig.startStage = in.readInt();
			GameConfig.lastWonLevel = in.readInt();
			GameConfig.lastUnlockedLevel = in.readInt();

			for (int i = 0; i < BattleScreen.getActivePlayer().baseStats.length; i++) {
				BattleScreen.getActivePlayer().baseStats[i] = in.readInt();
			}

			// LOAD SLOTS
			Hero.skillSlotA = in.readByte();
			Hero.skillSlotB = in.readByte();
			Hero.skillSlotC = in.readByte();

			// LOAD SELECT WEAPON
			Hero.weaponId = in.readInt();

			// LOAD EQUIPed TYPE
			BattleScreen.getActivePlayer().equipment = new Weapon(
					in.readByte());

			int weaponCount = in.readInt();

			for (int i = 0; i < weaponCount; i++) {
				// getWeapon(i) reads back the weapon just added only if weaponList starts empty.
				BattleScreen.getActivePlayer().weaponList
						.addWeapon(new Weapon(in.readByte()));
				BattleScreen.getActivePlayer().weaponList.getWeapon(i).level = in
						.readInt();
			}

			int itemCount = 0;

			for (int i = 0; i < BattleScreen.getActivePlayer().inventory.items.length; i++) {
				itemCount = in.readInt();
				if (itemCount != 0) {
					// A nonzero saved value means the slot held an item, so it is created before
					// its count is set.
					BattleScreen.getActivePlayer().inventory.addItem(i);
					BattleScreen.getActivePlayer().inventory.getItem(i).count = itemCount;
				}
			}

			int totalSkill = in.readInt();

			for (int i = 0; i < totalSkill; i++) {
				Hero.skillUnlocked[i] = in.readBoolean();
			}

			for (int i = 0; i < GameConfig.stageUnlocked.length; i++) {
				for (int j = 0; j < GameConfig.stageUnlocked[0].length; j++) {
					GameConfig.stageUnlocked[i][j] = in.readBoolean();
				}
			}

			GameConfig.progress = in.readInt();

			in.close();
			buffer.close();
			rs.closeRecordStore();

			// saved
			return 1;
		} catch (Exception ex) {
			System.out.println("loadgame score error");
			return 0;
		}
	}

	/**
	 * Reports true only when the store exists and record 1 holds data, without checking the
	 * contents.
	 */
	public static boolean hasSavedGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("GoWest", false);

			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;
			}

			byte[] record = rs.getRecord(1);

			if (record == null) {
				// there is no record yet
				return false;
			}

			ByteArrayInputStream buffer = new ByteArrayInputStream(record);

			DataInputStream in = new DataInputStream(buffer);

			in.close();
			buffer.close();
			rs.closeRecordStore();

			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
