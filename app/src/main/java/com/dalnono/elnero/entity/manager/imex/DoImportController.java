/*
 * Final import page: it reuses the category form, and on validation puts every selected archive
 * entry into the registry under the chosen category. The file and the selected entries come from
 * earlier pages, and the registry comes from the action. An I/O error stops the wizard and shows
 * its message.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.manager.forms.CategoryFormController;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;

public class DoImportController extends CategoryFormController implements WizardDescriptor.ValidatingPanel {

    public void validate() throws WizardValidationException {
        WizardDescriptor descriptor = getDescriptor();
        // The wizard validates before it stores this panel's settings, so the chosen category is
        // stored here first.
        storeSettings(descriptor);
        String message = null;
        Object[] entries = (Object[])descriptor.getProperty(Constants.SELECTED_ENTITIES);
        File file = (File)descriptor.getProperty(Constants.SELECTED_FILE);
        EntityRegistry reg = (EntityRegistry)descriptor.getProperty(Constants.ENTITY_REGISTRY);
        String category = (String)descriptor.getProperty(Constants.SELECTED_CATEGORY);
        
        // The zip is closed even when a read fails partway; entities put before the failure stay
        // in the registry.
        try(ZipFile zip = new ZipFile(file)){
            ElneroArchiveReader reader = new ElneroArchiveReader(zip);
            for (Object eo : entries) {
                // Each selected item is an EntryWrapper built by the file page; reading it through
                // the archive reader yields the spec to register.
                reg.put(reader.read(((EntryWrapper)eo).getEntry()), category);
            }
        }
        catch(IOException e) {
            message = e.getMessage();
        }
        if(message != null) {
            throw new WizardValidationException(this.component(), message, message);        
        }
    }
}
