/*
 * Keeps its FullLoginCallback; the LogOnlyCallback base gets the label "setAgree".
 */
package io.lorrerel.common;

/**
 * Callback for the setAgree request made after a full login. Results are only logged.
 */
class SetAgreeCallback extends LogOnlyCallback {
    final FullLoginCallback parent;

    SetAgreeCallback(FullLoginCallback parent) {
        super("setAgree");
        this.parent = parent;
    }
}
