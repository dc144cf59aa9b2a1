/*
 * Feeds a list view with one row per DashBoardItem from the raw list given at construction.
 * getView reuses a recycled row when one is offered, else inflates one, and fills it.
 * currentSelected is the only other state and decides the row background; setCurrentSelected does
 * not redraw the list by itself, so the marking moves only once the list asks for its rows again.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.utils.PhotoLoader;
import vn.fentalix.game.sdk.utils.TextUtils;

/**
 * The dashboard menu: one row per item with its icon, title and unread count; the current page's
 * row is marked.
 */
public class DashBoardBaseOptionAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Raw list, and every element must be a DashBoardItem, since getView casts each one.
	 */
	private final List items;
	/**
	 * Starts at 0, so the first row is marked until a caller chooses another.
	 */
	private int currentSelected;

	public DashBoardBaseOptionAdapter(Activity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	public void setCurrentSelected(int position) {
		currentSelected = position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows its previous item, which is why every field below, including
		// badge visibility and background, is set on each call.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.row_dashboard_option, parent, false);
		DashBoardItem item = (DashBoardItem) items.get(position);
		ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
		// A blank, missing or "null" icon text falls back to the built-in dashboard icon instead
		// of loading.
		if (TextUtils.isStringNull(item.getIcon())) {
			icon.setImageResource(R.drawable.ic_dashboard);
		} else {
			PhotoLoader.loadPhotoOrigin(item.getIcon(), icon, activity);
		}
		((TextView) row.findViewById(R.id.tvTitle)).setText(item.getTitle());
		TextView notify = (TextView) row.findViewById(R.id.tvNotify);
		notify.setText(String.valueOf(item.getNotify()));
		// A count of zero or less hides the badge; e.g. notify 3 shows "3", and notify 0 hides it.
		notify.setVisibility(item.getNotify() > 0 ? View.VISIBLE : View.GONE);
		row.setBackgroundResource(position == currentSelected ? R.drawable.bg_db_selected : R.drawable.bg_db_normal);
		return row;
	}
}
