// Stand-in for the AMap SDK's MapView: a FrameLayout holding one AMap; marker and info-window children are
// placed through its projection, polylines drawn under them, and a tap elsewhere is a map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public AMap getMap() {
        return map;
    }

    // The lifecycle calls have nothing to save or pause: this map keeps no renderer or tiles.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        removeAllViews();
        map.polylines.clear();
    }

    /** Puts each marker's bottom centre on its point and its info window above it, moved by its offset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.fitBounds();
        Map<Object, View> icons = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView && child.getTag() instanceof Marker) {
                PointF p = map.toScreen(((Marker) child.getTag()).getOptions().getPosition());
                int x = Math.round(p.x) - child.getMeasuredWidth() / 2;
                int y = Math.round(p.y) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                icons.put(child.getTag(), child);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            View icon = icons.get(child.getTag());
            if (icon == null || icon == child) continue;
            Marker marker = (Marker) child.getTag();
            int x = (icon.getLeft() + icon.getRight()) / 2 - child.getMeasuredWidth() / 2
                    + marker.getOptions().getInfoWindowOffsetX();
            int y = icon.getTop() - child.getMeasuredHeight() + marker.getOptions().getInfoWindowOffsetY();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (PolylineOptions line : map.polylines) {
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            PointF previous = null;
            for (LatLng point : line.getPoints()) {
                PointF p = map.toScreen(point);
                if (previous != null) canvas.drawLine(previous.x, previous.y, p.x, p.y, linePaint);
                previous = p;
            }
        }
        super.dispatchDraw(canvas);
    }

    /** A tap that no marker or info window took is a click on the map at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled here: a drag or pinch neither pans nor zooms the map, unlike the
        // AMap MapView, where those gestures move the camera.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tapMap(event.getX(), event.getY());
        }
        return true;
    }
}
