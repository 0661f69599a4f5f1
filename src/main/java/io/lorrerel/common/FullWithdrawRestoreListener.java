/*
 * The token goes into the settings before cancelWithdraw is sent for the member in the project.
 * The answer runs through CommonRequestCallback, which refreshes linkings on success, and ends at
 * a ToastListener; the login listener is not told.
 */
package io.lorrerel.common;

import android.content.DialogInterface;

/**
 * Restore of the withdrawal dialog after a full login: sends the withdraw-cancel for the member,
 * with the token of the 409 body, and shows the outcome as a toast.
 */
class FullWithdrawRestoreListener implements DialogInterface.OnClickListener {
    final FullLoginCallback parent;
    final String memberId;
    final String token;

    FullWithdrawRestoreListener(FullLoginCallback parent, String memberId, String token) {
        this.parent = parent;
        this.memberId = memberId;
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.lorreRel.setting.setToken(token);
        parent.lorreRel.graphQLRequest.cancelWithdraw(parent.lorreRel.projectId, memberId, new CommonRequestCallback(parent.lorreRel, new ToastListener(parent.lorreRel)));
    }
}
