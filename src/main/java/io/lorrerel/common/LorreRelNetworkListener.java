package io.lorrerel.common;

/**
 * Listener of one request to the SDK server; called on the main thread.
 */
public interface LorreRelNetworkListener<T> extends LorreRelListener<T> {
}
