/*
 * Groups a label with an array of LabelInfo lines and has no behaviour.
 */
package app.battle;

public class MessageBlock {

	public String label;
	public LabelInfo[] lines;
}
