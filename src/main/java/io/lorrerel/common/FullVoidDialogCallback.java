/*
 * Any button of the void dialog fails the login with code 408, with the void_message string, read
 * through the SDK's application context, as its message.
 */
package io.lorrerel.common;

import android.content.DialogInterface;

/**
 * Closing the void dialog tells the login listener the 408 that the login callback kept back.
 */
class FullVoidDialogCallback implements DialogInterface.OnClickListener {
    final FullLoginCallback parent;

    FullVoidDialogCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.listener.onFailure(new LorreRelError(408, LorreRelUtils.getStringByRes(parent.lorreRel.applicationContext, StringRes.void_message)));
    }
}
