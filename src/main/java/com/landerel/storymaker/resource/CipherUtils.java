/*
 * Decrypts byte arrays with AES in CBC mode with PKCS5 padding, deriving the key from a passphrase
 * string. decrypt hashes the passphrase with md5, whose 16-byte digest serves as an AES-128 key.
 * It then builds a decrypting cipher with an IV from a constant literal and runs it over the whole
 * input in one doFinal call.
 */
package com.landerel.storymaker.resource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    /**
     * Returns null when the cipher cannot be created or initialised, after printing the stack
     * trace; mode is a Cipher constant such as DECRYPT_MODE.
     */
    private static Cipher createCipher(byte[] key, int mode) {
        Cipher cipher = null;
        try {
            IvParameterSpec secretIV = new IvParameterSpec("0102030405060708".getBytes());
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, secretIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public static byte[] md5(String s) throws NoSuchAlgorithmException {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        // Hashes the UTF-8 bytes, so the derived key does not depend on the platform default
        // charset.
        md5Digest.update(s.getBytes(StandardCharsets.UTF_8));
        return md5Digest.digest();
    }

    public static byte[] decrypt(String key, byte[] data) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = CipherUtils.md5(key);
        return CipherUtils.createCipher(bytes, Cipher.DECRYPT_MODE).doFinal(data);
    }
}
