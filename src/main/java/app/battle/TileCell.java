/*
 * Plain per-tile record of walkability, damage, terrain, elevation, light, decoration and the
 * object and item ids.
 */
package app.battle;

public class TileCell {

	public byte walkable;
	public byte damage;
	public byte terrain;
	public byte elevation;
	public byte decoration;
	public short objectId;
	public byte light;
	public short itemId;
}
