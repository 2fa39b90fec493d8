/*
 * Node cookie contract for exporting to an image file, with an optional HTML output and a map of
 * offered file types.
 */
package com.dalnono.elnero.ui.graph.view2d;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.openide.nodes.Node;

public interface ExportCookie extends Node.Cookie {    
    public Map<String, String> getFileTypes();
    public void exportToFile(File outImage, int width, boolean transparentBackground, File outHTML) throws IOException;
}
