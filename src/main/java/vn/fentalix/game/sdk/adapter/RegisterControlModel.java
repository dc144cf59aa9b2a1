package vn.fentalix.game.sdk.adapter;

/**
 * Describes one form control; the flags are ints rather than booleans.
 */
public class RegisterControlModel {
	String label; // nhãn của 1 control
	String data; // dữ liệu trả về
	String name; // tên control
	int isEncodeBase64; // mã hóa base 64 hay không
	int isRequire; // control có required hay không
	
	public String getData() {
		// Every space is replaced by "%20", e.g. "a b" becomes "a%20b"; other characters are left
		// as they are. Throws NullPointerException if data was never set.
		String dataWithNoSpace = data.replaceAll(" ", "%20");
		return dataWithNoSpace;
	}
	public int getIsEncodeBase64() {
		return isEncodeBase64;
	}
	public int getIsRequire() {
		return isRequire;
	}
	public String getLabel() {
		return label;
	}
	public String getName() {
		return name;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setIsEncodeBase64(int isEncodeBase64) {
		this.isEncodeBase64 = isEncodeBase64;
	}
	public void setIsRequire(int isRequire) {
		this.isRequire = isRequire;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
