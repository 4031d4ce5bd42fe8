package unnamed;

/*
 * One potion slot of an Inventory: how many are held (count, at most 9) and the shop price
 * (price) of the item id it is made for.
 */
public final class ItemConfig {
	public int count = 0;

	public int price = 0;

	public ItemConfig(int id) {
		price = id == 0 ? 100 : 150;
	}
}
