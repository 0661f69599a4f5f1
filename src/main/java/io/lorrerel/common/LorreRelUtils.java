/*
 * Static helpers for resource lookup, decoding server ids and checking email addresses.
 */
package io.lorrerel.common;

import android.content.Context;
import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;

public class LorreRelUtils {

    /**
     * Resolves through LorreRel's application context rather than one passed in.
     */
    public static String getStringByRes(int resId) {
        return getStringByRes(LorreRel.getInstance().getApplicationContext(), resId);
    }

    public static String getStringByRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * The id of a resource by its name; the name may carry a "@type/" prefix.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        // For type "string", "@string/title" drops its first 8 characters, "@string/", to become
        // "title"; a bare "title" is used unchanged. getIdentifier returns 0 when nothing matches.
        String plainName = name.startsWith("@" + type + "/") ? name.substring(type.length() + 2) : name;
        return context.getResources().getIdentifier(plainName, type, packageName);
    }

    /**
     * The server's global id is base64 of "Type:id"; returns the plain id.
     */
    public static String getGraphQLId(String globalId) {
        // Example: a global id that decodes to "User:42" yields "42"; with no colon, indexOf gives
        // -1, so the whole decoded text is returned.
        String decoded = new String(Base64.decode(globalId, Base64.DEFAULT), StandardCharsets.UTF_8);
        return decoded.substring(decoded.indexOf(':') + 1);
    }

    public static boolean validateEmailWithString(String email) {
        // Null is rejected before the matcher runs, and the whole string must match Android's
        // email pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
