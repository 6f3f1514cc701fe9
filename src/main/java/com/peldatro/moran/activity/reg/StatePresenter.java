/*
 * Base for one step of a multi-step flow: each step holds the hosting activity, a Bundle of
 * parameters, links to its neighbour steps, and a listener told when the step finishes or fails.
 * process() is the entry point: it runs the subclass's onProcess, optionally finishes right away,
 * and turns thrown exceptions into listener errors.
 */
package com.peldatro.moran.activity.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peldatro.moran.base.util.CommonException;

public abstract class StatePresenter {
    protected Bundle mParameter;
    protected Activity mContext;
    private IStateListener mListener;
    private StatePresenter mPreviousState;
    private StatePresenter mNextState;
    private boolean mFinishOnProcess;

    public StatePresenter(Activity context) {
        mContext = context;
        mParameter = new Bundle();
    }

    public boolean hasPreviousState() {
        return mPreviousState != null;
    }

    public boolean hasNextState() {
        return mNextState != null;
    }

    /**
     * Links both directions, so a.setPreviousState(b) also makes a the next state of b; passing
     * null clears only this side.
     */
    public void setPreviousState(StatePresenter state) {
        mPreviousState = state;
        if (mPreviousState != null)
            mPreviousState.mNextState = this;
    }

    public void setNextState(StatePresenter state) {
        mNextState = state;
        if (mNextState != null)
            mNextState.mPreviousState = this;
    }

    public StatePresenter getPreviousState() {
        return mPreviousState;
    }

    public StatePresenter getNextState() {
        return mNextState;
    }

    public void setIStateListener(IStateListener listener) {
        mListener = listener;
    }

    public Bundle getParameter() {
        return mParameter;
    }

    /**
     * Searches the whole view tree of the hosting activity, not a view owned by this step.
     */
    protected View findViewById(int id) {
        return mContext.findViewById(id);
    }

    /**
     * When true, process() finishes the step as soon as onProcess returns without throwing.
     */
    protected void setFinishOnProcess(boolean autoFinish) {
        mFinishOnProcess = autoFinish;
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void finishState() {
        if (mListener != null) {
            mListener.onFinish(this);
        }
    }

    public final void process(Object... params) {
        try {
            onProcess(params);

            if (mFinishOnProcess)
                finishState();
        } catch (CommonException ex) {
            // A CommonException reaches the listener unchanged; without a listener, errors are
            // dropped.
            if (mListener != null)
                mListener.onError(this, ex);
        } catch (Exception ex) {
            // Any other exception is replaced by a new CommonException naming the step's class, so
            // the original cause is not passed on.
            if (mListener != null)
                mListener.onError(this, new CommonException(
                        "Process State Exception:" + getClass().getName()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract void onProcess(Object... params) throws CommonException;
}
