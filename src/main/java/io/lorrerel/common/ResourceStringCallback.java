/*
 * Turns the outcome of a common request into an answer for the parent's listener. A success
 * becomes the localized success message string.
 */
package io.lorrerel.common;

class ResourceStringCallback implements LorreRelCommonListener {
    final CommonRequestCallback parent;

    ResourceStringCallback(CommonRequestCallback parent) {
        this.parent = parent;
    }

    /**
     * The success text is read from string resources using the parent's application context, so it
     * follows the device locale.
     */
    @Override
    public void onSuccess() {
        String message = LorreRelUtils.getStringByRes(parent.lorreRel.applicationContext, StringRes.success_message);
        parent.listener.onSuccess(message);
    }

    /**
     * Failure is logged and handed on to the parent's listener.
     */
    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w(error.getMessage());
        parent.listener.onFailure(error);
    }
}
