package com.calvafen.menusdehoy.utils;

public class Constants {
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL = 1000;
    // The fastest update frequency, in milliseconds
    public static final long UPDATE_FASTEST_INTERVAL = 500;
    /**
     * The key is matched as an exact string, so the value must stay identical wherever it is
     * written and read.
     */
    public static final String ACTIVITY_KEY = "activites-key";
    // Action used for broadcasts
    public static final String BROADCAST_ACTION = "broadcast-action";
    // The detection interval in milliseconds
    public static final long ACTIVITY_RECOGNITION_INTERVAL = 0;

}
