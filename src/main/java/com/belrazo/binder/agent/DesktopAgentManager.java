/*
 * A process-wide account provider for desktop agents, registered with StorageRegistry when an
 * agent is tapped. It remembers the agent chosen in the login list, and createStorage builds an
 * AgentListPresenter for that agent, so setSelectedAgent must come first. It also holds a static
 * session BoardItem that AgentListPresenter.downloadFile needs before it can create a binder.
 * Signing out pops the current fragment.
 */
package com.belrazo.binder.agent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageProvider;
import com.belrazo.binder.cloud.storage.StorageRegistry;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.ParticipantGroup;
import com.belrazo.binder.util.ActivityUtils;

public class DesktopAgentManager implements StorageRegistry.AccountProvider {
    private static volatile DesktopAgentManager instance = null;
    private ParticipantGroup selectedAgent = null;

    private static BoardItem sessionInfo;

    public static BoardItem getSessionInfo() {
        return sessionInfo;
    }

    public static void setSessionInfo(BoardItem sessionInfo) {
        if (DesktopAgentManager.sessionInfo != sessionInfo)
            DesktopAgentManager.sessionInfo = sessionInfo;
    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, once, even
     * with concurrent callers.
     */
    public static DesktopAgentManager getInstance() {
        if (DesktopAgentManager.instance == null) {
            synchronized (DesktopAgentManager.class) {
                if (DesktopAgentManager.instance == null) {
                    DesktopAgentManager.instance = new DesktopAgentManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTitle() {
        // Shows the selected agent's name, or the generic Desktops title before any agent is
        // chosen.
        return this.selectedAgent != null ? this.selectedAgent.getName() : ApplicationDelegate.getString(R.string.Desktops);
    }

    @Override
    public int getSignOutLabel() {
        return R.string.Back;
    }

    @Override
    public void signOut(Activity owner) {
        ActivityUtils.popFragment(owner);
    }

    @Override
    public StorageProvider createStorage(SourceConfig config) {
        return new AgentListPresenter(this.selectedAgent, config);
    }

    public void setSelectedAgent(final ParticipantGroup agent) {
        this.selectedAgent = agent;
    }

    @Override
    public void login(FragmentManager fragmentManager, Context context, String permanentLink, String title) {
    }
}
