package unnamed;

/*
 * One potion slot of an Inventory: how many are held (bonus, at most 9) and the shop price
 * (limit) of the item id it is made for.
 */
public final class ItemConfig {
	public int bonus = 0;

	public int limit = 0;

	public ItemConfig(int id) {
		limit = id == 0 ? 100 : 150;
	}
}
