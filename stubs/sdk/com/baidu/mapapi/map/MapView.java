package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view: a renderer is not rebuilt here, so it is a plain
 * light green-grey area holding the map controller.
 */
public class MapView extends View {
    private static final int PLACEHOLDER_COLOR = 0xFFDCE5D6;

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public BaiduMap getMap() {
        return map;
    }
}
