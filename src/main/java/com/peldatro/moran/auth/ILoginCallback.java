/*
 * Receives progress updates with a total and a description, then either success or a
 * CommonException error.
 */
package com.peldatro.moran.auth;

import com.peldatro.moran.base.util.CommonException;

/**
 * 登录回调
 *
 */
public interface ILoginCallback {
    public void onProgress(int totalSize, String description);

    public void onSuccess();

    public void onError(CommonException ex);
}
