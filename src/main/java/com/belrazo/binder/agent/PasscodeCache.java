/*
 * Caches recently entered passcodes per agent id in a static list shared by every cache instance,
 * so a passcode outlives the presenter that saved it. A passcode is returned only within five
 * minutes of its last save, touch or verification change. Entries are written only while the agent
 * is active. AgentListPresenter marks an entry verified after a successful listing and unverified
 * after a passcode error, and it resends a passcode without prompting only when it is verified.
 */
package com.belrazo.binder.agent;

import com.belrazo.binder.board.BinderManagerBase;
import com.belrazo.binder.board.ParticipantGroup;
import com.belrazo.binder.board.XeAgentViewModel;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PasscodeCache {
    private ParticipantGroup agent;
    private static List<PasscodeEntry> entries = null;
    /**
     * The store is captured once when the cache is created, not looked up on each call.
     */
    private BinderManagerBase agentManager = XeAgentViewModel.getInstance().getStore();

    public PasscodeCache(ParticipantGroup agent) {
        this.agent = agent;
    }

    /**
     * Returns true only for an active agent with no live passcode: the binder is opened without a
     * pin and any stale entry is removed. With a live passcode, the binder is opened with that
     * pin, its timer is refreshed and the result is false. An inactive agent gives false.
     */
    public boolean tryUnlock() {
        boolean result = false;
        // A null agent has no binder to open, so nothing is unlocked.
        if (agent != null && agent.isActive()) {
            String passcode = this.getPasscode();
            if (this.agent != null) {
                if (StringUtils2.isBlank(passcode)) {
                    agentManager.openBinder(this.agent);
                    this.savePasscode(null);
                    result = true;
                } else {
                    agentManager.openBinderWithPin(this.agent, passcode);
                    this.touchEntry();
                }
            } else {
                agentManager.openBinder(this.agent);
                this.savePasscode(null);
                result = true;
            }
        }
        return result;
    }


    /**
     * The window is 5 × 60 × 1000 = 300,000 ms. An entry saved at time T is returned at T+299,999
     * and gives null at T+300,001. An expired entry is not removed, only ignored.
     */
    public String getPasscode() {
        String value = null;
        if (entries != null) {
            if (this.agent != null && this.agent.isActive()) {
                PasscodeEntry entry = this.findEntry();
                if (entry != null) {
                    long timestamp = entry.getTime();
                    long now = System.currentTimeMillis();
                    Logger.logDebug(now - timestamp + " millsencond past since last operation");
                    if (now - timestamp <= 5 * 60 * 1000L) {
                        value = entry.getPasscode();
                    }
                }
            }
        }
        return value;
    }

    /**
     * Callers must have checked that entries and agent are non-null. Returns the first entry whose
     * agent id equals this agent's id.
     */
    public PasscodeEntry findEntry() {
        PasscodeEntry result = null;
        String agentId = this.agent.getId();
        for (PasscodeEntry entry : entries) {
            if (entry.getAgentId().equals(agentId)) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * A blank passcode removes the agent's entry. Otherwise the entry is created or updated with
     * the current time. An existing entry keeps its verified flag, while a new one starts
     * unverified. The shared list is created lazily on the first save.
     */
    public void savePasscode(final String passcode) {
        if (this.agent != null && this.agent.isActive()) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            String agentId = this.agent.getId();
            PasscodeEntry entry = this.findEntry();
            if (StringUtils2.isBlank(passcode)) {
                if (entry != null) {
                    entries.remove(entry);
                }
            } else {
                if (entry == null) {
                    entry = new PasscodeEntry();
                }
                entry.setAgentId(agentId);
                entry.setPasscode(passcode);
                entry.setTime(System.currentTimeMillis());
                // An existing entry is removed before being re-added, so the list holds it only
                // once.
                entries.remove(entry);
                entries.add(entry);
            }
        }
    }

    public void touchEntry() {
        if (entries != null) {
            if (this.agent != null && this.agent.isActive()) {
                PasscodeEntry entry = this.findEntry();
                if (entry != null) {
                    entry.setTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Swaps in a fresh copy instead of mutating the entry, so changing the flag also restarts the
     * five-minute window and moves the entry to the end of the list.
     */
    public void replaceVerified(boolean verified) {
        if (entries != null) {
            if (this.agent != null && this.agent.isActive()) {
                PasscodeEntry entry = findEntry();
                if (entry != null) {
                    PasscodeEntry copy = new PasscodeEntry();
                    copy.setAgentId(entry.getAgentId());
                    copy.setTime(System.currentTimeMillis());
                    copy.setPasscode(entry.getPasscode());
                    copy.setVerified(verified);
                    this.entries.remove(entry);
                    this.entries.add(copy);
                }
            }
        }
    }

    /**
     * Gives false when no list exists yet, the agent is null or the active agent has no entry, and
     * true for an inactive agent. Expiry is not checked here; promptPasscode also requires
     * getPasscode to return a value.
     */
    public boolean isVerified() {
        boolean result = false;
        if (entries != null && this.agent != null) {
            if (!this.agent.isActive()) {
                result = true;
            } else {
                PasscodeEntry entry = findEntry();
                if (entry != null) {
                    result = entry.isVerified();
                }
            }
        }
        return result;
    }
}
