/*
 * Keeps a single string, the login user JSON, in private SharedPreferences after encrypting it
 * with CryptographyUtil and Base64-encoding the result. The constructor makes sure the Keystore
 * key exists before any save or read. A save replaces the previous value, and a read returns null
 * when nothing is stored or decryption fails.
 */
package io.lorrerel.channel.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class TokenManager {
    private static final String SHARED_PREFS_FILE = "secret_shared_prefs";
    private static final String TOKEN_KEY = "access_token";


    private SharedPreferences sharedPreferences;

    public TokenManager(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);

        try {
            CryptographyUtil.generateKey();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    // 토큰 저장하기
    public void saveAccessToken(String token) {
        try {
            byte[] encode = CryptographyUtil.encrypt(token);
            String encrypted = Base64.encodeToString(encode, Base64.DEFAULT);
            // apply writes to disk in the background, but SharedPreferences updates its memory
            // copy at once, so a read right after sees the new value.
            sharedPreferences.edit().putString(TOKEN_KEY, encrypted).apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    // 토큰 읽어오기
    public String getAccessToken() {
        String token = sharedPreferences.getString(TOKEN_KEY, null);

        if (token != null) {
            // Base64.DEFAULT matches the encoding used when saving. The decoded bytes are the IV
            // followed by the ciphertext.
            byte[] encrypted = Base64.decode(token, Base64.DEFAULT);
            String decrypted = null;
            try {
                decrypted = CryptographyUtil.decrypt(encrypted);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
            // Stays null when decryption fails, for example on a tag mismatch, so callers treat it
            // the same as no stored token.
            return decrypted;
        }

        return null;
    }

    // 토큰 지우기
    public void clearAccessToken() {
        sharedPreferences.edit().remove(TOKEN_KEY).apply();
    }
}
