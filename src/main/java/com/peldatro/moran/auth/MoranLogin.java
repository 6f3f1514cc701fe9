/*
 * Performs one step in a chain of login steps: login reads the stored user name and password from
 * AuthManager and sends them through MoLoginProcessor, and the listener saves the returned account
 * back into AuthManager. On success it passes the same callback to the next step set by setNext,
 * or reports success itself when it is the last step. A failure ends the chain with onError.
 * Logout does no work itself and only forwards to the next step.
 */
package com.peldatro.moran.auth;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.login.MoLoginInfo;
import com.peldatro.moran.processor.login.MoLoginProcessor;
import com.peldatro.moran.processor.model.MoAccountResInfo;

public class MoranLogin implements ILogin {

    private static final String TAG = "MoranLogin";
    private ILogin mNext;
    private ILoginCallback mLoginCallback;
    
    MoranLogin() {}
    
    @Override
    public void setNext(ILogin login) {
        mNext = login;
    } 
    
    @Override
    public void login(final ILoginCallback cb) {
        // Kept in a field because the listener reports to it later; a second login call replaces
        // the callback of the first.
        mLoginCallback = cb;
        // 获取本地帐号信息
        final AuthInfo authInfo = AuthManager.get().getAuthInfo();
        String account = authInfo.getUserName();
        String password = authInfo.getPassword();
        
        MoLoginInfo loginInfo = new MoLoginInfo();
        loginInfo.setType("0");
        loginInfo.setPhone(account);
        loginInfo.setPass(password);
        MoLoginProcessor processor = new MoLoginProcessor(
                ConfigManager.get().getContext(), mListener, loginInfo);
        processor.process();
    }

    @Override
    public void logout(final ILoginCallback cb) {
        // With no next step, logout does nothing and cb is never called.
        if (mNext != null) {
            mNext.logout(cb);
        }
    }

    private IMoSyncRequestListener<MoAccountResInfo.Account> mListener = 
            new IMoSyncRequestListener<MoAccountResInfo.Account>() {

        @Override
        public void onSuccess(MoAccountResInfo.Account data) {
            // 先保存登录信息
            AuthManager.get().setAuthInfo(data);
            // The account is stored before the next step runs; success is reported only by the
            // last step, and goes unreported if the callback is null.
            if (mNext != null) {
                Logger.d(TAG, "[onSuccess]");
                mNext.login(mLoginCallback);
            } else {
                if (mLoginCallback != null) {
                    mLoginCallback.onSuccess();
                }
            }
        }
        
        @Override
        public void onFailed(int errorCode, final String errorMessage) {
            Logger.w(TAG, "[onFailed]-errorCode=" + errorCode 
                    + "_errorMsg=" + errorMessage);
            // A failure never reaches the next step; only errorMessage goes into the exception,
            // while errorCode is only logged.
            if (mLoginCallback != null) {
                mLoginCallback.onError(new CommonException(errorMessage));
            }
        }
    };
}
