/*
 * Stores a shape as an ordered point array with bounding-box fields, and offers a point-in-shape
 * test, a segment intersection search and a deep copy. Edges run only between consecutive points,
 * and no edge joins the last point back to the first, so the shape is closed only when the last
 * point repeats the first.
 */
package app.battle;

import java.util.Vector;

import app.ui.component.ShortPoint;

public class Polygon {

	public short maxY;
	public short maxX;
	public short minY;
	public short minX;
	public ShortPoint[] points;

	// inside when the point lies on the same side of every edge (cross product not positive)
	public boolean contains(int x, int y) {
		boolean inside = true;
		ShortPoint[] pts = this.points;
		int index = 0;

		while (true) {
			// With fewer than two points no edge is tested, and the result stays true.
			if (index >= pts.length - 1) {
				break;
			}

			try {
				int[] from = new int[] { pts[index].left, pts[index].top };
				++index;
				int[] to = new int[] { pts[index].left, pts[index].top };
				int[] edge = new int[] { to[0] - from[0], to[1] - from[1] };
				int[] toPoint = new int[] { to[0] - x, to[1] - y };
				// Cross product of the edge with the vector from the query point to the edge's
				// end. Zero or negative keeps checking, so points on an edge count as inside. For
				// example, edge (0,0) to (10,0) and point (5,5) give edge (10,0) and toPoint
				// (5,-5), so the cross product is 10*-5 - 0*5 = -50 and the point passes.
				if (edge[0] * toPoint[1] - edge[1] * toPoint[0] <= 0) {
					continue;
				}
			} catch (Exception e) {
				// a broken point counts as outside
			}

			// Reached after a positive cross product or a caught exception, ending the loop with
			// false.
			inside = false;
			break;
		}

		return inside;
	}

	/**
	 * Collects, in edge order, each non-null point from Util.segmentIntersection between the
	 * segment start to end and each consecutive edge.
	 */
	public Vector findIntersections(ShortPoint start, ShortPoint end) {
		Vector result = new Vector();

		for (int index = 0; index < this.points.length - 1; ++index) {
			ShortPoint from = this.points[index];
			ShortPoint to = this.points[index + 1];
			ShortPoint hit = Util.segmentIntersection(start, end, from, to);
			if (hit != null) {
				result.add(hit);
			}
		}

		return result;
	}

	@Override
	public Polygon clone() {
		Polygon copy = new Polygon();
		copy.minX = this.minX;
		copy.minY = this.minY;
		copy.maxX = this.maxX;
		copy.maxY = this.maxY;
		// Each point is copied into a new ShortPoint, so the copy's points can change without
		// affecting this polygon.
		copy.points = new ShortPoint[this.points.length];

		for (int index = 0; index < this.points.length; ++index) {
			copy.points[index] = new ShortPoint();
			copy.points[index].setPosition(this.points[index].left, this.points[index].top);
		}

		return copy;
	}
}
