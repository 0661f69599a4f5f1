/*
 * Handles the advertising ID fetched after a simple login. When isLAT is true the ID is blanked,
 * and it is then saved in settings and sent to the server.
 */
package io.lorrerel.common;

class AdidCallback implements adid.AdidClient.Listener {
    final SimpleLoginCallback parent;

    AdidCallback(SimpleLoginCallback parent) {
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
        parent.lorreRel.graphQLRequest.setAdid(parent.lorreRel.projectId, adid, new AdidUpdateCallback(this));
    }
}
