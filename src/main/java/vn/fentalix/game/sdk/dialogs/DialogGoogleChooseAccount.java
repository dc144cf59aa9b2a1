/*
 * Shows a translucent full-screen dialog as soon as it is constructed, offering to log in with the
 * stored user email or to switch accounts. Each of the two buttons calls its listener method first
 * and then dismisses the dialog. The close icon dismisses the dialog without calling the listener.
 * mDialog and mActivity are static, so each new instance replaces those of the previous one.
 */
package vn.fentalix.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class DialogGoogleChooseAccount {
	private TextView tvHeaderTitle;
	private ImageButton ibHeaderRight;
	private Button btLoginNow, btSwitchAccount;

	public static Dialog mDialog;
	private static Activity mActivity;
	OnChooseAccountListener onChooseAccountListener;

	public interface OnChooseAccountListener {
		public void onAutoLogin();

		public void onSwitchAccount();
	}

	public DialogGoogleChooseAccount(Activity mActivity, OnChooseAccountListener onChooseAccountListener) {
		DialogGoogleChooseAccount.mActivity = mActivity;
		this.onChooseAccountListener = onChooseAccountListener;
		vInitUI();
	}

	public void vInitUI() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_google_login);
		// The dialog is shown before its views are looked up and filled in, so the texts and
		// listeners are set on a dialog that is already visible.
		mDialog.show();
		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("Google Login");
		mDialog.findViewById(R.id.ibHeaderLeft).setVisibility(View.GONE);
		ibHeaderRight = (ImageButton) mDialog.findViewById(R.id.ibHeaderRight);
		ibHeaderRight.setImageResource(R.drawable.ic_close_white);
		mDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		btLoginNow = (Button) mDialog.findViewById(R.id.btLoginNow);
		btSwitchAccount = (Button) mDialog.findViewById(R.id.btSwitchAccount);
		// The login button's label is the email returned by Utils.getUserEmail, so the user sees
		// which account the auto-login will use.
		btLoginNow.setText(Utils.getUserEmail(mActivity));
		btLoginNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChooseAccountListener.onAutoLogin();
				mDialog.dismiss();
			}
		});
		btSwitchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChooseAccountListener.onSwitchAccount();
				mDialog.dismiss();
			}
		});

	}
}
