package com.melranix.copipe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
