/*
 * Decides the app's status from the app-status reply. Maintenance is checked first. If the current
 * store is under maintenance, the listener gets a maintenance status carrying a message chosen by
 * language. Otherwise, when the reply has update data, a store status request is made and
 * StoreStatusCallback takes over with the reply. Only when neither applies does the parent's
 * listener get a plain success.
 */
package io.lorrerel.common;

import android.text.TextUtils;

import java.util.Locale;

class MaintenanceCallback implements LorreRelNetworkListener<appstatus.AppStatusData> {
    final AppStatusCallback parent;

    MaintenanceCallback(AppStatusCallback parent) {
        this.parent = parent;
    }

    public void handleAppStatusResponse(appstatus.AppStatusData o) {
        // Maintenance applies only when the flag of the current store is "1"
        boolean inMaintenance = false;
        if (o.getMaintenance() != null && o.getMaintenance().getStores() != null) {
            appstatus.StoreMaintenance stores = o.getMaintenance().getStores();
            // A store not listed in the switch, or a reply with no maintenance or store data,
            // stays out of maintenance.
            switch (parent.lorreRel.store) {
                case ONE:
                    inMaintenance = !TextUtils.isEmpty(stores.getOne()) && stores.getOne().equals("1");
                    break;
                case GOOGLE:
                    inMaintenance = !TextUtils.isEmpty(stores.getGoogle()) && stores.getGoogle().equals("1");
                    break;
                case HUAWEI:
                    inMaintenance = !TextUtils.isEmpty(stores.getHuawei()) && stores.getHuawei().equals("1");
                    break;
                case GALAXY:
                    inMaintenance = !TextUtils.isEmpty(stores.getGalaxy()) && stores.getGalaxy().equals("1");
                    break;
                case NOWGG:
                    inMaintenance = !TextUtils.isEmpty(stores.getNowgg()) && stores.getNowgg().equals("1");
                    break;
                default:
                    break;
            }
        }

        if (inMaintenance) {
            String language = LorreRelLocale.getServerLanguage(parent.lorreRel.applicationContext);
            LorreRelLog.d("language - " + language);
            String maintenanceMessage = "";

            // The first message whose language contains the server language wins, by substring.
            // For example, server language "en" matches an item language of "en-US".
            for (appstatus.MaintenanceMessage item : o.getMaintenance().getMessages()) {
                if (item != null && item.getLanguage().contains(language)) {
                    maintenanceMessage = item.getMessage();
                    break;
                }
            }

            // If no language matches, the first message marked as default is used.
            if (TextUtils.isEmpty(maintenanceMessage)) {
                for (appstatus.MaintenanceMessage item : o.getMaintenance().getMessages()) {
                    if (item != null && item.getIsDefault() != null && item.getIsDefault()) {
                        maintenanceMessage = item.getMessage();
                        break;
                    }
                }
            }

            // If there is still no text, the bundled default maintenance message is used.
            if (TextUtils.isEmpty(maintenanceMessage)) {
                maintenanceMessage = LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), StringRes.maintenance_default_message);
            }
            LorreRelAppStatus lorreRelAppStatus = new LorreRelAppStatus(maintenanceMessage, o.getMaintenance().getUrl(), o.getMaintenance().getStartedAt(), o.getMaintenance().getEndedAt());
            // Maintenance ends the check here, so update data in the same reply is not looked at.
            parent.listener.onMainternance(lorreRelAppStatus);
            return;
        }

        if (o.getUpdate() != null) {
            // The original reply is passed on so StoreStatusCallback can still read its update
            // data. The parent's listener is then answered from that callback, not here.
            parent.lorreRel.graphQLRequest.requestStoreStatus(parent.lorreRel.projectId, parent.lorreRel.store.name().toLowerCase(Locale.ENGLISH), new StoreStatusCallback(this, o));
            return;
        }

        parent.listener.onSuccess();
    }

    @Override
    public void onSuccess(appstatus.AppStatusData o) {
        handleAppStatusResponse(o);
    }

    @Override
    public void onFailure(LorreRelError error) {
        LorreRelLog.w(error.toString());
        parent.listener.onFailure(error);
    }
}
