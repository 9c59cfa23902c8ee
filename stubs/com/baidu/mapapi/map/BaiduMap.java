// Stand-in for the map SDK's BaiduMap: keeps the camera, overlays, info windows and listeners;
// draws nothing (MapView only places child views).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;
    /** Status-change reasons passed to onMapStatusChangeStart. */
    static final int REASON_GESTURE = 1;
    static final int REASON_APP = 3;
    /** Where the camera starts when the options give no target or zoom. */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng target = DEFAULT_TARGET;
    private float zoom = DEFAULT_ZOOM;
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<InfoWindow> infoWindows = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationData locationData;
    private OnMapLoadedCallback loadedCallback;
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view, MapStatus initial) {
        this.view = view;
        if (initial != null) {
            MapStatusUpdate start = MapStatusUpdateFactory.newMapStatus(initial);
            target = start.target(target);
            zoom = start.zoom(zoom);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.remove();
        }
        infoWindows.clear();
    }

    public MapStatus getMapStatus() {
        int width = view.getWidth();
        int height = view.getHeight();
        Projection projection = getProjection();
        LatLng northeast = projection.fromScreenLocation(new Point(width, 0));
        LatLng southwest = projection.fromScreenLocation(new Point(0, height));
        MapStatus.WinRound winRound = new MapStatus.WinRound();
        winRound.right = width;
        winRound.bottom = height;
        return new MapStatus(target, zoom,
                new LatLngBounds.Builder().include(northeast).include(southwest).build(), winRound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        animateMapStatus(update);
    }

    /** Moves the camera at once; the listener hears of it (reason 3) on the main thread. */
    public void animateMapStatus(MapStatusUpdate update) {
        target = update.target(target);
        zoom = update.zoom(zoom);
        final MapStatus status = getMapStatus();
        handler.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(status);
                statusListener.onMapStatusChangeStart(status, REASON_APP);
                statusListener.onMapStatusChange(status);
                statusListener.onMapStatusChangeFinish(status);
            }
        });
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The flag is ignored here and no location layer is drawn. In the SDK it turns on the layer
     * that shows the MyLocationData set below.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The configuration is dropped. In the SDK it sets the location layer's icon and its follow or
     * compass mode.
     */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        showInfoWindow(infoWindow, true);
    }

    /**
     * Info windows are only recorded in the list and never appear on screen, unlike the SDK, which
     * draws the window's view over the map.
     */
    public void showInfoWindow(InfoWindow infoWindow, boolean hideOthers) {
        if (hideOthers) {
            infoWindows.clear();
        }
        infoWindows.add(infoWindow);
    }

    public void hideInfoWindow(InfoWindow infoWindow) {
        infoWindows.remove(infoWindow);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void onLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    /** A finger on the map: drags pan the camera (reason 1); a tap clicks the marker under it. */
    void onTouch(MotionEvent event, float dx, float dy, boolean dragged) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        // Only single-finger drags move the camera here. The SDK's pinch zoom, rotation and tilt
        // gestures are not handled, so zoom changes only through map status updates.
        if (event.getAction() == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
            Projection projection = getProjection();
            if (!dragged && statusListener != null) {
                statusListener.onMapStatusChangeStart(getMapStatus());
                statusListener.onMapStatusChangeStart(getMapStatus(), REASON_GESTURE);
            }
            target = projection.fromScreenLocation(new Point(
                    Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy)));
            if (statusListener != null) {
                statusListener.onMapStatusChange(getMapStatus());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragged && statusListener != null) {
                statusListener.onMapStatusChangeFinish(getMapStatus());
            } else if (!dragged && markerClickListener != null) {
                Marker marker = markerAt(event.getX(), event.getY());
                if (marker != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        }
    }

    private Marker markerAt(float x, float y) {
        // A marker is hit when its position lies within 24 dp of the tap on both axes, whatever
        // its icon's size. The SDK hit-tests against the icon itself.
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) overlays.get(i)).position);
                if (p != null && Math.abs(p.x - x) < slop && Math.abs(p.y - y) < slop) {
                    return (Marker) overlays.get(i);
                }
            }
        }
        return null;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
