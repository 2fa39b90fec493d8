/*
 * Runs once when the module starts and checks the running Java against the launcher's config file.
 * On Java 6 or 7 it shows an HTML notice, starts a helper jar with -detect and exits the VM.
 * Otherwise, if no config file exists, it runs SilentDetector, logs the IP and Java 2D settings
 * and queues a restart prompt. If the config file exists, it first applies a one-time IPv4 reset
 * guarded by a preference, then logs the settings and checks the architecture and the stored
 * runtime path. Each helper re-reads the config file, so a write made by one step is seen by the
 * next.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.ConfigFileLocation;
import com.dalnono.elnero.java.config.ConfigFileReader;
import com.dalnono.elnero.java.config.ConfigFileWriter;
import com.dalnono.elnero.java.config.ConfigOptions;
import com.dalnono.elnero.java.config.IPVersion;
import com.dalnono.elnero.java.config.IPVersionSettings;
import com.dalnono.elnero.java.config.Java2DProperty;
import com.dalnono.elnero.java.config.Java2DSettings;
import com.dalnono.elnero.java.config.app.SilentDetector;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class Installer extends ModuleInstall {

    private static final Logger LOG = Logger.getLogger(Installer.class.getName());

    /**
     * Preference flag for the 32-bit notice; it is cleared on every non-32-bit start so that a
     * later 32-bit run shows the notice again.
     */
    private static final String PREF_32_BIT_SHOWN = "elnero.java.32bit.shown";
    /**
     * Stored as the string "True" or "False"; an absent key is read as "True" in restored, so an
     * existing config file gets the reset once.
     */
    public static final String REMOVE_IPV4 = "elnero.hack.remove.preferIPv4";

    @Override
    public void restored() {
        String javaVersion = System.getProperty("java.specification.version");
        // Only these two spellings are rejected; later releases report "9", "11", "17" and so on,
        // and pass.
        if ("1.6".equals(javaVersion) || "1.7".equals(javaVersion)) {
            LOG.log(Level.WARNING, "Java version not supported: {0}", javaVersion);
            try {
                // Resolved before the dialog, so if it throws, the dialog is skipped but the
                // finally block still exits.
                File file = getJavaConfigAppJarFile();

                JEditorPane ep = new JEditorPane("text/html", "<html>Java 6 and 7 are no longer supported by Elnero.<br><br>Please install and use Java 8, 11 or 17.<br><br>The latest Java can be downloaded from <a href=\"https://java.com/download\">java.com/download</a>.</body></html>");
                ep.addHyperlinkListener(event -> {
                    if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                        HtmlBrowser.URLDisplayer.getDefault().showURL(event.getURL());
                    }
                });
                ep.setEditable(false);
                // Borrowing a label's background makes the read-only pane look like ordinary
                // dialog text.
                ep.setBackground(new JLabel().getBackground());

                JOptionPane.showMessageDialog(null, ep, "Java", JOptionPane.INFORMATION_MESSAGE);
                // Runs whatever "java" the system path finds, not necessarily this runtime, and
                // does not wait for the process before exiting.
                Runtime.getRuntime().exec(new String[]{"java", "-jar",
                    file.toString(), "-detect"});
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                // Exits in every case, so the rest of restored never runs on these versions.
                System.exit(0);
            }
        }

        try {
            // Done before any config file is located or read below.
            JavaOptions.initConfigPath();

            Preferences prefs = NbPreferences.forModule(getClass());

            File configFile = new File(ConfigFileLocation.get());
            if (!configFile.isFile()) { //Config file does not exist
                // A config file created now is marked as already handled, so the IPv4 reset is
                // never applied to it.
                prefs.put(REMOVE_IPV4, "False");
                new SilentDetector().go();
                logIPSettings(false);
                logJava2DSettings();

                // Queued with 0, the lowest of the three queue values used in this class; the
                // other two are Integer.MAX_VALUE and one less.
                UIRunQueue.instance().queue(0, () -> {
                    String msg = "Memory settings were optimized, but will require a restart to take effect.";
                    NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
                    nd.setTitle("Memory Settings Optimized");
                    String restartNow = "Restart Now";
                    nd.setOptions(new String[]{restartNow, "Restart Later"});
                    // notify returns the chosen option; closing the dialog any other way returns
                    // something else, so no restart happens.
                    if (restartNow.equals(DialogDisplayer.getDefault().notify(nd))) {
                        LifecycleManager lifecycle = LifecycleManager.getDefault();
                        // Marking before exit makes the platform relaunch instead of just
                        // quitting.
                        lifecycle.markForRestart();
                        lifecycle.exit();
                    }
                });
            } else {
                // Exact, case-sensitive compare: only "True" or a missing key triggers the reset,
                // and "true" does not.
                boolean mustRemoveIPv4 = prefs.get(REMOVE_IPV4, "True").equals("True");
                if (mustRemoveIPv4) {
                    // Logged before and after removeIPv4, so the log holds both states.
                    logIPSettings(true);
                    removeIPv4(prefs);
                }
                logIPSettings(false);
                logJava2DSettings();

                String arch = System.getProperty("os.arch");
                // "x86" and "i386" count as 32-bit; "amd64" contains 64, and "aarch64" lacks 86,
                // so both take the else branch.
                if (arch.contains("86") && !arch.contains("64")) {
                    LOG.warning("Running on 32-bit Java");
                    if (!prefs.getBoolean(PREF_32_BIT_SHOWN, false)) {
                        UIRunQueue.instance().queue(Integer.MAX_VALUE, () -> {
                            String msg = "We have detected that you are running Elnero on a 32-bit Java.\n\n" +
                                         "If you have a 64-bit Operating System please consider using a 64-bit Java installation instead.\n\n" +
                                         "Do you want to open the Java Options?";
                            String optionsActions = "Open Java Options";
                            NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
                            nd.setTitle("32-bit Java");
                            nd.setOptions(new String[]{optionsActions, "Close"});
                            if (optionsActions.equals(DialogDisplayer.getDefault().notify(nd))) {
                                OptionsDisplayer.getDefault().open("ElneroJavaOptions");
                            }
                            // Set inside the queued task after the dialog closes, whatever was
                            // chosen; if the task never runs, the notice is offered again next
                            // start.
                            prefs.putBoolean(PREF_32_BIT_SHOWN, true);
                        });
                    }
                } else {
                    LOG.warning("Running on 64-bit Java");
                    // Resets the flag, and only this branch checks the stored runtime path.
                    prefs.putBoolean(PREF_32_BIT_SHOWN, false);
                    checkIfCurrentJavaMustBeChanged();
                }
            }

        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    static void removeIPv4(Preferences prefs) {
        // Reset to the default IP version settings when IPv4 is preferred
        // without being Java managed and IPv6 matches the IPv6 addresses setting
        IPVersionSettings defaultIPVersionSettings = new IPVersionSettings();
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        IPVersionSettings ipVersionSettings = options.getIpVersionSettings();
        IPVersion ipv4 = ipVersionSettings.getIPv4();
        IPVersion ipv6 = ipVersionSettings.getIPv6();
        // Reset only when IPv6 is not Java managed, IPv4 is preferred and the IPv6 entry equals
        // IPVersion.getIPv6Addresses(); any other combination leaves the file unchanged.
        if (!ipVersionSettings.isManaged() && ipv4.isPrefer() && IPVersion.getIPv6Addresses().equals(ipv6)) {
            options.setIpVersionSettings(defaultIPVersionSettings);
            ConfigFileWriter configFileWriter = new ConfigFileWriter();
            // Writes the whole options object back with only the IP settings replaced.
            configFileWriter.write(options);
        }
        // Marked done even when nothing was changed, so restored does not call this again.
        prefs.put(REMOVE_IPV4, "False");
    }

    private static void logIPSettings(boolean beforeHack) {
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        IPVersionSettings ipVersionSettings = options.getIpVersionSettings();
        boolean managed = ipVersionSettings.isManaged();
        // Appended only to the last logged value, so it shows at the end of the line.
        String suffix = beforeHack ? " [Before removing IPv4]" : "";

        if (managed) {
            LOG.log(Level.INFO, "IP Settings: Java managed = {0}", managed + suffix);
        } else {
            IPVersion ipv4 = ipVersionSettings.getIPv4();
            IPVersion ipv6 = ipVersionSettings.getIPv6();
            // The four strings fill placeholders {0} to {3} in order.
            LOG.log(Level.INFO, "IP Settings: {0} = {1}, {2} = {3}",
                    new String[]{ipv4.getKey(), Boolean.toString(ipv4.isPrefer()), ipv6.getKey(), Boolean.toString(ipv6.isPrefer()) + suffix});
        }
    }

    private static void logJava2DSettings() {
        //Java 2d properties
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        Java2DSettings java2DSettings = options.getJava2DSettings();
        Java2DProperty openGL = java2DSettings.getOpenGL();
        Java2DProperty d3d = java2DSettings.getD3D();
        LOG.log(Level.INFO, "Java 2D Properties: {0} = {1}, {2} = {3}",
                new String[]{openGL.getKey(), Boolean.toString(openGL.isPrefer()), d3d.getKey(), Boolean.toString(d3d.isPrefer())});
    }

    private static void checkIfCurrentJavaMustBeChanged() {
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        String configJavaPath = options.getJavaRuntime();
        // Acts only when no runtime is stored or the stored path is gone; an existing path leaves
        // the config untouched.
        if (configJavaPath == null || !(new File(configJavaPath).exists())) {
            boolean showJavaOptions = false;
            String currentJavaPath = System.getProperty("java.home");

            // A missing or empty java.home cannot be recorded, so the user is sent to the options
            // instead.
            if (currentJavaPath != null && currentJavaPath.length() > 0) {
                File currentJava = new File(currentJavaPath);
                if (currentJava.exists()) {
                    System.out.println("new java: " + currentJavaPath);
                    ConfigFileWriter configFileWriter = new ConfigFileWriter();
                    options.setJavaRuntime(currentJavaPath);
                    // Stores the running Java as the runtime, and the rest of the options are
                    // written back as read.
                    configFileWriter.write(options);
                } else {
                    showJavaOptions = true;
                }
            } else {
                showJavaOptions = true;
            }
            if (showJavaOptions) {
                // Integer.MAX_VALUE - 1, one below the value used for the 32-bit notice.
                UIRunQueue.instance().queue(2147483646, () -> {
                    String msg = "We have detected that the stored Java location does not exist.\n\n" +
                                 "Please choose the preferred version from Java Options.";
                    String optionsActions = "Open Java Options";
                    NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
                    nd.setTitle("Cannot locate stored Java version");
                    nd.setOptions(new String[]{optionsActions, "Close"});
                    if (optionsActions.equals(DialogDisplayer.getDefault().notify(nd))) {
                        OptionsDisplayer.getDefault().open("ElneroJavaOptions");
                    }
                });
            }
        }
    }

    private File getJavaConfigAppJarFile() throws IllegalArgumentException, URISyntaxException {
        // Location of the code holding this class, which may be a jar: URL pointing inside a
        // module jar.
        String location = getClass().getProtectionDomain().getCodeSource().getLocation().toString();
        System.out.println("class location: " + location);
        // Strips the jar: prefix and everything after "!", e.g. "jar:file:/a/b/m.jar!/p/C.class"
        // becomes "file:/a/b/m.jar"; a string without that form is left as is.
        location = location.replaceAll("^jar:(.*)\\!.*$", "$1");
        System.out.println("jar location: " + location);
        File file = Utilities.toFile(new URI(location));
        // The helper jar is expected in an "ext" folder beside the folder that holds this class's
        // jar.
        file = new File(new File(file.getParentFile(), "ext"), "Java_Config_App.jar");
        System.out.println("java config app: " + file);
        return file;
    }

}
