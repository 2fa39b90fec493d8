/*
 * Runs the normal new-graph action while letting the caller choose the name and fetch the created
 * data object afterwards. Call setName before the action runs.
 */
package com.dalnono.elnero.graph.external;

import com.dalnono.elnero.ui.graph.actions.NewGraphAction;

import java.io.IOException;

import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class ElneroGraphXNewGraphAction extends NewGraphAction{
    private String _name = null;
    private DataObject _gdo;

    public ElneroGraphXNewGraphAction() {
    }

    public void setName(String name) {
        _name = name;
    }

    public DataObject getCreatedDataObject(){
        return _gdo;
    }
    
    @Override
    protected DataObject getDataObject() throws DataObjectNotFoundException, IOException {
        DataObject gdo = super.getDataObject();
        if(_name != null){
            // The name returned by renameDataObject replaces _name.
            _name = renameDataObject(gdo, _name);
        }
        _gdo = gdo;
        return gdo;
    }
}
