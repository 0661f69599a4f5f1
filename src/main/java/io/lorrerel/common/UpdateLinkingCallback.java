/*
 * Gives LogOnlyCallback the name updateLinking and keeps the FullLoginCallback this request was
 * made from.
 */
package io.lorrerel.common;

/**
 * Callback for the updateLinking request made after a full login. Results are only logged.
 */
class UpdateLinkingCallback extends LogOnlyCallback {
    final FullLoginCallback parent;

    UpdateLinkingCallback(FullLoginCallback parent) {
        super("updateLinking");
        this.parent = parent;
    }
}
