/*
 * Copy action that turns the current selection of a graph into Graph JSON text through
 * GraphJSONConverter, supplying the action name, status label and string that
 * EntityStringCopyAction asks for.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import com.dalnono.elnero.core.GraphID;

import java.io.IOException;

import org.openide.util.Exceptions;

public class GraphJSONCopyAction extends EntityStringCopyAction {

    @Override
    public String getName() {
        return "Copy (as Graph JSON)";
    }

    @Override
    protected String getStatusName() {
        return "Graph JSON";
    }

    @Override
    protected String createString(GraphID graphID) {
        return selectionToGraphJson(graphID);
    }

    /**
     * Logs an IOException from the conversion and then returns an empty string instead of
     * throwing.
     */
    public static String selectionToGraphJson(GraphID graphID) {
        String str = "";
        try {
            final GraphJSON graphJSON = GraphJSONConverter.convertSelection(graphID, true);
            str = graphJSON.getText();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return str;
    }
}
