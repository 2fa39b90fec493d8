/*
 * First page of the file-based import wizard: it lets the user pick an archive or graph file, then
 * on validation opens it as a zip, asks for a password if it is encrypted, checks the archive
 * version and runs every registered importer over it. The configs found are published on the
 * wizard descriptor as configsMap and allConfigs, which the item selection and progress pages read
 * later. The importer array must already be on the descriptor under importers before validation
 * runs.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.MtzVersion;
import com.dalnono.elnero.archive.mtz.MtzVersionEntry;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigComparator;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.dialog.FileController;

import java.io.File;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import net.lingala.zip4j.ZipFile;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

class ImportFileController<TData> extends FileController {

    public ImportFileController() {
        super(JFileChooser.OPEN_DIALOG, "Elnero Archive", getExtensions());
    }
    
    /**
     * The chooser filter offers mtz plus the extensions of three graph file types.
     */
    private static String[] getExtensions(){
        return new String[] {
            "mtz",
            GraphFileType.GRAPHML.getExtension(),
            GraphFileType.PANDORA.getExtension(),
            GraphFileType.MTGJ.getExtension()
        };
    }

    @Override
    public void readSettings(WizardDescriptor settings) {
        super.readSettings(settings);
        
        Object description = settings.getProperty("file_description");
        if (description != null) {
            setDescription((String) description);
        }
        Object icon = settings.getProperty("file_icon");
        if (icon != null) {
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }
    }

    /**
     * Any problem is gathered into one message and thrown at the end, keeping the wizard on this
     * page; when nothing is thrown the descriptor holds the loaded configs.
     */
    public void validate() throws WizardValidationException {
        String error = null;
        File file = getSelectedFile();
        if (file == null) {
            error = "Please choose a file name";
        } else {
            try {
                ZipFile zipFile = new ZipFile(file);
                if (zipFile.isEncrypted()) {
                    // A null return from the prompt is treated as no password given, which blocks
                    // progress.
                    String password = PasswordUtil.getPasswordInput(false);
                    if (password != null) {
                        zipFile.setPassword(password.toCharArray());
                        if (!PasswordUtil.isPasswordValid(zipFile)) {
                            error = "Unable to open the file because the password was entered incorrectly.";
                        }
                    } else {
                        error = "Password required.";
                    }
                }
                // Reading only proceeds when the file is unencrypted or the entered password
                // checked out.
                if (error == null) {
                    ElneroArchiveReader reader = new ElneroArchiveReader(zipFile);
                    MtzVersion version = reader.read(new MtzVersionEntry());
                    if (!MtzVersion.isMtzVersionSupported(version)) {
                        error = "The version of the file (" + MtzVersion.getMtzVersion(version) + ")"
                                + " is newer than what is supported (" + MtzVersion.getMtzVersion(MtzVersion.getCurrent()) + ")."
                                + " Please update your Elnero client and try again.";
                    } else {
                        ConfigImporter[] importers = (ConfigImporter[]) getDescriptor().getProperty("importers");
                        // Keyed by ConfigComparator, so two configs that compare equal share one
                        // entry and the later importer replaces the earlier one as its value;
                        // importers that return null add nothing.
                        TreeMap<Config, ConfigImporter> configsMap = new TreeMap<>(new ConfigComparator());
                        for (ConfigImporter importer : importers) {
                            Config config = importer.loadConfig(reader);
                            if (config != null) {
                                configsMap.put(config, importer);
                            }
                        }

                        getDescriptor().putProperty("configsMap", configsMap);
                        getDescriptor().putProperty("allConfigs", new AllConfigsNode(configsMap.keySet(), true));
                    }
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                error = ex.getMessage();
                if (StringUtilities.isNullOrEmpty(error)) {
                    error = "Error reading file";
                }
            }
        }

        if (error != null) {
            throw new WizardValidationException((JComponent) component(), error, error);
        }
    }
}
