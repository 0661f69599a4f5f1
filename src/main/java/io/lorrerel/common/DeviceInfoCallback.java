/*
 * Receives the server's reply to the device-info request made by SimpleLoginCallback after a
 * login. A success is passed to handleDeviceInfoResponse.
 */
package io.lorrerel.common;

class DeviceInfoCallback implements LorreRelNetworkListener<device.DeviceMutationData> {
    final SimpleLoginCallback parent;

    DeviceInfoCallback(SimpleLoginCallback parent) {
        this.parent = parent;
    }

    public void handleDeviceInfoResponse(device.DeviceMutationData o) {

    }

    @Override
    public void onSuccess(device.DeviceMutationData o) {
        handleDeviceInfoResponse(o);
    }

    @Override
    public void onFailure(LorreRelError error) {

    }
}
