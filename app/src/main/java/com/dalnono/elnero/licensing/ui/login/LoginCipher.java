/*
 * Encrypts and decrypts login text as Base64 strings using Triple DES in CBC mode with PKCS5
 * padding. encrypt turns the UTF-8 bytes into ciphertext and then into Base64, and decrypt
 * reverses those steps. Both build a fresh Cipher on each call from the fixed key and IV
 * constants, so equal inputs always give equal ciphertext.
 */
package com.dalnono.elnero.licensing.ui.login;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class LoginCipher {
    /*
    DESede stands for "Triple DES"
    */
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    /**
     * The UTF-8 bytes must form a key length DESede accepts, or cipher init throws.
     */
    private static final String KEY = "REPLACE_WITH_24_BYTE_KEY";
    /**
     * The IV must encode to exactly 8 bytes, the DES block size.
     */
    private static final String IV = "bombl@ar";

    static String encrypt(String loginDetails) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(encryptBytes(loginDetails));
    }

    static String decrypt(String loginDetails) throws GeneralSecurityException {
        // Malformed Base64 throws IllegalArgumentException from the decoder, outside the wrapping
        // done in decryptBytes.
        return decryptBytes(Base64.getDecoder().decode(loginDetails));
    }

    private static byte[] encryptBytes(String input)
            throws GeneralSecurityException {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            return cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    private static String decryptBytes(byte[] input)
            throws GeneralSecurityException {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            return new String(cipher.doFinal(input), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    private static Cipher createCipher(int mode) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher;
    }
}
