/*
 * Stand-in for the Easemob chat SDK (not the SDK itself): the callback of the asynchronous chat
 * calls (login, send). Only the members the app calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
