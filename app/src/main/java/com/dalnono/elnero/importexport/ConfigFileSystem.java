/*
 * Encrypts file contents with Triple DES (CBC, PKCS5 padding) as they are written and decrypts
 * them as they are read, except for names starting with Modules, which stay plain. The key and IV
 * come from the root directory's absolute path joined to a fixed string, so one root always gives
 * the same key, and the root must be set before any stream opens.
 */
package com.dalnono.elnero.importexport;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.openide.filesystems.LocalFileSystem;
import org.openide.util.Exceptions;

public class ConfigFileSystem extends LocalFileSystem {

    private String _rootDir;

    @Override
    public synchronized void setRootDirectory(File rootDir) throws PropertyVetoException, IOException {
        super.setRootDirectory(rootDir);
        // Before this runs, _rootDir is null, and the key input would then begin with the text
        // null.
        _rootDir = rootDir.getAbsolutePath();
    }
    
    private byte[] getKey() throws UnsupportedEncodingException {
        return generateBytes(24, "0nsblYkwEgniNimeld1sleke");
    }

    private byte[] getIV() throws UnsupportedEncodingException {
        return generateBytes(8, "b0l@amBr");
    }

    /**
     * XOR-folds the UTF-8 bytes into length bytes, with byte i landing at i mod length: with 30
     * input bytes and length 24, bytes 24 to 29 fold into positions 0 to 5.
     */
    private byte[] generateBytes(int length, String src) throws UnsupportedEncodingException {
        String extra = _rootDir + src;
        byte[] extraBytes = extra.getBytes("UTF-8");
        byte[] key = new byte[length];
        for (int i = 0; i < extraBytes.length; i++) {
            byte b = extraBytes[i];
            key[i%length] = (byte) (key[i%length] ^ b);
        }
        return key;
    }
        
    @Override
    protected InputStream inputStream(String fileName) throws FileNotFoundException {
        InputStream is = super.inputStream(fileName);
        try {
            // Reads and writes share this prefix test, so files under Modules round-trip
            // unencrypted.
            if(is != null && !fileName.startsWith("Modules")) {
                SecretKeySpec key = new SecretKeySpec(getKey(), "DESede");
                IvParameterSpec iv = new IvParameterSpec(getIV());
    
                Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
    
                is = new CipherInputStream(is, cipher);
            }
        } catch (Exception ex) {
            // Any cipher setup failure is logged, and the unwrapped stream is returned.
            Exceptions.printStackTrace(ex);
        }
        return is;
    }

    @Override
    protected OutputStream outputStream(String fileName) throws IOException {
        OutputStream os = super.outputStream(fileName);
        try {
            if(os != null && !fileName.startsWith("Modules")) {
                SecretKeySpec key = new SecretKeySpec(getKey(), "DESede");
                IvParameterSpec iv = new IvParameterSpec(getIV());
        
                Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        
                // The final padded block is written only when the caller closes the stream.
                os = new CipherOutputStream(os, cipher);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return os;
    }

}
