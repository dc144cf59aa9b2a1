/*
 * Gives a tapped view brief visual feedback by fading it.
 */
package vn.fentalix.game.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils {
	/** A short fade that marks the tap. */
	public static void vAnimationClick(View view) {
		// Goes from half to full opacity over 150 ms, so the view ends fully visible.
		AlphaAnimation fade = new AlphaAnimation(0.5f, 1f);
		fade.setDuration(150);
		view.startAnimation(fade);
	}
}
