/*
 * Backs a list of payment-method tabs. Items added through add are kept in a private list that
 * count and lookup read. Each row shows the method name in one text view and repeats it in a
 * second view that is visible only while the item is selected.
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

public class PaymentTabAdapter extends ArrayAdapter{

	private List arrayList = new ArrayList(); 

	
	public PaymentTabAdapter(Activity activity) {
		// Layout id 0 is passed since getView inflates row_tab_payment itself.
		super(activity, 0);
		
	}
	
	@Override
	public void add(Object object) {
		// A non-PaymentTabAdapterItem argument throws ClassCastException here.
		add((PaymentTabAdapterItem) object);
	}

	public void add(PaymentTabAdapterItem object) {
		arrayList.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.arrayList.size();
	}

	public PaymentTabAdapterItem getItem(int index) {
		return (PaymentTabAdapterItem) this.arrayList.get(index);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built on every call, and convertView is ignored.
		View row = inflater.inflate(R.layout.row_tab_payment, parent, false);
		TextView tvPaymentMethod = (TextView) row.findViewById(R.id.tvPaymentMethod);
		TextView tvPaymentMethod2 = (TextView) row.findViewById(R.id.tvPaymentMethod2);
		

		PaymentTabAdapterItem paymentTabAdapterItem = getItem(position);
		
		tvPaymentMethod.setText(paymentTabAdapterItem.paymentMethod);
		tvPaymentMethod2.setText(paymentTabAdapterItem.paymentMethod);
		
		// When isSelected is false, the second view is GONE and takes no space, so only the first
		// label remains. When it is true, both show the same text.
		tvPaymentMethod2.setVisibility(paymentTabAdapterItem.isSelected ? View.VISIBLE : View.GONE);
		
		return row;
	}

}
