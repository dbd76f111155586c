// Stand-in for the AMap SDK's AMap: the camera (centre, zoom), markers, info windows and polylines of one
// MapView, with a simple projection (Web Mercator ground resolution at the camera's latitude).
package com.amap.api.maps;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final double METRES_PER_DEGREE = 111320;
    private static final double EQUATOR_METRES_PER_PIXEL_AT_ZOOM_0 = 156543.03392;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;
    private LatLngBounds boundsToFit;
    private int fitPadding;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
                    (update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
            boundsToFit = update.bounds;
            fitPadding = update.padding;
            fitBounds();
        } else {
            if (update.target != null) target = update.target;
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
                boundsToFit = null;
            }
        }
        mapView.requestLayout();
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The marker is an ImageView child of the MapView; a click on it is a tap on the marker. */
    public Marker addMarker(MarkerOptions options) {
        // Markers are real child views here, while the SDK draws them on its map surface, so tests
        // can find and click them as views.
        ImageView icon = new ImageView(mapView.getContext());
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapMarker(marker);
            }
        });
        mapView.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        mapView.invalidate();
        // The returned Polyline is new and not linked to the stored options, so changing it does
        // nothing to the map, unlike the SDK's.
        return new Polyline();
    }

    /** Unless the listener consumes the tap, shows the adapter's info window (one at a time) above the marker. */
    private void tapMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        // With no adapter, no window shows; the SDK would show its default window with the
        // marker's title and snippet.
        if (infoWindowAdapter == null) return;
        View content = infoWindowAdapter.getInfoWindow(marker);
        if (content == null) content = infoWindowAdapter.getInfoContents(marker);
        if (content == null) return;
        for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
            View child = mapView.getChildAt(i);
            if (!(child instanceof ImageView) && child.getTag() instanceof Marker) mapView.removeViewAt(i);
        }
        FrameLayout window = new FrameLayout(mapView.getContext());
        window.setTag(marker);
        window.setClickable(true);
        window.setZ(1000);
        window.addView(content);
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void tapMap(float x, float y) {
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Zooms to a box asked for before the map had a size, once it has one. */
    void fitBounds() {
        if (boundsToFit == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) return;
        int width = mapView.getWidth() - 2 * fitPadding;
        int height = mapView.getHeight() - 2 * fitPadding;
        double cos = Math.cos(Math.toRadians(target.latitude));
        double across = (boundsToFit.northeast.longitude - boundsToFit.southwest.longitude) * METRES_PER_DEGREE * cos;
        double along = (boundsToFit.northeast.latitude - boundsToFit.southwest.latitude) * METRES_PER_DEGREE;
        double metresPerPixel = Math.max(across / Math.max(1, width), along / Math.max(1, height));
        double fitted = Math.log(EQUATOR_METRES_PER_PIXEL_AT_ZOOM_0 * cos / metresPerPixel) / Math.log(2);
        zoom = (float) Math.max(3, Math.min(19, fitted));
        boundsToFit = null;
    }

    private double pixelsPerDegree() {
        return METRES_PER_DEGREE * Math.pow(2, zoom) / EQUATOR_METRES_PER_PIXEL_AT_ZOOM_0;
    }

    PointF toScreen(LatLng point) {
        double scale = pixelsPerDegree();
        double cos = Math.cos(Math.toRadians(target.latitude));
        return new PointF((float) (mapView.getWidth() / 2.0 + (point.longitude - target.longitude) * cos * scale),
                (float) (mapView.getHeight() / 2.0 - (point.latitude - target.latitude) * scale));
    }

    LatLng fromScreen(float x, float y) {
        double scale = pixelsPerDegree();
        double cos = Math.cos(Math.toRadians(target.latitude));
        return new LatLng(target.latitude - (y - mapView.getHeight() / 2.0) / scale,
                target.longitude + (x - mapView.getWidth() / 2.0) / (cos * scale));
    }
}
