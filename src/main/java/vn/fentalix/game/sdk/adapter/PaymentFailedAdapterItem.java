/*
 * Plain holder of one stored failed purchase: its id, its time and developer payload shown in the
 * list, and the purchase data and signature handed whole to a retry.
 */
package vn.fentalix.game.sdk.adapter;

/**
 * One failed payment row of PaymentFailedDB, columns in table order.
 */
public class PaymentFailedAdapterItem {
	public String id;
	public String time;
	public String developerPayload;
	public String purchaseData;
	public String dataSignature;

	public PaymentFailedAdapterItem(String id, String time, String developerPayload, String purchaseData, String dataSignature) {
		this.id = id;
		this.time = time;
		this.developerPayload = developerPayload;
		this.purchaseData = purchaseData;
		this.dataSignature = dataSignature;
	}
}
