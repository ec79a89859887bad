package com.cyvaza.readingshare;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
