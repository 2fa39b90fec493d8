/*
 * Wizard step for choosing a previous version whose configs will be imported. readSettings fills
 * the panel from the wizard's "previousVersions" and "selectedVersion" properties and sets the
 * step's description and icon. storeSettings writes the choice back, opens that version's "config"
 * directory read-only, and runs the "importers" property over it through PreviousConfigs. The
 * resulting map and a node of its configs go into "configsMap" and "allConfigs".
 */
package com.dalnono.elnero.importexport.previous;

import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.importexport.nodes.AllConfigsNode;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;

public class PreviousVersionsController extends ValidatingController<PreviousVersionsPanel> {
    public PreviousVersionsController() {
        setName("Choose Version");
    }

    @Override
    protected PreviousVersionsPanel createComponent() {
        return new PreviousVersionsPanel();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        Object description = settings.getProperty("previous_version_description");
        if (description != null) {
            setDescription((String) description);
        }

        Object icon = settings.getProperty("previous_version_icon");
        if (icon != null) {
            // The icon setting is a base path. The 48-pixel variant is loaded by inserting "48"
            // before ".png".
            setImage(ImageUtilities.loadImage(((String) icon).replace(".png", "48.png")));
        }
        
        // The property must hold a PreviousVersion array, or the cast throws ClassCastException.
        PreviousVersion[] versions = (PreviousVersion[]) settings.getProperty("previousVersions");
        PreviousVersion selected = (PreviousVersion) settings.getProperty("selectedVersion");

        component().setVersions(versions);
        // A selection is restored only once one was stored, so on the first visit the panel keeps
        // its own default.
        if(selected != null) {
            component().setSelectedVersion(selected);
        }
    }
    
    @Override
    protected void storeSettings(WizardDescriptor settings) {
        try {
            PreviousVersion version = component().getSelectedVersion();
            // Stored before any loading, so a return to this step reselects it even if loading
            // then fails.
            settings.putProperty("selectedVersion", version);
            
            ConfigImporter[] importers = (ConfigImporter[]) settings.getProperty("importers");
            // Assumes a version is selected. A null selection would throw a NullPointerException
            // here, outside the caught exceptions.
            File prevConfDir = new File(version.getPath(), "config");
            FileObject configRoot = PreviousConfigs.createConfigRoot(prevConfDir);
            TreeMap<Config, ConfigImporter> configsMap = PreviousConfigs.loadConfigs(importers, configRoot);
            settings.putProperty("configsMap", configsMap);
            settings.putProperty("allConfigs", new AllConfigsNode(configsMap.keySet(), true));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
