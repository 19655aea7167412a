package vn.garrevel.WordToText;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
