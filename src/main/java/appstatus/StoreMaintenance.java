/*
 * Holds the raw flag text of five stores. It also supplies text, the null-keeping string reader
 * that AppStatusData uses too.
 */
package appstatus;

import org.json.JSONObject;

/**
 * Maintenance flag of each store; "1" means the store is under maintenance.
 */
public class StoreMaintenance {
    private String one;
    private String google;
    private String huawei;
    private String galaxy;
    private String nowgg;

    public static StoreMaintenance fromJson(JSONObject json) {
        StoreMaintenance stores = new StoreMaintenance();
        stores.one = text(json, "one");
        stores.google = text(json, "google");
        stores.huawei = text(json, "huawei");
        stores.galaxy = text(json, "galaxy");
        stores.nowgg = text(json, "nowgg");
        return stores;
    }

    /** A string member, or null when it is missing or JSON null. */
    static String text(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null; otherwise optString gives the
        // value as text, so {"google":1} yields "1", while {"google":null} and {} yield null.
        return json.isNull(name) ? null : json.optString(name);
    }

    public String getOne() {
        return one;
    }

    public String getGoogle() {
        return google;
    }

    public String getHuawei() {
        return huawei;
    }

    public String getGalaxy() {
        return galaxy;
    }

    public String getNowgg() {
        return nowgg;
    }
}
