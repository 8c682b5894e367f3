/*
 * Callbacks, keyed by row position, that AdapterBase subclasses call from their rows.
 */
package com.briribex.yystar.impl;

/**
 * Row taps of the device list: a paired row is clicked, an unpaired one is paired.
 */
public interface IAdapterListener {
	public void onItemClick(int position);
	public void onItemPair(int position);
}
