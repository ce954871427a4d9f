package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: receives each position the location client
 * reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
