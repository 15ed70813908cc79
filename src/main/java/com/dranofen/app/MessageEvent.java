/*
 * Event object passed on the EventBus: a fixed code gives its meaning, and the mutable extra
 * fields carry a text or a number such as a progress percentage.
 */
package com.dranofen.app;

public class MessageEvent {
    public final int eventCode;
    public static final int START = 1;
    public static final int FINISH = 2;
    public static final int FAILURE = 3;
    public static final int ALREADY_RUNNING = 4;
    public static final int SUCCEED = 5;

    public static final int ON_SHARE = 100;
    public static final int GO_PLAY = 101;
    public static final int CONVERTING_PROGRESS_UPDATE = 102;
    public static final int CONVERTING_DONE = 103;
    public static final int SHOW_FULL_ADS = 104;

    public String extra;
    public int extraInteger;

    public MessageEvent(int status) {
        this.eventCode = status;
    }
}
