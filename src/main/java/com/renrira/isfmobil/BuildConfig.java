package com.renrira.isfmobil;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
