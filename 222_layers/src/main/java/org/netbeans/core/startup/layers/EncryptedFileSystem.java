package org.netbeans.core.startup.layers;

import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.openide.filesystems.ExposedFileSystem;
import org.openide.util.Exceptions;

/**
 * A file system that stores layers in encrypted form.
 */
public class EncryptedFileSystem extends LocalFileSystemEx {
    
    /** Crypto key */
    private SecretKeySpec _keySpec;
    
    /** crypto initial vector */
    private IvParameterSpec _ivSpec;
    
    /** The root directory. */
    private String _rootDir;
    
    /** Creates a new instance of EncryptedFileSystem */
    public EncryptedFileSystem() {
        this(false);
    }
    
    /**
     * Creates a new instance of EncryptedFileSystem
     * @param supportRemWrites - whether to support removing of the writable attribute
     *        from the ".nbattrs" file
     */
    public EncryptedFileSystem(boolean supportRemWrites) {
        super(supportRemWrites);
        ExposedFileSystem.setInstance(new ExposedFileSystemImpl());
    }
    
    public synchronized void setRootDirectory(File r) throws PropertyVetoException, IOException {
        super.setRootDirectory(r);
        // Must be set before getKey and getIV, which build the key and IV from this path, so a
        // different root directory gives a different key.
        _rootDir = r.getAbsolutePath();
        
        byte[] key = null;
        byte[] iv = null;
        try {
            key = getKey();
            iv = getIV();
        } catch(UnsupportedEncodingException e) {
            Exceptions.printStackTrace(e);
        }
        _keySpec = new SecretKeySpec(key, "DESede");
        _ivSpec = new IvParameterSpec(iv);
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, _keySpec, _ivSpec);
            String s = CipherInputStream.class.getName() + cipher;
        } catch(GeneralSecurityException e) {
            Exceptions.printStackTrace(e);
        }
    }
    
    /**
     * Get a crypto key.
     * Absolutely do not return hard-coded keys, but e.g. ones based on
     * the target file system.
     */
    private byte[] getKey() throws UnsupportedEncodingException {
        // 24 bytes is the DESede key length.
        return generateBytes(24, "0nsblYkwEgniNimeld1sleke");
    }
    
    /**
     * Get a crypto initial vector.
     * Absolutely do not return hard-coded keys, but e.g. ones based on
     * the target file system.
     */
    private byte[] getIV() throws UnsupportedEncodingException {
        // 8 bytes matches the DESede block size, which CBC requires for the IV.
        return generateBytes(8, "b0l@amBr");
    }
    
    /**
     * Folds the UTF-8 bytes of root path plus pad into len bytes by XOR. With len 8 and 10 input
     * bytes, bytes 8 and 9 are XORed into r[0] and r[1].
     */
    private byte[] generateBytes(int len, String pad) throws UnsupportedEncodingException {
        String p = _rootDir + pad;
        byte[] bytes = p.getBytes("UTF-8");
        byte[] r = new byte[len];
        for(int i = 0; i < bytes.length; i++)
            r[i%len] ^= bytes[i];
        return r;
    }
    
    protected InputStream inputStream(String name) throws FileNotFoundException {
        InputStream is = super.inputStream(name);
        try {
            // nothing in the Modules folder is encrypted
            if(is == null || name.startsWith("Modules"))
                return is;
            
            return wrap(is);
        } catch(Exception e) {
            Exceptions.printStackTrace(e);
            return is;
        }
    }
    
    protected OutputStream outputStream(String name) throws IOException {
        OutputStream os = super.outputStream(name);
        try {
            // nothing in the Modules folder is encrypted
            if(os == null || name.startsWith("Modules"))
                return os;
            
            return wrap(os);
        } catch(Exception e) {
            Exceptions.printStackTrace(e);
            return os;
        }
    }
    
    private InputStream wrap(InputStream is) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, _keySpec, _ivSpec);
        return new CipherInputStream(is, cipher) {
            public void close() throws IOException {
                try {
                    // A reader that stops before the end leaves the final block unchecked, and
                    // close reports that as an IOException caused by a padding or block size
                    // error. Those are dropped; other I/O errors still propagate.
                    super.close();
                } catch(IOException e) {
                    Throwable t = e.getCause();
                    if(t instanceof BadPaddingException || t instanceof IllegalBlockSizeException) {
                        // ignore; not finished properly
                    } else
                        throw e;
                }
            }
        };
    }
    
    private OutputStream wrap(OutputStream os) throws Exception {
        // Key and IV are rebuilt from the current root path rather than taken from the fields.
        SecretKeySpec keySpec = new SecretKeySpec(getKey(), "DESede");
        IvParameterSpec ivSpec = new IvParameterSpec(getIV());
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // The last padded block is written only when this stream is closed, so callers must close
        // it.
        return new CipherOutputStream(os, cipher);
    }
    
    /** Gives encrypted access to files of this file system. */
    private class ExposedFileSystemImpl extends ExposedFileSystem {
        
        /**
         * Every file given here is decrypted, with no exception for the Modules folder.
         */
        public InputStream getInputStream(File f) throws Exception {
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));
            
            return wrap(is);
        }
        
        public OutputStream getOutputStream(File f) throws Exception {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
            
            return wrap(os);
        }

    }

}
