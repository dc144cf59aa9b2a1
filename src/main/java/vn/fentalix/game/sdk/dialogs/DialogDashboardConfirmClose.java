/*
 * Shows a full-window confirm dialog with accept and cancel buttons, and reports the choice to the
 * supplied callback. The constructor builds the dialog at once, and show only displays it.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.interact.InteractConfirmCloseDashBoard;
import vn.fentalix.game.sdk.utils.Utils;

public class DialogDashboardConfirmClose {
	
	private Activity mActivity;
	/**
	 * Static, so every instance shares one dialog. Building a new instance replaces it, and show
	 * then displays the newest one.
	 */
	static Dialog mDialog;
	InteractConfirmCloseDashBoard interactice;
	DashBoardBaseOptionAdapter optionAdapter;
	List listItem;
	Button btnAccept, btnCancel;
	
	public DialogDashboardConfirmClose(Activity activity, InteractConfirmCloseDashBoard interact){
		this.mActivity = activity;
		this.interactice = interact;
		
		initDialog();
	}
	
	public void initDialog(){
		// Keeps the dialog fullscreen when the activity is fullscreen, so the status bar does not
		// reappear.
		if (Utils.isFullScreen(mActivity)) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		} else {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
		}
		
		// A transparent window background lets the layout's own shape show instead of the theme's
		// light fill.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_dashboard_confirm_close);
		
		btnAccept = (Button) mDialog.findViewById(R.id.btnAccept);
		btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the callback runs, so the callback can open other UI on
				// top.
				mDialog.dismiss();
				interactice.onCancel();
			}
		});
		
		btnAccept.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				interactice.onAccept();
			}
		});
		
		// Back presses and outside touches cannot close it, so the only way out is one of the two
		// buttons.
		mDialog.setCancelable(false);
	}
	
	public void show(){
		// Guards against a null dialog, in which case show does nothing.
		if (mDialog != null){
			mDialog.show();
		} 
	}
}
