/*
 * Lets the user pick several device images from a grid and returns their paths. Loader 1 runs
 * MediaCursorLoader, and when the cursor arrives a new ImageGridAdapter is attached with the
 * item-click and scroll listeners. Taps toggle entries in the adapter's selectedPaths. OK packs
 * the selected paths and the original-size checkbox into a PickerIntent returned with RESULT_OK.
 */
package com.belrazo.binder.multiimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.BaseStackActivity;
import com.belrazo.binder.util.ViewRecycler;

public class MultiImagePickerActivity extends BaseStackActivity {
    public static final String TAG = MultiImagePickerActivity.class.getSimpleName();

    private GridView gridView;
    private CheckBox originalSizeBox;
    private ImageGridAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        mRootView = super.findViewById(R.id.MX_RootView);

        gridView = (GridView) findViewById(R.id.gridView);

        // Loader id 1; initLoader reuses an existing loader with that id after a configuration
        // change, so the images are not queried again.
        getSupportLoaderManager().initLoader(1, null, new LoaderCallback());
        ((Button) findViewById(R.id.buttonOk)).setOnClickListener(new OkClickListener());
        ((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new CancelClickListener());

        originalSizeBox = (CheckBox) super.findViewById(R.id.chk_original_size);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private final class OkClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // OK does nothing until the cursor has loaded and at least one image is selected.
            if (adapter != null && adapter.hasSelection()) {
                final PickerIntent intent = new PickerIntent(new Intent());
                intent.setPaths(adapter.getSelectedPaths());
                if (originalSizeBox != null) {
                    intent.setOriginalSize(originalSizeBox.isChecked());
                }
                setResult(Activity.RESULT_OK, intent.getIntent());
                finish();
            }
        }
    }

    private final class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Finishing without setResult hands RESULT_CANCELED to the caller.
            finish();
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
            // Toggles the tapped position, then rebinds the grid so the cell's dim and tick state
            // updates.
            if (adapter.selectedPaths.containsKey(position)) {
                adapter.selectedPaths.remove(position);
            } else {
                adapter.selectedPaths.put(position, adapter.getPath(position));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private final class LoaderCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<Cursor> onCreateLoader(int n, Bundle bundle) {
            return new MediaCursorLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object o) {
            onCursorLoaded(loader, (Cursor) o);
        }

        /**
         * Each load builds a new adapter, so any earlier selection is dropped; a null cursor
         * leaves the grid empty.
         */
        public void onCursorLoaded(Loader<Cursor> loader, final Cursor cursor) {
            if (cursor != null) {
                adapter = new ImageGridAdapter(MultiImagePickerActivity.this, cursor);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new ItemClickListener());
                gridView.setOnScrollListener(adapter);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the views that the adapter registered in newView.
        ViewRecycler.releaseViews(adapter);
        adapter = null;
    }

}
