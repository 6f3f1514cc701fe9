/*
 * Sends the registration data held in the given AuthInfo through MoRegisterProcessor and reports
 * the outcome to the callback passed to register. On success it stores the returned account in
 * AuthManager; on failure it passes the error message on in a CommonException.
 */
package com.peldatro.moran.auth;

import com.peldatro.moran.base.debug.Logger;
import com.peldatro.moran.base.util.CommonException;
import com.peldatro.moran.cfg.ConfigManager;
import com.peldatro.moran.processor.IMoSyncRequestListener;
import com.peldatro.moran.processor.login.MoRegisterInfo;
import com.peldatro.moran.processor.login.MoRegisterProcessor;
import com.peldatro.moran.processor.model.MoAccountResInfo;

/**
 * 注册 => 获取认证信息并保存 
 */
public class MoranRegister {
    
    private static final String TAG = "MoranRegister";
    private AuthInfo mInfo;
    private ILoginCallback mCallback;

    MoranRegister(AuthInfo authInfo) {
        mInfo = authInfo;      
    }
    
    public void register(ILoginCallback cb) {
        // Stored for the listener, which reports to it later; a second register call replaces it.
        mCallback = cb;
        MoRegisterInfo regData = mInfo.getRegInfo();
        MoRegisterProcessor processor = new MoRegisterProcessor(
                ConfigManager.get().getContext(), 
                mListener, 
                regData);
        processor.process();
    }
    
    private IMoSyncRequestListener<MoAccountResInfo.Account> mListener =
            new IMoSyncRequestListener<MoAccountResInfo.Account>() {

        @Override
        public void onSuccess(MoAccountResInfo.Account data) {
            // The account is saved only inside this null check, so with a null callback a
            // successful registration is not stored.
            if (mCallback != null) {
                Logger.d(TAG, "[onSuccess]");
                AuthManager.get().setAuthInfo(data);
                mCallback.onSuccess();
            }
        }
        
        @Override
        public void onFailed(int errorCode, final String errorMessage) {
            Logger.w(TAG, "[onFailed]-errorCode=" + errorCode 
                    + "_errorMsg=" + errorMessage);
            if (mCallback != null) {
                // errorCode is only logged; the callback receives just the message wrapped in a
                // CommonException.
                mCallback.onError(new CommonException(errorMessage));
            }
        }
    };
}
