/*
 * A Polygon that also carries a public boolean closed, false by default.
 */
package app.battle;

public class FlaggedPolygon extends Polygon {

	public boolean closed;
}
