/*
 * Stand-in for the channel SDK's extras: it names the channel this build plays on.
 */
package com.gzjkxiaomi;

public class Extend {

    private static final String CHANNEL_TYPE = "1";
    private static Extend instance;

    public static Extend getInstance() {
        if (instance == null) {
            instance = new Extend();
        }
        return instance;
    }

    public String getChannelType() {
        return CHANNEL_TYPE;
    }
}
