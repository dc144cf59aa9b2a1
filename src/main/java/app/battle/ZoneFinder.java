package app.battle;

import app.game.GameScreen2;
import app.ui.component.ShortPoint;
import java.util.Vector;

/**
 * Finds free or target points against a set of {@link app.battle.Polygon} zones.
 *
 * <ul>
 *   <li>{@link #findFreeTile(int, int)} searches outward from a point for the
 *       nearest position that is not inside any zone.</li>
 *   <li>{@link #findClosestTarget(int, int)} casts a vertical segment down from
 *       a point to below the map and returns the intersection whose row is
 *       closest to the point, checking the zones and the polygons in
 *       {@link app.game.GameScreen2#deferredQueue}.</li>
 *   <li>{@link #isBlocked(int, int)} tells whether a point lies inside any zone.</li>
 * </ul>
 *
 * @see app.battle.Polygon
 * @see app.game.GameScreen2
 */
public class ZoneFinder {
    public Polygon[] zones;

    public ZoneFinder(Polygon[] zones) {
        this.zones = zones;
    }

    /**
     * Returns null when nothing is hit or when any exception occurs.
     */
    public ShortPoint findClosestTarget(int x, int y) {
        try {
            ShortPoint start = ShortPoint.create(x, y);
            ShortPoint end = ShortPoint.create(start.left, GameScreen2.getInstance().mapHeight + 10);
            Vector hits = new Vector();
            if (this.zones != null) {
                for(int zone = 0; zone < this.zones.length; ++zone) {
                    hits.addAll(this.zones[zone].findIntersections(start, end));
                }
            }

            for(int polygon = 0; polygon < GameScreen2.getInstance().deferredQueue.size(); ++polygon) {
                // Consecutive point pairs form the edges; the segment from the last point back to
                // the first is not tested.
                for(int point = 0; point < ((Polygon)GameScreen2.getInstance().deferredQueue.get(polygon)).points.length - 1; ++point) {
                    ShortPoint hit = Util.intersect(start, end, ((Polygon)GameScreen2.getInstance().deferredQueue.get(polygon)).points[point], ((Polygon)GameScreen2.getInstance().deferredQueue.get(polygon)).points[point + 1]);
                    if (hit != null) {
                        hits.add(hit);
                    }
                }
            }

            if (hits.size() > 0) {
                ShortPoint closest = null;
                int closestDistance = 0;

                for(int index = 0; index < hits.size(); ++index) {
                    ShortPoint candidate = (ShortPoint)hits.get(index);
                    // The first hit seeds the search, and on ties the earlier hit is kept.
                    if (index == 0 || Util.abs(candidate.top - start.top) < closestDistance) {
                        closestDistance = Util.abs(candidate.top - start.top);
                        closest = candidate;
                    }
                }

                return closest;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Each ring tries right, down, left and up, then the four diagonals. If all 999 rings are
     * blocked, the original point is returned anyway.
     */
    public ShortPoint findFreeTile(int x, int y) {
        if (!this.isBlocked(x, y)) {
            return ShortPoint.create(x, y);
        } else {
            for(int step = 1; step < 1000; ++step) {
                if (!this.isBlocked(x + step, y)) {
                    return ShortPoint.create(x + step, y);
                }

                if (!this.isBlocked(x, y + step)) {
                    return ShortPoint.create(x, y + step);
                }

                if (!this.isBlocked(x - step, y)) {
                    return ShortPoint.create(x - step, y);
                }

                if (!this.isBlocked(x, y - step)) {
                    return ShortPoint.create(x, y - step);
                }

                if (!this.isBlocked(x + step, y + step)) {
                    return ShortPoint.create(x + step, y + step);
                }

                if (!this.isBlocked(x - step, y + step)) {
                    return ShortPoint.create(x - step, y + step);
                }

                if (!this.isBlocked(x + step, y - step)) {
                    return ShortPoint.create(x + step, y - step);
                }

                if (!this.isBlocked(x - step, y - step)) {
                    return ShortPoint.create(x - step, y - step);
                }
            }

            return ShortPoint.create(x, y);
        }
    }

    /**
     * With null zones, no point is blocked.
     */
    public boolean isBlocked(int x, int y) {
        if (this.zones != null) {
            for(int zone = 0; zone < this.zones.length; ++zone) {
                if (this.zones[zone].contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }
}
