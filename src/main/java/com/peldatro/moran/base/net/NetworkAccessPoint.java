/*
 * Plain holder that NetworkManager fills with the active network type and proxy settings.
 */
package com.peldatro.moran.base.net;

public class NetworkAccessPoint {
    public String type = "";
    public String proxyHost = "";
    public String proxyPort = "";
    public boolean isWap = false;
}
