/*
 * Shows a cancelable full-screen dialog listing the payment records stored in PaymentFailedDB. The
 * constructor calls vInitUI, which builds and shows the dialog and finds the ListView, then calls
 * vInitData to read the database into a PaymentFailedAdapter. vInitData depends on lv already
 * being assigned, so it must run after the view lookups. mDialog is static, so each new instance
 * replaces it and onClick dismisses the most recently created dialog.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapter;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapterItem;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.ScreenUtils;

public class DialogPaymentFailed implements OnClickListener {

	private Activity mActivity;
	/**
	 * Shared by all instances; it refers to the dialog created last.
	 */
	public static Dialog mDialog;
	private PaymentFailedAdapter adapter;
	private ListView lv;

	public DialogPaymentFailed(Activity activity) {
		this.mActivity = activity;
		vInitUI();
	}

	private void vInitData() {
		adapter = new PaymentFailedAdapter(mActivity);
		PaymentFailedDB db = new PaymentFailedDB(mActivity);
		Cursor c = db.vGet();
		int i = 0;

		// With no rows the loop is skipped and the empty adapter lets the list show the tvEmpty
		// view.
		if (c.getCount() > 0) {
			// Walks the cursor from its first row, with i also capping the count; for 3 rows i
			// runs 0, 1, 2 and three items are added.
			for (c.moveToFirst(); !c.isAfterLast() && i < c.getCount(); i++) {
				// Columns 0 to 4 are read as strings in that order, so the query's column order
				// must match this constructor's parameters.
				PaymentFailedAdapterItem item = new PaymentFailedAdapterItem(
						c.getString(0),
						c.getString(1),
						c.getString(2),
						c.getString(3),
						c.getString(4));

				adapter.add(item);
				c.moveToNext();
			}
		}
		db.close();
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
		// Only the header-left and close views dismiss; any other clicked view just animates.
		if (v.getId() == R.id.ibHeaderLeft || v.getId() == R.id.imgClose) {
			mDialog.dismiss();
		}
	}

	public void vInitUI() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_payment_failed);
		// Unlike the notice dialog, back presses and outside taps close this one.
		mDialog.setCancelable(true);
		mDialog.show();
		TextView tvHeader=(TextView)mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeader.setText(mActivity.getString(R.string.textviewRecharge));
		lv = (ListView) mDialog.findViewById(R.id.lv);
		lv.setEmptyView(mDialog.findViewById(R.id.tvEmpty));

		mDialog.findViewById(R.id.imgClose).setOnClickListener(this);
		ScreenUtils.vSetPadding(mActivity, mDialog.findViewById(R.id.layoutParent), 0, 20);
		vInitData();
	}

}
