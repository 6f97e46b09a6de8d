/*
 * Bottom-anchored dialog that lists buildings near the device for the user to pick. The
 * constructor registers a listener on the caller's Baidu LocationClient, then init sets up the
 * list and starts location updates. Each location fix is stored in lResponse and starts a nearby
 * POI search on a new thread. A non-empty search result refills nearList, puts a "不显示位置" entry
 * first, stops location, and posts to the handler, which rebuilds the list adapter. Tapping an
 * item passes its PoiInfo to the ChangeLocationListener and closes the dialog. onStop stops
 * location and destroys the PoiSearch, and onStart recreates it.
 */
package com.lantenix.lexiang.commonlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.lantenix.lexiang.commonlib.R;
import com.lantenix.lexiang.commonlib.adapter.LocNearAddressAdapter;
import com.lantenix.lexiang.commonlib.listener.ChangeLocationListener;
import com.lantenix.lexiang.commonlib.model.LocationResponse;

import java.util.ArrayList;
import java.util.List;

public class LocationViewDialog extends Dialog {

    /**
     * Used for toasts and for building the list adapter.
     */
    private Context context;

    //   定位相关
    public LocationClient mLocationClient = null;
    private ChangeLocationListener myListener;
    /**
     * Written by the location callback and read by searchNearby on another thread; it holds the
     * latest fix.
     */
    private LocationResponse lResponse = new LocationResponse();
    /**
     * Supplies city and location for the "不显示位置" entry, so it must be non-null by the time search
     * results arrive.
     */
    private PoiInfo currPoiInfo;
    // 搜索相关
    PoiSearch poiSearch = PoiSearch.newInstance();

    LayoutInflater dialogInflater;
    private ListView lvLocNear;

    /**
     * The same list object is cleared and refilled on each result. Index 0 is always the "不显示位置"
     * entry once filled.
     */
    private List<PoiInfo> nearList;
    LocNearAddressAdapter adapter;

    /**
     * The handler is bound to the looper of the thread that built the dialog, so the adapter is
     * set there rather than on the search thread. msg.what is not checked; any message rebuilds
     * the list.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(nearList.size() == 0){
                Toast.makeText(context,"没有更多数据",Toast.LENGTH_SHORT).show();
            }
            // A new adapter is created on each message instead of notifying the old one.
            adapter = new LocNearAddressAdapter(nearList, context, dialogInflater);
            lvLocNear.setAdapter(adapter);
        }
    };

    public LocationViewDialog(Context context, LocationClient mLocationClient, ChangeLocationListener changeLocationListener, PoiInfo currPoiInfo) {
        super(context);
        this.context = context;
        this.mLocationClient = mLocationClient;
        myListener = changeLocationListener;
        this.currPoiInfo = currPoiInfo;

        // The listener is added to the client passed in. With the 1000 ms scan span set in
        // initLocation, fixes keep arriving, each starting a search, until the client is stopped.
        this.mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Latitude and longitude are kept as strings. searchNearby parses them back with
                // Double.valueOf.
                lResponse.setLat(String.valueOf((bdLocation.getLatitude())));
                lResponse.setLng(String.valueOf((bdLocation.getLongitude())));
                lResponse.setAddress(bdLocation.getAddrStr());
                lResponse.setCityName(bdLocation.getCity());
                lResponse.setRegion(bdLocation.getDistrict());
                lResponse.setTitle(bdLocation.getLocationDescribe());
                System.out.println(lResponse.getTitle() + lResponse.getLat() + "," + lResponse.getLng());
                // Each fix gets its own thread, so several searches can be in flight at once on
                // the shared poiSearch.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        searchNearby();
                    }
                }).start();
            }
        });

        // init must run after the listener is registered, because initLocation starts the client.
        init();
    }

    /**
     * The content view is set before any findViewById. nearList is created before initLocation so
     * that the search callback and handler find a list.
     */
    private void init() {
        //去掉dialog自带的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置为我们自定义的layout
        setContentView(R.layout.dialog_location);

        dialogInflater = getLayoutInflater();
        lvLocNear = (ListView) findViewById(R.id.listView);
        // 给item添加点击事件
        lvLocNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes nearList directly; it matches the adapter data, where position
                // 0 is "不显示位置".
                PoiInfo poiInfo = nearList.get(position);
                view.setBackgroundColor(Color.parseColor("#f1f1f1"));
                myListener.refreshActivity(poiInfo);
                LocationViewDialog.this.dismiss();
            }
        });
        nearList = new ArrayList<>();

        initLocation();
    }

    /**
     * 方法描述：定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果，百度经纬度，默认值gcj02
        // A fix is requested every 1000 ms.
        option.setScanSpan(1000);// 设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);// 设置是否需要地址信息，默认为无地址
        option.setOpenGps(true);// 设置是否使用gps
        option.setLocationNotify(true);// 设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
        // start comes after setLocOption so the client runs with these options.
        mLocationClient.start();// 注册之后，启动.
    }

    /**
     * 方法描述：周边搜索
     */
    private void searchNearby() {
        // The local copy means that if onStop nulls the field on the main thread after the check,
        // the search still uses the instance it checked.
        final PoiSearch poiSearch = this.poiSearch;
        if (poiSearch == null) {
            return;
        }
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        // The search uses the fixed keyword "大厦", sorts nearest first within 1000 m, and asks for
        // up to 20 results, so nearList holds at most 21 entries.
        poiNearbySearchOption.keyword("大厦");
        poiNearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        // Coordinates come from the latest fix stored by the location callback.
        poiNearbySearchOption.location(new LatLng(Double.valueOf(lResponse.getLat()),
                Double.valueOf(lResponse.getLng())));
        poiNearbySearchOption.radius(1000);
        poiNearbySearchOption.pageCapacity(20);
        // The result listener is set again on every search on the same PoiSearch instance.
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null or empty result leaves the list untouched and location running, so
                // another search follows the next fix.
                if (poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                    nearList.clear();
                    nearList.addAll(poiResult.getAllPoi());
                    //加一条不显示
                    PoiInfo poiNotSee = new PoiInfo();
                    poiNotSee.name = "不显示位置";
                    poiNotSee.address = "";
                    poiNotSee.city = currPoiInfo.city;
                    poiNotSee.location = currPoiInfo.location;
                    // Inserting at index 0 makes the hide-location choice appear first.
                    nearList.add(0, poiNotSee);
                    // Stopping after the first non-empty result ends further fixes and searches.
                    mLocationClient.stop();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // A detail result is shown as a toast only when it reports NO_ERROR.
                if (poiDetailResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, poiDetailResult.getName() + ": " + poiDetailResult.getAddress(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        poiSearch.searchNearby(poiNearbySearchOption);
    }

    /**
     * 填满宽度
     *
     * @param context
     */
    public void fillView(Activity context) {
        WindowManager wm = context.getWindowManager();
        Display d = wm.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog is stretched to the full screen width; the height is left as is.
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreates the search object that onStop destroyed, so a reopened dialog can search
        // again.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates even if the search already stopped them; then the PoiSearch is
        // destroyed and cleared for onStart to rebuild.
        mLocationClient.stop();
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    @Override
    public void show() {
        // Gravity and the window animation are set before super.show so the dialog appears at the
        // bottom with that animation.
        Window mWindow = getWindow();
        //设置dialog在屏幕底部
        mWindow.setGravity(Gravity.BOTTOM);
        //设置dialog弹出时的动画效果，从屏幕底部向上弹出
        mWindow.setWindowAnimations(R.style.mystyle);
        super.show();
    }
}
