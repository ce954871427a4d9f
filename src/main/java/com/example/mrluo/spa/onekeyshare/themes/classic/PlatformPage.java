/*
 * Shows ShareSDK's platform list as a grid in a dialog without a title, with a 取消 button below it.
 * show saves the activity's requested orientation and restores it from the dismiss listener, so
 * cancelling, sharing or pressing back all put it back. Subclasses supply the adapter, which sets
 * the column count and sends taps to share.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.mrluo.spa.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * A dialog over the activity with a grid of ShareSDK's platforms and a 取消 button. The activity's
 * requested orientation is restored when the page closes.
 */
public abstract class PlatformPage {
	private final OnekeyShareThemeImpl impl;
	private Activity activity;
	private Dialog dialog;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void show(Context context) {
		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		activity = (Activity) context;
		final int previousOrientation = activity.getRequestedOrientation();
		dialog = new Dialog(activity);
		// Requested before onCreate sets the content view, because Android requires window
		// features to be set before content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				activity.setRequestedOrientation(previousOrientation);
			}
		});
		// onCreate relies on activity and dialog being set above, so it must run after them and
		// before show.
		onCreate();
		dialog.show();
	}

	public void onCreate() {
		// The platform array is copied into a new ArrayList, so the adapter's list does not depend
		// on the array ShareSDK returned.
		PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
		GridView gridView = new GridView(activity);
		gridView.setNumColumns(adapter.getColumns());
		gridView.setAdapter(adapter);
		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(gridView);
		layout.addView(cancel);
		dialog.setContentView(layout);
	}

	protected void requestSensorPortraitOrientation() {
		// Changes the activity's requested orientation; the value saved in show is restored when
		// the dialog closes.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	protected void requestSensorLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> data);

	void share(Platform platform) {
		impl.share(platform);
		// Dismissed only after handing off to impl.share, and the dismissal runs the listener that
		// restores the orientation.
		dialog.dismiss();
	}
}
