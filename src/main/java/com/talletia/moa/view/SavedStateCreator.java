/*
 * Parcelable creator for LockPatternView.SavedState: createFromParcel and newArray delegate to
 * typed helpers that build a state from the parcel or an array of the requested size.
 */
package com.talletia.moa.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel( Parcel parcel ) {

        return newSavedState( parcel );
    }

    @Override
    public Object[] newArray( int size ) {

        return newSavedStateArray( size );
    }

    public LockPatternView.SavedState newSavedState( Parcel parcel ) {

        return new LockPatternView.SavedState( parcel );
    }

    public LockPatternView.SavedState[] newSavedStateArray( int size ) {

        return new LockPatternView.SavedState[size];
    }

}
