/*
 * Encrypts and decrypts strings with one AES key kept in the Android Keystore under a fixed alias,
 * using GCM mode with no padding. generateKey must run before encrypt or decrypt, because
 * getSecretKey only looks the key up and never creates it. encrypt returns the IV followed by the
 * ciphertext in one array, and decrypt expects exactly that layout: the first 12 bytes are the IV
 * and the rest is the ciphertext plus its 128-bit tag.
 */
package io.lorrerel.channel.oauth;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * All members are static and each call reopens the keystore, so no state is kept between calls.
 */
public class CryptographyUtil {
    private static final String KEYSTORE_ALIAS = "my_keystore_alias";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    /**
     * GCM needs no padding. The key generated below is limited to this mode and padding, so a
     * cipher built from any other transformation would fail to init with it.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_GCM + "/"
            + KeyProperties.ENCRYPTION_PADDING_NONE;

    // 시크릿 키 생성
    public static void generateKey() throws GeneralSecurityException {
        // AndroidKeyStore 객체 생성
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        try {
            // The AndroidKeyStore provider takes a null load parameter. An IOException is
            // rewrapped so that callers only have to handle GeneralSecurityException.
            keyStore.load(null);
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to load keystore", e);
        }


        // 이미 시크릿 키가 있으면 스킵
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            // Returning early keeps the existing key. Regenerating it would leave every value
            // already encrypted under this alias impossible to decrypt.
            return;
        }

        // KeyGenParameterSpec 생성
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        // The key may encrypt and decrypt, but only with GCM and no padding, which matches
        // TRANSFORMATION. Randomized encryption is not turned off, so the Keystore picks a fresh
        // IV on each encrypt instead of taking one from the caller.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());

        // 시크릿 키 생성
        keyGenerator.generateKey();

    }

    // 키 불러오기
    private static SecretKey getSecretKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        // AndroidKeyStore 객체 생성
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);

        // 시크릿키 엔트리 조회
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(KEYSTORE_ALIAS, null);

        // 시크릿키 반환
        return secretKeyEntry.getSecretKey();
    }

    // 암호화 하기
    public static byte[] encrypt(String text) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 암호객체 생성
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // 암호화 초기화
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

        // 초기화 블럭
        byte[] iv = cipher.getIV();

        // 암호화 하기
        byte[] encryption = cipher.doFinal(text.getBytes("UTF-8"));

        // 초기화 블럭과 암호를 한 블럭에 넣기
        byte[] combined = new byte[iv.length + encryption.length];

        // 초기화 블럭 합치기
        System.arraycopy(iv, 0, combined, 0, iv.length);
        // 암호 합치기
        System.arraycopy(encryption, 0, combined, iv.length, encryption.length);

        // Layout example: a 12-byte IV and a 5-byte UTF-8 text give 5 ciphertext bytes plus a
        // 16-byte tag, so the combined array is 12 + 21 = 33 bytes.
        return combined;
    }

    // 복호화 하기
    public static String decrypt(byte[] encode) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 암호화된 데이터에서 초기화 블럭과 데이터 분리하기
        GCMParameterSpec spec = new GCMParameterSpec(128, encode, 0, 12);

        // 암호화 객체 생성
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);

        // 복호화 초기화
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec);

        // 복호화 작업
        byte[] decode = cipher.doFinal(encode, 12, encode.length-12);

        // doFinal checks the tag over the bytes after the 12-byte IV and throws if the data or the
        // key does not match, so altered input never yields text.
        return new String(decode, "UTF-8");
    }
}
