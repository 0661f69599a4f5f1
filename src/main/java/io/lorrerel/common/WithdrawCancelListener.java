/*
 * Click handler for the withdrawal dialog's cancel button; it clears the token through the SDK
 * setting and ignores the button index it is given.
 */
package io.lorrerel.common;

import android.content.DialogInterface;

/**
 * Cancel of the withdrawal dialog: forgets the token that the 409 body stored.
 */
class WithdrawCancelListener implements DialogInterface.OnClickListener {
    final SimpleLoginCallback parent;

    WithdrawCancelListener(SimpleLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.lorreRel.setting.setToken("");
    }
}
