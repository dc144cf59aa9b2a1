/*
 * Runs forever on the thread started by Pathfinder.startSearch. It parks on Pathfinder.lock until
 * woken, then builds a route from the player position to the goal and appends it to
 * Pathfinder.pathNodes. All inputs arrive through Pathfinder's static fields, and Pathfinder.state
 * coordinates the two threads: 1 while parked, 0 while searching, and 2 when a request arrives
 * mid-search, which aborts the current work and reruns at once. A route is first tried as a
 * straight or one-corner line, then along a polygon's edges.
 */
package app.battle;

import app.game.GameScreen2;
import app.ui.component.ShortPoint;
import java.util.Vector;

final class PathSearchTask implements Runnable {
	@Override
	public void run() {
		// When true the next pass skips waiting, because the previous search was interrupted by a
		// newer request that has already been recorded.
		boolean quit = false;
		while (true) {
			if (!quit) {
				try {
					synchronized (Pathfinder.lock) {
						try {
							// Setting state 1 before waiting tells Pathfinder.wakeSearcher that
							// the thread is parked and must be notified rather than flagged with
							// state 2.
							Pathfinder.state = 1;
							// The timeout is 1000000000 ms, about 11.6 days, so in practice the
							// thread waits for notify from wakeSearcher.
							Pathfinder.lock.wait(1000000000);
						} catch (Exception ex) {
							Util.logError();
						}
					}
				} catch (Exception ex1) {
					continue;
				}
			}
			quit = false;
			try {
				// A wake-up from cancel leaves searching false, so the loop simply returns to
				// waiting.
				if (!Pathfinder.searching) {
					continue;
				}
				// State 0 marks a running search; wakeSearcher turns it into 2 if a new request
				// arrives before this pass finishes.
				Pathfinder.state = 0;
				Vector simplePath = null;
				ShortPoint startPos = ShortPoint.create(
						Pathfinder.playerX, Pathfinder.playerY);
				ShortPoint endPos = ShortPoint.create(Pathfinder.goalX,
						Pathfinder.goalY);
				// An unwalkable start is moved to the spot findReachableSpot returns, and the
				// adjusted position is written back to the shared playerX and playerY; if no spot
				// is found the original start is kept.
				if(!LocalPlayer.getInstance().isWalkable(Pathfinder.playerX, Pathfinder.playerY)){
					ShortPoint aboutPos = LocalPlayer.getInstance()
							.findReachableSpot(startPos, 10, true);
					if (aboutPos != null) {
						Pathfinder.playerX = (int) aboutPos.left;
						Pathfinder.playerY = (int) aboutPos.top;
						startPos = aboutPos;
					}
				}
				if(!LocalPlayer.getInstance().isWalkable(Pathfinder.goalX, Pathfinder.goalY)){
					ShortPoint aboutPos = LocalPlayer.getInstance()
							.findReachableSpot(endPos, 10, true);
					if (aboutPos != null) {
						Pathfinder.goalX = (int) aboutPos.left;
						Pathfinder.goalY = (int) aboutPos.top;
						endPos = aboutPos;
					}
				}

				// The cheap straight or one-corner route is tried before the polygon scan below.
				simplePath = Pathfinder.findDirectPath(startPos, endPos);
				if (simplePath == null) {
					// no direct route: follow the first polygon whose edges both ends can reach
					ShortPoint startWay = null;
					int startWayIndex = 0;
					ShortPoint endWay = null;
					int endWayIndex = 0;
					for (int i = 0; i < GameScreen2.getInstance().polygons.size(); i++) {
						if (Pathfinder.state == 2) {
							break;
						}
						startWay = null;
						endWay = null;
						// Edges run from points[j] to points[j + 1], so a polygon with n points
						// gives n - 1 edges and no edge from the last point back to the first.
						for (int j = 0; j < ((Polygon) GameScreen2.getInstance().polygons
								.get(i)).points.length - 1; j++) {
							if (Pathfinder.state == 2) {
								break;
							}
							ShortPoint corner1 = ((Polygon) GameScreen2.getInstance().polygons
									.get(i)).points[j];
							ShortPoint corner2 = ((Polygon) GameScreen2.getInstance().polygons
									.get(i)).points[j + 1];
							// Each edge offers three start candidates: the point findCorner
							// derives from startPos and the edge, plus both edge ends. A candidate
							// replaces startWay only if the line to it crosses nothing and it is
							// strictly closer, and startWayIndex records the edge it came from.
							ShortPoint corner3 = Util.findCorner(startPos,
									corner1, corner2);
							if (Pathfinder.state == 2) {
								break;
							}

							if ((corner3 != null)
									&& (GameScreen2.getInstance().findCrossing(
											startPos, corner3) == null)
									&& ((startWay == null)
											|| (Util.distance(startPos.left,
													startPos.top, corner3.left,
													corner3.top) < Util.distance(
													startPos.left, startPos.top,
													startWay.left, startWay.top)))) {
								startWay = corner3;
								startWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
							if ((corner1 != null)
									&& (GameScreen2.getInstance().findCrossing(
											startPos, corner1) == null)
									&& ((startWay == null)
											|| (Util.distance(startPos.left,
													startPos.top, corner1.left,
													corner1.top) < Util.distance(
													startPos.left, startPos.top,
													startWay.left, startWay.top)))) {
								startWay = corner1;
								startWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
							if ((corner2 != null)
									&& (GameScreen2.getInstance().findCrossing(
											startPos, corner2) == null)
									&& ((startWay == null)
											|| (Util.distance(startPos.left,
													startPos.top, corner2.left,
													corner2.top) < Util.distance(
													startPos.left, startPos.top,
													startWay.left, startWay.top)))) {
								startWay = corner2;
								startWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
							// The end side repeats the same three-candidate selection for endPos,
							// filling endWay and endWayIndex.
							corner3 = Util.findCorner(endPos, corner1, corner2);
							if ((corner3 != null)
									&& (GameScreen2.getInstance().findCrossing(
											endPos, corner3) == null)
									&& ((endWay == null)
											|| (Util.distance(endPos.left,
													endPos.top, corner3.left,
													corner3.top) < Util.distance(
													endPos.left, endPos.top,
													endWay.left, endWay.top)))) {
								endWay = corner3;
								endWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
							if ((corner1 != null)
									&& (GameScreen2.getInstance().findCrossing(
											endPos, corner1) == null)
									&& ((endWay == null)
											|| (Util.distance(endPos.left,
													endPos.top, corner1.left,
													corner1.top) < Util.distance(
													endPos.left, endPos.top,
													endWay.left, endWay.top)))) {
								endWay = corner1;
								endWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
							if ((corner2 != null)
									&& (GameScreen2.getInstance().findCrossing(
											endPos, corner2) == null)
									&& ((endWay == null)
											|| (Util.distance(endPos.left,
													endPos.top, corner2.left,
													corner2.top) < Util.distance(
													endPos.left, endPos.top,
													endWay.left, endWay.top)))) {
								endWay = corner2;
								endWayIndex = j;
							}
							if (Pathfinder.state == 2) {
								break;
							}
						}
						if (Pathfinder.state == 2) {
							// a new request came in: search again without waiting
							quit = true;
							break;
						}
						// The route goes start, startWay, polygon points between the two edge
						// indices, endWay, end. For example, startWayIndex 1 and endWayIndex 4 add
						// points 2, 3 and 4, while startWayIndex 4 and endWayIndex 1 add points 4,
						// 3 and 2.
						if ((startWay != null) && (endWay != null)) {
							simplePath = new Vector();
							simplePath.addElement(startPos);
							simplePath.addElement(startWay);
							if (startWayIndex < endWayIndex) {
								for (int j = startWayIndex + 1; j <= endWayIndex; j++) {
									if (Pathfinder.state == 2) {
										break;
									}
									simplePath
											.addElement(((Polygon) GameScreen2.getInstance().polygons
													.get(i)).points[j]);
								}
							} else {
								for (int j = startWayIndex; j > endWayIndex; j--) {
									if (Pathfinder.state == 2) {
										break;
									}
									simplePath
											.addElement(((Polygon) GameScreen2.getInstance().polygons
													.get(i)).points[j]);
								}
							}
							simplePath.addElement(endWay);
							simplePath.addElement(endPos);
							// Only the first polygon where both sides found a visible candidate is
							// used; later polygons are not examined.
							break;
						}
					}
				}

				if (Pathfinder.state == 2) {
					// a new request came in: drop this route and search again without waiting
					quit = true;
					continue;
				}
				if (simplePath != null) {
					// pathNodes was emptied by requestPath before the wake-up, so it ends up
					// holding just this route.
					Pathfinder.pathNodes.addAll(simplePath);
				}
				// If cancel ran during the search, the nodes just added are discarded so no stale
				// route survives.
				if (!Pathfinder.searching) {
					Pathfinder.pathNodes.clear();
				}
			} catch (Exception ex) {
				// Any failure abandons the pass; quit is false here, so the thread goes back to
				// waiting.
				continue;
			}
		}
	}
}
