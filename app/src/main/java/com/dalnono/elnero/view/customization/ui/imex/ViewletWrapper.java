/*
 * Carries a viewlet being read or written together with its view ID and base file name;
 * ViewletEntry builds its archive path from these, and the importer matches attribute files by the
 * file name.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.view.customization.api.Viewlet;

public class ViewletWrapper {
    private String _viewID;
    private String _fileName;
    private Viewlet _viewlet;

    public ViewletWrapper(String view, String fileName,  Viewlet viewlet) {
        _viewID = view;
        _fileName = fileName;
        _viewlet = viewlet;
    }

    public String getViewID() {
        return _viewID;
    }

    public Viewlet getViewlet() {
        return _viewlet;
    }
    
    public String getFileName() {
        return _fileName;
    }
    
    public void setFileName(String filename) {
        _fileName = filename;
    }

}
