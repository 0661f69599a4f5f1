/*
 * Holds R.anim.shake in a non-final static field, so it can be reassigned to swap the animation.
 */
package io.lorrerel.common;

import io.lorrerel.R;

/**
 * Animation resource ids held as plain ints, in the form of LorreRelResources.
 */
public final class AnimRes {
    private AnimRes() {
    }

    public static int shake = R.anim.shake;
}
