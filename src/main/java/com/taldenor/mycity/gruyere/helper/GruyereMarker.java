package com.taldenor.mycity.gruyere.helper;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taldenor.mycity.core.data.PoiItem;

/**
 * Cluster renderer for the app's maps, set through MyCityMap.setCustomProviderMarker, which needs
 * this public (Context, GoogleMap, ClusterManager) constructor. Each POI marker carries the POI id
 * as its title, which the marker click and openMarker parse back.
 */
public class GruyereMarker extends DefaultClusterRenderer<PoiItem> {

    private final Context mContext;

    public GruyereMarker(Context context, GoogleMap map, ClusterManager<PoiItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    /**
     * Uses the icon of PoiItem.getMarker. Without a marker asset that icon is null, and the map
     * draws its default marker.
     */
    @Override
    protected void onBeforeClusterItemRendered(PoiItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.title(String.valueOf(item.getId()))
                .icon(item.getMarker(mContext).getIcon());
    }
}
