/*
 * A loading bar widget near the bottom of the screen. paint draws the GameScreen2 background and
 * then drawBar, which draws a black track, a fill image whose width follows progress /
 * maxProgress, a stretched frame with end caps, and a percentage label. onFocusGained adds one
 * step per call only while progress is under half of maxProgress, adds a tenth more when fastFill
 * is set, and clears GameScreen2's activeDialog once progress is full. LoadingScreen calls drawBar
 * directly on its own bar.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import game.NinjaGame;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.BaseWidget;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class LoadingBar extends BaseWidget {

	public LoadingBar(Stage stage) {
		screen = stage;
		setSize(
				192 + ((GameCore.getInstance().screenWidth - 240) / 14) * 14, 26);
		hideCloseButton();
		setPosition(GameCore.getInstance().screenWidth / 2 - width / 2, GameCore.getInstance().screenHeight - 35);
		progress = 0;
		maxProgress = 120;
	}

	public void paint(CanvasPainter g) {
		g.resetTranslate();
		if (GameScreen2.background != null) {
			g.drawRotatedRegion(GameScreen2.background, 0, 0, GameScreen2.background.getWidth(), GameScreen2.background.getHeight(), 0, GameCore.getInstance().screenWidth
					/ 2, GameCore.getInstance().screenHeight / 2, GameCore.getInstance().viewWidth, GameCore.getInstance().viewHeight, 3);
		}
		drawBar(g, left, top);

	}

	public void drawBar(CanvasPainter g, int x, int y) {

		g.resetTranslate();
		// The bar is raised by half of the game's header height.
		y -= NinjaGame.getInstance().getHeaderHeight() / 2;

		translate(g, x, y);
		g.setTint(0xFF000000);
		// The track is inset 38 pixels on each side. Because a local named width shadows the
		// field, the field is written as this.width.
		g.fillRect(38, 13, this.width - 76, Cache.getHeight(NinjaGame.cacheB));
		int width = Cache.getWidth(NinjaGame.cacheB);
		int height = Cache.getHeight(NinjaGame.cacheB);
		int widthSoFar = 0;
		int curX = 38;
		int curY = 13;
		int curWidth = this.width - 76;

		try {
			// For example, a track 354 wide at progress 60 of 120 fills 177 pixels. If maxProgress
			// is zero the division throws, the catch leaves 0, and the result is then clamped to
			// between 0 and the track width.
			widthSoFar = curWidth * progress / maxProgress;
			if (widthSoFar > curWidth) {
				widthSoFar = curWidth;
			}
		} catch (Exception e) {
		}
		if (widthSoFar < 0) widthSoFar = 0;

		ImageUtils.drawFrame(g, NinjaGame.cacheB, 0, 0, width, height, 0, curX, curY, GameCore.getInstance().scaleFactor * widthSoFar, NinjaGame.cacheB
				.getHeight(), 20);


		width = Cache.getWidth(NinjaGame.cacheC) - 1;
		height = Cache.getHeight(NinjaGame.cacheC);
		curX = Cache.getWidth(NinjaGame.cacheC);
		curY = 0;
		curWidth = this.width - Cache.getWidth(NinjaGame.cacheC) * 2;


		// Only the last one-pixel column of cacheC is stretched across the space between the two
		// end caps.
		ImageUtils.drawFrame(g, NinjaGame.cacheC, width, 0, 1, height, 0, curX, curY, curWidth * GameCore.getInstance().scaleFactor, NinjaGame.cacheC.getHeight(), 20);


		g.drawRegionSized(NinjaGame.cacheC, 0, 0, NinjaGame.cacheC.getWidth(), NinjaGame.cacheC.getHeight(), 0, 0, 0, 20);
		// The same cap image is drawn at the right end with a different rotation value and anchor.
		g.drawRegionSized(NinjaGame.cacheC, 0, 0, NinjaGame.cacheC.getWidth(), NinjaGame.cacheC.getHeight(), -360, this.width, 0, 24);

		Slot.drawTextSimple(Slot.slotB, g, UiStrings.loadingText + getPercent() + "%", this.width/2, 19, 2, 0xFF00FFFF);
	}

	public void handleEvent(Waypoint waypoint, int i, int j) {
	}

	public void onMessage(int msgId, Object params, Widget source) {
	}

	public Vector buildItems() {
		Vector vector = new Vector();
		return vector;
	}

	public void onFocusGained() {
		// Past half of maxProgress this method stops adding single steps, so only fastFill or
		// increment move the bar further.
		if (progress < maxProgress / 2) {
			progress++;
		}
		// Once the bar is full, the GameScreen2 dialog is cleared and progress is left unchanged.
		if (progress >= maxProgress) {
			if (screen instanceof GameScreen2) {
				((GameScreen2) screen).activeDialog = null;
			}
			return;
		}
		if (fastFill) {
			progress += maxProgress / 10;
		}
		if (progress > maxProgress) {
			progress = maxProgress;
		}
	}

	public void increment() {
		progress++;
		// increment caps progress at 99% of maxProgress, so for 120 it stops at 118 and never
		// fills the bar by itself.
		if (progress > (maxProgress * 99) / 100) {
			progress = (maxProgress * 99) / 100;
		}
	}

	public int getPercent() {
		// This is an integer percentage, so 60 of 120 gives 50 and 119 of 120 gives 99.
		return (progress * 100) / maxProgress;
	}

	public int progress;
	public int maxProgress;
	public boolean fastFill;

}
