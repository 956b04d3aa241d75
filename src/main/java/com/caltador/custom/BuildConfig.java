package com.caltador.custom;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
