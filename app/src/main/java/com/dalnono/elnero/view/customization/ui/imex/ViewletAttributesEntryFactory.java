/*
 * Lets the archive reader create ViewletAttributesEntry objects for resources in the Viewlets
 * folder with the properties extension; the importer hands it to readAll.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class ViewletAttributesEntryFactory implements EntryFactory<ViewletAttributesEntry>  {
    @Override
    public ViewletAttributesEntry create(String resource) {
        return new ViewletAttributesEntry(resource);
    }

    @Override
    public String getFolderName() {
        return ViewletAttributesEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return ViewletAttributesEntry.Type;
    }
    
}
