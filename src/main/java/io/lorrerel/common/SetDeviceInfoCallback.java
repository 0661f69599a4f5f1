/*
 * Receives the server's reply to the device-info request made by FullLoginCallback after a full
 * login. A success is passed to handleSetDeviceInfoResponse.
 */
package io.lorrerel.common;

class SetDeviceInfoCallback implements LorreRelNetworkListener<device.DeviceMutationData> {
    final FullLoginCallback parent;

    SetDeviceInfoCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    public void handleSetDeviceInfoResponse(device.DeviceMutationData o) {

    }

    @Override
    public void onSuccess(device.DeviceMutationData o) {
        handleSetDeviceInfoResponse(o);
    }

    @Override
    public void onFailure(LorreRelError error) {

    }
}
