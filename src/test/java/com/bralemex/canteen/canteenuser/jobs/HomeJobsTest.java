/*
 * Drives the canteen user app under Robolectric through its start screens, the home map, its list
 * and web tabs, address choice and search, locating, walk routes, the update download and the
 * order alert, checking what each screen shows and which intents it starts. Each test relies on
 * AppTestCase helpers such as startApp, launch, waitUntil and visibleTexts, and on the server
 * field, which a test may stop, restart or give fixed answers. No activity is started for real: a
 * test takes the next started intent from the application's shadow, launches the target itself and
 * hands results back with receiveResult, so intents must be taken in the order they were started.
 * Markers and info windows are found as children of the map view, and distances are placed by
 * turning metres into degrees of latitude.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.services.core.LatLonPoint;
import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.NewUserAddress;
import com.bralemex.canteen.canteenuser.activity.SearchAddressActivity;
import com.bralemex.canteen.canteenuser.activity.SeleterAddressActivity;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.SplashActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderActivity;
import com.bralemex.canteen.canteenuser.network.update.UpdateService;
import com.bralemex.canteen.canteenuser.overlay.WalkRouteActivity;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import canteenserver.CanteenServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and home screen jobs (map, list, web tab, location, route, order alert), from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends AppTestCase {
    /**
     * Metres in one degree of latitude on a sphere of radius 6371000 m: π·6371000/180 ≈ 111194.9.
     * Dividing a distance by it gives a latitude offset, e.g. 999.4 m ≈ 0.008988°. This holds
     * along a meridian only, so every offset below changes latitude and keeps longitude fixed.
     */
    private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;

    /**
     * Covers the splash flow over several starts. The first start shows the guide and carries on
     * after denied permissions. A later start with the server down shows a timeout dialog whose
     * positive button retries. The stored "key" is kept while "mobile_model" matches and replaced
     * when it changes.
     */
    @Test
    public void firstRunPermissionsAndDeviceKey() throws Exception {
        // first start: the guide; its last page's button asks for the permissions, which the user denies, and the start goes on
        SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_vp);
        assertEquals(3, guide.getAdapter().getCount());
        // Jump to the third and last page without animation, then idle the main looper so the
        // pager lays that page out before its button is searched for.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The button is looked up in the last child the pager holds, which after the jump is page
        // 2.
        guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.start_activity_image).performClick();
        follow(PermissionActivity.class);
        // Two PermissionActivity starts are followed; the second is the one whose permission
        // request is answered below.
        PermissionActivity ask = follow(PermissionActivity.class);
        // Takes that intent off the queue so later getNextStartedActivity calls see only the app's
        // own starts.
        shadowOf(app()).getNextStartedActivity(); // the system's permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // One result per requested permission, all denied, so the answer has the same length as
        // the request, as onRequestPermissionsResult expects.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("没有获得定位权限!", ShadowToast.getTextOfLatestToast());
        waitForActivity(MainActivity.class);
        // Clears the MainActivity start from the queue so the next part begins with an empty
        // queue.
        shadowOf(app()).getNextStartedActivity();

        // next start, with no key yet and the network down: asked at once, granted, the key request fails
        Utils.getSpUtils().put("key", "");
        grantPermissionsAndLocate();
        // The port is kept so the restarted server listens where the app already points. The
        // finally block restarts it even if the wait fails, so the rest of the test still has a
        // server.
        int port = server.port();
        server.stop();
        try {
            splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
            // On this start the splash image shows and the guide pager is gone.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_img).getVisibility());
            assertEquals(View.GONE, splash.findViewById(R.id.splash_vp).getVisibility());
            waitUntil("the timeout dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
        } finally {
            server = CanteenServer.start(port);
        }
        // The latest dialog is the timeout dialog just waited for. Its positive button sends the
        // key request again, now that the server is up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("网络连接超时", "请检查网络状态!")));
        // the network is back: 刷新 asks again, the key is stored and the map opens
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForActivity(MainActivity.class);
        shadowOf(app()).getNextStartedActivity();
        // The key stored after the retried request must be non-empty.
        String key = Utils.getSpUtils().getString("key");
        assertFalse(key.isEmpty());

        // a later start on the same phone keeps its key; a changed phone asks for a new one
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        waitForActivity(MainActivity.class);
        shadowOf(app()).getNextStartedActivity();
        assertEquals(key, Utils.getSpUtils().getString("key"));
        // Changing the stored model makes the next start treat the device as a different phone, so
        // the key must change.
        Utils.getSpUtils().put("mobile_model", "another phone");
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        waitForActivity(MainActivity.class);
        assertNotEquals(key, Utils.getSpUtils().getString("key"));
    }

    /**
     * Covers the update flow from the startup popup to the installer. The popup's update button
     * hides it and starts UpdateService with the APK address. The service, started twice, opens
     * the installer once on a content URI and then stops itself.
     */
    @Test
    public void updateDownloadsTheApkForTheInstaller() throws Exception {
        startApp();
        waitUntil("the new version's popup", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("1.新增优惠活动专区\n2.优化下单流程\n3.修复已知问题", text(content, R.id.txt_content));
        content.findViewById(R.id.btnUpdate).performClick();
        assertFalse(popup.isShowing());
        // Robolectric does not run the service on its own, so its start intent is taken here and
        // the service is built from it.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(server.url() + "/download/app.apk", start.getStringExtra("apkUrl"));
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create();
        // Start ids 1 and 2 stand for two start requests. The final assertNull shows that both
        // together gave only one installer start.
        service.startCommand(0, 1);
        service.startCommand(0, 2); // a second tap while it downloads
        waitUntil("the installer", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI with a read grant lets the installer read the file without direct access
        // to the app's storage.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the installer reads the served file through the URI (left open: Robolectric can't close it on Java 17)
        InputStream apk = app().getContentResolver().openInputStream(install.getData());
        // The bytes read through the URI must equal what the server serves at apkUrl, so the whole
        // file was saved.
        try (InputStream served = new URL(start.getStringExtra("apkUrl")).openStream()) {
            assertArrayEquals(served.readAllBytes(), apk.readAllBytes());
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Covers the map tab. Shops 1 to 3 appear as markers and shop 4 does not. Tapping the
     * own-location marker opens no info window. Tapping shop 1 opens one with its details and a 97
     * m distance; its first button opens the shop home, and a tap elsewhere on the map closes it.
     * Refresh and the GPS prompt follow.
     */
    @Test
    public void mapOfShops() throws Exception {
        final MainActivity main = startApp();
        final ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        waitUntil("the shops in range", new Callable<Boolean>() {
            public Boolean call() {
                return marker(map, "武林广场小卖部1") != null && marker(map, "浙大路面包小卖部2") != null
                        && marker(map, "吴山小卖部3") != null;
            }
        });
        assertNull(marker(map, "人民广场小卖部4"));
        marker(map, "location_icon").performClick();
        assertNull(infoWindow(map));
        marker(map, "武林广场小卖部1").performClick();
        View window = infoWindow(map);
        assertEquals(Arrays.asList("武林广场小卖部", "武林广场1号地下一层", "0571-87000001", "97m", "进店逛逛", "步行路线"),
                visibleTexts(window));
        // The state icon of shop 1 is in its selected state.
        assertTrue(window.findViewById(R.id.main_shop_imgstate).isSelected());
        window.findViewById(R.id.main_pop_btn1).performClick();
        assertShopHome(shadowOf(app()).getNextStartedActivity(), 1, 97);
        // A touch at (1, 1), away from the window, closes the info window.
        tapMapCorner(map);
        assertNull(infoWindow(map));

        main.findViewById(R.id.main_btn_refresh).performClick();
        assertEquals("正在刷新...", ShadowToast.getTextOfLatestToast());

        // the GPS check: with the network provider off, locating offers the location settings
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With the network provider disabled, the locate button shows the GPS dialog instead of
        // locating. The dialog's positive button opens the system location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.main_btn_lacation).performClick();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(gps.getWindow().getDecorView()).containsAll(Arrays.asList("Gps还没打开", "你要去打开吗?")));
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The place shown before locating again. The address button first shows the locating text,
        // then returns to this same place, since the device has not moved.
        final String place = text(main, R.id.main_btn_selectaddress);
        main.findViewById(R.id.main_btn_lacation).performClick();
        assertEquals("正在定位....", text(main, R.id.main_btn_selectaddress));
        waitUntil("the place located again", new Callable<Boolean>() {
            public Boolean call() {
                return place.equals(text(main, R.id.main_btn_selectaddress));
            }
        });
    }

    /**
     * Covers the list tab. Switching to it hides the map layout and lists three shops; the first
     * row shows shop 1's details, goods and offers. Tapping a good or the row opens the shop home
     * with different extras, and back returns to the map.
     */
    @Test
    public void listOfNearbyShops() throws Exception {
        MainActivity main = startApp();
        clickText(main, "附近小卖部");
        final ListView list = (ListView) main.findViewById(R.id.main_listview);
        assertEquals(View.GONE, main.findViewById(R.id.main_mapview_layout).getVisibility());
        waitUntil("the nearby shops", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for three rows and at least one laid-out child, since getChildAt(0) needs
                // a drawn row.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        assertTrue(visibleTexts(row).containsAll(Arrays.asList("武林广场小卖部", "9件商品", "距离97m", "¥15.00", "¥5.00",
                "满30减5; 满50减10", "满40元,包邮", "新客满15立减3", "满60元,赠送纸巾一包")));
        RecyclerView goods = (RecyclerView) row.findViewById(R.id.nearshop_recview);
        // Shop 1's goods strip holds eight items; only the first is checked.
        assertEquals(8, goods.getAdapter().getItemCount());
        View juice = goods.getChildAt(0);
        assertEquals(Arrays.asList("鲜榨橙汁", "¥6.50"), visibleTexts(juice));
        juice.performClick();
        Intent shop = shadowOf(app()).getNextStartedActivity();
        // Tapping a good opens the shop home with the good's category extras (cate_id 1,
        // category_id 11) as well as the shop id. The row tap below carries the radius and city
        // instead, checked by assertShopHome.
        assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("cantentId", 0));
        assertEquals(1, shop.getIntExtra("isbus", -1));
        assertEquals(1, shop.getIntExtra("cate_id", 0));
        assertEquals(11, shop.getIntExtra("category_id", 0));
        list.performItemClick(row, 0, 0);
        assertShopHome(shadowOf(app()).getNextStartedActivity(), 1, 97);
        // Back from the list tab shows the map layout again and hides the list.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mapview_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Covers the web tab. It shows the server's activities page with JavaScript on and loads
     * tapped links in the same WebView. Back walks the WebView's history first and returns to the
     * map only when there is none left.
     */
    @Test
    public void webTab() throws Exception {
        MainActivity main = startApp();
        clickText(main, "优惠活动");
        WebView web = (WebView) main.findViewById(R.id.main_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_mapview_layout).getVisibility());
        String page = server.url() + "/page/activities.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // a link tapped in the page opens in the tab; back walks back through the pages, then to the map
        String link = server.url() + "/goods/101.html";
        // true means the app's client took the link and loaded it in this WebView itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // canGoBack is set by hand because the shadow WebView keeps no real history. The first
        // back must call goBack once; with canGoBack false, the second back leaves the tab.
        shadowOf(web).setCanGoBack(true); // the page's history now holds two pages
        pressBack(main);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        pressBack(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mapview_layout).getVisibility());
    }

    /**
     * Covers address choice from the map. A saved address moves the shop search near it, "my
     * location" locates again, and for a signed-in user a new address opens the form.
     */
    @Test
    public void chooseLocation() throws Exception {
        // Signs in and saves one address in Shanghai for that user through the server. The address
        // screen then lists exactly one row, and the shops near it differ from those near the
        // device.
        String userId = signIn("13800000601", "secret6");
        post("/api/setAddress", "canteen_id", "1", "address_id", "", "user_id", userId, "consignee", "张三", "sex", "男",
                "mobile", "13800000601", "is_default", "false", "province", "上海市", "city", "上海市", "zone", "黄浦区",
                "address", "人民大道100号", "lat", "31.2304", "lng", "121.4737", "house_number", "3号楼");
        final MainActivity main = startApp();
        final ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        // a saved address: the marker moves there and the shops near it load
        main.findViewById(R.id.main_btn_selectaddress).performClick();
        Intent toPick = shadowOf(app()).getNextStartedActivity();
        SeleterAddressActivity pick = launch(SeleterAddressActivity.class, toPick);
        final ListView saved = (ListView) pick.findViewById(R.id.seleter_address_listview);
        waitUntil("the saved address", new Callable<Boolean>() {
            public Boolean call() {
                return saved.getChildCount() == 1;
            }
        });
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        // A saved address returns result code 55, which the map screen receives through
        // receiveResult as it would from the system.
        assertEquals(55, shadowOf(pick).getResultCode());
        shadowOf(main).receiveResult(toPick, 55, shadowOf(pick).getResultIntent());
        assertEquals("人民大道100号", text(main, R.id.main_btn_selectaddress));
        // Only shop 4 is near the saved address, and shop 1, near the device, is gone.
        waitForMarker(map, "人民广场小卖部4");
        assertNull(marker(map, "武林广场小卖部1"));

        // "my location": located again, the shops near the device come back
        main.findViewById(R.id.main_btn_selectaddress).performClick();
        toPick = shadowOf(app()).getNextStartedActivity();
        pick = launch(SeleterAddressActivity.class, toPick);
        // The location row returns RESULT_OK. The map then shows its locating text, and shop 1
        // comes back near the device.
        pick.findViewById(R.id.seleteraddress_location).performClick();
        shadowOf(main).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("正在定位....", text(main, R.id.main_btn_selectaddress));
        waitForMarker(map, "武林广场小卖部1");

        // a new address, for a logged-in user, opens the address form
        main.findViewById(R.id.main_btn_selectaddress).performClick();
        pick = launch(SeleterAddressActivity.class, shadowOf(app()).getNextStartedActivity());
        pick.findViewById(R.id.seleter_address_newaddress).performClick();
        assertEquals(NewUserAddress.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Covers address search. The search screen shows the open city and the current place, and
     * typed text lists matching places. Another city from the popup searches there. A tapped place
     * passes back through the address screen to the map, which then shows shops near it.
     */
    @Test
    public void searchAnAddress() throws Exception {
        final MainActivity main = startApp();
        String here = text(main, R.id.main_btn_selectaddress);
        main.findViewById(R.id.main_btn_selectaddress).performClick();
        Intent toPick = shadowOf(app()).getNextStartedActivity();
        SeleterAddressActivity pick = launch(SeleterAddressActivity.class, toPick);
        pick.findViewById(R.id.seleter_address_search).performClick();
        Intent toSearch = shadowOf(app()).getNextStartedActivity();
        final SearchAddressActivity search = launch(SearchAddressActivity.class, toSearch);
        waitUntil("the open city", new Callable<Boolean>() {
            public Boolean call() {
                return "杭州市".equals(text(search, R.id.open_city_name));
            }
        });
        assertEquals(here, text(search, R.id.search_address_locationname));
        final ListView places = (ListView) search.findViewById(R.id.search_address_listview);
        ((EditText) search.findViewById(R.id.search_address_etaddress)).setText("大厦");
        waitForRows(places, "延安路商务大厦", "延安路200号", "庆春路大厦", "庆春路150号");
        // another city from the popup searches again there
        search.findViewById(R.id.search_address_showpop).performClick();
        // The city list lives in the latest popup's content; the main looper is idled so its rows
        // are laid out before they are read.
        ListView cities = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.search_address_poplayout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("杭州市", "上海市"), visibleTexts(cities));
        // Row 1 is the second city; the search runs again in that city with the same text.
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        assertEquals("上海市", text(search, R.id.open_city_name));
        waitForRows(places, "南京西路大厦", "南京西路500号");
        // the tapped place goes back through the address screen to the map
        places.performItemClick(places.getChildAt(0), 0, 0);
        assertTrue(search.isFinishing());
        // Each result is handed back by hand, from search to the address screen and from the
        // address screen to the map, since neither activity is started for real.
        shadowOf(pick).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(pick.isFinishing());
        shadowOf(main).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("南京西路大厦", text(main, R.id.main_btn_selectaddress));
        waitForMarker((ViewGroup) main.findViewById(R.id.map), "人民广场小卖部4");
    }

    /** No open city from the server is no error: places are searched in every city; a search that finds none empties the list. */
    @Test
    public void searchAnAddressWithoutOpenCities() throws Exception {
        // The server answers with an empty open-city list.
        server.answer("/api/openCity", "{\"code\":200,\"message\":\"\",\"data\":[]}");
        SearchAddressActivity search = launch(SearchAddressActivity.class, new Intent(app(), SearchAddressActivity.class));
        waitForQuiet();
        assertNull(ShadowToast.getTextOfLatestToast()); // no error shown
        ListView places = (ListView) search.findViewById(R.id.search_address_listview);
        type(search, R.id.search_address_etaddress, "大厦");
        waitForRows(places, "延安路商务大厦", "延安路200号", "庆春路大厦", "庆春路150号", "南京西路大厦", "南京西路500号");
        // A term with no match leaves the list with no rows, which waitForRows with no texts
        // checks.
        type(search, R.id.search_address_etaddress, "机场");
        waitForRows(places);
    }

    /** With no tabs from the server, "my location" from the address screen locates again on the map. */
    @Test
    public void myLocationWithoutTabs() throws Exception {
        // The server answers with an empty tab list.
        server.answer("/api/indexlabel", "{\"code\":200,\"message\":\"\",\"data\":[]}");
        final MainActivity main = startApp();
        main.findViewById(R.id.main_btn_selectaddress).performClick();
        Intent toPick = shadowOf(app()).getNextStartedActivity();
        SeleterAddressActivity pick = launch(SeleterAddressActivity.class, toPick);
        pick.findViewById(R.id.seleteraddress_location).performClick();
        shadowOf(main).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("正在定位....", text(main, R.id.main_btn_selectaddress));
        waitUntil("the place located again", new Callable<Boolean>() {
            public Boolean call() {
                return !"正在定位....".equals(text(main, R.id.main_btn_selectaddress));
            }
        });
    }

    /** A failed fix says so, and leaves the stored location as it was. */
    @Test
    public void aFailedFixKeepsTheLastLocation() throws Exception {
        final MainActivity main = startApp();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With no last known location from either GPS or network, the locate attempt fails.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        main.findViewById(R.id.main_btn_lacation).performClick();
        waitUntil("the failed fix", () -> "定位失败~~".equals(text(main, R.id.main_btn_selectaddress)));
        // The stored latitude is still AppTestCase's LAT.
        assertEquals("" + LAT, Utils.getSpUtils().getString("user_location_lat"));
    }

    /** Locating stops while the home screen is in the background and starts again when it comes back. */
    @Test
    public void locatingPausesWithTheHomeScreen() throws Exception {
        MainActivity main = startApp();
        // Pauses the home screen, then gives GPS a new fix and 5 s of main-looper time. The stored
        // latitude must not change while paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2745);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("" + LAT, Utils.getSpUtils().getString("user_location_lat"));
        // On resume, locating starts again and stores the new latitude.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil("the new fix", new Callable<Boolean>() {
            public Boolean call() {
                return "30.2745".equals(Utils.getSpUtils().getString("user_location_lat"));
            }
        });
    }

    /**
     * Covers the walk route from shop 1's info window. Its second button starts WalkRouteActivity
     * with the device position as start and shop 1 as end. The route screen shows 97 m and 2
     * minutes and keeps both pins inside its map.
     */
    @Test
    public void walkRouteToAShop() throws Exception {
        MainActivity main = startApp();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        waitForMarker(map, "武林广场小卖部1");
        marker(map, "武林广场小卖部1").performClick();
        infoWindow(map).findViewById(R.id.main_pop_btn2).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WalkRouteActivity.class.getName(), intent.getComponent().getClassName());
        LatLonPoint start = intent.getParcelableExtra("start"), end = intent.getParcelableExtra("end");
        assertEquals(LAT, start.getLatitude(), 1e-9);
        assertEquals(LNG, start.getLongitude(), 1e-9);
        assertEquals(30.2745, end.getLatitude(), 1e-9);
        assertEquals(120.1560, end.getLongitude(), 1e-9);
        final WalkRouteActivity route = launch(WalkRouteActivity.class, intent);
        waitUntil("the route", new Callable<Boolean>() {
            public Boolean call() {
                return "步行97米，约2分钟".equals(text(route, R.id.walk_route_info));
            }
        });
        ViewGroup routeMap = (ViewGroup) route.findViewById(R.id.walk_route_map);
        // Idles so the route map lays out its pins before their bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : new String[]{"起点", "终点"}) {
            View pin = marker(routeMap, title);
            // Each pin must lie wholly inside the map view, so the map is framed around both ends
            // of the route.
            assertTrue(title, pin.getLeft() >= 0 && pin.getRight() <= routeMap.getWidth()
                    && pin.getTop() >= 0 && pin.getBottom() <= routeMap.getHeight());
        }
    }

    /**
     * Covers the order alert. A stored push state makes the order button spin. Tapping it opens
     * the user orders and resets the state to 0, and the spin has stopped 11 seconds later.
     */
    @Test
    public void orderAlertSpinsTheOrderButton() throws Exception {
        signIn("13800000602", "secret6");
        MainActivity main = startApp();
        final View order = main.findViewById(R.id.main_btn_order);
        // Nothing else sets this state here, so the spin comes from the stored value alone.
        Utils.getSpUtils().put("user_order_state_push", 166); // what a push about the order sets
        waitUntil("the order button spinning", new Callable<Boolean>() {
            public Boolean call() {
                return order.getRotationY() != 0;
            }
        });
        order.performClick();
        assertEquals(UserOrderActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Utils.getSpUtils().getInt("user_order_state_push", -1));
        // After 11 s of looper time, two readings 300 ms apart must be equal; a button still
        // spinning would differ between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        float stopped = order.getRotationY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(stopped, order.getRotationY(), 0);
    }

    /** Rule: shop distances read in metres below 1000 m, else in km with one decimal (info window and list). */
    @Test
    public void distanceInMetresOrKilometres() throws Exception {
        MainActivity main = startApp();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        // 999.4 m reads as whole metres and 1000.4 m crosses into km with one decimal, so the edge
        // of the rule is checked on both sides, on the map and in the list.
        assertShopOneDistance(main, map, 999.4, "999m", "距离999m");
        assertShopOneDistance(main, map, 1000.4, "1.0km", "距离1.0km");
    }

    /** Rule: each shop's marker shows its own logo (MainActivity.getMyBitmap). */
    @Test
    public void eachShopShowsItsOwnLogo() throws Exception {
        final MainActivity main = startApp();
        final ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        // A one-element array so the anonymous Callable can update it. It holds the earliest time
        // of the next refresh tap, so refresh is pressed at most once a second while waiting.
        final long[] nextRefresh = {0};
        waitUntil("each shop's own logo", new Callable<Boolean>() {
            public Boolean call() {
                // Each colour is checked against that shop's own marker, and both must match in
                // the same check.
                if (showsLogo(map, "武林广场小卖部1", 0x43A047) && showsLogo(map, "浙大路面包小卖部2", 0x66BB6A)) return true;
                if (System.currentTimeMillis() > nextRefresh[0]) { // the logos load on their own: refresh once in a while
                    main.findViewById(R.id.main_btn_refresh).performClick();
                    nextRefresh[0] = System.currentTimeMillis() + 1000;
                }
                return false;
            }
        });
    }

    /** Rule: the walk route's length in metres below 1000 m, else in km; a refused route says why. */
    @Test
    public void routeDistance() throws Exception {
        // 999.5 m and 1000.5 m north of the start sit on either side of 1000 m.
        assertRoute(999.5, "步行999米，约14分钟");
        assertRoute(1000.5, "步行1.0公里，约14分钟");
        // (0, 0) lies outside China's mainland, so planning is refused and the reason is shown as
        // a toast.
        Intent outside = new Intent(app(), WalkRouteActivity.class).putExtra("start", new LatLonPoint(LAT, LNG))
                .putExtra("end", new LatLonPoint(0, 0));
        launch(WalkRouteActivity.class, outside);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("规划点（包括起点、终点、途经点）不在中国陆地范围内", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Launches a walk route from (LAT, LNG) to a point the given metres due north, then idles the
     * main looper and checks the text shown. For example, 999.5 m adds about 0.008989° to the
     * latitude.
     */
    private static void assertRoute(double metres, final String expected) {
        LatLonPoint start = new LatLonPoint(LAT, LNG);
        Intent intent = new Intent(app(), WalkRouteActivity.class).putExtra("start", start)
                .putExtra("end", new LatLonPoint(LAT + metres / METRES_PER_DEGREE, LNG));
        WalkRouteActivity route = launch(WalkRouteActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, text(route, R.id.walk_route_info));
    }

    /** Moves the device to that many metres south of shop 1, locates again, and reads its distance on the map and list. */
    private static void assertShopOneDistance(final MainActivity main, final ViewGroup map, double metres,
                                              final String onMap, final String inList) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Shop 1 is at (30.2745, 120.1560), so a fix at the same longitude and a lower latitude
        // lies exactly the given metres south of it. For example, 1000.4 m gives 30.2745 −
        // 0.008997 ≈ 30.265503.
        fix.setLatitude(30.2745 - metres / METRES_PER_DEGREE);
        fix.setLongitude(120.1560);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main.findViewById(R.id.main_btn_lacation).performClick();
        // The marker is tapped on every check because the window may still show the distance from
        // the earlier fix until the new one arrives.
        waitUntil("shop 1 at " + onMap, new Callable<Boolean>() {
            public Boolean call() {
                View shop = marker(map, "武林广场小卖部1");
                if (shop == null) return false;
                shop.performClick();
                View window = infoWindow(map);
                return window != null && onMap.equals(text(window, R.id.main_shop_info_radius));
            }
        });
        clickText(main, "附近小卖部");
        final ListView list = (ListView) main.findViewById(R.id.main_listview);
        waitUntil("shop 1 at " + inList + " in the list", new Callable<Boolean>() {
            public Boolean call() {
                // The first row is taken to be shop 1, the nearest shop.
                return list.getChildCount() > 0 && inList.equals(text(list.getChildAt(0), R.id.main_listitem_cantent_radius));
            }
        });
        // Tapping this tab leaves the list, so a following call does not begin on it.
        clickText(main, "抠抠小卖部");
    }

    /**
     * Checks that an intent opens the shop home for that shop id and radius in metres, with isbus
     * 1 and the city the device is placed in.
     */
    private static void assertShopHome(Intent shop, int id, int radius) {
        assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(id, shop.getIntExtra("cantentId", 0));
        assertEquals(1, shop.getIntExtra("isbus", -1));
        assertEquals(radius, shop.getIntExtra("radius", -1));
        assertEquals("杭州市", shop.getStringExtra("lacationcity"));
    }

    /** The marker the map shows under that title (markers are ImageViews described by their title). */
    private static View marker(ViewGroup map, String title) {
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            // String.valueOf turns a missing description into "null", so an undescribed child
            // matches only a title of that text. The first match in child order wins, and null
            // means no marker has that title.
            if (child instanceof ImageView && title.contentEquals(String.valueOf(child.getContentDescription()))) return child;
        }
        return null;
    }

    /**
     * Returns the first child of the map that is not an ImageView and carries a tag. Markers are
     * ImageViews, so they are never taken, and null means no window is open.
     */
    private static View infoWindow(ViewGroup map) {
        for (int i = 0; i < map.getChildCount(); i++)
            if (!(map.getChildAt(i) instanceof ImageView) && map.getChildAt(i).getTag() != null) return map.getChildAt(i);
        return null;
    }

    /** Whether the top middle of a marker's picture, where its logo is, has that colour (as decoded in RGB 565). */
    private static boolean showsLogo(ViewGroup map, String title, int rgb) {
        View marker = marker(map, title);
        if (marker == null) return false;
        Bitmap picture = ((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap();
        // Reads the pixel five rows from the top, at mid width. The loop compares the blue, green
        // and red bytes (shifts 0, 8 and 16) and ignores alpha. A difference over 8 in any channel
        // fails, which allows the loss of up to 7 in 5-bit channels; for example, red 0x43 read
        // back as 0x42 passes.
        int shown = picture.getPixel(picture.getWidth() / 2, 5);
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs((shown >> shift & 0xFF) - (rgb >> shift & 0xFF)) > 8) return false;
        return true;
    }

    /**
     * Blocks through waitUntil until a marker with that title is on the map.
     */
    private static void waitForMarker(final ViewGroup map, final String title) {
        waitUntil("the marker " + title, new Callable<Boolean>() {
            public Boolean call() {
                return marker(map, title) != null;
            }
        });
    }

    /**
     * Waits until the list's visible texts, in order, equal the given texts exactly; given no
     * texts, it waits for an empty list.
     */
    private static void waitForRows(final ListView list, String... texts) {
        final List<String> expected = Arrays.asList(texts);
        waitUntil("the rows " + expected, new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(list).equals(expected);
            }
        });
    }

    /**
     * A down and an up 50 ms apart at (1, 1), the top-left corner of the map, with no meta state,
     * make a tap there.
     */
    private static void tapMapCorner(ViewGroup map) {
        long now = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Sends a full back press, down then up, through the activity's dispatchKeyEvent, so key
     * handling runs as it would for a real key.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the text of the TextView with that id under root. It fails with a cast error if that
     * view is not a TextView, and with a null pointer if no view has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
