/*
 * Holds a two-dimensional grid of TileCell together with its width, height and a count.
 */
package app.battle;

public class TileMap {

	public TileCell[][] tiles;
	public int height;
	public int width;
	public short count;
}
