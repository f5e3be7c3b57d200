/*
 * When run, applies the stored frame to the handler's drag image view; frame must hold at least
 * four values, passed in order as setFrame's arguments.
 */
package com.talletia.moa.view;

class FrameRunnable implements Runnable {

    final DragImageView.DragFrameHandler holder;
    final Integer[]        frame;

    FrameRunnable( DragImageView.DragFrameHandler DragFrameHandler , Integer[] frame ) {
        this.holder = DragFrameHandler;
        this.frame = frame;
    }

    @Override
    public void run() {
        holder.dragImageView.setFrame( frame[0] , frame[1] , frame[2] , frame[3] );
    }

}
