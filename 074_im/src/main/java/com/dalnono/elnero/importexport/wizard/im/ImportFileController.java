/*
 * Checks the archive the user picked before the wizard moves on, and prepares the data the later
 * pages use. The file must be set, and an encrypted archive must be opened with a password the
 * user enters. Each importer in the descriptor's "importers" property then tries to load a config
 * from the archive. The configs are stored as a sorted config-to-importer map and as a node tree.
 * Any error becomes a WizardValidationException, which keeps the user on this page.
 */
package com.dalnono.elnero.importexport.wizard.im;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigComparator;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.PasswordUtil;
import com.dalnono.elnero.util.ui.dialog.FileController;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import net.lingala.zip4j.core.ZipFile;

import org.openide.WizardValidationException;

class ImportFileController<TData> extends FileController
{
    public ImportFileController()
    {
        // The open dialog filters for files ending in mtz or mtgx.
        super(JFileChooser.OPEN_DIALOG, "Elnero Archive", new String[]{"mtz", "mtgx"});
    }
    
    @Override
    public void validate() throws WizardValidationException
    {
        String error = null;
        
        File file = getSelectedFile();
        if(file == null)
        {
            error = "Please choose a file name";
        }
        else
        {
            ElneroArchiveReader reader = null;
            try
            {
                ZipFile zipFile = new ZipFile(file);
                // A cancelled prompt (null) gives "Password required."; a wrong password gives its
                // own message. In both cases the steps below are skipped.
                if (zipFile.isEncrypted()) {
                    String passw = PasswordUtil.getPasswordInput(false);
                    if (passw != null) {
                        zipFile.setPassword(passw);
                        if (!PasswordUtil.isPasswordValid(zipFile)) {
                            error = "Unable to open the file because the password was entered incorrectly.";
                        }
                        
                    } else {
                        error = "Password required.";
                    }
                }
                if (error == null) {
                    reader = new ElneroArchiveReader(zipFile);

                    ConfigImporter[] importers = (ConfigImporter[]) getDescriptor().getProperty("importers");
                    // The ConfigComparator decides both the order and which configs count as
                    // equal. If two configs compare equal, they share one entry, and the importer
                    // looped over later wins.
                    Map<Config, ConfigImporter> configsMap = new TreeMap<>(new ConfigComparator());
                    for (ConfigImporter i : importers) {
                        Config config = i.loadConfig(reader);
                        // An importer that returns null has nothing in this archive and is left
                        // out.
                        if (config != null) {
                            configsMap.put(config, i);
                        }
                    }
                    getDescriptor().putProperty("configsMap", configsMap);

                    AllConfigsNode allConfigs = new AllConfigsNode(configsMap.keySet(), true);
                    getDescriptor().putProperty("allConfigs", allConfigs);
                }
            }
            catch(Exception ex) {
                // Some exceptions have no message, so the fallback to toString still gives a
                // non-null error text.
                error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
        }
        
        if(error != null)
            throw new WizardValidationException((JComponent)component(), error, error);
    }

}
