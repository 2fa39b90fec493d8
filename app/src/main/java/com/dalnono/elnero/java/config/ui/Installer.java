/*
 * Runs at module startup to check the running Java and the launcher config file, and queues any
 * notices for the user. On Java 6 or 7 it shows a message, starts the bundled java-config-app jar
 * with -detect and exits the VM. Otherwise, if no config file exists, SilentDetector writes
 * defaults and a restart prompt is queued. If the file exists, a one-time IPv4-preference cleanup
 * runs and the current settings are logged. Then checks for 32-bit Java, a missing stored Java
 * runtime or a low heap setting may queue dialogs. All dialogs go through UIRunQueue, and module
 * Preferences keep the one-time flags between runs.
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.HtmlBrowser;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class Installer extends ModuleInstall {
    private static final Logger LOG = Logger.getLogger(Installer.class.getName());
    /**
     * Set to true once the 32-bit dialog has run. It is reset to false on every 64-bit start, so
     * the notice comes back if the user later returns to a 32-bit Java.
     */
    private static final String PREF_32_BIT_SHOWN = "elnero.java.32bit.shown";
    /**
     * Becomes true only when the user ticks the checkbox in the low-memory dialog. Nothing in this
     * class clears it.
     */
    private static final String PREF_JAVA_LOW_MEM_DONT_SHOW_AGAIN = "elnero.java.lowmemory.dontshowagain";
    /**
     * Stored as the strings "True" or "False". A missing key reads as "True", so a config file
     * that predates this key is cleaned up once.
     */
    public static final String REMOVE_IPV4 = "elnero.hack.remove.preferIPv4";

    @Override
    public void restored() {
        // Java 6 and 7 report "1.6" and "1.7". Java 8 reports "1.8" and later releases report
        // "11", "17" and so on, so only the two old releases match.
        String javaVersion = System.getProperty("java.specification.version");
        if ("1.6".equals(javaVersion) || "1.7".equals(javaVersion)) {
            LOG.log(Level.WARNING, "Java version not supported: {0}", javaVersion);

            try {
                // The jar path is resolved before any UI is shown. If it throws, the message is
                // skipped and only the stack trace is printed, but the finally block still exits.
                File file = getJavaConfigAppJarFile();

                String JAVA_NOT_SUPPORTED_MSG = "<html>"
                        + "Java 6 and 7 are no longer supported by Elnero.<br><br>"
                        + "Please install and use Java 8, 11 or 17.<br><br>"
                        + "The latest Java can be downloaded from <a href=\"https://java.com/download\">java.com/download</a>."
                        + "</body></html>";
                // An HTML editor pane makes the download link clickable. The listener opens the
                // URL only on ACTIVATED, so hovering over the link does nothing.
                JEditorPane ep = new JEditorPane("text/html", JAVA_NOT_SUPPORTED_MSG);
                ep.addHyperlinkListener(event -> {
                    if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                        HtmlBrowser.URLDisplayer.getDefault().showURL(event.getURL());
                    }
                });
                ep.setEditable(false);
                // Borrows a label's background so the pane looks like plain dialog text rather
                // than an input field.
                ep.setBackground(new JLabel().getBackground());
                // The modal dialog blocks until it is dismissed, so the helper process starts only
                // after the user has read the message.
                JOptionPane.showMessageDialog(null, ep, "Java", JOptionPane.INFORMATION_MESSAGE);
                // Runs whatever "java" is on the PATH as a separate process and does not wait for
                // it, because the VM exits right after.
                Runtime.getRuntime().exec(new String[]{"java", "-jar", file.toString(), "-detect"});
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            finally {
                // Exits whether the dialog and the launch succeeded or failed, so the code below
                // never runs on Java 6 or 7.
                System.exit(0);
            }
        }

        try {
            // Must run before ConfigFileLocation.get(), which this code expects to have a path
            // once initConfigPath has set it; new File would fail on a null path.
            JavaOptions.initConfigPath();
            Preferences prefs = NbPreferences.forModule(getClass());
            File configFile = new File(ConfigFileLocation.get());


            // A missing file means a first run. The flag is set to "False" here because the
            // detector writes fresh defaults, so there is no old IPv4 preference left to remove.
            if (!configFile.isFile()) {
                prefs.put(REMOVE_IPV4, "False");

                // silently run the detection and set the defaults using the
                // logic in java-config-app
                new SilentDetector().go();

                // Logged after detection so the log shows the values the detector wrote.
                logIPSettings(false);
                logJava2DSettings();

                // Let user know.
                UIRunQueue.instance().queue(0, "Memory settings optimization", () -> {
                    String msg = "Memory settings were optimized, but will require a restart to take effect.";
                    NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
                    nd.setTitle("Memory Settings Optimized");

                    String restartNow = "Restart Now";
                    nd.setOptions(new String[]{restartNow, "Restart Later"});
                    if (restartNow.equals(DialogDisplayer.getDefault().notify(nd))) {
                        LifecycleManager lifecycle = LifecycleManager.getDefault();
                        lifecycle.markForRestart();
                        lifecycle.exit();
                    }
                });
            } else {
                // The default "True" covers configs written before this flag existed.
                boolean mustRemoveIPv4 = prefs.get(REMOVE_IPV4, "True").equals("True");
                if (mustRemoveIPv4) {
                    logIPSettings(true);
                    removeIPv4(prefs);
                }
                logIPSettings(false);
                logJava2DSettings();

                String arch = System.getProperty("os.arch");
                // "x86", "i386" and "i686" contain "86" but not "64", so they count as 32-bit.
                // "amd64" and "x86_64" contain "64". Any arch string without "86", for example
                // "aarch64", goes to the 64-bit branch.
                if(arch.contains("86") && !arch.contains("64")){
                    LOG.warning("Running on 32-bit Java");

                    if (!prefs.getBoolean(PREF_32_BIT_SHOWN, false)) {
                        // The flag is written inside the runnable after the dialog closes,
                        // whatever the choice. If the app exits before the queue runs this task,
                        // the notice is shown again on the next start.
                        UIRunQueue.instance().queue(Integer.MAX_VALUE - 1000, "32-bit Java detected", () -> {
                            String msg = "We have detected that you are running Elnero on a 32-bit Java.\n\n"
                                    + "If you have a 64-bit Operating System please consider using a 64-bit Java installation instead.\n\n"
                                    + "Do you want to open the Java Options?";
                            String optionsActions = "Open Java Options";
                            NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
                            nd.setTitle("32-bit Java");

                            nd.setOptions(new String[]{optionsActions, "Close"});
                            if(optionsActions.equals(DialogDisplayer.getDefault().notify(nd))){
                                OptionsDisplayer.getDefault().open("ElneroJavaOptions");
                            }
                            prefs.putBoolean(PREF_32_BIT_SHOWN, true);
                        });
                    }
                }
                else{
                    LOG.warning("Running on 64-bit Java");
                    prefs.putBoolean(PREF_32_BIT_SHOWN, false);

                    // The heap check is skipped when the Java-location dialog has been queued, so
                    // a single start never queues both of these dialogs.
                    boolean changeCurrentJava = checkIfCurrentJavaMustBeChanged();
                    if(!changeCurrentJava){
                        checkIfLowMemoryAllocated(prefs);
                    }

                }
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Resets the IP settings to defaults only when they are not Java-managed, IPv4 is preferred,
     * and the IPv6 entry equals IPVersion.getIPv6Addresses(). The flag is set to "False" whether
     * or not anything was written, so the check runs once. If reading or writing throws, the flag
     * stays unset and the check is retried on the next start.
     */
    static void removeIPv4(final Preferences prefs) {
        IPVersionSettings defaultIPVersionSettings = new IPVersionSettings();

        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        IPVersionSettings ipVersionSettings = options.getIpVersionSettings();

        IPVersion ipv4 = ipVersionSettings.getIPv4();
        IPVersion ipv6 = ipVersionSettings.getIPv6();
        if (!ipVersionSettings.isManaged() && ipv4.isPrefer() && IPVersion.getIPv6Addresses().equals(ipv6)) {
            options.setIpVersionSettings(defaultIPVersionSettings);
            ConfigFileWriter configFileWriter = new ConfigFileWriter();
            configFileWriter.write(options);
        }
        prefs.put(REMOVE_IPV4, "False");
    }

    /**
     * Reads the config file fresh on each call, so the log reflects the most recent write. For
     * example, a managed config logged before removal gives "IP Settings: Java managed = true
     * [Before removing IPv4]".
     */
    private static void logIPSettings(boolean beforeHack) {
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        IPVersionSettings ipVersionSettings = options.getIpVersionSettings();
        boolean managed = ipVersionSettings.isManaged();
        String suffix = beforeHack? " [Before removing IPv4]" : "";
        if (managed) {
            LOG.log(
                    Level.INFO,
                    "IP Settings: Java managed = {0}",
                    managed + suffix);
        } else {
            IPVersion ipv4 = ipVersionSettings.getIPv4();
            IPVersion ipv6 = ipVersionSettings.getIPv6();
            // The String[] serves as the logger's parameter array. The suffix is appended to the
            // last value so it appears at the end of the line.
            LOG.log(
                    Level.INFO,
                    "IP Settings: {0} = {1}, {2} = {3}",
                    new String[]{ipv4.getKey(), Boolean.toString(ipv4.isPrefer()),
                        ipv6.getKey(), Boolean.toString(ipv6.isPrefer()) + suffix});

        }
    }

    /**
     * Logs the OpenGL and D3D keys with their prefer flags, read fresh from the config file.
     */
    private static void logJava2DSettings() {
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        Java2DSettings java2DSettings = options.getJava2DSettings();
        Java2DProperty openGL = java2DSettings.getOpenGL();
        Java2DProperty d3d = java2DSettings.getD3D();
        LOG.log(
                Level.INFO,
                "Java 2D Properties: {0} = {1}, {2} = {3}",
                new String[]{openGL.getKey(), Boolean.toString(openGL.isPrefer()),
                    d3d.getKey(), Boolean.toString(d3d.isPrefer())});
    }

    /**
     * Returns true only when a dialog asking the user to pick a Java has been queued. If the
     * stored runtime is null or missing, it falls back to the running VM's java.home and writes
     * that to the config. The dialog is used only when java.home is empty or does not exist. A
     * stored path that exists leaves everything as it is and returns false.
     */
    private static boolean checkIfCurrentJavaMustBeChanged() {
        ConfigFileReader configFileReader = new ConfigFileReader();
        ConfigOptions options = configFileReader.read();
        String configJavaPath = options.getJavaRuntime();
        boolean showJavaOptions = false;
        if (configJavaPath == null || !new File(configJavaPath).exists()) {
            String currentJavaPath = System.getProperty("java.home");
            if (currentJavaPath != null && currentJavaPath.length() > 0) {
                File currentJava = new File(currentJavaPath);
                if (currentJava.exists()) {
                    System.out.println("new java: " + currentJavaPath);
                    ConfigFileWriter configFileWriter = new ConfigFileWriter();
                    options.setJavaRuntime(currentJavaPath);
                    configFileWriter.write(options);
                } else {
                    showJavaOptions = true;
                }
            } else {
                showJavaOptions = true;
            }
            if (showJavaOptions) {
                UIRunQueue.instance().queue(Integer.MAX_VALUE - 2000, "Java location chooser", () -> {
                    String msg = "We have detected that the stored Java location does not exist.\n\n"
                            + "Please choose the preferred version from Java Options.";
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
        return showJavaOptions;
    }

    /**
     * Skips the check entirely once the user has opted out. The limit of 8192 is the value the
     * message describes as 8GB. For example, a configured 4096 queues the dialog and 8192 does
     * not. An unset heap size is compared using ConfigOptions.MAX.
     */
    private void checkIfLowMemoryAllocated(final Preferences prefs) {
        if (!prefs.getBoolean(PREF_JAVA_LOW_MEM_DONT_SHOW_AGAIN, false)) {
            Integer maxMemory = JavaOptions.getMaxMemory();
            if (maxMemory < 8192) {
                UIRunQueue.instance().queue(Integer.MAX_VALUE - 100, "Low memory setting notification", () -> {
                    String msg = "We have detected that you are running Elnero with less than 8GB memory allocated.\n\n"
                            + "If you have more than 8GB RAM installed, please consider increasing the allocated memory.";
                    JPanel panel = new JPanel(new BorderLayout(12, 12));

                    // The text area is given the label background, no border, word wrapping, and
                    // no editing or focus, so it reads like a wrapping label.
                    JTextArea area = new JTextArea(msg);
                    // A fixed preferred width gives line wrapping a width to wrap against inside
                    // the BorderLayout.
                    area.setPreferredSize(new Dimension(500, 100));
                    area.setBackground(UIManager.getColor("Label.background"));
                    area.setBorder(BorderFactory.createEmptyBorder());
                    area.setLineWrap(true);
                    area.setWrapStyleWord(true);
                    area.setEditable(false);
                    area.setFocusable(false);

                    panel.add(area, BorderLayout.CENTER);

                    JPanel checkBoxPanel = new JPanel();
                    checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
                    JCheckBox remember = new JCheckBox("Don't show this again");
                    remember.setAlignmentX(Component.RIGHT_ALIGNMENT);
                    // The glue pushes the checkbox to the right, and the 15-pixel rigid area keeps
                    // it off the right edge.
                    checkBoxPanel.add(Box.createHorizontalGlue());
                    checkBoxPanel.add(remember);
                    checkBoxPanel.add(Box.createRigidArea(new Dimension(15, 0)));

                    panel.add(checkBoxPanel, BorderLayout.SOUTH);

                    String okAction = "OK";
                    String memoryAction = "Open Memory Options";
                    // A modal descriptor with two custom buttons. OK is the default, and no action
                    // listener is set, so the choice is read from getValue after the dialog
                    // closes.
                    DialogDescriptor dd = new DialogDescriptor(panel,
                            "Low Memory Allocation Detected",
                            true,
                            new String[]{okAction, memoryAction},
                            okAction,
                            DialogDescriptor.DEFAULT_ALIGN,
                            HelpCtx.DEFAULT_HELP,
                            null);
                    dd.setMessageType(DialogDescriptor.WARNING_MESSAGE);
                    Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
                    // Fixes the minimum size at the packed size so the dialog cannot be shrunk
                    // until the text is cut off.
                    dialog.setMinimumSize(dialog.getPreferredSize());
                    dialog.setVisible(true);

                    // Closing the window returns a value that matches neither button, so the
                    // checkbox is then ignored and the dialog can appear again.
                    Object chosenOption = dd.getValue();
                    boolean dontShowAgain = false;
                    if(okAction.equals(chosenOption)){
                        dontShowAgain = remember.isSelected();
                    }
                    else if(memoryAction.equals(chosenOption)){
                        dontShowAgain = remember.isSelected();
                        OptionsDisplayer.getDefault().open("ElneroJavaOptions");
                    }
                    
                    if(dontShowAgain){
                        prefs.putBoolean(PREF_JAVA_LOW_MEM_DONT_SHOW_AGAIN, true);
                    }
                });
            }
        }
    }

    /**
     * Finds java-config-app.jar under ext/com.dalnono.elnero.java-config-ui/com-dalnono-elnero
     * beside the folder holding this module's code source.
     */
    private File getJavaConfigAppJarFile() throws IllegalArgumentException, URISyntaxException {
        // For a module jar the code source often looks like "jar:file:/x/modules/m.jar!/...". The
        // regex strips the "jar:" prefix and the "!..." tail to give "file:/x/modules/m.jar". A
        // location that does not match is left unchanged.
        String location = this.getClass().getProtectionDomain().getCodeSource().getLocation().toString();
        System.out.println("class location: " + location);

        location = location.replaceAll("^jar:(.*)\\!.*$", "$1");
        System.out.println("jar location: " + location);

        File file = Utilities.toFile(new URI(location));
        // Continuing the example, this gives
        // /x/modules/ext/com.dalnono.elnero.java-config-ui/com-dalnono-elnero, and the jar name is
        // added on the next line.
        Path path = Paths.get(file.getParentFile().getAbsolutePath(), "ext", "com.dalnono.elnero.java-config-ui", "com-dalnono-elnero");
        file = new File(path.toFile(), "java-config-app.jar");
        System.out.println("java config app: " + file);
        return file;
    }
}
