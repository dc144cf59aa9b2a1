/*
 * Builds one TextView per ButtonData, all stacked at the centre. Index 0 is the centre button; the
 * others stay hidden until expand places them on the arc with translations. buttons and
 * buttonDatas stay in step by index, which refresh relies on to find the view for a data object.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A centre button that fans the other buttons out on an arc from the start to the end angle
 * (degrees, 0 = right, counter-clockwise). A tap on an outer button reports it and folds the menu;
 * a tap on the centre button folds it too.
 */
public class AllAngleExpandableButton extends FrameLayout {
	/**
	 * The default arc is the upper half, from right to left.
	 */
	private int startAngle = 0, endAngle = 180;
	private final List<ButtonData> buttonDatas = new ArrayList<>();
	private final List<TextView> buttons = new ArrayList<>();
	private ButtonEventListener listener;
	/**
	 * Tells the centre button whether a tap should open the menu or report and fold it.
	 */
	private boolean expanded;

	public AllAngleExpandableButton(Context context) {
		super(context);
	}

	public AllAngleExpandableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	public void setEndAngle(int endAngle) {
		this.endAngle = endAngle;
	}

	public void setButtonEventListener(ButtonEventListener listener) {
		this.listener = listener;
	}

	public void setButtonDatas(List<ButtonData> datas) {
		// Replaces every button, so the lists and child views start empty and indexes restart at
		// 0.
		removeAllViews();
		buttonDatas.clear();
		buttons.clear();
		// 48dp in pixels; e.g. density 2.0 gives 96 px.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < datas.size(); i++) {
			final int index = i;
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.TOP | Gravity.RIGHT);
			button.setTextColor(0xFFFFFFFF);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the folded centre button expands. The centre button tapped while open,
					// or any outer button, reports its index and then folds.
					if (index == 0 && !expanded) {
						expand();
						return;
					}
					if (listener != null) {
						listener.onButtonClicked(index);
					}
					collapse();
				}
			});
			buttonDatas.add(datas.get(i));
			buttons.add(button);
			addView(button, new LayoutParams(size, size, Gravity.CENTER));
			// refresh finds the data with indexOf, so it must come after both lists have been
			// appended.
			refresh(datas.get(i));
		}
		// Starts folded, with only the centre button visible.
		collapseViews();
	}

	/** Shows a button's current icon and text. */
	void refresh(ButtonData data) {
		// ButtonData does not override equals, so this matches by identity. Data that does not
		// belong to this menu is ignored, including an image that finishes loading after
		// setButtonDatas has replaced its data.
		int i = buttonDatas.indexOf(data);
		if (i < 0) {
			return;
		}
		TextView button = buttons.get(i);
		button.setBackground(data.icon);
		button.setPadding(data.paddingPx, data.paddingPx, data.paddingPx, data.paddingPx);
		// A text of exactly "0" shows no badge.
		button.setText("0".equals(data.text) ? "" : data.text);
	}

	public void expand() {
		expanded = true;
		// Counts the outer buttons only; the centre one stays in place.
		int count = buttons.size() - 1;
		boolean fullCircle = Math.abs(endAngle - startAngle) >= 360;
		// 90dp; at density 2.0 this is 180 px, so a button at 90° moves 180 px up.
		float radius = 90 * getResources().getDisplayMetrics().density;
		for (int i = 1; i <= count; i++) {
			// On a full circle the last button would land on the first, so the arc is split into
			// count steps; otherwise it is split into count - 1, so both ends are used. E.g. 3
			// buttons on 0 to 180 give steps 2 and angles 0, 90, 180, while 0 to 360 gives steps 3
			// and angles 0, 120, 240. A single button sits at startAngle.
			int steps = fullCircle ? count : Math.max(count - 1, 1);
			double angle = Math.toRadians(startAngle + (endAngle - startAngle) * (double) (i - 1) / steps);
			View button = buttons.get(i);
			button.setTranslationX((float) (radius * Math.cos(angle)));
			// Screen y grows downward, hence the minus, so positive angles move up.
			button.setTranslationY((float) (-radius * Math.sin(angle)));
			button.setVisibility(VISIBLE);
		}
		if (listener != null) {
			listener.onExpand();
		}
	}

	private void collapse() {
		collapseViews();
		if (listener != null) {
			listener.onCollapse();
		}
	}

	private void collapseViews() {
		expanded = false;
		for (int i = 1; i < buttons.size(); i++) {
			buttons.get(i).setVisibility(GONE);
		}
	}
}
