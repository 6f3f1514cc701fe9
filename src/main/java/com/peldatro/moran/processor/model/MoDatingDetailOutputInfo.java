/*
 * Response envelope for a single dating item that reuses MoDatingListOutputInfo.DataModel as its
 * payload, alongside the usual succ string and MoErrorModel.
 */
package com.peldatro.moran.processor.model;

public class MoDatingDetailOutputInfo {
    private String succ;
    private MoErrorModel error;
    private MoDatingListOutputInfo.DataModel data;
    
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
    public MoDatingListOutputInfo.DataModel getData() {
		return data;
	}
	public void setData(MoDatingListOutputInfo.DataModel data) {
		this.data = data;
	}

}
