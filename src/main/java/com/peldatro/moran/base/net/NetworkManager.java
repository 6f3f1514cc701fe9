/*
 * Inspects the active connection once, at construction, and records in a NetworkAccessPoint
 * whether traffic must go through a proxy. Wi-Fi needs none. A mobile connection is classified by
 * the prefix of its extra info: some prefixes map to fixed proxy hosts, and unmatched ones fall
 * back to the system default proxy. The static isNetworkConnected is a separate check that the
 * task queue makes before running each task.
 */
package com.peldatro.moran.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

public class NetworkManager{
	private NetworkAccessPoint mNetworkAccessPoint = null;
	
	public NetworkManager(Context cxt){
		init(cxt);
	}
	
	private void init(Context cxt) {
		mNetworkAccessPoint = new NetworkAccessPoint();
		checkNetworkConfiguration(cxt);
	}
	
	public NetworkAccessPoint getNetworkAccessPoint(){
		return mNetworkAccessPoint;
	}
	
	private void checkNetworkConfiguration(Context cxt){
		ConnectivityManager connectivityManager = (ConnectivityManager) cxt
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network or no type name, the access point keeps its defaults: empty type,
		// host and port, and isWap false.
		if (networkInfo != null && !TextUtils.isEmpty(networkInfo.getTypeName())) {
			if(TextUtils.equals(networkInfo.getTypeName().toLowerCase(), "wifi")){
				mNetworkAccessPoint.type = "wifi";
				mNetworkAccessPoint.isWap = false;
			}else{
				checkCarrierNetworkInfo(cxt, networkInfo);
			}
		}
	}
		
	private void checkCarrierNetworkInfo(Context cxt, NetworkInfo networkInfo){
		String extraInfo = networkInfo.getExtraInfo();
		if(!TextUtils.isEmpty(extraInfo)){
			// Lowercased so the prefix checks ignore case; e.g. an extra info of "CMWAP" matches
			// "cmwap", which sets isWap and the fixed host on port 80.
			extraInfo = networkInfo.getExtraInfo().toLowerCase();
			if(extraInfo.startsWith("cmnet")||extraInfo.startsWith("uninet")||
					extraInfo.startsWith("ctnet")||extraInfo.startsWith("3gnet")){
				mNetworkAccessPoint.isWap = false;
				// type stores the whole lowercased string, not just the matched prefix.
				mNetworkAccessPoint.type = extraInfo;
			}else if(extraInfo.startsWith("cmwap")||extraInfo.startsWith("uniwap")
							  ||extraInfo.startsWith("3gwap")){
				mNetworkAccessPoint.isWap = true;
				mNetworkAccessPoint.type = extraInfo;
				mNetworkAccessPoint.proxyHost = "10.0.0.172";
				mNetworkAccessPoint.proxyPort = "80";
			}else if(extraInfo.startsWith("ctwap")){
				mNetworkAccessPoint.isWap = true;
				mNetworkAccessPoint.type = extraInfo;
				mNetworkAccessPoint.proxyHost = "10.0.0.200";
				mNetworkAccessPoint.proxyPort = "80";
			}else{
				checkNetworkDefaultProxyInfo();
			}
		}else{
			checkNetworkDefaultProxyInfo();
		}
	}
	
	/**
	 * A default host equal to one of the fixed wap hosts gets port 80. Any other host gets the
	 * default proxy port.
	 */
	private void checkNetworkDefaultProxyInfo(){
		// An empty default host leaves proxyHost empty, so NetworkProxyHttpClient installs no
		// proxy.
		String proxyHost = Proxy.getDefaultHost();
		if(!TextUtils.isEmpty(proxyHost)){
			mNetworkAccessPoint.proxyHost = proxyHost.trim();
			if(TextUtils.equals("10.0.0.172", mNetworkAccessPoint.proxyHost)){
				mNetworkAccessPoint.isWap = true;
				mNetworkAccessPoint.proxyPort = "80";
			}else if(TextUtils.equals("10.0.0.200", mNetworkAccessPoint.proxyHost)){
				mNetworkAccessPoint.isWap = true;
				mNetworkAccessPoint.proxyPort = "80";
			}else{
				mNetworkAccessPoint.isWap = false;
				mNetworkAccessPoint.proxyPort = String.valueOf(Proxy.getDefaultPort());
			}						
		}
		else{
			mNetworkAccessPoint.isWap = false;
		}	
	}
	
	/**
	 * Returns true while connecting as well as when connected, and false when there is no active
	 * network.
	 */
	public static boolean isNetworkConnected(Context cxt){
		ConnectivityManager connectivityManager = (ConnectivityManager) cxt
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo != null){
			return networkInfo.isConnectedOrConnecting();
		}		
		return false;
	}
}
