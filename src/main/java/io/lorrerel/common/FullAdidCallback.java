/*
 * Handles the advertising ID fetched after a full login. When isLAT is true the ID is blanked to
 * an empty string, and it is then saved in settings and sent to the server.
 */
package io.lorrerel.common;

class FullAdidCallback implements adid.AdidClient.Listener {
    final FullLoginCallback parent;

    FullAdidCallback(FullLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onAdidReceived(String adid, boolean isLAT) {
        if (isLAT) {
            adid = "";
        }

        if (parent.lorreRel.setting != null) {
            parent.lorreRel.setting.setAdid(adid);
        }
        parent.lorreRel.graphQLRequest.setAdid(parent.lorreRel.projectId, adid, new FullAdidUpdateCallback(this));
    }
}
