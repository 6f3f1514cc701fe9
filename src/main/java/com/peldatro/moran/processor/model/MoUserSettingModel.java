/*
 * Holds two int settings, refuse_stranger and refuse_inviting, each 0 until set. No values are
 * checked, and the getters return whatever was stored.
 */
package com.peldatro.moran.processor.model;

public class MoUserSettingModel {
    private int refuse_stranger;
    private int refuse_inviting;

    public int getRefuse_inviting() {
        return refuse_inviting;
    }

    public void setRefuse_inviting(int refuse_inviting) {
        this.refuse_inviting = refuse_inviting;
    }

    public int getRefuse_stranger() {
        return refuse_stranger;
    }

    public void setRefuse_stranger(int refuse_stranger) {
        this.refuse_stranger = refuse_stranger;
    }
}
