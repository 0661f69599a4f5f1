/*
 * Copies the gdpr JSON into one GdprInfo, which is always created; its booleans default to false
 * and its country fields to null when absent.
 */
package io.lorrerel.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the SDK server's GDPR info: whether GDPR applies and the agreement items to show.
 */
public class GdprData {
    private GdprInfo data;

    public GdprInfo getData() {
        return data;
    }

    /**
     * Reads the "gdpr" object of the answer.
     */
    static GdprData fromJson(JSONObject json) {
        GdprData result = new GdprData();
        result.data = new GdprInfo();
        // enabled and adAppEnabled read as false when missing.
        result.data.enabled = json.optBoolean("enabled");
        // euCountry and country stay null for missing or JSON null, so null and "" mean different
        // things.
        result.data.euCountry = json.isNull("euCountry") ? null : json.optString("euCountry");
        result.data.adAppEnabled = json.optBoolean("adAppEnabled");
        result.data.country = json.isNull("country") ? null : json.optString("country");
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                GdprItem gdprItem = new GdprItem();
                // code, title and url fall back to "" when missing.
                gdprItem.code = item.optString("code");
                gdprItem.title = item.optString("title");
                gdprItem.url = item.optString("url");
                // required has three states and is null when absent or JSON null, so callers must
                // check for null before unboxing it.
                gdprItem.required = item.isNull("required") ? null : item.optBoolean("required");
                result.data.items.add(gdprItem);
            }
        }
        return result;
    }

    public static class GdprInfo {
        public boolean enabled;
        /** "1" for an EU country. */
        public String euCountry;
        /**
         * Never null; it stays empty when items is missing or is not an array.
         */
        public List<GdprItem> items = new ArrayList<>();
        public boolean adAppEnabled;
        public String country;
    }

    public static class GdprItem {
        public String code;
        public String title;
        public String url;
        public Boolean required;

        /** The same flag as required. */
        public Boolean isMandatory() {
            return required;
        }
    }
}
