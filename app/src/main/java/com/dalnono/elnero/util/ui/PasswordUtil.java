package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.util.ui.dialog.PasswordEditController;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Passwords of encrypted (zip) graph files: asking the user, checking and encryption settings.
 */
public class PasswordUtil {

    private PasswordUtil() {
    }

    /**
     * Asks for a password; with retype the user types it twice. Null when cancelled.
     */
    public static String getPasswordInput(boolean retype) {
        PasswordEditController controller = new PasswordEditController(retype);
        EditDialogDescriptor descriptor = new EditDialogDescriptor("Password", controller);
        if (DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(descriptor))) {
            return (String) descriptor.getProperty(PasswordEditController.PASSWORD);
        }
        return null;
    }

    /**
     * Asks for the password of the archive until it is right, and sets it on the archive. Null
     * when the user cancels.
     */
    public static String promptForPassword(ZipFile zipFile) {
        while (true) {
            String password = getPasswordInput(false);
            if (password == null) {
                return null;
            }
            zipFile.setPassword(password.toCharArray());
            if (isPasswordValid(zipFile)) {
                return password;
            }
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    "The password is not correct.", NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /**
     * True when the password set on the archive opens its first encrypted entry (or nothing is
     * encrypted).
     */
    public static boolean isPasswordValid(ZipFile zipFile) {
        try {
            List<FileHeader> headers = zipFile.getFileHeaders();
            for (FileHeader header : headers) {
                if (header.isEncrypted() && !header.isDirectory()) {
                    try (InputStream is = zipFile.getInputStream(header)) {
                        byte[] buffer = new byte[4096];
                        while (is.read(buffer) != -1) {
                            // read the whole entry so its checksum is verified
                        }
                    }
                    return true;
                }
            }
            return true;
        } catch (ZipException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * AES-256 encrypted, deflated entries for the password; null (no encryption) for a null or
     * empty password.
     */
    public static ZipParameters getZipParameters(String password) {
        if (StringUtilities.isNullOrEmpty(password)) {
            return null;
        }
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(CompressionMethod.DEFLATE);
        params.setCompressionLevel(CompressionLevel.NORMAL);
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        return params;
    }
}
