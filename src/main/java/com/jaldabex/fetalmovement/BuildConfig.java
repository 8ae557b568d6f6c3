package com.jaldabex.fetalmovement;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
