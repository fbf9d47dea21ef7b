/*
 * Turns strings into Base64 AES-CBC ciphertext and back, with no cipher padding. encrypt is
 * reached through a lazily created singleton and pads the input with zero bytes itself; decrypt is
 * static and returns null on any failure.
 */
package com.galsaza.view.pagesmsccontent.easylink.core.link.protocol;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static AesCipher instance;

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    /**
     * Encrypts the zero-padded string with AES/CBC and a zero IV, returning Base64.
     */
    public String encrypt(String str, String encoding, String key, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] strBytes = str.getBytes();
        int length = strBytes.length;
        // Always adds 1 to 16 zero bytes: 5 bytes become 16, and an input of exactly 16 bytes
        // gains a whole block to become 32.
        int realLength = 16 - (length % 16) + length;
        byte[] padded = new byte[realLength];
        System.arraycopy(strBytes, 0, padded, 0, length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key string's bytes are the AES key, so there must be 16, 24 or 32 of them or init
        // throws InvalidKeyException.
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        strBytes = cipher.doFinal(padded);
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the output.
        str = Base64.encodeToString(strBytes, 0);
        return str;
    }


    public static String decrypt(String str, String key) {
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = Base64.decode(str.getBytes(), Base64.DEFAULT);
            // The decoded bytes must be a multiple of 16 long. The zero bytes that encrypt
            // appended stay at the end of the returned string. Any exception, such as a bad key
            // length, is printed and gives null.
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
