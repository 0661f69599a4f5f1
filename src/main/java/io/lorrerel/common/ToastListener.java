/*
 * Turns both outcomes of a string request into a toast through LorreRel.safetyToast;
 * WithdrawRestoreListener hands one to CommonRequestCallback for the withdraw-cancel.
 */
package io.lorrerel.common;

/**
 * Shows the outcome of a request as a toast: the message handed on, or the error's message.
 */
class ToastListener implements LorreRelListener<String> {
    final LorreRel lorreRel;

    ToastListener(LorreRel lorreRel) {
        this.lorreRel = lorreRel;
    }

    @Override
    public void onSuccess(String message) {
        lorreRel.safetyToast(message);
    }

    @Override
    public void onFailure(LorreRelError error) {
        lorreRel.safetyToast(error.getMessage());
    }
}
