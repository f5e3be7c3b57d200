/*
 * Holds an activity result: the returned Intent together with its request and result codes.
 */
package com.belrazo.binder.event;

import android.content.Intent;

public class IntentResult {
    public Intent data;
    public int requestCode;
    public int resultCode;
}
