/*
 * Lists platforms as centred text cells named by getName, with the column count left to
 * subclasses. A tap on a cell passes its platform to the page's share, which shares and then
 * closes the dialog.
 */
package com.example.mrluo.spa.onekeyshare.themes.classic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The page's platforms by name; tapping one shares through it and closes the page.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> data;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> data) {
		this.page = page;
		this.data = data;
	}

	protected abstract int getColumns();

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as a TextView, and its text and click listener are set again
		// on every call, so a reused cell shares the platform now at its position.
		TextView textView = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
		final Platform platform = (Platform) data.get(position);
		textView.setText(platform.getName());
		textView.setGravity(Gravity.CENTER);
		// The padding is 40 raw pixels above and below, not scaled for screen density.
		textView.setPadding(0, 40, 0, 40);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.share(platform);
			}
		});
		return textView;
	}
}
