/*
 * One step of a Tower pattern: trigger frame, Attack argument, and x (cell) and y (hold) offsets.
 */
package app.battle;

public class Keyframe {
	public short offset;
	public byte frame;
	public byte cell;
	public byte hold; 
}
