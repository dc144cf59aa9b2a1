/*
 * Builds a transparent dialog that holds a radial expandable menu: one centre dashboard button
 * plus one button per dashboard item. The constructor logs and tracks "open_db", builds the
 * dialog, then stores the floating button and marks the dashboard as showing. show() must be
 * called to display the dialog. Tapping the background, or collapsing the menu without choosing an
 * item that opens a page, dismisses the dialog, brings the floating button back and logs
 * "close_db". mDialog and mDashboardButton are static, so each new instance replaces the ones held
 * by earlier instances.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.AllAngleExpandableButton;
import vn.fentalix.game.sdk.satilitemenu.ButtonData;
import vn.fentalix.game.sdk.satilitemenu.ButtonEventListener;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

public class DialogDashboardTranparentTheme {
	public boolean isDestroyed;
	static Dialog mDialog;
	Activity mActivity;
	DashBoardBaseOptionAdapter optionAdapter;
	List listItem;
	static DashboardButton mDashboardButton;
	Boolean isSelected = false;
	final List buttonDatas = new ArrayList();

	public DialogDashboardTranparentTheme(final Activity mActivity, DashboardButton mDashboardButton, List listItem) {
		this.mActivity = mActivity;
		this.listItem = listItem;
		MobiSdkInter.trackLog("open_db", "");
        MobiSdkInter.sendLog("open_db", "");
		MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "open_db", "");
		MobiSdkApplication.getInstance().trackScreenView("dashboard");
		initDialog();
		// This is assigned after initDialog, which works because the listeners built there read
		// this static field only when they fire.
		DialogDashboardTranparentTheme.mDashboardButton = mDashboardButton;
		DialogDashboardTranparentTheme.mDashboardButton.setCheckShowDashBoash(false);
	}

	/**
	 * This hides the window without dismissing it, so the same dialog can be shown again with
	 * show().
	 */
	public void hide() {
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	// init dialog
	public void initDialog() {
		if (Utils.isFullScreen(mActivity)) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		} else {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
		}
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_dashboard_tranparent_theme);

		// The back key cannot close the dialog, so the only ways out are the background tap and
		// the menu collapse.
		mDialog.setCancelable(false);
		// ////event onDismiss dialog
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DashboardButton.isPendingClick = false;
			}
		});
		// ////find layout
		RelativeLayout rlTheme = (RelativeLayout) mDialog.findViewById(R.id.rlTheme);
		// ////set click layout
		rlTheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDashboardButton.setCheckShowDashBoash(true);
				mDashboardButton.show();
				mDialog.dismiss();
				MobiSdkInter.trackLog("close_db", "");
                MobiSdkInter.sendLog("close_db", "");
				MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_db", "");
			}
		});
		// ////show list option
		final AllAngleExpandableButton button = (AllAngleExpandableButton) mDialog.findViewById(R.id.button_expandable);

		ButtonData buttonData;

		// The centre button goes in first and stays at index 0, which is why onButtonClicked
		// ignores index 0.
		buttonData = ButtonData.buildIconButton(mActivity, "", 0, button);

		buttonData.setIconResId(mActivity, R.drawable.ic_dashboard);
		buttonDatas.add(buttonData);
		// These three checks run in order, and later ones override earlier ones. For 0 to 2 items
		// the arc is 120 to 180, for 3 to 6 items it is 0 to 180, for 7 or 8 items it is -30 to
		// 210, and for 9 or more it is a full circle. For example, 2 items first get 0 to 180, and
		// the second check then narrows that to 120 to 180.
		if (listItem.size() >= 7) {
			button.setStartAngle(-30);
			button.setEndAngle(210);
		} else {
			button.setStartAngle(0);
			button.setEndAngle(180);
		}

		if (listItem.size() <= 2) {
			button.setStartAngle(120);
			button.setEndAngle(180);
		}

		if(listItem.size()>=9){
			button.setStartAngle(0);
			button.setEndAngle(360);
		}

		// Items are added in reverse, so each button stores its original list index as its
		// category id. With 3 items, buttonDatas[1] holds item 2 with category id 2.
		for (int i = listItem.size() - 1; i >= 0; i--) {
			ButtonData buttonData1 = ButtonData.buildIconButton(mActivity, ((DashBoardItem) listItem.get(i)).getIcon(), 10, button);
			buttonData1.setText(""+((DashBoardItem) listItem.get(i)).getNotify());
			buttonDatas.add(buttonData1);
			buttonData1.setCategoryId(i);
		}

		button.setButtonDatas(buttonDatas);

		button.setButtonEventListener(new ButtonEventListener() {

			@Override
			public void onExpand() {
			}

			@Override
			public void onCollapse() {
				// dismiss dialog when collapse
				mDialog.dismiss();

				// The floating button is restored and "close_db" logged only when no item opened
				// a page.
				if (!isSelected) {
					mDashboardButton.setCheckShowDashBoash(true);
					mDashboardButton.show();
					MobiSdkInter.trackLog("close_db", "");
                    MobiSdkInter.sendLog("close_db", "");
					MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_db", "");
				}
			}

			@Override
			public void onButtonClicked(int index) {
				// The index counts positions in buttonDatas, and getCategoryId maps it back to the
				// matching entry in listItem.
				if (index > 0) {
					mDashboardButton.hide();
					final int position = ((ButtonData) buttonDatas.get(index)).getCategoryId();
					// these item types open nothing from here, so onCollapse brings the floating
					// button back
					if (((DashBoardItem) listItem.get(position)).getType().equalsIgnoreCase("Invite")) {
					} else if (((DashBoardItem) listItem.get(position)).getType().equalsIgnoreCase("Share")) {
					} else if (((DashBoardItem) listItem.get(position)).getType().equalsIgnoreCase("photo")) {
					} else if (((DashBoardItem) listItem.get(position)).getType().equalsIgnoreCase("live_stream")) {
					} else {
						// Set before the collapse, so onCollapse then leaves the floating button
						// hidden behind the page.
						isSelected = true;
						new DialogDashboardNew(mActivity, mDashboardButton, listItem, position).show();
					}
				}
			}
		});
		// The menu opens by itself 500 ms after the dialog is built.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				button.expand();
			}

		}, 500);

		ImageLoaderUtil.initImageLoader(mActivity);
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
}
