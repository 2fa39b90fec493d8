/*
 * Static helpers that keep the licensing files in one per-user directory, and every read, write,
 * existence check and delete resolves its path through getLicenseFile. The keypair is stored as
 * Jackson JSON and the activation as plain text. loadServerPublicKey turns a PEM resource bundled
 * on the classpath into a PublicKey by way of pemToDer. verifySignedContent splits a server reply
 * of the form JSON, then a dot, then a signature, and passes both parts to SignatureService before
 * returning the JSON.
 */
package com.dalnono.elnero.licensing.serialize;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalnono.elnero.licensing.json.rest.ElneroIDKeyPair;
import com.dalnono.elnero.licensing.json.rest.SignatureService;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class ElneroIdFiles {

    private static final Logger logger = Logger.getLogger(ElneroIdFiles.class.getName());
    private static final ObjectMapper mapper = new ObjectMapper();

    private static final String KEYPAIR_FILENAME = "ElneroID.keypair";

    /**
     * Evaluated once at class load. The dev, QA and staging keys are tried in that order, and each
     * needs both its flag and a dev build; any other case falls through to the production key
     * file.
     */
    private static final String SERVER_KEY_FILENAME =
            ElneroUrl.ELNERO_ID_LICENSE_DEV_ENV_TESTING && Version.getCurrent().isDevBuild() ? "ServerKeyDev.pem" :
            ElneroUrl.ELNERO_ID_LICENSE_QA_ENV_TESTING && Version.getCurrent().isDevBuild() ? "ServerKeyQA.pem" :
            ElneroUrl.ELNERO_ID_LICENSE_Staging_ENV_TESTING && Version.getCurrent().isDevBuild() ? "ServerKeyStaging.pem" :
            "ServerKey.pem";

    /**
     * Public so that callers can pass it to getLicenseFile or deleteFile directly.
     */
    public static final String ACTIVATION_FILENAME = "ElneroID.activation";

    public static boolean keypairFileExists() {
        return getLicenseFile(KEYPAIR_FILENAME).exists();
    }

    public static boolean deleteKeypair() {
        return deleteFile(KEYPAIR_FILENAME);
    }

    public static boolean activationFileExists() {
        return getLicenseFile(ACTIVATION_FILENAME).exists();
    }

    /**
     * Callers should check activationFileExists first, because a missing file makes readAllBytes
     * throw an IOException.
     */
    public static String readActivation() throws IOException {
        File activationFile = getLicenseFile(ACTIVATION_FILENAME);
        byte[] activationBytes = Files.readAllBytes(activationFile.toPath());
        // Decodes with the platform default charset, which matches the default-charset getBytes
        // used in writeActivation.
        return new String(activationBytes);
    }

    public static ElneroIDKeyPair readKeypair() throws IOException {
        File keypairFile = getLicenseFile(KEYPAIR_FILENAME);
        byte[] keypairBytes = Files.readAllBytes(keypairFile.toPath());
        String keypairJson = new String(keypairBytes);
        // Reverses writeKeypair: Jackson maps the stored JSON back onto ElneroIDKeyPair.
        return mapper.readValue(keypairJson, ElneroIDKeyPair.class);
    }

    public static PublicKey loadServerPublicKey(KeyFactory keyFactory) throws IOException, GeneralSecurityException {
        // The path is absolute from the classpath root, and SignatureService only supplies the
        // class loader. The PEM named by SERVER_KEY_FILENAME must be bundled at that location.
        InputStream resourceAsStream = SignatureService.class.getResourceAsStream(
                "/com/dalnono/elnero/licensing/serialize/" + SERVER_KEY_FILENAME);
        InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        // Joining with "\n" keeps the header and footer on their own lines, which pemToDer depends
        // on.
        String serverKeyPem = bufferedReader.lines().collect(Collectors.joining("\n"));

        // The caller's KeyFactory decides the algorithm and must match the bundled key; the DER
        // bytes are read as an X.509 SubjectPublicKeyInfo.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pemToDer(serverKeyPem));
        return keyFactory.generatePublic(keySpec);
    }

    static byte[] pemToDer(String pem) {
        // Because "." does not match line breaks, each greedy match is limited to one line and
        // removes a whole "-----BEGIN ...-----" or "-----END ...-----" line. It must run before
        // the newlines are removed, or a single match would reach from BEGIN to END and erase the
        // key body.
        pem = pem.replaceAll("-.*-", "");
        pem = pem.replace("\r", "");
        pem = pem.replace("\n", "");
        // Only the base64 body remains at this point; any character outside base64 makes decode
        // throw an IllegalArgumentException.
        return Base64.getDecoder().decode(pem);
    }

    public static void writeActivation(String activationJson) throws IOException {
        writeBytes(getLicenseFile(ACTIVATION_FILENAME), activationJson.getBytes());
    }

    public static void writeKeypair(ElneroIDKeyPair keypair) throws IOException {
        String keypairJson = mapper.writeValueAsString(keypair);
        writeBytes(getLicenseFile(KEYPAIR_FILENAME), keypairJson.getBytes());
    }

    /**
     * FileOutputStream truncates an existing file and does not create missing parent directories.
     * Try-with-resources closes the stream even when write fails.
     */
    private static void writeBytes(File file, byte[] content) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content);
        }
    }

    /**
     * Returns null when FileUtilities cannot supply a user directory. Otherwise the file goes into
     * the parent of that directory when the parent exists, so a user dir of a/b yields a/filename,
     * and falls back to b itself only when there is no parent.
     */
    public static File getLicenseFile(String filename) {
        final boolean machineLicense = false;
        File userDir = FileUtilities.getUserDir(machineLicense);
        File lf = null;

        // The existence helpers above call exists() on this result without a null check.
        if (userDir == null) {
            logger.severe("Unable to determine license directory location");
        } else {
            File parentDir = userDir.getParentFile();

            // Prefer the parent of the user directory when it exists
            if (parentDir != null && parentDir.isDirectory()) {
                lf = new File(parentDir, filename);
            } else {
                lf = new File(userDir, filename);
            }
        }

        return lf;
    }

    /**
     * Reports true when there was nothing to delete, whether the path is unresolved or the file is
     * absent, and otherwise returns the result of File.delete.
     */
    public static boolean deleteFile(String filename) {
        File file = getLicenseFile(filename);
        if (file != null && file.exists()) {
            return file.delete();
        }

        return true;
    }

    public static String verifySignedContent(SignatureService signatureService, String signedContent) throws IOException, GeneralSecurityException {
        // lastIndexOf keeps any "}." inside the JSON as part of the content. For {"a":1}.abc the
        // index is 6, giving the JSON {"a":1} and the signature abc.
        int endOfJsonContent = signedContent.lastIndexOf("}.");
        if (endOfJsonContent < 0) {
            // Logs the whole received content at WARNING.
            logger.log(Level.WARNING, "Signature not found for the received content: {0}", signedContent);
            throw new GeneralSecurityException("Server signature not found for the activation response!");
        }

        // The +1 keeps the closing brace in the JSON; the signature starts two characters later,
        // after the dot.
        String jsonContent = signedContent.substring(0, endOfJsonContent + 1);
        // trim drops trailing whitespace or line breaks around the signature.
        String signature = signedContent.substring(endOfJsonContent + 2).trim();

        // The signature is checked against the JSON text exactly as received, before any parsing.
        boolean verified = signatureService.verifyServerMessage(jsonContent, signature);
        if (!verified) {
            throw new GeneralSecurityException("Server signature cannot be verified for the activation response!");
        }

        return jsonContent;
    }
}
