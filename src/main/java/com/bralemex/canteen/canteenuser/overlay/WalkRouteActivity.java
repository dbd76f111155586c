/*
 * Shows a walking route between two points passed in the intent as "start" and "end". onCreate
 * sets up the map and starts an asynchronous walk route search, and its callback hands the result
 * to showRoute, which draws the first path with WalkRouteOverlay and writes its distance and time.
 * The activity forwards each lifecycle call to the MapView, which the map view needs in order to
 * create, pause, save and release itself.
 */
package com.bralemex.canteen.canteenuser.overlay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.utils.ToastUtil;

import java.util.Locale;

/**
 * 步行路线：从"start"(用户位置)到"end"(食堂)，两者都是LatLonPoint
 */
public class WalkRouteActivity extends AppCompatActivity {
    /*AMap 搜索成功的返回码*/
    private static final int CODE_OK = 1000;

    private MapView mMapView;
    private TextView tv_info;
    private LatLonPoint start;
    private LatLonPoint end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walk_route);
        mMapView = (MapView) findViewById(R.id.walk_route_map);
        // The map view gets the saved state so it can restore itself; without this call it shows
        // nothing.
        mMapView.onCreate(savedInstanceState);
        tv_info = (TextView) findViewById(R.id.walk_route_info);
        findViewById(R.id.walk_route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives null, and the null point then goes into the route query and the
        // overlay.
        start = getIntent().getParcelableExtra("start");
        end = getIntent().getParcelableExtra("end");
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                showRoute(result, errorCode);
            }
        });
        // The search runs in the background and answers through the listener set just above, so
        // showRoute is never called from onCreate itself.
        routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(start, end)));
    }

    private void showRoute(WalkRouteResult result, int errorCode) {
        // Any code other than CODE_OK goes to ToastUtil.showerror and nothing is drawn.
        if (errorCode != CODE_OK) {
            ToastUtil.showerror(this, errorCode);
            return;
        }
        if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
            Toast.makeText(this, "没有找到步行路线", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first path of the result is drawn and described, even when the search returns
        // several.
        WalkPath path = result.getPaths().get(0);
        WalkRouteOverlay overlay = new WalkRouteOverlay(mMapView.getMap(), path, start, end);
        overlay.addToMap();
        overlay.zoomToSpan();
        tv_info.setText(getRouteText(path.getDistance(), path.getDuration()));
    }

    /**
     * 距离不足1000米时以米显示，否则以公里显示(一位小数)；时间以分钟显示，不足一分钟算一分钟
     */
    static String getRouteText(float distance, long duration) {
        String dis = distance < 1000 ? (int) distance + "米" : String.format(Locale.CHINA, "%.1f公里", distance / 1000);
        long minutes = Math.max(1, (duration + 59) / 60);
        return "步行" + dis + "，约" + minutes + "分钟";
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
