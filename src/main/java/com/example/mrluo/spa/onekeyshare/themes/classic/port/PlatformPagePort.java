/*
 * Portrait variant of PlatformPage. Its onCreate asks for sensor-driven portrait orientation
 * before the base onCreate runs, so the base setup already sees that orientation. It also
 * overrides the newAdapter hook so the base page gets a PlatformPageAdapterPort.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic.port;

import com.example.mrluo.spa.onekeyshare.OnekeyShareThemeImpl;
import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPage;
import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestSensorPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> dataFroAdapter) {
		return new PlatformPageAdapterPort(this, dataFroAdapter);
	}

}
