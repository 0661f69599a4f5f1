/*
 * Logs under the label "push token" through LogOnlyCallback, holding the FullLoginCallback that
 * started the request.
 */
package io.lorrerel.common;

/**
 * Callback for the push token request made after a full login. Results are only logged.
 */
class FCMTokenCallback extends LogOnlyCallback {
    final FullLoginCallback parent;

    FCMTokenCallback(FullLoginCallback parent) {
        super("push token");
        this.parent = parent;
    }
}
