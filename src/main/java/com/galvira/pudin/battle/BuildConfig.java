package com.galvira.pudin.battle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
