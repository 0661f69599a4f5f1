/*
 * Adds onCancel, which LorreRelChannel.login forwards unchanged from the channel.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelListener;

/**
 * A listener of a channel login, which the user can also cancel.
 */
public interface LorreRelChannelListener<T> extends LorreRelListener<T> {
    void onCancel();
}
