/*
 * Sets the column count to six for a PlatformPageLand page and hands the page and item list
 * unchanged to the shared base adapter.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic.land;

import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPageLand page, ArrayList<Object> data) {
		super(page, data);
	}

	protected int getColumns() {
		return 6;
	}

}
