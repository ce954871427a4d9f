/*
 * Gathers share content through setters into one OnekeyShareThemeImpl and opens a platform page
 * bound to it. The setters only store values, with no checks, and any value never set is passed to
 * the share parameters as null.
 */
package com.example.mrluo.spa.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import com.example.mrluo.spa.onekeyshare.themes.classic.PlatformPage;
import com.example.mrluo.spa.onekeyshare.themes.classic.land.PlatformPageLand;
import com.example.mrluo.spa.onekeyshare.themes.classic.port.PlatformPagePort;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Collects what to share, then shows the platform page; the chosen platform shares it.
 */
public class OnekeyShare {
	private final OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl();

	public void setTitle(String title) {
		theme.title = title;
	}

	public void setText(String text) {
		theme.text = text;
	}

	public void setImageUrl(String imageUrl) {
		theme.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		theme.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		theme.titleUrl = titleUrl;
	}

	public void setSite(String site) {
		theme.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		theme.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		theme.callback = callback;
	}

	/**
	 * context must be an Activity.
	 */
	public void show(Context context) {
		PlatformPage page;
		// The page class follows the orientation the device has when show is called: a landscape
		// configuration picks PlatformPageLand, and anything else picks the portrait page.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(theme);
		} else {
			page = new PlatformPagePort(theme);
		}
		page.show(context);
	}
}
