package com.peldatro.moran;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
