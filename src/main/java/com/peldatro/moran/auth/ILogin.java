/*
 * Contract for a login handler: log in, log out, and link a next handler.
 */
package com.peldatro.moran.auth;

/**
 * 登录接口
 *
 */
public interface ILogin {
    public void login(ILoginCallback callback);

    public void logout(ILoginCallback callback);

    public void setNext(ILogin processor);
}
