/*
 * Does the client's cryptography from one CryptoConfig: hybrid encryption, where data goes under a
 * fresh symmetric key and that key and IV are then wrapped with the public key, plus symmetric
 * decryption from a plain key and IV, signature checks against the same public key, and hashing.
 * The cryptographic methods each get a new Cipher, KeyGenerator, Signature or MessageDigest per
 * call, so only the config is shared between calls.
 */
package com.dalnono.elnero.crypto;

import com.dalnono.elnero.crypto.payload.AsymmetricPayload;
import com.dalnono.elnero.crypto.payload.EncryptedKeyAndIv;
import com.dalnono.elnero.crypto.payload.PlainKeyAndIv;
import com.dalnono.elnero.crypto.payload.SymmetricPayload;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ClientCryptographer implements PayloadEncryptor, AsymmetricEncryptor, SymmetricEncryptor, SymmetricDecryptor, AsymmetricVerifier, HashGenerator {
    private final CryptoConfig config;

    public ClientCryptographer(final CryptoConfig config) {
        this.config = config;
    }

    public CryptoConfig getConfig() {
        return config;
    }

    @Override
    public AsymmetricPayload encryptSymmetricAndAsymmetric(final byte[] bytes) throws GeneralSecurityException {
        final SymmetricPayload symmetricPayload = encryptSymmetric(bytes);

        final PlainKeyAndIv plainKeyAndIv = symmetricPayload.getPlainKeyAndIv();
        final byte[] key = encryptAsymmetric(plainKeyAndIv.getKey());
        final byte[] iv = encryptAsymmetric(plainKeyAndIv.getIv());

        return new AsymmetricPayload(symmetricPayload, new EncryptedKeyAndIv(key, iv));
    }

    @Override
    public byte[] encryptAsymmetric(final byte[] plainText) throws GeneralSecurityException {
        // RSA-OAEP accepts only inputs shorter than the key size minus padding overhead, so this
        // suits small values such as a key or IV, not bulk data.
        final Cipher cipher = Cipher.getInstance(config.getAsymmetricTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, config.getPublicKey());
        return cipher.doFinal(plainText);
    }

    public SecretKey generateSymmetricKey() throws NoSuchAlgorithmException {
        final KeyGenerator keyGen = KeyGenerator.getInstance(config.getSymmetricAlgorithm());
        keyGen.init(config.getSymmetricKeySize());
        return keyGen.generateKey();
    }

    @Override
    public SymmetricPayload encryptSymmetric(final byte[] bytes) throws GeneralSecurityException {
        final SecretKey secretKey = generateSymmetricKey();

        final Cipher cipher = Cipher.getInstance(config.getSymmetricTransformation());
        // No IV is passed, so for a mode that needs one, such as CBC, the provider picks a random
        // IV during init, which getIV then returns; it is null for modes without an IV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        final byte[] key = secretKey.getEncoded();
        final byte[] iv = cipher.getIV();
        final byte[] cipherText = cipher.doFinal(bytes);

        return new SymmetricPayload(new PlainKeyAndIv(key, iv), cipherText);
    }

    @Override
    public byte[] decryptSymmetric(final SymmetricPayload encrypted) throws GeneralSecurityException {
        final PlainKeyAndIv plainKeyAndIv = encrypted.getPlainKeyAndIv();
        final byte[] key = plainKeyAndIv.getKey();
        final byte[] iv = plainKeyAndIv.getIv();
        final byte[] cipherText = encrypted.getCipherText();
        final SecretKey secretKey = new SecretKeySpec(key, config.getSymmetricAlgorithm());
        final Cipher cipher = Cipher.getInstance(config.getSymmetricTransformation());
        // Decryption needs the same key, IV and transformation used to encrypt; with a padded mode
        // a wrong key typically fails in doFinal with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(cipherText);
    }

    @Override
    public boolean verify(final byte[] data, final byte[] signature) throws GeneralSecurityException {
        final Signature sig = Signature.getInstance(config.getVerificationAlgorithm());
        sig.initVerify(config.getPublicKey());
        sig.update(data);
        return sig.verify(signature);
    }

    @Override
    public byte[] getHash(final byte[] bytes) throws GeneralSecurityException {
        final MessageDigest digest = MessageDigest.getInstance(config.getHashAlgorithm());
        return digest.digest(bytes);
    }
}
