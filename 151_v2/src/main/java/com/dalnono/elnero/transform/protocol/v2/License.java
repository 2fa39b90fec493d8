/*
 * Reads a license file from the all-users settings directory, decrypts it with Triple DES in CBC
 * mode, and extracts fields from the resulting tagged text with plain substring search. load()
 * chains readLicenseFile, decrypt and parse. isValid() then checks the version prefix, checks that
 * one of this machine's ID candidates appears in the license's list, and checks that the current
 * time lies within the validity window. isLicensed() turns any failure, including a missing file
 * or a parse error, into false. The key and IV are built at run time from encoded constants.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ListMap;
import com.dalnono.elnero.util.MachineIDProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;

class License {
    private String firstName;
    private String lastName;
    private String country;
    private String emailAddress;
    private String[] macAddresses;
    private String action;
    private String message;
    private Date notValidBefore;
    private Date notValidAfter;
    private String version;
    private String licenseKey;
    private Map<String, String> apiKeys;
    /**
     * Encoded fragments shared by getCipherKey and getCipherIv; changing either one changes both
     * the key and the IV used to decrypt existing license files.
     */
    private static final String KEY_SUFFIX_ENCODED = "S0dQUUtWV04=";
    private static final String KEY_PREFIX_ENCODED = "T0NDSUxLR1FDQ0l";

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getNotValidBefore() {
        return notValidBefore;
    }

    public Date getNotValidAfter() {
        return notValidAfter;
    }

    /**
     * A null first name becomes empty, and the last name is appended after a space only when it is
     * non-null. So ("Ann", null) gives "Ann", and (null, "Lee") gives " Lee".
     */
    public String getFullName() {
        String fullName = getFirstName();
        if (fullName == null) {
            fullName = "";
        }

        fullName = fullName.trim();
        if (getLastName() != null) {
            fullName = fullName + " " + getLastName().trim();
        }

        return fullName;
    }

    public String getCountry() {
        return country;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Map<String, String> getApiKeys() {
        return apiKeys;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Instances come only from parse().
     */
    private License() {
    }

    /**
     * Read, decrypt and parse must run in this order. File and decryption failures surface as
     * IOException; missing tags and bad dates surface as ParsingException.
     */
    static License load() throws ParsingException, IOException {
        String license = readLicenseFile();
        String xml = decrypt(license);
        return parse(xml);
    }

    /**
     * Catching Exception means runtime failures during loading or checking also yield false.
     */
    static boolean isLicensed() {
        try {
            return load().isValid();
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Returns true as soon as any entry of the first array equals an entry of the second, using
     * exact, case-sensitive comparison. An empty first array gives false.
     */
    private static boolean containsAny(String[] all, String[] some) {
        for (String s : all) {
            if (contains(some, s)) {
                return true;
            }
        }

        return false;
    }

    private static boolean contains(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both time comparisons are strict, so an instant exactly equal to either bound still counts
     * as valid.
     */
    boolean isValid() {
        if (!getVersion().startsWith(getRequiredVersionPrefix())) {
            return false;
        }

        Date now = new Date();
        // A machine that reports no ID candidates is never valid.
        String[] macs = MachineIDProvider.getDefault().getIDCandidates();
        if (macs.length == 0) {
            return false;
        }

        if (!containsAny(macs, macAddresses)) {
            return false;
        }

        if (now.after(notValidAfter)) {
            return false;
        }

        if (now.before(notValidBefore)) {
            return false;
        }

        return true;
    }

    /**
     * Lines are joined with no separator, so line breaks inside the Base64 text disappear before
     * decoding. The loop relies on ready() to know when to stop reading.
     */
    private static String readLicenseFile() throws IOException {
        BufferedReader in = null;
        StringBuffer result = new StringBuffer();
        try {
            in = new BufferedReader(new FileReader(new File(FileUtilities.getAllUsersSettings(), getLicenseFileName())));
            while (in.ready()) {
                result.append(in.readLine());
            }

            return result.toString();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Base64 text is decoded to bytes and decrypted with DESede/CBC/PKCS5Padding. The key and IV
     * are the UTF-8 bytes of the derived strings. The plaintext becomes a String in the platform
     * default charset. Every checked cryptographic exception is rethrown as an IOException that
     * keeps the cause.
     */
    private static String decrypt(String data) throws IOException {
        try {
            BASE64Decoder decoder = new BASE64Decoder();
            byte[] dataArray = decoder.decodeBuffer(data);
            String cipherKey = getCipherKey();
            String cipherIv = getCipherIv();
            SecretKeySpec key = new SecretKeySpec(cipherKey.getBytes("UTF-8"), "DESede");
            // DESede in CBC mode needs an 8-byte IV. If the derived IV string does not encode to 8
            // UTF-8 bytes, init throws InvalidAlgorithmParameterException, which is converted to
            // an IOException below.
            IvParameterSpec iv = new IvParameterSpec(cipherIv.getBytes("UTF-8"));
            byte[] decryptedData;
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            decryptedData = cipher.doFinal(dataArray);
            return new String(decryptedData);
        } catch (IllegalBlockSizeException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (BadPaddingException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (InvalidKeyException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex.getMessage(), ex);
        } catch (NoSuchPaddingException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Only country may be absent; any other missing tag raises ParsingException. Both dates use
     * the pattern "yyyy-MM-dd HH:mm:ss", read in the default time zone.
     */
    private static License parse(String xml) throws ParsingException {
        try {
            License result = new License();

            result.firstName = getTagValue("fname", xml);
            result.lastName = getTagValue("lname", xml);
            result.country = getTagValue("country", xml, true);
            result.emailAddress = getTagValue("email_address", xml);

            String macTag = getTagValue("mac", xml);
            // split drops trailing empty strings, so a tag made only of commas, such as ",,",
            // yields an empty array and is rejected. An empty tag yields one empty entry.
            result.macAddresses = macTag.split("\\,");
            if (result.macAddresses.length == 0) {
                throw new ParsingException("No mac list found");
            }

            result.apiKeys = parseApiKeys(getTagValue("api_key", xml));
            result.action = getTagValue("action", xml);
            result.message = getTagValue("mesg", xml);
            DateFormat validDateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            result.notValidAfter = validDateFormat.parse(getTagValue("not_valid_after", xml));
            result.notValidBefore = validDateFormat.parse(getTagValue("not_valid_before", xml));
            result.version = getTagValue("version", xml);
            result.licenseKey = getTagValue("lic_key", xml);
            return result;
        } catch (ParseException ex) {
            throw new ParsingException(ex.getMessage());
        }
    }

    /**
     * Builds a single-entry map from the text: the part before the first '@' is the value, and
     * everything after it is the key. For example, "abc@xyz" gives {"xyz" -> "abc"}. Text without
     * '@' is rejected.
     */
    private static Map<String, String> parseApiKeys(String apiKeys) throws ParsingException {
        String apiKey;
        String tld;
        Map<String, String> map = new ListMap<String, String>();
        int at = apiKeys.indexOf('@');
        if (at < 0) {
            throw new ParsingException(apiKeys + " is not a valid API key reference");
        }

        apiKey = apiKeys.substring(0, at);
        tld = apiKeys.substring(at + 1);
        map.put(tld, apiKey);
        return map;
    }

    private static String getTagValue(String tagName, String xml) throws ParsingException {
        return getTagValue(tagName, xml, false);
    }

    /**
     * Takes the raw text between the first opening tag and the next closing tag after it, with no
     * trimming or unescaping. When no suitable closing tag is found, an optional tag yields "" and
     * a required one throws.
     */
    private static String getTagValue(String tagName, String xml, boolean optional) throws ParsingException {
        String open = "<" + tagName + ">";
        String close = "</" + tagName + ">";
        int fromIndex = xml.indexOf(open) + open.length();
        int toIndex = xml.indexOf(close, fromIndex);
        if (fromIndex >= 0 && toIndex >= 0 && toIndex >= fromIndex) {
            return xml.substring(fromIndex, toIndex);
        } else if (optional) {
            return "";
        } else {
            throw new ParsingException("Error : " + open + "could not be parsed from \n" + xml);
        }
    }

    private static String getLicenseFileName() {
        return "ElneroLicense.lic";
    }

    // The IV is assembled from parts of the encoded key material.
    private static String getCipherIv() {
        String result = KEY_PREFIX_ENCODED + "VQ1ZNTFFK" + KEY_SUFFIX_ENCODED.substring(0, 8);
        result = decodeXor(result.substring(4, 6) + "ND" + (char) (result.charAt(result.length() - 1) - 2)
                + (char) (result.charAt(result.length() - 1) - 2) + "lQ"
                + KEY_SUFFIX_ENCODED.substring(8, KEY_SUFFIX_ENCODED.length()), 34);
        return result;
    }

    /**
     * The key is the whole concatenated encoded string passed through decodeXor with 34. The IV
     * uses the same starting string, which is why both methods must stay in step with the
     * constants.
     */
    private static String getCipherKey() {
        String result = KEY_PREFIX_ENCODED + "VQ1ZNTFFK" + KEY_SUFFIX_ENCODED.substring(0, 8);
        result = decodeXor(result, 34);
        return result;
    }

    /**
     * Base64-decodes the value into a String in the platform default charset, then XORs each char
     * with key. For example, 'A' (65) XOR 34 gives 99, 'c'. It returns null if decoding throws.
     */
    private static String decodeXor(String value, int key) {
        StringBuilder part = new StringBuilder();
        BASE64Decoder decoder = new BASE64Decoder();
        String encoded;
        try {
            encoded = new String(decoder.decodeBuffer(value));
        } catch (Exception ex) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            result.append((char) (encoded.charAt(i) ^ key));
        }
        return result.toString();
    }

    /**
     * isValid() compares this prefix against the start of the license's version tag.
     */
    private static String getRequiredVersionPrefix() {
        return "3";
    }

    static class ParsingException extends Exception {
        public ParsingException() {
        }

        public ParsingException(String message) {
            super(message);
        }
    }
}
