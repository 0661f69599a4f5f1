/*
 * Keeps the LorreRel instance and the listener together in final, package-private fields.
 */
package io.lorrerel.common;

/**
 * Holds the app status listener while the status requests run.
 */
class AppStatusCallback {
    final LorreRel lorreRel;
    final LorreRelAppStatusListener listener;

    AppStatusCallback(LorreRel lorreRel, LorreRelAppStatusListener listener) {
        this.lorreRel = lorreRel;
        this.listener = listener;
    }
}
