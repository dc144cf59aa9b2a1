/*
 * Holds the shared state for background route finding and the game-thread side of it. requestPath
 * records the start, goal, map and player position and wakes the PathSearchTask thread, which
 * fills pathNodes. advancePath then pops nodes as the player finishes each walk target.
 * startSearch must run once to start the thread, and cancel stops both the search and any route in
 * progress. Fields are plain statics read and written from both threads, with state and lock used
 * to hand work between them.
 */
package app.battle;

import app.game.GameScreen2;
import app.ui.component.ShortPoint;
import java.util.Vector;

public class Pathfinder {
	static Vector pathNodes = new Vector();
	static boolean searching;
	private static int startX;
	static int goalX;
	static int goalY;
	static Object lock = new Object();
	/**
	 * 0 means a search is running or the thread has not parked yet, 1 means parked on lock, and 2
	 * means a request arrived while not parked, so the running search aborts and reruns.
	 */
	static int state = 0;
	private static int mapRevision;
	static int playerX;
	static int playerY;

	// straight line or one corner between the two points, null if both corners are blocked
	static Vector findDirectPath(ShortPoint startPos, ShortPoint endPos) {
		Vector simplePath = new Vector();
		ShortPoint interactable = LocalPlayer.getInstance()
				.findInteractable();
		// This reads as (interactable found and clear line) or (same column or row and clear
		// line), because && binds tighter than ||; either case gives the two-node route start to
		// end.
		if ((interactable != null && GameScreen2.getInstance()
				.findCrossing(startPos, endPos) == null)
				|| ((startPos.left == endPos.left) || (startPos.top == endPos.top))
				&& (GameScreen2.getInstance().findCrossing(startPos,
						endPos) == null)) {
			simplePath.add(startPos);
		} else {
			// The horizontal-first corner is tried before the vertical-first one. For start
			// (10,20) and end (50,80) the candidates are (50,20), then (10,80); the route is null
			// only if both have a blocked leg.
			ShortPoint cornerPt = ShortPoint.create(
					(int) endPos.left, (int) startPos.top);
			if ((GameScreen2.getInstance().findCrossing(startPos,
					cornerPt) != null)
					|| (GameScreen2.getInstance()
							.findCrossing(endPos, cornerPt) != null)) {
				cornerPt = ShortPoint.create(
						(int) startPos.left, (int) endPos.top);
				if ((GameScreen2.getInstance().findCrossing(
						startPos, cornerPt) != null)
						|| (GameScreen2.getInstance().findCrossing(
								endPos, cornerPt) != null)) {
					return null;
				}
			}
			simplePath.add(startPos);
			simplePath.add(cornerPt);
		}
		simplePath.add(endPos);
		return simplePath;
	}
	
	public static void requestPath(int startX, int goalX, int goalY) {
		// A new search starts whenever the thread is parked, even for an unchanged request, or
		// while it is busy if the start, goal, map index or player position differs from the last
		// request.
		if (state == 1
				|| (startX != Pathfinder.startX
						|| goalX !=Pathfinder.goalX
						|| goalY != Pathfinder.goalY
						|| mapRevision != GameScreen2.getInstance().cityIndex
						|| Pathfinder.playerX != LocalPlayer.getInstance().left
						|| Pathfinder.playerY != LocalPlayer.getInstance().top)) {
			Pathfinder.startX = startX;
			Pathfinder.goalX = goalX;
			Pathfinder.goalY = goalY;
			// Old nodes are cleared before waking the thread, so its addAll starts from an empty
			// vector.
			pathNodes.removeAllElements();
			mapRevision = GameScreen2.getInstance().cityIndex;
			playerX = LocalPlayer.getInstance().left;
			playerY = LocalPlayer.getInstance().top;
			searching = true;
			wakeSearcher();
		}
	}


	public static void cancel() {
		searching = false;
		pathNodes.removeAllElements();
		wakeSearcher();
	}

	public static boolean hasPath() {
		return pathNodes.size() > 0;
	}

	/**
	 * Returns the shared vector itself, which the search thread appends to and advancePath
	 * shrinks.
	 */
	public static Vector getPath() {
		return pathNodes;
	}

	public static void startSearch() {
		searching = true;
		pathNodes.removeAllElements();
		try {
			// Each call starts another thread running the endless PathSearchTask loop.
			Thread thread = new Thread(new PathSearchTask());
			thread.start();
		} catch (Exception ex) {
			Util.logError();
		}
	}

	/**
	 * Node 0 is the position the route started from. Each call with no active walkTarget drops the
	 * front node and aims the player at the next one, so the first call heads for node 1.
	 */
	public static void advancePath() {
		if (!searching) {
			pathNodes.clear();
			return;
		}
		if ((pathNodes.size() > 0) && LocalPlayer.getInstance().walkTarget == null) {
			pathNodes.removeElementAt(0);
			if (pathNodes.size() > 0) {
				ShortPoint lp = (ShortPoint) pathNodes
						.firstElement();
				LocalPlayer.getInstance().walkTarget = new IconSprite(lp.left,
						lp.top, LocalPlayer.getInstance().walkSpeed, LocalPlayer.getInstance().walkSpeed);
				LocalPlayer.getInstance().faceTarget(LocalPlayer.getInstance().walkTarget);
			}
		}
	}

	/**
	 * A parked thread is notified directly. Otherwise state 2 makes the running search stop at its
	 * next check and loop again without waiting.
	 */
	private static void wakeSearcher() {
		if (state == 1) {
			synchronized (lock) {
				lock.notify();
			}
		} else {
			state = 2;
		}
	}

}
