/*
 * Centres a Baidu map on the shop from the "latitude" and "longitude" extras at zoom 16, and draws
 * the device's position on the map's location layer. The LocationClient built in initDatas runs
 * only between onResume and onPause, so initDatas must run before the first onResume.
 */
package com.example.mrluo.spa.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

/**
 * 导航：地图以店铺为中心，并显示自己的位置
 */
public class NavigationActivity extends BaseActivity {
    private ImageView back;
    private TextView title;
    private MapView map_view;
    private BaiduMap baiduMap;
    private LocationClient locationClient;

    @Override
    protected void bindLayout() {
        // The Baidu map SDK has to be initialized before the layout containing the MapView is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_navigation);
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        map_view = (MapView) findViewById(R.id.map_view);
        baiduMap = map_view.getMap();
        // Without this, the location data set in the listener would not be drawn.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void initDatas() {
        title.setText("导航");
        // Both coordinates arrive as strings; a missing or non-numeric one makes parseDouble
        // throw, and the screen fails to open.
        LatLng shopLatLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
                Double.parseDouble(getIntent().getStringExtra("longitude")));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(shopLatLng, 16.0f));

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    return;
                }
                baiduMap.setMyLocationData(new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude()).build());
            }
        });
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        // bd09ll is the coordinate system the Baidu map draws in, so the dot for the device's
        // position lines up with the map.
        locationClientOption.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms while the client is started.
        locationClientOption.setScanSpan(1000);
        locationClient.setLocOption(locationClientOption);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationClient.start();
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause ends location updates whenever the screen leaves the
        // foreground.
        locationClient.stop();
        super.onPause();
    }
}
