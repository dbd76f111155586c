// Stand-in for the AMap SDK's UiSettings: keeps whether the zoom buttons are wanted (this map draws none).
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
