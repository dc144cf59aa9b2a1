/*
 * Lists failed purchases kept for a retry, taking its rows from the ArrayAdapter's own list, which
 * the caller fills. Each Retry button passes the row's item and this adapter to
 * MobiSdkInter.retryFailedPayment.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;

/**
 * The failed payments, each with a Retry button that sends the purchase to the server again; a
 * row goes once the server takes it.
 */
public class PaymentFailedAdapter extends ArrayAdapter<PaymentFailedAdapterItem> {
	private final Activity activity;

	public PaymentFailedAdapter(Activity activity) {
		// Resource id 0 because getView inflates its own row layout and never uses ArrayAdapter's
		// default one.
		super(activity, 0);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.row_payment_failed, parent, false);
		final PaymentFailedAdapterItem item = getItem(position);
		((TextView) row.findViewById(R.id.tvTime)).setText(item.time);
		((TextView) row.findViewById(R.id.tvInfo)).setText(item.developerPayload);
		// A new listener on every call, since a recycled row's old listener would still hold the
		// item it showed before.
		row.findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobiSdkInter.retryFailedPayment(activity, item, PaymentFailedAdapter.this);
			}
		});
		return row;
	}
}
