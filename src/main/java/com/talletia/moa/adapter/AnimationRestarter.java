/*
 * Runnable posted by a grid row holder that makes the holder's frame animation loop, then stops
 * and restarts it from the first frame.
 */
package com.talletia.moa.adapter;

class AnimationRestarter implements Runnable {
    final AppGridAdapter.AppGridHolder holder;

    AnimationRestarter(AppGridAdapter.AppGridHolder appgridholder) {
        holder = appgridholder;
    }

    @Override
    public void run() {
        holder.animation.setOneShot(false);
        holder.animation.stop();
        holder.animation.start();
    }
}
