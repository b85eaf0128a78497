package de.belronex.ldtaschengeld;

public final class BuildConfig {
    public static final String APPLICATION_ID = "de.example.taschengeld";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final long TIMESTAMP = 1734453383221L;
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "2.7";
}
