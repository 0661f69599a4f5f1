/*
 * Immutable value handed to the app status listener for maintenance or a needed update: each field
 * is set once in the constructor and only read back.
 */
package io.lorrerel.common;

/**
 * What the app shows for maintenance or an update: the message, a url and the times.
 */
public class LorreRelAppStatus {
    private final String message;
    private final String url;
    /**
     * Times are kept as the strings given, unparsed; StoreStatusCallback passes null for both.
     */
    private final String startedAt;
    private final String endedAt;

    public LorreRelAppStatus(String message, String url, String startedAt, String endedAt) {
        this.message = message;
        this.url = url;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getEndedAt() {
        return endedAt;
    }
}
