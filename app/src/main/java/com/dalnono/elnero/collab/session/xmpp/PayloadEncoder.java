package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.CollaborationException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the collaboration XML carried in a room packet into its wire text and back.
 */
abstract class PayloadEncoder
{
    public abstract String encode(String payload) throws CollaborationException;

    public abstract String decode(String payload) throws CollaborationException, GeneralSecurityException,
            WrongVersionException, ReplayDetectedException;

    /**
     * Sends the XML as it is (debug sessions).
     */
    static class None extends PayloadEncoder
    {
        @Override
        public String encode(String payload)
        {
            return payload;
        }

        @Override
        public String decode(String payload)
        {
            return payload;
        }
    }

    /**
     * Encrypts each payload with AES-GCM under a key derived from the session's security key, so only
     * peers with the same key read it. Every encoder is one numbered stream: a packet carries the
     * format version, the stream's salt and id and a sequence number starting at the given value; a
     * packet of a stream seen before is a replay.
     */
    static class Stream extends PayloadEncoder
    {
        /**
         * Both ends must use the same count, or the derived keys differ and every tag check fails.
         */
        private static final int ITERATIONS = 10000;
        private final SecureRandom _random = new SecureRandom();
        private final char[] _key;
        private final int _keyBits;
        private final int _version;
        private final byte[] _salt = new byte[16];
        private final long _streamID;
        private long _sequence;
        /**
         * Keys by Base64 salt: the own salt plus one per remote stream, so PBKDF2 runs once per
         * salt.
         */
        private final Map<String, SecretKeySpec> _keys = new HashMap<String, SecretKeySpec>();
        /**
         * Every stream:sequence pair decoded so far.
         */
        private final Set<String> _seen = new HashSet<String>();

        public Stream(char[] key, boolean use256, int version, int sequence)
        {
            _key = key;
            _keyBits = use256 ? 256 : 128;
            _version = version;
            _sequence = sequence;
            // A new salt and stream id per encoder, so a restarted sequence does not repeat an
            // earlier pair.
            _random.nextBytes(_salt);
            _streamID = _random.nextLong();
        }

        @Override
        public synchronized String encode(String payload) throws CollaborationException
        {
            try
            {
                byte[] iv = new byte[12];
                _random.nextBytes(iv);
                byte[] text = payload.getBytes(StandardCharsets.UTF_8);
                ByteBuffer plain = ByteBuffer.allocate(16 + text.length);
                // Plaintext is stream id, sequence, then UTF-8 text; the first packet carries the
                // starting sequence.
                plain.putLong(_streamID).putLong(_sequence++).put(text);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key(_salt), new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(plain.array());
                // Layout: version, salt, 12-byte IV, ciphertext with its 16-byte tag. A 3-byte
                // text gives 1+16+12+35 = 64 bytes, 88 Base64 characters.
                ByteBuffer out = ByteBuffer.allocate(1 + _salt.length + iv.length + sealed.length);
                out.put((byte) _version).put(_salt).put(iv).put(sealed);
                return Base64.getEncoder().encodeToString(out.array());
            }
            catch (GeneralSecurityException ex)
            {
                throw new CollaborationException(ex, true);
            }
        }

        @Override
        public synchronized String decode(String payload) throws CollaborationException, GeneralSecurityException,
                WrongVersionException, ReplayDetectedException
        {
            byte[] data;
            try
            {
                // The MIME decoder accepts line breaks inside the text.
                data = Base64.getMimeDecoder().decode(payload.trim());
            }
            catch (IllegalArgumentException ex)
            {
                throw new CollaborationException("Unreadable collaboration packet", ex, false);
            }
            // 61 bytes is header, tag and the 16-byte id and sequence, so an empty text still
            // passes.
            if(data.length < 1 + 16 + 12 + 16 + 16)
                throw new CollaborationException("Collaboration packet too short", false);
            // Checked before any key is derived; only the low byte of the version is compared.
            if(data[0] != (byte) _version)
                throw new WrongVersionException(String.format("Collaboration packet version %d, expected %d", data[0], _version), false);
            byte[] salt = new byte[16];
            System.arraycopy(data, 1, salt, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(128, data, 17, 12));
            // A wrong key or changed packet fails the tag here, before the replay check.
            ByteBuffer plain = ByteBuffer.wrap(cipher.doFinal(data, 29, data.length - 29));
            long stream = plain.getLong();
            long sequence = plain.getLong();
            if(!_seen.add(stream + ":" + sequence))
                throw new ReplayDetectedException("Packet " + sequence + " of stream " + stream + " was received before", false);
            return new String(plain.array(), 16, plain.remaining(), StandardCharsets.UTF_8);
        }

        private SecretKeySpec key(byte[] salt) throws GeneralSecurityException
        {
            String id = Base64.getEncoder().encodeToString(salt);
            SecretKeySpec key = _keys.get(id);
            if(key == null)
            {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                byte[] bytes = factory.generateSecret(new PBEKeySpec(_key, salt, ITERATIONS, _keyBits)).getEncoded();
                key = new SecretKeySpec(bytes, "AES");
                _keys.put(id, key);
            }
            return key;
        }
    }
}
