/*
 * Main screen that shows the user's position on a map, with markers for nearby shared points.
 * onCreate builds the map and the location client, wires the views and starts a version check. The
 * location listener writes each fix into Common, and on the first fix after a start or resume it
 * centres the map and calls loadNearByData. That reply picks a zoom from the returned radius and
 * passes the parsed list to addInfosOverlay, whose markers carry each item's text so a tap opens
 * PointDetailActivity. The isFristLocation flag, reset in onResumeFragments, decides when the map
 * re-centres and reloads.
 */
package com.pp4.www.worldshare.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pp4.www.worldshare.R;
import com.pp4.www.worldshare.activity.mywallet.InviteActivity;
import com.pp4.www.worldshare.activity.photo.PointDetailActivity;
import com.pp4.www.worldshare.activity.publish.PublishActivity;
import com.pp4.www.worldshare.bean.NearByBean;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MyJsonObjectRequest;
import com.pp4.www.worldshare.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener
{

    private static final String TAG = "MainActivity";
    private DrawerLayout drawerLayout;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow infoWindow;
    //定位相关
    private LocationClient mLocClient;
    /**
     * Registered with the location client in setupMap; its callbacks drive the re-centring and
     * nearby loading.
     */
    public MyLocationListenner myListener;
    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private TextView tvPublish;
    private ImageView ivShare;
    private TextView tvAround;
    private ImageView ivNotice;
    private RequestQueue requestQueue;//volley使用requestqueue
    /**
     * Last list parsed from a status "0" reply in loadNearByData; stays null until such a reply
     * arrives.
     */
    private List<NearByBean> nearByList;
    private Gson gson=new Gson();

    /**
     * True means the next location fix should re-centre the map and reload nearby data. It starts
     * true, is set true again on every onResumeFragments, and is cleared by the listener on the
     * fix that acts on it.
     */
    private volatile boolean isFristLocation=true;
    /**
     * One icon shared by every marker that addInfosOverlay adds.
     */
    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.around);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        // The queue must exist before checkupdateApp, which adds a request to it straight away,
        // and before any location fix calls loadNearByData.
        requestQueue = Volley.newRequestQueue(this);
        setupMap();
        initView();
        // initView must run before initEvents, because initEvents uses the drawerLayout that
        // initView looks up.
        initEvents();
        checkupdateApp();

        //      Log统计区
        MobclickAgent.openActivityDurationTrack(false);
        // Automatic activity duration tracking is switched off on the line above, so screens
        // report pages themselves, as NoticeActivity does with onPageStart and onPageEnd.
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(true);

    }

    /**
     * Fetches a plain-text version string and compares it exactly with Common.VERSION. Any
     * mismatch, not only a higher version, opens the update dialog, while a failed request does
     * nothing and startup goes on.
     */
    private void checkupdateApp()
    {
        StringRequest updateAppRequest=new StringRequest(Request.Method.GET, "http://www.photoshare.example/version.txt", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                if(!string.equals(Common.VERSION)){
                    showUpdateDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(updateAppRequest);
    }

    @Override
    protected void onResumeFragments()
    {
        //避免多次重复获取定位所以会重复刷新,跳回定位处并且刷新
        isFristLocation=true;
        // Resetting the flag makes the next fix, due within the 5000 ms scan span, re-centre the
        // map and reload markers. initEvents installs the drawer listener again, and
        // setDrawerListener keeps only the latest one.
        initEvents();
        super.onResumeFragments();
    }

    @Override
    protected void onRestart()
    {

        // No flag reset is needed here, because onResumeFragments runs later on the same way back
        // to the foreground.
        initEvents();
        super.onRestart();
    }

    /**
     * Sets the map to zoom 14, hides the built-in zoom buttons, turns off the compass, turns on
     * the my-location layer and starts the location client whose listener drives the rest of the
     * screen. It also installs marker tap handling.
     */
    public void setupMap()
    {
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
//        去除缩放按钮
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++)
        {
            View child = mMapView.getChildAt(i);
            if (child  instanceof ZoomControls)
            {
                zoom  =  child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        mCurrentMarker = null;
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setOpenGps(true);//打开gps
        option.setCoorType("gcj02");//设置坐标类型
        option.setIsNeedAddress(true);
        // A fix is requested every 5000 ms, so onReceiveLocation runs again and again, but only
        // the first fix after a reset does more than update the location layer and Common.
        option.setScanSpan(5000);

        mLocClient.setLocOption(option);
        // Started only after setLocOption, so the options above apply from the first fix.
        mLocClient.start();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                    // The extra holds the text that addInfosOverlay stored under the same key.
                    // Returning true consumes the tap, so the map does no default handling for it.
                    Intent intent=new Intent(MainActivity.this,PointDetailActivity.class);
                    intent.putExtra("nearByBean",marker.getExtraInfo().getString("nearByBean"));
                    startActivity(intent);
                return true;
            }
        });
    }
    /**
     * On every close the right drawer is locked closed again, so a swipe cannot open it.
     */
    private void initEvents()
    {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }

            @Override
            public void onDrawerSlide(View drawerView, float offset)
            {
                drawerLayout.getChildAt(0);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            }
        });
    }
    /**
     * Looks up the views and makes this activity the click listener for the three controls. The
     * right drawer starts locked closed, and tvAround is drawn in its pressed state.
     */
    private void initView()
    {
        drawerLayout=(DrawerLayout)findViewById(R.id.id_drawerLayout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        ivShare   = (ImageView)findViewById(R.id.iv_mainAty_share);
        tvPublish = (TextView)findViewById(R.id.tv_mainAty_publish);
        tvAround  = (TextView)findViewById(R.id.tv_mainAty_around);
        tvAround.setPressed(true);
        ivNotice=(ImageView)findViewById(R.id.iv_mainAty_invite);

        tvPublish.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivNotice.setOnClickListener(this);

    }

    /**
     * 打开左边的SlideMenu
     * @param
     */
    public void openSlideMenu(View view)
    {
        drawerLayout.openDrawer(Gravity.LEFT);
        // Unlocking after opening lets the left drawer then be dragged closed by the user.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Dispatch by view id: iv_mainAty_share opens InviteActivity, tv_mainAty_publish opens
        // PublishActivity and iv_mainAty_invite opens NoticeActivity.
        switch (v.getId())
        {
            case R.id.iv_mainAty_share:
                Intent intentInvite=new Intent(this,InviteActivity.class);
                startActivity(intentInvite);
                break;
            case R.id.tv_mainAty_publish:
                intent = new Intent(this,PublishActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_mainAty_invite:
                Intent intentNotice=new Intent(this,NoticeActivity.class);
                // An empty Common.userid blocks the notice screen and shows the login_first toast
                // instead.
                if (!Common.userid.equals("")){
                    startActivity(intentNotice);
                }else {
                    MyToast.shortShow(this,R.string.login_first);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Replaces every overlay on the map with one marker per item. Latitude comes from getNwei and
     * longitude from getNjing, parsed as doubles; for example "39.9" and "116.4" give LatLng(39.9,
     * 116.4). Each item's toString text goes into the marker's bundle for the tap handler in
     * setupMap.
     */
    public void addInfosOverlay(List<NearByBean> infos)
    {
        // Clearing first stops markers from earlier loads from piling up when this runs again
        // after a resume.
        mBaiduMap.clear();
        for (NearByBean info : infos)
        {
            // 位置
            LatLng latLng = new LatLng(Double.valueOf(info.getNwei()), Double.valueOf(info.getNjing()));
            // 图标
            OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                    .zIndex(5);
            Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
            Bundle bundle=new Bundle();
            bundle.putString("nearByBean",info.toString());
            marker.setExtraInfo(bundle);
        }
    }
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
            {
                return;
            }
            // Accuracy comes from the fix radius, and the direction is a fixed 100 because no
            // heading is read.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();
            // The coordinates are written to Common before loadNearByData runs below, because that
            // request builds its URL from Common.ujing and Common.uwei; otherwise it would send
            // the values from an earlier fix.
            Common.uwei="" + location.getLatitude();
            Common.ujing=""+location.getLongitude();
            mBaiduMap.setMyLocationData(locData);


            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            if (isFristLocation)
            {
                // The flag is cleared before the load, so later fixes do not send more nearby
                // requests until a resume sets it again.
                isFristLocation = false;
                //设定地图中心点
                //以动画的方式定位在location
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                loadNearByData();
            }
            Common.ujing = "" + location.getLongitude();
            Common.uwei = "" + location.getLatitude();
            // Common.city takes the fix's address string, which is available because
            // setIsNeedAddress(true) was set in setupMap.
            Common.city=location.getAddrStr();
        }

        public void onReceivePoi(BDLocation poiLocation)
        {

        }
    }

    @Override
    protected void onDestroy()
    {

        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location updates stop before the map is torn down. Setting mMapView to null makes any
        // fix delivered after this return early in onReceiveLocation.
        mMapView.onDestroy();
        mMapView = null;
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Asks the server for points near the coordinates held in Common. Status "0" sets a zoom from
     * the radius and then draws markers, other statuses show a toast, and JSON or network failures
     * end in a toast too.
     */
    private void loadNearByData(){
        MyJsonObjectRequest responseNearBy=new MyJsonObjectRequest(Request.Method.GET, "http://photoshare.example/index.php/Api/Response/nearby?jing=" + Common.ujing + "&wei=" + Common.uwei, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try{
                    switch (jsonObject.getString("status")) {
                        case "0":
                            nearByList=gson.fromJson(jsonObject.getString("nearbylist"),new TypeToken<List<NearByBean>>(){}.getType());
                            // A wider search radius maps to a lower zoom so the area fits on
                            // screen: "500" gives 15 and "10" gives 20. Any unlisted value falls
                            // back to 12, the same as "5000".
                            switch (jsonObject.getString("nradius")){
                                case "5000":
                                    MapStatusUpdate mus1=MapStatusUpdateFactory.zoomTo(12.0f);
                                    mBaiduMap.setMapStatus(mus1);
                                    break;
                                case "2000":
                                    MapStatusUpdate msu2=MapStatusUpdateFactory.zoomTo(13.0f);
                                    mBaiduMap.setMapStatus(msu2);
                                    break;
                                case "500":
                                    MapStatusUpdate msu3=MapStatusUpdateFactory.zoomTo(15.0f);
                                    mBaiduMap.setMapStatus(msu3);
                                    break;
                                case "200":
                                    MapStatusUpdate msu4=MapStatusUpdateFactory.zoomTo(16.0f);
                                    mBaiduMap.setMapStatus(msu4);
                                    break;
                                case "100":
                                    MapStatusUpdate msu5=MapStatusUpdateFactory.zoomTo(17.0f);
                                    mBaiduMap.setMapStatus(msu5);
                                    break;
                                case "50":
                                    MapStatusUpdate msu6=MapStatusUpdateFactory.zoomTo(18.0f);
                                    mBaiduMap.setMapStatus(msu6);
                                    break;
                                case "20":
                                    MapStatusUpdate msu7=MapStatusUpdateFactory.zoomTo(19.0f);
                                    mBaiduMap.setMapStatus(msu7);
                                    break;
                                case "10":
                                    MapStatusUpdate msu9=MapStatusUpdateFactory.zoomTo(20.0f);
                                    mBaiduMap.setMapStatus(msu9);
                                    break;
                                default:
                                    MapStatusUpdate msu8=MapStatusUpdateFactory.zoomTo(12.0f);
                                    mBaiduMap.setMapStatus(msu8);
                                    break;
                            }
                            // A null list leaves the markers from the previous load in place and
                            // overrides the radius zoom with 16.
                            if(nearByList!=null){
                                addInfosOverlay(nearByList);
                            }else {
                                MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(16.0f);
                                mBaiduMap.setMapStatus(msu);
                            }
                            break;
                        case "-1":
                            // isFristLocation was cleared just before this request was sent, so
                            // the failure toast shows unless a resume set the flag again before
                            // the reply arrived.
                            if(!isFristLocation){
                                MyToast.shortShow(MainActivity.this,"定位失败");
                            }
                            break;
                        case "-2":
                            MyToast.shortShow(MainActivity.this, R.string.token_fail);
                            break;
                        case "-3":
                            MyToast.shortShow(MainActivity.this, R.string.invalid_submit);
                            break;
                        default:
                            MyToast.shortShow(MainActivity.this,R.string.unkonw_error);
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    MyToast.shortShow(MainActivity.this,R.string.json_error);
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.shortShow(MainActivity.this, R.string.error_network);
            }
        });

        requestQueue.add(responseNearBy);

    }

    /**
     * Builds the update prompt from the custom alertdialog layout. "Yes" hands off to
     * UpdateManager.showDownloadDialog, and both buttons dismiss the dialog.
     */
    private void showUpdateDialog() {
        AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();

        // show() comes first because AlertDialog installs its own content when first shown, so the
        // custom layout has to be set on the window afterwards to replace it.
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
		/* 设置内容 */

        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_title);
        ll.setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("检测到新版本，是否下载更新？");

        TextView tvYes = (TextView) window.findViewById(R.id.tv_content1);
        tvYes.setText("是");
        tvYes.setOnClickListener(new OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {

                UpdateManager manager = new UpdateManager(MainActivity.this);
                manager.showDownloadDialog();
                dlg.cancel();
            }
        });

        TextView tvNo = (TextView) window.findViewById(R.id.tv_content2);
        tvNo.setText("否");
        tvNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    @Override
    protected void onPause()
    {
        // The MapView follows the activity's pause and resume, and each transition is also
        // reported to analytics.
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // The map is also resumed on start, not only in onResume.
        mMapView.onResume();
    }
}
