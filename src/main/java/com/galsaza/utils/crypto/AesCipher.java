/*
 * Encrypts and decrypts strings with AES in CFB mode without padding, passing ciphertext around as
 * Base64 text. Both methods use the same key handling and the same fixed IV, so text from encrypt
 * comes back through decrypt when given the same key.
 */
package com.galsaza.utils.crypto;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Returns null instead of throwing on any failure, such as malformed Base64 or a key whose
     * bytes are not 16, 24 or 32 long, which cipher init rejects.
     */
    public static String decrypt(String key, String encrypted) {
        try {
            byte[] encryptedData = Base64.decode(encrypted.getBytes(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            // The IV is zero bytes sized by getBlockSize (16 for AES), the same in both methods,
            // and CFB keeps output length equal to input length.
            AlgorithmParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] decrypted = cipher.doFinal(encryptedData);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String encrypt(String key, String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            AlgorithmParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            byte[] encrypted = cipher.doFinal(plaintext.getBytes());
            // Base64.DEFAULT adds line breaks and a trailing newline, and decode with the same
            // flag accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
