/*
 * Builds the floating button in code and adds itself to the activity's content at the top left
 * when constructed, so creating one is enough to place it. setItems stores the dashboard entries
 * and recomputes the badge; until items arrive, a tap does nothing. A tap sets the static
 * isPendingClick, hides the button and opens DialogDashboardTranparentTheme with this button and
 * the items. Accepting the confirm dialog turns checkShowDashBoard off, after which show leaves
 * the button hidden.
 */
package vn.fentalix.game.sdk.views;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboardConfirmClose;
import vn.fentalix.game.sdk.dialogs.DialogDashboardTranparentTheme;
import vn.fentalix.game.sdk.interact.InteractConfirmCloseDashBoard;
import vn.fentalix.game.sdk.model.DashBoardItem;

/**
 * The floating dashboard button over the game, with the sum of unread counts as a badge. A tap
 * opens the dashboard menu; a long press asks whether to hide the button.
 */
public class DashboardButton extends FrameLayout {
	/** True from a tap until the dashboard menu closes; taps in between are ignored. */
	public static boolean isPendingClick;

	private final Activity activity;
	private List<DashBoardItem> items;
	/**
	 * True at start, so show works until the user chooses to hide the button.
	 */
	private boolean checkShowDashBoard = true;
	private final TextView tvNotify;

	public DashboardButton(final Activity activity) {
		super(activity);
		this.activity = activity;
		// A 48dp icon with a badge half as wide and high in the top-right corner; e.g. 96 px and
		// 48 px at density 2.0.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		ImageView icon = new ImageView(activity);
		icon.setImageResource(R.drawable.ic_dashboard);
		addView(icon, new LayoutParams(size, size));
		tvNotify = new TextView(activity);
		tvNotify.setBackgroundResource(R.drawable.bg_text_notify);
		tvNotify.setTextColor(0xFFFFFFFF);
		tvNotify.setGravity(Gravity.CENTER);
		addView(tvNotify, new LayoutParams(size / 2, size / 2, Gravity.TOP | Gravity.RIGHT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a dashboard is already pending, and when there is nothing to
				// show.
				if (isPendingClick || items == null || items.isEmpty()) {
					return;
				}
				isPendingClick = true;
				// Hidden while the dialog is up; the dialog is handed this button.
				hide();
				new DialogDashboardTranparentTheme(activity, DashboardButton.this, items).show();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new DialogDashboardConfirmClose(activity, new InteractConfirmCloseDashBoard() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onAccept() {
						// Turned off first, so later show calls keep the button hidden.
						setCheckShowDashBoash(false);
						hide();
					}
				}).show();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		// Added on top of the activity's existing content instead of replacing it.
		activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public void setItems(List<DashBoardItem> items) {
		this.items = items;
		int unread = 0;
		for (DashBoardItem item : items) {
			// Sums only the top-level counts, so sub-tab counts are not added; e.g. 2, 0 and 5
			// give a badge of 7.
			unread += item.getNotify();
		}
		tvNotify.setText(String.valueOf(unread));
		tvNotify.setVisibility(unread > 0 ? VISIBLE : GONE);
	}

	/** False while a dashboard dialog is open or after the user hid the button. */
	public void setCheckShowDashBoash(boolean show) {
		checkShowDashBoard = show;
	}

	public void show() {
		// A button the user hid stays hidden, while hide ignores this flag.
		if (checkShowDashBoard) {
			setVisibility(VISIBLE);
		}
	}

	public void hide() {
		setVisibility(GONE);
	}

	/** Reloads the unread counts; open dashboards hear of it through "com.update.notify". */
	public void updateNotify(final Activity activity) {
		MobiSdkInter.loadDashboard(activity, new Runnable() {
			@Override
			public void run() {
				// Sent from the Runnable given to loadDashboard, with the package set so that only
				// this app's receivers get it.
				activity.sendBroadcast(new Intent("com.update.notify").setPackage(activity.getPackageName()));
			}
		});
	}
}
