/*
 * Wraps the library's distance-based algorithm as the only store of items; the four item methods
 * pass straight through to it. getClusters chooses on the zoom threshold given at construction:
 * below it the wrapped algorithm clusters, otherwise each held item becomes its own cluster.
 */
package com.taldenor.mycity.core.ui;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Distance clustering below the given zoom; at or above it every item is a cluster of its own.
 * The items are held by the distance algorithm, which serves both cases.
 */
public class MyCityClusterAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    private final int mZoomUnclustering;
    private final NonHierarchicalDistanceBasedAlgorithm<T> mAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<>();

    public MyCityClusterAlgorithm(int zoomUnclustering) {
        mZoomUnclustering = zoomUnclustering;
    }

    @Override
    public void addItem(T item) {
        mAlgorithm.addItem(item);
    }

    @Override
    public void addItems(Collection<T> items) {
        mAlgorithm.addItems(items);
    }

    @Override
    public void clearItems() {
        mAlgorithm.clearItems();
    }

    @Override
    public void removeItem(T item) {
        mAlgorithm.removeItem(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Only strictly below the threshold: with a threshold of 15, zoom 14.9 clusters by
        // distance, while 15.0 and above gives one cluster per item.
        if (zoom < mZoomUnclustering) {
            return mAlgorithm.getClusters(zoom);
        }
        // The clusters are built anew on each call, one per item, centred on that item's position
        // and holding only it.
        Set<StaticCluster<T>> lClusters = new HashSet<>();
        for (T item : mAlgorithm.getItems()) {
            StaticCluster<T> lCluster = new StaticCluster<>(item.getPosition());
            lCluster.add(item);
            lClusters.add(lCluster);
        }
        return lClusters;
    }

    @Override
    public Collection<T> getItems() {
        // The same items the per-item branch above walks through.
        return mAlgorithm.getItems();
    }
}
