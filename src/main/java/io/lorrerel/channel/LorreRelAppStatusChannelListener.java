/*
 * Extends the channel listener with the app status outcomes; LorreRelChannel.login forwards
 * onMainternance and onNeedUpdate to it unchanged.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * A listener of a channel login that also hears the app status check: maintenance and update.
 */
public interface LorreRelAppStatusChannelListener<T> extends LorreRelChannelListener<T> {
    void onGameServiceConflict(LorreRelUserInfo userInfo);

    void onMainternance(LorreRelAppStatus appStatus);

    void onNeedUpdate(LorreRelAppStatus appStatus);
}
