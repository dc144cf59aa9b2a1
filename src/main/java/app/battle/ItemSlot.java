/*
 * Holds one slot's index, kind, quantity and label; a kind of 2 counts as consumable.
 */
package app.battle;

public class ItemSlot {

	public short slotIndex;
	public byte kind;
	public short quantity;
	public String label;

	public ItemSlot(int index) {
		this.slotIndex = (short) index;
	}

	public boolean isConsumable() {
		return this.kind == 2;
	}
}
