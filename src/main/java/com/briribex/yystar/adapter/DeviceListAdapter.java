/*
 * Binds a list of ItemDevice entries to rows that show the device text and a paired or unpaired
 * state. Row views are recycled through a HolderDevice kept in each row's tag. Each bind swaps the
 * background, the label and the click action: open items report onItemClick, others report
 * onItemPair, both through the optional IAdapterListener passed in.
 */
package com.briribex.yystar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briribex.yystar.R;
import com.briribex.yystar.base.AdapterBase;
import com.briribex.yystar.impl.IAdapterListener;
import com.briribex.yystar.struts.HolderDevice;
import com.briribex.yystar.struts.ItemDevice;

import java.util.List;

public class DeviceListAdapter extends AdapterBase{
	
	public DeviceListAdapter(Context mContext, List<?> items,IAdapterListener adapterListener) {
		super(mContext, items,adapterListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderDevice holderDevice = null;
		// Inflated and looked up only once per row view; a recycled convertView reuses the holder
		// stored in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, null);
			holderDevice = new HolderDevice();
			holderDevice.setLayout(convertView.findViewById(R.id.list_child));
			holderDevice.setTextView((TextView)convertView.findViewById(R.id.chat_msg));
			holderDevice.setStateView((TextView)convertView.findViewById(R.id.chat_state));
			convertView.setTag(holderDevice);
		}else {
			holderDevice = (HolderDevice)convertView.getTag();
		}
		// The list must hold ItemDevice objects, or this cast throws ClassCastException.
		final ItemDevice itemDevice = (ItemDevice)items.get(position);
		if(itemDevice.isOpen()){
			holderDevice.getLayout().setBackgroundResource(R.drawable.msgbox_rec);
			holderDevice.getStateView().setText(R.string.string_haspair);
			// A fresh listener is set on every bind, so a recycled row reports its current
			// position and not the one it was first built for.
			holderDevice.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(adapterListener!=null){
						adapterListener.onItemClick(position);
					}
				}
			});
		}else{
			holderDevice.getLayout().setBackgroundResource(R.drawable.msgbox_send);
			holderDevice.getStateView().setText(R.string.string_nopair);
			holderDevice.getLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(adapterListener!=null){
						adapterListener.onItemPair(position);
					}
				}
			});
		}
		holderDevice.getTextView().setText(itemDevice.getContent());
		return convertView;
	}

}
