/*
 * An effect pattern: its keyframe steps, and a speed that above 2 sets each Attack's layer to
 * speed - 2.
 */
package app.battle;

public class Pattern {
	public byte speed;
	public Keyframe[] steps;
}
