/*
 * Parses one dashboard entry from JSON and recurses into list_sub_tab, so sub-tabs are
 * DashBoardItems too. Every field is fixed after parsing except the unread count.
 */
package vn.fentalix.game.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One dashboard entry of the server's configuration: a page (tab 0) or a page with two sub-tabs.
 */
public class DashBoardItem {
	private final String type, title, url, icon;
	private final int tab;
	private int notify;
	private final List<DashBoardItem> listSubTab = new ArrayList<>();

	public DashBoardItem(JSONObject o) {
		// The opt getters never throw: a missing key gives "" for text and 0 for numbers, so tab
		// and notify default to 0.
		type = o.optString("type");
		title = o.optString("title");
		url = o.optString("url");
		icon = o.optString("icon");
		tab = o.optInt("tab");
		notify = o.optInt("notify");
		JSONArray subs = o.optJSONArray("list_sub_tab");
		// A missing or non-array list_sub_tab leaves the sub-tab list empty.
		for (int i = 0; subs != null && i < subs.length(); i++) {
			listSubTab.add(new DashBoardItem(subs.optJSONObject(i)));
		}
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getTab() {
		return tab;
	}

	/**
	 * Returns the live list, not a copy, so callers share it.
	 */
	public List<DashBoardItem> getListSubTab() {
		return listSubTab;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public int getNotify() {
		return notify;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}
}
