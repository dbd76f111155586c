// Stand-in for the AMap SDK's Marker: an ImageView on the MapView (its tag is this marker); its info window
// is the other MapView child tagged with this marker.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final ImageView icon;
    private MarkerOptions options;

    /** Made by AMap.addMarker with the view that shows the marker. */
    public Marker(MarkerOptions options, ImageView icon) {
        this.icon = icon;
        icon.setTag(this);
        setMarkerOptions(options);
    }

    public MarkerOptions getOptions() {
        return options;
    }

    /** Keeps the options and shows their icon, title and position. */
    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
        icon.setImageBitmap(options.icon == null ? defaultIcon() : options.icon.bitmap(icon.getContext()));
        icon.setContentDescription(options.getTitle());
        icon.setZ(options.zIndex);
        icon.requestLayout();
    }

    public void remove() {
        hideInfoWindow();
        ViewGroup map = (ViewGroup) icon.getParent();
        if (map != null) map.removeView(icon);
    }

    public boolean isInfoWindowShown() {
        return infoWindow() != null;
    }

    public void hideInfoWindow() {
        View window = infoWindow();
        if (window != null) ((ViewGroup) icon.getParent()).removeView(window);
    }

    /** A marker given no icon shows a plain red square. */
    private static Bitmap defaultIcon() {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private View infoWindow() {
        ViewGroup map = (ViewGroup) icon.getParent();
        if (map == null) return null;
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child != icon && child.getTag() == this) return child;
        }
        return null;
    }
}
