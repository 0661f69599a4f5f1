/*
 * Unlike LorreRelAppStatusChannelListener it is not generic, and it has onExit in place of failure
 * and cancel callbacks.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * The outcomes of LorreRelChannelLoginDialog that close it.
 */
public interface LorreRelAppStatusChannelLoginDialogListener {
    void onExit();

    void onSuccess(LorreRelUserInfo userInfo);

    void onGameServiceConflict(LorreRelUserInfo userInfo);

    void onMainternance(LorreRelAppStatus appStatus);

    void onNeedUpdate(LorreRelAppStatus appStatus);
}
