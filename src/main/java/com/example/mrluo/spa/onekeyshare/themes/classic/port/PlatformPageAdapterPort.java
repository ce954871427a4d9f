/*
 * Sets the column count to four for a PlatformPagePort page and hands the page and item list
 * unchanged to the shared base adapter.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic.port;

import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPagePort page, ArrayList<Object> data) {
		super(page, data);
	}

	protected int getColumns() {
		return 4;
	}

}
