package com.tortatro.ecotextile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
