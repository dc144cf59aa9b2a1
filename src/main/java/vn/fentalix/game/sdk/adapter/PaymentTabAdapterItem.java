package vn.fentalix.game.sdk.adapter;

/**
 * One payment method tab; isSelected decides whether the highlighted label shows.
 */
public class PaymentTabAdapterItem {
	public String paymentMethod; // cách thanh toán
	public boolean isSelected; // cách thanh toán đang được focus
	
	public PaymentTabAdapterItem(String paymentMethod, boolean isSelected){
		this.paymentMethod = paymentMethod;
		this.isSelected = isSelected;
	}

}
