package com.dalnono.elnero.ui.graph.view2d;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import dalrarel.A.J.U;

/**
 * Export cookie of a graph view: writes the view's whole graph to an image file through
 * Graph2DExporter.
 */
public class Graph2DViewExporter implements ExportCookie {
    private final U _view;

    public Graph2DViewExporter(U view) {
        _view = view;
    }

    @Override
    public Map<String, String> getFileTypes() {
        return Graph2DExporter.getFileTypes();
    }

    @Override
    public void exportToFile(File outImage, int width, boolean transparentBackground, File outHTML) throws IOException {
        // Reads the view's graph at export time, not at construction; width comes after the
        // transparency flag here.
        Graph2DExporter.exportToFile(outImage, _view.getGraph2D(), transparentBackground, width, true, outHTML, null);
    }
}
