/*
 * Keeps the player's weapons in a Vector and uses each weapon's level as a stack count per typeId.
 * It also decides which weapon results from merging two. addWeapon and removeWeapon find an entry
 * by typeId, raise or lower its level, and append or delete the entry. The static mergeWeapons
 * maps two weapons' tiers and variants to a new weapon id. The constructor also loads the shared
 * description text and icon into static fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WeaponList {

	public static String weaponDepicts[] = null;

	public static Image weaponIcon = null;

	public Vector weapons = null;

	public WeaponList(int size) {
		try {
			this.weapons = new Vector(size);

			// Both resources are static and reloaded on each construction; if the text fails to
			// load, the exception skips the icon too, and the error is only printed.
			weaponDepicts = GameCanvas.textLoader
					.readStringArray("/txt/weapon_depict.data");

			weaponIcon = ScreenDraw.loadImage("/menu/weapon_icon.png");

		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public final Weapon getWeapon(int index) {
		// An index at or past the end of the list gives null.
		if (index >= weapons.size())
			return null;

		return (Weapon) weapons.elementAt(index);
	}

	public final boolean addWeapon(Weapon weapon) {
		// With an empty list the search is skipped; as at the end of the method, the incoming
		// weapon's own level is raised before it is stored.
		if (weapons.size() <= 0) {
			weapon.level++;

			weapons.addElement(weapon);

			return true;
		}

		// Only the first entry with the same typeId is stacked on, and the incoming object is not
		// stored. The cap test is level > 9, so a level of 9 still rises to 10 and only the next
		// add returns false.
		for (int j = 0; j < weapons.size(); j++) {
			if (((Weapon) weapons.elementAt(j)).typeId == weapon.typeId) {
				if (((Weapon) weapons.elementAt(j)).level > 9) {
					return false;
				} else {
					((Weapon) weapons.elementAt(j)).level++;
					return true;
				}
			}
		}

		weapon.level++;

		weapons.addElement(weapon);

		return true;
	}

	public final boolean removeWeapon(Weapon weapon) {
		for (int j = 0; j < weapons.size(); j++) {
			// The level acts as the stack count: it is lowered, and the entry is removed once it
			// reaches zero; false means no entry had this typeId.
			if (((Weapon) weapons.elementAt(j)).typeId == weapon.typeId) {
				((Weapon) weapons.elementAt(j)).level--;

				// 数量为0时从列表中移除
				if (((Weapon) weapons.elementAt(j)).level <= 0) {
					weapons.removeElementAt(j);
				}
				return true;
			}
		}

		return false;
	}
	
	// 获得合成后的装备类型
	public static Weapon mergeWeapons(Weapon weapon_a, Weapon weapon_b) {
		// 等级相同
		if (weapon_a.tier == weapon_b.tier) {
			// 种类也相同
			if (weapon_a.variant == weapon_b.variant) {
				int weaponId = 0;

				// Weapon ids are grouped by tier: tier 1 uses 0-5, tier 2 uses 6-10, tier 3 uses
				// 11-14, tier 4 uses 15-16 and tier 5 uses 17, and each selector is taken modulo
				// its group's size. Here the selector (2*tier+1) mod size depends only on the
				// tier, so two equal weapons give a fixed id in the same tier: 3, 6, 14, 16 or 17.
				switch (weapon_a.tier) {
				case 1:
					switch (((weapon_a.tier << 1) + 1) % 6) {
					case 0:
						weaponId = 0;
						break;
					case 1:
						weaponId = 1;
						break;
					case 2:
						weaponId = 2;
						break;
					case 3:
						weaponId = 3;
						break;
					case 4:
						weaponId = 4;
						break;
					case 5:
						weaponId = 5;
						break;
					}

					break;
				case 2:
					switch (((weapon_a.tier << 1) + 1) % 5) {
					case 0:
						weaponId = 6;
						break;
					case 1:
						weaponId = 7;
						break;
					case 2:
						weaponId = 8;
						break;
					case 3:
						weaponId = 9;
						break;
					case 4:
						weaponId = 10;
						break;
					}

					break;
				case 3:
					switch (((weapon_a.tier << 1) + 1) % 4) {
					case 0:
						weaponId = 11;
						break;
					case 1:
						weaponId = 12;
						break;
					case 2:
						weaponId = 13;
						break;
					case 3:
						weaponId = 14;
						break;
					}

					break;
				case 4:
					switch (((weapon_a.tier << 1) + 1) % 2) {
					case 0:
						weaponId = 15;
						break;
					case 1:
						weaponId = 16;
						break;
					}

					break;
				case 5:
					weaponId = 17;

					break;
				}

				return new Weapon(weaponId);
			} else {
				int weaponId = 0;

				// Same tier but different variants moves up one tier and picks by the variant sum:
				// tier 1 with variants 2 and 3 gives 5 mod 5 = 0, id 6. A tier-5 pair selects 6,
				// which has no case, so weaponId stays 0.
				switch ((weapon_a.tier + 1)) {
				case 1:
					switch ((weapon_a.variant + weapon_b.variant) % 6) {
					case 0:
						weaponId = 0;
						break;
					case 1:
						weaponId = 1;
						break;
					case 2:
						weaponId = 2;
						break;
					case 3:
						weaponId = 3;
						break;
					case 4:
						weaponId = 4;
						break;
					case 5:
						weaponId = 5;
						break;
					}

					break;
				case 2:
					switch ((weapon_a.variant + weapon_b.variant) % 5) {
					case 0:
						weaponId = 6;
						break;
					case 1:
						weaponId = 7;
						break;
					case 2:
						weaponId = 8;
						break;
					case 3:
						weaponId = 9;
						break;
					case 4:
						weaponId = 10;
						break;
					}

					break;
				case 3:
					switch ((weapon_a.variant + weapon_b.variant) % 4) {
					case 0:
						weaponId = 11;
						break;
					case 1:
						weaponId = 12;
						break;
					case 2:
						weaponId = 13;
						break;
					case 3:
						weaponId = 14;
						break;
					}

					break;
				case 4:
					switch ((weapon_a.variant + weapon_b.variant) % 2) {
					case 0:
						weaponId = 15;
						break;
					case 1:
						weaponId = 16;
						break;
					}

					break;
				case 5:
					weaponId = 17;

					break;
				}

				return new Weapon(weaponId);
			}
		} else {
			// Mixed tiers yield the higher tier's group, counted down from its top by the variant
			// gap: tiers 2 and 1 with variants 4 and 1 give 5 - 3 - 1 = 1, id 7, and equal
			// variants give the group's last id.
			int higherTier = (weapon_a.tier > weapon_b.tier ? weapon_a.tier
					: weapon_b.tier);

			int weaponId = 0;

			switch (higherTier) {
			case 1:
				switch (6 - (Math.abs(weapon_a.variant - weapon_b.variant) % 6)
						- 1) {
				case 0:
					weaponId = 0;
					break;
				case 1:
					weaponId = 1;
					break;
				case 2:
					weaponId = 2;
					break;
				case 3:
					weaponId = 3;
					break;
				case 4:
					weaponId = 4;
					break;
				case 5:
					weaponId = 5;
					break;
				}

				break;
			case 2:
				switch (5 - (Math.abs(weapon_a.variant - weapon_b.variant) % 5)
						- 1) {
				case 0:
					weaponId = 6;
					break;
				case 1:
					weaponId = 7;
					break;
				case 2:
					weaponId = 8;
					break;
				case 3:
					weaponId = 9;
					break;
				case 4:
					weaponId = 10;
					break;
				}

				break;
			case 3:
				switch (4 - (Math.abs(weapon_a.variant - weapon_b.variant) % 4)
						- 1) {
				case 0:
					weaponId = 11;
					break;
				case 1:
					weaponId = 12;
					break;
				case 2:
					weaponId = 13;
					break;
				case 3:
					weaponId = 14;
					break;
				}

				break;
			case 4:
				switch (2 - (Math.abs(weapon_a.variant - weapon_b.variant) % 2)
						- 1) {
				case 0:
					weaponId = 15;
					break;
				case 1:
					weaponId = 16;
					break;
				}

				break;
			case 5:
				weaponId = 17;

				break;
			}

			return new Weapon(weaponId);
		}
	}
}
