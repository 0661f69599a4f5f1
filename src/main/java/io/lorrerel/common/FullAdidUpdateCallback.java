/*
 * Receives the server's reply to the advertising ID update started by FullAdidCallback. A success
 * is routed to handleFullAdidUpdateResponse.
 */
package io.lorrerel.common;

class FullAdidUpdateCallback implements LorreRelNetworkListener<device.DeviceMutationData> {
    final FullAdidCallback parent;

    FullAdidUpdateCallback(FullAdidCallback parent) {
        this.parent = parent;
    }

    public void handleFullAdidUpdateResponse(device.DeviceMutationData o) {

    }

    @Override
    public void onSuccess(device.DeviceMutationData o) {
        handleFullAdidUpdateResponse(o);
    }

    @Override
    public void onFailure(LorreRelError error) {

    }
}
