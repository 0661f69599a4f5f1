/*
 * Callbacks of the app status check; StoreStatusCallback calls onNeedUpdate or onFailure.
 */
package io.lorrerel.common;

/**
 * Listener of the app status check.
 */
public interface LorreRelAppStatusListener {
    void onSuccess();

    void onFailure(LorreRelError error);

    void onMainternance(LorreRelAppStatus status);

    void onNeedUpdate(LorreRelAppStatus status);
}
