/*
 * Holds prebuilt page views for a ViewPager. Each page is the same view object for its whole life,
 * so instantiateItem only attaches it and returns it as the key, and isViewFromObject compares by
 * identity.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.views.UIDashboardItem;

/**
 * The dashboard's pages, in the order they were added.
 */
public class TabPagerAdapter extends PagerAdapter {
	private final List<UIDashboardItem> pages = new ArrayList<>();

	public TabPagerAdapter(Activity activity) {
	}

	/**
	 * Appends and tells the pager the count changed; nothing here removes pages.
	 */
	public void add(UIDashboardItem page) {
		pages.add(page);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// Skips a view that already has a parent, because addView throws for a view attached
		// elsewhere.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches; the view stays in pages and is attached again by the next
		// instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
