/*
 * Keeps its FullLoginCallback; the LogOnlyCallback base gets the label "setGDPR".
 */
package io.lorrerel.common;

/**
 * Callback for the setGDPR request made after a full login. Results are only logged.
 */
class SetGDPRCallback extends LogOnlyCallback {
    final FullLoginCallback parent;

    SetGDPRCallback(FullLoginCallback parent) {
        super("setGDPR");
        this.parent = parent;
    }
}
