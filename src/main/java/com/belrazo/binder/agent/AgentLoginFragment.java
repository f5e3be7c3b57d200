/*
 * Shows the list of desktop agents and lets the user open one as a storage source. On a fresh
 * creation it initializes the agent view model. While the fragment exists it listens on the shared
 * bus for CloseMessage events that add or remove agents, then reloads the table and flips the
 * switcher between the empty page and the list. Tapping an agent whose isFavorite is true
 * registers DesktopAgentManager as the storage account, records the agent as selected and pushes a
 * SourceConfig fragment. Other agents only get the offline toast. A button mails the desktop app
 * download link.
 */
package com.belrazo.binder.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageRegistry;
import com.belrazo.binder.board.ParticipantGroup;
import com.belrazo.binder.board.XeAgentViewModel;
import com.belrazo.binder.event.CloseMessage;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.MailUtil;
import com.belrazo.binder.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.widget.uitableview.model.CellData;
import com.belrazo.binder.widget.uitableview.model.TableHeader;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.view.SimpleTableCell;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;
import com.belrazo.binder.widget.uitableview.view.UITableView;
import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;

import java.util.ArrayList;
import java.util.List;

public class AgentLoginFragment extends BaseDialogHostFragment implements View.OnClickListener, ActionBarConfigurerProvider,
        CellClickListener {
    private ViewSwitcher switcher = null;
    private ComputerAdapter adapter = null;
    private UITableView computerList = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring from saved state, so initialize runs only on a fresh creation.
        if (savedInstanceState == null) {
            XeAgentViewModel.getInstance().initialize();
        }
        // Registered from onCreate until onDestroy, so events can arrive while no view exists. The
        // handlers therefore null-check adapter and computerList.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        SharedInstances.getSharedInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);
        View sendLinkButton = view.findViewById(R.id.btn_email_download_link);
        if (sendLinkButton != null) {
            sendLinkButton.setOnClickListener(this);
        }
        this.computerList = (UITableView) view.findViewById(R.id.lv_computers);
        if (this.computerList != null) {
            this.computerList.setOnCellClickListener(this);
            // The adapter survives view recreation and snapshots the view model's agents only when
            // first built. Later changes reach it through action 8 and 10 events.
            if (adapter == null) {
                this.adapter = new ComputerAdapter();

            }
            computerList.setAdapter(adapter);
        }
        this.updateSwitcher();
    }

    private void updateSwitcher() {
        if (this.switcher != null) {
            // Child 0 is shown when the view model has no agents, and child 1 when it has any.
            this.switcher.setDisplayedChild(XeAgentViewModel.getInstance().hasAgents() ? 1 : 0);
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean slideable) {
        return new ActionBarConfig(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            this.closeActivity();
        } else if (id == R.id.btn_email_download_link) {
            this.sendDownloadLink();
        }
    }

    /**
     * Subject and body come from string resources, with the view model's download URL formatted
     * into the body. No recipient is passed, so the user picks one.
     */
    private void sendDownloadLink() {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        String body = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, XeAgentViewModel.getInstance().getDownloadUrl());
        MailUtil.sendMail(ApplicationDelegate.getContext(), null, subject, body);
    }

    private void closeActivity() {
        ActivityUtils.finishStackActivity(this.getActivity());
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (this.adapter != null) {
            ParticipantGroup exp = this.adapter.getComputer(indexPath.getRow());
            if (exp != null) {
                if (exp.isFavorite()) {
                    StorageRegistry.getInstance().register(DesktopAgentManager.getInstance());
                    DesktopAgentManager.getInstance().setSelectedAgent(exp);
                    ActivityUtils.pushFragment(this.getActivity(), new SourceConfig(), null, true);
                } else {
                    ActivityUtils.showToast(this.getActivity(), this.getString(R.string.This_computer_is_offline));
                }
            }
        }
    }


    @com.squareup.otto.Subscribe
    public void onXeAgentViewEvent(CloseMessage event) {
        switch (event.getAction()) {
            case 8: {
                ParticipantGroup computer = (ParticipantGroup) event.getPayload();
                if (this.adapter != null && computer != null) {
                    this.adapter.addComputer(computer);
                }
                break;
            }
            case 10: {
                ParticipantGroup computer = (ParticipantGroup) event.getPayload();
                if (this.adapter != null && computer != null) {
                    this.adapter.removeComputer(computer);
                }
                break;
            }
        }

        if (this.computerList != null) {
            this.computerList.reloadData();
        }
        this.updateSwitcher();
    }

    /**
     * A single-section table over its own copy of the agent list.
     */
    private class ComputerAdapter extends TableAdapter<SimpleTableCell> {
        private List<ParticipantGroup> computers = null;

        /**
         * Copies the list, so later changes in the view model show up only through addComputer and
         * removeComputer.
         */
        public ComputerAdapter() {
            this.computers = new ArrayList<>();
            final List<ParticipantGroup> list = XeAgentViewModel.getInstance().getAgents();
            if (list != null && !list.isEmpty()) {
                this.computers.addAll(list);
            }
        }

        /**
         * No duplicate check: adding the same agent twice shows two rows.
         */
        public void addComputer(final ParticipantGroup computer) {
            if (this.computers != null) {
                this.computers.add(computer);
            }
        }

        /**
         * Removes the first element equal to the agent; an agent not in the list is ignored.
         */
        public void removeComputer(final ParticipantGroup computer) {
            if (this.computers != null) {
                this.computers.remove(computer);
            }
        }

        @Override
        public CellData getHeader(Context context, IndexPath indexPath) {
            CellData cellData = new CellData();
            return cellData;
        }

        @Override
        public TableCell getCell(Context context, IndexPath indexPath) {
            int position = indexPath.getRow();
            TableCell cell = new TableCell();
            if (position >= 0 && position < this.computers.size()) {
                ParticipantGroup computer = this.computers.get(position);
                if (DesktopOsUtil.isWindows(computer)) {
                    cell.setImage(computer.isActive() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_win);
                } else if (DesktopOsUtil.isMac(computer)) {
                    cell.setImage(computer.isActive() ? R.drawable.selector_computer_win_locked : R.drawable.selector_computer_mac);
                } else {
                    cell.setImage(R.drawable.selector_computer_cloud);
                }
                cell.setSelectable(computer.isFavorite());
                cell.setTitle(computer.getName());
                cell.setAccessory(computer.isFavorite() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
            }
            return cell;
        }

        @Override
        public TableHeaderView getHeaderView(Context context, IndexPath indexPath, TableHeader data,
                                                TableHeaderView headerView) {
            if (headerView == null) {
                headerView = new TableHeaderView(context, indexPath);
            }
            return headerView;
        }

        @Override
        public SimpleTableCell getCellView(Context context, IndexPath indexPath,
                                              TableCell cell, SimpleTableCell cellView) {
            if (cellView == null) {
                cellView = new SimpleTableCell(context, indexPath);
            }

            cellView.setTitle(cell.getTitle());
            cellView.setImage(cell.getImage());
            cellView.setEnabled(cell.isEnabled());
            cellView.setAccessory(cell.getAccessory());
            return cellView;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public int getRowCount(int section) {
            return this.computers.size();
        }

        /**
         * Forwards to the section-based count; there is only one section, so every index path
         * gives the list size.
         */
        public int getRowCount(IndexPath indexPath) {
            return getRowCount(indexPath.getSection());
        }

        /**
         * Bounds-checked lookup: -1 or any index past the end returns null instead of throwing.
         */
        public ParticipantGroup getComputer(int position) {
            return (position > -1 && position < this.computers.size()) ? this.computers.get(position) : null;
        }
    }
}
