/*
 * Holds one shared DataFlavor with the MIME type text/x-java-elnero-graph, built once in a static
 * block that logs a ClassNotFoundException instead of throwing it.
 */
package com.dalnono.elnero.ui.graph.clipboard;

import java.awt.datatransfer.DataFlavor;

import org.openide.util.Exceptions;

/**
 * DataFlavor for Elnero graphs
 */
public class GraphDataFlavor extends DataFlavor {
    public static DataFlavor FLAVOR;

    static {
        try {
            FLAVOR = new DataFlavor("text/x-java-elnero-graph");
        } catch (ClassNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private GraphDataFlavor() {
    }
}
