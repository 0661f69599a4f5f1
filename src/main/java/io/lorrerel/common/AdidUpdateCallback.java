/*
 * Receives the server's reply to the advertising ID update started by AdidCallback. A success is
 * passed to handleAdidUpdateResponse.
 */
package io.lorrerel.common;

class AdidUpdateCallback implements LorreRelNetworkListener<device.DeviceMutationData> {
    final AdidCallback parent;

    AdidUpdateCallback(AdidCallback parent) {
        this.parent = parent;
    }

    public void handleAdidUpdateResponse(device.DeviceMutationData o) {

    }

    @Override
    public void onSuccess(device.DeviceMutationData o) {
        handleAdidUpdateResponse(o);
    }

    @Override
    public void onFailure(LorreRelError error) {

    }
}
