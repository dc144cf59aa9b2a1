/*
 * Builds and runs a full-window dashboard dialog that shows one page per dashboard item in a pager
 * that cannot be swiped, with a menu list for switching pages and an optional two-tab header. The
 * constructor runs setup in a fixed order. The dialog and views come first, then the adapters and
 * page objects, then the header, which reads the page list, and then the listeners. Pages call
 * back through an interaction listener that turns the menu icon into a back button. The dialog,
 * floating button and loading overlay are static, so the static helpers act on the most recently
 * built dialog.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ImageManager;
import app.text.TextHelper;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.adapter.TabPagerAdapter;
import vn.fentalix.game.sdk.interact.InteractDashboardOption;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;
import vn.fentalix.game.sdk.views.NonSwipeableViewPager;
import vn.fentalix.game.sdk.views.UIDashboardItem;

public class DialogDashboardNew {
	Activity mActivity;
	/**
	 * Static, so each new instance overwrites it. The dismiss listener uses it to show the
	 * floating button again.
	 */
	static DashboardButton mDashboardButton;
	static Dialog mDialog;
	LinearLayout lnMenuContainer;
	NonSwipeableViewPager pagerDashboardHome;
	ListView lvMenu;
	ImageView imgClose, imgMenu, imAvatar;
	TextView tvTitle, tvUserName, tvSohaId,tvSelection1,tvSelection2;
	LinearLayout lnTabSelect;
	/**
	 * isShowMenu mirrors the visibility of lnMenuContainer. isNewUrl is true from onLoadNewUrl
	 * until onBackHome, and while it is true imgMenu acts as a back button.
	 */
	Boolean isShowMenu = false, isNewUrl = false,isSubUrl=false;
	/**
	 * Holds the page objects in the same order as listItem, so a menu position, a pager position
	 * and an index here all name the same page.
	 */
	List listUIContent = new ArrayList<>();
	private IntentFilter mIntentFilter = new IntentFilter("com.update.notify");
	int selectedItem;
    public static Boolean isShowing = false;
    public static Boolean isLoading  = false;
    public boolean isDestroyed;
    /**
     * Static so that showLoading and hideLoading work without an instance. It is null until the
     * first dialog is built.
     */
    static RelativeLayout rlShowLoading;
    DashBoardBaseOptionAdapter optionAdapter;
    List listItem;
    DashBoardItem currentItem;
    private TabPagerAdapter tabPagerAdapter;
	// Refreshes the menu list when a notification update is broadcast
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			optionAdapter.notifyDataSetChanged();
		}
	};
	static RelativeLayout rlLoadingContainer;

	/**
	 * selectedItem must be a valid index into listItem, which must not be empty, or the get call
	 * throws before anything is registered. The receiver is registered here and is
	 * unregistered when the dialog is dismissed.
	 */
	public DialogDashboardNew(Activity mActivity, DashboardButton dashboardButton, List listItem, int selectedItem) {
		this.mActivity = mActivity;
		ImageLoaderUtil.initImageLoader(mActivity);
		this.selectedItem = selectedItem;
		currentItem = (DashBoardItem) listItem.get(selectedItem);
		mDashboardButton = dashboardButton;
		// Set to false while the dialog is open and set back to true in the dismiss listener.
		mDashboardButton.setCheckShowDashBoash(false);
		this.listItem = listItem;
		isShowing = true;
		mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
		// The order matters. The adapters need the views looked up in initDialog, and initHeader
		// calls listUIContent.get(selectedItem) for tabbed items, so innitData must fill that list
		// first.
		initDialog();
		innitData();
		initHeader();
		initEvent();
	}

	public void initDialog() {
		// Uses a fullscreen theme only when the host activity is fullscreen, so the dialog matches
		// it.
		if (Utils.isFullScreen(mActivity)) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		} else {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Light_NoTitleBar);
		}

		// Colour 0 is fully transparent, so only the layout's own content is drawn.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		// Android requires this before setContentView and throws if a feature is requested after
		// the content is added.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_dashboard_new);

		lnMenuContainer = (LinearLayout) mDialog.findViewById(R.id.lnMenuContainer);
		pagerDashboardHome = (NonSwipeableViewPager) mDialog.findViewById(R.id.pagerDashboardHome);
		lvMenu = (ListView) mDialog.findViewById(R.id.lvMenu);
		imgClose = (ImageView) mDialog.findViewById(R.id.imgClose);
		imgMenu = (ImageView) mDialog.findViewById(R.id.imgMenu);
		imAvatar = (ImageView) mDialog.findViewById(R.id.imAvatar);
		tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
		tvUserName = (TextView) mDialog.findViewById(R.id.tvUserName);
		tvSohaId = (TextView) mDialog.findViewById(R.id.tvSohaId);
		tvSelection1 = (TextView) mDialog.findViewById(R.id.tvSelection1);
		tvSelection2 = (TextView) mDialog.findViewById(R.id.tvSelection2);
		lnTabSelect= (LinearLayout) mDialog.findViewById(R.id.lnTabSelect);
		rlShowLoading = (RelativeLayout)mDialog.findViewById(R.id.rlShowLoading);
		// Loads the avatar only when the value is non-null and not blank. Otherwise imAvatar keeps
		// whatever the layout gives it.
		if(Utils.getUserAvatar(mActivity)!=null ){
			if(Utils.getUserAvatar(mActivity).trim().length()>0){
				ImageManager.with(mActivity).load(Utils.getUserAvatar(mActivity)).into(imAvatar);
			}
		}

		tvUserName.setText(Utils.getUserName(mActivity));
		tvSohaId.setText(TextHelper.newBuilder("Soha Id : ").append(Utils.getUserId(mActivity)).toString());

		// Tapping the overlay closes the menu and resets isShowMenu, so the next imgMenu tap opens
		// it again.
		lnMenuContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowMenu = false;
				lnMenuContainer.setVisibility(View.GONE);
			}
		});
	}

    void initEvent() {
		// Each tab label turns itself green and the other grey, loads its data on the current
		// page, and records tab 0 or 1. onLoadNewUrl and the menu handler read that tab back
		// later.
		tvSelection1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
				tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
				((UIDashboardItem)listUIContent.get(selectedItem)).loadMainData();
				((UIDashboardItem)listUIContent.get(selectedItem)).setCurrentTab(0);
			}
		});
		tvSelection2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greenText));
				tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greyText));
				((UIDashboardItem)listUIContent.get(selectedItem)).loadSecondTabData();
				((UIDashboardItem)listUIContent.get(selectedItem)).setCurrentTab(1);
			}
		});
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedItem is changed after the Invite and Share early returns. For those
                // types the pager, title and header stay on the previous page, and so do later
                // tab taps.
                lnMenuContainer.setVisibility(View.GONE);
                isShowMenu = false;
                currentItem = (DashBoardItem) listItem.get(position);
                if(currentItem.getType().equalsIgnoreCase("Invite"))
                {
                    return;
                }
                else if(currentItem.getType().equalsIgnoreCase("Share"))
                {
                    return;
                }
                // For example, tapping a normal item at position 2 moves the pager to page 2,
                // marks row 2 in the menu and rebuilds the header from that item.
                selectedItem = position;
                tvTitle.setText(currentItem.getTitle());
				pagerDashboardHome.setCurrentItem(selectedItem);
                optionAdapter.setCurrentSelected(selectedItem);
                optionAdapter.notifyDataSetChanged();
                initHeader();
				// For items with tabs, initHeader has just called setCurrentTab(0) on this page
				// before this check runs.
				if(((UIDashboardItem)listUIContent.get(selectedItem)).getCurrentTab() ==0){
					((UIDashboardItem)listUIContent.get(selectedItem)).loadMainData();
				}else{
					((UIDashboardItem)listUIContent.get(selectedItem)).loadSecondTabData();
				}

            }
		});
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleanup is not done here. It runs in the OnDismissListener registered below.
				mDialog.dismiss();
			}
		});

		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same icon has two jobs. While a page shows a loaded URL it steps back with
				// loadPrevious, and otherwise it toggles the menu overlay.
				if(isNewUrl){
					((UIDashboardItem)listUIContent.get(selectedItem)).loadPrevious();
				}else{
					if (isShowMenu) {
						lnMenuContainer.setVisibility(View.GONE);
						isShowMenu = false;
					} else {
						lnMenuContainer.setVisibility(View.VISIBLE);
						isShowMenu = true;
					}
				}
			}
		});

		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the shared static state, the pages' receivers and the last results held in
				// MobiSdkInter, then shows the floating button again and logs the close.
				isShowing = false;
				// Pairs with the registerReceiver call in the constructor. Each page then drops
				// its own receivers.
				mActivity.unregisterReceiver(mBroadcastReceiver);
				for (int i = 0; i < listUIContent.size(); i++) {
					((UIDashboardItem) listUIContent.get(i)).unregisterReceivers();
				}
                MobiSdkInter.lastResultNew = null;
                MobiSdkInter.lastResultOld = null;
				mDashboardButton.setCheckShowDashBoash(true);
                mDashboardButton.show();
                MobiSdkInter.setCurrentDashBoard(mDashboardButton);
                MobiSdkInter.trackLog("close_db","");
                MobiSdkInter.sendLog("close_db","");
                MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", "close_db", "");
			}
		});
	}
	/**
	 * A field initialiser runs before the constructor body, so this listener already exists when
	 * innitData passes it to each page.
	 */
	InteractDashboardOption interactOptionContent = new InteractDashboardOption() {

		@Override
		public void onBackPress() {
		}

		@Override
		public void onLoadNewUrl() {
			// Shows the back icon and sets isNewUrl, so the next imgMenu tap goes back instead of
			// opening the menu. The tab labels are recoloured to match the tab the page currently
			// reports.
			imgMenu.setImageResource(R.drawable.back_dashboard);
			mDashboardButton.updateNotify(mActivity);
			if(((UIDashboardItem)listUIContent.get(selectedItem)).getCurrentTab() ==0){
				tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
				tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
			}else{
				tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greenText));
				tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greyText));
			}
			isNewUrl = true;
		}

		@Override
		public void onBackHome() {
			// Restores the menu icon, and imgMenu goes back to toggling the menu.
			imgMenu.setImageResource(R.drawable.menu);
			isNewUrl = false;
		}

		@Override
		public void onLoadSubUrl() {

		}
	};
	void initHeader(){
		// A tab value of 0 means a plain item: its title is shown and the tab bar is hidden. Any
		// other value blanks the title, fills the bar from the first two sub-tabs, so
		// getListSubTab needs at least two entries, and resets the page to tab 0.
		if(currentItem.getTab()==0){
			tvTitle.setText(currentItem.getTitle());
			lnTabSelect.setVisibility(View.GONE);
		}
		else{
			tvTitle.setText("");
			lnTabSelect.setVisibility(View.VISIBLE);
			tvSelection1.setText(((DashBoardItem)currentItem.getListSubTab().get(0)).getTitle());
			tvSelection2.setText(((DashBoardItem)currentItem.getListSubTab().get(1)).getTitle());
			tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
			tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
			((UIDashboardItem)listUIContent.get(selectedItem)).setCurrentTab(0);
		}

	}
	void innitData() {
        optionAdapter = new DashBoardBaseOptionAdapter(mActivity, listItem);
        lvMenu.setAdapter(optionAdapter);
		tabPagerAdapter = new TabPagerAdapter(mActivity);
		// Each item gets one page object, added to both listUIContent and the pager adapter so
		// that their indexes stay equal.
		for (int i = 0; i < listItem.size(); i++) {
			UIDashboardItem uiTrans = new UIDashboardItem(mActivity, (DashBoardItem) listItem.get(i),interactOptionContent);
			listUIContent.add(uiTrans);
			tabPagerAdapter.add(uiTrans);
		}
		pagerDashboardHome.setAdapter(tabPagerAdapter);
		// Starts on the caller's chosen page, and highlights the same row in the menu.
		pagerDashboardHome.setCurrentItem(selectedItem);
        optionAdapter.setCurrentSelected(selectedItem);
		((UIDashboardItem)(listUIContent.get(selectedItem))).loadMainData();
	}
	/**
	 * Returns false before any dialog has been built. After that it reports the state of the most
	 * recently built dialog.
	 */
	public static Boolean isShowDashBoard(){
		if(mDialog!=null){
			return mDialog.isShowing() ;
		}
		return false;

	}

	public void show() {
		// mDialog is set by initDialog during construction, so on a built instance the null check
		// only guards the static field.
		if (mDialog != null) {
			mDialog.show();
		}
	}
    /**
     * Both static helpers change the overlay of the most recently built dialog, do nothing before
     * the first one exists, and log at error level.
     */
    public static void hideLoading() {
        if (rlShowLoading != null){
            Log.e("Check Loading", "___hideloading");
            rlShowLoading.setVisibility(View.GONE);
        }
	}
    public static void showLoading() {
        if (rlShowLoading != null) {
            Log.e("Check Loading", "___Showlaoding");
            rlShowLoading.setVisibility(View.VISIBLE);
        }
    }
}
