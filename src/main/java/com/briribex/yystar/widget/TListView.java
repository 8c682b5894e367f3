/*
 * A ListView with a hidden header row and pull-to-refresh detection in dispatchTouchEvent. A press
 * is armed only when the first item is visible, and on release the vertical travel is compared
 * with REFRESH_DISTANCE. The header is added as a header view, so adapter positions count it
 * first. The listener also gets size-change and finish-inflate notices forwarded from the view.
 */
package com.briribex.yystar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.briribex.yystar.R;

/**
 * A list that is refreshed by pulling it down from its top: on release its header shows and
 * onRefresh() is called; onRefreshComplete hides the header again.
 */
public class TListView extends ListView {
	/**
	 * How far, in pixels, the list must be pulled down before a release refreshes it.
	 */
	private static final int REFRESH_DISTANCE = 80;

	/**
	 * Listener for the pull release and for the layout notices this view forwards.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
		public void onSizeChanged();
		public void onFinishInflate();
		public void onBlankSingleClick();
		public void onBlankDoubleClick();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	/**
	 * The value -1 means no pull is armed; ACTION_DOWN sets a real Y only when the list is
	 * scrolled to its top.
	 */
	private float startY = -1;

	public TListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.listview_refresh, this, false);
		headView = header.findViewById(R.id.head_contentLayout);
		headView.setVisibility(View.GONE);
		// Passing false makes the header unselectable; adding it wraps the adapter, so position 0
		// is the header.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete(int nState) {
		headView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// Example: a press at y=10 released at y=200 travels 190, more than 80, and refreshes;
			// a release at y=30 travels only 20 and does nothing. Move events in between are not
			// examined.
			if (startY >= 0 && ev.getY() - startY > REFRESH_DISTANCE) {
				headView.setVisibility(View.VISIBLE);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Disarmed after every release, so a later up event without a fresh down cannot
			// refresh.
			startY = -1;
			break;
		default:
			break;
		}
		// Events always pass on to ListView, so scrolling and row clicks work as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (refreshListener != null) {
			refreshListener.onSizeChanged();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (refreshListener != null) {
			refreshListener.onFinishInflate();
		}
	}
}
