/*
 * Clears the token by storing "", so AgreeSettings.getToken reads as no token; the login listener
 * is not called.
 */
package io.lorrerel.common;

import android.content.DialogInterface;

/**
 * Cancel of the withdrawal dialog: forgets the token that the 409 body stored.
 */
class FullWithdrawCancelListener implements DialogInterface.OnClickListener {
    final FullLoginCallback parent;

    FullWithdrawCancelListener(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.lorreRel.setting.setToken("");
    }
}
