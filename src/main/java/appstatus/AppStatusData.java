/*
 * Turns the app status JSON into a Maintenance and an Update. Each is left null when its object is
 * missing or is not a JSON object, so a null getter means none. String fields go through
 * StoreMaintenance.text, which gives null rather than "" for absent or JSON null members.
 */
package appstatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the SDK server's app status: the maintenance (null when none) and the update (null when
 * the app is up to date).
 */
public class AppStatusData {
    private Maintenance maintenance;
    private Update update;

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public Update getUpdate() {
        return update;
    }

    /**
     * Reads the "appStatus" object of the answer.
     */
    public static AppStatusData fromJson(JSONObject json) {
        AppStatusData data = new AppStatusData();
        JSONObject maintenance = json.optJSONObject("maintenance");
        if (maintenance != null) {
            data.maintenance = new Maintenance();
            JSONObject stores = maintenance.optJSONObject("stores");
            if (stores != null) {
                // stores stays null when the maintenance object has no stores object.
                data.maintenance.stores = StoreMaintenance.fromJson(stores);
            }
            JSONArray messages = maintenance.optJSONArray("messages");
            if (messages != null) {
                for (int i = 0; i < messages.length(); i++) {
                    // A JSON null element is kept as a null entry, so the list keeps the array's
                    // length and positions: [null, {...}] gives two entries, the first null.
                    data.maintenance.messages.add(messages.isNull(i) ? null : MaintenanceMessage.fromJson(messages.optJSONObject(i)));
                }
            }
            // url, startedAt and endedAt are copied as text, null when missing; no date parsing
            // happens here.
            data.maintenance.url = StoreMaintenance.text(maintenance, "url");
            data.maintenance.startedAt = StoreMaintenance.text(maintenance, "startedAt");
            data.maintenance.endedAt = StoreMaintenance.text(maintenance, "endedAt");
        }
        JSONObject update = json.optJSONObject("update");
        if (update != null) {
            data.update = new Update();
            data.update.message = StoreMaintenance.text(update, "message");
        }
        return data;
    }

    public static class Maintenance {
        private StoreMaintenance stores;
        /**
         * Never null: it is empty when the answer has no messages array.
         */
        private final List<MaintenanceMessage> messages = new ArrayList<>();
        private String url;
        private String startedAt;
        private String endedAt;

        public StoreMaintenance getStores() {
            return stores;
        }

        public List<MaintenanceMessage> getMessages() {
            return messages;
        }

        public String getUrl() {
            return url;
        }

        public String getStartedAt() {
            return startedAt;
        }

        public String getEndedAt() {
            return endedAt;
        }
    }

    public static class Update {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
