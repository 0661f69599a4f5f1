/*
 * onConsent repeats LorreRel.login with the activity, provider, user id, email, channel token,
 * name and listener kept in the parent; onClose fails the login with code 420 and the canceled
 * string.
 */
package io.lorrerel.common;

/**
 * The GDPR page's outcome: consent sends the same login again; closing fails the login.
 */
class GDPRDialogCallback implements LorreRelGDPRDialog.Callback {
    final FullLoginCallback parent;

    GDPRDialogCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onConsent() {
        parent.lorreRel.login(parent.activity, parent.provider, parent.userId, parent.email, parent.channelToken, parent.userName, parent.listener);
    }

    @Override
    public void onClose() {
        parent.listener.onFailure(new LorreRelError(420, LorreRelUtils.getStringByRes(parent.lorreRel.applicationContext, StringRes.canceled)));
    }
}
