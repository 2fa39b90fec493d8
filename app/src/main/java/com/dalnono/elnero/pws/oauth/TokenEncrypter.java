/*
 * Encrypts a list of string fields into one token of Base64 ciphertexts joined by '$'. When every
 * field's UTF-8 form fits the RSA key's PKCS#1 limit, each field is encrypted directly with the
 * public key. Otherwise each field is encrypted with an AES key, and that key, RSA-encrypted, is
 * appended as the last segment. The AES key comes from the constructor or is generated on first
 * need and then reused by the same instance.
 */
package com.dalnono.elnero.pws.oauth;

import com.dalnono.elnero.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

class TokenEncrypter {
    public static final String AES_TRANSFORMATION = "AES";

    private final PublicKey _publicKey;
    private final String _transformation;
    private SecretKey _aesKey;

    public TokenEncrypter(PublicKey publicKey, String transformation) {
        this(publicKey, transformation, null);
    }

    public TokenEncrypter(PublicKey publicKey, String transformation, SecretKey aesKey) {
        _publicKey = publicKey;
        _transformation = transformation;
        // A null aesKey is allowed; getKey then generates one the first time the AES path runs.
        _aesKey = aesKey;
    }

    public String encodeToken(String... fields) throws GeneralSecurityException, IOException {
        if (isExceedsMaxLength(fields)) {
            return encodeTokenAes(fields);
        } else {
            return encodeTokenRsa(fields);
        }
    }

    private boolean isExceedsMaxLength(String... fields) {
        if (_publicKey instanceof RSAPublicKey) {
            // subtract 11 for PKCS#1 padding information
            RSAPublicKey rsaPk = RSAPublicKey.class.cast(_publicKey);
            // For a 2048-bit modulus, max is 256 - 11 = 245 bytes, so a 245-byte field already
            // takes the AES path because of >=. A key that is not an RSAPublicKey never switches
            // to AES.
            final int max = ((rsaPk.getModulus().bitLength() / 8) - 11);
            for (String f : fields) {
                if (f.getBytes(StandardCharsets.UTF_8).length >= max) {
                    return true;
                }
            }
        }
        return false;
    }

    private String encodeTokenRsa(String... fields) throws GeneralSecurityException, IOException {

        final Cipher c = Cipher.getInstance(_transformation);
        c.init(Cipher.ENCRYPT_MODE, _publicKey);

        return encodeToken(c, fields);
    }

    private String encodeTokenAes(String... fields) throws GeneralSecurityException, IOException {

        // create an RSA encryption helper and use it to
        // encrypt the AES symmetrical key with the RSA public key
        final Cipher rsaCipher = Cipher.getInstance(_transformation);
        rsaCipher.init(Cipher.ENCRYPT_MODE, _publicKey);

        final SecretKey secKey = getKey();
        final Cipher aesCipher = Cipher.getInstance(AES_TRANSFORMATION);
        aesCipher.init(Cipher.ENCRYPT_MODE, secKey);

        // The key's encoded bytes are Base64-encoded before RSA encryption, so RSA encrypts that
        // text rather than the raw bytes.
        final String encryptedKey = Base64.encodeBytes(
                encrypt(rsaCipher, Base64.encodeBytes(secKey.getEncoded())));

        final String prefix = encodeToken(aesCipher, fields);

        // Layout is enc(f1)$enc(f2)$...$encKey, so the encrypted key is always the final segment.
        return String.format("%s$%s", prefix, encryptedKey);
    }

    /**
     * One cipher serves all fields; doFinal returns it to its initialized state, so each field is
     * encrypted independently.
     */
    private static String encodeToken(final Cipher cipher, final String... fields)
            throws GeneralSecurityException, IOException {
        return Stream.of(fields)
                .map(b -> encrypt(cipher, b))
                .map(Base64::encodeBytes)
                .collect(Collectors.joining("$"));
    }

    /**
     * Checked crypto exceptions are wrapped because the stream lambda in encodeToken cannot throw
     * them.
     */
    private static byte[] encrypt(final Cipher cipher, String text) {
        try {
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException ex) {
            throw new RuntimeException(ex);
        }
    }

    private SecretKey getKey() throws NoSuchAlgorithmException {
        if (_aesKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance(AES_TRANSFORMATION);
            generator.init(256);
            _aesKey = generator.generateKey();
        }
        return _aesKey;
    }
}
