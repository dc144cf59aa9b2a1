/*
 * Plain record of a shop entry's name, icon, effect, price, item id and level range.
 */
package app.battle;

public class ShopItem {

	public String iconName;
	public int minLevel;
	public int maxLevel;
	public int price;
	public int itemId;
	public String effect;
	public String name;
}
