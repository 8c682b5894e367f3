/*
 * A base list adapter. It keeps the context, the backing list and a tap listener for subclasses,
 * and answers count, item and id straight from the list, so a subclass only has to build the row
 * views.
 */
package com.briribex.yystar.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.briribex.yystar.impl.IAdapterListener;

import java.util.List;

/**
 * A list adapter over items; subclasses make the rows and report taps to adapterListener.
 */
public abstract class AdapterBase extends BaseAdapter {
	protected Context mContext;
	protected List<?> items;
	protected IAdapterListener adapterListener;

	public AdapterBase(Context mContext, List<?> items, IAdapterListener adapterListener) {
		this.mContext = mContext;
		this.items = items;
		this.adapterListener = adapterListener;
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
		// The position doubles as the id, so a row's id shifts when items are inserted or removed
		// before it.
		return position;
	}
}
