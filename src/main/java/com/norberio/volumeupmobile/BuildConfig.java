package com.norberio.volumeupmobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
