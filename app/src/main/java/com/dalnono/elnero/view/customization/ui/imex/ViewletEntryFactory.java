/*
 * Lets the archive reader create ViewletEntry objects for resources in the Viewlets folder with
 * the mtvs extension; the importer hands it to readAll.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class ViewletEntryFactory implements EntryFactory<ViewletEntry>  {

    @Override
    public ViewletEntry create(String resource) {
        return new ViewletEntry(resource);
    }

    @Override
    public String getFolderName() {
        return ViewletEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return ViewletEntry.Type;
    }
    
}
