/*
 * A startup loading widget that draws its own LoadingBar, set to maxProgress 200, at its position.
 * Each onFocusGained advances the bar and, once the bar is full, sets finished. The next call
 * loads metadata and the server list, releases cached images, and switches to a new login stage,
 * adding a SettingsScreen when settings flag 8 is off.
 */
package app.screen;

import app.battle.Settings2;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.LoginScreen;
import game.NinjaGame;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.input.ImageUtils;
import app.ui.component.BaseWidget;
import app.ui.component.Stage;
import app.ui.component.Widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

public class LoadingScreen extends BaseWidget {

	public LoadingScreen(Stage stage) {
		screen = stage;
		setSize(
				192 + ((GameCore.getInstance().screenWidth - 240) / 14) * 14, 26);
		hideCloseButton();
		setPosition(GameCore.getInstance().screenWidth / 2 - width / 2, GameCore.getInstance().screenHeight - 30);
		bar = new LoadingBar(stage);

		bar.setSize(width, height);
		bar.hideCloseButton();
		// With maxProgress 200, the bar's own step adds one per call until 100. After that, it
		// moves only through fastFill or calls from elsewhere.
		bar.maxProgress = 200;
		lastProgress = bar.getPercent();

		Util.now();
	}

	public void paint(CanvasPainter g) {
		bar.drawBar(g, left, top);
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
		bar.onFocusGained();
		// finished is set in the else branch, so the switch to the login stage happens on the call
		// after the bar fills, not on the same call.
		if (finished) {
			GameCore.loaded = true;
			GameCore.getInstance().loadMeta();
			// the login scene shows the chosen server: the data file just read lists them
			NinjaGame.getInstance().fetchServerList();
			NinjaGame.getInstance().selectServer();
			Slot.refreshAll();
			// Cached images and pending loads are dropped before the login stage is created.
			Cache.releaseImages();
			Cache.loadQueue.clear();
			ImageUtils.disposeAll(Cache.primaryImages);
			ImageUtils.disposeAll(Cache.secondaryImages);
			Stage s = LoginScreen.create();
			GameCore.getInstance().setCurrentStage(s);


			Settings2.getInstance().setFlag(17, true);
			if (!Settings2.getInstance().getFlag(8)) {
				s.addPanel(new SettingsScreen(s));
			}
			// When firstRun is set, a finish only clears it. When firstRun is clear on a
			// non-desktop platform, a stored token registers the logout listener and clears the
			// token, and otherwise the login listener is registered.
			if(firstRun){
				firstRun=false;
			}else if(Gdx.app.getType()!= Application.ApplicationType.Desktop){
				if(NinjaGame.getInstance().getToken()!=null){
					NinjaGame.getInstance().registerLogoutListener();
					NinjaGame.getInstance().setToken(null);
				}else{
					NinjaGame.getInstance().registerLoginListener();
				}
			}
		} else {
			if (bar.progress >= bar.maxProgress) {
				finished = true;
			}
			// lastProgress tracks the last percentage seen, so the timestamp call runs only when
			// the shown percentage changes.
			if (bar.getPercent() != lastProgress) {
				lastProgress = bar.getPercent();
				Util.now();
			}
		}
	}

	public LoadingBar bar;
	public boolean finished;
	public static boolean firstRun;

	public int lastProgress;

}
