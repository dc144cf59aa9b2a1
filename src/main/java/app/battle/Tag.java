/*
 * Plain holder of a label with an int value and index, all set by the constructor.
 */
package app.battle;

public class Tag {

	public String label;
	public int value;
	public int index;

	public Tag(String label, int value, int index) {
		this.label = label;
		this.value = value;
		this.index = index;
	}
}
