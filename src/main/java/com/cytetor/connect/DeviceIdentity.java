/*
 * Encrypts and decrypts strings with AES-GCM under one 256-bit key. The first construction draws
 * the key and stores it Base64-encoded in private preferences, and every later construction
 * decodes the same stored key. encryptValue and decryptValue share one layout: a 12-byte IV, then
 * the sealed bytes, all Base64-encoded. They have the same signatures as
 * CatalogStorageCodec.Secrets.
 */
package com.cytetor.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/GCM with a random key made once per install and kept in private preferences. */
final class DeviceIdentity {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKeySpec key;

    DeviceIdentity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE);
        String stored = prefs.getString("catalog_key", null);
        if (stored == null) {
            // 32 random bytes give an AES-256 key.
            byte[] fresh = new byte[32];
            RANDOM.nextBytes(fresh);
            stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before any value is encrypted
            // under it.
            prefs.edit().putString("catalog_key", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /** A fresh 12-byte IV per value, stored in front of the cipher text. */
    String encryptValue(String value) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        // doFinal returns the cipher text with the 128-bit GCM tag appended.
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    String decryptValue(String value) throws Exception {
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from the first 12 decoded bytes. A tampered tag or a different key makes
        // doFinal throw instead of returning text.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }
}
