/*
 * Plain data for one device row: name and address are set separately, plus a paired flag.
 */
package com.briribex.yystar.struts;

/**
 * One row of the device list: open is true for a paired device.
 */
public class ItemDevice {
	private String name;
	private String address;
	private boolean open;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * Name and address, as the row and the link dialog show them.
	 */
	public String getContent() {
		// A null name or address becomes the text "null" through string concatenation.
		return name + "\n" + address;
	}
}
