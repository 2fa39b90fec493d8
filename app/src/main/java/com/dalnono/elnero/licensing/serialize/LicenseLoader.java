/*
 * Stores the signed license on disk and reads it back. Writing encrypts the blob with Triple DES
 * in CBC mode and writes a length-prefixed blob followed by a length-prefixed signature. Loading
 * reverses this, checks the signature, and then needs at least one machine ID shared with this
 * machine; if either check fails, the file is deleted and an error is shown. On Windows, a
 * preference picks one of two directories from FileUtilities.getUserDir. A lookup with fallback
 * uses the other directory and flips the preference when the preferred file is absent. The
 * per-user lookup also moves older license files into the parent of the user directory.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.LicenseErrorDisplayer;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.MachineIDProvider;
import com.dalnono.elnero.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class LicenseLoader {

    private static final Logger LOGGER = Logger.getLogger(LicenseLoader.class.getName());
    /**
     * The same file name is used in every location that is searched.
     */
    private static final String LICENSE_FILE_NAME = "Elnero.lic";
    /**
     * This preference is read and written only on Windows.
     */
    private static final String MACHINE_PREF_KEY = "elnero.license.machine";

    /**
     * No fallback is applied, so the file goes to the currently preferred location even if no file
     * exists there yet. When no location can be found, nothing is written and no error is raised.
     */
    public static void writeLicenseFile(LicenseBlob licenseFile) throws IOException, GeneralSecurityException {
        File file = getLicenseFile(false);
        if (file != null) {
            byte[] blob = encrypt(licenseFile.getBlob());
            byte[] signature = licenseFile.getSignature();

            // Layout: an int with the blob length, the encrypted blob, an int with the signature
            // length, and the signature unencrypted. The ints are big-endian, as written by
            // DataOutputStream.
            try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));) {
                dos.writeInt(blob.length);
                dos.write(blob);
                dos.writeInt(signature.length);
                dos.write(signature);
            }
            
            if(Utilities.isWindows()) {
                // Passing false for ownerOnly grants write permission to all users, not only the
                // owner.
                file.setWritable(true, false);
            }
        }
    }

    /**
     * Any failure, including a bad file or a parse error, is printed and yields an empty Optional.
     * A license is kept when its machine IDs and this machine's candidates share at least one
     * value. Example: [A, B] against [C, B] is kept, while [A] against [C] is removed.
     */
    public static Optional<CommercialLicense> loadLicense(boolean logLicense){
        CommercialLicense license = null;
        try {
            // The fallback may switch the preference, and that makes the later removeLicenseFile
            // target the preferred location.
            File file = getLicenseFile(true);
            if(file != null && file.exists()){
                Optional<LicenseBlob> licenseBlob = readLicenseFile(file);
                if(licenseBlob.isPresent()){
                    license = licenseBlob.get().readLicense(logLicense);
                    
                    String[] ids = MachineIDProvider.getDefault().getIDCandidates(false);
                    List<String> lhs = license.getMachineIds();
                    List<String> rhs = Arrays.asList(ids);
                    if(Collections.disjoint(lhs, rhs)){
                        String msg = "" + String.format(
                                "Machine ID mismatch, removing license file. %s vs %s", 
                                lhs, rhs);
                        LOGGER.log(Level.WARNING, msg);
                        removeLicenseFile(msg);
                        license = null;
                    }
                }
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return Optional.ofNullable(license);
    }
    
    public static void logMessage(String msg) {
        LOGGER.log(Level.INFO, msg);
    }

    /**
     * Deletes only the file at the currently preferred location. The message is shown later on the
     * Swing event thread, and a null message deletes without any display.
     */
    public static void removeLicenseFile(String msg) {
        File file = getLicenseFile(false);
        if(file != null && file.exists()){
            file.delete();
            if (msg != null) {
                SwingUtilities.invokeLater(() -> {
                    LicenseErrorDisplayer.getDefault().show(msg);
                });
            }
        }
    }
    
    /**
     * Always false off Windows, and also false by default when the preference is unset.
     */
    public static boolean isMachineLicense() {
        boolean machineLicense = false;
        if(Utilities.isWindows()) {
            machineLicense = getPreferences().getBoolean(MACHINE_PREF_KEY, false);
        }
        return machineLicense;
    }

    public static void setMachineLicense(boolean machineLicense) {
        if(Utilities.isWindows()) {
            getPreferences().putBoolean(MACHINE_PREF_KEY, machineLicense);
        }
    }

    /**
     * The read order matches writeLicenseFile. A truncated file fails with an EOFException from
     * readInt or readFully. Decryption errors are rethrown as IOException. A bad signature deletes
     * the file and returns empty.
     */
    private static Optional<LicenseBlob> readLicenseFile(File file) throws IOException, GeneralSecurityException {
        LicenseBlob licenseBlob = null;
        try {
            try (DataInputStream dis = new DataInputStream(new FileInputStream(file));) {
                byte[] blob = new byte[dis.readInt()];
                dis.readFully(blob);
                byte[] signature = new byte[dis.readInt()];
                dis.readFully(signature);
                licenseBlob = new LicenseBlob(decrypt(blob), signature);
            }
        } catch (GeneralSecurityException ex) {
            throw new IOException("Failed to read license.", ex);
        }
        if (! licenseBlob.isValidSignature()) {
            String msg = "License signature invalid, removing license file.";
            LOGGER.warning(msg);
            removeLicenseFile(msg);
            licenseBlob = null;
        }
        return Optional.ofNullable(licenseBlob);
    }

    /**
     * Get the user or machine license file based on the current platform
     * and setting.
     *
     * @return File representing the license file
     */
    private static File getLicenseFile(boolean fallBackIfNotFound) {
        boolean machineLicense = isMachineLicense();

        File licFile = getLicenseFileFor(machineLicense);
        // The fallback applies only when it is requested and the preferred file is missing.
        // Flipping the preference makes later calls without fallback, such as writing or removing,
        // use the file that was found.
        if(fallBackIfNotFound && (licFile == null || ! licFile.exists())){
            File fallbackFile = getLicenseFileFor(!machineLicense);
            if (fallbackFile != null && fallbackFile.exists()) {
                licFile = fallbackFile;
                setMachineLicense(!machineLicense);
            }
        }
        
        return licFile;
    }
    
    /**
     * The machine location is simply the directory plus LICENSE_FILE_NAME. For a user license the
     * file belongs in the parent of userDir, in this order: an existing parent file wins and any
     * copy in userDir is deleted; otherwise a file in userDir is moved up; otherwise a file in the
     * hidden sibling folder is moved up. If none of these applies, the userDir path is returned,
     * even when no file exists there.
     */
    private static File getLicenseFileFor(boolean machineLicense) {
        File userDir = FileUtilities.getUserDir(machineLicense);
        File lf = null;
        if (userDir == null) {
            LOGGER.severe("Unable to determine license directory location");
        } else {
            File licenseFile = new File(userDir, LICENSE_FILE_NAME);
            lf = licenseFile;
            if (!machineLicense) {
                File correctLocationLf = null;
                File parentDir = userDir.getParentFile();
                if (parentDir != null && parentDir.isDirectory()) {
                    File parentDirLicenseFile = new File(parentDir, LICENSE_FILE_NAME);
                    if (parentDirLicenseFile.exists()) {
                        if (licenseFile.exists()) {
                            licenseFile.delete();
                        }
                        correctLocationLf = parentDirLicenseFile;
                    } else {
                        try {
                            if (licenseFile.exists()) {
                                // The copy happens before the delete. If the copy fails, the file
                                // stays in userDir and is still returned from there.
                                FileUtilities.copyFile(licenseFile, parentDirLicenseFile);
                                licenseFile.delete();
                                correctLocationLf = parentDirLicenseFile;
                            }
                        } catch (IOException ex) {
                            LOGGER.log(Level.WARNING, "Failed to copy the license file: {0}", ex.toString());
                        }
                    }

                    //Search for a license file in the old hidden application folder
                    if (correctLocationLf == null) {
                        String appnameConf = Version.getCurrent().getAppnameConf();
                        String newElneroId = appnameConf;
                        // A trailing separator on parentDir is matched by appending one to the
                        // suffix that is tested.
                        if (parentDir.toString().endsWith(File.separator)) {
                            newElneroId = newElneroId + File.separator;
                        }
                        if (parentDir.toString().endsWith(newElneroId)) {
                            File parentOfParent = parentDir.getParentFile();
                            if (parentOfParent != null && parentOfParent.isDirectory()) {
                                // Example: with parentDir "/home/u/app" and app name "app", the
                                // old folder is "/home/u/.app".
                                File oldParentDir = new File(parentOfParent, "." + appnameConf);
                                // The folder must be writable, because the old file is deleted
                                // after it is copied.
                                if (oldParentDir.isDirectory() && oldParentDir.canWrite()) {
                                    File oldParentDirLicenseFile = new File(oldParentDir, LICENSE_FILE_NAME);
                                    if (oldParentDirLicenseFile.exists()) {
                                        try {
                                            FileUtilities.copyFile(oldParentDirLicenseFile, parentDirLicenseFile);
                                            oldParentDirLicenseFile.delete();
                                            if (licenseFile.exists()) {
                                                licenseFile.delete();
                                            }
                                            correctLocationLf = parentDirLicenseFile;
                                        } catch (IOException ex) {
                                            LOGGER.log(Level.WARNING, "Failed to copy the license file: {0}", ex.toString());
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
                if (correctLocationLf != null) {
                    lf = correctLocationLf;
                }
            }
        }
        return lf;
    }

    /**
     * Uses the key and IV from getSecretKey and getIvSpec, which are the same on every call, so
     * anything written here can be decrypted by decrypt.
     */
    private static byte[] encrypt(byte[] bytes) throws UnsupportedEncodingException, GeneralSecurityException {
        Cipher cipher = getCipher();
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIvSpec());
        return cipher.doFinal(bytes);
    }

    private static byte[] decrypt(byte[] bytes) throws IOException, GeneralSecurityException {
        Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), getIvSpec());
        // Input that was not written by encrypt usually fails the padding check and throws a
        // GeneralSecurityException.
        byte[] decrypted = cipher.doFinal(bytes);
        return decrypted;
    }

    private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // DESede has 8-byte blocks, so CBC mode here needs an 8-byte IV. PKCS5 padding pads the
        // output up to a multiple of 8 bytes.
        return Cipher.getInstance("DESede/CBC/PKCS5Padding");
    }

    private static SecretKey getSecretKey() throws UnsupportedEncodingException, GeneralSecurityException {
        // DESedeKeySpec uses the first 24 bytes of the array and throws InvalidKeyException if it
        // has fewer than 24.
        DESedeKeySpec keySpec = new DESedeKeySpec("REPLACE_WITH_24_BYTE_KEY".getBytes("UTF8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        return keyFactory.generateSecret(keySpec);
    }

    private static IvParameterSpec getIvSpec() throws UnsupportedEncodingException {
        return new IvParameterSpec("Q!UaMtun".getBytes("UTF-8"));
    }
    
    private static Preferences getPreferences() {
        // The NetBeans preference node belongs to this class's module.
        return NbPreferences.forModule(LicenseLoader.class);
    }
}
