/*
 * Landscape variant of PlatformPage. Its onCreate asks for sensor-driven landscape orientation
 * before the base onCreate runs, so the base setup already sees that orientation. It also
 * overrides the newAdapter hook so the base page gets a PlatformPageAdapterLand.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic.land;

import com.example.mrluo.spa.onekeyshare.OnekeyShareThemeImpl;
import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPage;
import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestSensorLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> dataFroAdapter) {
		return new PlatformPageAdapterLand(this, dataFroAdapter);
	}

}
