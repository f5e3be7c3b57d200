/*
 * Sets ShowPointActivity as its map's info window adapter and then adds the marker, so the adapter
 * is in place before the marker appears.
 */
package com.talletia.moa.activity;

class MapInfoWindowRunnable implements Runnable {

    @Override
    public void run() {
        parent.activity.aMap.setInfoWindowAdapter(parent.activity);
        parent.activity.addMarker();
    }

    MapInfoWindowRunnable(MapCameraCallback parent1) {
        parent = parent1;
    }

    final MapCameraCallback parent;
}
