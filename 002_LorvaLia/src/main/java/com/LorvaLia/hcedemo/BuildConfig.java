package com.lorvalia.hcedemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
