/*
 * A single shared instance is created when the class loads; start and stop set or clear its
 * started flag and do nothing else.
 */
package io.lorrerel.common;

/**
 * Started and stopped with the pay screen; it only records whether it is started.
 */
public class LorreRelChat {
    private static final LorreRelChat instance = new LorreRelChat();
    private boolean started = false;

    public static LorreRelChat getInstance() {
        return instance;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
