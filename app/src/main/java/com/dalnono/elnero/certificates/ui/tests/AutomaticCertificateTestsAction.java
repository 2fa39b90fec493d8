/*
 * Runs a matrix of certificate trust checks against a local HTTPS test server and logs one
 * tab-separated row for each combination. actionPerformed reads the certificate folder and splits
 * it into CA and server maps, then starts the web server once for each server cert that has a
 * keystore. Three nested loops, caJavaLoop, serverJavaLoop and doInnerMostLoop, change the Java
 * keystore through keytool and the CertificateRepository entries, then call test and
 * verifyBehaviour. They share the two static maps and _status, whose labels createOutput reads
 * when it writes a row. Each level sets its _status slot before calling the inner loops and
 * removes what it added before it returns.
 */
package com.dalnono.elnero.certificates.ui.tests;

import com.dalnono.elnero.certificates.CertificateDefinition;
import com.dalnono.elnero.certificates.CertificateRepository;
import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateTrustHandler.CertificateActions;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.util.SlownessDetector;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.io.FilenameUtils;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/**
 * A SystemAction whose work all happens in actionPerformed; it runs synchronously, blocking the
 * caller through every sleep, keytool call and HTTPS test in the matrix.
 */
public class AutomaticCertificateTestsAction extends SystemAction {

    /**
     * actionPerformed sets this logger to INFO, so printCommand's FINE and FINEST messages are
     * dropped and only the INFO result rows reach the log file.
     */
    private static final Logger LOG = Logger.getLogger(AutomaticCertificateTestsAction.class.getName());

    /**
     * The path opens a quote but does not close it; the constants built from it close the quote
     * after the executable or keystore name, so each full path becomes one quoted token.
     */
    private static final String JAVA_PATH = "\"C:\\Program Files\\Java\\jdk1.8.0_162";
    private static final String ELNERO_TEST_FOLDER = "G:\\dev\\Maltego3\\trunk\\src\\Test\\";
    private static final String SERVER_JAR = "\"G:\\dev\\Elnero3\\trunk\\src\\Test\\test-certificate-web-server\\target\\test-certificate-web-server-1.0.0.jar\"";
    private static final String CERTS_FOLDER = "G:\\dev\\Maltego3\\trunk\\src\\Test\\certificates\\certs\\";
    /**
     * Used in three places: as the web server's port argument, as the netstat filter that finds
     * the server's process, and in the test URL.
     */
    private static final String TEST_PORT = "8888";
    private static final String TEST_URL = "https://www.example.com";
    private static final String LOG_FILE = "G:\\dev\\Elnero3\\trunk\\src\\Test\\certificates\\certs\\AutomaticCertificateTestsAction.log";

    /**
     * Appended to every keytool command; -noprompt keeps an import from stopping to wait for a
     * confirmation answer.
     */
    private static final String STORE_PASS = " -storepass changeit -noprompt";
    private static final String KEYTOOL_PATH = JAVA_PATH + "\\bin\\keytool\"";
    private static final String JAVA_EXE = JAVA_PATH + "\\bin\\java.exe\"";
    private static final String TRUSTED_KEYSTORE_ARG = " -keystore " + JAVA_PATH + "\\jre\\lib\\security\\cacerts\"" + " ";
    /**
     * Opens a quote in front of the folder path; importCert appends the file name and the closing
     * quote.
     */
    private static final String FILE_ARG = " -file \"" + CERTS_FOLDER;
    /**
     * Alias for the Java-keystore CA slot, while CERT_ALIAS holds the Java-keystore server slot;
     * the trailing space keeps the next argument apart.
     */
    private static final String CERT_CA_ALIAS = "\"patervacatest\"" + " ";
    private static final String CERT_ALIAS = "\"patervatest\"" + " ";
    /**
     * Label written to a _status slot when that slot holds no certificate for the current row.
     */
    private static final String CERT_NOT_PRESENT = "-";

    /**
     * Keyed by source file and filled only in actionPerformed; HashMap iteration order sets the
     * order of the matrix, and a second run puts the same File keys again, replacing the earlier
     * entries.
     */
    private static final Map<File, CertificateDefinition> _caCerts = new HashMap<>();
    private static final Map<File, CertificateDefinition> _serverCerts = new HashMap<>();
    /**
     * Holds the label of each of the five certificate slots for the row being tested; the loops
     * write it and createOutput reads it.
     */
    private static final CertStatus _status = new CertStatus();

    /**
     * Row count per received cert, for example with 2 CA files and 3 server files: doInnerMostLoop
     * gives 3×3=9 rows, serverJavaLoop calls it 3 times per CA for 54, caJavaLoop calls that 1+3
     * times for 216, and the Java CA states (none plus 2) make 648.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        LOG.setLevel(Level.INFO);
        // Opens the log file handler before any output, so that the INFO rows written later go to
        // the file.
        setupLogFile();

        File certFolder = new File(CERTS_FOLDER);
        // Only readable files that decode to an X509Certificate are kept; files that decode to
        // null, such as the .p12 keystores, are skipped.
        for (File file : certFolder.listFiles()) {
            if (file.isFile() && file.canRead()) {
                X509Certificate cert = CertificateUtils.decode(file, false, true);
                if (cert != null) {
                    CertificateDefinition certDef = new CertificateDefinition(cert);
                    // The CA flag of the decoded definition decides which of the two maps gets the
                    // file.
                    if (certDef.isCaCertificate()) {
                        _caCerts.put(file, certDef);
                    } else {
                        _serverCerts.put(file, certDef);
                    }
                }
            }
        }

        try {
            // The detector stays off for the whole matrix and the finally block turns it back on,
            // even when the run ends with an exception.
            SlownessDetector.setEnabled(false);

            // Starts from a known state: both test aliases are removed from the Java keystore and
            // any process still listening on the test port is killed, with pauses so the external
            // commands can finish.
            deleteCert(CERT_ALIAS);
            Thread.sleep(1000);
            deleteCert(CERT_CA_ALIAS);
            Thread.sleep(1000);
            stopWebServer();
            Thread.sleep(2000);

            // Gives, for example, TEST_URL followed by ":8888/hello"; every test in the matrix
            // uses this one URL.
            URL url = new URL(TEST_URL + ":" + TEST_PORT + "/hello");
            CertificateRepository certRepo = CertificateRepository.getDefault();

            // The test matrix is: each non-CA cert served by the web server, times Java CA (none,
            // then each CA), times Java server cert (none, then each), times each Elnero CA
            // (absent, trusted, blacklisted), times each Elnero server cert (absent, trusted,
            // blacklisted). Every combination writes one log row.
            for(Entry<File, CertificateDefinition> serverKeystore : _serverCerts.entrySet()) {
                File outer = serverKeystore.getKey();
                X509Certificate serverCertReceived = serverKeystore.getValue().getCertificate();

                // For a certificate file "a.crt" the server keystore must be
                // "a.ca.chain.keystore.p12" in the same folder; server certs without such a
                // keystore produce no rows.
                String baseName = FilenameUtils.getBaseName(outer.getAbsolutePath());
                File keyStore = new File(outer.getParentFile(),baseName + ".ca.chain.keystore.p12");
                if(keyStore.isFile() && keyStore.canRead()) {
                    startWebServer(keyStore);
                    // The label gets ": date valid" or ": invalid date"; evalSuccess later
                    // searches this text to decide whether the received cert is expired.
                    _status.setReceivedCert(outer.getName() + osValid(CertificateUtils.isValid(serverCertReceived)));
                    Thread.sleep(2000);

                    // First pass runs with no CA in the Java keystore, so caJavaLoop gets a null
                    // caJavaCert.
                    _status.setJavaCa(CERT_NOT_PRESENT);
                    caJavaLoop(certRepo, url, null, serverCertReceived);

                    for(Entry<File, CertificateDefinition> caJavaEntry : _caCerts.entrySet()) {
                        File caJava = caJavaEntry.getKey();
                        X509Certificate caJavaCert = caJavaEntry.getValue().getCertificate();

                        _status.setJavaCa(caJava.getName() + osValid(CertificateUtils.isValid(caJavaCert)));
                        // The CA goes in under the CA alias; caJavaLoop deletes that alias when it
                        // ends, so only one Java CA is present at a time.
                        importCert(CERT_CA_ALIAS, caJava.getName());
                        Thread.sleep(1000);

                        caJavaLoop(certRepo, url, caJavaCert, serverCertReceived);
                    }

                    // The server is stopped before the next keystore so that the port is free for
                    // the next startWebServer.
                    stopWebServer();
                    Thread.sleep(2000);
                }
            }
        } catch (MalformedURLException | InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            SlownessDetector.setEnabled(true);
        }
    }
    
    /**
     * Logs to a file with SimpleFormatter; if the handler cannot be created, the error is printed
     * and parent handlers stay enabled, because the setUseParentHandlers call is never reached.
     */
    private void setupLogFile() {
        try {
            FileHandler fh = new FileHandler(LOG_FILE);
            LOG.addHandler(fh);
            SimpleFormatter formatter = new SimpleFormatter();
            fh.setFormatter(formatter);
            LOG.setUseParentHandlers(false); //disables logging through the parent handlers
        } catch (SecurityException | java.io.IOException ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Covers the Java-server dimension for one Java CA state: first with no server cert, then with
     * each server cert imported under CERT_ALIAS; serverJavaLoop deletes that alias before the
     * next import. The CA alias is deleted at the end even when caJavaCert is null, and a failed
     * delete is ignored.
     */
    private void caJavaLoop(CertificateRepository certRepo, URL url, X509Certificate caJavaCert, X509Certificate serverCertReceived) throws InterruptedException {
        _status.setJavaServer(CERT_NOT_PRESENT);
        serverJavaLoop( certRepo, url, caJavaCert, serverCertReceived, null);
        for(Entry<File, CertificateDefinition> serverJavaCerts : _serverCerts.entrySet()) {
            File serverJava = serverJavaCerts.getKey();
            X509Certificate serverJavaCert = serverJavaCerts.getValue().getCertificate();
            _status.setJavaServer(serverJava.getName() + osValid(CertificateUtils.isValid(serverJavaCert)));
            importCert(CERT_ALIAS, serverJava.getName());
            Thread.sleep(1000);

            serverJavaLoop(certRepo, url, caJavaCert, serverCertReceived, serverJavaCert);
        }

        deleteCert(CERT_CA_ALIAS);
        Thread.sleep(1000);
    }

    /**
     * For each Elnero CA runs the server-cert loop three times: absent, marked trusted and marked
     * blacklisted. update is called on the same certificate with true and then false, so the
     * second call changes the stored flag.
     */
    private void serverJavaLoop(CertificateRepository certRepo, URL url, X509Certificate caJavaCert, X509Certificate serverCertReceived, X509Certificate serverJavaCert) throws InterruptedException {
        for(Entry<File, CertificateDefinition> caElneroEntry : _caCerts.entrySet()) {
            File caElnero = caElneroEntry.getKey();
            X509Certificate caElneroCert = caElneroEntry.getValue().getCertificate();

            // The none state for the Elnero CA is covered inside each iteration, before the
            // trusted update. If there are no CA files, no rows are produced.
            if(caElneroCert != null) {
                _status.setElneroCa(CERT_NOT_PRESENT);
                doInnerMostLoop(certRepo, url, caJavaCert, serverCertReceived, serverJavaCert);

                boolean caTrusted = true;
                _status.setElneroCa(caElnero.getName() + osTrusted(caTrusted) + osValid(CertificateUtils.isValid(caElneroCert)));
                certRepo.update(caElneroCert, caTrusted, null);
                // The short pauses between repository changes and tests let each change take
                // effect before the next HTTPS check.
                Thread.sleep(20);

                doInnerMostLoop(certRepo, url, caJavaCert, serverCertReceived, serverJavaCert);

                caTrusted = false;
                _status.setElneroCa(caElnero.getName() + osTrusted(caTrusted) + osValid(CertificateUtils.isValid(caElneroCert)));
                certRepo.update(caElneroCert, caTrusted, null);
                Thread.sleep(20);

                doInnerMostLoop(certRepo, url, caJavaCert, serverCertReceived, serverJavaCert);

                // Each Elnero CA is removed before the next one is added, so at most one test CA
                // is stored at a time.
                certRepo.remove(caElneroCert);
                Thread.sleep(20);
            }
        }

        // Removes the Java server alias after all Elnero combinations, so the next iteration
        // starts without it.
        deleteCert(CERT_ALIAS);
        Thread.sleep(1000);
    }

    /**
     * Uses the same three states as serverJavaLoop for each Elnero server cert, running one HTTPS
     * test and one verification per state, so each call writes three rows per server cert.
     */
    private void doInnerMostLoop(CertificateRepository certRepo, URL url, X509Certificate caJavaCert, X509Certificate serverCertReceived, X509Certificate serverJavaCert) throws InterruptedException {
        for(Entry<File, CertificateDefinition> serverElneroEntry : _serverCerts.entrySet()) {
            File serverElnero = serverElneroEntry.getKey();
            X509Certificate serverElneroCert = serverElneroEntry.getValue().getCertificate();

            if(serverElneroCert != null) {
                _status.setElneroServer(CERT_NOT_PRESENT);
                // test keeps retrying until it gets a non-null action, so every call to
                // verifyBehaviour has an action to map.
                CertificateActions action = test(url.toString());
                Thread.sleep(20);
                verifyBehaviour(caJavaCert, serverCertReceived, serverJavaCert, certRepo, url, action);

                boolean serverTrusted = true;
                _status.setElneroServer(serverElnero.getName() + osTrusted(serverTrusted) + osValid(CertificateUtils.isValid(serverElneroCert)));
                certRepo.update(serverElneroCert, serverTrusted, null);
                Thread.sleep(20);
                action = test(url.toString());
                Thread.sleep(20);
                verifyBehaviour(caJavaCert, serverCertReceived, serverJavaCert, certRepo, url, action);

                serverTrusted = false;
                _status.setElneroServer(serverElnero.getName() + osTrusted(serverTrusted) + osValid(CertificateUtils.isValid(serverElneroCert)));
                certRepo.update(serverElneroCert, serverTrusted, null);
                Thread.sleep(20);
                action = test(url.toString());
                Thread.sleep(20);
                verifyBehaviour(caJavaCert, serverCertReceived, serverJavaCert, certRepo, url, action);

                // Clears the Elnero server entry so it does not affect the next server cert's
                // rows.
                certRepo.remove(serverElneroCert);
                Thread.sleep(20);
            }
        }
    }

    /**
     * Builds six flags from the Java keystore and the repository, maps the observed action to a
     * case number and passes both to createOutput. When caJavaCert or serverJavaCert is null the
     * matching alias has been deleted, so the keytool lookup fails first and the && stops before
     * the null cert is used.
     */
    private void verifyBehaviour(X509Certificate caJavaCert, X509Certificate serverCertReceived, X509Certificate serverJavaCert, CertificateRepository certRepo, URL url, CertificateActions action) {
        //check java keystore
        boolean trustedCaJava = checkCertInKeyStore(CERT_CA_ALIAS) && CertificateUtils.isValid(caJavaCert) && CertificateUtils.isSigningCa(caJavaCert, serverCertReceived);
        // The Java server slot counts only if the imported cert is the exact cert the server sent.
        boolean trustedServerJava = checkCertInKeyStore(CERT_ALIAS) && CertificateUtils.isValid(serverJavaCert) && serverJavaCert.equals(serverCertReceived);
        boolean trustedJava = trustedCaJava || trustedServerJava;

        //check elnero keystore
        boolean serverCertInCertMan = certRepo.contains(serverCertReceived);
        boolean caCertInCertMan = certRepo.containsCa(serverCertReceived);
        boolean inCertMan = serverCertInCertMan || caCertInCertMan;

        boolean trustedCaElnero = certRepo.containsCa(serverCertReceived, true) && certRepo.isCaValid(serverCertReceived);
        boolean trustedServerElnero = CertificateUtils.isValid(serverCertReceived) && certRepo.contains(serverCertReceived, true);
        // && binds tighter than ||, so this is (trustedCaElnero && server cert not stored) ||
        // trustedServerElnero: a trusted Elnero CA counts only while the server cert itself has no
        // repository entry.
        boolean trustedCertman = trustedCaElnero && !certRepo.contains(serverCertReceived) || trustedServerElnero;

        //check if cert has sans or cn
        boolean hasSanCn = CertificateUtils.hasParsableSansOrCN(serverCertReceived);
        boolean matchSanCn = CertificateUtils.urlMatchesSansOrCN(serverCertReceived, url);
        boolean matchHost = certRepo.urlMatchesCertHostnames(serverCertReceived, url);

        // Starts at 4 so that an action not listed below is logged as case 4. The mapping is ALLOW
        // → 1; BLOCK, DATE_INVALID and BLACKLISTED → 4; SHOW_STORE → 6; SHOW_STORE_ATTACH_HOSTNAME
        // → 7; SHOW_ATTACH_HOSTNAME → 8.
        int caseNum = 4;
        switch (action) {
            case ALLOW:
                caseNum = 1;
                break;
            case BLOCK:
            case DATE_INVALID:
            case BLACKLISTED:
                caseNum = 4;
                break;
            case SHOW_STORE:
                caseNum = 6;
                break;
            case SHOW_STORE_ATTACH_HOSTNAME:
                caseNum = 7;
                break;
            case SHOW_ATTACH_HOSTNAME:
                caseNum = 8;
                break;
            default:
                break;
        }

        createOutput(trustedJava, inCertMan, trustedCertman, hasSanCn, matchSanCn, matchHost,
                Integer.toString(caseNum));
    }

    /**
     * Works out the expected case, then writes one INFO row joining the _status labels, the flags
     * as Y/N, both cases and the verdict.
     */
    private static void createOutput(boolean trustedJava, boolean inCertMan,
            boolean trustedCertman, boolean hasSanCn, boolean matchSanCn, boolean matchHost,
            String resultCase) {
        String[] pass = evalSuccess(trustedJava, inCertMan, trustedCertman, hasSanCn, matchSanCn,
                matchHost, resultCase);
        String expectedResultCase = pass[0];
        String passString = pass[1];
        // Row columns: Java CA, Java server, Elnero CA, Elnero server, received cert, six
        // derived flags, expected case, actual case, result. They are tab-separated.
        printCommand(os(_status.getJavaCa()) + os(_status.getJavaServer())
                + os(_status.getElneroCa()) + os(_status.getElneroServer())
                + os(_status.getReceivedCert()) + os(trustedJava) + os(inCertMan)
                + os(trustedCertman) + os(hasSanCn) + os(matchSanCn) + os(matchHost)
                + os(expectedResultCase) + os(resultCase) + os(passString), Level.INFO);
    }

    /**
     * Returns a two-element array: index 0 is the expected case, index 1 is "SUCCESS" when it
     * equals resultCase and "FAILED" otherwise.
     */
    private static String[] evalSuccess(boolean trustedJava, boolean inCertMan,
            boolean trustedCertman, boolean hasSanCn, boolean matchSanCn, boolean matchHost,
            String resultCase) {
        String expectedResultCase = "";
        // Validity comes from the label set at the top of the loop, not from the certificate, so
        // it depends on the exact osValid wording.
        boolean valid = _status.getReceivedCert().contains("invalid date") ? false : true;

        // Branches are tried in order and the first match wins, so a trusted Java chain only
        // counts while the cert is absent from the Elnero repository. If no branch matches, the
        // expectation stays "" and the row can only be FAILED.
        if (trustedJava && !inCertMan && hasSanCn && matchSanCn) {
            expectedResultCase = "1";
        } else if (inCertMan && trustedCertman && hasSanCn && matchSanCn) {
            expectedResultCase = "1";
        } else if (inCertMan && trustedCertman && !hasSanCn && matchHost) {
            expectedResultCase = "1";
        } else if (inCertMan && !trustedCertman) {
            expectedResultCase = "4";
        } else if (hasSanCn && !matchSanCn) {
            expectedResultCase = "4";
        } else if (!trustedJava && !inCertMan && hasSanCn && matchSanCn) {
            expectedResultCase = "6";
        } else if (!inCertMan && !hasSanCn) {
            expectedResultCase = "7";
        } else if (inCertMan && trustedCertman && !hasSanCn && !matchHost) {
            expectedResultCase = "8";
        }

        // An expired received cert forces case 4. For example, a trusted Java chain with matching
        // names gives "1", but with an invalid date the expected case becomes "4", and an ALLOW
        // result is then FAILED.
        if (!"4".equals(expectedResultCase) && !valid) {
            expectedResultCase = "4";
        }

        String passString = resultCase.equals(expectedResultCase) ? "SUCCESS" : "FAILED";
        return new String[]{expectedResultCase, passString};
    }

    /**
     * Appends the tab column separator.
     */
    private static String os(String value) {
        return value + "\t";
    }

    /**
     * Writes a flag as Y or N followed by a tab.
     */
    private static String os(boolean state) {
        return (state ? "Y" : "N") + "\t";
    }
    
    /**
     * Suffix telling a trusted repository entry from a blacklisted one in a slot label.
     */
    private static String osTrusted(boolean state) {
        return (state ? ": trusted" : ": blacklisted");
    }
    
    /**
     * evalSuccess looks for the exact text ": invalid date", so changing this wording changes
     * every expected case.
     */
    private static String osValid(boolean state) {
        return (state ? ": date valid" : ": invalid date");
    }

    /**
     * runCommand reads the server's output until a line contains "Started Main in" and then
     * returns without waiting for the process, which leaves the server running until stopWebServer
     * kills it.
     */
    private static void startWebServer(File keyStore) {
        String command = JAVA_EXE + " -jar " + SERVER_JAR + " " + TEST_PORT + " \""
                + keyStore.getAbsolutePath() + "\"";
        printCommand("Start web server with keystore " + keyStore.getAbsolutePath(), Level.FINE);
        runCommand(command, "Started Main in");
    }

    private static boolean stopWebServer() {
        boolean success = true;
        String netstat = getCommandOuput("netstat -ano | findstr :" + TEST_PORT);

        if (!StringUtilities.isNullOrEmpty(netstat)) {
            printCommand(netstat, Level.FINEST);
            netstat = netstat.trim();
            String[] split = netstat.split("\n");
            String pidString = null;
            for (String line : split) {
                line = line.trim();
                pidString = line.substring(line.lastIndexOf(" ") + 1);
                if (!"0".equals(pidString.trim())) {
                    break;
                }
            }
            try {
                int pid = Integer.parseInt(pidString.trim());
                String killPid = getCommandOuput("taskkill -pid " + pid + " /f");

                if (StringUtilities.isNullOrEmpty(killPid)) {
                    success = false;
                } else {
                    printCommand(killPid, Level.FINEST);
                }
            } catch (NumberFormatException ex) {
                printCommand(ex.getMessage(), Level.FINEST);
                success = false;
            }
        } else {
            printCommand("isNullOrEmpty", Level.FINEST);
            success = false;
        }
        printCommand((success ? "SUCCESS" : "FAILED") + ": Stop web server", Level.FINE);
        return success;
    }

    /**
     * Runs the command through cmd.exe /C, so pipes such as "| findstr" work, waits for it to
     * exit, then reads all of stdout in 1024-byte chunks. Returns null on an IO error or
     * interruption, and "" when the command printed nothing.
     */
    private static String getCommandOuput(String command) {
        String output = null;
        try {
            ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/C", command);
            Process process = builder.start();

            process.waitFor();
            int bytesRead = -1;
            byte[] bytes = new byte[1024];
            output = "";

            while ((bytesRead = process.getInputStream().read(bytes)) > -1) {
                output += new String(bytes, 0, bytesRead);
            }
        } catch (IOException | InterruptedException ex) {
            output = null;
        }
        return output;
    }

    /**
     * Lists the whole keystore with no alias filter.
     */
    private static boolean checkCertInKeyStore() {
        return checkCertInKeyStore(null);
    }

    /**
     * "Found" means only that keytool exited with code 0; for a single alias that is the lookup
     * succeeding.
     */
    private static boolean checkCertInKeyStore(String alias) {
        String command = KEYTOOL_PATH + " -list -v " + TRUSTED_KEYSTORE_ARG + STORE_PASS;
        if (alias != null) {
            command += " -alias " + alias;
        }

        boolean found = runCommand(command, null);
        printCommand((found ? "FOUND" : "NOT FOUND") + (alias == null ? " All certificates" : ": Certificate with alias " + alias) + " in keystore", Level.FINE);
        return found;
    }

    /**
     * The check afterwards logs at FINE whether the alias is now present; its result is not used.
     */
    private static void importCert(String alias, String file) {
        String command = KEYTOOL_PATH + " -import -trustcacerts " + TRUSTED_KEYSTORE_ARG + STORE_PASS + " -alias " + alias + FILE_ARG + file + "\"";
        runCommand(command, null);

        checkCertInKeyStore(alias);
    }

    private static void deleteCert(String alias) {
        String command = KEYTOOL_PATH + " -delete " + TRUSTED_KEYSTORE_ARG + STORE_PASS + " -alias " + alias;
        runCommand(command, null);

        //check if it got deleted
        checkCertInKeyStore(alias);
    }

    /**
     * Logs each output line at FINEST. When waitFor is given, reading stops at the first line
     * containing it, that line is not logged, and the method returns false because exitValue stays
     * 1. When waitFor is null, it waits for the process and returns true only for exit code 0.
     */
    private static boolean runCommand(String command, String waitFor) {
        Process process;
        int exitValue = 1;
        try {
            printCommand(command, Level.FINEST);
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                if (waitFor != null && line.contains(waitFor)) {
                    break;
                }
                printCommand(line, Level.FINEST);
            }
            if (waitFor == null) {
                exitValue = process.waitFor();
                printCommand("Exited with error code " + exitValue, Level.FINEST);
            }
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
        }
        return exitValue == 0;
    }

    /**
     * Retries once a second for as long as testUrl returns null, that is, on IO or security errors
     * or an unmapped action. Only ALLOW is logged as SUCCESS; the action itself is returned, and
     * it is null if the URL cannot be parsed.
     */
    private static CertificateActions test(String urlStr) {
        boolean worked = true;
        CertificateActions action = null;

        try {
            SlownessDetector.setEnabled(false);
            URL url = new URL(urlStr);
            while (true) {
                action = testUrl(url);
                if (action == null) {
                    Thread.sleep(1000);
                    continue;
                }
                worked = action == CertificateActions.ALLOW ? true : false;
                break;
            }
        } catch (Exception ex) {
            worked = false;
            Exceptions.printStackTrace(ex);
        } finally {
            SlownessDetector.setEnabled(true);
        }

        printCommand((worked ? "SUCCESS" : "FAILED") + ": Test URL " + urlStr, Level.FINE);

        return action;
    }

    /**
     * Both timeouts are 30 seconds. A returned certificate means ALLOW. A
     * NoTrustedCertificateChainFoundException is turned into an action, where the listed actions
     * are returned and any other gives null for a retry. An empty result with no exception gives
     * BLOCK.
     */
    private static CertificateActions testUrl(URL url) {
        HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setConnectTimeout(30000);
        httpAgent.setReadTimeout(30000);
        Optional<X509Certificate> certOpt = Optional.ofNullable(null);
        CertificateActions action = null;
        try {
            certOpt = httpAgent.getServerCertificate(true, false, true);
        } catch (NoTrustedCertificateChainFoundException ex) {
            action = CertificateUtils.getCertActionFromException(ex);
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }

        if (certOpt.isPresent()) {
            return CertificateTrustHandler.CertificateActions.ALLOW;
        }

        if (action != null) {
            switch (action) {
                case ALLOW:
                case BLOCK:
                case DATE_INVALID:
                case BLACKLISTED:
                case SHOW_STORE:
                case SHOW_STORE_ATTACH_HOSTNAME:
                case SHOW_ATTACH_HOSTNAME:
                    return action;
                default:
                    return null;
            }
        }

        return CertificateTrustHandler.CertificateActions.BLOCK;
    }

    /**
     * Splits on runs of whitespace after trimming, for example "  a  b " gives ["a", "b"].
     */
    private static String[] parse(String command) {
        return command.trim().split("\\s+");
    }

    /**
     * All output, including the result rows, goes through LOG at the given level.
     */
    private static void printCommand(String command, Level level) {
        LOG.log(level, command);
    }
    
    /**
     * Plain holder of the five slot labels; each label is "-" or a file name with suffixes, for
     * example "x.crt: trusted: date valid".
     */
    private static class CertStatus {

        private String _receivedCert;
        private String _javaCa;
        private String _javaServer;
        private String _elneroCa;
        private String _elneroServer;

        public CertStatus() {
        }

        public String getReceivedCert() {
            return _receivedCert;
        }

        public String getJavaCa() {
            return _javaCa;
        }

        public String getJavaServer() {
            return _javaServer;
        }

        public String getElneroCa() {
            return _elneroCa;
        }

        public String getElneroServer() {
            return _elneroServer;
        }

        public void setReceivedCert(String receivedCert) {
            _receivedCert = receivedCert;
        }

        public void setJavaCa(String javaCa) {
            _javaCa = javaCa;
        }

        public void setJavaServer(String javaServer) {
            _javaServer = javaServer;
        }

        public void setElneroCa(String elneroCa) {
            _elneroCa = elneroCa;
        }

        public void setElneroServer(String elneroServer) {
            _elneroServer = elneroServer;
        }
    }

    @Override
    public String getName() {
        // Name under which the action is shown in the UI.
        return "Automatic Certificate Tests";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
