/*
 * A scene that clears the screen on each paint and draws nothing else.
 */
package app.game;

import app.battle.Util;
import app.bitmap.CanvasPainter;

public class EmptyScreen extends SpriteScene {

	@Override
	public void paint(CanvasPainter canvas) {
		Util.clearScreen();
	}
}
