/*
 * Declares a cloneable script with editable text and a fixed engine name, which evaluate runs
 * against a mapped object.
 */
package com.dalnono.elnero.view.customization.api;

import javax.script.ScriptException;

public interface BindingScript extends Cloneable {
    
    String getText();
    String getScriptEngineName();
    
    void setText(String text);
    
    Object evaluate(Object mappedObj) throws ScriptException;
 
    Object clone() throws CloneNotSupportedException;
   
}
