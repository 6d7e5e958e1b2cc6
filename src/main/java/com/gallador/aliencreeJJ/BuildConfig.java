package com.gallador.aliencreeJJ;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
