/*
 * Keeps a bag of two item slots. Each slot is null until its first pickup, and after that holds an
 * ItemConfig whose count stays between 1 and 9. addItem creates a slot or tops it up, while
 * useItem applies the slot's effect to the battle's active player or to the hero's magic and
 * clears the slot when its count reaches zero. The getters return null or -1 for empty or
 * out-of-range slots.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Inventory {
	public static Image bottleImage = null;

	public ItemConfig items[] = null;

	public Inventory() {
		try {
			items = new ItemConfig[2];

			// The bottle icon is static, so each new Inventory reloads it; a load failure is only
			// printed and leaves the field as it was.
			bottleImage = ScreenDraw.loadImage("/menu/Icon_Bottle.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final ItemConfig getItem(int index) {
		if (index >= items.length) {
			return null;
		}

		if (items[index] == null) {
			return null;
		}

		return items[index];
	}

	public final int getCount(int index) {
		if (index >= items.length) {
			return -1;
		}

		if (items[index] == null) {
			return -1;
		}

		return items[index].count;
	}	

	public final int getPrice(int index) {
		if (index >= items.length) {
			return -1;
		}

		if (items[index] == null) {
			return -1;
		}

		return items[index].price;
	}	
	
	// 道具已经满了
	public final boolean isFull(int index) {
		if (items[index] == null)
			return false;

		if (items[index].count >= 9)
			return true;

		return false;
	}

	// 拾取道具，返回False表示道具已经满了
	public final boolean addItem(int index) {
		if (index >= items.length) {
			System.out.println("索引异常，没有这个道具");
			return false;
		}

		if (items[index] == null) // 首次添加道具
		{
			items[index] = new ItemConfig(index);
			items[index].count++;

			return true;
		}
		// 拾取到更多道具
		items[index].count++;

		// Reaching the cap also returns false: a count going from 8 to 9 is kept at 9 and the
		// caller is told the slot is now full.
		if (items[index].count >= 9) {
			// 达到上限时固定为 9
			items[index].count = 9;
			return false;
		} else {
			return true;
		}
	}

	// 使用道具
	public final boolean useItem(int index) {
		if (index >= items.length) {
			System.out.println("索引异常，没有这个道具");
			return false;
		}

		if (items[index] == null) {
			System.out.println("这个道具没有持有");
			return false;
		} else {
			// 正常操作

			switch (index) {
			case 0:
				// Slot 0 heals 50 HP capped at maxHp, e.g. 80 of 100 becomes 100; slot 1 restores
				// 30 magic with the same kind of cap.
				if (BattleScreen.getActivePlayer().hp + 50 >= BattleScreen
						.getActivePlayer().maxHp)
					BattleScreen.getActivePlayer().hp = BattleScreen
							.getActivePlayer().maxHp;
				else
					BattleScreen.getActivePlayer().hp += 50;

				break;
			case 1:
				if (Hero.getMagic() + 30 >= Hero.getMaxMagic())
					Hero.setMagic(Hero.getMaxMagic());
				else
					Hero.setMagic(Hero.getMagic() + 30);

				break;
			}

			// 使用后数量减一
			items[index].count--;

			if (items[index].count <= 0) {
				// 等于0要删除道具
				items[index] = null;
			}

		}

		return true;
	}
}
