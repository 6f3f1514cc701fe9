/*
 * Response envelope pairing a succ string and MoErrorModel with a list of MoContactUserModel
 * entries.
 */
package com.peldatro.moran.processor.model;

import java.util.List;

public class MoContactUserListOutputInfo {
    private String succ;
    private MoErrorModel error;
    /**
     * Has no default, so it stays null rather than empty until setData is called.
     */
    private List<MoContactUserModel> data;
    
    public String getSucc() {
        return succ;
    }
    
    public void setSucc(String succ) {
        this.succ = succ;
    }

    public MoErrorModel getError() {
        return error;
    }

    public void setError(MoErrorModel error) {
        this.error = error;
    }

    public List<MoContactUserModel> getData() {
        return data;
    }

    public void setData(List<MoContactUserModel> data) {
        this.data = data;
    }
}
