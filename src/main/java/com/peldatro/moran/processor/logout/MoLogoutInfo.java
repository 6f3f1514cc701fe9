package com.peldatro.moran.processor.logout;

/**
 * Logout request fields: account type ("0" = phone) and the session to end.
 */
public class MoLogoutInfo {
    private String type;
    private String sid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
