/*
 * Plain record of an item's tier, category, stats, price, texts and slot, keyed by the id given to
 * the constructor and stored as a short.
 */
package app.battle;

public class ItemTemplate {
  
  public byte tier;
  public byte category;
  public short iconId;
  public short speed;
  public short defense;
  public boolean stackable;
  public String name;
  public short itemId;
  public String description;
  public int price;
  public short attack;
  public byte slot;
  
  public ItemTemplate(int id) {
    this.itemId = (short)id;
  }
}
