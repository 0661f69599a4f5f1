/*
 * Keeps its SimpleLoginCallback and hands that callback's lorreRel to the DashboardUrlCallback
 * base.
 */
package io.lorrerel.common;

/**
 * Project info after a game-service login: stores the dashboard url.
 */
class ProjectInfoCallback extends DashboardUrlCallback {
    final SimpleLoginCallback parent;

    ProjectInfoCallback(SimpleLoginCallback parent) {
        super(parent.lorreRel);
        this.parent = parent;
    }
}
