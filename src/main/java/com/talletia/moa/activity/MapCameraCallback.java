/*
 * When a camera move on ShowPointActivity's map finishes, posts MapInfoWindowRunnable to the
 * activity's handler. A cancelled move does nothing.
 */
package com.talletia.moa.activity;

import com.amap.api.maps.AMap;

class MapCameraCallback implements AMap.CancelableCallback {

    @Override
    public void onFinish() {
        activity.handler.post(new MapInfoWindowRunnable(this));
    }

    @Override
    public void onCancel() {

    }

    MapCameraCallback(ShowPointActivity parent) {
        activity = parent;
    }

    final ShowPointActivity activity;

}
