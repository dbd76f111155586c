/*
 * Main screen of the canteen user app: it locates the user with the AMap location client, fetches
 * nearby shops from the server through RxJava, and shows them as map markers, as a list, or as a
 * web page, depending on the selected tab. A location fix updates mLatitude/mLongitude and the
 * stored preferences, and then loadDate() requests the shop list and rebuilds the markers. Tab
 * labels and per-shop status icons are loaded once in onCreate; the icons are kept in states and
 * used when each marker bitmap is built. Every request is signed over a cleared parameter map and
 * its Subscription is collected so onDestroy can cancel it. A repeating Runnable polls a stored
 * order-state value and spins the order button while that value is 166.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.MainCantentListAdapter;
import com.bralemex.canteen.canteenuser.bean.MainShopBean;
import com.bralemex.canteen.canteenuser.bean.MainStateImage;
import com.bralemex.canteen.canteenuser.bean.MainTypeBean;
import com.bralemex.canteen.canteenuser.bean.NearShopBean;
import com.bralemex.canteen.canteenuser.bean.SearchAddressBean;
import com.bralemex.canteen.canteenuser.bean.ShopStateImage;
import com.bralemex.canteen.canteenuser.bean.VersionBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.network.update.UpdateService;
import com.bralemex.canteen.canteenuser.overlay.WalkRouteActivity;
import com.bralemex.canteen.canteenuser.overlay.WalkRouteOverlay;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.AppUtils;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Handles its own button clicks and the map's marker and map taps; the map view, location client,
 * subscriptions and polling handler all follow the activity lifecycle through the overridden
 * callbacks below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener {
    @BindView(R.id.main_webview)
    WebView mWebView;
    @BindView(R.id.main_btn_me)
    ImageView mBtnMe;
    @BindView(R.id.main_btn_order)
    ImageView mBtnOrder;
    @BindView(R.id.main_btn_lacation)
    ImageView mBtnLacation;
    @BindView(R.id.main_btn_refresh)
    ImageView mBtnRefresh;
    @BindView(R.id.main_btn_selectaddress)
    TextView mAddress;
    @BindView(R.id.main_tab_content)
    LinearLayout mTabContent;
    @BindView(R.id.main_search_img)
    ImageView mSearchView;
    @BindView(R.id.main_listview)
    ListView mListView;
    @BindView(R.id.main_mapview_layout)
    RelativeLayout mMapLayout;
    @BindView(R.id.main_search_layout)
    LinearLayout search_layout;


    /**
     * Found with findViewById rather than bound, because onCreate must forward savedInstanceState
     * to it before the map object is requested.
     */
    private MapView mMapView;
    private AMap aMap;//地图对象
    /**
     * 0.0 in both fields means no position yet; the code tests mLongitude != 0 to decide whether
     * shop data can be requested.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private double mShopLatitude;
    private double mShopLongitude;
    /**
     * True until the first successful fix after (re)starting location; it gates the one-time
     * camera move and shop load, since the client reports a fix every 2 seconds.
     */
    private boolean isFirst = true;
    /**
     * Stays null until the first loadDate() call, which creates it before getShopAddress() so that
     * clearMarker() and initMarker() can use it.
     */
    private ArrayList<Marker> markers;
    private ArrayList<MainShopBean.DataBean> shoplist = new ArrayList<>();
    private Marker currentMarker;
    private CompositeSubscription mCompositeSubscription;
    private String lacationName;
    private String lacationCity = "";
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * False once the user picks an address by hand; onResume then does not restart GPS, so the
     * chosen position is not overwritten.
     */
    private boolean isUserLocation = true;
    private MarkerOptions locationMarkerOption = null;
    private Marker locationMarker = null;
    private ArrayList<TextView> mTabViews;
    /**
     * Created on the first successful near-shop response and then cleared and refilled in place,
     * so the adapter and click listener see the current contents.
     */
    private ArrayList<NearShopBean.DataBean> nearShopList;
    //该监听接收异步返回的定位结果，参数是AMapLocation类型。
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 marks a successful fix; anything else, or a null result, only changes
            // the address label, and the stored coordinates stay as they were.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                lacationName = aMapLocation.getPoiName();
                lacationCity = aMapLocation.getCity();
                setUserLocationIcon(latLng, lacationName);
                // setUserLocationIcon has just copied the fix into mLatitude/mLongitude, so this
                // test passes on the first fix after a (re)start unless the longitude is exactly
                // 0; isFirst is then cleared so later 2-second updates only move the user marker.
                if (isFirst && mLongitude != 0) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLatitude, mLongitude)));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    isFirst = false;
                    loadDate();
                }
            } else mAddress.setText("定位失败~~");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StateBarUtils.setStatusBar(MainActivity.this, false, true);
        StateBarUtils.setStatusTextColor(true, MainActivity.this);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded; onResume, onPause, onSaveInstanceState and
        // onDestroy below do the same.
        mMapView.onCreate(savedInstanceState);
        // Binding must come before initListener and initView, which use the bound views.
        ButterKnife.bind(this);

        // initMap must run before initListener, which registers listeners on aMap.
        initMap();
        initView();
        initDate();
        initListener();
        gotoUpdate();
    }

    //检测最新版本
    private void gotoUpdate() {
        // Asks the server for a newer app build and, if it returns a download link, offers the
        // update in a full-screen popup.
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        // The shared parameter map is cleared first so that the request and its signature hold
        // only the entries put here.
        map.clear();
        map.put("app_type", "1");
        map.put("app_canteen_version", "" + AppUtils.getAppVersionCode());
        map.put("app_canteen_version_name", "" + AppUtils.getAppVersionName());
        map.put("platform", "0");
        // The signature is computed over the other entries before "sign" itself is added, so it
        // never covers its own value.
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);
        DebugUtil.error("update", map.toString());
        Subscription add = httpUtils.getAppServer().getSystemUpdate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VersionBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(MainActivity.this, e.getMessage());
                        else CustomToast.INSTANCE.showToast(MainActivity.this, "异常");
                    }

                    @Override
                    public void onNext(final VersionBean versionBean) {
                        // This response's code is compared as a string "200", while the other
                        // responses below use an integer code; without a data object and a
                        // download link no popup is shown.
                        if (versionBean.getCode().equals("200") && versionBean.getData() != null && versionBean.getData().getDown_link() != null) {
                            showPopupWindow(versionBean);
                        }
                    }
                });
        addSubscription(add);
    }

    /**
     * Builds the update prompt from the update_dialog layout; Update closes it and starts
     * UpdateService with the download link as the "apkUrl" extra, and Cancel only closes it.
     */
    private void showPopupWindow(final VersionBean versionBean) {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        TextView txt_content = (TextView) contentView.findViewById(R.id.txt_content);
        txt_content.setText(versionBean.getData().getApp_content().toString());
        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button btnUpdate = (Button) contentView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                updateIntent.putExtra("apkUrl", versionBean.getData().getDown_link());
                MainActivity.this.startService(updateIntent);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // With a null background the popup draws only its inflated content.
        popupWindow.setBackgroundDrawable(null);
        //设置好参数之后再show
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Every button routes to this activity's onClick switch; the map reports marker and map taps
     * to onMarkerClick and onMapClick.
     */
    private void initListener() {
        mAddress.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mBtnLacation.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnMe.setOnClickListener(this);
        mBtnOrder.setOnClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        search_layout.setOnClickListener(this);
    }


    /**
     * Sets zoom level 17 before any position is known and hides the built-in zoom buttons; the
     * camera is centred later, when a fix arrives.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17F));
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
    }


    private void initView() {
        LinearLayout titleview = (LinearLayout) findViewById(R.id.main_tiele_view);
        int statusBarHeight = StateBarUtils.getStatusBarHeight(MainActivity.this);
        // Top padding equal to the status bar height keeps the title row below the status bar.
        titleview.setPadding(0, statusBarHeight, 0, 0);
        setWebView();
    }

    /**
     * Prepares the WebView used by web-type tabs: DOM storage, JavaScript and the app cache are
     * on, with the default cache mode.
     */
    private void setWebView() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Loading each navigated URL in this same view and returning true keeps link clicks inside
        // the WebView instead of passing them to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //网页跳转会调用它,不传给系统,子程序自己处理url
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Requests the shops within 30000 around the current position and, on success, replaces
     * shoplist and rebuilds every shop marker and the info window adapter.
     */
    private void getShopAddress() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        // A logged-in user sends the stored telephone; when the login flag is "0" an empty
        // telephone is sent.
        if (!UserInfoStorageManager.instance().getIs_Login(MainActivity.this).equals("0")) {
            parameter.put("telephone", UserInfoStorageManager.instance().getTelephone(MainActivity.this));
        } else parameter.put("telephone", "");
        parameter.put("lat", mLatitude);
        parameter.put("lng", mLongitude);
        parameter.put("radius", 30000);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        Subscription add = httpUtils.getAppServer().getMainShopList(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MainShopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(MainActivity.this, e.getMessage());
                        else CustomToast.INSTANCE.showToast(MainActivity.this, "异常");
                    }

                    @Override
                    public void onNext(MainShopBean bean) {
                        // A non-200 code is shown as the no-nearby-shop message and leaves the
                        // current markers in place.
                        if (bean.getCode() != 200)
                            CustomToast.INSTANCE.showToast(MainActivity.this, "你的定位周边还没有可选择的小卖部");
                        else {
                            List<MainShopBean.DataBean> data = bean.getData();
                            // shoplist is emptied before the copy so that old shops do not stay
                            // behind; the info window adapter looks shops up in this list.
                            shoplist.clear();
                            for (int i = 0; i < data.size(); i++) {
                                MainShopBean.DataBean dataBean = data.get(i);
                                shoplist.add(dataBean);
                            }
                            // Old markers are removed from the map before new ones are added;
                            // markers is never null here, because getShopAddress is only reached
                            // through loadDate.
                            clearMarker();
                            initMarker();
                            initInfoWindow();
                        }
                    }
                });
        addSubscription(add);
    }

    /**
     * Removes every marker added by earlier initMarker() calls from the map.
     */
    private void clearMarker() {
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            marker.remove();
        }
    }

    /**
     * Requests tab definitions and shop status icons once at start-up; the two responses can
     * arrive in either order.
     */
    private void initDate() {
        getMainType();
        getShopStateImage();
    }

    /**
     * One entry per canteen id from the status-icon response; entry 0 also supplies the fallback
     * icons in getMyBitmap.
     */
    private ArrayList<MainStateImage> states;

    /**
     * The request carries only its signature; a non-200 response shows the server message and
     * leaves states unset.
     */
    private void getShopStateImage() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        Subscription add = httpUtils.getAppServer().getShopStateImage(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopStateImage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(MainActivity.this, e.getMessage());
                        else CustomToast.INSTANCE.showToast(MainActivity.this, "异常");
                    }

                    @Override
                    public void onNext(ShopStateImage bean) {
                        if (bean.getCode() != 200)
                            CustomToast.INSTANCE.showToast(MainActivity.this, bean.getMessage());
                        else {
                            List<ShopStateImage.DataBean> data = bean.getData();
                            setStateImage(data);
                        }
                    }
                });
        addSubscription(add);
    }

    /**
     * Rebuilds states with one entry per canteen and starts downloading each online and offline
     * logo as a 120×120 bitmap; the bitmaps are stored as they arrive, which may be after markers
     * were already drawn.
     */
    private void setStateImage(List<ShopStateImage.DataBean> date) {
        states = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            // The index is captured so each download callback writes into the entry created in
            // this pass of the loop.
            final int finalI = i;
            ShopStateImage.DataBean dataBean = date.get(i);
            MainStateImage mainStateImage = new MainStateImage();
            mainStateImage.setCantentId(dataBean.getCanteen_id());
            states.add(mainStateImage);
            if (!StringUtils.isEmpty(dataBean.getOnline_logo())) {
                // An empty logo URL leaves that bitmap null; getMyBitmap then falls back to entry
                // 0.
                Glide.with(this)
                        .load(dataBean.getOnline_logo())
                        .asBitmap()
                        .override(120, 120)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                states.get(finalI).setStateOn(resource);
                            }
                        });
            }
            if (!StringUtils.isEmpty(dataBean.getOffline_logo())) {
                Glide.with(this)
                        .load(dataBean.getOffline_logo())
                        .asBitmap()
                        .override(120, 120)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                states.get(finalI).setStateOff(resource);
                            }
                        });
            }

        }
        // If a position is already known, the shop load runs again, so the markers are redrawn
        // with this response's icons.
        if (mLongitude != 0) {
            loadDate();
        }
    }

    /**
     * Fetches the tab definitions; on a network error the two built-in tabs below are used so that
     * the screen still gets tabs.
     */
    private void getMainType() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        Subscription add = httpUtils.getAppServer().getMainType(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MainTypeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(MainActivity.this, e.getMessage());
                        else CustomToast.INSTANCE.showToast(MainActivity.this, "异常");
                        //异常使用默认值
                        ArrayList<MainTypeBean.TabBean> tabList = new ArrayList<>();
                        // A label_status of 1 makes the first default tab the selected one at
                        // index 0, which shows the map; the second label matches the name setDate
                        // checks for the shop list.
                        tabList.add(new MainTypeBean.TabBean("抠抠小卖部", "", 1));
                        tabList.add(new MainTypeBean.TabBean("附近小卖部", "", 0));
                        initMainTab(tabList);
                    }

                    @Override
                    public void onNext(MainTypeBean bean) {
                        if (bean.getCode() != 200)
                            CustomToast.INSTANCE.showToast(MainActivity.this, bean.getMessage());
                        else {
                            List<MainTypeBean.TabBean> tabList = bean.getData();
                            initMainTab(tabList);
                        }
                    }
                });
        addSubscription(add);
    }

    /**
     * Adds one 100×40 dp TextView per tab to mTabContent and keeps them in mTabViews, whose order
     * gives the index setDate uses.
     */
    private void initMainTab(final List<MainTypeBean.TabBean> tabList) {
        int tabWidth = Tools.dp2px(MainActivity.this, 100);
        int tabHeight = Tools.dp2px(MainActivity.this, 40);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, tabHeight);
        mTabViews = new ArrayList<>();
        for (int i = 0; i < tabList.size(); i++) {
            final MainTypeBean.TabBean tabBean = tabList.get(i);
            // All tabs share one LayoutParams object, which is fine because each gets the same
            // size.
            TextView tabView = (TextView) View.inflate(MainActivity.this, R.layout.layout_main_copy, null);
            tabView.setText(tabBean.getLabel_name());
            tabView.setSelected(false);
            tabView.setLayoutParams(layoutParams);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeState(v, tabBean);
                }
            });
            mTabContent.addView(tabView);
            mTabViews.add(tabView);
            // A tab with label_status 1 is selected at once and its content is shown; if several
            // tabs have status 1, the last one processed wins.
            if (tabBean.getLabel_status() == 1) {
                tabView.setSelected(true);
                changeState(tabView, tabBean);
            }
        }
    }

    /**
     * Selects only the tab view v, matched by identity, and clears the others; the view's index,
     * not the bean, decides what setDate shows.
     */
    private void changeState(View v, MainTypeBean.TabBean tabBean) {
        for (int i = 0; i < mTabViews.size(); i++) {
            TextView textView = mTabViews.get(i);
            if (textView == v) {
                textView.setSelected(true);
                setDate(i, tabBean);
            } else textView.setSelected(false);
        }
    }

    /**
     * Switches between the three content views. Index 0 is always the map, whatever the bean
     * holds, so callers can pass a placeholder bean for the first tab.
     */
    private void setDate(int i, MainTypeBean.TabBean tabBean) {
        if (i == 0) {
            mMapLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        } else if (tabBean.getLabel_name().equals("附近小卖部")) {
            mMapLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            getNearShops();
        } else {
            mMapLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(tabBean.getLabel_ulr());
        }
    }

    //获取附近小卖部
    private void getNearShops() {
        // Same signed request shape as getShopAddress (telephone, position, radius 30000), but the
        // result fills the list view instead of the map.
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        if (!UserInfoStorageManager.instance().getIs_Login(MainActivity.this).equals("0"))
            parameter.put("telephone", UserInfoStorageManager.instance().getTelephone(MainActivity.this));
        else parameter.put("telephone", "");
        parameter.put("lat", mLatitude);
        parameter.put("lng", mLongitude);
        parameter.put("radius", 30000);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        Subscription add = httpUtils.getAppServer().getNearShops(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NearShopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(MainActivity.this, e.getMessage());
                        else CustomToast.INSTANCE.showToast(MainActivity.this, "异常");
                    }

                    @Override
                    public void onNext(NearShopBean bean) {
                        if (bean.getCode() != 200)
                            CustomToast.INSTANCE.showToast(MainActivity.this, bean.getMessage());
                        else {
                            List<NearShopBean.DataBean> data = bean.getData();
                            // The list object is reused across responses, so the adapter and item
                            // listener installed by setCantentListDate point at the updated data.
                            if (nearShopList == null) nearShopList = new ArrayList<>();
                            nearShopList.clear();
                            nearShopList.addAll(data);
                            setCantentListDate(nearShopList);
                        }
                    }
                });
        addSubscription(add);
    }

    /**
     * A new adapter is set on every response; tapping a row opens ShopHomeActivity with the same
     * extras the map info window's first button sends.
     */
    private void setCantentListDate(final ArrayList<NearShopBean.DataBean> cantents) {
        MainCantentListAdapter mainCantentListAdapter = new MainCantentListAdapter(MainActivity.this, cantents);
        mListView.setAdapter(mainCantentListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NearShopBean.DataBean dataBean = cantents.get(position);
                int canteen_id = dataBean.getCanteen_id();
                Intent intent = new Intent(MainActivity.this, ShopHomeActivity.class);
                intent.putExtra("cantentId", canteen_id);
                intent.putExtra("isbus", dataBean.getIs_businessing());
                intent.putExtra("radius", dataBean.getRadius());
                intent.putExtra("lacationcity", lacationCity);
                startActivity(intent);
            }
        });
    }


    /**
     * Installs a custom info window for shop markers; returning a view from getInfoWindow replaces
     * the whole default window, so getInfoContents is never used.
     */
    private void initInfoWindow() {
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // The user-position marker has this title and gets no custom window.
                if ("location_icon".equals(marker.getOptions().getTitle())) return null;
                View infoWindow = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_popwindow, null);
                render(marker, infoWindow);
                return infoWindow;
            }

            // Fills the popup layout from the shop whose name plus id equals the marker title, and
            // wires its two buttons: open the shop, or open a walking route from the current
            // position to the shop.
            public void render(Marker marker, View view) {
                MarkerOptions options = marker.getOptions();
                String title = options.getTitle();
                MainShopBean.DataBean shopBean = null;
                for (int i = 0; i < shoplist.size(); i++) {
                    MainShopBean.DataBean dataBean = shoplist.get(i);
                    // Titles are built in initMarker as name followed by id, e.g. name "Shop" and
                    // id 12 give "Shop12"; if several match, the last match is kept.
                    if (title.equals(dataBean.getCanteen_name() + dataBean.getCanteen_id()))
                        shopBean = dataBean;
                }

                TextView btn1 = (TextView) view.findViewById(R.id.main_pop_btn1);
                TextView btn2 = (TextView) view.findViewById(R.id.main_pop_btn2);
                TextView shopName = (TextView) view.findViewById(R.id.main_shop_name);
                TextView shopAddress = (TextView) view.findViewById(R.id.main_shop_address);
                ImageView shopState = (ImageView) view.findViewById(R.id.main_shop_imgstate);
                TextView shopMobile = (TextView) view.findViewById(R.id.main_shop_mobile);
                TextView shopRadius = (TextView) view.findViewById(R.id.main_shop_info_radius);
                shopName.setText("" + shopBean.getCanteen_name());
                shopAddress.setText(shopBean.getAddress());
                shopState.setSelected(shopBean.getIs_businessing() == 1);
                shopMobile.setText((String) shopBean.getTelephone());
                //设置距离
                int radius = shopBean.getRadius();
                // Distances of 1000 or more are shown in km with one decimal, e.g. 1234 becomes
                // "1.2km"; smaller values stay in metres, e.g. 850 becomes "850m".
                if (radius >= 1000) {
                    DecimalFormat df = new DecimalFormat("######0.0");
                    shopRadius.setText(df.format(radius / 1000.0) + "km");
                } else
                    shopRadius.setText(radius + "m");
                // A final copy is needed because the anonymous listeners below capture it.
                final MainShopBean.DataBean finalShopBean = shopBean;
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, ShopHomeActivity.class);
                        intent.putExtra("cantentId", finalShopBean.getCanteen_id());
                        intent.putExtra("isbus", finalShopBean.getIs_businessing());
                        intent.putExtra("radius", finalShopBean.getRadius());
                        intent.putExtra("lacationcity", lacationCity);
                        startActivity(intent);
                    }
                });
                // The route starts at the stored user coordinates, which may be a hand-picked
                // address rather than a GPS fix.
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, WalkRouteActivity.class);
                        intent.putExtra("start", new LatLonPoint(mLatitude, mLongitude));
                        intent.putExtra("end", new LatLonPoint(finalShopBean.getLat(), finalShopBean.getLng()));
                        startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * Adds one marker per shop in shoplist and records it in markers so that the next reload can
     * remove it.
     */
    private void initMarker() {
        if (shoplist.size() == 0) return;
        for (int i = 0; i < shoplist.size(); i++) {
            MainShopBean.DataBean dataBean = shoplist.get(i);
            boolean b = dataBean.getIs_businessing() == 1;
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(dataBean.getLat(), dataBean.getLng()));
            // The title doubles as the lookup key used by the info window adapter.
            markerOption.title(dataBean.getCanteen_name() + dataBean.getCanteen_id());
            //为Marker设置自定义样式
            markerOption.icon(getMyBitmap(dataBean.getRadius(), b, dataBean.getCanteen_id()));
            // Shifts the info window by 150 dp relative to the marker.
            markerOption.setInfoWindowOffset(0, Tools.dp2px(MainActivity.this, 150));
            Marker marker = aMap.addMarker(markerOption);
            markers.add(marker);
        }
    }

    //自定义view
    protected BitmapDescriptor getMyBitmap(int radius, boolean state, int cantennId) {
        // Renders the marker icon from a layout view: the shop's online or offline status bitmap
        // plus its formatted distance.
        View statelayout = LayoutInflater.from(this).inflate(R.layout.main_shop_state_layout, null);
        ImageView stateImg = (ImageView) statelayout.findViewById(R.id.main_shop_state_img);
        TextView stateText = (TextView) statelayout.findViewById(R.id.main_shop_state_text);
        // Without status data the bundled on/off icons are used; with status data the loop looks
        // for the canteen's own entry.
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                MainStateImage mainStateImage = states.get(i);
                // On a match the canteen's own bitmap is used, or entry 0's if that bitmap has not
                // loaded, and the search stops.
                if (cantennId == mainStateImage.getCantentId()) {
                    if (state) {
                        if (mainStateImage.getStateOn() != null)
                            stateImg.setImageBitmap(mainStateImage.getStateOn());
                        else stateImg.setImageBitmap(states.get(0).getStateOn());
                    } else {
                        if (mainStateImage.getStateOff() != null)
                            stateImg.setImageBitmap(mainStateImage.getStateOff());
                        else stateImg.setImageBitmap(states.get(0).getStateOff());
                    }
                    break;
                }
                // For each non-matching entry the image is set to entry 0's bitmap, so a canteen
                // with no entry ends up with entry 0's icon; an empty states list leaves the image
                // unset.
                stateImg.setImageBitmap(state ? states.get(0).getStateOn() : states.get(0).getStateOff());
                continue;
            }
        } else
            stateImg.setImageResource(state ? R.mipmap.shop_state_on : R.mipmap.shop_state_off);
        // Same distance formatting as the info window: 1500 gives "1.5km", 999 gives "999m".
        if (radius >= 1000) {
            DecimalFormat df = new DecimalFormat("######0.0");
            stateText.setText(df.format(radius / 1000.0) + "km");
        } else
            stateText.setText(radius + "m");

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(statelayout);
        return bitmap;
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Built once and reused until destroyLocation clears it; continuous high-accuracy mode
        // with GPS first and address lookup, reporting every 2000 ms.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
            locationOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效
            locationOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
            locationOption.setInterval(2000);//可选，设置定位间隔
            locationOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
            locationOption.setOnceLocation(false);//可选，设置是否单次定位
            locationOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
            locationOption.setSensorEnable(false);//可选，设置是否使用传感器
            locationOption.setWifiScan(true); //可选，设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
            locationOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        }
        return locationOption;
    }

    /**
     * Creates the user marker on first use, then moves it to latLng, and also makes latLng the
     * current position for all shop requests and stores it in preferences.
     */
    private void setUserLocationIcon(LatLng latLng, String name) {
        // The option object survives destroyLocation, so after the first call only its position is
        // updated before a new marker is added.
        if (locationMarker == null) {
            if (locationMarkerOption == null) {
                locationMarkerOption = new MarkerOptions();
                locationMarkerOption.position(latLng);
                locationMarkerOption.title("location_icon");
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.main_location_user);
                locationMarkerOption.icon(bitmapDescriptor);
                // z-index 2 draws the user marker above shop markers that have a lower z-index.
                locationMarkerOption.zIndex(2);
            } else locationMarkerOption.position(latLng);
            locationMarker = aMap.addMarker(locationMarkerOption);
        }
        // Runs on every call, including the first, so an existing marker follows later fixes.
        locationMarkerOption.position(latLng);
        locationMarker.setMarkerOptions(locationMarkerOption);

        mAddress.setText("" + name);
        mLatitude = latLng.latitude;
        mLongitude = latLng.longitude;
        // Coordinates are stored as strings, together with the address and city, under the
        // user_location_* keys.
        Utils.getSpUtils().put("user_location_lat", "" + mLatitude);
        Utils.getSpUtils().put("user_location_long", "" + mLongitude);
        Utils.getSpUtils().put("user_location_address", name);
        Utils.getSpUtils().put("user_location_city", lacationCity);

    }

    private void loadDate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBtnRefresh, "rotation", 0f, 360f).setDuration(1000);
        // A repeat count of 3 plays the one-second turn four times, so the refresh button spins
        // for about 4 seconds whether or not the request has finished.
        animator.setRepeatCount(3);
        animator.start();
        if (markers == null) markers = new ArrayList<>();
        getShopAddress();
    }

    /**
     * Re-applies the option and (re)starts continuous updates; each fix arrives in
     * locationListener.
     */
    private void startLocation() {
        initLocationOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * The client is created with the application context and kept until destroyLocation nulls it,
     * so a later start builds a new one.
     */
    private void initLocationOption() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
        }
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from all buttons registered in initListener.
        switch (v.getId()) {
            case R.id.main_btn_selectaddress://跳转选择地址
                Intent intent = new Intent(MainActivity.this, SeleterAddressActivity.class);
                if (!StringUtils.isEmpty(lacationName)) intent.putExtra("addressName", lacationName);
                // Request code 147 is handled in onActivityResult: RESULT_OK re-locates by GPS,
                // result code 55 applies the returned address.
                startActivityForResult(intent, 147);
                break;
            case R.id.main_search_layout:
                Intent intenter = new Intent(this, SearchActivity.class);
                intenter.putExtra("city_name", lacationCity);
                startActivity(intenter);
                break;
            case R.id.main_search_img:
                Intent intent2 = new Intent(this, SearchActivity.class);
                intent2.putExtra("city_name", lacationCity);
                intent2.putExtra("lat", mLatitude + "");
                intent2.putExtra("lng", mLongitude + "");
                startActivity(intent2);
                break;
            case R.id.main_btn_lacation:
                mAddress.setText("正在定位....");
                // Switches back to GPS tracking after a hand-picked address; if GPS or network
                // location is off, a dialog is shown instead and nothing starts.
                isUserLocation = true;
                boolean b = checkGpsStatus();
                if (b) {
                    startLocation();
                }
                // Set after startLocation, which is fine because the fix arrives asynchronously;
                // the next fix then recentres the camera and reloads shops.
                isFirst = true;
                break;
            case R.id.main_btn_me:
                if (UserInfoStorageManager.instance().getIs_Login(this).equals("1")) {
                    Intent intent1 = new Intent(this, MineActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("from", "main");
                    startActivityForResult(intent1, 0);
                }
                break;
            case R.id.main_btn_refresh:
                loadDate();
                CustomToast.INSTANCE.showToast(MainActivity.this, "正在刷新...");
                break;
            case R.id.main_btn_order:
                if (UserInfoStorageManager.instance().getIs_Login(MainActivity.this).equals("1")) {
                    startActivity(new Intent(MainActivity.this, UserOrderActivity.class));
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("from", "main");
                    startActivityForResult(intent1, 1);
                }
                // Storing 0 makes the polling runnable stop the order button animation on its next
                // run, because the value is no longer 166.
                Utils.getSpUtils().put("user_order_state_push", 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 come from the login screen; after a successful login the screen
        // the user first asked for is opened.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Intent intent1 = new Intent(this, MineActivity.class);
            startActivity(intent1);
        }
        if (resultCode == RESULT_OK && requestCode == 1) {
            startActivity(new Intent(this, UserOrderActivity.class));
        }
        // On RESULT_OK from the address screen the app goes back to GPS tracking and returns to
        // the map tab; the bean is a placeholder because index 0 ignores it.
        if (resultCode == RESULT_OK && requestCode == 147) {
            mAddress.setText("正在定位....");
            isUserLocation = true;
            boolean b = checkGpsStatus();
            if (b) {
                startLocation();
            }
            isFirst = true;
            MainTypeBean.TabBean tabBean = new MainTypeBean.TabBean("共享地图", "", 1);
            if (mTabViews != null && mTabViews.size() > 0) changeState(mTabViews.get(0), tabBean);
        }
        // Result code 55 carries the picked address as a serializable "address" extra.
        if (resultCode == 55 && requestCode == 147 && data != null) {
            SearchAddressBean address = (SearchAddressBean) data.getSerializableExtra("address");
            useUserSeleterAddress(address);
        }
    }


    //使用用户自定义地址
    private void useUserSeleterAddress(SearchAddressBean address) {
        // Location updates are stopped and disabled before the address is applied, so a later fix
        // cannot overwrite it.
        isUserLocation = false;
        destroyLocation();
        setUserLocationIcon(new LatLng(address.getLatitude(), address.getLongitude()), address.getTitle());
        if (mLongitude != 0) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLatitude, mLongitude)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        }
        //重新加载主页数据
        loadDate();
    }


    @Override
    protected void onDestroy() {
        // Order matters only in that the handler callbacks are removed before the fields are
        // nulled; afterwards the self-reposting runnable can no longer run.
        super.onDestroy();
        mMapView.onDestroy();
        destroyLocation();
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
        //取消订阅
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions())
            mCompositeSubscription.unsubscribe();
    }

    /**
     * Frees the client and its option; both are built again by initLocationOption on the next
     * start.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private Handler handler = new Handler();
    /**
     * Polls every 10 seconds: while the stored "user_order_state_push" value is 166, the order
     * button spins around its Y axis without end; any other value ends the spin.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //闪动动画
            int order_state = Utils.getSpUtils().getInt("user_order_state_push", -1);
            // The animator is created once and reused; isStarted prevents restarting it while it
            // is running.
            if (order_state == 166) {
                if (orderAnimator == null){
                    orderAnimator = ObjectAnimator.ofFloat(mBtnOrder, "rotationY", 0f, 360f).setDuration(1000);
                    orderAnimator.setRepeatCount(ValueAnimator.INFINITE);
                }
                if (!orderAnimator.isStarted()) orderAnimator.start();
            } else {
                if (orderAnimator != null && orderAnimator.isStarted()){
                    orderAnimator.end();
                }
            }
            // Reposts itself; onResume removes pending posts first, so only one chain runs at a
            // time.
            handler.postDelayed(this, 10 * 1000);
        }
    };
    private ObjectAnimator orderAnimator;
    private ScaleAnimation sato0 = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    private ScaleAnimation sato1 = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Location restarts only when GPS and network location are on and the user has not picked
        // an address by hand; onPause stops it.
        boolean b = checkGpsStatus();
        if (b && isUserLocation) {
            startLocation();
        }
        //订单完成
        String user_id = UserInfoStorageManager.instance().getUser_id(MainActivity.this);
        // Order polling runs only for a user with a stored id; its first run is 2 seconds after
        // resume.
        if (!StringUtils.isEmpty(user_id)) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2 * 1000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops updates while in the background but keeps the client, so onResume can restart it.
        if (locationClient != null) locationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        boolean hide = false;
        // Returning true after hiding means the map does not show the window again; returning
        // false lets the map's default marker handling run, which shows the info window.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            hide = true;
        }
        return hide;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map closes the last tapped marker's info window.
        if (currentMarker != null && currentMarker.isInfoWindowShown())
            currentMarker.hideInfoWindow();
    }

    private WalkRouteResult mWalkRouteResult;
    private RouteSearch routeSearch;
    private WalkRouteOverlay walkRouteOverlay;
    private LatLonPoint latLonPoint;

    @Override
    public void onBackPressed() {
        // While the list or web content is shown, Back returns to the map tab instead of leaving;
        // only on the map does the normal Back run.
        if (mMapLayout.getVisibility() == View.GONE) {
            MainTypeBean.TabBean tabBean = new MainTypeBean.TabBean("共享地图", "", 1);
            changeState(mTabViews.get(0), tabBean);
        } else super.onBackPressed();
    }

    /**
     * 检查GPS是否打开
     */
    private boolean checkGpsStatus() {
        boolean isOpen;
        LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers must be on; otherwise the dialog is shown and false is
        // returned, so callers skip starting location.
        isOpen = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isOpen)
            showGpsDialog();

        return isOpen;
    }

    private void showGpsDialog() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(R.mipmap.icon);
        normalDialog.setTitle("Gps还没打开");
        normalDialog.setMessage("你要去打开吗?");
        normalDialog.setPositiveButton("我去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings with request code 0, the same code
                // onActivityResult uses for the login flow.
                startActivityForResult(intent, 0);
            }
        });
        normalDialog.setNegativeButton("不去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 显示
        normalDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history while a web tab is visible; only when there is no
        // history does it reach onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the composite on first use; onDestroy unsubscribes everything collected here.
     */
    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }

}
