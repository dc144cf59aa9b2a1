package vn.fentalix.game.sdk.adapter;

/**
 * One stored account; every field is kept exactly as given to the constructor.
 */
public class UserAdapterItem {
	public String DBRowId; // id trong db
	public String userEmail; // email của account
	public String userAccessToken; // ACCESS TOKEN trả về của account
	public String userAvatar; // avatar của account
	/**
	 * Marks an entry that is not a real account; its other fields may then carry no account data.
	 */
	public boolean isMoreAccount;
	
	public UserAdapterItem(String DBRowId, String userEmail, String userAccessToken, String userAvatar, boolean isMoreAccount){
		this.DBRowId = DBRowId;
		this.userEmail = userEmail;
		this.userAccessToken = userAccessToken;
		this.userAvatar = userAvatar;
		this.isMoreAccount = isMoreAccount;
	}
}
