/*
 * Fetches a server's certificate off the Swing event thread and reports the result back on it. get
 * starts a worker thread named "Certificate Downloader" that asks HttpAgent for the server
 * certificate, with trust of all certificates enabled. It then posts exactly one callback through
 * SwingUtilities.invokeLater.
 */
package com.dalnono.elnero.certificates.ui.view;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;

import java.io.IOException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

/**
 * Downloads a certificate from a URL.
 */
public class CertificateDownloader {
    private static final Logger LOG = Logger.getLogger(CertificateDownloader.class.getName());

    public void get(final URL url, final CertificateCallback callback) {
        Thread workerThread;

        workerThread =  new Thread(() -> {
            String msg = null;
            // Stays null if any exception is caught, which is distinct from an empty Optional.
            Optional<X509Certificate> cert = null;
            
            try {
                HttpAgent agent = new HttpAgent(url);
                agent.setTrustAllCerts(true);
                cert = agent.getServerCertificate();                
            } catch(NoTrustedCertificateChainFoundException ex) {
                LOG.log(Level.WARNING, "No trusted certificate chain found: {0}", ex.toString());
            } catch(Exception ex) {
                // Only non-SSL I/O failures produce a message for the user; SSL and other errors
                // just print a stack trace and leave msg null.
                if (ex instanceof IOException && !(ex instanceof SSLException)) {
                    String message = ex.getMessage();
                    msg = "IOException connection problem: " + String.format("%s. Please check your network and proxy settings.", message);
                    LOG.log(Level.WARNING, msg);
                } else {
                    Exceptions.printStackTrace(ex);
                }
            }
            

            // A null cert (after an exception) and an empty Optional both become null, which
            // selects the missing-or-invalid callback.
            final X509Certificate finalCert = cert == null ? null : cert.orElse(null);
            final String finalMsg = msg;

            SwingUtilities.invokeLater(() -> {
                if (finalCert != null) {
                    callback.onCertificate(finalCert);
                } else {
                    // finalMsg can be null here, for example after a trust-chain failure or an SSL
                    // error.
                    callback.onCertificateMissingOrInvalid(finalMsg);
                }                
            });
         
        }, "Certificate Downloader");
        
        workerThread.start();
    }    
}
