package com.dalrano.oiltycoon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
