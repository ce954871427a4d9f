/*
 * Plain holder that pairs a bitmap and a label with a click listener; it has no logic of its own.
 */
package com.example.mrluo.spa.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	public String label;
	public View.OnClickListener listener;
}
