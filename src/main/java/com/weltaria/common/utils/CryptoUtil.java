/*
 * Encrypts and decrypts strings with AES through one shared crypt method. encrypt and decrypt
 * differ only in the cipher mode they pass.
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16/24/32-character key, PKCS5 padding; CBC with the given IV, ECB when the IV is null.
 * Cipher text is Base64 (no line breaks). Null when the input can't be handled. CryptUtil is the same.
 */
public class CryptoUtil {
    private static String crypt(int mode, String data, String key, String iv) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes are the AES key, so 16, 24 or 32 bytes select AES-128, -192 or
            // -256. Any other length throws and gives null.
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                // A CBC IV must be 16 bytes once UTF-8 encoded, or init throws and the result is
                // null.
                cipher.init(mode, spec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            }
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            // Decoding with DEFAULT also accepts Base64 that contains line breaks. A wrong key
            // typically fails the padding check and gives null.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("COM-CryptoUtil", (mode == Cipher.ENCRYPT_MODE ? "encrypt: " : "decrypt: ") + e);
            return null;
        }
    }

    public static String encrypt(String data, String key, String iv) {
        return crypt(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static String decrypt(String data, String key, String iv) {
        return crypt(Cipher.DECRYPT_MODE, data, key, iv);
    }
}
