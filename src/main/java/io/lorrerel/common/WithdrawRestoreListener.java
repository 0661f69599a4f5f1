/*
 * Click handler that asks the GraphQL request layer to cancel the withdrawal of one member in the
 * SDK's project, and routes the answer through CommonRequestCallback into a ToastListener.
 */
package io.lorrerel.common;

import android.content.DialogInterface;

/**
 * Restore of the withdrawal dialog: sends the withdraw-cancel for the member and shows the outcome
 * as a toast.
 */
class WithdrawRestoreListener implements DialogInterface.OnClickListener {
    final SimpleLoginCallback parent;
    final String memberId;

    WithdrawRestoreListener(SimpleLoginCallback parent, String memberId) {
        this.parent = parent;
        this.memberId = memberId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.lorreRel.graphQLRequest.cancelWithdraw(parent.lorreRel.projectId, memberId, new CommonRequestCallback(parent.lorreRel, new ToastListener(parent.lorreRel)));
    }
}
