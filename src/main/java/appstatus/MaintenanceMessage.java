/*
 * Reads one entry of the maintenance messages array into language, message and a nullable default
 * flag.
 */
package appstatus;

import org.json.JSONObject;

/**
 * One maintenance message in one language.
 */
public class MaintenanceMessage {
    private String language;
    private String message;
    private Boolean isDefault;

    public static MaintenanceMessage fromJson(JSONObject json) {
        MaintenanceMessage item = new MaintenanceMessage();
        // language and message become "" when missing, unlike the null that StoreMaintenance.text
        // gives.
        item.language = json.optString("language");
        item.message = json.optString("message");
        // isDefault has three states: null when absent or JSON null, otherwise optBoolean's
        // result, which is false for a value it can't read as a boolean.
        item.isDefault = json.isNull("isDefault") ? null : json.optBoolean("isDefault");
        return item;
    }

    public String getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }
}
