package com.belrazo.binder;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowNativePath;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Path that reset() (and rewind()) empties as Android empties it, for the tests and the start (named in
 * robolectric.properties): Robolectric's legacy Path keeps answering isEmpty() false once it has answered it for a
 * non-empty path, so a shape that rebuilds its element's path only when that path is empty (RectShape2.updatePath)
 * kept an emptied one after its first move. Native graphics keep Robolectric's own Path.
 */
@Implements(value = Path.class, shadowPicker = ShadowResettablePath.Picker.class)
public class ShadowResettablePath extends ShadowLegacyPath {
    @Implementation
    @Override
    protected void reset() {
        super.reset();
        ReflectionHelpers.setField(this, "mCachedIsEmpty", true);
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowResettablePath.class, ShadowNativePath.class);
        }
    }
}
