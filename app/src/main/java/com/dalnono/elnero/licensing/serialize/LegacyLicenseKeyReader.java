/*
 * Recovers a license key from older license files. Locations are tried in the enum's declared
 * order, and the first one that exists as a regular file is used. Its contents are base64-decoded
 * and decrypted with a key and vector chosen for that file type, then the key is taken from the
 * text between two markers. Every supplier's key and vector pass through xorDecode. Any
 * IOException from reading, decrypting or extracting is printed, and the result is an empty
 * Optional rather than a thrown exception.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.util.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class LegacyLicenseKeyReader {

    private static final String blankSlotAlpha = "";
    private static final String blankSlotBeta = "";
    private static final String blankSlotGamma = "";
    private static final String blankSlotDelta = "";
    private static final String blankSlotEpsilon = "";
    private static final String blankSlotZeta = "";

    /**
     * Empty when no legacy file exists or when the first file found cannot be read.
     */
    public Optional<String> readLegacyKey() {
        return this.findLegacyFile().flatMap(this::readKeyFromFile);
    }

    private Optional<String> readKeyFromFile(LegacyLicenseFile oldLicense) {
        String oldKey = null;
        try {
            String xml = oldLicense.readEncryptedText();
            // The two-argument overload makes the element required, so an absent element ends up
            // in the catch below.
            oldKey = this.extractElement("", xml);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return Optional.ofNullable(oldKey);
    }

    /**
     * Only the first existing file is used. If it fails to decrypt, later file types are not
     * tried.
     */
    private Optional<LegacyLicenseFile> findLegacyFile() {
        return Arrays.asList(LegacyLicenseFile.values()).stream().filter(type -> type.getFile().isFile())
                .findFirst();
    }

    private String extractElement(String element, String text) throws IOException {
        return this.extractElement(element, text, false);
    }

    /**
     * The end marker is searched for from pos1, so it is found after the start marker. When the
     * markers cannot be matched, the optional form returns "", and the required form throws an
     * IOException.
     */
    private String extractElement(String element, String text, boolean optional) throws IOException {
        String fromThis = "" + element + "";
        String toThis = "" + element + "";
        int pos1 = text.indexOf(fromThis) + fromThis.length();
        int pos2 = text.indexOf(toThis, pos1);
        if (pos1 >= 0 && pos2 >= 0 && pos2 >= pos1) {
            return text.substring(pos1, pos2);
        }
        if (optional) {
            return "";
        }
        throw new IOException("" + fromThis + "" + text);
    }

    /**
     * Builds the CLASSIC file's vector, reached through getVectorOne, by slicing and shifting
     * characters of the key text, then passes it through xorDecode with key 34.
     */
    private static String decodeVectorOne() {
        String obfuscatedCryptoKey = "" + "".substring(0, 8);
        String obfuscatedCryptoVector = obfuscatedCryptoKey.substring(4, 6) + "" +
                (char)(obfuscatedCryptoKey.charAt(obfuscatedCryptoKey.length() - 1) - 2) +
                (char)(obfuscatedCryptoKey.charAt(obfuscatedCryptoKey.length() - 1) - 2) + "" +
                "".substring(8, "".length());
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoVector, obfuscationKey);
    }

    /**
     * Produces the CLASSIC file's key by passing a prefix of the key text through xorDecode with
     * key 34.
     */
    private static String decodeKeyOne() {
        String obfuscatedCryptoKey = "" + "".substring(0, 8);
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoKey, obfuscationKey);
    }

    /**
     * Builds the CASEFILE vector, reached through getVectorTwo, from selected characters and
     * arithmetic on the key text, then XOR-decodes it with key 34.
     */
    private static String decodeVectorTwo() {
        String obfuscatedCryptoKey = "" + "".substring(0, 14);
        String obfuscatedCryptoVector = obfuscatedCryptoKey.substring(32, 35) + "" +
                obfuscatedCryptoKey.charAt(20) + (char)(obfuscatedCryptoKey.charAt(1) - 1) +
                (char)(obfuscatedCryptoKey.length() * 3 + 3) + obfuscatedCryptoKey.charAt(
                obfuscatedCryptoKey.length() - "".length() - 1) + "" +
                obfuscatedCryptoKey.charAt(13) / 12 + "";
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoVector, obfuscationKey);
    }

    /**
     * Produces the CASEFILE key the same way as decodeKeyOne, from an 11-character prefix.
     */
    private static String decodeKeyTwo() {
        String obfuscatedCryptoKey = "" + "".substring(0, 11);
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoKey, obfuscationKey);
    }

    /**
     * Produces the XL key, reached through getKeyThree, from a 13-character prefix.
     */
    private static String decodeKeyThree() {
        String obfuscatedCryptoKey = "" + "".substring(0, 13);
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoKey, obfuscationKey);
    }

    /**
     * Builds the XL vector from character arithmetic and substrings of the key text, then
     * XOR-decodes it with key 34.
     */
    private static String decodeVectorThree() {
        String obfuscatedCryptoKey = "";
        String obfuscatedCryptoVector = "" + (char)(obfuscatedCryptoKey.charAt(7) + 3) +
                (char)(obfuscatedCryptoKey.charAt(20) - 15) +
                obfuscatedCryptoKey.substring(11, 13).replace(obfuscatedCryptoKey.charAt(23), 'D') +
                (char)(obfuscatedCryptoKey.length() * 3 - "".length() - 4) +
                obfuscatedCryptoKey.substring(10, 29).replaceFirst("", "") +
                Character.toString((char)(obfuscatedCryptoKey.charAt(5) * 3 - "".length() * 4 - 78)).toUpperCase() +
                (char)(obfuscatedCryptoKey.charAt(4) - 1) +
                Integer.toHexString(obfuscatedCryptoKey.charAt(5) * 3 + "".length() * 3 - 22).substring(1, 3) +
                (char)(obfuscatedCryptoKey.indexOf(122) * 3 + 1);
        int obfuscationKey = 34;
        return xorDecode(obfuscatedCryptoVector, obfuscationKey);
    }

    // Base64-decodes the text and XORs every character with the given key; null if the text is not Base64.
    private static String xorDecode(final String base64andXor, final int key) {
        String decodedKey;
        try {
            // The MIME decoder ignores line separators, so wrapped base64 is accepted.
            decodedKey = new String(Base64.getMimeDecoder().decode(base64andXor));
        } catch (Exception e) {
            // A null here later fails inside decrypt's try block and so becomes an IOException
            // there.
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < decodedKey.length(); i++) {
            // XOR with the same key undoes itself. With key 34, 'A' (65) becomes 65 ^ 34 = 99,
            // which is 'c', and 99 ^ 34 gives 65 back.
            sb.append((char)(decodedKey.charAt(i) ^ key));
        }

        return sb.toString();
    }

    /**
     * These package-level accessors are used as the vector or key suppliers for CASEFILE, CLASSIC
     * and XL.
     */
    static String getVectorTwo() {
        return decodeVectorTwo();
    }

    static String getVectorOne() {
        return decodeVectorOne();
    }

    static String getKeyThree() {
        return decodeKeyThree();
    }

    /**
     * The declaration order sets which legacy file is preferred when more than one exists.
     */
    private enum LegacyLicenseFile {
        XL("",
                () -> LegacyLicenseKeyReader.getKeyThree(),
                () -> LegacyLicenseKeyReader.decodeVectorThree()),
        CLASSIC("",
                () -> LegacyLicenseKeyReader.decodeKeyOne(),
                () -> LegacyLicenseKeyReader.getVectorOne()),
        CASEFILE("",
                () -> LegacyLicenseKeyReader.decodeKeyTwo(),
                () -> LegacyLicenseKeyReader.getVectorTwo())
        ;

        private final String filename;

        /**
         * The suppliers run only when decrypt is called, so a type's key and vector are built only
         * for the file actually being read.
         */
        private final Supplier<String> keySupplier;

        private final Supplier<String> vectorSupplier;

        LegacyLicenseFile(final String filename, final Supplier<String> keySupplier, final Supplier<String> vectorSupplier) {
            this.filename = filename;
            this.keySupplier = keySupplier;
            this.vectorSupplier = vectorSupplier;
        }

        File getFile() {
            // The folder depends on whether the platform is Windows, and it is looked up again on
            // every call.
            final File userFolder = FileUtilities.getUserDir(Utilities.isWindows());
            return new File(userFolder, this.filename);
        }

        String readEncryptedText() throws IOException {
            final byte[] bytes = Files.readAllBytes(this.getFile().toPath());
            // The file holds base64 text, read here as UTF-8.
            final String base64 = new String(bytes, StandardCharsets.UTF_8);
            return this.decrypt(base64);
        }

        private String getKey() {
            return this.keySupplier.get();
        }

        private String getVector() {
            return this.vectorSupplier.get();
        }

        /**
         * Any failure, including a null key or vector, a bad base64 input or a cipher error, is
         * rethrown as an IOException with the same message.
         */
        private String decrypt(final String base64) throws IOException {
            try {
                final byte[] toDecrypt = Base64.getMimeDecoder().decode(base64);
                final String sCryptoKey = this.getKey();
                final String sCryptoVector = this.getVector();
                final SecretKeySpec oKey = new SecretKeySpec(sCryptoKey.getBytes(""), "");
                final IvParameterSpec oIV = new IvParameterSpec(sCryptoVector.getBytes(""));
                final Cipher oCipher = Cipher.getInstance("");
                oCipher.init(2 /*Cipher.DECRYPT_MODE*/, oKey, oIV);
                final byte[] bDecrypted = oCipher.doFinal(toDecrypt);
                // The plaintext is decoded with the platform default charset.
                return new String(bDecrypted);
            } catch (Exception ex) {
                throw new IOException(ex.getMessage(), ex);
            }
        }

    }
}
