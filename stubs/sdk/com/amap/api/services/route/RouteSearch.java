// Stand-in for the AMap search SDK's RouteSearch: a walking route goes straight from start to end (great-circle
// length, walked at 1.2 m/s); the answer comes on the main thread, 1000 = OK, 3000 = a point outside China.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final double WALKING_METRES_PER_SECOND = 1.2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public interface OnRouteSearchListener {
        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The distance is worked out on the calling thread and only the answer is posted, unlike the
     * SDK, whose asynchronous search does its work off the caller's thread.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        final WalkRouteResult result;
        final int errorCode;
        if (inChina(from) && inChina(to)) {
            float distance = (float) greatCircleMetres(from, to);
            WalkPath path = new WalkPath(Arrays.asList(from, to), distance,
                    Math.round(distance / WALKING_METRES_PER_SECOND));
            result = new WalkRouteResult(Collections.singletonList(path));
            errorCode = 1000;
        } else {
            result = null;
            errorCode = 3000;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWalkRouteSearched(result, errorCode);
            }
        });
    }

    /** A rough box around China: a route planned from 0,0 (no fix yet) is refused as the service does. */
    private static boolean inChina(LatLonPoint point) {
        return point.getLatitude() > 18 && point.getLatitude() < 54
                && point.getLongitude() > 73 && point.getLongitude() < 135;
    }

    private static double greatCircleMetres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
