/*
 * Lets the user pick a binder cover from a two-row table. Row 0 starts SelectBinderFragment2 in an
 * MXStackActivity for result with request 102, and row 1 opens the system image picker with
 * request 101. A successful result is turned into a local file path and posted on the shared event
 * bus as an Event with code 144 carrying that path. Going back pops this fragment, but if the
 * fragment is not resumed at that moment, the pop waits for the next onResume through the
 * showOnResume flag.
 */
package com.belrazo.binder.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.adapter.UiTableViewFactory;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.UITableView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCoverFragment extends BaseFragment implements View.OnClickListener,
        ActionBarConfigurerProvider, CellClickListener
{
    private final static String TAG = ChooseCoverFragment.class.getSimpleName();

    private UITableView tableView;

    /**
     * goBack sets this when a pop is requested while the fragment is not resumed, and onResume
     * then performs the pop.
     */
    private boolean showOnResume = false;

    /**
     * Created with the fragment and filled by buildCells in onViewCreated. Its row order must
     * match the row indexes that onCellClick tests.
     */
    private CoverOptionsAdapter adapter = new CoverOptionsAdapter();

    private String currentThumbnailPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_choose_binder_cover, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        tableView = (UITableView) view.findViewById(R.id.tableView);
        adapter.buildCells();
        final Bundle args = getArguments();
        // getArguments must be non-null here, so the fragment has to be started with an arguments
        // Bundle.
        currentThumbnailPath = args.getString("current_binder_thumbnail_path");
        // Cells are built before the adapter is attached, so reloadData sees both rows.
        tableView.setAdapter(adapter);
        tableView.reloadData();
        tableView.setOnCellClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A back request made while the fragment was paused, for example while the picker activity
        // was in front, is carried out here.
        if (showOnResume)
        {
            goBack();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_left_text)
        {
            goBack();
        }
    }

    private void goBack()
    {
        // popping is deferred until the fragment is resumed again
        if (!isResumed())
        {
            showOnResume = true;
            return;
        }
        ActivityUtils.popFragment(getActivity());
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean hasHistory)
    {
        return new ChooseCoverActionBarConfig(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Cancelled or failed picks post nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            handlePickedImage(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCellClick(View cellView, IndexPath indexPath)
    {
        // Row 0 is the Choose from Binder cell and row 1 is the Choose Photo cell, in the order
        // buildCells adds them. Any other row does nothing.
        int indexRow = indexPath.getRow();
        if (indexRow == 0)
        {
            Bundle args = new Bundle();
            // Single choice mode asks SelectBinderFragment2 for one selection. Request 102 is one
            // of the two codes that handlePickedImage accepts.
            args.putInt("page_choice_mode", ListView.CHOICE_MODE_SINGLE);
            ActivityUtils.startFragmentForResult(getActivity(), this, 102, MXStackActivity.class,
                    SelectBinderFragment2.class.getName(), args);
        }
        else if (indexRow == 1)
        {
            // call system invocation for gallery
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
            pickPhotoIntent.setType("image/*");
            // Calling the fragment's own startActivityForResult returns the pick to this
            // fragment's onActivityResult with code 101.
            super.startActivityForResult(pickPhotoIntent, 101);
        }
    }

    private void handlePickedImage(int requestCode, int resultCode, Intent data)
    {
        // Both request codes are handled the same way, and each expects a non-null Intent carrying
        // a Uri. Other codes fall through without any effect.
        if (requestCode == 101 || requestCode == 102)
        {
            Uri pageUri = data.getData();
            String path = null;
            // A null Uri produces no event and no log line.
            if (pageUri != null)
            {
                String scheme = pageUri.getScheme();
                Logger.logInfo(TAG, "onActivityResult(), scheme = " + scheme);
                if (scheme != null)
                {
                    // A content Uri is resolved to a file path through MediaUtil. A file Uri, or a
                    // Uri with no scheme, uses its path directly, so a Uri whose path is
                    // /sdcard/a.jpg yields /sdcard/a.jpg.
                    if (scheme.equals("content"))
                    {
                        path = MediaUtil.getFilePathFromUri(ApplicationDelegate.getContext(),
                                pageUri);
                    }
                    else
                    // "file"
                    {
                        path = pageUri.getPath();
                    }
                }
                else
                {
                    path = pageUri.getPath();
                }
                Logger.logInfo(TAG, "onActivityResult(), path = " + path);
                // A null or empty path is only logged as a warning, and no event is posted.
                if (!TextUtils.isEmpty(path))
                {
                    // Event 144 hands the file path to bus subscribers as its extra.
                    Event event = new Event(144);
                    event.setExtra(path);
                    SharedInstances.getSharedInstance().post(event);
                }
                else
                {
                    Logger.logWarning(TAG, "onActivityResult(), path is empty");
                } // End if-else
            } // End if
        } // End if
    }

    /**
     * Supplies UITableView with a single section whose rows are the cells list. The framework's
     * getCell callback delegates to the IndexPath-only overload.
     */
    private static class CoverOptionsAdapter extends UiTableViewFactory
    {
        private List<TableCell> cells = new ArrayList<>();

        public void buildCells()
        {
            TableCell fileCell = new TableCell();
            fileCell.setTitleRes(R.string.Choose_from_Binder);
            cells.add(fileCell);
            TableCell mediaCell = new TableCell();
            mediaCell.setTitleRes(R.string.Choose_Photo);
            cells.add(mediaCell);
        }

        public TableCell getCell(IndexPath indexPath)
        {
            // Relies on the row being within the built cells, since List.get throws for a larger
            // index.
            return cells.get(indexPath.getRow());
        }

        @Override
        public int getSectionCount()
        {
            return 1;
        }

        @Override
        public int getRowCount(int section)
        {
            return cells.size();
        }

        @Override
        public TableCell getCell(Context context, IndexPath indexPath)
        {
            return getCell(indexPath);
        }

        @Override
        public SimpleTableCell getCellView(Context context, IndexPath indexPath, TableCell cell,
                SimpleTableCell tableView)
        {
            // A recycled cell view is reused and only retitled. A new one, with its second
            // subtitle hidden, is created only when none is passed in.
            if (tableView == null)
            {
                tableView = new SimpleTableCell(context, indexPath);
                tableView.getSubtitleView2().setVisibility(View.GONE);
            }
            tableView.setTitle(cell.getTitleRes());
            tableView.setAccessory(cell.getAccessory());
            return tableView;
        }
    }
}
