/*
 * Each method names a navigation event, and the implementer decides how the hosting dialog reacts.
 */
package vn.fentalix.game.sdk.interact;

/**
 * Page events of a dashboard page, for the dialog that hosts it.
 */
public interface InteractDashboardOption {
	void onBackPress();

	void onLoadNewUrl();

	void onBackHome();

	void onLoadSubUrl();
}
