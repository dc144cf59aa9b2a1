/*
 * Shows one dashboard page as two WebViews, one for the main tab and one for the second sub-tab,
 * with only one visible at a time. loadMainData and loadSecondTabData each load their URL once,
 * appending the app id and default params, and a shared isLoading flag holds back a new load while
 * another is running. The page-finished callbacks clear that flag, hide the shared loading dialog
 * and report whether back navigation is possible through InteractDashboardOption. The constructor
 * registers a connectivity receiver and an upload receiver on the activity, which
 * unregisterReceivers releases. File-chooser requests from either WebView are routed through
 * MobiSdkInter's static callbacks.
 */
package vn.fentalix.game.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboardNew;
import vn.fentalix.game.sdk.interact.InteractDashboardOption;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.utils.Utils;

public class UIDashboardItem extends LinearLayout {

    /**
     * Static, as is mActivity, so constructing another instance replaces the value for every
     * instance.
     */
    private static View rootView;

    static Activity mActivity;
    DashBoardItem data;
    WebView wvMainContent, wvSubContent;
    LinearLayout lnErr;
    Boolean isLoadedMainTab = false, isLoading = false, isLoadedSecondTab = false;
    int currentTab = 0;
    InteractDashboardOption interactOption;
    /**
     * Set to true by whichever WebView opened a file chooser, identified by its view id.
     */
    Boolean isMainFileChoser = false, isSubFileChoser = false;



    public UIDashboardItem(Activity activity, DashBoardItem data, InteractDashboardOption interactOption) {
        super(activity);
        mActivity = activity;
        this.data = data;
        this.interactOption = interactOption;
        // vInitUI must run first because innitEvent attaches clients to the WebViews it looks up.
        // The receivers and filters are field initializers, which already ran after super, so they
        // are non-null here.
        vInitUI();
        innitEvent();
        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        mActivity.registerReceiver(updateFileReceiver, mIntentUploadFilter);
    }

    private void vInitUI() {
        // Inflated without a parent, then added with MATCH_PARENT params so the page fills this
        // layout.
        rootView = mActivity.getLayoutInflater().inflate(
                R.layout.ui_dashboard_item, null);
        wvMainContent = (WebView) rootView
                .findViewById(R.id.wvMainContent);
        wvSubContent = (WebView) rootView
                .findViewById(R.id.wvSubContent);
        initWebSetting(wvMainContent);
        initWebSetting(wvSubContent);
        lnErr = (LinearLayout) rootView.findViewById(R.id.lnErr);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

    }

    public int getCurrentTab() {
        return currentTab;
    }

    @SuppressLint("NewApi")
	void initWebSetting(WebView wvChild) {
        WebSettings webSettings = wvChild.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		wvChild.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onShowFileChooser(WebView view,
													 ValueCallback<Uri[]> filePath,
													 FileChooserParams fileChooserParams) {
						if(wvChild.getId() == R.id.wvMainContent) {
							isMainFileChoser = true;
						} else {
							isSubFileChoser = true;
						}
						// Cancel any pending callback before storing the new one
						if (MobiSdkInter.filePathCallback2 != null) {
							MobiSdkInter.filePathCallback2.onReceiveValue(null);
							MobiSdkInter.filePathCallback2 = null;
						}

						// The stored callback is answered elsewhere. Returning true tells the
						// WebView the chooser result will come through it.
						MobiSdkInter.filePathCallback2 = filePath;

						Intent takePictureIntent = fileChooserParams.createIntent();

						MobiSdkInter.requestPermision(takePictureIntent);

						return true;
					}

					// These un-annotated openFileChooser overloads are the hidden hooks older
					// WebView versions called. They store a single-Uri callback in
					// MobiSdkInter.filePathCallback and start a chooser under
					// PICKFILE_REQUEST_CODE.
					public void openFileChooser(ValueCallback<Uri> uploadMsg) {
						if(wvChild.getId() == R.id.wvMainContent) {
							isMainFileChoser = true;
						} else {
							isSubFileChoser = true;
						}
						MobiSdkInter.filePathCallback = uploadMsg;

						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), MobiSdkInter.PICKFILE_REQUEST_CODE);

					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
						if(wvChild.getId() == R.id.wvMainContent) {
							isMainFileChoser = true;
						} else {
							isSubFileChoser = true;
						}
						MobiSdkInter.filePathCallback = uploadMsg;

						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						// This two-argument variant accepts any type, while the other two restrict
						// the chooser to images.
						i.setType("*/*");
						mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), MobiSdkInter.PICKFILE_REQUEST_CODE);

					}

					public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
						if(wvChild.getId() == R.id.wvMainContent) {
							isMainFileChoser = true;
						} else {
							isSubFileChoser = true;
						}
						MobiSdkInter.filePathCallback = uploadMsg;

						Intent i = new Intent(Intent.ACTION_GET_CONTENT);
						i.addCategory(Intent.CATEGORY_OPENABLE);
						i.setType("image/*");
						mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), MobiSdkInter.PICKFILE_REQUEST_CODE);

					}
				}
		);
        int sdkInt = Build.VERSION.SDK_INT;
        // Settings are applied by reflection so a method missing on the running API level throws
        // NoSuchMethodException, which is caught. Because there is one try, the calls after a
        // missing method are skipped. 1024 * 1024 * 8 = 8388608 bytes, boxed as Integer and
        // widened to long by Method.invoke.
        try {
            WebSettings.class
                    .getMethod("setDomStorageEnabled", Boolean.TYPE)
                    .invoke(webSettings, Boolean.TRUE);
            Method m1 = WebSettings.class.getMethod(
                    "setDatabaseEnabled", new Class[]{Boolean.TYPE});
            m1.invoke(webSettings, Boolean.TRUE);
            Method m2 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
            m2.invoke(webSettings, "/data/data/" + mActivity.getPackageName() + "/databases/");
            Method m3 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
            m3.invoke(webSettings, 1024 * 1024 * 8);
            Method m4 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
            m4.invoke(webSettings, "/data/data/" + mActivity.getPackageName() + "/cache/");
            Method m5 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
            m5.invoke(webSettings, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    void innitEvent() {
    	wvSubContent.setWebViewClient(new WebViewClient() {
    		// onPageFinished also fires for later navigations inside the page, so the flags and
    		// the back-state report are refreshed each time.
    		public void onPageFinished(WebView view, String url) {
    		 	super.onPageFinished(view, url);
                DialogDashboardNew.hideLoading();
    		 	isLoadedSecondTab = true;
    			isLoading = false;
				Log.e("___url",url+"" + data.getUrl());
				// onLoadNewUrl is reported when history allows going back, and onBackHome
				// otherwise.
				if(wvSubContent.canGoBack()) {
					interactOption.onLoadNewUrl();
				} else {
					interactOption.onBackHome();
				}
    		}
    		
    		public void onPageStarted(WebView view, java.lang.String url,
    			      Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    		}
    	});
        wvMainContent.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogDashboardNew.hideLoading();
                isLoadedMainTab = true;
                isLoading = false;
				// Clears MobiSdkInter's last results after every main page load.
				MobiSdkInter.lastResultNew = null;
				MobiSdkInter.lastResultOld = null;
				Log.e("___url",url);

				if(wvMainContent.canGoBack()) {
					interactOption.onLoadNewUrl();
				} else {
					interactOption.onBackHome();
				}
				// a second tab picked while this one loaded is loaded now
				if(currentTab == 1 && !isLoadedSecondTab) {
					loadSecondTabData();
				}
            }

            public void onPageStarted(WebView view, java.lang.String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

    }

    /**
     * Loads at most once. If another load is running the request is skipped, but the view switch
     * and back-state report below still happen.
     */
    public void loadMainData() {
        if(!isLoadedMainTab && !isLoading) {
            DialogDashboardNew.showLoading();
            isLoading = true;
          
            // Tab 0 means the item itself is the page; otherwise the first sub-tab's URL is used.
            // The URL is built as base + "?app_id=" + id + createDefaultSOAPParams.
            if(data.getTab() == 0) {
                wvMainContent.loadUrl(data.getUrl() + "?app_id=" + Utils.getAppId(mActivity) + Utils.createDefaultSOAPParams(mActivity));
            } else {
                wvMainContent.loadUrl(data.getListSubTab().get(0).getUrl() + "?app_id=" + Utils.getAppId(mActivity) + Utils.createDefaultSOAPParams(mActivity));
            }
            
        }
        wvSubContent.setVisibility(View.GONE);
        wvMainContent.setVisibility(View.VISIBLE);
       
		if(wvMainContent.canGoBack()) {
			interactOption.onLoadNewUrl();
		} else {
			interactOption.onBackHome();
		}
    }
    
    /**
     * Goes back in the WebView that matches currentTab and does nothing when that view has no
     * history.
     */
    public void loadPrevious() {
  	   if(currentTab == 0) {
  		   if(wvMainContent.canGoBack()) {
  			   wvMainContent.goBack();
  		   }
  	   } else {
  		   if(wvSubContent.canGoBack()) {
				wvSubContent.goBack();
			}
  	   }
     }

    public void loadSecondTabData() {
        // currentTab is set before the isLoading check, so a request skipped during a main load is
        // picked up by the main onPageFinished when it sees currentTab == 1.
        currentTab = 1;
        if(!isLoadedSecondTab && !isLoading) {
            DialogDashboardNew.showLoading();
            isLoading = true;
            // Uses the sub-tab at index 1, so the list needs at least two entries.
            wvSubContent.loadUrl(data.getListSubTab().get(1).getUrl() + "?app_id=" + Utils.getAppId(mActivity) +  Utils.createDefaultSOAPParams(mActivity));
        }
        wvSubContent.setVisibility(View.VISIBLE);
        wvMainContent.setVisibility(View.GONE);

		if(wvSubContent.canGoBack()) {
			interactOption.onLoadNewUrl();
		} else {
			interactOption.onBackHome();
		}
    }


    public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

    /** Unregisters the receivers the constructor registered; called when the page's dialog is dismissed. */
    public void unregisterReceivers() {
        // Each receiver is registered once per instance, and Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, so this
        // runs once.
        getContext().unregisterReceiver(mBroadcastReceiver);
        getContext().unregisterReceiver(updateFileReceiver);
    }

	private IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private IntentFilter mIntentUploadFilter = new IntentFilter("com.update.file.upload");
    
    /**
     * With no active network the error layout is shown. Otherwise both WebViews reload and the
     * error layout is hidden.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if(netInfo == null) {
                lnErr.setVisibility(View.VISIBLE);
            } else {
           	   wvMainContent.reload();
           	   wvSubContent.reload();
               lnErr.setVisibility(View.GONE);
            }


        }
    };

    private BroadcastReceiver updateFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

}
