package com.belrazo.binder.net;

/**
 * An interface to be implemented by a class that will listen to streaming
 * progress.
 */
interface ProgressListener {

    /**
     * Called by the writing stream as progress is made while an entity is streamed out.
     */
    void onProgress(long progress);
    
}
