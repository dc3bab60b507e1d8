/* Stand-in for the Baidu map SDK (not served; native code and a renderer): only the members the app calls. */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Keeps the map's status and markers; each marker is shown as a tappable child of the MapView. */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<View> markerViews = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(null, 12.0f);
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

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
            markerViews.add(view);
            mapView.addView(view);
        }
        return overlay;
    }

    public void clear() {
        for (View view : markerViews) {
            mapView.removeView(view);
        }
        markerViews.clear();
    }
}
