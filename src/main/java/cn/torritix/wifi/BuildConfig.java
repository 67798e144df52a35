package cn.torritix.wifi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
