package com.belrazo.binder.multiimagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.EmbeddedContainerActivity;
import com.belrazo.binder.activity.MediaActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The SDK's screens pick several photos with the picker: it lists the device's images, and the
 * ones ticked go back to the screen that asked, with the original-size choice.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImagePickerActivityTest {

    /** The device's image store, newest first. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor images = new MatrixCursor(projection);
            images.addRow(new Object[]{3L, "/sdcard/DCIM/c.jpg"});
            images.addRow(new Object[]{2L, "/sdcard/DCIM/b.jpg"});
            images.addRow(new Object[]{1L, "/sdcard/DCIM/a.jpg"});
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theTickedImagesGoBackToTheScreenThatAsked() throws Exception {
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        MediaActivity screen = Robolectric.buildActivity(EmbeddedContainerActivity.class).setup().get();

        screen.pickPhotos(true);

        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaActivity.REQUEST_CODE_PICK_PHOTOS, asked.requestCode);
        MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class, asked.intent)
                .setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        // The images are read by a loader on a background thread; its answer comes to the main thread.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, 1L);
        grid.performItemClick(null, 0, 3L);
        grid.performItemClick(null, 2, 1L);
        picker.findViewById(R.id.chk_original_size).performClick();
        picker.findViewById(R.id.buttonOk).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        PickerIntent result = new PickerIntent(shadowOf(picker).getResultIntent());
        assertEquals(List.of("/sdcard/DCIM/c.jpg"), result.getPaths());
        assertTrue(result.isOriginalSize());
    }

    @Test
    public void okWithNothingTickedKeepsThePickerOpen() {
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        MultiImagePickerActivity picker = Robolectric.buildActivity(MultiImagePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        picker.findViewById(R.id.buttonOk).performClick();

        assertFalse(picker.isFinishing());
    }
}
