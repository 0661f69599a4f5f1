/*
 * Logs under "push token" like FCMTokenCallback, but holds the SimpleLoginCallback of a
 * game-service login as its parent.
 */
package io.lorrerel.common;

/**
 * Callback for the push token request made after a game-service login. Results are only logged.
 */
class GameServiceFCMTokenCallback extends LogOnlyCallback {
    final SimpleLoginCallback parent;

    GameServiceFCMTokenCallback(SimpleLoginCallback parent) {
        super("push token");
        this.parent = parent;
    }
}
