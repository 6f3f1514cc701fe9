package com.peldatro.moran.processor.userinfo.contact;

/**
 * One phone contact to upload: the number and the name shown for it (dn).
 */
public class MoContactModel {
    private String phone;
    private String dn;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
