/*
 * A mutable record of one agent's cached passcode: the agent id, the passcode, whether it was
 * verified, and the time in milliseconds of its last save or touch, which PasscodeCache uses for
 * expiry.
 */
package com.belrazo.binder.agent;

public class PasscodeEntry {
    private String agentId;
    private String passcode;
    private boolean verified;

    public PasscodeEntry() {

    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(final boolean verified) {
        this.verified = verified;
    }

    public String getAgentId() {
        return agentId;
    }
    
    public void setAgentId(final String agentId) {
        this.agentId = agentId;
    }
    
    public String getPasscode() {
        return passcode;
    }
    
    public void setPasscode(final String passcode) {
        this.passcode = passcode;
    }
    
    public long getTime() {
        return time;
    }
    
    public void setTime(final long time) {
        this.time = time;
    }

    private long time;
}
