/*
 * Single-method callback that is handed a Platform and its ShareParams, so the caller can change
 * what gets shared.
 */
package com.example.mrluo.spa.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
