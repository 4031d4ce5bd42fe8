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
			short _len = data.readShort();
			out = new String[_len];
			for (int i = 0; i < _len; i++) {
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
		byte[] array = readResourceBytes(path);
		DataInputStream data;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(array, 0, array.length);
			data = new DataInputStream(inputStream);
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
		byte[] array = readResourceBytes(path);
		DataInputStream data;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(array, 0, array.length);
			data = new DataInputStream(inputStream);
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
			InputStream _is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(_is);
			// available() is only a size guess, and 20480 is used when it reports 0. A resource
			// longer than the buffer doubles it.
			int _len = dis.available();
			_len = _len > 0 ? _len : 20480;
			byte[] out = new byte[_len];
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
			byte[] bb;
			// Trims the buffer when fewer bytes arrived than were allocated.
			if (_len != offset) {
				bb = new byte[offset];
				System.arraycopy(out, 0, bb, 0, offset);
				out = bb;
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

			ByteArrayOutputStream _aos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(_aos);

			// SAVE STATS
			os.writeInt(GameConfig.savedLevel);
			os.writeInt(GameConfig.startLevel);
			os.writeInt(GameConfig.startStage);
			os.writeInt(GameConfig.startSlot);
			os.writeInt(GameConfig.startIndex);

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

			int weaponAmount = BattleScreen.getActivePlayer().bulletPool.weapons.size();

			// Each sub-weapon written below is stored as a type byte followed by an int level.
			os.writeInt(weaponAmount); // tổng số subweapons

			for (int i = 0; i < weaponAmount; i++) {
				os.writeByte(BattleScreen.getActivePlayer().bulletPool.getWeapon(i).typeId);
				os.writeInt(BattleScreen.getActivePlayer().bulletPool.getWeapon(i).level);
			}

			ItemConfig item = null;

			for (int i = 0; i < BattleScreen.getActivePlayer().skillKeyMap.items.length; i++) {
				item = BattleScreen.getActivePlayer().skillKeyMap.getItem(i);
				if (item != null) {
					// An empty key slot is stored as 0, which loadGame treats as "no item".
					os.writeInt(item.bonus);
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

			byte[] array = _aos.toByteArray();

			// A fresh store gives its first added record id 1, so later saves overwrite that same
			// record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(array, 0, array.length);
			} else {
				rs.setRecord(1, array, 0, array.length);
			}

			os.close();
			_aos.close();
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

			byte[] array = rs.getRecord(1);

			ByteArrayInputStream aos = new ByteArrayInputStream(array);
			DataInputStream os = new DataInputStream(aos);

			// LOAD STATS
			GameConfig.savedLevel = os.readInt();
			GameConfig.startLevel = os.readInt();
			GameConfig.startStage = os.readInt();
			GameConfig.startSlot = os.readInt();
			GameConfig.startIndex = os.readInt();

			for (int i = 0; i < BattleScreen.getActivePlayer().baseStats.length; i++) {
				BattleScreen.getActivePlayer().baseStats[i] = os.readInt();
			}

			// LOAD SLOTS
			Hero.skillSlotA = os.readByte();
			Hero.skillSlotB = os.readByte();
			Hero.skillSlotC = os.readByte();

			// LOAD SELECT WEAPON
			Hero.weaponId = os.readInt();

			// LOAD EQUIPed TYPE
			BattleScreen.getActivePlayer().equipment = new Weapon(
					os.readByte());

			int totalSub = os.readInt();

			for (int i = 0; i < totalSub; i++) {
				// getWeapon(i) reads back the weapon just added only if bulletPool starts empty.
				BattleScreen.getActivePlayer().bulletPool
						.addWeapon(new Weapon(os.readByte()));
				BattleScreen.getActivePlayer().bulletPool.getWeapon(i).level = os
						.readInt();
			}

			int skillId = 0;

			for (int i = 0; i < BattleScreen.getActivePlayer().skillKeyMap.items.length; i++) {
				skillId = os.readInt();
				if (skillId != 0) {
					// A nonzero saved value means the slot held an item, so it is created before
					// its bonus is set.
					BattleScreen.getActivePlayer().skillKeyMap.addItem(i);
					BattleScreen.getActivePlayer().skillKeyMap.getItem(i).bonus = skillId;
				}
			}

			int totalSkill = os.readInt();

			for (int i = 0; i < totalSkill; i++) {
				Hero.skillUnlocked[i] = os.readBoolean();
			}

			for (int i = 0; i < GameConfig.stageUnlocked.length; i++) {
				for (int j = 0; j < GameConfig.stageUnlocked[0].length; j++) {
					GameConfig.stageUnlocked[i][j] = os.readBoolean();
				}
			}

			GameConfig.progress = os.readInt();

			os.close();
			aos.close();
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

			byte[] array = rs.getRecord(1);

			if (array == null) {
				// there is no record yet
				return false;
			}

			ByteArrayInputStream aos = new ByteArrayInputStream(array);

			DataInputStream os = new DataInputStream(aos);

			os.close();
			aos.close();
			rs.closeRecordStore();

			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
