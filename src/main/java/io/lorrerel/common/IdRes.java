/*
 * These view id fields are not final, so code can reassign them at run time.
 */
package io.lorrerel.common;

import io.lorrerel.R;

/**
 * View id resources held as plain ints, in the form of LorreRelResources.
 */
public final class IdRes {
    private IdRes() {
    }

    public static int webView = R.id.webView;
    public static int progress = R.id.progress;
}
