/*
 * DashboardButton hides itself for good on onAccept and does nothing on onCancel.
 */
package vn.fentalix.game.sdk.interact;

public interface InteractConfirmCloseDashBoard {
	void onCancel();

	void onAccept();
}
