/*
 * Detects installed Java runtimes, picks one with a heap size, and either writes them out through
 * ConfigFileWriter or warns the user and exits. go() drives the flow: detection feeds
 * selectOptions, whose result is checked by mustDisplayMessage before anything is written. If no
 * runtime can be selected, the decision falls back to the version of the Java running this code;
 * when that is Java 8 or newer, nothing is written and go() simply returns.
 */
package com.dalnono.elnero.java.config.app;

import com.dalnono.elnero.java.config.ConfigFileWriter;
import com.dalnono.elnero.java.config.ConfigOptions;
import com.dalnono.elnero.java.config.JavaRuntimeSelector;
import com.dalnono.elnero.java.config.MemorySelector;
import com.dalnono.elnero.java.config.jre.JavaInfo;
import com.dalnono.elnero.java.config.jre.JavaUtils;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Detects the Java in the background.
 */
public class SilentDetector {
    /**
     * The dialog is modal, so System.exit(1) runs only after the user dismisses it.
     */
    public void go() {
        Map<String, JavaInfo> javas = JavaUtils.detectJavas();
        ConfigOptions options = selectOptions(javas);
        boolean displayMessage = mustDisplayMessage(options);
        if (displayMessage) {
            String newLine = System.lineSeparator();
            String msg = "Please install Java 8, 11, or 17 to run this version of Elnero." + newLine + "Visit docs.vendor.example for support.";
            System.out.println(msg);
            JOptionPane.showMessageDialog(null,
                msg,
                "Required Java Version Not Found",
                JOptionPane.WARNING_MESSAGE);
            System.exit(1);
        } else if (options != null) {
            ConfigFileWriter configFile = new ConfigFileWriter();
            configFile.write(options);
        }
    }

    /**
     * With a selected runtime, the message is needed when its path is null or empty (info stays
     * null), when JavaUtils.getInfo returns null, or when JavaUtils.isValidVersion rejects its
     * version.
     */
    private boolean mustDisplayMessage(ConfigOptions options) {
        boolean displayMessage = false;
        if (options != null) {
            String javaRuntime = options.getJavaRuntime();
            boolean isValidRuntime = javaRuntime != null && javaRuntime.length() > 0;
            JavaInfo info = !isValidRuntime ? null : JavaUtils.getInfo(new File(javaRuntime));
            if (info == null || !JavaUtils.isValidVersion(info.getVersion())) {
                displayMessage = true;
            }
        } else { // no runtime selected: check the currently running Java instead
            String javaVersion = System.getProperty("java.version");
            // For example "1.7.0_80" starts with "1." but not "1.8.", so it counts as pre-Java 8;
            // "1.8.0_292" and "11.0.2" both pass.
            if (javaVersion == null || isPreJava8(javaVersion)) {
                displayMessage = true;
            }
        }
        return displayMessage;
    }

    /**
     * Returns null when the selector finds no runtime; otherwise the options carry the chosen
     * runtime path and the preferred heap size from MemorySelector.
     */
    public ConfigOptions selectOptions(Map<String, JavaInfo> javaRuntimes) {
        ConfigOptions options = null;
            
        JavaRuntimeSelector sel = new JavaRuntimeSelector();
        String sJava = sel.select(javaRuntimes);
        
        if(sJava == null){
            System.out.println("Warning: Could not find a suitable Java runtime.");
        }else{
            System.out.println("selected java: " + sJava);

            MemorySelector ms = MemorySelector.get(sJava);
            int maxMemory = ms.getPrefered();

            System.out.println("selected heap size: " + maxMemory);

            options = new ConfigOptions();
            options.setMaxHeapSize(maxMemory);
            options.setJavaRuntime(sJava);

        }
        
        return options;

    }

    private static boolean isPreJava8(String javaVersion) {
        return javaVersion.startsWith("1.") && !isJava8(javaVersion);
    }

    /**
     * The trailing dot keeps the match to 1.8.x version strings.
     */
    private static boolean isJava8(String javaVersion) {
        return javaVersion.startsWith("1.8.");
    }
}
