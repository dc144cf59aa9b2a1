/*
 * A 150 by 16 progress panel near the bottom centre whose progress is the Util.now() time elapsed
 * since construction. onFocusGained recomputes it on each call, capped at maxProgress. paint draws
 * a black track, a fill, the label with its percentage, corner images and stretched edges. A
 * full-screen waypoint sends every event on it to handleEvent, which sends a message with code 7.
 */
package app.screen;

import app.battle.Util;
import app.bitmap.CanvasPainter;
import app.battle.Waypoint;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.input.ImageUtils;
import app.net.Cache;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class ProgressBar extends PanelBase {

	public ProgressBar(Stage stage, int maxProgress, String s, int level) {
		this.screen = stage;
		label = s;
		this.level = level;
		// The stage's current group at construction time is stored in parentScreen.
		parentScreen = this.screen.getCurrent();
		setSize(150, 16);
		setPosition(GameCore.getInstance().screenWidth / 2 - 75, GameCore.getInstance().screenHeight - 100);
		doubleRow = false;
		hideCloseButton();
		this.maxProgress = maxProgress;
		startTime = Util.now();
	}

	public void onDestroy() {
	}

	public void paint(CanvasPainter g) {
		drawFrame(g, left, top);
		// For example, progress 750 of 3000 gives p = 25, and with mh = 148 the fill is 25 * 148 /
		// 100 = 37 pixels.
		int p = progress * 100 / maxProgress;
		g.setTint(0xFF000000);
		int mh = width - 2;
		int mht = height - 2;


		int nwp = p * mh / 100;

		g.fillRect(2, 2, mh, mht);
		ImageUtils.drawScaledUnit(g, 93, 0, 2, 2, nwp, mht);

		Slot.drawWrapped(g, label + ": " + p + "%", width / 2, height / 2, 2, 0xFF93FA01);


		// Image 376 is drawn once at each corner with a different rotation value, and image 375 is
		// stretched along each of the four edges.
		Cache.drawImage(g, 376, 0, width, height, 0);
		Cache.drawImage(g, 376, -180, width, 0, 0);
		Cache.drawImage(g, 376, -360, 0, height, 0);
		Cache.drawImage(g, 376, 180, 0, 0, 0);

		ImageUtils.drawScaledUnit(g, 375, 90, 2, height, width - 2, 2);
		ImageUtils.drawScaledUnit(g, 375, -270, 2, 0, width - 2, 2);
		ImageUtils.drawScaledUnit(g, 375, 0, width, 2, 2, height - 2);
		ImageUtils.drawScaledUnit(g, 375, -360, 0, 2, 2, height - 2);
	}

	public void handleEvent(Waypoint waypoint, int i, int j) {

		try {
			// Send failures are ignored.
			Message msg = new Message((byte) 7);
			msg.sendIfConnected();
		} catch (Exception e) {
		}
	}

	public void onMessage(int msgId, Object params, Widget source) {
	}

	public Vector buildItems() {
		Vector vector = new Vector();
		// The waypoint runs from (-left, -top) to the screen size minus the panel origin, which in
		// panel-relative terms covers the whole screen.
		vector.add(new Waypoint(1000, -left, -top, GameCore.getInstance().screenWidth
				- left, GameCore.getInstance().screenHeight - top, null, this));
		return vector;
	}

	public void onFocusGained() {
		// The elapsed time is cast to int and clamped, so the bar fills once maxProgress time
		// units have passed.
		progress = (int) (Util.now() - startTime);
		if (progress > maxProgress) {
			progress = maxProgress;
		}


	}

	public int progress;
	public String label;
	public int level;
	public WidgetGroup parentScreen;
	public int maxProgress;
	public long startTime;

}
