/*
 * Base for popover list screens that have a banner. onCreate fills a SearchableCellAdapter from
 * the subclass's loadItems, and that adapter outlives view rebuilds: it is attached to the list in
 * onViewCreated and detached in onDestroyView. onCreateContentView inflates the content layout.
 * The parent's onCreateView then calls bindViews, which looks up the optional banner logo, text
 * and container before onViewCreated runs the initHeader and setupViews hooks.
 */
package com.belrazo.binder.popover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.adapter.ExtendedListItem;
import com.belrazo.binder.adapter.SearchableCellAdapter;

import java.util.List;

public abstract class BannerListFragment extends PopViewFragment {

    protected View bannerLayout = null;
    protected ImageView bannerLogo;
    protected TextView bannerText;

    protected SearchableCellAdapter adapter;

    public BannerListFragment(){
        super();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_cell_menu, container , false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are loaded before initAdapter creates the adapter, so loadItems must not use the
        // adapter; a null list leaves the adapter empty.
        List<ExtendedListItem> items = this.loadItems();
        this.initAdapter();
        if(items!=null)
            this.adapter.addAll(items);
    }

    protected void initAdapter() {
        this.adapter = new SearchableCellAdapter(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        this.initHeader(LayoutInflater.from(getActivity()));
        this.setupViews(LayoutInflater.from(getActivity()));
        super.setListAdapter(this.adapter);
    }

    @Override
    public void onDestroyView() {
        // Detaching before super keeps the adapter, which the next onViewCreated reuses, from
        // staying on the destroyed list.
        this.setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    protected void bindViews(LayoutInflater inflater, View rootView){
        bannerLogo = (ImageView) rootView.findViewById(R.id.iv_banner_logo);
        bannerText = (TextView) rootView.findViewById(R.id.tv_banner_text);
        bannerLayout = rootView.findViewById(R.id.layout_banner);
    }

    protected void setupViews(LayoutInflater inflater ){
    }

    protected void initHeader(LayoutInflater inflater) {
    }

    /**
     * Does nothing until bindViews has run, or if the layout has no banner text.
     */
    public void setTitleText(int id){
        if(bannerText!=null)
            bannerText.setText(id);
    }

    protected abstract List<ExtendedListItem> loadItems() ;
}
