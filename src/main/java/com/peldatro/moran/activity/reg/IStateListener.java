/*
 * Callback through which a StatePresenter reports progress, errors and completion.
 */
package com.peldatro.moran.activity.reg;

import com.peldatro.moran.base.util.CommonException;

public interface IStateListener {
    void Progress(int progress,String message);
    void onError(StatePresenter state, CommonException exp);
    void onFinish(StatePresenter state);
}
