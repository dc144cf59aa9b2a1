/*
 * A tap on an outer button gives onButtonClicked and then onCollapse, and opening the menu gives
 * onExpand.
 */
package vn.fentalix.game.sdk.satilitemenu;

public interface ButtonEventListener {
	/** index 0 is the centre button, the others follow the button data order. */
	void onButtonClicked(int index);

	void onExpand();

	void onCollapse();
}
