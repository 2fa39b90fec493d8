/*
 * Service lookup for a pluggable dialog that loads an X509Certificate from a file: getDefault
 * takes the implementation from the global Lookup, caches it and throws IllegalStateException when
 * none is registered.
 */
package com.dalnono.elnero.certificates;

import java.io.File;
import java.security.cert.X509Certificate;

import org.openide.util.Lookup;

public abstract class CertificateInputDialog {
    private static CertificateInputDialog _default;

    public static synchronized CertificateInputDialog getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(CertificateInputDialog.class);
            if(_default == null)
                throw new IllegalStateException("CertificateInputDialog not found.");
        }
        return _default;
    }

    public abstract X509Certificate loadCertificate(File certificateFile);
}
