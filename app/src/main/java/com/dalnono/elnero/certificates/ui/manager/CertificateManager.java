/*
 * Resolves the certificate manager from the global Lookup. If none is registered, it falls back to
 * a new CertificateManagerController on every call.
 */
package com.dalnono.elnero.certificates.ui.manager;

import org.openide.util.Lookup;

public abstract class CertificateManager {
    public static CertificateManager getDefault(){
        CertificateManager manager = Lookup.getDefault().lookup(CertificateManager.class);
        if(manager == null){
            manager = new CertificateManagerController();
        }
        return manager;
    }
    public abstract void open();
}
