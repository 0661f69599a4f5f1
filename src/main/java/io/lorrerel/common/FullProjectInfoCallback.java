/*
 * Uses the parent's LorreRel for DashboardUrlCallback's storing, and adds only the reference to
 * that FullLoginCallback.
 */
package io.lorrerel.common;

/**
 * Project info after a full login: stores the dashboard url.
 */
class FullProjectInfoCallback extends DashboardUrlCallback {
    final FullLoginCallback parent;

    FullProjectInfoCallback(FullLoginCallback parent) {
        super(parent.lorreRel);
        this.parent = parent;
    }
}
