/*
 * A plain holder of three view references with getters and setters. It does no lookup itself, so
 * whoever creates it must fill every field before use.
 */
package com.briribex.yystar.struts;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one device row, kept in the row's tag.
 */
public class HolderDevice {
	private View layout;
	private TextView textView;
	private TextView stateView;

	public View getLayout() {
		return layout;
	}

	public void setLayout(View layout) {
		this.layout = layout;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getStateView() {
		return stateView;
	}

	public void setStateView(TextView stateView) {
		this.stateView = stateView;
	}
}
