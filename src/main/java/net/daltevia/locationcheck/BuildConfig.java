package net.daltevia.locationcheck;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
