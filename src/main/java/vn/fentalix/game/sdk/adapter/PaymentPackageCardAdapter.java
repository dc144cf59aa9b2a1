/*
 * Backs a list of card payment packages, one text line per package. Items go into a private list
 * and into the base adapter, and count and lookup read only the private list, so rows come only
 * from add.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.R;

public class PaymentPackageCardAdapter extends ArrayAdapter{

	private List arrayList = new ArrayList(); 

	
	public PaymentPackageCardAdapter(Activity activity) {
		// Layout id 0 is passed because getView inflates its own row layout and never uses the
		// base one.
		super(activity, 0);
		
	}
	
	@Override
	public void add(Object object) {
		// An object that is not a PaymentPackageCardAdapterItem fails here with
		// ClassCastException.
		add((PaymentPackageCardAdapterItem) object);
	}

	public void add(PaymentPackageCardAdapterItem object) {
		arrayList.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.arrayList.size();
	}

	public PaymentPackageCardAdapterItem getItem(int index) {
		return (PaymentPackageCardAdapterItem) this.arrayList.get(index);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, and convertView is never reused.
		View row = inflater.inflate(R.layout.row_pay_item_card, parent, false);
		TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);

		PaymentPackageCardAdapterItem PaymentPackageCardAdapterItem = getItem(position);
		
		// For example, price "10000" and point "100" show as "10000 = 100".
		tvInfo.setText(PaymentPackageCardAdapterItem.price + " = " + PaymentPackageCardAdapterItem.point);
		
		return row;
	}

}
