/*
 * Writes the options file at the user config path from a ConfigOptions. If the file is missing, it
 * is created with one default_options line, plus a jdkhome line when a runtime path is set. If it
 * exists, it is rewritten in place. The rewrite strips the old IP-stack and Java2D key=boolean
 * tokens, swaps the -J-Xmx heap value, puts the new tokens just before -J-Xmx and replaces any
 * jdkhome entry. The whole text is read into memory, edited with regular expressions, then written
 * back over the file.
 */
package com.dalnono.elnero.java.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ConfigFileWriter extends ConfigFileIO {
    /**
     * Does nothing when no heap size is set, because the -J-Xmx value is built from it.
     * IOExceptions are printed rather than thrown. A config directory that cannot be created is
     * reported in an error dialog, and nothing is written.
     */
    public void write(final ConfigOptions options) {
        if (options.getMaxHeapSize() == null) {
            return;
        }
        // Declared outside the inner try so the finally can close the writer opened in either
        // branch.
        FileWriter fw = null;
        try {
            try {
                final String configPath = getUserConfigFilePath();
                final File dir = new File(new File(configPath).getParent());
                if (dir.exists() || dir.mkdirs()) {
                    final File configFile = new File(configPath);
                    // The heap size is written as megabytes; for example, a size of 1024 gives
                    // -J-Xmx1024m.
                    final String maxMem = "-J-Xmx" + options.getMaxHeapSize() + "m";
                    String ipOptions = "";
                    final IPVersionSettings ipVersionSettings = options.getIpVersionSettings();
                    final boolean managed = ipVersionSettings.isManaged();
                    // IP preferences are written only when the settings are not managed; otherwise
                    // ipOptions stays empty and no IP keys appear in the output.
                    if (!managed) {
                        final IPVersion ipv4 = ipVersionSettings.getIPv4();
                        final IPVersion ipv6 = ipVersionSettings.getIPv6();
                        ipOptions = ipOptions + ipv4.getKey() + "=" + ipv4.isPrefer() + " " + ipv6.getKey() + "=" + ipv6.isPrefer() + " ";
                    }
                    String java2DOptions = "";
                    final Java2DSettings java2DSettings = options.getJava2DSettings();
                    final Java2DProperty openGL = java2DSettings.getOpenGL();
                    final Java2DProperty d3d = java2DSettings.getD3D();
                    // Unlike the IP flags, both Java2D tokens are always emitted, each as
                    // key=boolean followed by a space.
                    java2DOptions = java2DOptions + openGL.getKey() + "=" + openGL.isPrefer() + " " + d3d.getKey() + "=" + d3d.isPrefer() + " ";
                    // This fixed set of module open/export flags reaches the file only when a
                    // whole default_options line is written: for a new file, or when an existing
                    // file has no -J-Xmx. Editing an existing line does not re-add it.
                    final String openExportPackages = "-J--add-opens=java.base/java.net=ALL-UNNAMED -J--add-opens=java.base/java.lang.ref=ALL-UNNAMED -J--add-opens=java.base/java.lang=ALL-UNNAMED -J--add-opens=java.base/java.security=ALL-UNNAMED -J--add-opens=java.base/java.util=ALL-UNNAMED -J--add-opens=java.desktop/javax.swing.plaf.basic=ALL-UNNAMED -J--add-opens=java.desktop/javax.swing.text=ALL-UNNAMED -J--add-opens=java.desktop/javax.swing=ALL-UNNAMED -J--add-opens=java.desktop/java.awt=ALL-UNNAMED -J--add-opens=java.desktop/java.awt.event=ALL-UNNAMED -J--add-opens=java.prefs/java.util.prefs=ALL-UNNAMED -J--add-exports=java.desktop/sun.awt=ALL-UNNAMED -J--add-exports=java.desktop/java.awt.peer=ALL-UNNAMED -J--add-exports=java.desktop/com.sun.beans.editors=ALL-UNNAMED -J--add-exports=java.desktop/sun.swing=ALL-UNNAMED -J--add-exports=java.desktop/sun.awt.im=ALL-UNNAMED -J--add-exports=java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED -J--add-exports=jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED -J--add-exports=java.management/sun.management=ALL-UNNAMED -J--add-exports=java.base/sun.reflect.annotation=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.api=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.code=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.comp=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.jvm=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.main=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.model=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.parser=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.processing=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.tree=ALL-UNNAMED -J--add-exports=jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.api=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.code=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.comp=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.jvm=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.main=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.model=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.parser=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.processing=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.tree=ALL-UNNAMED -J--add-opens=jdk.compiler/com.sun.tools.javac.util=ALL-UNNAMED -J--add-exports=jdk.jdeps/com.sun.tools.classfile=ALL-UNNAMED -J--add-exports=jdk.jdeps/com.sun.tools.javap=ALL-UNNAMED -J--add-opens=java.desktop/sun.awt.X11=ALL-UNNAMED -J--add-opens=java.desktop/javax.swing.plaf.synth=ALL-UNNAMED -J--add-opens=java.desktop/com.sun.java.swing.plaf.gtk=ALL-UNNAMED -J--add-opens=java.desktop/sun.awt.shell=ALL-UNNAMED -J--add-opens=java.desktop/sun.awt.im=ALL-UNNAMED -J--add-opens=java.base/java.nio=ALL-UNNAMED -J-XX:+IgnoreUnrecognizedVMOptions -J--add-opens=java.desktop/javax.swing.text.html=ALL-UNNAMED -J--add-exports=java.base/sun.security.ssl=ALL-UNNAMED -J--add-exports=java.desktop/sun.awt.image=ALL-UNNAMED -J--add-exports=java.desktop/com.apple.eawt=ALL-UNNAMED";
                    // Token order is branding, heap, G1, IP tokens, xrender off, Java2D tokens,
                    // locale, module flags, all inside one quoted value ending in a newline.
                    final String defaultOptions = "default_options=\"--branding elnero " + maxMem + " -J-XX:+UseG1GC " + ipOptions + "-J-Dsun.java2d.xrender=false " + java2DOptions + "--locale en:US " + openExportPackages + "\"\n";
                    final String javaRuntime = options.getJavaRuntime();
                    // A null or empty runtime path means no jdkhome line is written, and on
                    // rewrite any existing jdkhome entry is dropped.
                    final boolean isValidRuntime = javaRuntime != null && javaRuntime.length() > 0;
                    if (!configFile.exists()) {
                        String text = defaultOptions;
                        if (isValidRuntime) {
                            text = text + "jdkhome=\"" + javaRuntime + "\"\n";
                        }
                        fw = new FileWriter(configPath, false);
                        fw.write(text);
                    }
                    else {
                        BufferedReader reader = null;
                        String text = "";
                        try {
                            // Rebuilds the file line by line, so every line in the buffer,
                            // including the last, ends in a single \n.
                            reader = new BufferedReader(new FileReader(configFile));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                text = text + line + "\n";
                            }
                        }
                        finally {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                        // Old values of the four keys are removed first, so the tokens inserted
                        // below are not duplicated. The keys come from the static IPVersion and
                        // Java2DProperty objects, so old IP tokens are also removed when the
                        // settings are managed and no new IP tokens are added.
                        final String ipv4Key = IPVersion.getIPv4Stack().getKey();
                        if (text.contains(ipv4Key)) {
                            text = this.replaceText(text, ipv4Key);
                        }
                        final String ipv6Key = IPVersion.getIPv6Addresses().getKey();
                        if (text.contains(ipv6Key)) {
                            text = this.replaceText(text, ipv6Key);
                        }
                        final String openglKey = Java2DProperty.getOpenGL().getKey();
                        if (text.contains(openglKey)) {
                            text = this.replaceText(text, openglKey);
                        }
                        final String d3dKey = Java2DProperty.getD3D().getKey();
                        if (text.contains(d3dKey)) {
                            text = this.replaceText(text, d3dKey);
                        }
                        final String memPrefix = "-J-Xmx";
                        if (text.contains(memPrefix)) {
                            // Replaces the heap value together with any unit letters; for a heap
                            // size of 1024, both -J-Xmx512m and -J-Xmx2g become -J-Xmx1024m.
                            text = text.replaceAll(memPrefix + "(\\d*)[kKmMgGbB]*", maxMem);
                            // Both insertions run after the value swap and each one prepends
                            // before every -J-Xmx. The IP insertion runs second, so the text reads
                            // ipOptions, then java2DOptions, then -J-Xmx1024m.
                            text = text.replaceAll(memPrefix, java2DOptions + memPrefix);
                            text = text.replaceAll(memPrefix, ipOptions + memPrefix);
                        }
                        else {
                            // If the text does not contain `memPrefix`, we should append the full default_options line
                            text = text + "\n" + defaultOptions;
                        }
                        
                        // Remove extra spaces
                        text = text.replaceAll(" +", " ");
                        // Remove existing jdkhome
                        text = text.replaceAll("jdkhome=\"[^\"]*\"", "");

                        // Any earlier jdkhome was cut out above, so a set runtime replaces the old
                        // value instead of adding a second entry.
                        if (isValidRuntime) {
                            text += "\njdkhome=\"" + javaRuntime + "\"";
                        }
                        
                        // Replace all double new lines with single new line
                        while (text.contains("\n\n")) {
                            // A loop is needed because one replaceAll pass over three newlines
                            // leaves two: \n\n\n becomes \n\n, then \n on the next pass. This also
                            // closes the blank line left where jdkhome was cut out.
                            text = text.replaceAll("\n\n", "\n");
                        }

                        // Opens with append set to false, so the edited text replaces the whole
                        // previous file.
                        fw = new FileWriter(configPath, false);
                        fw.write(text);
                    }
                }
                else {
                    JOptionPane.showMessageDialog(null, "Unable to create " + dir.getPath(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            finally {
                if (fw != null) {
                    fw.close();
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private String replaceText(final String text, final String key) {
        // Deletes every key=boolean token for the key, matching only the spellings True, true,
        // False and false. The spaces around a token remain, and write collapses them afterwards.
        return text.replaceAll(key + "=(True|true|False|false)", "");
    }
}
