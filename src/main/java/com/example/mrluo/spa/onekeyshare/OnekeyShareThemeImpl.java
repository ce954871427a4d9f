package com.example.mrluo.spa.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Holds what OnekeyShare was given and shares it through the platform the page chose.
 */
public class OnekeyShareThemeImpl {
	String title, text, imageUrl, url, titleUrl, site, siteUrl;
	PlatformActionListener callback;

	public void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		params.setTitleUrl(titleUrl);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
