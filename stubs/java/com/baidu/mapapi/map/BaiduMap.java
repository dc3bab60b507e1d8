/* Stand-in for the Baidu map SDK (not served; native code and a renderer): only the members the app calls. */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the map's status and markers; each marker is shown as a tappable child of the MapView, at its place. */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Map<Marker, View> markerViews = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(null, 12.0f);
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        for (Map.Entry<Marker, View> marker : markerViews.entrySet()) {
            place(marker.getValue(), marker.getKey().position);
        }
    }

    /** Moves a marker's view from the map's centre as far as its place is from the target: 256·2^zoom pixels per 360°. */
    private void place(View view, LatLng position) {
        LatLng target = mapStatus.target != null ? mapStatus.target : position;
        double pixelsPerDegree = 256 * Math.pow(2, mapStatus.zoom) / 360;
        view.setTranslationX((float) ((position.longitude - target.longitude) * pixelsPerDegree));
        view.setTranslationY((float) ((target.latitude - position.latitude) * pixelsPerDegree));
    }

    /**
     * Applies the update at once with no animation, unlike the Baidu SDK, which moves the map to
     * the new status over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * These three my-location setters ignore their arguments, so no location layer is drawn,
     * unlike the Baidu SDK, which shows the device position once it is enabled.
     */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        final Overlay overlay = options.newOverlay();
        if (overlay instanceof Marker) {
            ImageView view = new ImageView(mapView.getContext());
            view.setImageResource(((Marker) overlay).icon.resourceId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMarkerClickListener != null) {
                        onMarkerClickListener.onMarkerClick((Marker) overlay);
                    }
                }
            });
            markerViews.put((Marker) overlay, view);
            place(view, ((Marker) overlay).position);
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return overlay;
    }

    public void clear() {
        for (View view : markerViews.values()) {
            mapView.removeView(view);
        }
        markerViews.clear();
    }
}
