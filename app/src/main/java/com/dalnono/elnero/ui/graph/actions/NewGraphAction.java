package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.archive.mtz.GraphFileType;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.io.IOException;

import org.openide.loaders.DataObject;

/**
 * Opens a new, empty graph made from the new-graph template and named "New Graph (n)".
 */
public class NewGraphAction extends OpenTemplateAction {

    @Override
    public void performAction() {
        // The event goes out before the graph is opened, so it is sent even when opening then
        // fails.
        sendAnalyticsEvent();
        super.performAction();
    }

    /**
     * No event by default; subclasses report which UI entry point created the graph.
     */
    protected void sendAnalyticsEvent() {
    }

    @Override
    protected String getTemplate() {
        // The template's extension follows the default file type and changes with it.
        return "Templates/ElneroGraph/NewGraph." + getFileType().getExtension();
    }

    @Override
    protected String getName(String template) {
        return "New Graph";
    }

    @Override
    protected GraphFileType getFileType() {
        return GraphFileType.getDefaultType();
    }

    /**
     * Renames the new graph's file; returns the name actually used, which differs from name when
     * that name was taken.
     */
    protected String renameDataObject(DataObject dob, String name) throws IOException {
        // The cast requires the object made from the template to be a GraphDataObject.
        return ((GraphDataObject) dob).renamePrimaryFile(name, true);
    }

    @Override
    public String getName() {
        return "New";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/New.png";
    }
}
