/*
 * A busy overlay that first removes the stage's popup and the current panel's popup. It then spins
 * image 459 over a dimmed screen. paint counts frames: the first ten draw nothing, the next five
 * draw the image unturned, and later frames draw it at angle. onFocusGained advances angle by 45
 * per call until more than 10000 Util.now() units have passed since construction, then removes the
 * stage's current panel.
 */
package app.screen;

import app.battle.Util;
import app.bitmap.CanvasPainter;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.ui.component.BaseWidget;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class SplashScreen extends BaseWidget {

	public SplashScreen(Stage stage) {
		stage.removeChild(stage.popup);
		if (stage.getCurrent() != null) {
			stage.getCurrent().removeChild(stage.getCurrent().popup);
		}
		mode = 4;
		screen = stage;
		setSize(100, 100);
		hideCloseButton();
		angle = 0;
		startTime = Util.now();
	}

	public void paint(CanvasPainter g) {

		// frame counts paints and stops growing at 15, after which every paint takes the rotating
		// branch.
		if (frame < 10) {
			frame++;
		} else if (frame < 15) {
			frame++;

			g.resetTranslate();
			g.setAlpha(65);
			g.setTint(0x00000000);
			g.fillRect(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
			Cache.drawImage(g, 459, 0, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight / 2, 3);
			g.resetAlpha();
		} else {
			g.resetTranslate();
			g.setAlpha(65);
			g.setTint(0x00000000);
			g.fillRect(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
			g.resetAlpha();


			g.setUnrotated(true);
			// setUnrotated is switched on only around this draw and switched off again after it.
			Cache.drawImage(g, 459, angle, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight / 2, 3);
			g.setUnrotated(false);
		}
	}

	public void onMessage(int flags, Object data, Widget source) {
	}

	public void onFocusGained() {


		if (Util.now() - startTime > 10000) {
			screen.removeCurrentPanel();
		} else {
			// angle steps through 0, 45, and so on up to 315, then wraps to 0, giving eight
			// positions.
			angle += 45;
			if (angle >= 360) {
				angle = 0;
			}
		}
	}

	public static Message buffer;
	public int frame;
	public int angle;
	public long startTime;

}
