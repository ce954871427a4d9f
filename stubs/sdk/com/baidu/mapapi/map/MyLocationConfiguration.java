package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's location layer settings: only the display mode the app names.
 */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
