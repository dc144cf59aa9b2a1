package vn.fentalix.game.sdk.adapter;

/**
 * Holds one card package row; all fields are kept as strings, unchanged from the caller.
 */
public class PaymentPackageCardAdapterItem {
	public String orderInfo; // mô tả thông tin chính sách mua thẻ
	public String image; // tên file ảnh mô tả chi tiết chính sách mua thẻ
	public String price; // mệnh giá trên web
	public String point; // giá trên GAME
	/**
	 * Not read by the card adapter; only price and point reach the row.
	 */
	public String oldPoint; // giá trên GAME cũ
	
	public PaymentPackageCardAdapterItem(String orderInfo, String image, String price, String point, String oldPoint){
		this.orderInfo = orderInfo;
		this.image = image;
		this.price = price;
		this.point = point;
		this.oldPoint = oldPoint;
	}
	
}
