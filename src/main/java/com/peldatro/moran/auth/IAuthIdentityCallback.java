/*
 * Callback for an identity check that either succeeds or fails with a CommonException.
 */
package com.peldatro.moran.auth;

import com.peldatro.moran.base.util.CommonException;

/**
 * 鉴定回调
 *
 */
public interface IAuthIdentityCallback {
    public void onSuccess();

    public void onError(CommonException ex);
}
