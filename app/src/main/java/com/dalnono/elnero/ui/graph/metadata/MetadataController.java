/*
 * Fills MetadataPanel from the descriptor properties author, created and modified, and on store
 * puts back only the author. The two dates are shown as text and never written back.
 */
package com.dalnono.elnero.ui.graph.metadata;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.text.DateFormat;
import java.util.Date;

import org.openide.WizardDescriptor;

/**
 * Controller for the Metadata panel.
 *
 */
class MetadataController extends ValidatingController<MetadataPanel> {

    @Override
    protected MetadataPanel createComponent() {
        return new MetadataPanel();
    }

    protected void readSettings(WizardDescriptor settings) {
        String author = (String) settings.getProperty("author");
        Date created = (Date) settings.getProperty("created");
        Date modified = (Date) settings.getProperty("modified");

        component().setAuthor(author);
        component().setCreated(toString(created));
        component().setModified(toString(modified));

    }

    protected void storeSettings(WizardDescriptor settings) {
        settings.putProperty("author", component().getAuthor());
    }

    public String toString(Date date) {
        // Formats with the default locale's date-time style; a missing date shows as "<Unknown>".
        return date != null ? DateFormat.getDateTimeInstance().format(date) : "<Unknown>";
    }
}
