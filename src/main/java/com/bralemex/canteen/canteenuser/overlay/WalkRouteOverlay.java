/*
 * Draws one walking path on an AMap map as a polyline with a start marker and an end marker, and
 * moves the camera so that all of it is in view. The constructor turns the search points into map
 * coordinates once; addToMap and zoomToSpan then both read the path's polyline.
 */
package com.bralemex.canteen.canteenuser.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * 在地图上画一条步行路线：路线折线加起点、终点标记，并把镜头移到能看到整条路线
 */
public class WalkRouteOverlay {
    /**
     * Line colour in ARGB with full alpha, so the route is drawn opaque.
     */
    private static final int LINE_COLOR = 0xff3b7cff;
    private static final float LINE_WIDTH = 18f;
    /**
     * Margin kept between the route's bounds and the map edge when zooming, so the markers are not
     * cut off at the border.
     */
    private static final int SPAN_PADDING = 100;

    private final AMap aMap;
    private final WalkPath path;
    private final LatLng start;
    private final LatLng end;

    public WalkRouteOverlay(AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.path = path;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Each call adds a new polyline and two new markers, so calling it twice draws the route
     * twice.
     */
    public void addToMap() {
        PolylineOptions options = new PolylineOptions().width(LINE_WIDTH).color(LINE_COLOR);
        for (LatLonPoint point : path.getPolyline()) {
            options.add(toLatLng(point));
        }
        aMap.addPolyline(options);
        aMap.addMarker(new MarkerOptions().position(start).title("起点"));
        aMap.addMarker(new MarkerOptions().position(end).title("终点"));
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Both end points go into the bounds as well as the polyline, so both markers stay in view
        // even where they lie off the line.
        builder.include(start);
        builder.include(end);
        for (LatLonPoint point : path.getPolyline()) {
            builder.include(toLatLng(point));
        }
        // moveCamera jumps straight to the bounds without animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }
}
