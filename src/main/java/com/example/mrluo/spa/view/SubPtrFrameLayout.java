package com.example.mrluo.spa.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The home screen's pull-to-refresh frame: horizontal drags go to the banner, map and tab pager
 * inside it instead of starting a pull.
 */
public class SubPtrFrameLayout extends PtrClassicFrameLayout {

    public SubPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableWhenHorizontalMove(true);
    }
}
