/*
 * Apache DefaultHttpClient set up for the device's current network. The constructor builds a
 * NetworkManager and copies its proxy host, port and wap flag. It installs the proxy as the
 * default route when a host exists, and applies 30-second connect and read timeouts, an 8192-byte
 * socket buffer and an optional user agent. mLeakedException is set when the object is created and
 * cleared by close; finalize logs it if close never ran.
 */
package com.peldatro.moran.base.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldatro.moran.base.debug.Logger;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkProxyHttpClient extends DefaultHttpClient {
	private static final String TAG = "NetworkProxyHttpClient";
	private static final int HTTP_TIMEOUT_MS = 30 * 1000;
		
	private boolean mIsWapNetwork = false;
	private String mProxyHost = "";
	private String mProxyPort = "";
	
	public NetworkProxyHttpClient(Context context, String userAgent) {
		NetworkManager cm = new NetworkManager(context);
		NetworkAccessPoint ap = cm.getNetworkAccessPoint();
		mIsWapNetwork = ap.isWap;	
		mProxyHost = ap.proxyHost;	
		mProxyPort = ap.proxyPort;	
		Logger.d(TAG, "mIsWapNetwork=" + mIsWapNetwork + ";mProxyHost=" + mProxyHost
				+ ";mProxyPort=" + mProxyPort);
		// A proxy is set only when a host was found, and proxyPort must then parse as an integer.
		if (!TextUtils.isEmpty(mProxyHost)) {
			HttpHost proxy = new HttpHost(mProxyHost, Integer.valueOf(mProxyPort));
			getParams().setParameter("http.route.default-proxy", proxy);
		}

		HttpConnectionParams.setConnectionTimeout(getParams(), HTTP_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(getParams(), HTTP_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(getParams(), 8192);
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(getParams(), userAgent);
		}
	}

	public NetworkProxyHttpClient(Context cxt){
		this(cxt, null);
	}
	
	/**
	 * Wraps a NullPointerException thrown inside execute in a ClientProtocolException, so callers
	 * need only handle the declared IOException types.
	 */
	public HttpResponse executeSafely(HttpUriRequest request)
			throws ClientProtocolException, IOException {
		try {
			return execute(request);
		} catch (NullPointerException e) {
			throw new ClientProtocolException(e);
		}
	}

	/**
	 * Only the first call shuts down the connection manager; later calls find the marker cleared
	 * and do nothing.
	 */
	public void close() {
		if (mLeakedException != null) {
			getConnectionManager().shutdown();
			mLeakedException = null;
		}
	}
	
	public boolean isWap(){
		return mIsWapNetwork;
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = super.createHttpParams();
		// Expect-continue is off, so a POST sends its body without first waiting for a 100
		// Continue reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		return params;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mLeakedException != null) {
			Log.e(TAG, "Leak found", mLeakedException);
		}
	}
	
	private RuntimeException mLeakedException = new IllegalStateException(
			"NetworkProxyHttpClient created and never closed");	
}
